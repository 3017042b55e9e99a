package com.jaltelio.transport.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jaltelio.transport.def.LogEntry;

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
		LogEntry logEntry = new LogEntry(12, "CSV-Import", LogEntry.STATE_ERROR, "Datei fehlt");
		logEntry.setBundleId(3);
		String reference = UUID.randomUUID().toString();
		logEntry.setReference(reference);
		logUtilities.addLogEntry(logEntry);

		String today = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
		LogEntry found = null;
		for (LogEntry entry : logUtilities.getLogEntriesForWebService(today, today, LogEntry.LEVEL_DEBUG))
			if (reference.equals(entry.getReference()))
				found = entry;
		assertEquals("Datei fehlt", found.getMessage());
		assertEquals(3, found.getBundleId());
		assertEquals(12, found.getJobNr());
		assertEquals(LogEntry.STATE_ERROR, found.getState());
	}

}
