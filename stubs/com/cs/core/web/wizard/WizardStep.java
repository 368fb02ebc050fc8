// Stand-in for the probe platform's WizardStep: one step of the admin wizard, with its Click form.
package com.cs.core.web.wizard;

import com.cs.core.web.wizard.data.WizardData;
import com.cs.core.web.wizard.data.WizardStepDef;

import org.apache.click.control.Form;

public class WizardStep
{
	protected WizardData wizardData;
	protected Form form = new Form("form");

	public WizardStep(WizardPage page, WizardStepDef stepDef, WizardData data)
	{
		this.wizardData = data;
	}

	public void onInit()
	{
	}

	protected boolean onNext()
	{
		return true;
	}

	public void setNextButtonState(boolean enabled)
	{
		// the stand-in draws no buttons
	}

	public Form getForm()
	{
		return form;
	}
}
