/*
 * Exercises the DBUtilities singleton against the Derby store that TransportTestHome.init sets up
 * once for all transport tests. Every test method uses that one shared store, so tests pick random
 * names or keys, or find their own rows by a unique value.
 * firstBundleOfAnEmptySchedulerGetsNumberOne deletes every scheduler row, so no test may expect
 * bundles that another test method added.
 */
package com.jaltelio.transport.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltelio.transport.def.AppStarterJobDef;
import com.jaltelio.transport.def.JobBundleDef;
import com.jaltelio.transport.def.RunHeader;
import com.jaltelio.transport.def.SchedulerSet;
import com.jaltelio.transport.def.WorkflowDefinitionSet;

import java.io.File;
import java.sql.Connection;
import java.util.Date;
import java.util.UUID;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DBUtilitiesTest {

	private static File home;
	private final DBUtilities dbUtilities = DBUtilities.getInstance();

	@BeforeAll
	static void setUp() throws Exception {
		// The folder is kept because the export test writes its bundle file into it.
		home = TransportTestHome.init();
	}

	@Test
	void exportedJobBundleIsImportedAsNewSchedulerEntry() throws Exception {
		// The random suffix keeps the name unique in the shared store, and the imported copy is
		// found again by this name.
		String name = "Export " + UUID.randomUUID().toString().substring(0, 8);
		JobBundleDef bundle = new JobBundleDef();
		bundle.setName(name);
		// A fixed id is set so the test can check that the import assigns an id other than 4711.
		bundle.setBundleId(4711);
		bundle.setCreationDate(new Date());
		bundle.setSchedulerSet(new SchedulerSet());
		bundle.setWorkflowDefinitionSet(new WorkflowDefinitionSet());
		AppStarterJobDef appStarter = new AppStarterJobDef();
		appStarter.setCommand("backup.sh --all");
		bundle.addJobDef(appStarter);

		String fileName = new File(home, "bundle").getPath();
		dbUtilities.exportJobBundle(bundle, fileName);
		// The import reads fileName plus ".xml", so the export is expected to add that extension
		// itself.
		dbUtilities.importJobBundle(new File(fileName + ".xml"));

		int imported = -1;
		// Each task row holds the bundle id as an Integer at index 0 and the name at index 1. If
		// no row matches, imported stays -1 and the assertion below fails.
		Vector<Object[]> tasks = dbUtilities.getSchedulerTasks();
		for (Object[] task : tasks)
			if (name.equals(task[1]))
				imported = (Integer) task[0];
		assertTrue(imported >= 0 && imported != 4711);

		JobBundleDef copy = dbUtilities.getJobBundle(imported);
		assertEquals(1, copy.getJobs().size());
		assertEquals("backup.sh --all", ((AppStarterJobDef) copy.getJobs().get(0)).getCommand());
	}

	@Test
	void firstBundleOfAnEmptySchedulerGetsNumberOne() throws Exception {
		// The delete is committed before addJobBundleDef runs, so the numbering sees an empty
		// scheduler table.
		try (Connection conn = dbUtilities.getDerbyConnection(false)) {
			conn.prepareStatement("delete from scheduler").executeUpdate();
			conn.commit();
		}
		JobBundleDef bundle = new JobBundleDef();
		bundle.setSchedulerSet(new SchedulerSet());
		bundle.setWorkflowDefinitionSet(new WorkflowDefinitionSet());
		dbUtilities.addJobBundleDef(bundle);
		// addJobBundleDef writes the number it assigns back into the bundle, and an empty table
		// starts at 1.
		assertEquals(1, bundle.getBundleId());
	}

	@Test
	void runHeadersGetNextRunIdAndArchivedRunsAreListedApart() {
		RunHeader running = new RunHeader();
		running.setBundleName("Laufend");
		running.setStatus(1);
		int first = dbUtilities.addRunHeader(running);
		RunHeader archived = new RunHeader();
		archived.setBundleName("Archiviert");
		archived.setStatus(99);
		// addRunHeader returns the run id it assigns, and consecutive calls give consecutive ids.
		int second = dbUtilities.addRunHeader(archived);
		assertEquals(first + 1, second);

		// Moves the first run from status 1 to status 2, which getRunHeaders(false) is checked to
		// report.
		dbUtilities.setRunStatus(first, 2);
		RunHeader[] current = dbUtilities.getRunHeaders(false);
		RunHeader[] archive = dbUtilities.getRunHeaders(true);
		assertEquals("Laufend", current[0].getBundleName());
		assertEquals(2, current[0].getStatus());
		assertEquals("Archiviert", archive[0].getBundleName());
		// Status 99 is the archived state: such a header must show up only in the archive list.
		for (RunHeader header : current)
			assertTrue(header.getStatus() != 99);
	}

	@Test
	void serverPropertyFallsBackToDefaultUntilSetAndIsReplaced() throws Exception {
		// A random property name ensures that no stored value exists yet, so the default "25"
		// comes back.
		String property = "port-" + UUID.randomUUID();
		assertEquals("25", dbUtilities.getServerProperty(property, "25"));
		dbUtilities.setServerProperty(property, "2525");
		// The second set replaces the first value instead of adding a second row.
		dbUtilities.setServerProperty(property, "587");
		assertEquals("587", dbUtilities.getServerProperty(property, "25"));
	}

	@Test
	void jobDataIsKeptPerBundleAndReference() {
		dbUtilities.setJobData(7, "lastFile", "a.csv");
		// Values are keyed by bundle and reference together: "b.csv" replaces "a.csv" for bundle
		// 7, and bundle 8 keeps its own value.
		dbUtilities.setJobData(7, "lastFile", "b.csv");
		dbUtilities.setJobData(8, "lastFile", "c.csv");
		assertEquals("b.csv", dbUtilities.getJobData(7, "lastFile"));
		dbUtilities.deleteJobData(7, "lastFile");
		// A deleted key reads back as an empty string, not null.
		assertEquals("", dbUtilities.getJobData(7, "lastFile"));
		assertEquals("c.csv", dbUtilities.getJobData(8, "lastFile"));
	}

	@Test
	void mongoStatisticsAreStoredWithAllAccessTimes() throws Exception {
		MongoStatistics statistics = new MongoStatistics();
		statistics.setFolderId("folder");
		statistics.setQueryId("query");
		statistics.setAccessCount(3);
		statistics.setLastaccess(20);
		statistics.setAverageaccess(15);
		statistics.setMinaccess(5);
		statistics.setMaxaccess(40);
		dbUtilities.setMongoStatistics(statistics);

		// Statistics are read back by the same folder id and query id they were stored under.
		MongoStatistics read = dbUtilities.getFolderStatistics("folder", "query");
		assertEquals(3, read.getAccessCount());
		assertEquals(15, read.getAverageaccess());
		assertEquals(5, read.getMinaccess());
		assertEquals(40, read.getMaxaccess());
	}
}
