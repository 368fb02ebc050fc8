import com.cs.core.probe.conf.ProbeConfig;
import com.cs.core.web.wizard.api.ValidatorStatusEnum;
import com.cs.core.web.wizard.data.WizardData;
import com.cs.core.web.wizard.data.WizardRepetitiveStepData;
import com.cs.web.probe.admin.ProbeValidator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.click.Context;

/**
* Discovers the HNAS servers known to the SMU and stores them as custom
* wizard data.
*
*/
public class HnasDiscoveryValidator extends ProbeValidator implements HnasSetupContract
{

	/**
	* Create a HnasDiscoveryValidator object
	* @param wizardData WizardData
	* @param wizardSteps WizardStepData
	* @param activeStepIndex int
	*/
	public HnasDiscoveryValidator(WizardData wizardData,
			List<WizardRepetitiveStepData> wizardSteps, int activeStepIndex)
	{
		super(wizardData, wizardSteps, activeStepIndex, "AMS",
				new String[]
				{ "Ctl0IP",
						"Ctl1IP" });
	}

	@Override
	protected void process(WizardRepetitiveStepData wizardStepData)
			throws InterruptedException
	{
	}

	@Override
	protected void process() throws InterruptedException
	{
		
		// Fields are trimmed before use, so surrounding spaces in the SMU address never reach the
		// connection check or the property file name built from it.
		String hnasSmuIp=getFieldValue("HNASSMUIP").trim();
		String userName=getFieldValue("Username").trim();
		String password=getFieldValue("Password").trim();
			
		StringBuilder serverListInfo = new StringBuilder(); 
		HnasConnectionVerifier connectionVerifier = new HnasConnectionVerifier();	
	
		
		// A failed connection ends the step as Failed without touching the custom data, so no
		// "hosts" list is stored for the selection step.
		if(!connectionVerifier.verifyConnection(hnasSmuIp,userName,password))
		{
	
			message ="Failed to get HNAS server information";
			status = ValidatorStatusEnum.Failed;
			return;
		}
		
		 List<String> serverResults = connectionVerifier.getResults();
			
	
			 // A null or empty result also fails, so the selection step only gets a list once at
			 // least one server was reported.
			 if(serverResults== null || serverResults.size()==0)
			 {
				 message ="No HNAS Server's found";
				 status = ValidatorStatusEnum.Failed;
				 return;
			 }
			 else
			 {
				
			 	List<HnasServerEntry> servers = new ArrayList<HnasServerEntry>();
			 	for(String serverinfo : serverResults)
				{
			 		// first part is the server, the remaining parts are its nodes
			 		String[] separatedInfo = serverinfo.split("!");
		
					HnasServerEntry serverEntry = new HnasServerEntry();
					servers.add(serverEntry);
					for(int i = 0; i < separatedInfo.length; i++)
					{	
			
						
						if(i == 0)
						{	
							serverEntry.setServer(separatedInfo[i]);
						}
						else
						{
							serverEntry.addNode(separatedInfo[i]);
						}
					}

				}	
				 // The selection step reads this list back under the same "hosts" key, so the key
				 // must match there.
				 wizardData.addCustomData("hosts",servers);	 
		}
	}

	public boolean test(ProbeConfig probeConfig, StringBuilder failureReason,
			Context context)
	{
		// Always reports failure.
		return false;
	}

	@Override
	public boolean hasProbeWithSameConfiguration()
	{
		// a probe with the same SMU and server already has its property file
		boolean foundDuplicate = false;
		// The name built here must match the one the selection step writes: "HNAS_" + trimmed SMU
		// address + "_" + server + ".properties".
		File configDir = ProbeConfigPaths.getProbeConfigFolder();
		// ServerIP is written by the selection step, so this check only finds a duplicate after a
		// server has been chosen.
		String serverIp = wizardData.getFieldValue("ServerIP",null);
		String newProbeFileName = ProbeConfigPaths.getPath(
				new String[]
				{ configDir.getAbsolutePath(), "HNAS_" + wizardData.getFieldValue("HNASSMUIP", null).trim() + "_" + serverIp + ".properties" });
		File confFile = new File(newProbeFileName);
		
		if (confFile.exists())
		{
			foundDuplicate = true;
		}

		return foundDuplicate;
	}


	
}
