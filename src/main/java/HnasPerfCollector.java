/*
 * Runs a periodic performance collector for one storage system, named by its SMU and server
 * addresses. loadConfig fills the fields and builds a per-system folder. run then installs two
 * cron files for each configured node through sudo. It loops once per cycle, and in each pass
 * doZipCleanup packs every finished ".DONE" folder into a zip, which may be encrypted. The zip
 * goes to a shared data folder with a catalog file. After a shutdown request or the end of the
 * licensed run-time, run removes the cron files and does one last packing pass.
 */
import com.cs.core.AppProperties;
import com.cs.core.probe.conf.ProbeConfig;
import com.cs.probe.ProbeController;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;

/**
 * All helpers read the address and folder fields, so loadConfig has to run before any of them; run
 * does this first.
 */
public class HnasPerfCollector extends PerfTaskBase {

	private String rootDrive = "";
	private String siteName = "";
	private String hnasSmuIp = "";
	private String hnasServerIp = "";
	private String version = "10";
	private String perfFolder = "";
	/**
	 * Settings source; its "nodeinfo", "RootDrive", "SiteName", "Version", "HNASSMUIP" and
	 * "ServerIP" keys are read by run and loadConfig.
	 */
	private PerfConfig perfConfig;
	/**
	 * Passed to every status report and to the run-time check; the one-argument constructor leaves
	 * it null.
	 */
	private ProbeConfig probeConfig;

	/**
	 * Passed to recordRun after each packed folder.
	 */
	private static int retentionSeconds = 900;

	// Cycle time of the collection loop, in seconds.
	private static int cycleSeconds = 300;

	// Shutdown request, set from another thread
	private volatile boolean shutdownRequested = false;

	/**
	 * Only set and read through its accessor pair; run does not consult it.
	 */
	private boolean runtimeExpired = false;
	/**
	 * Created by loadConfig and filled by run from the "nodeinfo" setting; the cron, packing and
	 * cleanup loops all walk it in that order.
	 */
	private ArrayList<Integer> nodeIds;

	public HnasPerfCollector(PerfConfig perfConfig) {
		this.perfConfig = perfConfig;
	}

	public HnasPerfCollector(PerfConfig perfConfig, ProbeConfig probeConfig, CollectionTask collection) {
		this.perfConfig = perfConfig;
		this.probeConfig = probeConfig;
	}

