package com.jaltelio.jdbcmanager;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.derby.jdbc.EmbeddedConnectionPoolDataSource;
import org.jdom.Document;

/**
 * Dies ist der Verbindungsmanager für eine Anmeldung an die Datenbank. Er enthält die Setter-Methoden für den
 * Benutzernamen, das Kennwort, den Server, die Datenbank und den SQL-Typ.
 * Die eingestellten Parameter können gelöscht werden und es können Connections geholt werden.
 * Um ein Passwort zu hinterlegen, ist eine Verschlüsselungsklasse im Einsatz.
 */
public class ConnectionManager {

    /**
     * Read only by the password getter and setter as a prefix, so changing it between storing and
     * reading a password makes the stored password read back as empty.
     */
    static String Username = new String();
    static String dbTyp = new String();
    // ToDo: Was ist die Verbindungszeichenkette? wirklich notwendig
    static String sConnectionString = new String();
    static String sSQLUser = new String();
    static String sSQLServerName = new String();
    static String sSQLTyp = new String();
    static String sSQLDatabase = new String();
    /**
     * Holds the encrypted form of "user@password", never the plain password; see setSqlPassword
     * and getSqlPassword.
     */
    static String sSQLCryptedPasswort = new String();
    static String sSQLDestinationSchema = new String();
    static boolean bUseDestinationSchema = false;
    static boolean bConnectionChecked = false;
    static boolean bSavePassword = false;
    /**
     * When set, getStandardConnection returns connections from this pool and ignores the type,
     * server, user and password fields.
     */
    static EmbeddedConnectionPoolDataSource poolDataSource = null;

    /**
     * Enthaltene Datenwerte werden gelöscht.
     *
     * @throws Exception probably error on connection pool
     */
    public static void clear() throws Exception {
        dbTyp = "";
        sConnectionString = "";
        sSQLUser = "";
        sSQLServerName = "";
        sSQLTyp = "";
        sSQLDatabase = "";
        sSQLCryptedPasswort = "";
        sSQLDestinationSchema = "";
        // Reinitialisierung der Verbindungen
        if (JdbcDriverManager.getDriverClass(getSqlTyp()).equals("oracle.jdbc.driver.OracleDriver")) {
            OracleConnectionManager.reInitConnectionPool();
        } else if (JdbcDriverManager.getDriverClass(getSqlTyp()).equals("net.sourceforge.jtds.jdbc.Driver")) {
            JTDSConnectionManager.reInitConnectionPool();
        }
    }

    /**
     * Setzt das Zielschema
     *
     * @throws Exception probably error on connection pool
     */
    public static void setDestinationSchema(String sDestinationSchema) throws Exception {
        sSQLDestinationSchema = sDestinationSchema;
        // Only the Oracle manager is told about the schema; other driver types keep it only in
        // this class.
        if (JdbcDriverManager.getDriverClass(getSqlTyp()).equals("oracle.jdbc.driver.OracleDriver")) {
            OracleConnectionManager.setOracleDestinationSchema(sDestinationSchema);
        }
    }

    /**
     * Gibt das Zielschema zurück.
     */
    public static String getDestinationSchema() {
        return sSQLDestinationSchema;
    }

    /**
     * disables the destination schema
     *
     * @throws Exception probably oracle driver exception
     */
    public static void disableDestinationSchema() throws Exception {
        sSQLDestinationSchema = "";
        bUseDestinationSchema = false;
        if (JdbcDriverManager.getDriverClass(getSqlTyp()).equals("oracle.jdbc.driver.OracleDriver")) {
            OracleConnectionManager.disableOracleDestinationSchema();
        }
    }

    /**
     * Creates a standard connection to a database.
     *
     * @return valid connection to the database.
     * @throws Exception              when no driver class entry is found
     * @throws ClassNotFoundException when driver not found
     * @throws SQLException           sql exception on accessing the called database
     * @throws MalformedURLException  when the URL to a driver file could not be built
     * @throws InstantiationException probably exception on Class.forName string method call
     * @throws IllegalAccessException probably exception on Class.forName string method call
     * @throws IOException            passed from the connection managers
     * @see Connection
     * @see DriverManager
     * @see Driver
     */
    public static Connection getStandardConnection() throws Exception, ClassNotFoundException, SQLException,
                                                            MalformedURLException, InstantiationException,
                                                            IllegalAccessException, IOException {
        return getStandardConnection(false, false);
    }

