/*
 * Runs configuration collection for one HNAS pair, an SMU address and a server address. run reads
 * settings through loadPerfConfig, launches the perl generator once through runConfDataGenerator
 * and waits for its first output, then installs a cron entry so the generator keeps running on a
 * schedule. A loop then hands whatever files appear in the config folder to processConfFiles once
 * a minute; that method zips each file on its own, optionally encrypts it, moves it to the data
 * folder and writes a catalog file naming it. The loop ends on a shutdown request or an invalid
 * license, after which the cron entry is removed and one last pass picks up leftover files. Every
 * method builds paths and names from the address and folder fields that loadPerfConfig fills, so
 * it must run first.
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
import java.util.Date;
import java.util.TimeZone;

/**
 * Each instance serves one site, SMU address and server address; the shutdown and collection-done
 * flags it reads and writes are fields of ProbeBase.
 */
public class HnasConfCollector extends ProbeBase{

	/*	All configuration parameters	*/
	private String rootDrive = "";
	private String siteName = "";
	private String hnasSmuIp = "";
	/**
	 * Built by loadPerfConfig as rootDrive/siteName/HNAS_<smu>_<server>/<ConfigFolderName>; the
	 * generator's output lands here, processConfFiles stages copies in its temp subfolder and
	 * writes zips into its parent HNAS_ folder.
	 */
	private String configFolder = "" ;
	private String serverIp = "";
	private String version = "10";
	private String snapshotFileName = "";
	private int   fullSnapshotInterval = 14400; // 14400 Seconds ie 240 minutes i.e 4 hrs	
	/**
	 * Set only by runConfDataGenerator once the first generator output has been handled; if it
	 * stays false, run only logs it and carries on.
	 */
	private boolean firstConfCollected = false;
	private PerfConfig perfConfig;
	private ProbeConfig probeConfig;

	/**
	 * Leaves probeConfig null; the two-argument constructor supplies the config passed to every
	 * event and license check.
	 */
	public HnasConfCollector(PerfConfig perfConfig) {
		this.perfConfig = perfConfig;
	}

	public HnasConfCollector(PerfConfig perfConfig, ProbeConfig probeConfig) {
		this.perfConfig = perfConfig;
		this.probeConfig = probeConfig;
	}

	@Override
	public CollectionTask attach(PerfConfig perfConfig, ProbeConfig probeConfig) {
		return this;
	}

