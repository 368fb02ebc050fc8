// The start: does the probe platform's part and no more, with the working directory as app home.
// Runs the admin wizard (discovery, server selection, property files), then both collectors on
// each new property file, and lists <RootDrive>/data.
// Usage: HnasProbeExample <smuIp> <user> <password> <siteName> [<server,server>]
import com.cs.core.probe.conf.ProbeConfig;
import com.cs.core.web.wizard.WizardPage;
import com.cs.core.web.wizard.api.ValidatorStatusEnum;
import com.cs.core.web.wizard.data.WizardData;
import com.cs.core.web.wizard.data.WizardDef;
import com.cs.core.web.wizard.data.WizardFieldDef;
import com.cs.core.web.wizard.data.WizardStepDef;
import com.cs.web.probe.admin.ProbeValidator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.click.control.Option;
import org.apache.click.extras.control.CheckList;

public class HnasProbeExample
{
	public static void main(String[] args) throws Exception
	{
		if (args.length < 4)
		{
			System.err.println("usage: HnasProbeExample <smuIp> <user> <password> <siteName> [<server,server>]");
			System.exit(2);
		}
		WizardStepDef selectionDef = new WizardStepDef(new WizardFieldDef("hosts"));
		WizardDef wizardDef = new WizardDef(new WizardStepDef(new WizardFieldDef("HNASSMUIP"),
				new WizardFieldDef("Username"), new WizardFieldDef("Password")), selectionDef);
		WizardData data = new WizardData(wizardDef, Locale.getDefault());
		data.addFieldData("HNASSMUIP", args[0]);
		data.addFieldData("Username", args[1]);
		data.addFieldData("Password", args[2]);
		data.addFieldData("SiteName", args[3]);

		new HnasDiscoveryAction(data).process(data.getLocale());
		ProbeValidator validator = data.getValidator();
		validator.join();
		System.out.println("Discovery: " + validator.getStatus() + (validator.getMessage() == null ? "" : ": " + validator.getMessage()));
		if (validator.getStatus() == ValidatorStatusEnum.Failed)
		{
			System.exit(1);
		}

		HnasServerSelectionStep step = new HnasServerSelectionStep(new WizardPage(), selectionDef, data);
		step.onInit();
		CheckList checklist = (CheckList) step.getForm().getField("hosts");
		List<String> offered = new ArrayList<String>();
		for (Object option : checklist.getOptionList())
		{
			offered.add(((Option) option).getValue());
		}
		System.out.println("Servers offered: " + offered);
		checklist.setSelectedValues(args.length > 4 ? Arrays.asList(args[4].split(",")) : offered);
		data.addFieldData("hosts", String.join(",", checklist.getSelectedValues()));
		if (!step.onNext())
		{
			System.out.println("Not created: " + step.getForm().getError());
			System.exit(1);
		}

		for (String server : checklist.getSelectedValues())
		{
			File file = new File(ProbeConfigPaths.getProbeConfigFolder(), "HNAS_" + args[0].trim() + "_" + server.trim() + ".properties");
			System.out.println("Probe created: " + file);
			PerfConfig perfConfig = new PerfConfig(file);
			ProbeConfig probeConfig = new ProbeConfig();
			new HnasConfCollector(perfConfig, probeConfig).run();
			new HnasPerfCollector(perfConfig, probeConfig, null).run();
			File dataFolder = new File(perfConfig.getPerfConfigVal("RootDrive", "C:"), "data");
			System.out.println("In " + dataFolder + ": " + Arrays.toString(dataFolder.list()));
		}
	}
}
