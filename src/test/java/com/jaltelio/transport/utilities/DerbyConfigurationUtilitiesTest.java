/*
 * Tests for the Derby table setup. The first test adds a settings row that has only a parameter
 * and a value, and the setup must still run without throwing; a finally block deletes the row
 * again. The second test runs the setup on a new in-memory database and expects the two default
 * port settings in the settings table.
 */
package com.jaltelio.transport.utilities;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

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
			// Only c_parameter and c_value are given, so every other column of the row keeps its
			// default.
			conn.prepareStatement("insert into settings ( c_parameter, c_value ) values ( 'ohneDatum', 'x' )").executeUpdate();
			conn.commit();
			try {
				assertDoesNotThrow(() -> DerbyConfigurationUtilities.getInstance().createTablesIfNecessary(conn));
			} finally {
				// Removing the row keeps the shared database unchanged for other tests, even if
				// the assertion failed.
				conn.prepareStatement("delete from settings where c_parameter = 'ohneDatum'").executeUpdate();
				conn.commit();
			}
		}
	}

	@Test
	void firstStartOnAFreshDatabaseStoresTheDefaultPorts() throws Exception {
		// A database named frischeDB is created in memory and holds no tables before the setup.
		try (Connection conn = DriverManager.getConnection("jdbc:derby:memory:frischeDB;create=true")) {
			DerbyConfigurationUtilities.getInstance().createTablesIfNecessary(conn);

			ResultSet rs = conn.createStatement().executeQuery(
					"select c_parameter, c_value from settings order by c_parameter");
			// Sorted by parameter name, managementPort comes before publicPort.
			assertTrue(rs.next());
			assertEquals("managementPort=60103", rs.getString(1) + "=" + rs.getString(2));
			assertTrue(rs.next());
			assertEquals("publicPort=8080", rs.getString(1) + "=" + rs.getString(2));
		}
	}
}