	@Override
	public void run() {
		try {
			generateEvent("PADUL_DATA_COLLECTION_IS_STARTED", false, probeConfig);

			// Load all properties from the conf file into memory
			loadPerfConfig();

			// Run the conf data generator and wait for the first conf data
			runConfDataGenerator();

			// A failed first collection is only logged; the cron entry and the loop still start,
			// so later scheduled generator runs can still be picked up.
			if(!firstConfCollected){
				logConf(LogLevel.ERROR, "First Time conf data Collection failed");
			}

			createCronFile(); // Create conf cron file

			// Create Snapshot file
			snapshotFileName = configFolder + "/" + siteName + "_" + hnasSmuIp + "_" + 
			serverIp + "_" + "snapshot" + "_" +
			PerfConfig.getTime(TimeZone.getTimeZone("UTC")) + "_" + version + ".txt";
			logConf(LogLevel.INFO, "Snapshot file name: (" + snapshotFileName + ").");

			// Generate event for Config start here					
			setEventStartTime(new Date(), probeConfig);
			generateEvent("PADUL_CONFIGURATION_FILE_HAS_BEEN_CREATED", false, probeConfig);

			// Example: an interval of 14400 seconds gives 14,400,000 ms, so the in-progress event
			// fires about every four hours; the time is checked once per pass, so the event can
			// fire up to one sleep of 60 seconds late.
			long generateEventInterval = fullSnapshotInterval*1000;
			long generateEventTime = System.currentTimeMillis()+generateEventInterval;	

			Date startDate =  new Date();

			generateEvent("PADUL_DATA_COLLECTION_IS_STARTED", false, probeConfig);

			// Each pass refreshes the event time, checks the license, may raise the periodic
			// event, ships any files and sleeps a minute; an invalid license breaks out into the
			// same stop steps as a shutdown request.
			while(false == isShutdownRequested()) {
				try {
					updateEventTime(startDate, fullSnapshotInterval, probeConfig);
					if(ProbeController.getInstance().isLicenseValid(probeConfig)) {
						if(System.currentTimeMillis() >= generateEventTime) {
							// Generate an in-progress event once per snapshot interval
							generateEvent("PADUL_DATA_COLLECTION_IS_IN_PROGRESS", false, probeConfig);
							// set the start time of event
							setEventStartTime(new Date(), probeConfig);
							startDate = new Date();
							// reset generateEventTime
							generateEventTime = System.currentTimeMillis()+generateEventInterval;
						}

						// Counts any entry, including the temp staging folder; processConfFiles
						// itself counts only plain files before doing anything.
						if (new File(configFolder).listFiles().length > 0) {
							processConfFiles();
						}

						Thread.sleep(60*1000);
					} else {
						generateEvent("PADUL_RUNTIME_OVER_DUE_TO_LICENSE_EXPIRATION", false, probeConfig);
						logConf(LogLevel.FATAL, "Configured run-time is over. Stopping now.");
						break;
					}
				}
				catch(Exception e) {
					ProbeLog.log("PRBLF_[%S]_[%S]_[%S]_EXCEPTION_IN_MAIN_<COL>_%S", siteName, hnasSmuIp, serverIp, PerfConfig.getStackTrace(e));			
					// A failed pass waits like any other, so a lasting error does not spin the loop; an
					// interrupted wait is not repeated.
					if(!(e instanceof InterruptedException)) {
						try {
							Thread.sleep(60*1000);
						} catch(InterruptedException ie) {
						}
					}
				}
			}

			// Generate End event
			generateEvent("PADUL_DATA_COLLECTION_HAS_BEEN_STOPPED", false, probeConfig);

			// Delete conf cron file
			deleteCronFiles();

			// This final pass runs after the cron entry has been removed, so files left by earlier
			// generator runs are still shipped before the worker stops.
			if (new File(configFolder).listFiles().length > 0) {
				processConfFiles();
			}			

			generateEvent("PADUL_DATA_COLLECTION_HAS_BEEN_STOPPED", false, probeConfig);

			return;
		}
		catch(Exception e) {
			// Reached by exceptions from the setup or stop steps; the loop body has its own catch,
			// so errors inside it never end the worker.
			generateEvent("PADUL_ERROR_IN_DATA_COLLECTION", true, probeConfig);
			ProbeLog.log("PRBLF_[%S]_[%S]_[%S]_EXCEPTION_IN_MAIN_<COL>_%S", siteName, hnasSmuIp, serverIp, PerfConfig.getStackTrace(e));
			System.err.println("Exception found. Msg = (" + e.getMessage() + ").");
			return;
		}
	}

	private void loadPerfConfig()
	{
		try {
			// Each key falls back to the default given here when absent; these defaults shape
			// every path built below.
			rootDrive = perfConfig.getPerfConfigVal("RootDrive","C:");
			logConf(LogLevel.INFO, "Probe Workspace = (" + rootDrive + ").");

			siteName = perfConfig.getPerfConfigVal("SiteName","");
			logConf(LogLevel.INFO, "Site name = [" + siteName + "].");

			// A non-numeric value is logged and the field default is kept, so the remaining
			// settings are still read.
			try {
				// The default passed here is 20 seconds, so the field's initial 14400 remains only
				// when the configured value is not a number.
				fullSnapshotInterval = Integer.parseInt(perfConfig.getPerfConfigVal("FullSnapshotInterval", "20"));
			} catch(NumberFormatException e) {
				ProbeLog.trace(e, "Exception raised: [%s].", e.getMessage());
			}
			logConf(LogLevel.INFO, "Full snapshot interval = [" + fullSnapshotInterval + "].");

			// The key is read twice; a null result keeps the field's current value.
			version = perfConfig.getPerfConfigVal("Version", "10") != null ? perfConfig.getPerfConfigVal("Version", "10") : version;
			logConf(LogLevel.INFO, "Probe version = [" + version + "].");

			hnasSmuIp = perfConfig.getPerfConfigVal("HNASSMUIP","");

			serverIp = perfConfig.getPerfConfigVal("ServerIP","");
			// Backslashes are stripped before the address goes into paths, file names and
			// commands, so a value such as \\host becomes host.
			serverIp = serverIp.replace("\\", "");
			logConf(LogLevel.INFO, "Hnas server IP = [" + serverIp + "].");

			String configFolderName = perfConfig.getPerfConfigVal("ConfigFolderName","Configuration");

			// processConfFiles and the cron methods rebuild the same parent path and names from
			// these fields; if an exception stops this method early, the fields not yet read keep
			// their empty defaults.
			configFolder = rootDrive + "/" + siteName + "/HNAS_" + hnasSmuIp + "_"
			+ serverIp + "/" + configFolderName;
			logConf(LogLevel.INFO, "Config folder path = [" + configFolder + "].");

			//Create a config folder if not exists
			new File(configFolder).mkdirs();			
			logConf(LogLevel.INFO, "Created conf folder. Path = [" + configFolder + "].");
		}			
		catch(Exception e) {
			ProbeLog.trace(e, "Exception raised: [%s].", e.getMessage());			
		}			
	}

