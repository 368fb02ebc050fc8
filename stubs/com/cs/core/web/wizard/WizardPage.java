// Stand-in for the probe platform's WizardPage: the page that holds the wizard's steps.
package com.cs.core.web.wizard;

public class WizardPage
{
}
