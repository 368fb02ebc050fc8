/*
 * Starts HNAS discovery by creating a validator with no repetitive steps and step index 1,
 * registering it on the wizard data and calling start(). It then reports success without checking
 * the validator's outcome.
 */
import com.cs.core.web.wizard.WizardAction;
import com.cs.core.web.wizard.data.WizardActionResult;
import com.cs.core.web.wizard.data.WizardData;

import java.util.Locale;

public class HnasDiscoveryAction extends WizardAction
{

	public HnasDiscoveryAction(WizardData wizardData)
	{
		super(wizardData);
	}

	public WizardActionResult process(Locale loc)
	{
		WizardActionResult actionResult = new WizardActionResult();
		HnasDiscoveryValidator validator = new HnasDiscoveryValidator(wizardData, null,1);
		wizardData.setValidator(validator);
		validator.start();
		actionResult.setStatus(true);
		return actionResult;
		
	}
	
}