	/**
	 * Starts one generator run and blocks until its first output has been handled; the addresses
	 * are checked first because they are appended to a command line.
	 */
	public void runConfDataGenerator()
	{		
		if(!isHostAddress(hnasSmuIp) || !isHostAddress(serverIp)) {
			firstConfCollected = false;
			generateEvent("PADUL_ERROR_IN_DATA_COLLECTION", false, probeConfig);
			logConf(LogLevel.ERROR, "Invalid host address. HNAS SMU IP: [" + hnasSmuIp + "], Server IP: [" + serverIp + "]");
			return;
		}
		String runtimeLocation = AppProperties.get("HNAS.runtime.location");
		String command = "perl  " + runtimeLocation + "/" + "hnasConfDataGenerator.pl" +
		" " + hnasSmuIp + " " + serverIp;

		logConf(LogLevel.INFO, "Executing command: " + command);

		try {
			// The return value of runCommand is treated as an exit code, and only 0 counts as
			// success.
			int retCode = HnasConnectionVerifier.runCommand(command);
			if(0 == retCode) {
				logConf(LogLevel.INFO, "Successfully executed the command. Command: " + command);						
				generateEvent("PADUL_DATA_COLLECTION_IS_IN_PROGRESS", false, probeConfig);

				// Wait until the first conf file is generated or a shutdown is requested, checking
				// once a second
				while(false == firstConfCollected && false == isShutdownRequested()) {
					// Any entry counts here, and the first non-empty listing is processed at once;
					// firstConfCollected becomes true whether or not processConfFiles managed to
					// ship the file.
					if(new File(configFolder).listFiles().length > 0) {
						processConfFiles();
						logConf(LogLevel.INFO, "First Conf data collected at time. Time: " + new Date());
						firstConfCollected = true;
					} else {
						Thread.sleep(1000);
					}
				}
			} else {
				firstConfCollected = false;
				generateEvent("PADUL_ERROR_IN_DATA_COLLECTION", false, probeConfig);
				logConf(LogLevel.ERROR, "Error while executing the command. Command: " + command);
			}
		} catch (Exception e) {
			// Also reached when the one-second wait is interrupted; firstConfCollected then keeps
			// its current value.
			generateEvent("PADUL_ERROR_IN_DATA_COLLECTION", false, probeConfig);
			ProbeLog.trace(e, "Exception raised: Message", e.getMessage());
		}
	}

