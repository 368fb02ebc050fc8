// Stand-in for the probe platform's WizardDef: the definition of a wizard, its steps in order.
package com.cs.core.web.wizard.data;

import java.util.Arrays;
import java.util.List;

public class WizardDef
{
	private List<WizardStepDef> stepDefs;

	public WizardDef(WizardStepDef... stepDefs)
	{
		this.stepDefs = Arrays.asList(stepDefs);
	}

	public List<WizardStepDef> getStepDefs()
	{
		return stepDefs;
	}
}
