package com.jaltelio.transport.utilities;
import com.jaltelio.flow.model.SessionInfo;
import com.jaltelio.jdbcmanager.DBTableDescriptor;
import com.jaltelio.jdbcmanager.DatabaseConnectionManager;
import com.jaltelio.jdbcmanager.Datasource;
import com.jaltelio.jdbcmanager.MetaDataManager;
import com.jaltelio.transport.def.JobBundleDef;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Data-access helpers for the local store reached through getDerbyConnection(). Every public
 * method opens its own connection and closes it in finally, so no connection is kept between
 * calls.
 */
public class DBUtilities
{	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
	
	/**
	 * Returns every recorded version of one product, newest first by dt_firstused. An unknown
	 * product gives an empty list, never null.
	 */
	public ArrayList<SessionInfo> getVersionHistory(String productName) throws Exception
	{	ArrayList<SessionInfo> versionList = new ArrayList<SessionInfo>();
		Connection conn = null;
		try
		{	conn = getDerbyConnection();
		
			String sRead = "select c_productname, c_productversion, dt_firstused, dt_lastused " +
							" from versions " +
							" where c_productname = ? " +
							" order by dt_firstused desc ";
			PreparedStatement stRead = conn.prepareStatement(sRead);
			stRead.setString(1, productName);
			ResultSet rsRead = stRead.executeQuery();
			while ( rsRead.next() )
			{	SessionInfo sessionInfo = new SessionInfo();
				
				sessionInfo.setProductName(rsRead.getString(1));
				sessionInfo.setProductVersion(rsRead.getString(2));
				
				Timestamp firstUsed = rsRead.getTimestamp(3);
				// A NULL date column leaves the session time unset instead of failing.
				if ( firstUsed != null )
					sessionInfo.setLoginTime(new java.sql.Date(firstUsed.getTime()));
				
				Timestamp lastUsed = rsRead.getTimestamp(4);
				if ( lastUsed != null )
					sessionInfo.setLastActionTime(new java.sql.Date(lastUsed.getTime()));
				
				versionList.add(sessionInfo);
			}
			rsRead.close();
			stRead.close();
		}
		catch ( Exception ex )
		{	throw new SQLException("Exception getting version history: " + ex);
		}
		finally
		{	try { conn.close(); } catch ( Exception ex ) {}
		}
		return versionList;
	}

	/**
	 * The result is max() over the version string, so it compares text, not numbers: "0.10.000"
	 * ranks above "0.09.999" only because every part keeps a fixed width.
	 */
	public String getLatestVersion(String productName) throws Exception
	{	String latestVersion = "0.00.000";
		Connection conn = null;
		try
		{	conn = getDerbyConnection();
			String sRead = "select max(c_productversion) " +
							" from versions " +
							" where c_productname = ? ";
			PreparedStatement stRead = conn.prepareStatement(sRead);
			stRead.setString(1, productName);
			ResultSet rsRead = stRead.executeQuery();
			if ( rsRead.next() )
				latestVersion = rsRead.getString(1);
			rsRead.close();
			stRead.close();
			
			if ( latestVersion == null )
				latestVersion = "0.00.000";
		}
		catch ( Exception ex )
		{	throw new SQLException("Exception getting version: " + ex);
		}
		finally
		{	try { conn.close(); } catch ( Exception ex ) {}
		}
		return latestVersion;
	}

