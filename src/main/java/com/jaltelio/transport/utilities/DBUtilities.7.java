package com.jaltelio.transport.utilities;
import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.jaltelio.transport.def.JobBundleDef;
import com.jaltelio.transport.def.JobDef;
import com.jaltelio.transport.def.LogEntry;
import com.mongodb.CommandResult;
import com.mongodb.DB;
import com.mongodb.MongoClient;
import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

public class DBUtilities
{
	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
	private LogUtilities logUtilities = new LogUtilities();

	/** Sucht aus der Log-Tabelle alle Meldungen seit gestern (<= 24 Stunden!) heraus und gibt sie als Log-Text zurück...
	 * @return Text Log-String.
	 * @throws Exception Fehler.
	 */
	public String getLogForMail() throws Exception
	{
		StringBuffer sbLog = new StringBuffer();

		// Uses dateTimeFormat, so the header carries the time of day as well as the date.
		sbLog.append("ExsoFlow.Transport. Logdatei f\u00fcr " + dateTimeFormat.format(new java.sql.Date(System.currentTimeMillis())));
		sbLog.append("\r\n");
		sbLog.append("Meldungen seit " + dateTimeFormat.format(new java.sql.Date(System.currentTimeMillis() - 24 * 3600 * 1000)) + "\r\n");
		
		int[] logMessageCount = getLogMessageCount();
		// Error and warning are printed first although they sit at indices 2 and 3; the order of
		// the lines does not follow the array order.
		sbLog.append(String.valueOf(logMessageCount[2]) + "\tError\r\n");		
		sbLog.append(String.valueOf(logMessageCount[3]) + "\tWarnung\r\n");		
		sbLog.append(String.valueOf(logMessageCount[0]) + "\tOk\r\n");		
		sbLog.append(String.valueOf(logMessageCount[1]) + "\tInfo\r\n");		
		sbLog.append("\r\n");
		sbLog.append("Bitte beachten: die Anzeige der Anzahl bezieht sich immer auf die Anzahl verschiedener (!) Meldungen. ");
		sbLog.append("Wenn also '10 Ok' angezeigt wird, so bedeutet dies, dass es zehn verschiedene Meldungen mit dem Status 'Ok' gab.");
		sbLog.append("Das Feld l\u00e4sst also keinen R\u00fcckschluss darauf zu, wie oft bestimmte Jobs (erfolgreich) ausgef\u00fchrt wurden, da");
		sbLog.append("derselbe Job auch immer dieselbe Meldung abgibt und daher nur als '1' gez\u00e4hlt wird.");
		sbLog.append("\r\n");
		
		// Message text is appended only for errors and warnings; Ok and Info appear as counts
		// only.
		if(logMessageCount[2] > 0)
			sbLog.append(getMessages(2));

		if(logMessageCount[3] > 0)
			sbLog.append(getMessages(3));
		
		// Mongo-Statistiken eintragen:
		String sMongo = getServerProperty("mongoActive","false");
		sbLog.append("\r\n++++++++++ MONGODB ++++++++++");
		sbLog.append("\r\nMongoDB activated: " + sMongo);
		// Any value other than "true" (ignoring case) counts as inactive.
		boolean mongoActive = new Boolean(sMongo).booleanValue();
		if(mongoActive) {
			sbLog.append("\r\n");
			
			String sVersion = "unknown";
			String sDriverVersion = "unknown";
			// A failure to reach MongoDB must not stop the mail text, so every Throwable falls
			// back to the version text "unknown.".
			try {
				SystemUtilities systemUtilities = SystemUtilities.getInstance();
				MongoClient mongo = systemUtilities.getMongoClient();
				DB db = mongo.getDB(systemUtilities.getMongoDBName());
				CommandResult commandResult = db.command("buildInfo");
				sVersion = commandResult.getString("version");
			} catch (Throwable ignore) {
				sVersion = "unknown.";
			}
						
			sbLog.append("current mongo version is " + sVersion + "." +"\r\n\r\n");
			
			ArrayList<MongoStatistics> folderStatistics = getAllStatistics();
			Iterator<MongoStatistics> statIterator = folderStatistics.iterator();
			while(statIterator.hasNext()) {
				MongoStatistics statistics = statIterator.next();
				// A local formatter per entry; it shadows the date-only field of the same name, so
				// the timestamp here includes the time.
				SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
				sbLog.append("Folder " + statistics.getFolderId() + ", Query " + statistics.getQueryId() + ": " + "\r\n\t" +
						"number of accesses: " + statistics.getAccessCount() + ", average: " + statistics.getAverageaccess() +
						"ms, last: " + statistics.getLastaccess() + "ms, time: " + dateFormat.format(statistics.getTimestamp()) + "\r\n");
			}
		}

		// Derby-Log eintragen:
		sbLog.append("\r\n\r\n++++++++++ DERBYDB ++++++++++\r\n");

		Connection derbyConn = null;
		try {
			derbyConn = getDerbyConnection(false);
			
			ResultSet rsSchema = derbyConn.getMetaData().getSchemas();
			
			while(rsSchema.next()) {
				String schemaName = rsSchema.getString("TABLE_SCHEM");
				
				sbLog.append("Schema " + schemaName + ":\r\n");
				
				ResultSet rsTest = derbyConn.getMetaData().getTables("%", schemaName, "%", new String[] {"TABLE"});

				while(rsTest.next()) {
					String sTable = rsTest.getString("TABLE_NAME");
					sbLog.append("\t" + sTable + "\r\n");
				}
				rsTest.close();
				sbLog.append("\r\n");
			}

			rsSchema.close();
		} catch (Exception ex) {
			// Errors while listing the Derby schemas go into the text itself, so the mail is still
			// produced.
			sbLog.append(ex);
		} finally {
			// If getDerbyConnection threw, derbyConn is still null and close() throws; that is
			// swallowed here.
			try {
				derbyConn.close();
			} catch (Exception ex) {
			}
		}
		
		return sbLog.toString();
	}

