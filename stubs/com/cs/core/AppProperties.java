// Stand-in for the probe platform's AppProperties: the settings are Java system properties.
package com.cs.core;

public class AppProperties
{
	public static String get(String key)
	{
		return System.getProperty(key);
	}

	public static boolean getBoolean(String key, boolean defaultValue)
	{
		String value = System.getProperty(key);
		return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
	}
}
