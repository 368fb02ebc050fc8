// Stand-in for the probe platform's ProbeConfig: the handle of one configured probe, only passed
// around by the collectors.
package com.cs.core.probe.conf;

public class ProbeConfig
{
}