	/** Ermittelt, wieviele unterschiedliche Meldungen der letzten 24 Stunden es je Status gab...
	 * @return Array der Meldungen je Status (0: OK, 1: Info, 2: Error, 3: Warning)...
	 */
	public int[] getLogMessageCount()
	{
		// On any database error the remaining slots stay 0, so callers cannot tell "no messages"
		// from a failed query.
		int[] nLogCount = new int[4];
		Connection conn = null;
		try {
			conn = getDerbyConnection(false);
			
			PreparedStatement stLog = conn.prepareStatement("select count(distinct c_message) from log where dt_tmstmp > ? and i_state = ? ");
				
			// The cutoff is a rolling 24 hours before now, not calendar midnight; 24 * 3600 * 1000
			// = 86,400,000 ms still fits in an int.
			stLog.setTimestamp(1, new Timestamp(System.currentTimeMillis() - (24 * 3600 * 1000)));

			// Runs the same statement once per state 0 to 3, so each array slot i holds the count
			// for i_state = i; the loop and the array size of 4 must stay in step.
			for(int i = 0; i < nLogCount.length; i++) {
				stLog.setInt(2, i);
				ResultSet rsLog = stLog.executeQuery();
				if(rsLog.next())
					nLogCount[i] = rsLog.getInt(1);
				rsLog.close();
			}
			stLog.close();
		} catch(Exception ex) {
			try {
				conn.rollback();
			} catch (Exception ignore) {
			}
		} finally {
			try {
				conn.close();
			} catch(Throwable ignore) {
			}
		}		
		return nLogCount;
	}
	
	/** Sucht aus der Log-Tabelle alle Meldungen seit gestern (<= 24 Stunden!) heraus und gibt sie als Log-Text zurück...
	 * @param nState State, nLevel: 2 (Error), 3 (Warning)...
	 * @return Text Log-String.
	 */
	public String getMessages(int nState)
	{
		StringBuffer sbMessage = new StringBuffer();
		// An unknown state adds no heading, but its messages are still listed.
		if(nState == LogEntry.STATE_ERROR)
			sbMessage.append("Status 'Error':\r\n\r\n");
		else if(nState == LogEntry.STATE_WARNING)
			sbMessage.append("Status 'Warning':\r\n\r\n");
		else if(nState == LogEntry.STATE_OK)
			sbMessage.append("Status 'Ok':\r\n\r\n");
		else if(nState == LogEntry.STATE_INFO)
			sbMessage.append("Status 'Info':\r\n\r\n");
			
		
		Connection conn = null;
		try {
			conn = getDerbyConnection(false);
			
			// distinct means a message that repeats many times in the 24 hours appears only once.
			PreparedStatement stLog = conn.prepareStatement("select distinct c_message from log where dt_tmstmp > ? and i_state = ? ");
				
			stLog.setTimestamp(1, new Timestamp(System.currentTimeMillis() - (24 * 3600 * 1000)));
			stLog.setInt(2, nState);

			ResultSet rsLog = stLog.executeQuery();

			while(rsLog.next()) {
				sbMessage.append(rsLog.getString(1) + "\r\n\r\n");
			}
			rsLog.close();
			stLog.close();
		} catch(Exception ex) {
			// Errors are swallowed, so the caller gets at most the heading.
			try {
				conn.rollback();
			} catch (Exception ignore) {
			}
		} finally {
			try {
				conn.close();
			} catch(Throwable ignore) {
			}
		}
			
		return sbMessage.toString();
	}    