	/**
	 * Runs the collection loop until a shutdown is requested or the run-time is over.
	 * 
	 * */
	@Override
	public void run() {
		// Any exception during setup, a bad node id, or the final pass ends up in the outer catch,
		// and run then returns.
		try {
			long start = 0;
			long end = 0;
			long sleepTime;

			// Load configuration
			loadConfig();
			// Entries are comma-separated and the node id is the part before the first "_";
			// "3_a,5_b" gives nodes 3 and 5. An empty value splits to one empty entry, and
			// parseInt then throws, so collection never starts.
			String nodeInfoStr = perfConfig.getPerfConfigVal("nodeinfo","");
			String[] nodeInfoArr = nodeInfoStr.split(",");
			for (int i=0; i<nodeInfoArr.length; i++) {
				String[] nodeInfo = nodeInfoArr[i].split("_");
				// If a later entry fails to parse, the nodes before it have already been added and
				// their cron files installed, and run then stops without removing them.
				nodeIds.add(Integer.parseInt(nodeInfo[0]));
				writeGeneratorCron(Integer.parseInt(nodeInfo[0]));
				writeProcessorCron(Integer.parseInt(nodeInfo[0]));
			}
			
			// This status is reported only after every node has its cron files, and before the
			// first pass.
			reportStatus("PADUL_DATA_COLLECTION_IS_STARTED", false, this.probeConfig);

			// The flag is checked only here, so a shutdown request made during the sleep takes
			// effect after that sleep, up to 300 seconds later.
			while (!isShutdownRequested()) {
				try {
					// A run-time or license stop leaves the loop by break, so the cron removal and
					// final pass below still run.
					if (!ProbeController.getInstance().isRuntimeAvailable(probeConfig)) {
						reportStatus("PADUL_RUNTIME_OVER_DUE_TO_LICENSE_EXPIRATION", false, this.probeConfig);
						logMessage(LogLevel.WARN, "Configured run-time is over. Stopping now.");
						break;
					}

					start = System.currentTimeMillis();
					reportStatus("PADUL_DATA_COLLECTION_IS_IN_PROGRESS", false, this.probeConfig);

					for (Integer nodeId: this.nodeIds) {
						// Both paths sit under the perf folder built by loadConfig; the temp path
						// must equal the one doZipCleanup derives from dataFolder, because the
						// copy goes there and the zip is read from here.
						String dataFolder = this.perfFolder + "/" + nodeId + "/" + "perf";
						String tempFolder = this.perfFolder + "/" + nodeId + "/" + "perf" + "/" + "temp";
						// The isDirectory test comes first because list returns null for a missing
						// folder; an empty folder is skipped without a status report.
						if(new File(dataFolder).isDirectory() && new File(dataFolder).list().length > 0) {
							doZipCleanup(dataFolder, tempFolder, nodeId);

							reportStatus("PADUL_PERFORMANCE_FILE_HAS_BEEN_CREATED", false, this.probeConfig);
						}
					}

					end = System.currentTimeMillis();
					// Work time is taken out of the cycle: a 20,000 ms pass gives 300,000 − 20,000
					// = 280,000 ms of sleep, and a pass over 300 s gives a negative value and no
					// sleep.
					sleepTime = (cycleSeconds * 1000) - (end - start);
					if (sleepTime < 0) {
						logMessage(LogLevel.INFO, "Skipping sleep due to excessive processing time.");
					} else {
						logMessage(LogLevel.INFO, "Sleeping for " + sleepTime + " millisecs.");
						Thread.sleep(sleepTime);
					}
				} catch (Exception e) {
					reportStatus("PADUL_ERROR_IN_DATA_COLLECTION", false, this.probeConfig);
					ProbeLog.trace(e, "Exception raised: [%s]", e.getMessage());
					// A failed pass waits a cycle like any other, so a lasting error does not spin
					// the loop; an interrupted wait is not repeated.
					if (!(e instanceof InterruptedException)) {
						try {
							Thread.sleep(cycleSeconds * 1000);
						} catch (InterruptedException ie) {
						}
					}
				}
			}

			// Cron files are removed before the last pass so the scheduled scripts stop adding
			// data while it is packed.
			for (Integer nodeId: this.nodeIds) {
				deleteCronFiles(nodeId);
			}

			reportStatus("PADUL_DATA_COLLECTION_HAS_BEEN_STOPPED", false, this.probeConfig);
			// Same packing pass as in the loop, without the per-node status report, so data
			// finished before shutdown is not left behind.
			for (Integer nodeId: this.nodeIds) {
				String dataFolder = this.perfFolder + "/" + nodeId + "/" + "perf";
				String tempFolder = this.perfFolder + "/" + nodeId + "/" + "perf" + "/" + "temp";
				if(new File(dataFolder).isDirectory() && new File(dataFolder).list().length > 0) {
					doZipCleanup(dataFolder, tempFolder, nodeId);
				}
			}

		} catch (Exception e) {
			reportStatus("PADUL_ERROR_IN_DATA_COLLECTION", false, this.probeConfig);
			ProbeLog.trace(e, "Exception raised: [%s]", e.getMessage());
		}
	}

