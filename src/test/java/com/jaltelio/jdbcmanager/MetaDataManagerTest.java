/*
 * Checks two MetaDataManager parsers: taking the table and the columns out of an update statement,
 * and normalizing a count(*) query.
 */
package com.jaltelio.jdbcmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;

import org.junit.jupiter.api.Test;

class MetaDataManagerTest {

	@Test
	void updateStatementOfATableWithSetInItsNameKeepsTheWholeName() throws Exception {
		MetaDataManager manager = new MetaDataManager();
		String update = "update ASSET set NAME = ? where ID = ?";
		// The table name ASSET contains SET, yet the name must not be cut at those letters.
		assertEquals("ASSET", manager.getTableFromUpdateStatement(update));
		// The columns of the set and where clauses are joined with ", " and start with a space.
		assertEquals(" NAME, ID", manager.getItemsStringFromUpdateStatement(update));
	}

	@Test
	void normalizingACountStarQueryEnds() {
		// Runs the call in another thread and fails after 5 seconds, so a call that never returns
		// fails here instead of hanging the test run.
		String normalized = assertTimeoutPreemptively(Duration.ofSeconds(5),
				() -> new MetaDataManager().getNormalizedQuery("select count(*) from KUNDE", false));
		assertEquals("select count(*) from KUNDE", normalized);
	}
}
