// Stand-in for the probe platform's WizardActionResult: whether a wizard action went through.
package com.cs.core.web.wizard.data;

public class WizardActionResult
{
	private boolean status;

	public void setStatus(boolean status)
	{
		this.status = status;
	}
}