	/**
	 * Every failure is logged and swallowed, so run continues with whatever fields were set before
	 * the error.
	 */
	private void loadConfig() {
		try {
			// A new list is made on each call, so ids from an earlier call are not kept.
			nodeIds = new ArrayList<Integer>();
			this.rootDrive = this.perfConfig.getPerfConfigVal("RootDrive", "C:");
			logMessage(LogLevel.INFO, "Root drive = (" + this.rootDrive + ").");
			
			this.siteName = this.perfConfig.getPerfConfigVal("SiteName", "");
			logMessage(LogLevel.INFO, "Site name = (" + this.siteName + ").");
			
			// The lookup is made twice, and the field keeps its "10" default only if the lookup
			// returns null.
			this.version = this.perfConfig.getPerfConfigVal("Version", "10") != null ? this.perfConfig.getPerfConfigVal("Version", "10") : this.version;
			logMessage(LogLevel.INFO, "Probe version = (" + this.version + ").");
			
			this.hnasSmuIp = this.perfConfig.getPerfConfigVal("HNASSMUIP", "");
			// Backslashes are stripped from both addresses because they go into folder names, cron
			// file names and the cron command line.
			this.hnasSmuIp = this.hnasSmuIp.replace("\\", "");
			logMessage(LogLevel.INFO, "hnas SMU IP = (" + this.hnasSmuIp + ").");
			
			this.hnasServerIp = this.perfConfig.getPerfConfigVal("ServerIP", "");
			this.hnasServerIp = this.hnasServerIp.replace("\\", "");
			logMessage(LogLevel.INFO, "hnas server IP = (" + this.hnasServerIp + ").");
			
			this.perfFolder = this.rootDrive + "/" + this.siteName + "/" + "HNAS_" + this.hnasSmuIp + "_" + this.hnasServerIp;
			logMessage(LogLevel.INFO, "Perf folder path = (" + this.perfFolder + ").");
			new File(this.perfFolder).mkdirs();
			logMessage(LogLevel.INFO, "Created perf folder. Path = (" + this.perfFolder + ").");
		} catch(Exception e) {
			ProbeLog.trace(e, "Exception occurred: Message: [%s]",  e.getMessage());
		}
	}
	/**
	 * Writes the processor entry into /tmp, then installCronFile moves it into /etc/cron.d; any
	 * early return means nothing is installed for this node.
	 */
	private void writeProcessorCron(int nodeId){
		BufferedWriter bwriter = null;
		String strCronFileLocation = "/tmp";
		String runtimeLocation = AppProperties.get("HNAS.runtime.location");
		// The name holds both addresses and the node id, so each system and node has its own file;
		// deleteCronFiles rebuilds the same name to remove it.
		String strCronFileName = "hnasPerfDataProcessor"+"_"+this.hnasSmuIp+"_"+this.hnasServerIp+"_"+nodeId+".cron";
		String strCronFileFullPath = strCronFileLocation+"/"+strCronFileName;
		File cronFile = new File(strCronFileFullPath);

		// The check runs before any file is touched because both addresses are pasted into the
		// shell command cron runs.
		if(!isHostToken(this.hnasSmuIp) || !isHostToken(this.hnasServerIp)) {
			logMessage(LogLevel.ERROR, "Invalid HNAS address. Cron file not created. File Name: ["+strCronFileName+"]");
			return;
		}

		try{
			// the folder needs to be created if it is not present.
			try {
				new File(strCronFileLocation).mkdirs();
			} catch (Exception exObj) {
				ProbeLog.trace(exObj, "Exception raised. Message: [%s]", exObj.getMessage());
			}
			// delete previous file, if any.
			if(cronFile.exists()) {
				// If the old file cannot be deleted, the method returns, so a stale file in /tmp
				// is never installed.
				if(!cronFile.delete()) {
					logMessage(LogLevel.INFO, "Failed to delete Cron file. File Name: ["+strCronFileName+"]");
					return;
				}
				logMessage(LogLevel.INFO, "Cron file deleted. File Name: ["+strCronFileName+"]");
			}
			// create cron file
			bwriter = new BufferedWriter(new FileWriter(cronFile));
			bwriter.write("# This file contains crontab entries for processing the Raw Performance data for a specific HNAS.");
			bwriter.newLine();
			bwriter.write("# It is created into /etc/cron.d at the time of HNAS Probe creation.");
			bwriter.newLine();
			bwriter.newLine();
			bwriter.write("# Path to executable programs.");
			bwriter.newLine();
			bwriter.write("PATH=.:/usr/local/lib/cumulus:/usr/local/sbin:/usr/local/bin:/sbin:/bin:/usr/sbin:/usr/bin");
			bwriter.newLine();
			bwriter.newLine();
			bwriter.write("# Run hnasPerfDataProcessor.pl script after every 15 minute to generate the HNAS Performance data in MARS format.");
			bwriter.newLine();
			bwriter.write("# <minute> <hour> <month_day> <month> <day_of_week>   <user>   <command>");
			bwriter.newLine();
			bwriter.newLine();
			bwriter.write("*/5 * * * *   megha   Dir=" + runtimeLocation + "; test -d $Dir || exit 0; cd $Dir && perl hnasPerfDataProcessor.pl "+ this.hnasSmuIp +" "+this.hnasServerIp+" "+nodeId+" > /dev/null 2>&1 || exit 0");
			bwriter.newLine();
			// Flushed before close so a write error is caught here, and the early return keeps a
			// partial file from being installed.
			bwriter.flush();
		}catch(Exception exp){
			ProbeLog.trace(exp, "Exception raised. Message: [%s]", exp.getMessage());
			return;
		}finally{
			try{
				if(bwriter != null)
					bwriter.close();
			}catch(Exception exp1){
				ProbeLog.trace(exp1, "Exception raised. Message: [%s]", exp1.getMessage());
			}
		}
		// assign the file ownership to root and change the access permissions before moving to /etc/cron.d
		installCronFile(strCronFileLocation, strCronFileName);
		// This line is logged whether or not the sudo commands in installCronFile succeeded; their
		// outcome shows only in that method's log lines.
		logMessage(LogLevel.INFO, "HNAS performance cron file. Location: = "+strCronFileLocation+". File name: "+strCronFileName);
	}

