// Stand-in for the probe platform's ProbeValidator: a wizard step's check, run on its own thread.
package com.cs.web.probe.admin;

import com.cs.core.web.wizard.api.ValidatorStatusEnum;
import com.cs.core.web.wizard.data.WizardData;
import com.cs.core.web.wizard.data.WizardRepetitiveStepData;

import java.util.List;

public abstract class ProbeValidator extends Thread
{
	protected WizardData wizardData;
	protected List<WizardRepetitiveStepData> wizardSteps;
	protected String message;
	protected ValidatorStatusEnum status;

	public ProbeValidator(WizardData wizardData, List<WizardRepetitiveStepData> wizardSteps,
			int activeStepIndex, String probeType, String[] keyFields)
	{
		this.wizardData = wizardData;
		this.wizardSteps = wizardSteps;
	}

	protected abstract void process(WizardRepetitiveStepData wizardStepData) throws InterruptedException;

	protected abstract void process() throws InterruptedException;

	public abstract boolean hasProbeWithSameConfiguration();

	@Override
	public void run()
	{
		try
		{
			if (wizardSteps == null)
			{
				process();
			}
			else
			{
				for (WizardRepetitiveStepData step : wizardSteps)
				{
					process(step);
				}
			}
			if (status != ValidatorStatusEnum.Failed)
			{
				status = ValidatorStatusEnum.Success;
			}
		}
		catch (InterruptedException e)
		{
			message = e.toString();
			status = ValidatorStatusEnum.Failed;
		}
	}

	public String getFieldValue(String name)
	{
		return wizardData.getFieldValue(name, "");
	}

	public ValidatorStatusEnum getStatus()
	{
		return status;
	}

	public String getMessage()
	{
		return message;
	}
}
