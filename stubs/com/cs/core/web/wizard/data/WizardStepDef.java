// Stand-in for the probe platform's WizardStepDef: one step of a wizard and its fields.
package com.cs.core.web.wizard.data;

import java.util.Arrays;
import java.util.List;

public class WizardStepDef
{
	private List<WizardFieldDef> fields;

	public WizardStepDef(WizardFieldDef... fields)
	{
		this.fields = Arrays.asList(fields);
	}

	public List<WizardFieldDef> getFields()
	{
		return fields;
	}
}
