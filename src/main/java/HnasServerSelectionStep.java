/*
 * Shows the servers found by discovery as a checklist and, on Next, writes one probe property file
 * for each checked server. onInit reads the "hosts" list that HnasDiscoveryValidator stores.
 * createPropertyFiles copies each server's name and joined nodes into the wizard fields, then
 * saves every wizard field to HNAS_<SMU>_<server>.properties. isInFolder confirms that this file
 * lies inside the probe config folder before it is saved.
 */
import com.cs.core.i18n.AppMessages;
import com.cs.core.web.wizard.WizardPage;
import com.cs.core.web.wizard.WizardStep;
import com.cs.core.web.wizard.data.WizardData;
import com.cs.core.web.wizard.data.WizardFieldDef;
import com.cs.core.web.wizard.data.WizardStepDef;
import com.cs.web.probe.admin.ProbeAdminUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.click.control.Option;
import org.apache.click.extras.control.CheckList;

/**
* A Wizard Step to select the HNAs that are discovered
* 
*/
public class HnasServerSelectionStep extends WizardStep
{
	private static final long serialVersionUID = 1L;

	public HnasServerSelectionStep(WizardPage page, WizardStepDef stepDef,
			WizardData data)
	{
		super(page, stepDef, data);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onInit()
	{
		super.onInit();			
		List<HnasServerEntry> hosts = (List<HnasServerEntry>) wizardData.getCustomData("hosts", Object.class);
		CheckList checklist = new CheckList("hosts", "");
		// The list is absent when discovery failed or found nothing, because the validator returns
		// before storing it; the checklist is then added with no options.
		if (hosts != null)
		{
			Option opt = null;
			for (HnasServerEntry h : hosts)
			{
				// The server name serves as both the option value and its label, so the selection
				// step later matches entries by this name.
				opt = new Option(h.getServer(), h.getServer());
				checklist.add(opt);
			}
		}
		form.add(checklist);
	}

	@Override
	protected boolean onNext()
	{		
		final String selectedHosts = wizardData.getFieldValue("hosts",null);	
		Locale loc = wizardData.getLocale();
		if(FileMover.isEmpty(selectedHosts))
		{
			form.setError(AppMessages.get(loc, "PADUR_PLEASE_SELECT_ONE_OR_MORE_SERVERS"));
			return false;
		}
		else if(!createPropertyFiles(selectedHosts))
		{
			// Any failure from createPropertyFiles disables Next and shows the same message. Files
			// written for servers earlier in the loop stay on disk.
			setNextButtonState(false);
			form.setError(AppMessages.get(loc, "PADUR_PROBE_WITH_SAME_DETAILS_IS_ALREADY_FOUND"));
			return false;
			
		}
		return super.onNext();
	}
	
	@SuppressWarnings("unchecked")
	private boolean createPropertyFiles(String selectedHosts)
	{
		// A string made only of commas yields an empty array, for example "," split on "," gives
		// length 0.
		String[] hosts = selectedHosts.split(",");
		if(hosts.length == 0)
		{			
			return false;
		}
		List<HnasServerEntry> hostList = (List<HnasServerEntry>) wizardData.getCustomData("hosts", Object.class);
		
		for(String str : hosts)
		{
			ProbeLog.debug("Creating new property file " + str);
			String nodeinfo = null;
			HnasServerEntry entry = null; 
			for(HnasServerEntry e : hostList)
			{
				// Matching trims the selected value and ignores case, so " SrvA" matches an entry
				// whose server is "srva".
				if(str.trim().equalsIgnoreCase(e.getServer()))
				{
					entry = e;
					break;
				}
			}
			if(entry == null)
			{
				ProbeLog.log("HNAS Server not found in the list");
				return false;
			}
			
			String serverIP = null;

			List<WizardStepDef> stepDefs = wizardData.getWizardDef().getStepDefs();
			List<String> fields = new ArrayList<String>();
		
			
			
			/*Add all inputs field to list*/
			for(WizardStepDef stepDef:stepDefs)
			{
				for(WizardFieldDef fieldDef: stepDef.getFields())
				{
					String id = fieldDef.getId();
					if(!FileMover.isEmpty(id))
					{
						fields.add(id);
					}
				}
			}
			serverIP = entry.getServer();
			String objectPath =serverIP;
			nodeinfo = entry.joinNodes();
			// These values are written into the wizard data so that saveProbeConfig saves them.
			// Each later server overwrites them. Nodes "n1" and "n2" are joined as "n1,n2".
			wizardData.addFieldData("ServerIP", serverIP);
			wizardData.addFieldData("ObjectPath", objectPath);
			wizardData.addFieldData("nodeinfo",nodeinfo);
			fields.add("ServerIP");
			fields.add("ObjectPath");
			fields.add("nodeinfo");
			// SiteName is listed for saving but is not set here, so its value comes from whatever
			// the wizard data already holds.
			fields.add("SiteName");
			// Like the duplicate check, this name uses the trimmed SMU address; both must agree
			// for the check to find the file.
			String fileName = "HNAS_" +wizardData.getFieldValue("HNASSMUIP",null).trim()  + "_" + serverIP +  ".properties";
			File configFolder = ProbeConfigPaths.getProbeConfigFolder();
			String newProbeFile = ProbeConfigPaths.getPath(new String[]{configFolder.getAbsolutePath(),fileName});
			if(!isInFolder(configFolder, new File(newProbeFile)))
			{
				ProbeLog.log("Property file path is outside the probe config folder");
				return false;
			}
			String[] fieldList = new String[fields.size()];
			for(int k=0;k<fieldList.length;k++)
			{
				fieldList[k] = fields.get(k);
			}
			StringBuilder failureReason = new StringBuilder();
			
			// A failed save ends the loop, so any remaining selected servers get no file.
			if(!ProbeAdminUtil.saveProbeConfig(wizardData, newProbeFile, failureReason,fieldList))
			{
				return false;
			}
			ProbeLog.debug("Property file for %s created successfully",str);
		}		
		return true;
	}

	/**
	 * Canonicalizes both paths, then walks up the file's parents looking for the folder. A file at
	 * any depth below the folder passes. An IOException counts as outside.
	 */
	private static boolean isInFolder(File folder, File file)
	{
		try
		{
			File base = folder.getCanonicalFile();
			for(File p = file.getCanonicalFile().getParentFile(); p != null; p = p.getParentFile())
			{
				if(p.equals(base))
				{
					return true;
				}
			}
		}
		catch(IOException e)
		{
			return false;
		}
		return false;
	}
}
