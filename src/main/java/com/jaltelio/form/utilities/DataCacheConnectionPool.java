/*
 * Opens the embedded Derby database in a formData directory under the user-home dataCache folder
 * and keeps one pooled connection to it in static fields. getInstance builds the single instance,
 * whose constructor runs initConnectionPool and swallows any failure, leaving bInitialized false.
 * getPooledConnection returns that one shared PooledConnection to every caller.
 */
package com.jaltelio.form.utilities;

import com.jaltelio.sqltools.EXSOSystemFunctions;

import java.sql.SQLException;

import javax.sql.PooledConnection;

import org.apache.derby.jdbc.EmbeddedConnectionPoolDataSource;

public class DataCacheConnectionPool
{

	protected static EmbeddedConnectionPoolDataSource poolDataSource;
	protected static PooledConnection pooledConn;
	protected static boolean bInitialized = false;

	private static DataCacheConnectionPool instance = null;

	private DataCacheConnectionPool()
	{
		try
		{
			initConnectionPool();
		}
		catch (Exception ex)
		{
			bInitialized = false;
		}
	}

	public static DataCacheConnectionPool getInstance()
	{
		if (instance == null)
		{
			instance = new DataCacheConnectionPool();
		}
		return instance;
	}

	public static void initConnectionPool() throws SQLException, NoSuchMethodError, Exception
	{
		String sSep = System.getProperty("file.separator");
		EXSOSystemFunctions.createUserHomeSubFolder("dataCache");
		String sDataPath = EXSOSystemFunctions.getUserHomeSubFolder("dataCache");
		sDataPath = sDataPath + sSep + "formData";

		poolDataSource = new EmbeddedConnectionPoolDataSource();
		poolDataSource.setDatabaseName(sDataPath);
		poolDataSource.setUser("sa");
		poolDataSource.setPassword("");
		// The value create makes Derby create the database on first connection if nothing exists
		// yet at that path.
		poolDataSource.setCreateDatabase("create");
		pooledConn = poolDataSource.getPooledConnection();
		bInitialized = true;
	}

	public PooledConnection getPooledConnection() throws SQLException
	{
		return pooledConn;
	}

	public EmbeddedConnectionPoolDataSource getPoolDataSource()
	{
		return poolDataSource;
	}
}