	/**
	 * Ships every plain file in the config folder one at a time through a temp subfolder, so a zip
	 * normally holds only the file being shipped; a file is deleted only after its zip has been
	 * moved and its catalog written, so a failure leaves it in place for a later pass.
	 */
	private void processConfFiles()
	{		
		try {
			int noOfFiles = 0;
			File[] configFolderFiles = new File(configFolder).listFiles();
			// Determine no of files in the folder, excluding directories
			for(int i = 0; i < configFolderFiles.length; i++) {
				if(configFolderFiles[i].isDirectory() == false) {
					noOfFiles++;												
				}										
			}

			if(noOfFiles > 0) {
				logConf(LogLevel.INFO, "No of Files found: " + noOfFiles + " Folder: " + configFolder);
				for (File f: configFolderFiles) {
					String tempFolder = configFolder + "/" + "temp";
					if(!new File(tempFolder).exists()) {
						new File(tempFolder).mkdirs();
					}					

					if(f.isFile()) {
						// A failed copy ends the whole pass instead of moving on to the next file;
						// the remaining files stay in place for a later pass.
						if(! copyFile(f, new File(tempFolder, f.getName()))) {
							logConf(LogLevel.INFO, "Error while copying file. Source File: " + f.getAbsolutePath() +
									"Dest File: " + tempFolder + "/" + f.getName());
							return;
						}
						// Cleared while a file is in flight and set again only after the loop, so
						// isDataCollectionDone reads false during a pass.
						setDataCollectionDone(false);
						boolean succ = false;
						String finalDataFolder = rootDrive + "/data";
						logConf(LogLevel.INFO, "Final Data Folder: " + finalDataFolder);
						// Zip the config and move them to the data folder

						String timeStamp = extractTimeStamp(f.getName());
						// A name without a usable snapshot stamp is skipped: the staging copy is
						// removed but the source stays in the folder, so it is looked at again on
						// every pass.
						if(timeStamp == "") {
							logConf(LogLevel.ERROR, "Error while fetching time stamp from file name. File Name: " + f.getName());
							if(new File(tempFolder).exists()) {
								deleteRecursively(new File(tempFolder));
							}
							continue;
						}

						// For the stamp 123_10 the name is Conf123_10_, then the encoded site and
						// addresses, then _hnas.zip; the catalog name below uses the same stamp
						// and encoding.
						String zipFile = "Conf" + timeStamp + "_" + CryptoUtil.encode(siteName + "_" + hnasSmuIp +
								"_" + serverIp) + "_hnas.zip";
						String hnasFolder = rootDrive +"/" + siteName+"/"+ "HNAS_" + hnasSmuIp + "_" + serverIp; 											

						try {						 	
							// The zip goes into the parent HNAS_ folder rather than the config
							// folder, so the folder scan never picks it up as a new file.
							PerfConfig.zipDirectory(hnasFolder + "/" + zipFile, tempFolder, false);
							logConf(LogLevel.INFO, "Zipped [" + configFolder + "] into [" + hnasFolder + "/" + zipFile + "].");
							succ = true;
						}
						catch (Exception e) {
							ProbeLog.log("PRBLF_[%S]_[%S]_[%S]_EXCEPTION_%S_IN_ZIPUTIL", siteName, hnasSmuIp, serverIp,e.toString());
							// Emptied so the next zip holds only its own file; this one is retried later.
							deleteRecursively(new File(tempFolder));
						}
						if(succ) {
							// Create the data folder if it doesn't exist
							new File(finalDataFolder).mkdirs();
							logConf(LogLevel.INFO, "Created final data folder. Path = [" + finalDataFolder + "].");							
							
							// Defaults to true, so zips are encrypted unless the property is set
							// false; the .enc suffix then carries into the moved file name and the
							// catalog entry.
							if (AppProperties.getBoolean("import.decrypt.raw.data.files", true))
							{
								CryptoUtil.encryptFile(hnasFolder + "/" + zipFile, hnasFolder + "/" + zipFile + ".enc");
								new File(hnasFolder + "/" + zipFile).delete();
								zipFile = zipFile + ".enc";
							}																					
												
							FileMover.moveFile(hnasFolder+"/" + zipFile, finalDataFolder+"/" + zipFile);														
							logConf(LogLevel.INFO, "Copied [" +hnasFolder + "/" + zipFile + "] file into [" + finalDataFolder + "].");
							new File(hnasFolder+"/" + zipFile).delete();							
							logConf(LogLevel.INFO, "Deleted [" +hnasFolder + "/" + zipFile + "].");

							String catalogFile = finalDataFolder +"/" + "ListOfFiles" + timeStamp+ "_" +  
							CryptoUtil.encode(siteName + "_" + hnasSmuIp +
									"_" + serverIp) + "_HNAS_Conf.txt";
							// Written after the move, as one line holding the final zip name, so
							// the catalog names the file as it sits in the data folder.
							BufferedWriter bfw = new BufferedWriter(new FileWriter(catalogFile));
							try {
								logConf(LogLevel.INFO, "Created catalog file = (" + catalogFile + ").");							
								bfw.write(zipFile);
								bfw.newLine();
							} finally {
								bfw.close();
							}
							// The source file is removed only on this success path, so any earlier
							// failure leaves it for the next pass.
							if(f.exists()) {
								if(! f.delete()) {
									logConf(LogLevel.ERROR, "Error in deleting file. File: " + f.getAbsolutePath() + "/" + f.getName());
								}
							}
							if(new File(tempFolder).exists()) {							       
								if(! deleteRecursively(new File(tempFolder))) {
									logConf(LogLevel.ERROR, "Error in deleting directory. Directory: " + tempFolder);
								}
							}							
						}
						// Pauses one second after each file that reached the zip step; files
						// skipped for a bad stamp move on without the pause.
						Thread.sleep(1000);						
					}
				}
				// Reached only when no copy failure ended the pass early.
				setDataCollectionDone(true);
			}
		}	
		catch (Exception e) {
			ProbeLog.log("PRBLF_[%S]_[%S]_[%S]_EXCEPTION_IN_DUMPCONFIG_<COL>_%S", siteName, hnasSmuIp, serverIp, PerfConfig.getStackTrace(e));	
		}
	}