	/**
	 * Reads the statistics of a folder, a query or both. A null argument drops that column from
	 * the filter, and the passed ids are preset so the result keeps them when no row matches.
	 */
	public MongoStatistics getFolderStatistics(String folderId, String queryId) throws SQLException
	{	MongoStatistics statistics = new MongoStatistics();
		statistics.setFolderId(folderId);
		statistics.setQueryId(queryId);
		Connection conn = null;
		try
		{	conn = getDerbyConnection();
		
			String sRead = "select c_folderid, c_queryid,  i_accesscount, d_tmstmp, " +
							" i_lastaccess, i_averageaccess,  i_minaccess, i_maxaccess " +
							" from mongostat ";
			
			PreparedStatement stRead = null;
			// When both ids are null this branch is taken and binds NULL, and "= NULL" matches no
			// row, so the result holds only the preset ids.
			if ( queryId == null )
			{	sRead = sRead + " where c_folderid = ? ";
				stRead = conn.prepareStatement(sRead);
				stRead.setString(1, folderId);
			}
			else if ( folderId == null )
			{	sRead = sRead + " where c_queryid = ? ";
				stRead = conn.prepareStatement(sRead);
				stRead.setString(1, queryId);
			}
			else
			{	sRead = sRead + " where c_folderid = ? and c_queryid = ? ";
				stRead = conn.prepareStatement(sRead);
				stRead.setString(1, folderId);
				stRead.setString(2, queryId);
			}
				
			ResultSet rsRead = stRead.executeQuery();
			// Only the first matching row is used. When the filter is just a folder, the row
			// picked among several queries depends on the database.
			if ( rsRead.next() )
			{	statistics.setFolderId(rsRead.getString(1));
				statistics.setQueryId(rsRead.getString(2));
				statistics.setAccessCount(rsRead.getLong(3));
				Timestamp tmstmp = rsRead.getTimestamp(4);
				if ( tmstmp != null )
					statistics.setTimestamp(new Date(tmstmp.getTime()));
				statistics.setLastaccess(rsRead.getLong(5));
				statistics.setAverageacces(rsRead.getLong(6));
				statistics.setMinaccess(rsRead.getLong(7));
				statistics.setMinaccess(rsRead.getLong(8));
			}
			rsRead.close();
			stRead.close();
		}
		catch ( Exception ex )
		{	throw new SQLException("Exception getting mongo access statistics: " + ex);
		}
		finally
		{	try { conn.close(); } catch ( Exception ex ) {}
		}
		return statistics;
	}

	/**
	 * Returns all statistics rows ordered by folder and query, or an empty list when the table is
	 * empty.
	 */
	public ArrayList<MongoStatistics> getAllStatistics() throws SQLException
	{	ArrayList<MongoStatistics> statisticList = new ArrayList<MongoStatistics>();
		Connection conn = null;
		try
		{	conn = getDerbyConnection();
		
			String sRead = "select c_folderid, c_queryid,  i_accesscount, d_tmstmp, " +
							" i_lastaccess, i_averageaccess,  i_minaccess, i_maxaccess " +
							" from mongostat " +
							" order by c_folderid, c_queryid ";
				
			PreparedStatement stRead = conn.prepareStatement(sRead);
				
			ResultSet rsRead = stRead.executeQuery();
			while ( rsRead.next() )
			{	MongoStatistics statistics = new MongoStatistics();
				statistics.setFolderId(rsRead.getString(1));
				statistics.setQueryId(rsRead.getString(2));
				statistics.setAccessCount(rsRead.getLong(3));
				Timestamp tmstmp = rsRead.getTimestamp(4);
				if ( tmstmp != null )
					statistics.setTimestamp(new Date(tmstmp.getTime()));
				statistics.setLastaccess(rsRead.getLong(5));
				statistics.setAverageacces(rsRead.getLong(6));
				statistics.setMinaccess(rsRead.getLong(7));
				statistics.setMinaccess(rsRead.getLong(8));
				statisticList.add(statistics);
			}
			rsRead.close();
			stRead.close();
		}
		catch ( Exception ex )
		{	throw new SQLException("Exception getting mongo access statistics: " + ex);
		}
		finally
		{	try { conn.close(); } catch ( Exception ex ) {}
		}
		return statisticList;
	}