	/**
	 * Same steps as writeProcessorCron, for the generator script.
	 */
	private void writeGeneratorCron(int nodeId){
		BufferedWriter bwriter = null;
		String strCronFileLocation = "/tmp";
		String runtimeLocation = AppProperties.get("HNAS.runtime.location");
		// The name must match the generator name built in deleteCronFiles, or shutdown will leave
		// this file in /etc/cron.d.
		String strCronFileName = "hnasPerfDataGenerator"+"_"+this.hnasSmuIp+"_"+this.hnasServerIp+"_"+nodeId+".cron";
		String strCronFileFullPath = strCronFileLocation+"/"+strCronFileName;
		File cronFile = new File(strCronFileFullPath);

		// The same address check as for the processor file.
		if(!isHostToken(this.hnasSmuIp) || !isHostToken(this.hnasServerIp)) {
			logMessage(LogLevel.ERROR, "Invalid HNAS address. Cron file not created. File Name: ["+strCronFileName+"]");
			return;
		}

		try{
			// the folder needs to be created if it is not present.
			try{
				new File(strCronFileLocation).mkdirs();
			}catch(Exception exObj){
				ProbeLog.trace(exObj, "Exception raised. Message: [%s]", exObj.getMessage());
			}
			// delete previous file, if any.
			if(cronFile.exists()){
				// A failed delete returns before writing, leaving the old /tmp file in place and
				// not installed.
				if(!cronFile.delete()){
					logMessage(LogLevel.INFO, "Failed in deleting the Cron file. File Name: ["+strCronFileName+"]");
					return;
				}
				logMessage(LogLevel.INFO, "Cron file deleted. File Name: ["+strCronFileName+"]");
			}
			// create cron file
			bwriter = new BufferedWriter(new FileWriter(cronFile));
			bwriter.write("# This file contains crontab entries for generating Raw Performance data for a specific HNAS.");
			bwriter.newLine();
			bwriter.write("# It is created into /etc/cron.d at the time of HNAS Probe creation.");
			bwriter.newLine();
			bwriter.newLine();
			bwriter.write("# Path to executable programs.");
			bwriter.newLine();
			bwriter.write("PATH=.:/usr/local/lib/cumulus:/usr/local/sbin:/usr/local/bin:/sbin:/bin:/usr/sbin:/usr/bin");
			bwriter.newLine();
			bwriter.newLine();
			bwriter.write("# Run hnasPerfDataGenerator.pl script after every 2 minute to generate the Raw HNAS Performance data.");
			bwriter.newLine();
			bwriter.write("# <minute> <hour> <month_day> <month> <day_of_week>   <user>   <command>");
			bwriter.newLine();
			bwriter.newLine();
			// Same argument order as the processor entry: SMU address, server address, node id;
			// the file name built above must stay in step with deleteCronFiles.
			bwriter.write("*/15 * * * *   megha   Dir=" + runtimeLocation + "; test -d $Dir || exit 0; cd $Dir && perl hnasPerfDataGenerator.pl "+ this.hnasSmuIp +" "+this.hnasServerIp+" "+nodeId+" > /dev/null 2>&1 || exit 0");
			bwriter.newLine();
			bwriter.flush();
		}catch(Exception exp){
			// A file that could not be written whole is not installed
			ProbeLog.trace(exp, "Exception raised. Message: [%s]", exp.getMessage());
			return;
		}finally{
			try{
				if(bwriter != null)
					bwriter.close();
			}catch(Exception exp1){
				ProbeLog.trace(exp1, "Exception raised. Message: [%s]", exp1.getMessage());
			}
		}
		// assign the file ownership to root and change the access permissions before moving to /etc/cron.d
		installCronFile(strCronFileLocation, strCronFileName);
		logMessage(LogLevel.INFO, "HNAS performance cron file. Location: = "+strCronFileLocation+". File name: "+strCronFileName);
	}

