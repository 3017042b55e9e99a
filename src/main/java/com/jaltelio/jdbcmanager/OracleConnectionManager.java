/*
 * Hands out Oracle connections from one connection-pool data source that static fields share
 * across the whole process. The pool is built lazily on the first getStandardConnection call, from
 * settings supplied by ConnectionManager. reInitConnectionPool only clears the flag, so the next
 * call builds a fresh data source. An optional destination schema, set beforehand, is applied to
 * every connection handed out.
 */
package com.jaltelio.jdbcmanager;

import java.io.IOException;
import java.net.MalformedURLException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import oracle.jdbc.pool.OracleConnectionPoolDataSource;


public class OracleConnectionManager{

	protected static OracleConnectionPoolDataSource poolDataSource = null; //global fuer alle connections -> static
	protected static boolean bInitialized 					= false;
	protected static String sSQLDestinationSchema 			= new String();
	/**
	 * Kept in step with sSQLDestinationSchema by the two setters; it is true only for a non-empty
	 * name.
	 */
	protected static boolean bUseDestinationSchema 	    	= false;
	
	public static void setOracleDestinationSchema(String sSchema){
		sSQLDestinationSchema = sSchema;
		// A null or empty name turns schema switching off, the same as
		// disableOracleDestinationSchema.
		if (sSchema != null && sSchema.length() > 0) bUseDestinationSchema = true;
		else bUseDestinationSchema = false;
	}
	
	public static void disableOracleDestinationSchema(){
		sSQLDestinationSchema = "";
		bUseDestinationSchema = false;
	}
   
	public static void initConnectionPool() throws SQLException{
	  try{
		
		poolDataSource = new OracleConnectionPoolDataSource();

	    // Set connection parameters, if necessary
	    poolDataSource.setDriverType("thin");

	    //set the server name
		String sConnectionString = JdbcDriverManager.getConnectionTemplate(
																			 ConnectionManager.getSqlTyp()
																			,ConnectionManager.getSqlServerName()
																			,ConnectionManager.getSqlDatabase());
				
	    poolDataSource.setURL(sConnectionString);
	    //set the user
	    poolDataSource.setUser(ConnectionManager.getSqlUser());
	    // Size of the pool-side statement cache; the login timeout below is in seconds.
	    poolDataSource.setMaxStatements(1024); //statements cachen
		poolDataSource.setLoginTimeout(10);
	    //set the password
	    poolDataSource.setPassword(ConnectionManager.getSqlPassword());
	        
	    // Set only after every property is applied, so a failed setup is tried again on the next
	    // getStandardConnection.
	    bInitialized = true;
	  }
	  catch(Exception ex){
	  	if (ex.getMessage().toLowerCase().indexOf("28000") > -1){ //Account locked 
			throw new SQLException("Ihr Zugang ist gesperrt! \r\nBitte Datenbank-Administrator benachrichtigen.");
		}
		else{
		  	// Other failures record "false: " plus the message in a system property and are
		  	// rethrown as SQLException.
		  	System.setProperty("uses.connectionpool", "false: "+ex.getMessage());
			throw new SQLException("Problem beim Aufbau der ConnectionPoolDataSource: "+ex.getMessage());
		}
	  }
	}
   
	public static Connection getStandardConnection(boolean bAutoCommit, boolean bSerializable) 
		throws SQLException, ClassNotFoundException, MalformedURLException, 
			   InstantiationException, IllegalAccessException, IOException{ 
	  if (!bInitialized){
		initConnectionPool();
	  }
	  Connection conn = poolDataSource.getConnection();
      conn.setAutoCommit(bAutoCommit);
 	  // Without the serializable flag, the driver's default isolation stays in effect.
 	  if (bSerializable)	
	  	conn.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
	  	  
	  if (bUseDestinationSchema){
			try{
				  // Runs on each connection handed out, so every session resolves unqualified
				  // names in the chosen schema; the name is inserted into the SQL as given.
				  String sSQL = "ALTER SESSION SET current_schema = "+sSQLDestinationSchema;
				  PreparedStatement stSetSchema = conn.prepareStatement(sSQL);
				  stSetSchema.execute();
			}
			catch(Exception ex){
				throw new SQLException("Exception setting schema: "+ex.getMessage());
			}
	  }
	   
	  System.setProperty("connectionpool.used", "true");
	  return conn;
	}
   
	public static void reInitConnectionPool() {
		// The next getStandardConnection builds and assigns a new data source.
		bInitialized = false;
	}

 
}