	/**
	 * Builds a tab-separated text listing of all settings, sorted case-insensitively by name, with
	 * a header line first.
	 */
	public StringBuffer getAllServerProperties() throws SQLException
	{	StringBuffer sbProps = new StringBuffer();
		sbProps.append("property \t = \t\tvalue \t\t\t(timestamp)\r\n");
		Connection conn = null;
		try
		{	conn = getDerbyConnection();
		
			String sRead = "select c_parameter, c_value, dt_tmstmp from settings order by upper(c_parameter)";
			PreparedStatement stRead = conn.prepareStatement(sRead);
			ResultSet rsRead = stRead.executeQuery();
			while ( rsRead.next() )
			{	String sKey = rsRead.getString(1);
				sbProps.append(sKey);
				sbProps.append("\t\t");
				sbProps.append(" = ");
				sbProps.append("\t");
				String sValue = rsRead.getString(2);
				// Any setting whose name contains PASSWOR in any case is masked, so the stored
				// value never reaches the listing.
				if ( sKey.toUpperCase().contains("PASSWOR") )
					sValue = "********";
				sbProps.append(sValue);
				sbProps.append("\t\t\t(");
				Timestamp timestamp = rsRead.getTimestamp(3);
				// A NULL dt_tmstmp makes this throw, and the whole call then fails with an
				// SQLException.
				String dateTime = dateTimeFormat.format(new Date(timestamp.getTime()));
				sbProps.append(dateTime);
				sbProps.append(")\r\n");
			}
			rsRead.close();
			stRead.close();
		}
		catch ( Exception ex )
		{	throw new SQLException("Exception reading server properties: " + ex);
		}
		finally
		{	try { conn.close(); } catch ( Exception ex ) {}
			sbProps.append(")\r\n");
		}
		return sbProps;
	}
	
	/**
	 * Replaces the stored statistics by deleting and then inserting in one transaction, committed
	 * once at the end.
	 */
	public void setMongoStatistics(MongoStatistics statistics) throws SQLException
	{	Connection conn = null;
		try
		{	conn = getDerbyConnection();
		
			String sDel = "delete from mongostat " +
							" where c_folderid = ? ";
			// Without a query id the delete covers every row of the folder, so all of that
			// folder's query rows are replaced by the single new row.
			if ( statistics.getQueryId() != null )
				sDel += " and c_queryid = ? ";
			PreparedStatement stDel = conn.prepareStatement(sDel);
			stDel.setString(1, statistics.getFolderId());
			if ( statistics.getQueryId() != null )
				stDel.setString(2, statistics.getQueryId());
			stDel.executeUpdate();
			stDel.close();
					
			String sInsert = "insert into mongostat ( " +
							" c_folderid, c_queryid,  i_accesscount, d_tmstmp, " +
							" i_lastaccess, i_averageaccess,  i_minaccess, i_maxaccess " +
							" ) values ( " +
							" ?, ?,  ?, ?, " +
							" ?, ?,  ?, ? " +
							")";
			PreparedStatement stInsert = conn.prepareStatement(sInsert);
			stInsert.setString(1, statistics.getFolderId());
			stInsert.setString(2, statistics.getQueryId());
			stInsert.setLong(3, statistics.getAccessCount());
			// The stored timestamp is always the time of saving. Any timestamp held in the
			// statistics object is ignored.
			stInsert.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
			stInsert.setLong(5, statistics.getLastaccess());
			stInsert.setLong(6, statistics.getAverageaccess());
			stInsert.setLong(7, statistics.getMinaccess());
			stInsert.setLong(8, statistics.getMaxaccess());
			stInsert.executeUpdate();
			stInsert.close();
			
			conn.commit();
		}
		catch ( Exception ex )
		{	throw new SQLException("Exception saving mongo access statistics: " + ex);
		}
		finally
		{	try { conn.close(); } catch ( Exception ex ) {}
		}
	}