	/**
	 * Runs chown, chgrp, chmod 644 and mv in that order. A non-zero result from any step is
	 * logged, and the next step still runs.
	 */
	private void installCronFile(String strCronInitialFilePath, String strCronFileName){
		strCronInitialFilePath = nullToEmpty(strCronInitialFilePath);
		strCronFileName = nullToEmpty(strCronFileName);
		// nullToEmpty turns null into the interned "" literal, which this reference test matches;
		// both callers pass "/tmp" and a non-empty built name.
		if((strCronInitialFilePath =="") || (strCronFileName == "")){
			logMessage(LogLevel.ERROR, "Insufficient data. Error in changing Owner and Group of file. File path: "+strCronInitialFilePath+", File Name: "+strCronFileName);
			return;
		}

		try{
			//change ownership
			String strCommand = "sudo chown root "+strCronInitialFilePath+"/"+strCronFileName;
			// runCommand is treated as returning the process exit status, with 0 as success.
			logMessage(LogLevel.INFO, "Executing command: "+strCommand);
			if(0 == HnasConnectionVerifier.runCommand(strCommand))
				logMessage(LogLevel.INFO, "Successfully executed the command: Command: "+strCommand);
			else
				logMessage(LogLevel.ERROR, "Error in executing the command. Command: "+strCommand);
			//change group
			strCommand = "sudo chgrp root "+strCronInitialFilePath+"/"+strCronFileName;
			logMessage(LogLevel.INFO, "Executing command: "+strCommand);
			if(0 == HnasConnectionVerifier.runCommand(strCommand))
				logMessage(LogLevel.INFO, "Successfully executed the command: Command: "+strCommand);
			else
				logMessage(LogLevel.ERROR, "Error in executing the command. Command: "+strCommand);
			//change permission
			strCommand = "sudo chmod 644 "+strCronInitialFilePath+"/"+strCronFileName;
			logMessage(LogLevel.INFO, "Executing command: "+strCommand);
			if(0 == HnasConnectionVerifier.runCommand(strCommand))
				logMessage(LogLevel.INFO, "Successfully executed the command: Command: "+strCommand);
			else
				logMessage(LogLevel.ERROR, "Error in executing the command. Command: "+strCommand);
			//move to /etc/cron.d
			strCommand = "sudo mv "+strCronInitialFilePath+"/"+strCronFileName+" /etc/cron.d";
			// If this move fails, the file stays in /tmp, and writeProcessorCron or
			// writeGeneratorCron deletes it at the next install for the same node.
			logMessage(LogLevel.INFO, "Executing command: "+strCommand);
			if(0 == HnasConnectionVerifier.runCommand(strCommand))
				logMessage(LogLevel.INFO, "Successfully executed the command: Command: "+strCommand);
			else
				logMessage(LogLevel.ERROR, "Error in executing the command. Command: "+strCommand);
		}catch(Exception exp){
			ProbeLog.trace(exp, "Exception raised. Message: [%s]", exp.getMessage());
		}
	}

	/**
	 * Removes both cron files for one node from /etc/cron.d, generator first; the existence checks
	 * are made with the JVM's own file access.
	 */
	private void deleteCronFiles(int nodeId){
		String strDir = "/etc/cron.d";
		// These names must match the ones built in writeGeneratorCron and writeProcessorCron
		// exactly.
		String strGeneratorFileName = "hnasPerfDataGenerator"+"_"+this.hnasSmuIp+"_"+this.hnasServerIp+"_"+nodeId+".cron";
		String strProcessorFileName = "hnasPerfDataProcessor"+"_"+this.hnasSmuIp+"_"+this.hnasServerIp+"_"+nodeId+".cron";
		String strGeneratorFileFullPath = strDir+"/"+strGeneratorFileName;
		File generatorFile = new File(strGeneratorFileFullPath);
		String strProcessorFileFullPath = strDir+"/"+strProcessorFileName;
		File processorFile = new File(strProcessorFileFullPath);
		logMessage(LogLevel.ERROR, "In deleteCronFiles() "+strGeneratorFileFullPath);
		try{
			//delete generator cron file
			logMessage(LogLevel.ERROR, "Attempting to delete configuration cron file. File: "+strGeneratorFileFullPath);
			// A missing file is only logged, so a node whose install failed does not stop the
			// processor file from being removed.
			if(generatorFile.exists()){
				// installCronFile placed both files there as root, so they are removed through sudo
				if(0 != HnasConnectionVerifier.runCommand("sudo rm "+strGeneratorFileFullPath)){
					logMessage(LogLevel.ERROR, "Error while deleting cron file. File: "+strGeneratorFileFullPath);
					return;
				}
				logMessage(LogLevel.INFO, "Cron file deleted. File: "+strGeneratorFileFullPath);
			}else
				logMessage(LogLevel.INFO, "Cron file not exist. File: "+strGeneratorFileFullPath);

			//delete processor cron file
			logMessage(LogLevel.ERROR, "Attempting to delete processor cron file. File: "+strProcessorFileFullPath);
			// Reached only if the generator step did not fail, because a failed sudo rm above
			// returns early.
			if(processorFile.exists()){
				if(0 != HnasConnectionVerifier.runCommand("sudo rm "+strProcessorFileFullPath)){
					logMessage(LogLevel.ERROR, "Error while deleting processor cron file. File: "+strProcessorFileFullPath);
					return;
				}
				logMessage(LogLevel.INFO, "Cron file deleted. File: "+strProcessorFileFullPath);
			}else
				logMessage(LogLevel.INFO, "Cron file not exist. File: "+strProcessorFileFullPath);
		}catch(Exception exp){
			ProbeLog.trace(exp, "Exception raised. Message: [%s]", exp.getMessage());
		}
	}

