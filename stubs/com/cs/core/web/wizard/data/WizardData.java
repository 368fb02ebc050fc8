// Stand-in for the probe platform's WizardData: what a wizard run holds between its steps.
package com.cs.core.web.wizard.data;

import com.cs.web.probe.admin.ProbeValidator;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WizardData
{
	private final Map<String, String> fields = new HashMap<String, String>();
	private final Map<String, Object> customData = new HashMap<String, Object>();
	private final WizardDef wizardDef;
	private final Locale locale;
	private ProbeValidator validator;

	public WizardData(WizardDef wizardDef, Locale locale)
	{
		this.wizardDef = wizardDef;
		this.locale = locale;
	}

	public String getFieldValue(String name, String defaultValue)
	{
		String value = fields.get(name);
		return value == null ? defaultValue : value;
	}

	public void addFieldData(String name, String value)
	{
		fields.put(name, value);
	}

	public <T> T getCustomData(String name, Class<T> type)
	{
		return type.cast(customData.get(name));
	}

	public void addCustomData(String name, Object value)
	{
		customData.put(name, value);
	}

	public ProbeValidator getValidator()
	{
		return validator;
	}

	public void setValidator(ProbeValidator validator)
	{
		this.validator = validator;
	}

	public Locale getLocale()
	{
		return locale;
	}

	public WizardDef getWizardDef()
	{
		return wizardDef;
	}
}
