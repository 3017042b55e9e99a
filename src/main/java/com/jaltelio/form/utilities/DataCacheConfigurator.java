/*
 * Brings the schema of the embedded cache database up to date on a JDBC connection. It reads the
 * existing table and index names once from the connection metadata. For each known table it then
 * either issues a create table or, if the table already exists, adds missing columns and in one
 * case drops one. getAllTables and getAllColumns lowercase the names they return, so every check
 * can compare against lowercase literals. A static flag records a successful run, so later calls
 * return at once until resetLocalCache clears the flag, drops tables and runs the creation again.
 */
package com.jaltelio.form.utilities;

import com.jaltelio.swingx.ErrorHandler;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

public class DataCacheConfigurator
{

	/**
	 * Created lazily by getInstance and only assigned there, when it is still null.
	 */
	private static DataCacheConfigurator instance = null;

	/**
	 * Set true only at the very end of a successful createTablesIfNecessary, and set false by its
	 * catch block and at the start of resetLocalCache. Being static, it is shared by every
	 * instance, so one successful run skips the schema check for the rest of the process.
	 */
	private static boolean tablesChecked = false;

	private DataCacheConfigurator()
	{

	}

	/**
	 * The first call creates the instance, and every later call returns that same object.
	 */
	public static DataCacheConfigurator getInstance()
	{
		if (instance == null)
		{
			instance = new DataCacheConfigurator();
		}
		return instance;
	}

