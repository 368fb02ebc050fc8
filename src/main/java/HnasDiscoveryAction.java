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
		WizardActionResult awaResult = new WizardActionResult();
		// No repetitive steps are passed, so only the validator's no-argument process() does work.
		HnasDiscoveryValidator cvt = new HnasDiscoveryValidator(wizardData, null,1);
		wizardData.setValidator(cvt);
		// The validator runs in the background; success here only means it started, and its
		// outcome is read later.
		cvt.start();
		awaResult.setStatus(true);
		return awaResult;
		
	}
	
}
