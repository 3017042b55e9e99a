/*
 * Exercises the JDBC manager against the Derby test database that JdbcTestDatabase sets up:
 * loading the driver jar from the Drivers folder, locating the install folder, reading table
 * metadata, running a Datasource's query, filling URL placeholders, and handing out the next key.
 * Tests that insert remove their rows, and the others roll back, so the three customer rows stay
 * the same for the other tests.
 */
package com.jaltelio.jdbcmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(JdbcTestDatabase.class)
class JdbcManagerTest {

	@Test
	void registeredDriverJarIsReloadedCheckedAndConnects() throws Exception {
		// the jar picked again in the registration's file dialog from Drivers/, as the dialog names the target
		String sDrivers = File.separator + "Drivers" + File.separator;
		// Copies the jar from the test install folder to the folder the driver manager reports as
		// its own.
		JdbcDriverManager.copyFile(JdbcTestDatabase.userDir + sDrivers + "xtest.jar", JdbcDriverManager.getUserDir() + sDrivers + "xtest.jar");
		// the activated drivers are read back from JDBC_AktDrivers.xml
		JdbcDriverManager.dActDriver = null;
		// With the cached list cleared, init has to read the activated drivers again.
		JdbcDriverManager.init();
		assertEquals("xtest.XTestDriver", JdbcDriverManager.getDriverClass(JdbcTestDatabase.TYPE));
		assertTrue(JdbcDriverManager.checkDrivers(JdbcTestDatabase.TYPE));

		// Connects through the jar's driver class, which hands the connection on to Derby with the
		// same path and login.
		JdbcConnectionSet connectionSet = new JdbcConnectionSet(JdbcTestDatabase.TYPE, "", JdbcTestDatabase.dbPath, "sa", "geheim");
		try (Connection conn = connectionSet.getConnection()) {
			assertEquals("Apache Derby", ConnectionManager.getDbProductName(conn));
			assertEquals(List.of("Meier", "Schulz", "Huber"), names(conn, "select NAME from KUNDE order by ID"));
			// Rolled back before the connection is closed.
			conn.rollback();
		}
	}

	@Test
	void installFolderOfARelativeJarClassPathIsTheWorkingDirectory() {
		// as started from the install folder: java -cp "exsoform.jar:lib/*"
		System.setProperty("java.class.path", "exsoform.jar" + File.pathSeparator + "lib" + File.separator + "jtds.jar");
		// With a relative class path, the folder is taken from user.dir, which the extension set
		// to userDir; the result ends with a separator.
		assertEquals(JdbcTestDatabase.userDir.getAbsolutePath() + File.separator, JdbcDriverManager.getUserDir());
	}

	@Test
	void tableListOfTheBrowserLeavesItsConnectionOpen() throws Exception {
		try (Connection conn = JdbcTestDatabase.connect()) {
			// Lists the tables of schema SA; besides the table, the check below is that the call
			// does not close the connection it was given.
			DBTableDescriptor[] tables = new MetaDataManager().getTableDescriptors(conn, "SA", "", true);
			assertTrue(List.of(tables).stream().anyMatch(table -> table.getName().equals("KUNDE")));
			assertFalse(conn.isClosed());
		}
	}

	@Test
	void datasourceRunsItsQueryOverItsConnectionDescriptor() throws Exception {
		Datasource datasource = new Datasource();
		datasource.setName("Kunden");
		// The descriptor from JdbcTestDatabase carries the driver class, jar, URL template,
		// database path and login.
		datasource.setConnectionSet(JdbcTestDatabase.descriptor());
		datasource.setQuery("select NAME from KUNDE where ORT = 'Bonn' order by NAME");

		try (Connection conn = new DatabaseConnectionManager().getConnection(datasource.getConnectionDescriptor())) {
			// The descriptor takes on the Datasource's name "Kunden".
			assertEquals("Kunden", datasource.getConnectionDescriptor().getName());
			// Only rows 1 and 3 are in Bonn, sorted by name: Huber before Meier.
			assertEquals(List.of("Huber", "Meier"), names(conn, datasource.getQuery()));
			conn.rollback();
		}
	}

	@Test
	void parseURLFillsPlaceholdersAndAddsDomainForJtdsOnly() {
		DatabaseConnectionManager manager = new DatabaseConnectionManager();
		// Placeholders are filled regardless of case (<server> and <SERVER>), and ";domain=FIRMA"
		// is appended only for the jtds URL.
		assertEquals("jdbc:jtds:sqlserver://srv:1433/lager;domain=FIRMA",
				manager.parseURL("jdbc:jtds:sqlserver://<server>:1433/<DATENBANK>", "FIRMA", "srv", "lager"));
		assertEquals("jdbc:oracle:thin:@srv:1521:lager",
				manager.parseURL("jdbc:oracle:thin:@<SERVER>:1521:<DATENBANK>", "FIRMA", "srv", "lager"));
	}

	@Test
	void nextValueFactoryHandsOutTheNextValueOfTheInsertColumn() throws Exception {
		String insert = "insert into KUNDE (ID, NAME, ORT) values (:NEXTVAL(ID), ?, ?)";
		try (Connection conn = JdbcTestDatabase.connect()) {
			NextValueFactory factory = new NextValueFactory(conn);
			// IDs 1 to 3 exist, so the next value is 3 + 1 = 4.
			long nextValue = factory.getNextValue(insert, null);
			assertEquals(4, nextValue);
			// The :NEXTVAL(ID) marker stands at the first parameter position of the statement.
			assertEquals(1, factory.getNextValuePosition(insert));
			// The cleared statement has three ? parameters, so the next value is bound first, then
			// NAME and ORT.
			try (PreparedStatement st = conn.prepareStatement(factory.getClearedStatement(insert))) {
				st.setLong(1, nextValue);
				st.setString(2, "Neu");
				st.setString(3, "Bonn");
				st.executeUpdate();
			}
			// After inserting ID 4 the next value is 5, so the factory reads the current state of
			// the table.
			assertEquals(nextValue + 1, factory.getNextValue(insert, null));
			// Removes the new row so that the other tests see only the three original customers.
			conn.createStatement().execute("delete from KUNDE where NAME = 'Neu'");
		}
	}

	/**
	 * Collects the first column of every result row, in the query's order.
	 */
	static List<String> names(Connection conn, String query) throws Exception {
		List<String> names = new ArrayList<String>();
		try (ResultSet rs = conn.createStatement().executeQuery(query)) {
			while (rs.next()) {
				names.add(rs.getString(1));
			}
		}
		return names;
	}
}
