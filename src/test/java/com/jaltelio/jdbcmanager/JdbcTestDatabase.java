/*
 * Builds the install folder once per JVM and sets the user.dir and java.class.path system
 * properties to it before each test class that uses the extension. afterAll puts both properties
 * back, while the folder, the database and the activated driver stay in place until the JVM exits.
 * The jar is compiled at runtime from DRIVER_SOURCE with the JDK's compiler.
 */
package com.jaltelio.jdbcmanager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * Test set-up of the JDBC manager tests: an install folder in a temporary directory with an
 * embedded Derby database and, in its Drivers folder, a driver jar that is on no class path
 * (driver class xtest.XTestDriver for URLs "jdbc:xtest:path", handing on to Derby). The driver is
 * activated in the JDBC driver manager as type "XTest" and is the standard connection of the
 * ConnectionManager. Test classes use it with @ExtendWith(JdbcTestDatabase.class).
 */
public class JdbcTestDatabase implements BeforeAllCallback, AfterAllCallback {

	/**
	 * Driver type name used both when the driver is activated and when the tests look it up.
	 */
	public static final String TYPE = "XTest";
	/**
	 * Shared by all test classes of the JVM; null means the folder and database have not been
	 * created yet.
	 */
	public static File userDir = null;
	public static String dbPath = null;
	/**
	 * Values from before beforeAll, restored in afterAll.
	 */
	private static String oldUserDir = null;
	private static String oldClassPath = null;

	/**
	 * substring(11) drops the 11 characters of "jdbc:xtest:", so "jdbc:xtest:/tmp/db" becomes
	 * "jdbc:derby:/tmp/db". Derby is loaded through the thread's context class loader rather than
	 * a direct reference.
	 */
	private static final String DRIVER_SOURCE = "package xtest;\n"
			+ "public class XTestDriver implements java.sql.Driver {\n"
			+ " public java.sql.Connection connect(String url, java.util.Properties info) throws java.sql.SQLException {\n"
			+ "  if (!acceptsURL(url)) return null;\n"
			+ "  try {\n"
			+ "   java.sql.Driver derby = (java.sql.Driver) Class.forName(\"org.apache.derby.jdbc.EmbeddedDriver\", true,\n"
			+ "     Thread.currentThread().getContextClassLoader()).getDeclaredConstructor().newInstance();\n"
			+ "   return derby.connect(\"jdbc:derby:\" + url.substring(11), info);\n"
			+ "  } catch (ReflectiveOperationException ex) { throw new java.sql.SQLException(ex); }\n"
			+ " }\n"
			+ " public boolean acceptsURL(String url) { return url.startsWith(\"jdbc:xtest:\"); }\n"
			+ " public java.sql.DriverPropertyInfo[] getPropertyInfo(String url, java.util.Properties info) { return new java.sql.DriverPropertyInfo[0]; }\n"
			+ " public int getMajorVersion() { return 1; }\n"
			+ " public int getMinorVersion() { return 0; }\n"
			+ " public boolean jdbcCompliant() { return false; }\n"
			+ " public java.util.logging.Logger getParentLogger() { return null; }\n"
			+ "}\n";

	@Override
	public void beforeAll(ExtensionContext context) throws Exception {
		oldUserDir = System.getProperty("user.dir");
		oldClassPath = System.getProperty("java.class.path");
		// Only the first test class creates the folder, the jar and the database; later classes
		// reuse them.
		if (userDir == null) {
			userDir = Files.createTempDirectory("jdbcmanager").toFile();
			// The folder is removed only when the JVM shuts down, because later test classes still
			// need it.
			Runtime.getRuntime().addShutdownHook(new Thread(() -> delete(userDir)));
			dbPath = new File(userDir, "kundenDB").getAbsolutePath();
			writeDriverJar(new File(userDir, "Drivers"));
			// create=true makes Derby create the database at the first connection.
			try (Connection conn = DriverManager.getConnection("jdbc:derby:" + dbPath + ";create=true", "sa", "geheim");
					Statement st = conn.createStatement()) {
				st.execute("create table KUNDE (ID integer not null primary key, NAME varchar(40), ORT varchar(30))");
				// Three customers with IDs 1 to 3, two of them in Bonn, which the tests' expected
				// values rely on.
				st.execute("insert into KUNDE values (1, 'Meier', 'Bonn'), (2, 'Schulz', 'Köln'), (3, 'Huber', 'Bonn')");
			}
		}
		// the program runs in its install folder, which holds the driver list and the Drivers folder
		System.setProperty("user.dir", userDir.getAbsolutePath());
		System.setProperty("java.class.path", userDir.getAbsolutePath());
		// Clearing first leaves XTest as the only activated driver, and save writes the list so
		// that init can read it back later.
		JdbcDriverManager.clearActivatedDrivers();
		JdbcDriverManager.activateDriver(TYPE, "xtest.XTestDriver", "jdbc:xtest:<DATENBANK>", "xtest.jar");
		JdbcDriverManager.save();
		// Makes the test database the standard connection of the ConnectionManager, with no
		// database type set.
		ConnectionManager.setSqlTyp(TYPE);
		ConnectionManager.setSqlDatabase(dbPath);
		ConnectionManager.setSqlUser("sa");
		ConnectionManager.setSqlPassword("geheim");
		ConnectionManager.setDbTyp("");
	}

	@Override
	public void afterAll(ExtensionContext context) {
		System.setProperty("user.dir", oldUserDir);
		System.setProperty("java.class.path", oldClassPath);
	}

	/** Descriptor of a connection to the test database through the driver jar. */
	public static DatabaseConnectionDescriptor descriptor() {
		DatabaseConnectionDescriptor descriptor = new DatabaseConnectionDescriptor();
		descriptor.setClassname("xtest.XTestDriver");
		descriptor.setFilename("xtest.jar");
		descriptor.setURL("jdbc:xtest:<DATENBANK>");
		descriptor.setDatabase(dbPath);
		descriptor.setLogin("sa");
		descriptor.setPassword("geheim".toCharArray());
		return descriptor;
	}

	/**
	 * Connects to Derby directly through DriverManager, without going through the driver jar.
	 */
	public static Connection connect() throws Exception {
		return DriverManager.getConnection("jdbc:derby:" + dbPath, "sa", "geheim");
	}

	/**
	 * Deletes children before their parent, since File.delete cannot remove a folder that is not
	 * empty.
	 */
	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	private static void writeDriverJar(File driversDir) throws Exception {
		File srcDir = new File(userDir, "src/xtest");
		srcDir.mkdirs();
		driversDir.mkdirs();
		File source = new File(srcDir, "XTestDriver.java");
		Files.write(source.toPath(), DRIVER_SOURCE.getBytes(StandardCharsets.UTF_8));
		// getSystemJavaCompiler needs a JDK. With -d, the class is written below srcDir under its
		// package, as src/xtest/xtest/XTestDriver.class, which is the path read back below.
		if (ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", srcDir.getPath(), source.getPath()) != 0) {
			throw new Exception("driver source does not compile");
		}
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(driversDir, "xtest.jar")))) {
			// The entry name follows the package, so the class loads from the jar as
			// xtest.XTestDriver.
			jar.putNextEntry(new ZipEntry("xtest/XTestDriver.class"));
			jar.write(Files.readAllBytes(new File(srcDir, "xtest/XTestDriver.class").toPath()));
			jar.closeEntry();
		}
	}
}