	/** Entfernt sämtliche Tabellen in der DerbyDB, mit der Ausnahme derjenigen, die Standard-Tabellen aus ExsoFlow sind (Log, Scheduler etc.)...
	 * @throws SQLException Fehler.
	 */
	public String cleanUpDatabase() throws SQLException
	{
		Connection derbyConn = null;
		StringBuffer droppedTables = new StringBuffer();
		
		droppedTables.append("Cleaning up local database.");
		
		ArrayList<String> schemaNames = new ArrayList<String>();
		ArrayList<String> tablesToDrop = new ArrayList<String>();
		try {
			derbyConn = getDerbyConnection();

			// With autocommit off, the session delete becomes durable only through the explicit
			// commit below.
			derbyConn.setAutoCommit(false);
			
			// Alle Sessions aufräumen:
			PreparedStatement stClearSessions = derbyConn.prepareStatement("delete from session");
			stClearSessions.executeUpdate();
			stClearSessions.close();
			derbyConn.commit();
			
			// Schema names are collected first and the connection closed, so each schema can then
			// be handled on a fresh connection of its own.
			ResultSet rsSchema = derbyConn.getMetaData().getSchemas();
			
			while(rsSchema.next()) {
				String schemaName = rsSchema.getString("TABLE_SCHEM");
				schemaNames.add(schemaName);
			}
			rsSchema.close();

		} finally {
			try {
				derbyConn.close();
			} catch (Exception ignore) {
			}
		}
		
		Iterator<String> schemaIterator = schemaNames.iterator();
		while(schemaIterator.hasNext()) {
			try {
				derbyConn = getDerbyConnection();
				derbyConn.setAutoCommit(false);

				String schemaName = schemaIterator.next();
				// Only schemas whose names start with "JB", ignoring case, are touched; every
				// other schema is left as it is.
				if(schemaName.toUpperCase().startsWith("JB")) {
					tablesToDrop.clear();
					droppedTables.append("\r\ncleaning up database schema " + schemaName + ".\r\n");
				
					ResultSet rsTest = derbyConn.getMetaData().getTables("%", schemaName, "%", new String[] {"TABLE"});

					while(rsTest.next()) {
						String sTable = rsTest.getString("TABLE_NAME");
						// Löschen erlaubt?
						if(!sTable.equalsIgnoreCase("log") && !sTable.equalsIgnoreCase("scheduler") && !sTable.equalsIgnoreCase("settings") &&
								!sTable.equalsIgnoreCase("runheaders") && !sTable.equalsIgnoreCase("webservices") && !sTable.equalsIgnoreCase("connections") &&
								!sTable.equalsIgnoreCase("plugins") && !sTable.equalsIgnoreCase("license") && !sTable.equalsIgnoreCase("session") &&
								!sTable.equalsIgnoreCase("mongostat") && !sTable.equalsIgnoreCase("versions") && !sTable.equalsIgnoreCase("remotesql")
								&& !sTable.equalsIgnoreCase("remotesqlpermission") && !sTable.equalsIgnoreCase("filemoverarchive") && !sTable.equalsIgnoreCase("jobdata")
								&& !sTable.equalsIgnoreCase("printeriplist") && !sTable.equalsIgnoreCase("updates") && !sTable.equalsIgnoreCase("webservicecheck")) {
							tablesToDrop.add(sTable);
						}
					}
					rsTest.close();
					derbyConn.commit();

					if(tablesToDrop.size() > 0) {
						droppedTables.append("dropping local resultsets:");
						
						Iterator<String> iTables = tablesToDrop.iterator();
						while(iTables.hasNext()) {
							String sTable = iTables.next();
							// A single table that cannot be dropped is reported and the remaining
							// tables are still tried.
							try {
								dropTable(derbyConn, schemaName, sTable);
								droppedTables.append("\r\n" + sTable);
							} catch (Exception ex) {
								droppedTables.append("\r\n" + sTable + " cannot be dropped: " + ex);
							}
						}
					}
					
					droppedTables.append("\r\ndropping local schema " + schemaName);
					try {
						// restrict makes Derby refuse the drop while objects remain, for example
						// kept standard tables; that failure is only reported.
						PreparedStatement stDropSchema = derbyConn.prepareStatement("drop schema " + schemaName + " restrict");
						stDropSchema.execute();
						stDropSchema.close();
						derbyConn.commit();
					} catch (Exception ex) {
						droppedTables.append(" failed: " + ex);
					}
				}
			} catch (Exception ex) {
				// Any other error aborts the loop over the remaining schemas and loses the text
				// gathered so far.
				throw new SQLException(ex.getMessage());
			} finally {
				try {
					// A failing commit falls back to rollback; a failure there escapes from the
					// finally block.
					derbyConn.commit();
				} catch(Exception ignore) {
					derbyConn.rollback();
				}
				
				try {
					derbyConn.close();
				} catch (Exception ex) {
					droppedTables.append("\r\nAttention: connection cannot be closed: " + ex);
				}
			}
		}			
			
		return droppedTables.toString();
	}