	/**
	 * Returns a log buffer that starts empty, and nothing in this method appends to it. Work is
	 * committed table by table, so on failure the rollback undoes only the statements since the
	 * last commit. The error is then shown through ErrorHandler and rethrown as an SQLException.
	 */
	public StringBuffer createTablesIfNecessary(Connection conn) throws SQLException
	{
		StringBuffer sbLog = new StringBuffer();
		if (tablesChecked)
		{
			return sbLog;
		}
		boolean bCreate = true;
		// Holds the text of the most recent create table or create index. The catch block starts
		// its error message with it, but alter statements are never stored here. A failing alter
		// therefore reports the previous create statement, or an empty prefix if none ran yet.
		String sCreationString = new String();
		PreparedStatement stCreate = null;
		try
		{
			// Names come back lowercased, so a table stored as DATAMODELS still matches the
			// literal datamodels below.
			ArrayList<String> allTablesList = getAllTables(conn);

			ArrayList<String> allIndexesList = new ArrayList<String>();

			// Collects index names from every schema, because column 6 of a getIndexInfo row is
			// INDEX_NAME. unique=false asks for all indexes and not only unique ones, and
			// approximate=true lets the driver answer from possibly stale statistics.
			ResultSet rsIndex = conn.getMetaData().getIndexInfo(null, "%", "%", false, true);
			while (rsIndex.next())
			{
				allIndexesList.add(rsIndex.getString(6));
			}
			rsIndex.close();

			// Each table block below follows the same pattern: bCreate starts true, is cleared
			// when the table is already listed, and only while it stays true is the create
			// statement prepared, run and closed.
			bCreate = true;
			if (allTablesList.contains("datamodels"))
			{
				bCreate = false;
			}
			if (bCreate)
			{
				sCreationString = new String("create table datamodels (  " + "datamodeluid varchar(36) not NULL,  "
						+ " templatename varchar(255) not NULL, " + " templatemajorversion integer default 0 not NULL, "
						+ " templateminorversion integer default 0 not NULL " + " )");

				stCreate = conn.prepareStatement(sCreationString);
				stCreate.execute();
				stCreate.close();
			}
			bCreate = true;
			if (allTablesList.contains("conf"))
			{
				bCreate = false;
			}
			if (bCreate)
			{
				sCreationString = new String("create table conf (  " + "filename varchar(512) not NULL, "
						+ " content clob " + " )");

				stCreate = conn.prepareStatement(sCreationString);
				stCreate.execute();
				stCreate.close();
			}
			bCreate = true;
			if (allTablesList.contains("datasources"))
			{
				bCreate = false;
			}
			if (bCreate)
			{
				sCreationString = new String("create table datasources (  " + "datamodeluid varchar(36) not NULL,  "
						+ " datasourcename varchar(255) not NULL, " + " datasource clob, " + " lastupdate timestamp "
						+ " )");

				stCreate = conn.prepareStatement(sCreationString);
				stCreate.execute();
				stCreate.close();
			}
			bCreate = true;
			// An existing indexobjects table gets its status and domain columns added if they are
			// absent. Each alter is committed at once, so it survives a later rollback. A newly
			// created table already has both columns from its create statement.
			if (allTablesList.contains("indexobjects"))
			{
				bCreate = false;
				// Check for status column
				ArrayList<String> columnNames = getAllColumns(conn, "indexobjects");
				if (!columnNames.contains("status"))
				{
					PreparedStatement stCreateColumn = conn.prepareStatement("alter table indexobjects add status int default 0");
					stCreateColumn.execute();
					stCreateColumn.close();
					conn.commit();
				}
				if (!columnNames.contains("domain"))
				{
					PreparedStatement stCreateColumn = conn.prepareStatement("alter table indexobjects add domain varchar(500)");
					stCreateColumn.execute();
					stCreateColumn.close();
					conn.commit();
				}
			}

			if (bCreate)
			{
				sCreationString = new String("create table indexobjects (  " + "contentuid varchar(36) not NULL,  "
						+ " indexobject clob, " + " content blob, " + " server varchar(255), lastupdate timestamp,  domain varchar(500),  status int default 0 " + " )");

				stCreate = conn.prepareStatement(sCreationString);
				stCreate.execute();
				stCreate.close();
			}
			// Commits the tables created so far, so a failure further on cannot roll them back.
			conn.commit();

			// Runs only if the name was not among those read at the start, and after indexobjects
			// is sure to exist. Any exception from creating the index is swallowed, so a failing
			// index never aborts the schema check.
			if (!allIndexesList.contains("idxContentId"))
			{
				try
				{
					sCreationString = new String("create index idxContentId on indexobjects(contentuid)");

					stCreate = conn.prepareStatement(sCreationString);
					stCreate.execute();
					stCreate.close();
					conn.commit();
				}
				catch (Exception ex)
				{
				}

			}

			bCreate = true;
			// An existing outbox table is moved to the current layout. Domain and success are
			// added if absent, and a server column, if present, is dropped, which discards the
			// data it held.
			if (allTablesList.contains("outbox"))
			{
				bCreate = false;
				ArrayList<String> columnNames = getAllColumns(conn, "outbox");
				// domain
				if (!columnNames.contains("domain"))
				{
					PreparedStatement stCreateColumn = conn.prepareStatement("alter table outbox add domain varchar(500)");
					stCreateColumn.execute();
					stCreateColumn.close();
					conn.commit();
				}
				// Success
				if (!columnNames.contains("success"))
				{
					PreparedStatement stCreateColumn = conn.prepareStatement("alter table outbox add success int default 0");
					stCreateColumn.execute();
					stCreateColumn.close();
					conn.commit();
				}
				// Remove server
				if (columnNames.contains("server"))
				{
					PreparedStatement stCreateColumn = conn.prepareStatement("alter table outbox drop column server");
					stCreateColumn.execute();
					stCreateColumn.close();
					conn.commit();
				}
			}
			if (bCreate)
			{
				sCreationString = new String("create table outbox (  " +
						"domain varchar(500),  "
						+ "contentuid varchar(36) not NULL,  " + " indexobject clob, " + " content blob, " + " lasttry timestamp,  errormessage varchar(256), success int default 0 " + " )");

				stCreate = conn.prepareStatement(sCreationString);
				stCreate.execute();
				stCreate.close();
			}
			conn.commit();

			bCreate = true;
			// An existing employees table only needs the domain column checked, because the create
			// statement below already includes it.
			if (allTablesList.contains("employees"))
			{
				bCreate = false;
				ArrayList<String> columnNames = getAllColumns(conn, "employees");
				// domain
				if (!columnNames.contains("domain"))
				{
					PreparedStatement stCreateColumn = conn.prepareStatement("alter table employees add domain varchar(500)");
					stCreateColumn.execute();
					stCreateColumn.close();
					conn.commit();
				}
			}
			if (bCreate)
			{
				sCreationString = new String("create table employees (  " + "firstname varchar(256) not NULL,  "
						+ " lastname varchar(256) not NULL,  " + " domain varchar(500) " + " )");

				stCreate = conn.prepareStatement(sCreationString);
				stCreate.execute();
				stCreate.close();
			}
			conn.commit();

			bCreate = true;
			// Same migration as employees: an existing businessunits table gets domain added if it
			// is missing.
			if (allTablesList.contains("businessunits"))
			{
				bCreate = false;

				ArrayList<String> columnNames = getAllColumns(conn, "businessunits");
				// domain
				if (!columnNames.contains("domain"))
				{
					PreparedStatement stCreateColumn = conn.prepareStatement("alter table businessunits add domain varchar(500)");
					stCreateColumn.execute();
					stCreateColumn.close();
					conn.commit();
				}

			}
			if (bCreate)
			{
				sCreationString = new String("create table businessunits (  " + "name varchar(256) not NULL,  domain varchar(500) " + " )");

				stCreate = conn.prepareStatement(sCreationString);
				stCreate.execute();
				stCreate.close();
			}
			conn.commit();

			bCreate = true;
			if (allTablesList.contains("counters"))
			{
				bCreate = false;
			}
			if (bCreate)
			{
				sCreationString = new String("create table counters (  " + "name varchar(256) not NULL, "
						+ " datamodeluid varchar(36) not NULL, " + " prefix varchar(256), " + " value decimal(20,0) not NULL "
						+ " )");

				stCreate = conn.prepareStatement(sCreationString);
				stCreate.execute();
				stCreate.close();
			}
			conn.commit();

			bCreate = true;
			if (allTablesList.contains("templates"))
			{
				bCreate = false;
				// getAllColumns lowercases names, so the check must use templatetimestamp even
				// though the column is added as templateTimestamp. Derby reports the unquoted
				// identifier as TEMPLATETIMESTAMP, which becomes templatetimestamp and matches.
				ArrayList<String> columnNames = getAllColumns(conn, "templates");
				if (!columnNames.contains("templatetimestamp"))
				{
					PreparedStatement stCreateColumn = conn.prepareStatement("alter table templates add templateTimestamp timestamp");
					stCreateColumn.execute();
					stCreateColumn.close();
					conn.commit();
				}
				if (!columnNames.contains("domain"))
				{
					PreparedStatement stCreateColumn = conn.prepareStatement("alter table templates add domain varchar(500)");
					stCreateColumn.execute();
					stCreateColumn.close();
					conn.commit();
				}
				if (!columnNames.contains("icon"))
				{
					PreparedStatement stCreateColumn = conn.prepareStatement("alter table templates add icon varchar(255)");
					stCreateColumn.execute();
					stCreateColumn.close();
					conn.commit();
				}
			}
			if (bCreate)
			{
				sCreationString = new String("create table templates (  " + "name varchar(50), " + " url varchar(255), "
						+ " filename varchar(255), " + " majorVersion integer, " + " minorVersion integer, "
						+ " uid varchar(36), " + " datamodeluid varchar(36), " + " columnWidth clob, "
						+ " templateTimestamp timestamp, " + " domain varchar(500), " + " icon varchar(255) " + " )");

				stCreate = conn.prepareStatement(sCreationString);
				stCreate.execute();
				stCreate.close();
			}
			conn.commit();

			// Placed after the templates block, so the table it indexes exists even on a fresh
			// database. Failures are ignored, like the other index creations.
			if (!allIndexesList.contains("idxTemplateName"))
			{
				try
				{
					sCreationString = new String("create index idxTemplateName on templates(name)");

					stCreate = conn.prepareStatement(sCreationString);
					stCreate.execute();
					stCreate.close();
					conn.commit();
				}
				catch (Exception ex)
				{
				}

			}

			bCreate = true;
			if (allTablesList.contains("indexes"))
			{
				bCreate = false;
			}
			if (bCreate)
			{
				sCreationString = new String("create table indexes (  " + "folderid varchar(50), "
						+ " contentuid varchar(50), " + " lastchange timestamp, " + " domain varchar(500), " + " indexobject clob" + " )");

				stCreate = conn.prepareStatement(sCreationString);
				stCreate.execute();
				stCreate.close();
			}
			conn.commit();

			// Unlike the earlier blocks, this domain check runs whether or not the table was just
			// created. For a new table the column is already in the create statement, so no alter
			// runs.
			ArrayList<String> columnNames = getAllColumns(conn, "indexes");
			// domain
			if (!columnNames.contains("domain"))
			{
				PreparedStatement stCreateColumn = conn.prepareStatement("alter table indexes add domain varchar(500)");
				stCreateColumn.execute();
				stCreateColumn.close();
				conn.commit();
			}

			// Three indexes are built on the indexes table: folderid with lastchange descending,
			// folderid alone, and folderid with contentuid. Each is tried only when its name is
			// absent, and each one's failure is ignored on its own.
			if (!allIndexesList.contains("idxFolderId"))
			{
				try
				{
					sCreationString = new String("create index idxFolderId on indexes(folderid, lastchange desc)");

					stCreate = conn.prepareStatement(sCreationString);
					stCreate.execute();
					stCreate.close();
					conn.commit();
				}
				catch (Exception ex)
				{
				}

			}
			if (!allIndexesList.contains("idxFolderId2"))
			{
				try
				{
					sCreationString = new String("create index idxFolderId2 on indexes(folderid)");

					stCreate = conn.prepareStatement(sCreationString);
					stCreate.execute();
					stCreate.close();
					conn.commit();
				}
				catch (Exception ex)
				{
				}

			}
			if (!allIndexesList.contains("idxFolderAndContentId"))
			{
				try
				{
					sCreationString = new String("create index idxFolderAndContentId on indexes(folderid, contentuid)");

					stCreate = conn.prepareStatement(sCreationString);
					stCreate.execute();
					stCreate.close();
					conn.commit();
				}
				catch (Exception ex)
				{
				}

			}
			// Although it sits among the indexes-table indexes, this one is on
			// templates(datamodeluid), which exists by this point.
			if (!allIndexesList.contains("idxDataModelId"))
			{
				try
				{
					sCreationString = new String("create index idxDataModelId on templates(datamodeluid)");

					stCreate = conn.prepareStatement(sCreationString);
					stCreate.execute();
					stCreate.close();
					conn.commit();
				}
				catch (Exception ex)
				{
				}

			}

			bCreate = true;
			if (allTablesList.contains("searchpattern"))
			{
				bCreate = false;
			}
			if (bCreate)
			{
				sCreationString = new String("create table searchpattern (  " + "folderid varchar(50), "
						+ " isor varchar(10), " + " lastchange timestamp, " + " searchpattern clob" + " )");

				stCreate = conn.prepareStatement(sCreationString);
				stCreate.execute();
				stCreate.close();
			}
			// domain of the view, so the views of one server can be read and dropped together
			columnNames = getAllColumns(conn, "searchpattern");
			if (!columnNames.contains("domain"))
			{
				PreparedStatement stCreateColumn = conn.prepareStatement("alter table searchpattern add domain varchar(500)");
				stCreateColumn.execute();
				stCreateColumn.close();
				conn.commit();
			}
			bCreate = true;
			if (allTablesList.contains("folderinfo"))
			{
				bCreate = false;
			}
			if (bCreate)
			{
				sCreationString = new String("create table folderinfo (  " + "folderid varchar(50), "
						+ " lastchange timestamp " + " )");

				stCreate = conn.prepareStatement(sCreationString);
				stCreate.execute();
				stCreate.close();
			}
			bCreate = true;
			// Created with a commit right away; the fallbackip check that follows then runs for
			// both old and new tables.
			if (allTablesList.contains("exsoflowservers"))
			{
				bCreate = false;
			}
			if (bCreate)
			{
				sCreationString = new String("create table exsoflowservers (  " + "servername varchar(500) not NULL,"
						+ "  domain varchar(500)," + "  publicport varchar(255) not NULL," + "  managementport varchar(255) not NULL," + "  certificateport varchar(255) not NULL,"
						+ "  comment varchar(500) not NULL "
						+ " )");

				stCreate = conn.prepareStatement(sCreationString);
				stCreate.execute();
				stCreate.close();
				conn.commit();
			}
			// Add fields
			columnNames = getAllColumns(conn, "exsoflowservers");
			// fallbackip is not in the create statement above, so this alter also runs on every
			// freshly created exsoflowservers table.
			if (!columnNames.contains("fallbackip"))
			{
				PreparedStatement stCreateColumn = conn.prepareStatement("alter table exsoflowservers add fallbackip varchar(500)");
				stCreateColumn.execute();
				stCreateColumn.close();
				conn.commit();
			}

			bCreate = true;
			if (allTablesList.contains("certs"))
			{
				bCreate = false;
			}
			if (bCreate)
			{
				sCreationString = new String("create table certs (  " + "name varchar(500) not NULL,"
						+ "  domain varchar(500)," + "  preferred smallint," + "  active smallint," + "  certificateData clob," + "  X509Certificate clob " + " )");

				stCreate = conn.prepareStatement(sCreationString);
				stCreate.execute();
				stCreate.close();
			}
			bCreate = true;
			if (allTablesList.contains("favoritefolders"))
			{
				bCreate = false;
			}
			if (bCreate)
			{
				sCreationString = new String("create table favoritefolders (  " + "cn varchar(500) not NULL,"
						+ "  folderId varchar(500) not NULL " + " )");

				stCreate = conn.prepareStatement(sCreationString);
				stCreate.execute();
				stCreate.close();
			}
			// favoritefolders is created without a domain column, so the alter below runs right
			// after a fresh creation as well as on old tables.
			columnNames = getAllColumns(conn, "favoritefolders");
			// domain
			if (!columnNames.contains("domain"))
			{
				PreparedStatement stCreateColumn = conn.prepareStatement("alter table favoritefolders add domain varchar(500)");
				stCreateColumn.execute();
				stCreateColumn.close();
				conn.commit();
			}
			bCreate = true;
			if (allTablesList.contains("folders"))
			{
				bCreate = false;
			}
			if (bCreate)
			{
				sCreationString = new String("create table folders (  " + "domain varchar(500),"
						+ "  foldername varchar(500)," + "  folderid varchar(50)," + "  parentid varchar(50)," + "  expirationdate timestamp," + "  folderobject clob" + " )");

				stCreate = conn.prepareStatement(sCreationString);
				stCreate.execute();
				stCreate.close();
			}
			bCreate = true;
			if (allTablesList.contains("versions"))
			{
				bCreate = false;
			}
			if (bCreate)
			{
				sCreationString = new String("create table versions (  version varchar(50)," + "  releasedate timestamp," + "  firstused timestamp," + "  osuser varchar(50)" + " ) ");

				stCreate = conn.prepareStatement(sCreationString);
				stCreate.execute();
				stCreate.close();
			}
			bCreate = true;
			if (allTablesList.contains("filefolders"))
			{
				bCreate = false;
			}
			if (bCreate)
			{
				sCreationString = new String("create table filefolders (  domain varchar(500),"
						+ "  foldername varchar(500)," + "  folderid varchar(50)," + "  parentid varchar(50)," + "  expirationdate timestamp," + "  folderobject clob" + " )");

				stCreate = conn.prepareStatement(sCreationString);
				stCreate.execute();
				stCreate.close();

			}
			// Add owner column
			columnNames = getAllColumns(conn, "filefolders");
			// filefolders is likewise created without owner, so the column is always added by
			// alter on a new table.
			if (!columnNames.contains("owner"))
			{
				PreparedStatement stCreateColumn = conn.prepareStatement("alter table filefolders add owner varchar(500)");
				stCreateColumn.execute();
				stCreateColumn.close();
				conn.commit();
			}
			bCreate = true;
			if (allTablesList.contains("editedattachments"))
			{
				bCreate = false;
			}
			if (bCreate)
			{
				sCreationString = new String("create table editedattachments (  domain varchar(500),"
						+ "  formuid varchar(500)," + "  filename varchar(500)," + "  starttime timestamp," + "  modificationtime timestamp"
						+ " )");
				stCreate = conn.prepareStatement(sCreationString);
				stCreate.execute();
				stCreate.close();
			}

			// Commits anything still open; only after this does the flag let later calls skip the
			// whole check.
			conn.commit();

			tablesChecked = true;
			return sbLog;

		}
		catch (Exception ex)
		{
			// Undoes uncommitted work and clears the flag so the next call repeats the full check
			// instead of returning early.
			conn.rollback();
			tablesChecked = false;
			new ErrorHandler(ex).show();
			// The caller gets both the ErrorHandler display and this exception, whose message is
			// the last create text followed by the original message.
			throw new SQLException(sCreationString + "\r\n" + ex.getMessage());

		}
		finally
		{
			// Any exception while closing the last statement is ignored, including when no
			// statement was ever prepared. This keeps the return value or the thrown SQLException
			// unchanged.
			try
			{
				stCreate.close();
			}
			catch (Exception ex)
			{

			}
		}
	}