	/**
	 * Packs each finished ".DONE" folder of one node and delivers it. A copy failure stops the
	 * method and leaves the remaining folders for a later pass; a zip failure skips only that
	 * folder. Any other exception, such as from encryption, moving or the catalog write, goes back
	 * to run.
	 */
	private void doZipCleanup(String dataFolder, String tempFolder, int nodeId) throws Exception {
		ProbeLog.log("PRBLI_[%S]_[%S]_[%s]ENTERED_DOZIPCLEANUP()", siteName, hnasSmuIp, hnasServerIp);
          
		String strZipFilePath;
		String strTempZipFilePath;
		boolean bZipStatus = false;
		
        // This must equal the tempFolder argument, because the copy goes here and the zip reads
        // from tempFolder; run passes the same path for both.
        strTempZipFilePath = dataFolder + "/" + "temp";
              
        // One data folder under the root drive is shared by every site, system and node; the names
        // built below keep their files apart.
        String finalDataDir = rootDrive + "/" + "data";
		logMessage(LogLevel.INFO, "Final Data Folder "+ finalDataDir);
		
        dataFolder = nullToEmpty(dataFolder);
		if(dataFolder == ""){
			logMessage(LogLevel.INFO, "Empty value received for "+dataFolder+" variable");
			return;
		}
        // listFiles would return null for a missing folder; run calls this only after it has
        // checked that the folder exists.
        File[] entriesObj = new File(dataFolder).listFiles();
		logMessage(LogLevel.INFO, "No of files: "+entriesObj.length);
        for(File fileObj: entriesObj){
				logMessage(LogLevel.INFO, "Folder path: "+fileObj);
                // Plain files and folders without the ".DONE" suffix, including the temp folder
                // itself, are passed over.
                if(fileObj.isDirectory() == false)
                    continue;

                String strFilename = fileObj.getName();
                if(!strFilename.endsWith(".DONE"))
                    continue;
                // The cut is at the first ".DONE": "batch7.DONE" gives "batch7", and "a.DONE.DONE"
                // gives "a".
                strFilename = strFilename.substring(0, strFilename.indexOf(".DONE"));

                //copy the directory to temp folder
				if(false == copyDirectory(fileObj.getAbsolutePath(), strTempZipFilePath+"/"+strFilename)){
					// The return leaves a partial copy in temp; the next zip of this node would
					// include it together with the next folder.
					logMessage(LogLevel.INFO, "Error while copying directory. Source Dir: "+fileObj.getAbsolutePath()+", Destination Dir: "+strTempZipFilePath+"/"+fileObj.getName());
					return;
				}

                // Reset for each folder so a success from the previous folder does not carry over.
                bZipStatus = false;
                //zip
                strZipFilePath = "Perf"+strFilename+"_"+EncryptManager.encode(this.siteName + "_" + this.hnasSmuIp + "_" + this.hnasServerIp) + "_" + nodeId + "_HNAS.zip";
                // For "batch7", node 3: "Perfbatch7_" + encoded site and addresses +
                // "_3_HNAS.zip", written in the per-system folder.
                try{
					String hnasFolder = this.rootDrive + "/" + this.siteName + "/" + "HNAS_"+this.hnasSmuIp+"_"+this.hnasServerIp;
					logMessage(LogLevel.INFO, "Zipping "+tempFolder+" into "+strZipFilePath);
					// The zip is written to the per-system folder, not the data folder, and is
					// moved only after the optional encryption.
					PerfConfig.zipDirectory(hnasFolder+"/"+strZipFilePath,tempFolder, true);
                    bZipStatus = true;
                }catch(Exception excep){
                    ProbeLog.log("PRBLF_[%S]_[%S]_[%S]_EXCEPTION_%S_WHILE_ZIPPING", siteName, hnasSmuIp, hnasServerIp, excep.toString());
                    // The copy is removed so the next zip does not bundle it; the ".DONE" folder is
                    // zipped again on a later pass.
                    deleteRecursively(new File(strTempZipFilePath));
                }
                //if zipping is done, move the zip into the data folder and remove the .DONE and temp folders
                if(bZipStatus == true){ //File Zipped
                    //if Data folder does not exist, then it should be created
                    new File(finalDataDir).mkdirs();

                    // Encrypt the zip file if enabled

					if (AppProperties.getBoolean("import.decrypt.raw.data.files", true)) {
                        // The property defaults to true when absent, so files are encrypted unless
                        // it is set to false; the plain zip is then deleted and the name gains
                        // ".enc".
                        EncryptManager.encryptFile(this.rootDrive + "/" + this.siteName + "/" + "HNAS_"+this.hnasSmuIp+"_"+this.hnasServerIp+"/"+strZipFilePath,
                            this.rootDrive + "/" + this.siteName + "/" + "HNAS_"+this.hnasSmuIp+"_"+this.hnasServerIp+"/"+strZipFilePath+".enc");

                        new File(this.rootDrive + "/" + this.siteName + "/" + "HNAS_"+this.hnasSmuIp+"_"+this.hnasServerIp+"/"+strZipFilePath).delete();

                        // From here on, the name is the one that is moved, removed and written
                        // into the catalog.
                        strZipFilePath = strZipFilePath+".enc";
                    }

					// The move happens before the catalog file is written, so a catalog only ever
					// names a file that was moved into the data folder.
					FileMover.move(this.rootDrive + "/" + this.siteName + "/" + "HNAS_"+this.hnasSmuIp+"_"+this.hnasServerIp+"/"+strZipFilePath,finalDataDir+"/"+strZipFilePath);
					logMessage(LogLevel.INFO, "Copied ("+rootDrive + "/" + siteName + "/" + "HNAS_"+this.hnasSmuIp+"_"+this.hnasServerIp+"/"+strZipFilePath+") file into ("+finalDataDir+").");
                    // Removes any copy left at the source path after the move.
                    new File(this.rootDrive + "/" + this.siteName + "/" + "HNAS_"+this.hnasSmuIp+"_"+this.hnasServerIp+"/"+strZipFilePath).delete();
					logMessage(LogLevel.INFO, "Deleted ("+rootDrive + "/" + siteName + "/" + "HNAS_"+this.hnasSmuIp+"_"+this.hnasServerIp+"/"+strZipFilePath+").");

                    // Built from the same folder name, encoded key and node id as the zip, ending
                    // "_HNAS_Perf.txt"; it holds one line, the delivered file name with ".enc" if
                    // encrypted.
                    String strListFileName = "ListOfFiles"+strFilename+"_"+EncryptManager.encode(this.siteName  + "_" + this.hnasSmuIp + "_" + this.hnasServerIp) + "_" + nodeId + "_HNAS_Perf.txt";
					// FileWriter overwrites an existing catalog of the same name, and the finally
					// closes it even if the write fails.
					BufferedWriter catalogWriter = new BufferedWriter(new FileWriter(finalDataDir+"/"+strListFileName));
					try {
						logMessage(LogLevel.INFO, "Created catalog file = ("+finalDataDir+"/"+strListFileName+").");
						catalogWriter.write(strZipFilePath);
						catalogWriter.newLine();
					} finally {
						catalogWriter.close();
					}

					logMessage(LogLevel.INFO, "doZipCleanup: deleting "+strTempZipFilePath);
					// The source ".DONE" folder is deleted only after a successful zip; on failure
					// it remains, and the folder is zipped again on a later pass.
					if(!deleteRecursively(fileObj)) {
						logMessage(LogLevel.ERROR, "Error in deleting directory. Directory: "+fileObj);
					}
					// Temp is cleared after each folder so the next zip of this node holds only
					// the next folder's copy.
					if(!deleteRecursively(new File(strTempZipFilePath))) {
						logMessage(LogLevel.ERROR, "Error in deleting directory. Directory: "+strTempZipFilePath);
					}

					// Both records are made only after a folder is fully delivered; a pass with
					// nothing finished records no run.
					recordLastRun(new Date(),this.probeConfig);
					super.recordRun(new Date(), retentionSeconds,this.probeConfig);
					// Adds a one-second gap between two folders delivered in the same pass.
					Thread.sleep(1000);
				}
			}
	}