    /**
     * Creates a standard connection to a database.
     *
     * @param bAutoCommit    started auto commit after connection being established when true.
     * @param bSerializable  level for transaction serializable set when true
     * @return valid connection
     * @throws Exception              when no driver class entry is found
     * @throws SQLException           sql exception on accessing the called database
     * @throws ClassNotFoundException when driver not found
     * @throws MalformedURLException  when the URL to a driver file could not be built
     * @throws InstantiationException probably exception on Class.forName string method call
     * @throws IllegalAccessException probably exception on Class.forName string method call
     * @throws IOException            passed from the connection managers
     */
    public static Connection getStandardConnection(boolean bAutoCommit, boolean bSerializable) throws Exception,
                                                                                                      SQLException,
                                                                                                      ClassNotFoundException,
                                                                                                      MalformedURLException,
                                                                                                      InstantiationException,
                                                                                                      IllegalAccessException,
                                                                                                      IOException {
        // A pool set through setEmbeddedPooledDatasource takes priority over every configured
        // driver, so a non-null pool here means the stored login data is never used.
        if (poolDataSource != null) {
            return poolDataSource.getConnection();
        } else {
            String sSQLTyp = getSqlTyp();
            String sDriverClass = JdbcDriverManager.getDriverClass(sSQLTyp);
            // An empty driver class means the SQL type has no entry, and no connection attempt is
            // made.
            if (sDriverClass.length() == 0) {
                throw new Exception("no driver class entry found in JDBCAktDrivers.xml!");
            } else if (sDriverClass.equals("oracle.jdbc.driver.OracleDriver")) {
                return OracleConnectionManager.getStandardConnection(bAutoCommit, bSerializable);
            } else if (sDriverClass.equals("net.sourceforge.jtds.jdbc.Driver")) {
                // Any error from the jTDS pool, including an Error, falls back to a plain
                // connection; the property then holds "false: " plus the cause so the fallback can
                // be seen from outside.
                try {
                    return JTDSConnectionManager.getStandardConnection(bAutoCommit, bSerializable);
                } catch (Throwable thr) {
                    // connection pool not usable, fall back to a single connection
                    System.setProperty("connectionpool.used", "false: " + thr.getMessage());
                    return getSingleConnection(bAutoCommit, bSerializable);
                }
            } else {
                // Types other than Oracle and jTDS always use a single unpooled connection.
                System.setProperty("connectionpool.used", "false");
                return getSingleConnection(bAutoCommit, bSerializable);
            }
        }
    }

    /**
     * Builds one unpooled connection by loading the driver jars for the current SQL type from the
     * Drivers folder under the working directory.
     */
    private static Connection getSingleConnection(boolean bAutoCommit, boolean bSerializable) throws Exception,
                                                                                                     SQLException,
                                                                                                     ClassNotFoundException,
                                                                                                     MalformedURLException,
                                                                                                     InstantiationException,
                                                                                                     IllegalAccessException,
                                                                                                     IOException {
        // holt Standardverbindung über entsprechenden Treiber
        String[] sFiles = JdbcDriverManager.getFiles(getSqlTyp());
        String sSep = System.getProperty("file.separator");
        String sDriverDir = System.getProperty("user.dir") + sSep + "Drivers" + sSep;
        URL[] urls;
        urls = new URL[sFiles.length];
        for (int i = 0; i < sFiles.length; i++) {
            String sURL = "jar:" + new File(sDriverDir + sFiles[i]).toURI() + "!/";
            urls[i] = new URL(sURL);
        }
        // A separate class loader is created on each call, so each single connection loads the
        // driver classes again.
        URLClassLoader loader = new URLClassLoader(urls);
        Driver i = (Driver) Class.forName(JdbcDriverManager.getDriverClass(getSqlTyp()), true, loader).newInstance();
        // DriverManager only uses drivers loaded by the caller's class loader, so the driver from
        // the jar loader is registered wrapped in XDriver for this call only and deregistered
        // once the connection has been requested.
        XDriver xDriver = new XDriver(i);
        DriverManager.registerDriver(xDriver);
        String sConnectionString = JdbcDriverManager.getConnectionTemplate(
                                                            getSqlTyp(),
                                                            getSqlServerName(),
                                                            getSqlDatabase());
        Connection connection;
        try {
            connection = DriverManager.getConnection(
                    sConnectionString, getSqlUser(), getSqlPassword());
        } finally {
            DriverManager.deregisterDriver(xDriver);
        }
        // The connection is always set explicitly, so the default of getStandardConnection() is
        // manual commit.
        connection.setAutoCommit(bAutoCommit);
        if (bSerializable) {
            connection.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
        }
        return connection;
    }

