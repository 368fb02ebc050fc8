// Stand-in for the probe platform's ProbeAdminUtil: saves a probe's settings as a property file.
package com.cs.web.probe.admin;

import com.cs.core.web.wizard.data.WizardData;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

public class ProbeAdminUtil
{
	public static boolean saveProbeConfig(WizardData data, String path, StringBuilder failureReason, String[] fields)
	{
		if (data.getValidator().hasProbeWithSameConfiguration())
		{
			failureReason.append("A probe with the same configuration already exists: ").append(path);
			return false;
		}
		Properties props = new Properties();
		for (String field : fields)
		{
			String value = data.getFieldValue(field, null);
			if (value != null)
			{
				props.setProperty(field, value);
			}
		}
		try (OutputStream out = new FileOutputStream(path))
		{
			props.store(out, null);
			return true;
		}
		catch (IOException e)
		{
			failureReason.append(e.getMessage());
			return false;
		}
	}
}