	/**
	 * Copies a tree recursively, creating the destination folders as needed; the first failure at
	 * any depth returns false, and files already copied are left in place.
	 */
	private boolean copyDirectory(String _srcDir, String _destDir){
		//if any parameter is empty, return false
		_destDir = nullToEmpty(_destDir);
		if(_destDir =="") {
			logMessage(LogLevel.ERROR, "Empty parameter received: _destDir");
			return false;
		}

		_srcDir = nullToEmpty(_srcDir);
		if(_srcDir =="") {
			logMessage(LogLevel.ERROR, "Empty parameter received: _srcDir");
			return false;
		}

		//if destination directory not present, create it
		if(!new File(_destDir).exists())
			new File(_destDir).mkdirs();

		File sourceFile;
		File destFile;
		// Each entry is copied under the same name; sub-folders recurse, and files go through
		// copyFile.
		for(File fileObj: new File(_srcDir).listFiles() ){
			String fileName = fileObj.getName();
			sourceFile = fileObj;
			destFile = new File(_destDir, fileName);

			if(sourceFile.isDirectory()) {
				if(false == copyDirectory(sourceFile.getAbsolutePath(), destFile.getAbsolutePath())) {
					logMessage(LogLevel.ERROR, "Failed in copying directory. Source directory: "+sourceFile.getAbsolutePath()+", Destination directory: "+destFile.getAbsolutePath());
					return false;
				}
			}else
				if(false == copyFile(sourceFile, destFile)){
					logMessage(LogLevel.ERROR, "Failed in copying File. Source File: "+sourceFile.getPath()+"/"+sourceFile.getName()+", Destination File: "+destFile.getPath()+"/"+destFile.getName());
					return false;
				}
		}
		logMessage(LogLevel.INFO, "Succesfully copyied directory. Source Directory: "+_srcDir+", Destination Directory: "+_destDir);
		return true;
	}

