// Stand-in for the probe platform's AppMessages: no message bundles, a message is its key.
package com.cs.core.i18n;

import java.util.Locale;

public class AppMessages
{
	public static String get(Locale locale, String key)
	{
		return key;
	}
}
