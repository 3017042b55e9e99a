/*
 * Writes job log entries to the embedded Derby table log, reads them back for display or a web
 * service, and keeps the table bounded. addLogEntry inserts one row, commits, then calls cutLog on
 * the same connection so that only about the newest 50000 rows remain; error entries are also
 * appended to a daily text file by writeLogToFile. The getLogEntries variants return rows as
 * Object[8] arrays, and the getLogEntriesForWebService variants turn those arrays back into
 * LogEntry objects. Database and file failures are swallowed, so callers get no entry or an empty
 * result instead of an exception.
 */
package com.jaltelio.transport.utilities;

import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.jaltelio.transport.def.LogEntry;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class LogUtilities {
	
	private static LogUtilities instance=null;
	
	/**
	 * Formats the timestamp column as text in getLogEntries and parses it back in
	 * getLogEntriesForWebService, so the two must keep the same pattern. Because the pattern has
	 * no milliseconds, they are lost on the way back.
	 */
	private SimpleDateFormat dateTimeFormat=new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");  
	private SimpleDateFormat dateFormat=new SimpleDateFormat("dd.MM.yyyy");  
	private SimpleDateFormat timeFormat=new SimpleDateFormat("HH:mm");  
	/**
	 * Only addLogEntry reads this field: any value above 0 drops info entries. getLogLevel reports
	 * the level held by DBUtilities, not this field.
	 */
	private int nLogLevel=LogUtilities.LOG_LEVEL_FULL;
	
	public static int LOG_LEVEL_FULL=0;
	public static int LOG_LEVEL_SHORT=1;
	public static int LOG_LEVEL_DEBUG=2;
	
	/**
	 * Makes sure the log folder used by writeLogToFile exists. A failure is ignored here and shows
	 * up later only as a swallowed write error.
	 */
	public LogUtilities() {
		
		try {
			
			EXSOSystemFunctions.createFolder("log");
			
		} catch (Exception ex) {
		
		}
		
	}
	
	/**
	 * Builds a new instance on each call, so the log folder check in the constructor runs again
	 * each time.
	 */
	public LogUtilities getInstance() {
		
		return new LogUtilities();
		
	}
	
	public void addLogEntry(LogEntry logEntry) throws SQLException 
	{
		
		if (nLogLevel>0 && logEntry.getState()==LogEntry.STATE_INFO)
			return;
		
		Connection conn=null;

		
		try {
			
			// The connection comes from DBUtilities rather than this class's deprecated
			// getDerbyConnection, and autocommit is handled by the explicit commit and rollback
			// below.
			conn=new DBUtilities().getDerbyConnection(false);
			

			PreparedStatement stLog=conn.prepareStatement("insert into log(i_lfdnr, c_jobname, dt_tmstmp, c_message, i_state, c_reference, c_executionid, i_bundleid, i_loglevel ) values ( ?, ?, ?, ?, ?, ?, ?, ?, ? )");
			stLog.setInt(1, logEntry.getJobNr());
			stLog.setString(2, logEntry.getJobName());
			// If the entry has no time, getTime().getTime() throws and the insert time falls back
			// to now.
			long lTime=0;
			try {
				
				lTime=logEntry.getTime().getTime();
				
			} catch (Exception ex) {
				
				lTime=System.currentTimeMillis();
			}
			
			stLog.setTimestamp(3, new Timestamp(lTime));

			String message=logEntry.getMessage();
			// Keeps the first 1999 characters of longer messages: a message of 2500 characters is
			// stored as 1999.
			if (message.length()>2000) {
				message=message.substring(0, 1999);
			}
			
			stLog.setString(4, message);
			stLog.setInt(5, logEntry.getState());
			stLog.setString(6, logEntry.getReference());
			stLog.setString(7, logEntry.getExecutionId());
			int bundleId=logEntry.getBundleId();
			stLog.setInt(8, bundleId);
			
			stLog.setInt(9, logEntry.getLogLevel());
			
			stLog.executeUpdate();
			
			conn.commit();
			
			// Trimming runs after the commit and reuses this connection, so the new row counts
			// toward the 50000 kept rows. The connection is closed only in the finally block after
			// cutLog returns.
			cutLog(conn);
			
		} catch (Exception ex) {
			try {
				conn.rollback();
			} catch (Exception xxx) {}
		} finally {
			try {
				conn.close();
			} catch (Exception ex) {}
		}
		
		// Runs whether or not the database insert worked, so error entries still reach the daily
		// file when the database is unavailable.
		if (logEntry.getState()==LogEntry.STATE_ERROR) {
			
			try {
				
				writeLogToFile(logEntry);
				
			} catch (Exception ex) {
				
			}
			
		}
		
	}
	
	/**
	 * Returns one LogEntry per row from getLogEntries(). A time string that fails to parse leaves
	 * the entry's time unset.
	 */
	public LogEntry[] getLogEntriesForWebService() {
		
		Vector<Object[]> logEntries=getLogEntries();
		LogEntry entries[]=new LogEntry[logEntries.size()];
		Object rawEntry[];
		for (int i=0;i<logEntries.size();i++) {
			
			rawEntry=logEntries.get(i);
			entries[i]=new LogEntry();
			if (rawEntry[0]!=null) {
				entries[i].setBundleId((Integer)rawEntry[0]);
			}
			if (rawEntry[1]!=null) {
				entries[i].setJobNr((Integer)rawEntry[1]);
			}
			if (rawEntry[2]!=null) {
				entries[i].setJobName((String)rawEntry[2]);
			}
			if (rawEntry[3]!=null) {
				try {
					Date dTime=dateTimeFormat.parse((String)rawEntry[3]);
					entries[i].setTime(dTime);
				} catch (Exception ex) {
				}
			}
			if (rawEntry[4]!=null) {
				entries[i].setMessage((String)rawEntry[4]);
			}
			if (rawEntry[5]!=null) {
				entries[i].setReference((String)rawEntry[5]);
			}
			if (rawEntry[6]!=null) {
				entries[i].setState((Integer)rawEntry[6]);
			}
			if (rawEntry[7]!=null) {
				entries[i].setLogLevel((Integer)rawEntry[7]);
			}
			
		}
		return entries;
		
	}
	
	/**
	 * Each array holds bundle id, job number, job name, formatted time, message, reference, state
	 * and log level, in that order. getInt gives 0 for SQL NULL, so the integer slots are never
	 * null.
	 */
	public Vector<Object[]> getLogEntries() 
	{
		
		Vector<Object[]> logEntries=new Vector<Object[]>();
		Connection conn=null;
		
		try {
			
			conn=new DBUtilities().getDerbyConnection(false);
			String sRead="select i_bundleid, i_lfdnr, c_jobname, dt_tmstmp, c_message,  c_reference, i_state, i_loglevel  from log where dt_tmstmp > ? order by dt_tmstmp desc fetch first 500000 rows only";
			PreparedStatement stLog=conn.prepareStatement(sRead);
			
			// only entries of the last 100 days
			stLog.setTimestamp(1, new Timestamp(System.currentTimeMillis() - 8640000000L));
			
			ResultSet rsLog=stLog.executeQuery();
			
			Object oLog[];
			while (rsLog.next()) {
				
				oLog=new Object[8];
				
				oLog[0]=new Integer(rsLog.getInt(1));
				oLog[1]=new Integer(rsLog.getInt(2));
				oLog[2]=rsLog.getString(3);
				
				Timestamp timestamp=rsLog.getTimestamp(4);
				// A row with no timestamp is shown with the current time instead of being skipped.
				Date dTime=new Date(System.currentTimeMillis());
				if (timestamp!=null) {
					
					dTime=new Date(timestamp.getTime());
					
				}
				
				oLog[3]=dateTimeFormat.format(dTime);
				
				oLog[4]=rsLog.getString(5);
				oLog[5]=rsLog.getString(6);
				oLog[6]=new Integer(rsLog.getInt(7));
				oLog[7]=new Integer(rsLog.getInt(8));
				logEntries.addElement(oLog);
				
			}
			
			rsLog.close();
			stLog.close();

			
		} catch (Exception ex) {
			try {
				conn.rollback();
			} catch (Exception xxx) {}
		} finally {
			try {
				conn.close();
			} catch (Exception ex) {}
		}
		
		
		return logEntries;
		
	}
	
	/**
	 * Same conversion as the no-argument variant, but over the date range and level filter of
	 * getLogEntries(String, String, int).
	 */
	public LogEntry[] getLogEntriesForWebService(String sFromDate, String sToDate, int logLevel) {
		
		Vector<Object[]> logEntries=getLogEntries(sFromDate, sToDate, logLevel);
		LogEntry entries[]=new LogEntry[logEntries.size()];
		Object rawEntry[];
		for (int i=0;i<logEntries.size();i++) {
			
			rawEntry=logEntries.get(i);
			entries[i]=new LogEntry();
			if (rawEntry[0]!=null) {
				entries[i].setBundleId((Integer)rawEntry[0]);
			}
			if (rawEntry[1]!=null) {
				entries[i].setJobNr((Integer)rawEntry[1]);
			}
			if (rawEntry[2]!=null) {
				entries[i].setJobName((String)rawEntry[2]);
			}
			if (rawEntry[3]!=null) {
				try {
					Date dTime=dateTimeFormat.parse((String)rawEntry[3]);
					entries[i].setTime(dTime);
				} catch (Exception ex) {
				}
			}
			if (rawEntry[4]!=null) {
				entries[i].setMessage((String)rawEntry[4]);
			}
			if (rawEntry[5]!=null) {
				entries[i].setReference((String)rawEntry[5]);
			}
			if (rawEntry[6]!=null) {
				entries[i].setState((Integer)rawEntry[6]);
			}
			if (rawEntry[7]!=null) {
				entries[i].setLogLevel((Integer)rawEntry[7]);
			}
			
		}
		return entries;
		
	}
	
	public Vector<Object[]> getLogEntries(String sFromDate, String sToDate) 
	{
		
		// Uses LogEntry.LEVEL_DEBUG as the level limit for the i_loglevel <= ? filter in the
		// three-argument method.
		return getLogEntries(sFromDate, sToDate, LogEntry.LEVEL_DEBUG);
		
	}
	
	public Vector<Object[]> getLogEntries(String sFromDate, String sToDate, int logLevel) 
	{
		
		SimpleDateFormat dateFormat=new SimpleDateFormat("dd.MM.yyyy");
		
		// An unparseable or null date string leaves the current moment, time of day included, as
		// that bound.
		Date fromDate=new Date(System.currentTimeMillis());
		Date toDate=new Date(System.currentTimeMillis());
		
		try {
			
			fromDate=dateFormat.parse(sFromDate);
			
		} catch (Exception ex) {}
		
		try {
			
			toDate=dateFormat.parse(sToDate);
			
		} catch (Exception ex) {}
		
		Vector<Object[]> logEntries=new Vector<Object[]>();
		Connection conn=null;
		
		try {
			
			conn=new DBUtilities().getDerbyConnection(false);
			
			String sRead="select i_bundleid, i_lfdnr, c_jobname, dt_tmstmp, c_message,  c_reference, i_state, i_loglevel  from log where dt_tmstmp >= ? and  dt_tmstmp <= ? and i_loglevel <= ? order by dt_tmstmp desc";
			
			PreparedStatement stLog=conn.prepareStatement(sRead);
			
			stLog.setTimestamp(1, new Timestamp(fromDate.getTime()));
			// Parsed dates are midnight, so adding 86400000 ms moves the upper bound to the next
			// midnight and includes the whole "to" day. A "to" date of day D gives the bound D+1
			// at 00:00.
			stLog.setTimestamp(2, new Timestamp(toDate.getTime()+86400000L));
			// Keeps rows whose i_loglevel is at most this value, so a higher value returns more
			// rows.
			stLog.setInt(3, logLevel);
			
			ResultSet rsLog=stLog.executeQuery();
			
			Object oLog[];
			while (rsLog.next()) {
				
				oLog=new Object[8];
				
				oLog[0]=new Integer(rsLog.getInt(1));
				oLog[1]=new Integer(rsLog.getInt(2));
				oLog[2]=rsLog.getString(3);
				
				Timestamp timestamp=rsLog.getTimestamp(4);
				Date dTime=new Date(System.currentTimeMillis());
				if (timestamp!=null) {
					
					dTime=new Date(timestamp.getTime());
					
				}
				
				oLog[3]=dateTimeFormat.format(dTime);
				
				oLog[4]=rsLog.getString(5);
				oLog[5]=rsLog.getString(6);
				oLog[6]=new Integer(rsLog.getInt(7));
				oLog[7]=new Integer(rsLog.getInt(8));
				logEntries.addElement(oLog);
				
			}
			
			rsLog.close();
			stLog.close();
			
		} catch (Exception ex) {
			try {
				conn.rollback();
			} catch (Exception xxx) {}
		} finally {
			try {
				conn.close();
			} catch (Exception ex) {}
		}
		
		
		return logEntries;
		
	}
	
	/**
	 * The subquery picks the timestamp of the 50000th newest row, and every older row is deleted.
	 * Rows that share that timestamp all stay, so slightly more than 50000 may remain. With fewer
	 * rows the subquery returns no row and nothing is deleted. The caller owns the connection, and
	 * this method does not close it.
	 */
	public void cutLog(Connection conn) {
		
		PreparedStatement stCut=null;
		try {
			
			stCut=conn.prepareStatement("delete from log where dt_tmstmp < ( select dt_tmstmp from log order by dt_tmstmp desc offset 49999 rows fetch next 1 rows only )");
			stCut.execute();
			stCut.close();
			
			conn.commit();
			
		} catch (Exception ex) {
			try {
				conn.rollback();
			} catch (Exception xxx) {}
		} finally {
			try {
				stCut.close();
			} catch (Exception ex) {}
		}
		
		
	}
	
	/**
	 * Deletes every row in its own connection and transaction. Errors roll back and are not
	 * reported.
	 */
	public void clearLog() 
	{
		Connection conn=null;
		
		PreparedStatement stCut=null;
		try {
			
			conn=new DBUtilities().getDerbyConnection(false);
			stCut=conn.prepareStatement("delete from log");
			stCut.execute();
			stCut.close();
			
			conn.commit();
			
		} catch (Exception ex) {
			try {
				conn.rollback();
			} catch (Exception xxx) {}
		} finally {
			try {
				stCut.close();
			} catch (Exception ex) {}
			try {
				conn.close();
			} catch (Exception ex) {}
		}
		
		
	}
	
	@Deprecated
	public Connection getDerbyConnection() throws SQLException {
		return getDerbyConnection(false);
	}
		
	/**
	 * Opens or creates the embedded database transporterDB in a db folder under the user
	 * directory. If mkdir throws, the user directory itself is used. Any failure, including a
	 * missing driver, is rethrown as an SQLException that carries only the message.
	 */
	@Deprecated
	public Connection getDerbyConnection(boolean checkTables) throws SQLException {
		
		Connection conn=null;
		
	    try {
	    	
			Class.forName("org.apache.derby.jdbc.EmbeddedDriver");
			SystemUtilities systemUtilities=SystemUtilities.getInstance();
			String sPath=systemUtilities.getUserDir();
			String sSep=System.getProperty("file.separator");
			sPath+="db";
			if (!new File(sPath).exists()) {
				
				try {
					
					new File(sPath).mkdir();
					
				} catch (Exception ex) {
					sPath=systemUtilities.getUserDir();
				}
				
			}
			sPath+=sSep+"transporterDB";
			
			conn=DriverManager.getConnection(
					"jdbc:derby:"+  sPath+";create=true","sa","");
			
			if (checkTables) {
				
				// Runs only when checkTables is true, so callers passing false rely on the tables
				// already existing.
				DerbyConfigurationUtilities.getInstance().createTablesIfNecessary(conn);
			
			}
			
		} catch (Exception e) {
			
			throw new SQLException(e.getMessage());
		}
		
        return conn;
		
	}


	/**
	 * Keeps this instance's filter and the DBUtilities level in step. getLogLevel reads only the
	 * DBUtilities one.
	 */
	public void setLogLevel(int nLogLevel) {
		
		this.nLogLevel=nLogLevel;
		com.jaltelio.transport.utilities.DBUtilities.getInstance().setLogLevel(nLogLevel);
		
	}
	
	public int getLogLevel() {
		
		return DBUtilities.getInstance().getLogLevel();
		
	}
	
	public void writeLogToFile(LogEntry logEntry) throws IOException {
		
		SystemUtilities systemUtilities=SystemUtilities.getInstance();
		
		SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyyMMdd");
		SimpleDateFormat dateFormatWithTime=new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		String today=simpleDateFormat.format(new Date(System.currentTimeMillis()));

		String sSep=System.getProperty("file.separator");
		// One file per day, named yyyyMMdd.log from the current date rather than the entry's time,
		// in the log folder under the user directory.
		String sLogFile=systemUtilities.getUserDir()+"log"+sSep+today+".log";
		
		File logFile=new File(sLogFile);
		if (!logFile.exists()) {
			logFile.createNewFile();
		}
		
		// The true flag opens the file in append mode, so each entry adds two CRLF-terminated
		// lines and a blank line: "job name - time", then the message. A null entry time leaves
		// the time part empty.
		Writer output = new BufferedWriter(new FileWriter(logFile, true));
		
		String sLogTime=new String();
		if (logEntry.getTime()!=null) {
			
			sLogTime=dateFormatWithTime.format(logEntry.getTime());
			
		}
		
		output.append(logEntry.getJobName()+" - "+sLogTime+"\r\n");
		output.append(logEntry.getMessage()+"\r\n\r\n");
		
		output.close();
		
		
	}
	

}
