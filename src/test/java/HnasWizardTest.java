import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cs.core.web.wizard.api.ValidatorStatusEnum;
import com.cs.core.web.wizard.data.WizardData;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.click.control.Option;
import org.apache.click.extras.control.CheckList;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class HnasWizardTest
{
	@BeforeEach
	void smu() throws Exception
	{
		HnasTestHome.reset("# two servers, one with two nodes", "127.0.0.1 admin secret 127.0.0.2 1_10.1.0.1 2_10.1.0.2",
				"127.0.0.1 admin secret 127.0.0.3", "127.0.0.9 admin secret");
	}

	@Test
	@SuppressWarnings("unchecked")
	void discoveryStoresEachServerWithItsNodes() throws Exception
	{
		WizardData data = HnasTestHome.discover("127.0.0.1", "admin", "secret");
		// The discover helper joins the validator thread first, so the status read here is final.
		assertEquals(ValidatorStatusEnum.Success, data.getValidator().getStatus());
		// The hosts are stored as a raw List, hence the unchecked cast.
		List<HnasServerEntry> hosts = data.getCustomData("hosts", List.class);
		assertEquals(2, hosts.size());
		assertEquals("127.0.0.2", hosts.get(0).getServer());
		// Node entries joined with commas, in the order smu.conf gives them.
		assertEquals("1_10.1.0.1,2_10.1.0.2", hosts.get(0).joinNodes());
		assertEquals("127.0.0.3", hosts.get(1).getServer());
		assertEquals(List.of(), hosts.get(1).getNodes());
	}

	@Test
	void discoveryFailsOnWrongCredentialsEmptyFieldOrNoServers() throws Exception
	{
		// Wrong password, a blank password and an SMU with no servers; the last column is the
		// validator message each must end with.
		String[][] cases = { { "127.0.0.1", "admin", "wrong", "Failed to get HNAS server information" },
				{ "127.0.0.1", "admin", " ", "Failed to get HNAS server information" },
				{ "127.0.0.9", "admin", "secret", "No HNAS Server's found" } };
		for (String[] c : cases)
		{
			WizardData data = HnasTestHome.discover(c[0], c[1], c[2]);
			assertEquals(ValidatorStatusEnum.Failed, data.getValidator().getStatus(), c[2]);
			assertEquals(c[3], data.getValidator().getMessage());
			// A failed discovery must store no hosts at all.
			assertNull(data.getCustomData("hosts", Object.class));
		}
	}

	@Test
	void creatingProbesWritesOneFilePerServerAndRefusesDuplicates() throws Exception
	{
		HnasServerSelectionStep step = HnasTestHome.selectionStep(HnasTestHome.discover("127.0.0.1", "admin", "secret"));
		List<String> offered = new ArrayList<String>();
		for (Object o : ((CheckList) step.getForm().getField("hosts")).getOptionList())
		{
			offered.add(((Option) o).getValue());
		}
		// Servers are offered in the order smu.conf lists them.
		assertEquals(List.of("127.0.0.2", "127.0.0.3"), offered);
		// With no hosts field set, onNext must refuse and leave the selection error on the form.
		assertFalse(step.onNext());
		assertEquals("PADUR_PLEASE_SELECT_ONE_OR_MORE_SERVERS", step.getForm().getError());

		// Creating both offered servers at once must leave no form error.
		assertNull(HnasTestHome.createProbes("127.0.0.1", "127.0.0.2,127.0.0.3").getForm().getError());
		PerfConfig first = HnasTestHome.probe("127.0.0.2");
		assertEquals("127.0.0.2", first.getPerfConfigVal("ServerIP", null));
		assertEquals("127.0.0.2", first.getPerfConfigVal("ObjectPath", null));
		assertEquals("1_10.1.0.1,2_10.1.0.2", first.getPerfConfigVal("nodeinfo", null));
		assertEquals("Site1", first.getPerfConfigVal("SiteName", null));
		// A server without nodes gets an empty nodeinfo value; a missing key would have given the
		// null default instead.
		assertEquals("", HnasTestHome.probe("127.0.0.3").getPerfConfigVal("nodeinfo", null));

		// Saved bytes prove that the refused attempts below leave the existing probe file
		// untouched.
		byte[] saved = Files.readAllBytes(Paths.get("probes/HNAS_127.0.0.1_127.0.0.2.properties"));
		// Spaces around the SMU address must still be recognised as the same probe.
		for (String smuIp : new String[] { "127.0.0.1", " 127.0.0.1 " })
		{
			assertEquals("PADUR_PROBE_WITH_SAME_DETAILS_IS_ALREADY_FOUND",
					HnasTestHome.createProbes(smuIp, "127.0.0.2").getForm().getError(), smuIp);
		}
		assertEquals(new String(saved), new String(Files.readAllBytes(Paths.get("probes/HNAS_127.0.0.1_127.0.0.2.properties"))));
		// Only the two probe files from the first creation exist.
		assertEquals(2, new File("probes").list().length);
	}

	@Test
	void serverWithoutNodesParsesToItsAddress() throws Exception
	{
		File xml = new File("result.xml");
		// The first server's address is padded with spaces and has no Node; the second has one
		// node with id 3.
		Files.write(xml.toPath(), ("<Result><status>SUCCESS</status><Server><ip-address> 127.0.0.5 </ip-address></Server>"
				+ "<Server><ip-address>127.0.0.6</ip-address><Node><id>3</id><ip-address>10.0.0.3</ip-address></Node></Server></Result>").getBytes());
		HnasConnectionVerifier verifier = new HnasConnectionVerifier();
		verifier.parseResultXml(xml);
		// Status first, then each server address trimmed, with "!id_address" appended only for a
		// server that has nodes.
		assertEquals(List.of("SUCCESS", "127.0.0.5", "127.0.0.6!3_10.0.0.3"), verifier.getResults());
	}

	@Test
	void aSecondCheckOnOneVerifierReadsOnlyItsOwnResult()
	{
		HnasConnectionVerifier verifier = new HnasConnectionVerifier();
		// A failed check runs first on the same instance.
		assertFalse(verifier.verifyConnection("127.0.0.1", "admin", "wrong"));
		assertTrue(verifier.verifyConnection("127.0.0.1", "admin", "secret"));
		// Only the second check's servers appear, with no entry left from the failed call.
		assertEquals(List.of("127.0.0.2!1_10.1.0.1,2_10.1.0.2", "127.0.0.3"), verifier.getResults());
	}

	@Test
	void aCommandWritingMuchToStandardErrorEndsWithItsExitCode()
	{
		// The Perl command writes 200000 characters to standard error, then exits with 3.
		// runCommand must return that code within 30 seconds instead of blocking once the error
		// pipe fills.
		assertEquals(3, assertTimeoutPreemptively(Duration.ofSeconds(30),
				() -> HnasConnectionVerifier.runCommand("perl -e print{*STDERR}\"x\"x200000;exit(3)")));
	}
}
