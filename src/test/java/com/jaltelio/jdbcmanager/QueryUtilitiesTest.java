/*
 * Checks that getNamedVariables lists all four :name variables of a short query, in the order they
 * appear.
 */
package com.jaltelio.jdbcmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class QueryUtilitiesTest {

	@Test
	void everyVariableOfAShortQueryIsListed() {
		assertEquals(List.of("a", "b", "c", "d"),
				new QueryUtilities().getNamedVariables("select :a :b :c :d"));
	}
}
