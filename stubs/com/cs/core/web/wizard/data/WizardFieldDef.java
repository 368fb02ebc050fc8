// Stand-in for the probe platform's WizardFieldDef: one input field of a wizard step.
package com.cs.core.web.wizard.data;

public class WizardFieldDef
{
	private String id;

	public WizardFieldDef(String id)
	{
		this.id = id;
	}

	public String getId()
	{
		return id;
	}
}