	/**
	 * First rebuilds the datasource items from the columns its query returns, then stores the
	 * whole object as XML under its name. A null datasource is ignored.
	 */
	public void saveRemoteSQL(Datasource datasource) throws SQLException
	{	if ( datasource == null ) return;
	
		MetaDataManager metaManager = new MetaDataManager();
		try
		{	DBTableDescriptor tableDescriptor = metaManager.getTableDescriptorFromQuery(datasource);
			// When no descriptor comes back, the existing items are kept unchanged.
			if ( tableDescriptor != null )
			{	datasource.removeAllItems();
				for ( int column = 0; column < tableDescriptor.getColumnCount(); column++ )
					datasource.addItem(tableDescriptor.getColumn(column));
			}
		}
		catch ( Exception ex )
		{	throw new SQLException("Exception building items of remote query: " + ex);
		}
		
		Connection conn = null;
		try
		{	conn = getDerbyConnection();
			String name = datasource.getName();
			XStream xstream = new XStream(new DomDriver());
			String xml = xstream.toXML(datasource);
			
			// Delete and insert make the name act as a unique key. Both run in one transaction, so
			// on failure the rollback keeps the old entry.
			String sDel = "delete from remotesql where c_name = ? ";
			PreparedStatement stDel = conn.prepareStatement(sDel);
			stDel.setString(1, name);
			stDel.executeUpdate();
			stDel.close();
					
			String sInsert = "insert into remotesql ( c_name, cl_datasource ) values ( ?, ? )";
			PreparedStatement stInsert = conn.prepareStatement(sInsert);
			stInsert.setString(1, name);
			stInsert.setString(2, xml);
			stInsert.executeUpdate();
			stInsert.close();
			
			conn.commit();
		}
		catch ( Exception ex )
		{	try { conn.rollback(); } catch ( Exception exx ) { }
			throw new SQLException("Exception writing remote query: " + ex);
		}
		finally
		{	try { conn.close(); } catch ( Exception ex ) {}
		}
	}

	/**
	 * Loads a stored datasource by name and records who used it and when. It returns null when no
	 * entry has that name.
	 */
	public Datasource getRemoteSQL(String name, String user) throws SQLException
	{	if ( user == null ) user = "nn";
		Datasource datasource = null;
		Connection conn = null;
		try
		{	conn = getDerbyConnection();
			
			// The usage update and the read share one transaction. When the name is unknown the
			// update touches no row and is still committed.
			String sUpdate = "update remotesql set c_lastuser = ?, dt_lastused = ? where c_name = ?";
			PreparedStatement stUpdate = conn.prepareStatement(sUpdate);
			stUpdate.setString(1, user);
			stUpdate.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			stUpdate.setString(3, name);
			stUpdate.executeUpdate();
			stUpdate.close();
					
			String sRead = "select cl_datasource from remotesql where c_name = ?";
			PreparedStatement stRead = conn.prepareStatement(sRead);
			stRead.setString(1, name);
			ResultSet rsRead = stRead.executeQuery();
			if ( rsRead.next() )
			{	String xml = rsRead.getString(1);
				XStream xstream = new XStream(new DomDriver());
				datasource = (Datasource)xstream.fromXML(xml);
			}
			rsRead.close();
			stRead.close();
			
			conn.commit();
		}
		catch ( Exception ex )
		{	try { conn.rollback(); } catch ( Exception exx ) { }
			throw new SQLException("Exception reading remote query: " + ex);
		}
		finally
		{	try { conn.close(); } catch ( Exception ex ) {}
		}
		return datasource;
	}

	/**
	 * Loads every stored datasource ordered by name. Any failure is swallowed, and the caller gets
	 * the entries parsed up to that point.
	 */
	public ArrayList<Datasource> getAllRemoteSQL() throws SQLException
	{	StringBuffer sbLog = new StringBuffer();
		ArrayList<Datasource> datasourceList = new ArrayList<Datasource>();
		// One XStream instance is reused for all rows in the loop.
		XStream xstream = new XStream(new DomDriver());
		Connection conn = null;
		try
		{	conn = getDerbyConnection();
			
			String sRead = "select cl_datasource from remotesql order by c_name";
			PreparedStatement stRead = conn.prepareStatement(sRead);
			ResultSet rsRead = stRead.executeQuery();
			while ( rsRead.next() )
			{	String xml = rsRead.getString(1);
				sbLog.append(xml);
				sbLog.append("\r\n\r\n");
				Datasource datasource = (Datasource)xstream.fromXML(xml);
				datasourceList.add(datasource);
				
			}
			rsRead.close();
			stRead.close();
		}
		catch ( Exception ex )
		{	try { conn.rollback();  } catch ( Exception exx ) { }
		}
		finally
		{	
			try { conn.close(); } catch ( Exception ex ) {}
		}
		
		return datasourceList;
	}

