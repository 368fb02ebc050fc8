/*
 * Checks whether an SMU can be reached with the given credentials. It runs a Perl script that
 * writes an XML result file, then reads that file back. verifyConnection creates a uniquely named
 * temp file, runs the script through runCommand and, on exit code zero, calls parseResultXml. That
 * method fills the shared results list with the Result status texts followed by one entry per
 * Server. The first entry decides success, and the temp file is removed in the finally block.
 */
import com.cs.core.AppProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HnasConnectionVerifier {

	/**
	 * Cleared by each verifyConnection call, so it holds only that run's entries.
	 */
	private ArrayList<String> results = new ArrayList<>();

	/**
	 * A missing tag or an empty element makes getElementText throw. verifyConnection catches that
	 * and returns false.
	 */
	void parseResultXml(File file) throws Exception {
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		// Keep the parser from resolving external entities and DTDs
		documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
		Document doc = documentBuilder.parse(file);
		NodeList nodeList = doc.getElementsByTagName("Result");

		for (int i = 0; i < nodeList.getLength(); i++) {
			Node nNode = nodeList.item(i);

			if (nNode.getNodeType() == Node.ELEMENT_NODE) {

				Element eElement = (Element) nNode;
				System.out.println(getElementText("status", eElement));
				// The first Result status lands at index 0 of results, ahead of every Server entry;
				// verifyConnection relies on that order.
				results.add(getElementText("status", eElement).trim());

			}
		}
		nodeList = doc.getElementsByTagName("Server");
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node serverNode = nodeList.item(i);

			if (serverNode.getNodeType() == Node.ELEMENT_NODE) {

				// Entry format: serverIp!nodeId_nodeIp,nodeId_nodeIp,...
				StringBuffer sbr = new StringBuffer();
				Element eElement = (Element) serverNode;
				sbr.append(getElementText("ip-address", eElement).trim());
				sbr.append("!");
				NodeList childNodeList = eElement.getChildNodes();

				for (int j = 0; j < childNodeList.getLength(); j++) {

					Node childNode = childNodeList.item(j);
					if (childNode.getNodeName().equalsIgnoreCase("Node")) {
						sbr.append(getElementText("id", (Element) childNode).trim());
						sbr.append("_");
						sbr.append(getElementText("ip-address", (Element) childNode));
						sbr.append(",");
					}

				}

				sbr.deleteCharAt(sbr.length() - 1);

				results.add(sbr.toString().trim());

			}
		}

	}

	public boolean verifyConnection(String smuIp, String username, String password) {
		boolean verified = false;
		results.clear();
		if (FileMover.isEmpty(smuIp) || FileMover.isEmpty(username) || FileMover.isEmpty(password)) {
			ProbeLog.debug("HNASManager.discoverServers() empty username,password,smuip");
			return verified;
		}
		// The random id keeps concurrent checks against the same SMU from writing to one result
		// file.
		String uniqueId = UUID.randomUUID().toString();
		final File resultXml = ProbeConfigPaths
				.getFile(ProbeConfigPaths.getAppTempFolder().getAbsolutePath(), smuIp + "." + uniqueId + ".xml");
		try {
			if (!resultXml.exists()) {
				resultXml.createNewFile();
			}
			String perlPath = AppProperties.get("HNAS.runtime.location");
			String perlScriptpath = "hnasConnectionVerifier.pl";
			String[] command = new String[] { "perl", perlPath + "/" + perlScriptpath, smuIp, username, password,
					resultXml.toString() };
			// Same command with the password hidden, for logging
			String maskedCommand = "perl " + perlPath + "/" + perlScriptpath + " " + smuIp + " " + username + " **** "
					+ resultXml;
			int exitCode = runCommand(command, maskedCommand);

			// Any nonzero exit code skips parsing, is logged, and the method returns false.
			if (0 == exitCode) {
				parseResultXml(resultXml);
				ArrayList<String> strList = getResults();
				if (strList.isEmpty()) {
					return verified;
				} else {
					// Anything but SUCCESS, case ignored, returns false and leaves the status in
					// results.
					if (!strList.get(0).equalsIgnoreCase("SUCCESS")) {
						verified = false;
						return verified;
					} else {
						verified = true;
						// Removing the status leaves getResults with server entries only.
						results.remove(0);
						return verified;

					}
				}
			} else {
				ProbeLog.error("[COMMAND FAILED] -> %s", maskedCommand);
			}

		} catch (Exception e) {
			ProbeLog.trace(e, "Error in parsing xml file" + resultXml);
		} finally {
			if (resultXml.exists()) {
				resultXml.delete();
			}
		}
		return verified;
	}

	/**
	 * Takes the first descendant with that name in document order. For a Server, that can be a
	 * Node's ip-address if the Node appears before the Server's own.
	 */
	private static String getElementText(String elementName, Element ele) {

		return ele.getElementsByTagName(elementName).item(0).getChildNodes().item(0).getNodeValue();

	}

	public static int runCommand(String command) throws Exception {
		return runCommand(command, command);
	}

	private static int runCommand(String command, String loggedCommand) throws Exception {
		// Splits on whitespace only, so an argument that contains spaces is broken into several.
		StringTokenizer st = new StringTokenizer(command);
		String[] cmdarray = new String[st.countTokens()];
		for (int i = 0; st.hasMoreTokens(); i++) {
			cmdarray[i] = st.nextToken();
		}
		return runCommand(cmdarray, loggedCommand);
	}

	private static int runCommand(String[] command, String loggedCommand) throws Exception {
		String s = "";
		// Standard error is merged into standard output, so one pipe is drained and a child that
		// writes much to standard error cannot block; the error stream below is then empty.
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();

		try (BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));
				BufferedReader stdError = new BufferedReader(new InputStreamReader(p.getErrorStream()))) {

			ProbeLog.debug("Executing the command=> " + loggedCommand);
			ProbeLog.debug("Here is the standard output of the command:\n");
			while ((s = stdInput.readLine()) != null) {
				ProbeLog.debug(s);
			}

			ProbeLog.debug("Here is the standard error of the command (if any):\n");
			while ((s = stdError.readLine()) != null) {
				ProbeLog.debug(s);
			}
			// Output is read to its end before waiting, so the child never blocks on a full pipe.
			return p.waitFor();
		}
	}

	/**
	 * Returns the live list, which the next verifyConnection call clears.
	 */
	public ArrayList<String> getResults() {
		return results;
	}

	public static void main(String[] args) {
		// Runs one check with fixed sample values and prints whatever entries remain.
		System.setProperty("app.home", "D:/HNAS/sample/server/deploy");
		HnasConnectionVerifier hnasConnectionVerifier = new HnasConnectionVerifier();
		hnasConnectionVerifier.verifyConnection("192.168.20.30", "sampleuser", "PASSWORD_PLACEHOLDER");
		for (String str : hnasConnectionVerifier.getResults()) {
			System.out.println(str);

		}

	}

}
