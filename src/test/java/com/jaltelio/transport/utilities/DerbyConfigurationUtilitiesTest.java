package com.jaltelio.transport.utilities;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import java.sql.Connection;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DerbyConfigurationUtilitiesTest {

	@BeforeAll
	static void setUp() throws Exception {
		TransportTestHome.init();
	}

	@Test
	void settingWithoutTimestampDoesNotStopTheTableSetup() throws Exception {
		try (Connection conn = DBUtilities.getInstance().getDerbyConnection(false)) {
			// The row has no timestamp. createTablesIfNecessary must get past it.
			conn.prepareStatement("insert into settings ( c_parameter, c_value ) values ( 'ohneDatum', 'x' )").executeUpdate();
			conn.commit();
			try {
				assertDoesNotThrow(() -> DerbyConfigurationUtilities.getInstance().createTablesIfNecessary(conn));
			} finally {
				// This runs in finally, so the row is gone for the other tests even when the
				// assertion fails.
				conn.prepareStatement("delete from settings where c_parameter = 'ohneDatum'").executeUpdate();
				conn.commit();
			}
		}
	}
}
