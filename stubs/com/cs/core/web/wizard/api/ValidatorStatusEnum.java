// Stand-in for the probe platform's ValidatorStatusEnum: the states a wizard validator ends in.
package com.cs.core.web.wizard.api;

public enum ValidatorStatusEnum
{
	Success, Failed
}
