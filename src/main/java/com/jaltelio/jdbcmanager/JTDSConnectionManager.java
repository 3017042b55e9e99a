package com.jaltelio.jdbcmanager;

import java.io.IOException;
import java.net.MalformedURLException;
import java.sql.Connection;
import java.sql.SQLException;

import net.sourceforge.jtds.jdbcx.JtdsDataSource;
import net.sourceforge.jtds.jdbcx.PooledConnection;

/**
 * Holds one process-wide jTDS data source; every getStandardConnection call opens its own
 * connection from it. The pooled connection opened by initConnectionPool only shows that the
 * server can be reached.
 */
public class JTDSConnectionManager {

	protected static JtdsDataSource poolDataSource = null;
	protected static boolean bInitialized = false;
	protected static PooledConnection pooledConn = null;

	
	public static void initConnectionPool() throws SQLException, NoSuchMethodError {
		
		try {
			// Create a ConnectionPoolDataSource
			poolDataSource = new JtdsDataSource();
	
			// Server and database from ConnectionManager take precedence; the URL only fills empty
			// values.
			String sConnectionString = JdbcDriverManager.getConnectionTemplate(ConnectionManager.getSqlTyp(), ConnectionManager.getSqlServerName(), ConnectionManager.getSqlDatabase());
			String sServername = ConnectionManager.getSqlServerName();
			if (sServername == null  ||  sServername.length() == 0) {
				sServername = extractServerNameFromConnectionURL(sConnectionString);
			}
			poolDataSource.setServerName(sServername);
			int nPort = extractPortNumberFromConnectionURL(sConnectionString);
			if (nPort == -1) {
				// 1433 is the usual SQL Server port, used when the URL gives none.
				nPort = 1433;
			}
			poolDataSource.setPortNumber(nPort);
			String sInstance = extractInstanceFromConnectionURL(sConnectionString);
			if ( !sInstance.equals("") ) {
				poolDataSource.setInstance(sInstance);
			}
			String sDatabase = ConnectionManager.getSqlDatabase();
			if (sDatabase == null  ||  sDatabase.length() == 0) {
				sDatabase = extractDatabaseNameFromConnectionURL(sConnectionString);
			}
			poolDataSource.setDatabaseName(sDatabase);
			poolDataSource.setUser(ConnectionManager.getSqlUser());
			poolDataSource.setPassword(ConnectionManager.getSqlPassword());
			// socketTimeout is in seconds. prepareSql 3 selects jTDS's stored-procedure
			// preparation mode.
			poolDataSource.setMaxStatements(1024);
			poolDataSource.setSocketTimeout(10);
			poolDataSource.setPrepareSql(3);
			
			// No log writer
			poolDataSource.setLogWriter(null);
			
			pooledConn = (PooledConnection)poolDataSource.getPooledConnection();
			
			bInitialized = true;
		}
		catch( Exception ex ) 
		{
			throw new SQLException("Problem beim Aufbau der ConnectionPoolDataSource: " + ex.getMessage());
		}
	}
	
	
	/**
	 * Initializes the pool lazily. The bInitialized check is not synchronized.
	 */
	public static Connection getStandardConnection(boolean bAutoCommit, boolean bSerializable) 
			throws Exception, SQLException, ClassNotFoundException, MalformedURLException, 
				InstantiationException, IllegalAccessException, IOException {
		
		if (!bInitialized) initConnectionPool();

		Class.forName(JdbcDriverManager.getDriverClass(ConnectionManager.getSqlTyp()));
		// Each caller gets its own physical connection, so its auto-commit, isolation and
		// transaction reach no other caller's.
		Connection connection = poolDataSource.getConnection();
		connection.setAutoCommit(bAutoCommit);
		if (bSerializable) connection.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
		
		System.setProperty("connectionpool.used", "true");
		
		return(connection);
	}
	
	
	/**
	 * Only resets state; the pool is rebuilt on the next getStandardConnection.
	 */
	public static void reInitConnectionPool() throws SQLException {
		bInitialized = false;
		if (pooledConn != null) pooledConn.close();
	}
	
	
	// Ermittelt zu einer gegebenen Connection URL den enthaltenen Servernamen.
	public static String extractServerNameFromConnectionURL(String sURL) {
		
		String sServer = sURL;
		
		int nIndex = sURL.toLowerCase().indexOf("sqlserver://");
		if (nIndex > -1) {
			sServer = sServer.substring(nIndex + 12);
			int nEnd = sServer.indexOf(":");
			if (nEnd > -1) sServer = sServer.substring(0, nEnd);
		}
		
		return sServer;
	}
	
	
	// Ermittelt zu einer gegebenen Connection URL den enthaltenen Port.
	// Ist kein Port angegeben, wird -1 geliefert.
	public static int extractPortNumberFromConnectionURL(String sURL) throws Exception {
		
		int nPort = -1;
		
		int nPrefixLength = 12;
		int nIndex = sURL.toLowerCase().indexOf("sqlserver://");
		if (nIndex == -1) {
			nIndex = sURL.toLowerCase().indexOf("sybase://");
			nPrefixLength = 9;
		}
		if (nIndex > -1) {
			String sPort = sURL.substring(nIndex + nPrefixLength);
			int nIndex2 = sPort.indexOf(":");
			if (nIndex2 > -1) {
				sPort = sPort.substring(nIndex2 + 1);
				int nEnd = sPort.indexOf("/");
				if (nEnd > -1) sPort = sPort.substring(0, nEnd);
				nEnd = sPort.indexOf(";");
				if (nEnd > -1) sPort = sPort.substring(0, nEnd);
				// "h:1433/db" and "h:1433;options" both give 1433.
				nPort = Integer.parseInt(sPort);
			}
		}
		
		return nPort;
	}

	
	// Ermittelt zu einer gegebenen Connection URL die enthaltene Instanz
	public static String extractInstanceFromConnectionURL(String sURL) {
		
		String sInstance = sURL;
		
		int nIndex = sURL.toLowerCase().indexOf("instance");
		if (nIndex > -1) {
			// Skips "instance" plus one character, then any spaces or "=" left over.
			sInstance = sInstance.substring(nIndex + 9);
			while (sInstance.startsWith(" ")  ||  sInstance.startsWith("=")) {
				sInstance = sInstance.substring(1);
			}
			// Ends at the first comma, else the first space, else the string end; a following
			// ";option" is cut off as well.
			int nEnd = sInstance.indexOf(",");
			if (nEnd == -1) {
				nEnd = sInstance.indexOf(" ");
			}
			if (nEnd == -1) {
				nEnd = sInstance.length();
			}
			if (nEnd > -1) {
				sInstance = sInstance.substring(0, nEnd);
			}
			nEnd = sInstance.indexOf(";");
			if (nEnd > -1) {
				sInstance = sInstance.substring(0, nEnd);
			}
			return sInstance;
		}
		
		return "";
	}	

	// Ermittelt zu einer gegebenen Connection URL die enthaltene Datenbank.
	public static String extractDatabaseNameFromConnectionURL(String sURL) {
		
		String sDatabase = new String();
		
		int nIndex = sURL.toLowerCase().indexOf("sqlserver://");
		if (nIndex > -1) {
			sDatabase = sURL.substring(nIndex + 12);
			int nIndex2 = sDatabase.indexOf("/");
			if (nIndex2 > -1) {
				sDatabase = sDatabase.substring(nIndex2 + 1);
				int nEnd = sDatabase.indexOf(";");
				if (nEnd == -1) {
					nEnd = sDatabase.indexOf(" ");
				}
				if (nEnd == -1) {
					nEnd = sDatabase.length();
				}
				if (nEnd > -1) {
					sDatabase = sDatabase.substring(0, nEnd);
				}
			}
		}
		
		return sDatabase;
	}
}
