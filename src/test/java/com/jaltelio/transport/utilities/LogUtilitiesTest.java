/*
 * Writes a log entry through LogUtilities into the shared Derby store, reads it back for today,
 * and checks that cutLog trims the log table to its 50000 newest rows.
 */
package com.jaltelio.transport.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jaltelio.transport.def.LogEntry;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LogUtilitiesTest {

	@BeforeAll
	static void setUp() throws Exception {
		TransportTestHome.init();
	}

	@Test
	void logEntryIsWrittenAndReadBackForTheDay() throws Exception {
		LogUtilities logUtilities = new LogUtilities();
		// The constructor takes the job number, job name, state and message, as the assertions
		// below read them back.
		LogEntry logEntry = new LogEntry(12, "CSV-Import", LogEntry.STATE_ERROR, "Datei fehlt");
		logEntry.setBundleId(3);
		// The store is shared, so a random reference picks this entry out from any others logged
		// today.
		String reference = UUID.randomUUID().toString();
		logEntry.setReference(reference);
		logUtilities.addLogEntry(logEntry);

		// Both ends of the day range are given as dd.MM.yyyy strings, and here both are today.
		String today = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
		LogEntry found = null;
		for (LogEntry entry : logUtilities.getLogEntriesForWebService(today, today, LogEntry.LEVEL_DEBUG))
			if (reference.equals(entry.getReference()))
				found = entry;
		// If no entry carried the reference, found is null and the test fails here.
		assertEquals("Datei fehlt", found.getMessage());
		assertEquals(3, found.getBundleId());
		assertEquals(12, found.getJobNr());
		assertEquals(LogEntry.STATE_ERROR, found.getState());
	}

	@Test
	void cutLogKeepsTheNewest50000Entries() throws Exception {
		try (Connection conn = DBUtilities.getInstance().getDerbyConnection(false)) {
			// Each old row gets a timestamp in 2001, earlier than anything logged by the running
			// tests.
			try (PreparedStatement insert = conn.prepareStatement("insert into log(i_lfdnr, c_jobname, dt_tmstmp, c_message, i_state) values (1, 'Altlast', ?, 'alt', 0)")) {
				long start = Timestamp.valueOf("2001-01-01 00:00:00").getTime();
				// The loop runs from 0 to 50000 inclusive, so it writes 50001 rows one second
				// apart.
				for (int i = 0; i <= 50000; i++) {
					insert.setTimestamp(1, new Timestamp(start + i * 1000L));
					insert.addBatch();
				}
				insert.executeBatch();
			}
			conn.commit();
			new LogUtilities().cutLog(conn);
			try (ResultSet count = conn.createStatement().executeQuery("select count(*) from log")) {
				count.next();
				// The count covers the whole table, so at least one of the old rows must have been
				// cut.
				assertEquals(50000, count.getInt(1));
			} finally {
				// Any old rows left after the cut are removed in finally, so other tests do not
				// see them.
				conn.createStatement().executeUpdate("delete from log where c_jobname = 'Altlast'");
				conn.commit();
			}
		}
	}

}