	/**
	 * Copies in 1024-byte chunks until read reports the end with -1; returns true once the whole
	 * stream has been written, and false on a null argument or an exception during the copy.
	 */
	public boolean copyFile(File source, File dest) {
		if(source == null) {
			logConf(LogLevel.INFO, "Empty paranmeter received. Parameter: sourceFile"); 
			return false;
		}
		if(dest == null) {
			logConf(LogLevel.INFO, "Empty paranmeter received. Parameter: destFile"); 
			return false;
		}
		InputStream sourceFilestream = null;
		OutputStream destFilestream = null;
		try {
			// FileOutputStream creates or truncates the file in any case, so a copy left from an
			// earlier pass is overwritten.
			if(! dest.exists()) {
				dest.createNewFile();
			}

			sourceFilestream = new FileInputStream(source);
			destFilestream = new FileOutputStream(dest);

			byte[] buffer = new byte[1024];
			int length;
			while ((length = sourceFilestream.read(buffer)) > 0) {
				destFilestream.write(buffer, 0, length);
			}
			logConf(LogLevel.INFO, "Successfully file copyied. Source File: " + source.getAbsolutePath() +
					" Destination file: " + dest.getAbsolutePath());
			return true;
		} catch (Exception e) {
			ProbeLog.trace(e, "Exception raised: Message", e.getMessage());
		}finally{

			try {
				sourceFilestream.close();
				destFilestream.close();
			} catch (Exception e) {
				ProbeLog.trace(e, "Exception raised: Message", e.getMessage());
			}
		}
		return false;
	}

	/**
	 * Deletes children depth first and then the entry itself; a child that cannot be removed is
	 * logged and the rest carry on, and the parent's own delete then returns false because it is
	 * not empty.
	 */
	private boolean deleteRecursively(File dirPath) {

		if( dirPath.isDirectory() ) {
			String[] children = dirPath.list();
			for( int i = 0; i < children.length; i++) {
				boolean success = deleteRecursively( new File(dirPath, children[i]));
				if( !success) {
					ProbeLog.log("PRBLE_[%S]_[%S]_[%S]_COULDN'T_DELETE_%S", siteName, hnasSmuIp, serverIp,
							dirPath.getName());
				}		    	
			}
		}
		logConf(LogLevel.INFO, "Deleting " + dirPath);
		return dirPath.delete();		 
	}

	/**
	 * Returns the text between the last snapshot_ and .txt. Example: in a_snapshot_123_10.txt,
	 * snapshot_ starts at index 2, so the text from 11 up to .txt at 17 is 123_10. A name that
	 * does not end in .txt, lacks snapshot_ or starts with it (index 0) gives an empty result.
	 */
	public String extractTimeStamp(String str) {
		String file = nullToEmpty(str);
		if(file == "") {
			return file;
		}
		int snapshotIndex = file.lastIndexOf("snapshot_");
		if(snapshotIndex <= 0) {
			return "";
		}
		if(!file.endsWith(".txt")) {
			return "";
		}

		String substr = file.substring(snapshotIndex+9, file.indexOf(".txt"));
		logConf(LogLevel.INFO, "File Name: " + str + "Time stamp: " + substr);
		return substr;
	}

	private String nullToEmpty(String str) {
		if(str == null) {
			return "";
		}
		return str;
	}

	/**
	 * Allows only letters, digits, dot, underscore, colon and hyphen, so addresses placed into the
	 * perl command and the cron line cannot carry spaces, quotes or shell symbols; the * lets an
	 * empty value through as well.
	 */
	private boolean isHostAddress(String value) {
		return value != null && value.matches("[A-Za-z0-9._:\\-]*");
	}

