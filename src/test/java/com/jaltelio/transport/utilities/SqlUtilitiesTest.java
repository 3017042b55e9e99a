/*
 * Checks how SqlUtilities lists named ":" variables in order, turns each into a JDBC "?"
 * placeholder, and reformats queries.
 */
package com.jaltelio.transport.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class SqlUtilitiesTest {

	@Test
	void queryVariablesBecomeParametersInOrder() {
		SqlUtilities utilities = new SqlUtilities();
		String query = "select * from t where (a = :id) and b = :x.name";
		assertEquals(Arrays.asList("id", "x.name"), utilities.getVariables(query));
		// Each variable becomes "?", a following ")" stays, and the result ends with one added
		// space.
		assertEquals("select * from t where (a = ?) and b = ? ", utilities.parseVariables(query));
	}

	@Test
	void variablesSeparatedByCommaOrLineBreakStayApart() {
		SqlUtilities utilities = new SqlUtilities();
		String query = "insert into t values (:x.a,:x.b)";
		assertEquals(Arrays.asList("x.a", "x.b"), utilities.getVariables(query));
		assertEquals("insert into t values (?,?) ", utilities.parseVariables(query));
		// A line break after a variable ends that variable and stays in the output.
		assertEquals("select * from t where a = ?\nand b = ? ", utilities.parseVariables("select * from t where a = :x.a\nand b = :x.b"));
	}

	@Test
	void niceQueryBreaksAfterEachCommaOfTheSelectList() {
		SqlUtilities utilities = new SqlUtilities();
		// Runs of spaces collapse, and each comma of the select list is followed by a line break:
		// "a,  b" becomes "a,\n b", and " \nfrom" starts the from clause.
		assertEquals("select a,\n b,\n c \nfrom t", utilities.normalizeQuery("select a,  b,  c from t", true));
	}

	@Test
	void countStarQueryIsNormalizedWithoutHanging() {
		SqlUtilities utilities = new SqlUtilities();
		// assertTimeoutPreemptively runs the call on another thread and aborts it after five
		// seconds.
		assertEquals("select count(*) from t", assertTimeoutPreemptively(Duration.ofSeconds(5),
				() -> utilities.normalizeQuery("select count(*) from t", false)));
	}
}