	/** Entfernt lokale Tabellen in der DerbyDB, die zu dem übergebenen JobBundle gehören...
	 * @param bundleDef JobBundle.
	 * @throws SQLException Fehler.
	 */
	public String cleanUpDataBase(JobBundleDef bundleDef) throws SQLException
	{
		Connection derbyConn = null;
		// The table names are the job names of the bundle, looked up in the schema derived from
		// the bundle.
		String schemaName = DBUtilities.getInstance().getSchemaNameFromJobBundleDef(bundleDef);
		
		StringBuffer droppedTables = new StringBuffer();
		
		Vector<String> tablesToDrop = new Vector<String>();
		
		Vector<JobDef> jobVector = bundleDef.getJobs();
		Iterator<JobDef> jobIterator = jobVector.iterator();
		while(jobIterator.hasNext()) {
			JobDef jobDef = jobIterator.next();
			tablesToDrop.add(jobDef.getJobName());
		}
		
		try {
			derbyConn = getDerbyConnection(false);

			// Tabellen sofort removen:
			if(tablesToDrop.size() > 0) {
				droppedTables.append("L\u00f6sche lokale ResultSets f\u00fcr JobBundle " + bundleDef.getName() + ":\r\n");
			}
			Iterator<String> iTables = tablesToDrop.iterator();
			while(iTables.hasNext()) {
				String sTable = iTables.next();
				try {
					dropTable(derbyConn, schemaName, sTable);
					droppedTables.append("\r\n" + sTable);
				} catch (Exception ex) {
					droppedTables.append("\r\n" + sTable + " cannot be dropped: " + ex);
				}
			}
		} catch (Exception ex) {
			throw new SQLException(ex.getMessage());
		} finally {
			try {
				derbyConn.close();
			} catch (Exception ignore) {
			}
		}
			
		return droppedTables.toString();
	}

	/** Entfernt Inhalte von lokalen Tabellen in der DerbyDB, die zu dem übergebenen JobBundle gehören...
	 * @param bundleDef JobBundle.
	 * @throws SQLException Fehler.
	 */
	public String clearTables(JobBundleDef bundleDef) throws SQLException
	{
		Connection derbyConn = null;
		StringBuffer droppedTables = new StringBuffer();
		
		Vector<String> tablesToDrop = new Vector<String>();
		
		Vector<JobDef> jobVector = bundleDef.getJobs();
		Iterator<JobDef> jobIterator = jobVector.iterator();
		while(jobIterator.hasNext()) {
			JobDef jobDef = jobIterator.next();
			tablesToDrop.add(jobDef.getJobName());
		}
		
		try {
			derbyConn = getDerbyConnection(false);

			// Tabellen sofort entleeren:
			if(tablesToDrop.size() > 0) {
				droppedTables.append("L\u00f6sche gespeicherte Inhalte f\u00fcr JobBundle " + bundleDef.getName() + ":\r\n");
			}
			Iterator<String> iTables = tablesToDrop.iterator();
			while(iTables.hasNext()) {
				String sTable = iTables.next();
				// The table name is concatenated into the SQL unquoted; each table is committed on
				// its own, so an error partway leaves the earlier ones emptied.
				PreparedStatement stDelete = derbyConn.prepareStatement("delete from " + sTable);
				stDelete.executeUpdate();
				derbyConn.commit();
				
				droppedTables.append("\r\n" + sTable);
			}
		} catch (Exception ex) {
			// A failure on one table stops the clearing of the tables after it.
			throw new SQLException(ex.getMessage());
		} finally {
			try {
				derbyConn.close();
			} catch (Exception ignore) {
			}
		}

		return droppedTables.toString();
	}