	/**
	 * Copies bytes through a 1024-byte buffer. It returns true only when the loop finishes, and
	 * false after a logged exception or a null argument.
	 */
	public boolean copyFile(File sourceFile, File destFile) {
		//If any parameter is null, return false.
		if(null == sourceFile){
			logMessage(LogLevel.ERROR, "Empty parameter received. Parameter: sourceFile");
			return false;
		}

		if(null == destFile){
			logMessage(LogLevel.ERROR, "Empty parameter received. Parameter: destFile");
			return false;
		}

		InputStream in = null;
		OutputStream out = null;

		// An existing destination is truncated when it is opened, so a repeat copy replaces the
		// old content.
		try{
			if(!destFile.exists())
				destFile.createNewFile();

			in = new FileInputStream(sourceFile);
			out = new FileOutputStream(destFile);

			byte[] buf = new byte[1024];
			int len;
			// read returns -1 at end of stream and stops the loop; a non-empty file never gives 0
			// here, because the buffer has room.
			while ((len = in.read(buf)) > 0){
				out.write(buf, 0, len);
			}

			logMessage(LogLevel.INFO, "Successfully file copyied.  Source File: "+sourceFile+", Destination File: "+destFile);
			return true;
		}catch(Exception e){
			ProbeLog.trace(e, "Exception raised: Message", e.getMessage());
		}finally{
			try{
				in.close();
				out.close();
			}catch(Exception exce){
				ProbeLog.trace(exce, "Exception raised: Message", exce.getMessage());
			}
		}
		return false;
	}

	/**
	 * Returns the "" literal for null, which is what the reference tests on "" in the callers
	 * depend on.
	 */
	private String nullToEmpty(String _parameter){
		if(null==_parameter)
			return "";
		return _parameter;
	}

	private boolean isHostToken(String _value){
		return _value != null && _value.matches("[A-Za-z0-9._:-]*");
	}

	/**
	 * Recursively deletes a given file or folder.
	 * @param element - The file or folder to be deleted.
	 * @return - True if deletion succeeded, False if not.
	 */
	private boolean deleteRecursively(File element) {
		// Children are removed depth-first, and a child failure is logged with the parent's name
		// and the loop goes on; the parent's own delete then fails if anything is left in it.
		if (element.isDirectory()) {
			for (String child: element.list()) {
				if (!deleteRecursively(new File(element,child))) {
					ProbeLog.log("PRBLE_[%S]_[%S]_[%S]_COULDN'T_DELETE_%S",  siteName, hnasSmuIp, hnasServerIp, element.getName());
				}
			}
		}
		// Also used for plain files, where only this delete runs.
		return element.delete();
	}
	
	/* Logging Performance Task messages into probe's perf log file. */
	private void logMessage(LogLevel logLevel, String msg) {
		// Every perf log line carries the site and both addresses, so several collectors can share
		// one log.
		ProbeLog.log(LogCategory.PERF, logLevel, "[%s] [%s] [%s] [Perf] %s",  siteName, hnasSmuIp, hnasServerIp,
				msg);
	}

	/**
	 * Sets the shutdown flag.
	 */
	public void requestShutdown() {
		// Safe to call from another thread; run sees the volatile flag at its next loop check and
		// does not interrupt a sleep that is under way.
		ProbeLog.log("PRBLI_[%S]_[%S]_[%s]_ENTERED_IN_SETSHUTDOWNREQUESTED().", siteName, hnasSmuIp, hnasServerIp);
		this.shutdownRequested = true;
	}

	/**
	 * Gets the status of the shutdown flag.
	 *
	 * @return The status of the shutdown flag.
	 */
	public boolean isShutdownRequested() {
		return shutdownRequested;
	}

	/**
	 * Sets the runtime expired flag.
	 *
	 * @param runtimeExpired
	 *            Flag to set.
	 */
	public void setRuntimeExpired(boolean runtimeExpired) {
		this.runtimeExpired = runtimeExpired;
	}

	/**
	 * Gets the status of the runtime expired flag.
	 * 
	 * @return The status of the runtime expired flag.
	 */
	public boolean isRuntimeExpired() {
		return this.runtimeExpired;
	}

	/**
	 * Log shutdown message.
	 */
	public void logShutdownRequest() {
		ProbeLog.log(
				"PRBLI_[%S]_[%S]_[%S]_GOT_REQUEST_FOR_SHUTDOWN._PERFORMANCE_THREAD_IS_GOING_TO_SHUTDOWN.", siteName, hnasSmuIp,
				hnasServerIp);
	}

}