	/**
	 * Returns the column names of one table, lowercased. The name is uppercased for the lookup
	 * because Derby stores unquoted identifiers in upper case. The schema pattern % matches every
	 * schema. A table that does not exist yields an empty list, and any failure is shown through
	 * ErrorHandler and rethrown as SQLException.
	 */
	ArrayList<String> getAllColumns(Connection conn, String tableName) throws SQLException
	{
		ArrayList<String> columnNames = new ArrayList<String>();
		try
		{
			DatabaseMetaData metaData = conn.getMetaData();
			ResultSet rsColumns = metaData.getColumns("%", "%", tableName.toUpperCase(), "%");
			while (rsColumns.next())
			{
				String columnName = rsColumns.getString("COLUMN_NAME");
				columnNames.add(columnName.toLowerCase());
			}
			rsColumns.close();
		}
		catch (Exception ex)
		{
			new ErrorHandler(ex).show();
			throw new SQLException(ex);
		}

		return columnNames;
	}

	/**
	 * Lists only base tables of type TABLE, which leaves out views and system tables, in schema
	 * SA, lowercased. SA is the default schema Derby gives a connection opened as user sa, the
	 * user DataCacheConnectionPool connects with. A failure while closing the result set is
	 * rethrown from the finally block as an SQLException.
	 */
	ArrayList<String> getAllTables(Connection conn) throws SQLException
	{
		ArrayList<String> allTablesList = new ArrayList<String>();
		ResultSet rsTest = null;
		try
		{
			rsTest = conn.getMetaData().getTables("%", "SA", "%", new String[] { "TABLE" });
			while (rsTest.next())
			{
				allTablesList.add(rsTest.getString("TABLE_NAME").toLowerCase());
			}
		}
		finally
		{
			try
			{
				rsTest.close();
			}
			catch (Exception ex)
			{
				throw new SQLException("Exception reading table metadata: " + ex);
			}
		}
		return allTablesList;
	}

