/*
 * Checks how DBQuery parses SQL text: which where-clause columns become parameters, how variables
 * turn into placeholders, that a count(*) query survives unchanged and where group-by items come
 * from.
 */
package com.jaltelio.jdbcmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

class DBQueryTest {

	@Test
	void everyConditionOfTheWhereClauseIsAParameterColumn() {
		DBQuery query = new DBQuery("select NAME from KUNDE where ID = :k.id and NAME = :k.name");
		// Both conditions compare against a variable, so both columns are expected, in the order
		// they appear.
		assertEquals(List.of("ID", "NAME"), query.getParameterColumns());
	}

	@Test
	void variablesBecomePlaceholdersAndTheQueryStaysWhole() {
		DBQuery query = new DBQuery("select NAME from KUNDE where ID = :k.id and ORT = :ort");
		String sQuery = query.getQuery();
		// assertTimeoutPreemptively aborts after five seconds, so a parse that hangs fails the
		// test; the qualified :k.id is expected to become ? while :ort stays, and getQuery must be
		// unchanged afterwards.
		String parsed = assertTimeoutPreemptively(Duration.ofSeconds(5), () -> query.parseVariables(null));
		assertTrue(parsed.contains("ID = ? and ORT = :ort"), parsed);
		assertEquals(sQuery, query.getQuery());
	}

	@Test
	void countStarQueryIsNormalized() {
		DBQuery query = assertTimeoutPreemptively(Duration.ofSeconds(5), () -> new DBQuery("select count(*) from KUNDE"));
		assertEquals("select count(*) from KUNDE", query.getQuery());
	}

	@Test
	void onlyTheGroupByClauseGivesGroupByItems() throws Exception {
		assertEquals(List.of(), List.of(new DBQuery("select NAME, ORT from KUNDE").getGroupByItems(false, false)));
		// Only the GROUP BY clause counts, so ORT is expected and the select item max(NAME) is
		// not.
		assertEquals(List.of("ORT"), List.of(new DBQuery("select ORT, max(NAME) from KUNDE GROUP BY ORT").getGroupByItems(false, false)));
	}
}