	/**
	 * Removes the stored datasource with the given name. An unknown name is not an error. No
	 * commit is issued here.
	 */
	public void deleteRemoteSQL(String name) throws SQLException
	{	Connection conn = null;
		try
		{	conn = getDerbyConnection();
		
			String sDel = "delete from remotesql where c_name = ? ";
			PreparedStatement stDel = conn.prepareStatement(sDel);
			stDel.setString(1, name);
			stDel.executeUpdate();
			stDel.close();
					
		}
		catch ( Exception ex )
		{	try { conn.rollback(); } catch ( Exception exx ) { }
			throw new SQLException("Exception saving mongo access statistics: " + ex);
		}
		finally
		{	try { conn.close(); } catch ( Exception ex ) {}
		}
	}
	
	public String testDatasource(com.jaltelio.jdbcmanager.Datasource datasource) throws Exception
	{	String result = new String();
		if ( datasource == null )
			throw new Exception("Bitte wählen Sie zunächst eine Datenquelle aus!");
		
		DatabaseConnectionManager connectionManager = new DatabaseConnectionManager();
		Connection connection = null;
		try
		{	connectionManager.getConnection(datasource.getConnectionDescriptor());
		}
		catch ( Exception ex )
		{	try { connection.close(); } catch ( Exception exx ) {}
			result = "Der Verbindungsaufbau ist fehlgeschlagen.\r\nDie Meldung lautet:\r\n" + ex.getMessage();
		}
		if ( datasource.getQuery() != null )
			datasource.getQuery().length();
		try { connection.close(); } catch ( Exception ex ) {}
		if ( result.length() == 0 )
			result = "Der Verbindungsaufbau war erfolgreich!";
		
		return result;
	}
	
	/**
	 * Maps a job bundle to its schema name, for example bundle id 42 gives "JB42". A null bundle
	 * gives "sa".
	 */
	public String getSchemaNameFromJobBundleDef(JobBundleDef jobBundleDef)
	{	String schemaName = "sa";
		if ( jobBundleDef == null ) return schemaName;
		
		schemaName = "JB" + jobBundleDef.getBundleId();
		return schemaName;
	}

	/**
	 * Creates the schema when it is absent. It returns true if the schema already existed and
	 * false if it was created now.
	 */
	public boolean createSchemaIfNotExists(String schemaName) throws Exception
	{	boolean bExists = false;
		// The name is concatenated into the statement rather than bound, since a schema name
		// cannot be a parameter. It must therefore be a valid identifier.
		String sSQL = "create schema " + schemaName;
		Connection conn = null;
		try {
			conn = this.getDerbyConnection();
			ArrayList<String> schemaList = new ArrayList<String>();
			ResultSet rsMeta = null;
			rsMeta = conn.getMetaData().getSchemas();
			while (rsMeta.next()) {
				// Names are compared in upper case because unquoted identifiers are stored
				// upper-cased, so "jb42" and "JB42" count as the same schema.
				schemaList.add(rsMeta.getString("TABLE_SCHEM").toUpperCase());
			}
			rsMeta.close();
			if ( !schemaList.contains(schemaName.toUpperCase()) )
			{	PreparedStatement stCreate = conn.prepareStatement(sSQL);
				stCreate.executeUpdate();
				stCreate.close();
				conn.commit();
			}
			else
				bExists = true;
		}
		catch ( SQLException ex )
		{	conn.rollback();
			throw new SQLException(ex);
		}
		finally
		{	try { conn.close(); } catch (Exception e) {}
		}
		return bExists;
	}