	/**
	 * Writes the entry under /tmp, then installCronFile moves it into /etc/cron.d through sudo;
	 * the file name built here must match the one deleteCronFiles removes.
	 */
	private void createCronFile()
	{		
		if(!isHostAddress(hnasSmuIp) || !isHostAddress(serverIp)) {
			logConf(LogLevel.ERROR, "Invalid host address. Cron file not created. HNAS SMU IP: [" + hnasSmuIp + "], Server IP: [" + serverIp + "]");
			return;
		}
		final String cronFolder = "/tmp";
		final String runtimeLocation = AppProperties.get("HNAS.runtime.location");
		String cronFileName = "hnasConfDataGenerator_" + hnasSmuIp + "_" + serverIp + ".cron";
		String cronFileAbsoluteName = cronFolder + "/" + cronFileName;
		File cronFile = new File(cronFileAbsoluteName);
		File directory = null;

		try {		
			directory = new File(cronFolder);
			directory.mkdirs();
		} catch (Exception e) {      
			ProbeLog.trace(e, "Exception raised. Message: [%s]", e.getMessage());
		}

		// A file of the same name is replaced; if it cannot be deleted, nothing is written or
		// installed.
		if (cronFile.exists()) {
			if (cronFile.delete()) {
				logConf(LogLevel.INFO, "Cron file deleted. File Name: [" + cronFileName + "]");
			} else {
				logConf(LogLevel.INFO, "Failed in deleting the Cron file. File Name: [" + cronFileName + "]");
				return;
			}
		}

		BufferedWriter bw = null;
		try {
			bw = new BufferedWriter(new FileWriter(cronFile));
			bw.write("# This file contains crontab entries for generating Configuration data for a specific HNAS."); 
			bw.newLine();
			bw.write("# It is created into /etc/cron.d at the time of HNAS Probe creation.");
			bw.newLine();
			bw.newLine();

			bw.write("# Path to executable programs.");
			bw.newLine();
			bw.write("PATH=.:/usr/local/lib/cumulus:/usr/local/sbin:/usr/local/bin:/sbin:/bin:/usr/sbin:/usr/bin");
			bw.newLine();					
			bw.newLine();

			bw.write("# Run hnasConfDataGenerator.pl script after every 4 hours (240 minutes) to generate the HNAS Configuration data in MARS format.");
			bw.newLine();
			bw.write("# <minute> <hour> <month_day> <month> <day_of_week>   <user>   <command>");
			bw.newLine();			
			bw.newLine();
			// Runs at minute 0 of every fourth hour as probeuser; the test -d and || exit 0 parts
			// make the entry exit quietly when the runtime folder is missing or the script fails.
			// This schedule is written out here and does not follow fullSnapshotInterval.
			bw.write("0 */4 * * *   probeuser   Dir=" +runtimeLocation+
					"; test -d $Dir || exit 0; cd $Dir && perl hnasConfDataGenerator.pl " +hnasSmuIp+" "+serverIp+" > /dev/null 2>&1 || exit 0");
			bw.newLine();
			bw.flush();

		} catch (Exception e) {
			// A file that could not be written whole is not installed
			ProbeLog.trace(e, "Exception raised. Message: [%s]", e.getMessage());
			return;
		} finally {
			try {
				if (bw != null) {
					bw.close();
					bw = null;
				}         
			} catch (Exception e) {
				ProbeLog.trace(e, "Exception raised. Message: [%s]", e.getMessage());
			}
		}
		//	Now move the cron file into the /etc/cron.d/ folder
		installCronFile(cronFolder, cronFileName);
		logConf(LogLevel.INFO, "HNAS configuration cron file. Location: = " + cronFolder + ". File name: " + cronFileName);
	}

	/**
	 * Removes the installed entry from /etc/cron.d; the name is rebuilt from the same fields
	 * createCronFile used, so those fields must not change after installation.
	 */
	private void deleteCronFiles()
	{	
		final String cronFolder = "/etc/cron.d";
		String cronFileName = "hnasConfDataGenerator_" + hnasSmuIp + "_" + serverIp + ".cron";
		String cronFileAbsoluteName = cronFolder + "/" + cronFileName;
		File cronFile = new File(cronFileAbsoluteName);				

		logConf(LogLevel.ERROR, "In deleteCronFiles() "+cronFileAbsoluteName);
		try {
			logConf(LogLevel.WARN, "Attempting to delete configuration cron file. File: " + cronFileAbsoluteName);
			if (cronFile.exists()) {
				// installCronFile placed it there as root, so it is removed through sudo as well
				if (0 == HnasConnectionVerifier.runCommand("sudo rm " + cronFileAbsoluteName)) {
					logConf(LogLevel.INFO, "Cron file deleted. File: " + cronFileAbsoluteName);                    
				} else {
					logConf(LogLevel.ERROR, "Error while deleting cron file. File: " + cronFileAbsoluteName);
				}				
			} else {
				logConf(LogLevel.WARN, "Cron file not exist. File: " + cronFileAbsoluteName);
			}
		} catch (Exception e) {                
			ProbeLog.trace(e, "Exception raised. Message: [%s]", e.getMessage());
		}
	}

