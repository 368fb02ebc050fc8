// Stand-in for the probe platform's WizardRepetitiveStepData: the data of one repeated wizard step.
package com.cs.core.web.wizard.data;

public class WizardRepetitiveStepData
{
}