	/**
	 * Drops cache tables and then recreates them empty. The flag is cleared first so the closing
	 * createTablesIfNecessary call does not return early. With full true every table but versions
	 * is dropped. Otherwise certs, conf, counters, exsoflowservers, favoritefolders, indexes and
	 * versions are kept. For example, a partial reset over datamodels, conf and templates drops
	 * datamodels and templates, keeps conf, and then recreates both dropped tables.
	 */
	public void resetLocalCache(Connection conn, boolean full) throws SQLException
	{
		try
		{
			tablesChecked = false;

			ArrayList<String> allTablesList = getAllTables(conn);
			Iterator<String> allTablesIterator = allTablesList.iterator();
			String table;
			while (allTablesIterator.hasNext())
			{
				table = allTablesIterator.next();
				if (full)
				{
					if (!table.equalsIgnoreCase("versions"))
					{
						PreparedStatement stDrop = conn.prepareStatement("drop table " + table);
						stDrop.executeUpdate();
						stDrop.close();
						// Each drop is committed at once, so the rollback in the catch block
						// cannot bring back a table that is already dropped.
						conn.commit();
					}
				}
				else
				{
					// Do not delete any conf or certificate user settings
					if (!table.equalsIgnoreCase("certs") && !table.equalsIgnoreCase("conf") && !table
							.equalsIgnoreCase("counters") && !table.equalsIgnoreCase("exsoflowservers") && !table
									.equalsIgnoreCase("favoritefolders") && !table.equalsIgnoreCase("indexes") && !table
											.equalsIgnoreCase("versions"))
					{
						PreparedStatement stDrop = conn.prepareStatement("drop table " + table);
						stDrop.executeUpdate();
						stDrop.close();
						conn.commit();
					}

				}
			}
			// Now again create everything fresh
			createTablesIfNecessary(conn);
		}
		catch (Exception ex)
		{
			// Any failure, including one rethrown by createTablesIfNecessary, ends here. Only its
			// text is kept in the new message, not the exception as a cause.
			conn.rollback();
			throw new SQLException("Exception checking version: " + ex);
		}

	}

}