	/** Proof for the first execution of the current day and generates a summary in the log.
	 * It also sets the server property 'lastStatus'.
	 * @throws Exception Error.
	 */
	public void createDailyStatus() throws Exception
	{
		String lastStatus = getServerProperty("lastStatus","");
		boolean bCreate = false;
		// An empty lastStatus, as on the first run, always triggers a summary.
		if(lastStatus.equals(""))
			bCreate = true;
		else {
			// lastStatus holds only a date, which parses to midnight; the summary is created once
			// that midnight lies more than 24 hours back. Example: status "01.03.2024" is due from
			// 02.03.2024 00:00:01, that is, on the first run of the next day.
			Date dLog = dateFormat.parse(lastStatus);
			if(dLog.getTime() < System.currentTimeMillis() - 24 * 3600 * 1000)
				bCreate = true;
		}
		
		if(bCreate) {
			StringBuffer statusBuffer = new StringBuffer();
			
			String sNow = dateFormat.format(new java.sql.Date(System.currentTimeMillis()));
			statusBuffer.append("Status for " + sNow + ":\r\n");
			
			Vector<Object[]> allTasks = getSchedulerTasks();
			Iterator<Object[]> iAllTasks = allTasks.iterator();
			while(iAllTasks.hasNext()) {
				Object[] oTask = iAllTasks.next();
				statusBuffer.append("JobBundle " + String.valueOf(oTask[0]) + ", " + String.valueOf(oTask[1]) + ": ");
				statusBuffer.append("\r\n  Status ");
				// Index 2 of a task row is the enabled flag; only the text "1" counts as enabled.
				if(String.valueOf(oTask[2]).equals("1"))
					statusBuffer.append("enabled");
				else
					statusBuffer.append("disabled");
				
				statusBuffer.append(",\r\n  next execution: " + String.valueOf(oTask[3]));
				statusBuffer.append(",\r\n  last execution: " + String.valueOf(oTask[4]));
				statusBuffer.append("\r\n");
			}
			
			// The summary is logged with state 0, which is the Ok slot in getLogMessageCount.
			logUtilities.addLogEntry(new LogEntry(0, "system", 0, statusBuffer.toString()));
			
			// Mongo-Statistiken eintragen:
			boolean mongoActive = new Boolean(getServerProperty("mongoActive","false")).booleanValue();
			if(mongoActive) {
				StringBuffer sbMessage = new StringBuffer();
				
				ArrayList<MongoStatistics> folderStatistics = getAllStatistics();
				Iterator<MongoStatistics> statIterator = folderStatistics.iterator();
				while(statIterator.hasNext()) {
					MongoStatistics statistics = statIterator.next();
					SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
					sbMessage.append("Folder " + statistics.getFolderId() + ", Query " + statistics.getQueryId() + ": " + "\r\n\t" +
							"number of accesses: " + statistics.getAccessCount() + ", average: " + statistics.getAverageaccess() +
							"ms, last: " + statistics.getLastaccess() + "ms, time: " + dateFormat.format(statistics.getTimestamp()) + "\r\n");
				}
				logUtilities.addLogEntry(new LogEntry(0, "mongoStatistics", LogEntry.STATE_INFO, sbMessage.toString()));
			}

			// Set before the backups, so a failing backup does not repeat the summary on the next
			// run.
			setServerProperty("lastStatus", sNow);

			// Backup failures are ignored so that one backup cannot keep the other from running.
			try {
				String sMongoBackup = getServerProperty("mongoBackup","false");
				boolean bMongoBackup = new Boolean(sMongoBackup).booleanValue();
				if(bMongoBackup) {
					SystemUtilities.getInstance().createMongoOnlineBackup();
				}
			} catch (Exception ignore) {
			}
			
			try {
				String sDerbyBackup = getServerProperty("derbyBackup","false");
				boolean bDerbyBackup = new Boolean(sDerbyBackup).booleanValue();
				if(bDerbyBackup) {
					String sDerbyBackupPath = getServerProperty("derbyBackupPath","");
					// With no configured path the backup goes to a "backup" folder in the user
					// directory, and the separator is added only when missing.
					if(sDerbyBackupPath.equals("")) {
						String sSep = System.getProperty("file.separator");
						sDerbyBackupPath = EXSOSystemFunctions.getUserDir();
						if(!sDerbyBackupPath.endsWith(sSep))
							sDerbyBackupPath += sSep;
						sDerbyBackupPath += ("backup" + sSep);
						if(!(new File(sDerbyBackupPath)).exists()) {
							try {
								(new File(sDerbyBackupPath)).mkdir();
							} catch(Exception ignore) {
							}
						}
					}
					createDerbyOnlineBackup(sDerbyBackupPath);
					// Old backup files are pruned only after a backup was made.
					FileUtilities.getInstance().killOldBackupFiles(new File(sDerbyBackupPath));
				}
			} catch (Exception ignore) {
			}
		}
	}
}