	/**
	 * Hands the file to root, sets mode 644 and moves it into /etc/cron.d, each step through sudo;
	 * a failed step is logged and the later steps still run.
	 */
	private void installCronFile(String cronFolder, String cronFileName) {		
		String absolutePath = nullToEmpty(cronFolder);
		String fileName = nullToEmpty(cronFileName);
		// Runs none of the commands when either the folder or the file name is missing.
		if(absolutePath == "" || fileName == "") {
			logConf(LogLevel.ERROR, "Insufficient data. Error in changing Owner and Group of file." +
					" File path: " + absolutePath + ", File Name: " + fileName);
			return;
		}

		try {
			String command = "sudo chown root " + absolutePath + "/" +fileName; 			
			logConf(LogLevel.INFO, "Executing command: " + command);
			if(0 == HnasConnectionVerifier.runCommand(command)) {
				logConf(LogLevel.INFO, "Successfully executed the command: Command: " + command);				
			} else {
				logConf(LogLevel.ERROR, "Error in executing the command. Command: " + command);
			}			

			command = "sudo chgrp root " + absolutePath + "/" +fileName; 
			logConf(LogLevel.INFO, "Executing command: " + command);
			if(0 == HnasConnectionVerifier.runCommand(command)) {
				logConf(LogLevel.INFO, "Successfully executed the command: Command: " + command);		
			} else {
				logConf(LogLevel.ERROR, "Error in executing the command. Command: " + command);
			}			

			command = "sudo chmod 644 " + absolutePath + "/" +fileName; 
			logConf(LogLevel.INFO, "Executing command: " + command);
			if(0 == HnasConnectionVerifier.runCommand(command)) {
				logConf(LogLevel.INFO, "Successfully executed the command: Command: " + command);		
			} else {
				logConf(LogLevel.ERROR, "Error in executing the command. Command: " + command);
			}			

			command = "sudo mv " + absolutePath + "/" +fileName + " /etc/cron.d"; 
			logConf(LogLevel.INFO, "Executing command: " + command);
			if(0 == HnasConnectionVerifier.runCommand(command)) {
				logConf(LogLevel.INFO, "Successfully executed the command: Command: " + command);		
			} else {
				logConf(LogLevel.ERROR, "Error in executing the command. Command: " + command);
			}			
		}
		catch(Exception e) {
			ProbeLog.trace(e, "Exception raised. Message: [%s]", e.getMessage());						
		}
	}

	/**
	 * Prefixes every message with the site name and SMU address under the configuration log
	 * category.
	 */
	private void logConf(LogLevel logLevel, String logMessage) {
		ProbeLog.log(LogCategory.CONFIGURATION, logLevel, "[%s] [%s] [Conf]%s", siteName, hnasSmuIp, logMessage);
	}

	/**
	 * Only logs; the flag that the loops check is set by setShutdownRequested.
	 */
	public void requestShutdown() {
		ProbeLog.log("PRBLI_[%S]_[%S]_[%S]_GOT_REQUEST_FOR_SHUTDOWN._CONFIGURATION_THREAD_IS_GOING_TO_SHUTDOWN.", siteName, hnasSmuIp, serverIp);
	}

	@Override
	public void setShutdownRequested() {
		ProbeLog.log("PRBLI_[%S]_[%S]_[%S]_ENTERED_IN_SETSHUTDOWNREQUESTED().", siteName, hnasSmuIp, serverIp);
		// The main loop sees the flag after its current one-minute sleep, and the first-collection
		// wait sees it within a second.
		shutdownRequested = true;
	}

	@Override
	public boolean isShutdownRequested() {
		return shutdownRequested;
	}

	/**
	 * Written by processConfFiles: false while a file is in flight, true once a pass over a folder
	 * with files completes.
	 */
	public void setDataCollectionDone(boolean done) {
		dataCollectionDone = done;
	}

	public boolean isDataCollectionDone() {		
		return dataCollectionDone;
	}
}