	public boolean existsDerbySchema(Connection conn, String schemaName) throws SQLException
	{	boolean exists = true;
		return exists;
	}
	
	/**
	 * Appends one row to the file-mover archive. The boolean is stored as 1 for deleted and 0
	 * otherwise.
	 */
	public void logFileMover(String sourceFileName, String destinationFileName, String value, boolean isDeleted) throws SQLException
	{	String sSQL = "insert into filemoverarchive(" +
						" c_sourcefile, c_destinationfile, dt_timestamp, c_value, i_deleted " +
						" ) values ( " +
						" ?, ?, ?, ?, ? "+
						" )";
		Connection conn = null;
		try {
			conn = this.getDerbyConnection();
			PreparedStatement stWrite = conn.prepareStatement(sSQL);
			stWrite.setString(1, sourceFileName);
			stWrite.setString(2, destinationFileName);
			stWrite.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stWrite.setString(4, value);
			if ( isDeleted )
				stWrite.setInt(5, 1);
			else
				stWrite.setInt(5, 0);
			stWrite.executeUpdate();
			stWrite.close();
			conn.commit();
		}
		catch ( SQLException ex )
		{	conn.rollback();
			throw new SQLException(ex);
		}
		finally
		{	try { conn.close(); } catch (Exception e) {}
		}
	}

	/**
	 * Stores data under a bundle and reference, replacing any earlier entry. Errors are passed to
	 * handleException and never thrown to the caller.
	 */
	public void setJobData(long jobBundleId, String reference, String data)
	{	String sSQLDel = "delete from jobdata where i_bundle = ? and c_reference = ?";
		String sSQLInsert = "insert into jobdata( i_job, i_bundle, c_reference, cl_data ) values ( ?, ?, ?, ? ) ";
		Connection conn = null;
		try {
			conn = this.getDerbyConnection();
			PreparedStatement stDel = conn.prepareStatement(sSQLDel);
			stDel.setLong(1, jobBundleId);
			stDel.setString(2, reference);
			stDel.executeUpdate();
			stDel.close();
			
			// The delete is committed on its own, so if the insert then fails, the old data is
			// already gone.
			conn.commit();
			
			PreparedStatement stWrite = conn.prepareStatement(sSQLInsert);
			// i_job is always written as 0. Rows are keyed by bundle and reference only.
			stWrite.setInt(1, 0);
			stWrite.setLong(2, jobBundleId);
			stWrite.setString(3, reference);
			stWrite.setString(4, data);
			stWrite.executeUpdate();
			stWrite.close();
			conn.commit();
		}
		catch ( SQLException ex )
		{	try
			{	conn.rollback();
				this.handleException(null, ex);
			}
			catch (Exception ee) {}
		}
		finally
		{	try { conn.close(); } catch (Exception e) {}
		}
	}
	
	/**
	 * Returns the stored data, or "" when no row exists. A row whose cl_data is NULL returns null.
	 * Errors are passed to handleException, and "" is returned in that case.
	 */
	public String getJobData(long jobBundleId, String reference)
	{	String sSQL = "select cl_data from jobdata where i_bundle = ? and c_reference = ? ";
		String data = "";
		Connection conn = null;
		try {
			conn = this.getDerbyConnection();
			PreparedStatement stRead = conn.prepareStatement(sSQL);
			stRead.setLong(1, jobBundleId);
			stRead.setString(2, reference);
			ResultSet rsRead = stRead.executeQuery();
			if ( rsRead.next() )
				data = rsRead.getString(1);
			rsRead.close();
			stRead.close();
		}
		catch ( SQLException ex )
		{	try
			{	conn.rollback();
				this.handleException(null, ex);
			}
			catch (Exception ee) {}
		}
		finally
		{	try { conn.close(); } catch (Exception e) {}
		}
		return data;
	}
}