    /**
     * Setter to db type
     *
     * @param sDbTyp db type
     */
    public static void setDbTyp(String sDbTyp) {
        ConnectionManager.dbTyp = sDbTyp;
    }

    /**
     * Liefert den Datenbanktyp, ermittelt ihn bei Bedarf über eine Standardverbindung
     *
     * @return Datenbanktyp, z.B. Oracle
     * @throws Exception passed from {@link #getDbTyp(Document)}
     * @throws SQLException passed from {@link #getDbTyp(Document)}
     */
    public static String getDbTyp() throws Exception, SQLException {
        return getDbTyp(null);
    }

    /**
     * Returns the database type, from the stored value or from the connection described by the document
     *
     * @param dConn JDOM document describing the connection
     * @return database type of the described connection or the stored db type.
     * @throws Exception probably exception on {@link com.jaltelio.jdbcmanager.JdbcConnectionSet#getConnection()}
     * @throws SQLException sql exception on database access
     */
    public static String getDbTyp(Document dConn) throws Exception, SQLException {
        if (dConn == null) {
            // The type is only looked up once; after that the cached value is returned until
            // clear() or setDbTyp resets it.
            if ((dbTyp == null) || ((dbTyp.length() == 0))) {
                // DB-Connection holen zur Ermittlung des RDBMS
                Connection conn_login = null;
                try {
                    conn_login = getStandardConnection();
                    String sDB_ProductName = ConnectionManager.getDbProductName(conn_login);
                    // dbTyp setzen
                    ConnectionManager.setDbTyp(sDB_ProductName);
                } catch (Exception ex) {
                    // A failed login empties the stored password, so the next attempt needs it to
                    // be entered again.
                    setSqlPassword("");
                    throw new SQLException("Es konnte keine Anmeldung an die Datenbank erfolgen. \r\n"
                            + "Die Meldung der Datenbank lautet: \r\n"
                            + ex.getLocalizedMessage() + "\r\n" + "Probieren Sie es bitte noch einmal.");
                } finally {
                    try {
                        // If getting the connection failed, conn_login is still null here; the
                        // NullPointerException is swallowed by the empty catch.
                        conn_login.close();
                    } catch (Exception ex) {
                    }
                }
            }
            return ConnectionManager.dbTyp;
        } else {
            Connection conn_meta = null;
            String sDB_ProductName = new String();
            try {
                // This uses its own connection from the document and does not change the stored
                // dbTyp.
                conn_meta = (new JdbcConnectionSet(dConn).getConnection());
                sDB_ProductName = ConnectionManager.getDbProductName(conn_meta);
            } catch (Exception ex) {
                throw new SQLException("Es konnte keine Anmeldung an die Datenbank erfolgen. \r\n"
                        + "Die Meldung der Datenbank lautet: \r\n"
                        + ex.getLocalizedMessage() + "\r\n"
                        + "Probieren Sie es bitte noch einmal.");
            } finally {
                try {
                    conn_meta.close();
                } catch (Exception ex) {
                }
            }
            return sDB_ProductName;
        }
    }

    /**
     * Returns product name of the database.
     *
     * @param conn_meta valid connection
     * @return name of the database
     * @throws SQLException probably sql exception
     */
    public static String getDbProductName(Connection conn_meta) throws SQLException {
        String sDB_ProductName = new String();
        java.sql.DatabaseMetaData md = conn_meta.getMetaData();
        try {
            // If the driver does not report a product name, "unknown" is returned instead of
            // throwing.
            sDB_ProductName = md.getDatabaseProductName();
        } catch (Exception ex) {
            sDB_ProductName = "unknown";
        }
        return sDB_ProductName;
    }

