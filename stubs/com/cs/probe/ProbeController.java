// Stand-in for the probe platform's ProbeController. It holds no licence: the licence and the
// run-time checks always refuse.
package com.cs.probe;

import com.cs.core.probe.conf.ProbeConfig;

public class ProbeController
{
	private static final ProbeController INSTANCE = new ProbeController();

	public static ProbeController getInstance()
	{
		return INSTANCE;
	}

	public boolean isLicenseValid(ProbeConfig probeConfig)
	{
		return false;
	}

	public boolean isRuntimeAvailable(ProbeConfig probeConfig)
	{
		return false;
	}
}
