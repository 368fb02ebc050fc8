import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cs.core.probe.conf.ProbeConfig;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class HnasCollectorTest
{
	/**
	 * Folder of the probe under site Site1, named after the SMU and server addresses.
	 */
	static final String HNAS = "C:/Site1/HNAS_127.0.0.1_127.0.0.2";
	/**
	 * Site, SMU and server joined by underscores and passed through CryptoUtil.encode; every
	 * expected data file name contains this text.
	 */
	static final String ID = CryptoUtil.encode("Site1_127.0.0.1_127.0.0.2");

	@BeforeEach
	void probe() throws Exception
	{
		// Line format as the discovery tests read it: SMU address, user, password, server, then
		// its nodes as id_address.
		HnasTestHome.reset("127.0.0.1 admin secret 127.0.0.2 1_10.1.0.1 2_10.1.0.2");
		HnasTestHome.createProbes("127.0.0.1", "127.0.0.2");
	}

	static List<String> data()
	{
		String[] names = new File("C:/data").list();
		// File.list gives null when C:/data was never created, which a test that ships nothing
		// relies on being an empty list.
		names = names == null ? new String[0] : names;
		// Sorting fixes the order the tests index into: "Conf" sorts before "ListOfFiles", which
		// sorts before "Perf".
		Arrays.sort(names);
		return Arrays.asList(names);
	}

	static String read(String path) throws Exception
	{
		// Trim drops a trailing line break so a catalog compares equal to the single file name it
		// lists.
		return new String(Files.readAllBytes(Paths.get(path))).trim();
	}

	static void assertNoCronFile(String name)
	{
		// A cron entry may be written to either folder, so both must be gone once the collector
		// returns.
		assertFalse(new File("/tmp/" + name).exists(), name);
		assertFalse(new File("/etc/cron.d/" + name).exists(), name);
	}

	static void runConf() throws Exception
	{
		new HnasConfCollector(HnasTestHome.probe("127.0.0.2"), new ProbeConfig()).run();
	}

	@Test
	void confCollectorShipsTheSnapshotEncryptedWithItsCatalog() throws Exception
	{
		runConf();
		List<String> data = data();
		// Exactly one shipped archive plus its catalog; the message shows the listing when the
		// count differs.
		assertEquals(2, data.size(), data.toString());
		String zip = data.get(0);
		// Conf, 14 digits of yyyyMMddHHmmss time, _10_, the encoded ID, then the encrypted zip
		// suffix.
		assertTrue(zip.matches("Conf\\d{14}_10_" + ID + "_hnas\\.zip\\.enc"), zip);
		// Characters 4 to 20 are the 14 digits plus "_10", e.g. "20260101000000_10", the same text
		// extractTimeStamp yields.
		String timeStamp = zip.substring(4, 21);
		assertEquals("ListOfFiles" + timeStamp + "_" + ID + "_HNAS_Conf.txt", data.get(1));
		assertEquals(zip, read("C:/data/" + data.get(1)));
		// The Configuration folder must exist and be left empty once its snapshot is shipped.
		assertEquals(0, new File(HNAS + "/Configuration").list().length);
		assertNoCronFile("hnasConfDataGenerator_127.0.0.1_127.0.0.2.cron");
	}

	@Test
	void perfCollectorShipsEveryDoneFolderOfEachNode() throws Exception
	{
		// Node 1 has one finished (.DONE) and one unfinished folder, node 2 one finished folder;
		// each file holds its own path as content.
		for (String file : new String[] { "1/perf/20260101.DONE/a.txt", "1/perf/20260102/b.txt", "2/perf/20260103.DONE/c.txt" })
		{
			new File(HNAS, file).getParentFile().mkdirs();
			Files.write(Paths.get(HNAS, file), file.getBytes());
		}
		new HnasPerfCollector(HnasTestHome.probe("127.0.0.2"), new ProbeConfig(), null).run();

		// One archive and one catalog per finished folder, named by the folder's date and the node
		// number.
		String zip1 = "Perf20260101_" + ID + "_1_HNAS.zip.enc";
		String zip2 = "Perf20260103_" + ID + "_2_HNAS.zip.enc";
		String list1 = "ListOfFiles20260101_" + ID + "_1_HNAS_Perf.txt";
		String list2 = "ListOfFiles20260103_" + ID + "_2_HNAS_Perf.txt";
		// Sorted order puts both catalogs before both archives, and date 20260101 before 20260103.
		assertEquals(List.of(list1, list2, zip1, zip2), data());
		assertEquals(zip1, read("C:/data/" + list1));
		assertEquals(zip2, read("C:/data/" + list2));
		// Only the folder without .DONE stays behind under node 1.
		assertEquals(List.of("20260102"), Arrays.asList(new File(HNAS, "1/perf").list()));
		assertEquals(0, new File(HNAS, "2/perf").list().length);
		// Four cron names are checked: a generator and a processor entry for each of the two
		// nodes.
		for (String kind : new String[] { "Generator", "Processor" })
		{
			for (int node = 1; node <= 2; node++)
			{
				assertNoCronFile("hnasPerfData" + kind + "_127.0.0.1_127.0.0.2_" + node + ".cron");
			}
		}
	}

	@Test
	void extractTimeStampTakesTheTextAfterTheLastSnapshotMarker()
	{
		// Expected cases: the text after the last "_snapshot_" up to ".txt"; another extension, a
		// name that starts with "snapshot_" and null all give "".
		HnasConfCollector collector = new HnasConfCollector(null);
		assertEquals("20260101000000_10", collector.extractTimeStamp("S_1_2_snapshot_20260101000000_10.txt"));
		assertEquals("7_10", collector.extractTimeStamp("a_snapshot_b_snapshot_7_10.txt"));
		assertEquals("", collector.extractTimeStamp("S_snapshot_1_10.csv"));
		assertEquals("", collector.extractTimeStamp("snapshot_1_10.txt"));
		assertEquals("", collector.extractTimeStamp(null));
	}

	@Test
	void withEncryptionOffThePlainZipIsShipped() throws Exception
	{
		// Turned off only around the run and cleared in finally, so the other tests see the
		// default encrypted output.
		System.setProperty("import.decrypt.raw.data.files", "false");
		try
		{
			runConf();
		}
		finally
		{
			System.clearProperty("import.decrypt.raw.data.files");
		}
		String zip = data().get(0);
		assertTrue(zip.endsWith("_" + ID + "_hnas.zip"), zip);
		assertEquals(zip, read("C:/data/" + data().get(1)));
		// The plain zip must open as a zip and hold the snapshot text file as its first entry.
		try (ZipFile z = new ZipFile("C:/data/" + zip))
		{
			String entry = z.entries().nextElement().getName();
			assertTrue(entry.matches("Site1_127\\.0\\.0\\.1_127\\.0\\.0\\.2_snapshot_\\d{14}_10\\.txt"), entry);
		}
	}

	@Test
	void aServerTheSmuDoesNotListShipsNothing() throws Exception
	{
		Files.write(Paths.get("smu.conf"), "127.0.0.1 admin secret 127.0.0.3".getBytes());
		runConf();
		assertEquals(List.of(), data());
		// The Configuration folder must still exist, or list() would give null here, and must hold
		// nothing.
		assertEquals(0, new File(HNAS + "/Configuration").list().length);
	}

	@Test
	void confCollectorWaitingForItsFirstFileStopsOnShutdown() throws Exception
	{
		// The generator writes into Configuration while this collector watches another folder.
		File watched = new File("probes/watched.properties");
		Files.copy(Paths.get("probes/HNAS_127.0.0.1_127.0.0.2.properties"), watched.toPath());
		// Properties.load keeps the last value of a repeated key, so this appended line overrides
		// any ConfigFolderName already in the copy.
		Files.write(watched.toPath(), "ConfigFolderName=Watched\n".getBytes(), StandardOpenOption.APPEND);
		HnasConfCollector collector = new HnasConfCollector(new PerfConfig(watched), new ProbeConfig());
		Thread run = new Thread(collector);
		// A daemon thread cannot keep the test JVM running if the collector never stops.
		run.setDaemon(true);
		run.start();
		// Gives the collector time to start waiting for a file in the watched folder before
		// shutdown is asked.
		Thread.sleep(2000);
		collector.setShutdownRequested();
		run.join(10000);
		// The thread must have returned within the ten second join after setShutdownRequested.
		assertFalse(run.isAlive());
		assertNoCronFile("hnasConfDataGenerator_127.0.0.1_127.0.0.2.cron");
	}
}