    /**
     * Returns the version of the data base
     *
     * @return version of the database
     * @throws Exception  passed from {@link #getStandardConnection()}
     * @throws SQLException sql exception
     * @see DatabaseMetaData#getDatabaseMajorVersion()
     */
    public static int getDBVersion() throws Exception, SQLException {
        // Returns 0 only if no value is set, -1 if the driver cannot give a major version; a
        // failed connection throws an SQLException.
        int nVersion = 0;
        // DB-Connection holen zur Ermittlung des RDBMS
        Connection conn_login = null;
        java.sql.DatabaseMetaData md;
        try {
            conn_login = getStandardConnection();
            // Beschreibung der Datenbank holen
            md = conn_login.getMetaData();
            new String();
            try {
                nVersion = md.getDatabaseMajorVersion();
            } catch (Exception ex) {
                nVersion = -1;
            }
        } catch (Exception ex) {
            throw new SQLException("Es konnte keine Anmeldung an die Datenbank erfolgen. \r\n"
                    + "Die Meldung der Datenbank lautet: \r\n"
                    + ex.getLocalizedMessage() + "\r\n"
                    + "Probieren Sie es bitte noch einmal.");
        } finally {
            try {
                conn_login.close();
            } catch (Exception ex) {
            }
        }
        return nVersion;
    }

    /**
     * Getter for user
     *
     * @return the user name
     */
    public static String getSqlUser() {
        return sSQLUser;
    }

    /**
     * Setter for user
     *
     * @param sUser user name
     * @throws Exception passed from error on connection pool
     */
    public static void setSqlUser(String sUser) throws Exception {
        sSQLUser = sUser;
        // Any change to the login data resets the pool for Oracle or jTDS so that older pooled
        // connections with the previous values are not reused.
        if (JdbcDriverManager.getDriverClass(getSqlTyp()).equals("oracle.jdbc.driver.OracleDriver")) {
            // Reinitialisierung der Verbindungen
            OracleConnectionManager.reInitConnectionPool();
        } else if (JdbcDriverManager.getDriverClass(getSqlTyp()).equals("net.sourceforge.jtds.jdbc.Driver")) {
            // Reinitialisierung der Verbindungen
            JTDSConnectionManager.reInitConnectionPool();
        }
    }

    /**
     * Getter for Server Name
     *
     * @return Server name
     */
    public static String getSqlServerName() {
        return sSQLServerName;
    }

    /**
     * Setter to server name
     *
     * @param sServerName server name or server ip address to connect
     * @throws Exception passed from error on connection pool
     */
    public static void setSqlServerName(String sServerName) throws Exception {
        sSQLServerName = sServerName;
        if (JdbcDriverManager.getDriverClass(getSqlTyp()).equals("oracle.jdbc.driver.OracleDriver")) {
            // Reinitialisierung der Verbindungen
            OracleConnectionManager.reInitConnectionPool();
        } else if (JdbcDriverManager.getDriverClass(getSqlTyp()).equals("net.sourceforge.jtds.jdbc.Driver")) {
            // Reinitialisierung der Verbindungen
            JTDSConnectionManager.reInitConnectionPool();
        }
    }

    /**
     * Setter to database type, name
     *
     * @param sTyp type, name of the database
     * @throws Exception passed from error on connection pool
     */
    public static void setSqlTyp(String sTyp) throws Exception {
        // Null is ignored and keeps the previous type, which is different from setSqlUser, which
        // accepts null.
        if (sTyp == null) {
            return;
        }
        sSQLTyp = sTyp;
        if (JdbcDriverManager.getDriverClass(getSqlTyp()).equals("oracle.jdbc.driver.OracleDriver")) {
            // Reinitialisierung der Verbindungen
            OracleConnectionManager.reInitConnectionPool();
        } else if (JdbcDriverManager.getDriverClass(getSqlTyp()).equals("net.sourceforge.jtds.jdbc.Driver")) {
            // Reinitialisierung der Verbindungen
            JTDSConnectionManager.reInitConnectionPool();
        }
    }

    /**
     * Getter for the sql typ
     *
     * @return a string containing the sql typ, e.g. "Oracle"
     */
    public static String getSqlTyp() {
        return sSQLTyp;
    }

    /**
     * Getter for the database, e.g. MYNEWDB, LOCALDB.
     *
     * @return name of the database
     */
    public static String getSqlDatabase() {
        return sSQLDatabase;
    }

