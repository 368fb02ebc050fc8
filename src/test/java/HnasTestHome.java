import com.cs.core.web.wizard.WizardPage;
import com.cs.core.web.wizard.data.WizardData;
import com.cs.core.web.wizard.data.WizardDef;
import com.cs.core.web.wizard.data.WizardFieldDef;
import com.cs.core.web.wizard.data.WizardStepDef;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.Locale;
import java.util.stream.Stream;

/** The app home the tests run in (the working directory), and the wizard as the host runs it. */
class HnasTestHome
{
	static final String SMU = "127.0.0.1";

	/** Empties the app home and writes smu.conf with the given lines. */
	static void reset(String... smuConf) throws IOException
	{
		for (String name : new String[] { "probes", "temp", "C:", "smu.conf" })
		{
			if (new File(name).exists())
			{
				try (Stream<Path> paths = Files.walk(Paths.get(name)))
				{
					// Reverse order deletes children before their folders, because File.delete
					// fails on a folder that is not empty.
					paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
				}
			}
		}
		// Lines are joined with \n and no newline is added after the last one.
		Files.write(Paths.get("smu.conf"), String.join("\n", smuConf).getBytes());
	}

	/** Runs discovery with the given fields, waiting for the validator. */
	static WizardData discover(String smuIp, String user, String password) throws InterruptedException
	{
		WizardData data = new WizardData(new WizardDef(new WizardStepDef(new WizardFieldDef("HNASSMUIP"),
				new WizardFieldDef("Username"), new WizardFieldDef("Password")), new WizardStepDef(new WizardFieldDef("hosts"))),
				Locale.ROOT);
		data.addFieldData("HNASSMUIP", smuIp);
		data.addFieldData("Username", user);
		data.addFieldData("Password", password);
		// SiteName is not a field of either step but is stored anyway; the probe file takes it
		// from here.
		data.addFieldData("SiteName", "Site1");
		new HnasDiscoveryAction(data).process(Locale.ROOT);
		// The validator runs on its own thread; joining it makes its status, message and stored
		// hosts readable.
		data.getValidator().join();
		return data;
	}

	static HnasServerSelectionStep selectionStep(WizardData data)
	{
		HnasServerSelectionStep step = new HnasServerSelectionStep(new WizardPage(), null, data);
		step.onInit();
		return step;
	}

	/** Discovers the SMU and creates the probes of the given servers; returns the step, whose form holds any error. */
	static HnasServerSelectionStep createProbes(String smuIp, String servers) throws InterruptedException
	{
		WizardData data = discover(smuIp, "admin", "secret");
		HnasServerSelectionStep step = selectionStep(data);
		// The selected servers are given as one comma-separated value.
		data.addFieldData("hosts", servers);
		step.onNext();
		return step;
	}

	static PerfConfig probe(String server) throws IOException
	{
		// A probe file is named HNAS_<smu>_<server>.properties in the probes folder.
		return new PerfConfig(new File("probes/HNAS_" + SMU + "_" + server + ".properties"));
	}
}
