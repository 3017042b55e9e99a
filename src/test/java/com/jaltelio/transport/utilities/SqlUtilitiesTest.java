package com.jaltelio.transport.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class SqlUtilitiesTest {

	@Test
	void queryVariablesBecomeParametersInOrder() {
		SqlUtilities utilities = new SqlUtilities();
		String query = "select * from t where (a = :id) and b = :x.name";
		assertEquals(Arrays.asList("id", "x.name"), utilities.getVariables(query));
		assertEquals("select * from t where (a = ?) and b = ? ", utilities.parseVariables(query));
	}
}