    /**
     * Getter for the database, e.g. MYNEWDB, LOCALDB.
     * Returns the catalog of the connection described by the document.
     *
     * @param dConn JDOM document describing the connection
     * @return name of database
     * @throws Exception              passed exception
     * @throws SQLException standard sql exception
     */
    public static String getSqlDatabase(Document dConn) throws SQLException, Exception {
        if (dConn == null) {
            return getSqlDatabase();
        } else {
            Connection conn_meta = null;
            String sDatabase = new String();
            try {
                conn_meta = (new JdbcConnectionSet(dConn).getConnection());
                sDatabase = conn_meta.getCatalog();
            } catch (Exception ex) {
                // Unlike getDbTyp(Document), this message uses getMessage and English text.
                throw new SQLException("Exception connection to external database: \r\n" + ex.getMessage());
            } finally {
                try {
                    conn_meta.close();
                } catch (Exception ex) {
                }
            }
            return sDatabase;
        }
    }

    /**
     * Setter for database name
     *
     * @param sDatabase name of the database
     * @throws Exception passed from error on connection pool
     */
    public static void setSqlDatabase(String sDatabase) throws Exception {
        if (sDatabase == null) {
            return;
        }
        // a database change will force the connnection string 
        // to be rebuild with the new database name
        sConnectionString = "";
        sSQLDatabase = sDatabase;
        if (JdbcDriverManager.getDriverClass(getSqlTyp()).equals("oracle.jdbc.driver.OracleDriver")) {
            // Reinitialisierung der Verbindungen
            OracleConnectionManager.reInitConnectionPool();
        } else if (JdbcDriverManager.getDriverClass(getSqlTyp()).equals("net.sourceforge.jtds.jdbc.Driver")) {
            // Reinitialisierung der Verbindungen
            JTDSConnectionManager.reInitConnectionPool();
        }
    }

    /**
     * Returns the password
     *
     * @return SQL password
     */
    public static String getSqlPassword() {
        String sPassword = "";
        try {
            // If decryption fails, the password stays empty instead of throwing.
            sPassword = (new Crypter()).decrypt(sSQLCryptedPasswort);
        } catch (Exception ex) {
        }
        // Auslöschen der Benutzernamen-Komponente aus Passwort
        if (sPassword.startsWith(Username + "@")) {
            sPassword = sPassword.substring(Username.length() + 1, sPassword.length());
        } else {
            sPassword = "";
        }
        return sPassword;
    }

    /**
     * Returns the encrypted password
     *
     * @return encrypted SQL password
     */
    public static String getEncryptedPassword() {
        return sSQLCryptedPasswort;
    }

    /**
     * Setter for the password
     *
     * @param sPassword  password to set
     * @throws Exception probably error on encryption
     */
    public static void setSqlPassword(String sPassword) throws Exception {
        if (sPassword == null) {
            return;
        }
        // The user prefix is encrypted together with the password, which links the stored value to
        // the Username at the time of the call.
        sPassword = Username + "@" + sPassword;
        sPassword = (new Crypter()).encrypt(sPassword);
        sSQLCryptedPasswort = sPassword;
        try {
            if (JdbcDriverManager.getDriverClass(getSqlTyp()).equals("oracle.jdbc.driver.OracleDriver")) {
                // Reinitialisierung der Verbindungen
                OracleConnectionManager.reInitConnectionPool();
            } else if (JdbcDriverManager.getDriverClass(getSqlTyp()).equals("net.sourceforge.jtds.jdbc.Driver")) {
                // Reinitialisierung der Verbindungen
                JTDSConnectionManager.reInitConnectionPool();
            }
        } catch (Throwable thr) {
        }
    }

    /**
     * Setzt bConnectionChecked
     *
     * @param bChecked true, wenn die Verbindung geprüft wurde
     */
    public static void setConnectionChecked(boolean bChecked) {
        bConnectionChecked = bChecked;
    }

    /**
     * Gibt bConnectionChecked zurück
     *
     * @return bConnectionChecked
     */
    public static boolean getConnectionChecked() {
        return bConnectionChecked;
    }

    /**
     * Passing null turns pooling off again and goes back to the connections based on the driver
     * type.
     */
    public static void setEmbeddedPooledDatasource(EmbeddedConnectionPoolDataSource pooledDatasource) {
        poolDataSource = pooledDatasource;
    }
}
