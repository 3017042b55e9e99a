/*
 * Keeps the transport layer's database work in one class. It stores job bundles, settings, run
 * headers, sessions, licences, log counts and similar records in an embedded Derby database under
 * the user directory. Most methods open their own connection through getDerbyConnection and close
 * it in a finally block. It also moves data to and from external databases: getDataset copies a
 * datasource query into a LocalDataset, and writeData and persistXMLData run a target statement
 * once per row with positional bind variables. Placeholders written as :name become ? through
 * parseVariables, while the getVariablesFrom helpers list the names in the same order. Two
 * statement caches hold NEXTVAL/MINVAL and LOOKUP queries for one write run, and the logLevel
 * setting decides whether progress text and debug dialogs appear.
 */
package com.jaltelio.transport.utilities;

import com.jaltelio.flow.model.LicenseInfo;
import com.jaltelio.flow.model.SessionInfo;
import com.jaltelio.form.model.DatafieldValue;
import com.jaltelio.form.model.Dataset;
import com.jaltelio.form.model.ValueSet;
import com.jaltelio.form.model.datamodel.Datafield;
import com.jaltelio.iotools.FileManager;
import com.jaltelio.jdbcmanager.CsvSource;
import com.jaltelio.jdbcmanager.DBColumnDescriptor;
import com.jaltelio.jdbcmanager.DBTableDescriptor;
import com.jaltelio.jdbcmanager.DatabaseConnectionDescriptor;
import com.jaltelio.jdbcmanager.DatabaseConnectionManager;
import com.jaltelio.jdbcmanager.Datasource;
import com.jaltelio.jdbcmanager.Datatarget;
import com.jaltelio.jdbcmanager.ExcelReaderConstant;
import com.jaltelio.jdbcmanager.ExcelSource;
import com.jaltelio.jdbcmanager.MetaDataManager;
import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.JValidatedTextField;
import com.jaltelio.swingx.JXLabel;
import com.jaltelio.swingx.mail.SMTPAccount;
import com.jaltelio.transport.def.JobBundleDef;
import com.jaltelio.transport.def.JobDef;
import com.jaltelio.transport.def.LogEntry;
import com.jaltelio.transport.def.MongoClusterInfo;
import com.jaltelio.transport.def.RestfulServerInfo;
import com.jaltelio.transport.def.RunHeader;
import com.jaltelio.transport.def.SchedulerSet;
import com.jaltelio.transport.def.SchedulerTaskEntry;
import com.jaltelio.transport.def.WatcherDefinitionSet;
import com.jaltelio.transport.def.WebserviceInfo;
import com.jaltelio.transport.def.WorkflowDefinitionSet;
import com.mongodb.CommandResult;
import com.mongodb.DB;
import com.mongodb.MongoClient;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

import java.awt.Dimension;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * DBUtilities enth&auml;lt Methoden, die h&auml;ufig in Transport-Palette gebraucht werden.
 */
public class DBUtilities
{
   /**
    * Day-first date-and-time pattern used wherever scheduler rows, run headers, log mails and
    * server properties are turned into display text. getSchedulerTasks stores the formatted
    * string, not a Date, in its row arrays, so consumers of those rows get text in this layout.
    */
   private SimpleDateFormat  dateTimeFormat         = new SimpleDateFormat( "dd.MM.yyyy HH:mm:ss" );
   /**
    * Date-only pattern. sendLogByMail and createDailyStatus both write and parse the lastLogMail
    * and lastStatus settings with it, so those stored values carry no time of day and parse back
    * as midnight. The backup thread in createDerbyOnlineBackup also uses it for the backup file
    * name.
    */
   private SimpleDateFormat  dateFormat             = new SimpleDateFormat( "dd.MM.yyyy" );
   private SimpleDateFormat  timeFormat             = new SimpleDateFormat( "HH:mm" );

   /**
    * Opens connections to external databases from a DatabaseConnectionDescriptor, in getDataset,
    * writeData, persistXMLData, executeDatabaseCommand and getConnectionByName. The embedded store
    * is never reached through it, only through getDerbyConnection.
    */
   private DatabaseConnectionManager connectionManager = new DatabaseConnectionManager();
   /**
    * Query helpers. getDataset uses them to normalise a datasource query and list its variables,
    * and getVariablesFromDelete relies on the same variable listing.
    */
   private SqlUtilities              utilities         = new SqlUtilities();
   /**
    * Shared log writer for LogEntry records. Almost every caller wraps addLogEntry in a try block
    * that ignores failures, so a broken log table does not stop the work being logged.
    */
   private LogUtilities              logUtilities      = new LogUtilities();
   /**
    * Optional progress label; it stays null until setStatusLabel is called. Each use is guarded by
    * a null check, and most updates also need the full or debug log level.
    */
   private JXLabel                   statusLabel       = null;

   /**
    * Cache of prepared max/min statements for the current write run. NEXTVAL entries are keyed by
    * column name and MINVAL entries by 'min:' plus the column. The statements belong to the run's
    * connection, so closeNextValueStatements closes and empties the cache in the finally block of
    * writeData and persistXMLData.
    */
   private Hashtable<String, PreparedStatement> nextValStatementHashtable = new Hashtable<String, PreparedStatement>();
   /**
    * Cache of one prepared statement per LOOKUP query text, filled by getLookupValue during a
    * write run. Like the NEXTVAL cache it is closed and cleared at the end of writeData and
    * persistXMLData, because the statements depend on that run's connection.
    */
   private Hashtable<String, PreparedStatement> lookupStatementHashtable  = new Hashtable<String, PreparedStatement>();
   /**
    * Scratch buffer shared between methods. getLookupSearchValueFromLocalDataset replaces it with
    * a fresh buffer on each call, and persistXMLData appends its contents to the current row log
    * after a variable lookup.
    */
   private StringBuffer                         tempStringBuffer          = new StringBuffer();


   /**
    * Creates a new instance on every call instead of returning a shared one. Each caller therefore
    * gets its own statement caches, status label and date-format objects.
    */
   public static DBUtilities getInstance()
   {
      return new DBUtilities();
   }

   /**
    * Delegates with checkTables set to false, so no table creation runs on this path.
    */
   public Connection getDerbyConnection() throws SQLException
   {
      return getDerbyConnection( false );
   }

   /**
    * Opens the embedded Derby database transporterDB in the folder "db" under the user directory,
    * and creates the database on first use through create=true. If the folder is missing it is
    * created; only an exception from mkdir switches the location to the user directory itself.
    * With checkTables set, missing tables are created before the connection is handed out. Any
    * failure is logged with its stack trace and rethrown as an SQLException that carries only the
    * message.
    */
   public Connection getDerbyConnection( boolean checkTables ) throws SQLException
   {
      Connection conn   = null;

      try
      {
	 // Loads the embedded driver class so that DriverManager can resolve jdbc:derby URLs in this
	 // JVM.
	 Class.forName( "org.apache.derby.jdbc.EmbeddedDriver" );

	 SystemUtilities systemUtilities = SystemUtilities.getInstance();
	 String          sPath           = systemUtilities.getUserDir();
	 String          sSep            = System.getProperty( "file.separator" );
	 // No separator is inserted between the user directory and "db", so the path is correct only
	 // when getUserDir returns a value ending in a separator; for example /opt/app/ gives
	 // /opt/app/db.
	 sPath                           = sPath + "db";

	 // mkdir reports failure by returning false, not by throwing. Only a thrown error, such as a
	 // security exception, moves the database to the user directory.
	 if ( !( new File( sPath ).exists() ) )
	 {
	    try
	    {
	       ( new File( sPath ) ).mkdir();
	    }
	    catch ( Exception ignore )
	    {
	       sPath = systemUtilities.getUserDir();
	    }
	 }

	 // The final location is <userDir>db<sep>transporterDB, or <userDir><sep>transporterDB after
	 // the fallback; restoreDerbyBackup builds exactly the same path.
	 sPath = sPath + sSep + "transporterDB";

	 // create=true makes Derby build an empty database when none exists at the path. Every
	 // connection in this class uses this same fixed user name and an empty password.
	 conn  = DriverManager.getConnection( "jdbc:derby:"+ sPath +";create=true", "sa", "" );

	 // The table check runs only when asked for, and before the isolation level is set, so
	 // creating the schema does not depend on that level.
	 if ( checkTables )
	    DerbyConfigurationUtilities.getInstance().createTablesIfNecessary( conn );

	 // READ_UNCOMMITTED lets readers see rows that other connections have not committed yet, so
	 // status and settings reads do not wait for long write runs to commit.
	 conn.setTransactionIsolation( Connection.TRANSACTION_READ_UNCOMMITTED );
      }
      catch ( Exception ex )
      {
	 // The failure is logged first, then rethrown. Only the message text is passed on and the
	 // cause is not chained, so the original stack survives only in the log entry.
	 handleException( null, ex );

	 throw new SQLException( ex.getMessage() );
      }

      return conn;
   }

   /**
    * Restores the internal database from a backup directory by booting it with Derby's restoreFrom
    * attribute, then writes an info log entry. It builds the same path as getDerbyConnection so
    * the restore replaces the database that the rest of the class opens. Failures are logged and
    * rethrown as SQLException, and the connection is closed in finally either way.
    */
   public void restoreDerbyBackup( String sourcePath ) throws SQLException
   {
      Connection conn   = null;

      try
      {
	 Class.forName( "org.apache.derby.jdbc.EmbeddedDriver" );
	 SystemUtilities systemUtilities = SystemUtilities.getInstance();
	 String          sPath           = systemUtilities.getUserDir();
	 String          sSep            = System.getProperty( "file.separator" );
	 sPath                             = sPath + "db";

	 if ( !( new File( sPath ).exists() ) )
	 {
	    try
	    {
	       ( new File( sPath ) ).mkdir();
	    }
	    catch ( Exception ignore )
	    {
	       sPath = systemUtilities.getUserDir();
	    }
	 }

	 sPath  = sPath + sSep + "transporterDB";

	 // restoreFrom names the backup directory to copy over the database when it boots, so the
	 // connection opened here already points at the restored copy.
	 conn   = DriverManager.getConnection( "jdbc:derby:"+ sPath +";restoreFrom=" + sourcePath, "sa", "" );

	 // Commits on the freshly restored connection before the log entry is written.
	 conn.commit();

	 // Log this event
	 LogEntry logEntry = new LogEntry();
	 // Logging failures are ignored, so an error writing this entry cannot make a finished restore
	 // look failed to the caller.
	 logEntry.setJobNr( 0 );
	 logEntry.setJobName( "Database Restore" );
	 logEntry.setMessage( "restoring internal database with URL jdbc:derby:"+ sPath +";restoreFrom=" + sourcePath );
	 logEntry.setState( LogEntry.STATE_INFO );
	 try
	 {
	    logUtilities.addLogEntry( logEntry );
	 }
	 catch ( Exception e )
	 { }
      }
      catch ( Exception ex )
      {
	 handleException( null, ex );
	 throw new SQLException( ex.getMessage() );
      }
      finally 
      {
	 try
	 {
	    // conn is still null if opening the connection failed; the resulting exception from close
	    // is swallowed so the original failure is the one thrown.
	    conn.close();
	 }
	 catch ( Exception e )
	 {}
      }
   }

	/**
	 * Lists every TABLE in the schema through JDBC metadata and compares each name with tableName
	 * ignoring case, so a request for 'log' finds a stored LOG. The schema name is passed as a
	 * metadata pattern, so '_' or '%' inside it act as wildcards. The result set is closed, but
	 * the connection stays open for the caller.
	 */
	public boolean checkIfTableExists( Connection conn, String schemaName, String tableName ) throws SQLException
	{
		boolean       bExists  = false;
	    StringBuffer  sbLog    = new StringBuffer();

       DatabaseMetaData  dbmd      = conn.getMetaData();

       // Check if the table already exists...
       ResultSet         rsTest    = dbmd.getTables( "%", schemaName, "%", new String[] { "TABLE" } );

       while ( rsTest.next() )
       {
       	String tableNameTemp = rsTest.getString( "TABLE_NAME" );
       	sbLog.append( tableNameTemp + "\r\n" );

        if ( tableNameTemp.equalsIgnoreCase( tableName ) )
    		 bExists = true;
       }
       rsTest.close();

       return bExists;
	}

	  public void dropTable( Connection conn, String schemaName, String tableName ) throws SQLException
	  {
	     try
	     {
		String sDrop = new String();
		// With a non-empty schema the name is qualified as schema.table; otherwise the table is
		// found in the connection's default schema. Both names are concatenated into the SQL, so
		// they must be plain identifiers.
		if ( schemaName != null && schemaName.length() > 0 )
		   sDrop = "drop table " + schemaName +"." + tableName;
		else
		   sDrop = "drop table " + tableName;
		PreparedStatement stDrop = conn.prepareStatement( sDrop );
		
		stDrop.execute(); 
		stDrop.close();
	    }
	    finally
	    {
	       // The commit runs in finally whether or not the drop succeeded, so earlier work on the
	       // caller's connection is committed even when the drop throws, and that exception then
	       // reaches the caller.
	       conn.commit();
	    }
	  }
	  
   /**
    * Inserts a job bundle as a new scheduler row with version 0. The whole bundle is serialized
    * with XStream into cl_descriptor, and columns used in queries are copied from its scheduler,
    * watcher and workflow sets. An id of 0 asks for a new id, computed as max(i_lfdnr)+1. Errors
    * are rolled back and logged but not thrown, so callers cannot tell whether the row was
    * written.
    */
   public void addJobBundleDef( JobBundleDef jobBundleDef )
   {
      Connection conn = null;

      try
      {
	 conn = getDerbyConnection( false );

	 PreparedStatement stWrite  = null;
	 // Numbering runs only for id 0; any other id is written as given, so importing a bundle that
	 // keeps its id adds another row under that id. New ids never fill gaps: existing ids 1, 2 and
	 // 5 give 6.
	 if ( jobBundleDef.getBundleId() == 0 )
	 {
	    // Get next free LFD
	    PreparedStatement stMax   = conn.prepareStatement( "select max(i_lfdnr)+1 from scheduler" );
	    // On an empty table max()+1 is NULL, which getInt reads as 0; the check right after this
	    // block turns that 0 into 1.
	    ResultSet         rsMax   = stMax.executeQuery();
	    if ( rsMax.next() )
	       jobBundleDef.setBundleId( rsMax.getInt( 1 ) );
	    else
	       jobBundleDef.setBundleId( 1 );
	    rsMax.close();
	    stMax.close();
	 }

	 // max() of an empty table is null, read as 0
	 if ( jobBundleDef.getBundleId() == 0 )
	    jobBundleDef.setBundleId( 1 );

	 // Serialize bundle to XML
	 XStream xstream = new XStream( new DomDriver() );
	 // Serialized only after the id has been settled, so the stored XML carries the same id as the
	 // i_lfdnr column.
	 String  sJob   = xstream.toXML( jobBundleDef );

	 SchedulerSet  schedulerSet = jobBundleDef.getSchedulerSet();

	 int watcher = 0;
	 WatcherDefinitionSet watcherDefinitionSet = jobBundleDef.getWatcherDefinitionSet();
	 // A missing watcher set and WATCHTYPE_DISABLED both store 0, which getWatcherJobBundles reads
	 // as 'no watcher'. Any other watch type is stored as its own value.
	 if ( watcherDefinitionSet == null || watcherDefinitionSet.getWatchType() == WatcherDefinitionSet.WATCHTYPE_DISABLED )
	    watcher = 0;
	 else
	    watcher = watcherDefinitionSet.getWatchType();

	 WorkflowDefinitionSet workflowDefinitionSet = jobBundleDef.getWorkflowDefinitionSet();
	 // The workflow set is dereferenced without a null check; a bundle without one throws here,
	 // and the insert is rolled back and logged.
	 int                   workflow   = workflowDefinitionSet.getActivationState();

	 // Add record for BundleDef
	 stWrite = conn.prepareStatement( "insert into scheduler( "
	       +" i_lfdnr, c_jobname, i_active, i_visible, cl_descriptor, dt_nextexec, dt_lastexec, dt_archexec, i_version, i_watcher, i_workflow, c_creator, dt_creation"
	       +" ) "
	       +" values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ) " );
	 stWrite.setInt( 1, jobBundleDef.getBundleId() );
	 stWrite.setString( 2, jobBundleDef.getName() );

	 // i_active stores 1 or 0. getJobBundlesToExecute, getWatcherBundles and getWebDAVBundles
	 // select only rows with 1, while the watcher and workflow lists select rows with 0.
	 int nActive = 1;
	 if ( !schedulerSet.getActive() )
	    nActive = 0;
	 stWrite.setInt( 3, nActive );

	 stWrite.setInt( 4, schedulerSet.getVisible() );

	 // Store XML descriptor
	 stWrite.setString( 5, sJob );

	 // Use first execution date, now if not available
	 Timestamp timestamp = new Timestamp( System.currentTimeMillis() );
	 // A missing first-execution date throws inside this try and falls back to now. Because
	 // getJobBundlesToExecute picks rows whose dt_nextexec has passed, such a bundle becomes due
	 // on the next scheduler pass.
	 try
	 {
	    timestamp = new Timestamp( schedulerSet.getFirstExecutionDate().getTime() );
	 }
	 catch ( Exception ex )
	 {
	    timestamp = new Timestamp( System.currentTimeMillis() );
	 }
	 stWrite.setTimestamp( 6, timestamp );
	 // Last and archive execution times both start at the moment of insertion;
	 // setNextExecutionTime moves them forward later.
	 stWrite.setTimestamp( 7, new Timestamp( System.currentTimeMillis() ) );
	 stWrite.setTimestamp( 8, new Timestamp( System.currentTimeMillis() ) );

	 // Version 0 marks the live row. deleteSchedulerTask lowers it to -1, and undoEditing works
	 // with negative and positive versions, so new rows must start at 0.
	 stWrite.setInt( 9, 0 );
	 stWrite.setInt( 10, watcher );
	 stWrite.setInt( 11, workflow );

	 String sCreator = jobBundleDef.getCreator();
	 // A null creator is stored as the placeholder n.n. here, while addJobBundle stores an empty
	 // string for the same case.
	 if ( sCreator == null )
	    sCreator = "n.n.";
	 stWrite.setString( 12, sCreator );
	 Date dCreation = jobBundleDef.getCreationDate();
	 if ( dCreation == null )
	    dCreation = new Date( System.currentTimeMillis() );
	 stWrite.setTimestamp( 13, new Timestamp( dCreation.getTime() ) );

	 stWrite.execute();

	 conn.commit();
      }
      catch ( Exception ex )
      {
	 try
	 {
	    // conn is null when opening failed; the rollback error is swallowed and the original
	    // exception is logged below.
	    conn.rollback();
	 }
	 catch ( Exception e )
	 {}

	 // The error is only logged, not thrown, so the method returns normally even when nothing was
	 // inserted.
	 handleException( null, ex );
      }
      finally
      {
	 try
	 {
	    conn.close();
	 }
	 catch ( Exception e )
	 {}
      }
   }

   /**
    * Inserts a bundle given as XML text. The text is parsed only to fill the query columns and to
    * choose an id; the original string, not a new serialization, goes into cl_descriptor. Unlike
    * addJobBundleDef it keeps the stored first, last and archive execution dates and throws on
    * failure instead of only logging.
    */
   public void addJobBundle( String sJobBundle ) throws Exception
   {
      XStream xstream = new XStream( new DomDriver() );
      // XML elements with no matching field are skipped instead of failing the parse.
      xstream.ignoreUnknownElements();
      // Parsing happens before any connection is opened, so malformed XML throws straight to the
      // caller without a rollback.
      JobBundleDef jobBundleDef = (JobBundleDef)xstream.fromXML( sJobBundle );

      SchedulerSet  schedulerSet = jobBundleDef.getSchedulerSet();

      Connection conn = null;

      try

      {
	 conn = getDerbyConnection( false );

	 PreparedStatement stWrite  = null;
	 if ( jobBundleDef.getBundleId() == 0 )
	 {
	    // Get next free LFD
	    PreparedStatement stMax   = conn.prepareStatement( "select max(i_lfdnr)+1 from scheduler" );
	    ResultSet         rsMax   = stMax.executeQuery();
	    if ( rsMax.next() )
	       jobBundleDef.setBundleId( rsMax.getInt( 1 ) );
	    else
	       jobBundleDef.setBundleId( 1 );
	    rsMax.close();
	    stMax.close();
	 }

	 // Same empty-table fallback as addJobBundleDef: the NULL from max()+1 reads as 0 and becomes
	 // 1.
	 if ( jobBundleDef.getBundleId() == 0 )
	    jobBundleDef.setBundleId( 1 );


	 // Add record for BundleDef
	 stWrite = conn.prepareStatement( "insert into scheduler( "
	       +" i_lfdnr, c_jobname, i_active, i_visible, cl_descriptor, dt_nextexec, dt_lastexec, dt_archexec, i_version, i_watcher, i_workflow, c_creator, dt_creation"
	       +" ) "
	       +" values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ) " );
	 // An id chosen above exists only in the parsed object; the descriptor stored in column 5 is
	 // the original text and keeps whatever id it carried.
	 stWrite.setInt( 1, jobBundleDef.getBundleId() );
	 stWrite.setString( 2, jobBundleDef.getName() );

	 int nActive = 1;
	 if ( !schedulerSet.getActive() )
	    nActive = 0;
	 stWrite.setInt( 3, nActive );

	 stWrite.setInt( 4, schedulerSet.getVisible() );

	 // Store XML descriptor
	 stWrite.setString( 5, sJobBundle );

	 // Use stored execution dates, now if not available
	 Timestamp tsFirst = null;
	 Timestamp tsLast  = null;
	 Timestamp tsArch  = null;
	 // Each of the three dates falls back to now on its own when missing, so a bundle can keep its
	 // first-execution date while its last and archive dates are reset.
	 try
	 {
	    tsFirst = new Timestamp( schedulerSet.getFirstExecutionDate().getTime() );
	 }
	 catch ( Exception ex )
	 {
	    tsFirst = new Timestamp( System.currentTimeMillis() );
	 }
	 try
	 {
	    tsLast = new Timestamp( schedulerSet.getLastExecutionDate().getTime());
	 }
	 catch ( Exception ex )
	 {
	    tsLast = new Timestamp( System.currentTimeMillis() );
	 }
	 try
	 {
	    tsArch = new Timestamp( schedulerSet.getArchExecutionDate().getTime());
	 }
	 catch ( Exception ex )
	 {
	    tsArch = new Timestamp( System.currentTimeMillis() );
	 }
	 stWrite.setTimestamp( 6, tsFirst );
	 stWrite.setTimestamp( 7, tsLast );
	 stWrite.setTimestamp( 8, tsArch );

	 stWrite.setInt( 9, 0 );

	 int watcher = 0;
	 WatcherDefinitionSet watcherDefinitionSet = jobBundleDef.getWatcherDefinitionSet();
	 if ( watcherDefinitionSet == null || watcherDefinitionSet.getWatchType() == 0 )
	    watcher = 0;
	 else
	    watcher = watcherDefinitionSet.getWatchType();
	 stWrite.setInt( 10, watcher );

	 WorkflowDefinitionSet workflowDefinitionSet = jobBundleDef.getWorkflowDefinitionSet();
	 int                   workflow   = workflowDefinitionSet.getActivationState();
	 stWrite.setInt( 11, workflow );

	 String sCreator = jobBundleDef.getCreator();
	 // A null creator is stored as an empty string here, unlike the n.n. placeholder in
	 // addJobBundleDef.
	 if ( sCreator == null )
	    sCreator = "";
	 stWrite.setString( 12, sCreator );
	 Date dCreation = jobBundleDef.getCreationDate();
	 if ( dCreation == null )
	    dCreation = new Date( System.currentTimeMillis() );
	 stWrite.setTimestamp( 13, new Timestamp( dCreation.getTime() ) );

	 stWrite.execute();

	 conn.commit();
      }
      catch ( Exception ex )
      {
	 try
	 {
	    conn.rollback();
	 }
	 catch ( Exception e )
	 {}

	 // The rethrown message includes the whole XML after two line breaks, so it can be very long
	 // for large bundles.
	 throw new Exception( "Exception writing JobBundle "+ sJobBundle +"\r\n\r\n" 
	       + ex.getMessage() );
      }
      finally
      {
	 try
	 {
	    conn.close();
	 }
	 catch ( Exception e )
	 {}
      }
   }

   /**
    * Throws away pending edits of one bundle in a single transaction. First every row of the id is
    * raised by one version if the id has any negative-version row, then all rows with a positive
    * version are deleted. Example: rows at versions -1 and 1 become 0 and 2, and the delete leaves
    * only the row at 0.
    */
   public void undoEditing( long jobBundleId ) throws Exception
   {
      Connection conn = null;

      try
      {
	 conn = getDerbyConnection( false );

	 PreparedStatement stWrite  = null;

	 // Restore the deleted version, then remove edited versions
	 stWrite = conn.prepareStatement( "update scheduler set i_version = i_version +1 where i_lfdnr = ? and i_lfdnr in ( select i_lfdnr from scheduler where i_version < 0 )" );
	 // The subquery only checks whether this id has some negative-version row; the update then
	 // raises every row of the id, not just the negative one.
	 stWrite.setLong( 1, jobBundleId );
	 stWrite.executeUpdate();
	 stWrite.close();

	 // If no negative row existed, nothing was raised, so this delete simply removes positive
	 // versions and keeps the live row at 0.
	 stWrite = conn.prepareStatement( "delete from scheduler where i_lfdnr = ? and i_version > 0" );
	 stWrite.setLong( 1, jobBundleId );
	 stWrite.executeUpdate();
	 stWrite.close();

	 conn.commit();
      }
      catch ( Exception ex )
      {
	 try
	 {
	    conn.rollback();
	 }
	 catch ( Exception e )
	 {}

	 throw new Exception( "Exception undoing editing of JobBundle  "+ String.valueOf( jobBundleId ) +"\r\n\r\n" 
	       + ex.getMessage() );
      }
      finally
      {
	 try
	 {
	    conn.close();
	 }
	 catch ( Exception e )
	 {}
      }
   }


   /**
    * Turns the positional rows of getSchedulerTasks into SchedulerTaskEntry objects. The
    * index-to-field mapping must match that method's layout: 0 id, 1 name, 2 active code, 3 to 5
    * formatted next, last and archive times, 6 status text, 7 visible flag, 8 creator and 9
    * creation date. Each entry also gets its running job from ManagementUtilities.
    */
   public SchedulerTaskEntry[] getSchedulerTasksForWebService( boolean includeDeletions )
   {
      Vector<Object[]> taskVector = getSchedulerTasks( includeDeletions );
      SchedulerTaskEntry[] entries = new SchedulerTaskEntry[ taskVector.size() ];
      for ( int i = 0; i < taskVector.size(); i++ )
      {
	 Object[] vectorEntry = taskVector.get( i );
	 entries[ i ] = new SchedulerTaskEntry();
	 // getSchedulerTasks always fills indices 0, 2 and 7, while the date and creator slots can
	 // hold null when the column was NULL.
	 entries[ i ].setBundleNumber( (Integer)vectorEntry[ 0 ] );
	 entries[ i ].setBundleName( (String)vectorEntry[ 1 ] );
	 entries[ i ].setActive( (Integer)vectorEntry[ 2 ] );
	 entries[ i ].setNextExecutionDate( (String)vectorEntry[ 3 ] );
	 entries[ i ].setLastExecutionDate( (String)vectorEntry[ 4 ] );
	 entries[ i ].setArchExecutionDate( (String)vectorEntry[ 5 ] );
	 entries[ i ].setStatus( (String) vectorEntry[ 6 ] );
	 entries[ i ].setVisible( (Integer)vectorEntry[ 7 ] );
	 
	 // Running job
	 entries[ i ].setRunningJob( ManagementUtilities.getInstance().getRunningJob( entries[ i ].getBundleNumber() ) );

	 entries[ i ].setCreator( (String) vectorEntry[ 8 ] );
	 entries[ i ].setCreationDate( (String) vectorEntry[ 9 ] );
      }
      return entries;
   }

   /**
    * Live rows only; soft-deleted bundles are left out.
    */
   public Vector<Object[]> getSchedulerTasks   (           ) { return getSchedulerTasks( false ); }
   
   /**
    * Reads live scheduler rows (version 0) ordered by id into Object[10] arrays. With
    * includeDeletions it also adds soft-deleted rows at version -1 whose id has no live row, so
    * each id appears once. Timestamps become display strings, and the status text comes from
    * ManagementUtilities by bundle name. On error the method logs and returns the rows read so
    * far.
    */
   public Vector<Object[]> getSchedulerTasks   ( boolean includeDeletions )
   {
      Vector<Object[]> tasks = new Vector<Object[]>();

      Connection conn = null;

      try
      {
	 conn = getDerbyConnection( false );

	 // Read current entries, optionally also deleted ones
	 String sqlTasks = "select i_lfdnr, c_jobname, i_active, i_watcher, i_workflow, dt_nextexec, dt_lastexec, dt_archexec, i_visible, c_creator, dt_creation "
	       +" from scheduler where i_version = 0";
	 // The extra condition is appended after 'where i_version = 0' without brackets; AND binds
	 // tighter than OR, so it reads 'version 0, or version -1 with no live row for the id'.
	 if ( includeDeletions )
	    sqlTasks += " or ( i_version = -1 and i_lfdnr not in ( select i_lfdnr from scheduler where i_version = 0 )) ";
	 
	 // The order by is appended after the optional condition so it applies to both kinds of row.
	 sqlTasks += " order by i_lfdnr";
	 
	 PreparedStatement stTasks = conn.prepareStatement( sqlTasks );

	 ResultSet   rsTasks  = stTasks.executeQuery();
	 while ( rsTasks.next() )
	 {
	    // Slots: 0 id, 1 name, 2 active code, 3 next, 4 last, 5 archive execution, 6 status, 7
	    // visible, 8 creator, 9 creation date. getSchedulerTasksForWebService and
	    // createDailyStatus read these same positions.
	    Object[] oRow  = new Object[ 10 ];

	    // create mapping directly to table columns starting with position 0

	    // ID
	    int nLfdnr = rsTasks.getInt( 1 );
	    oRow[ 0 ] = new Integer( nLfdnr );

	    // Description
	    String sJobName = rsTasks.getString( 2 );
	    oRow[ 1 ] = sJobName;

	    // Active flag
	    int    nActive = rsTasks.getInt( 3 );
	    // ..simplify active/inactive
	    if ( nActive > 0 )
	       nActive = 2;
	    int    nWatcher = rsTasks.getInt( 4 );
	    if ( nWatcher > 0 )
	       nActive = 3;
	    int    nWorkflow = rsTasks.getInt( 5 );
	    if ( nWorkflow > 0 )
	       nActive = 4;
	    // Active code: 0 for inactive, 2 for active, 3 when a watcher type is stored and 4 when a
	    // workflow state is stored. Later checks override earlier ones, so i_active 1, i_watcher 2
	    // and i_workflow 0 give 3, and any workflow bundle shows 4 even when inactive.
	    oRow[ 2 ] = nActive;

	    // Next Execution
	    Timestamp tNext = rsTasks.getTimestamp( 6 );
	    // A NULL timestamp leaves its slot null rather than an empty string, which callers must
	    // handle when printing.
	    if ( tNext != null )
	    {
	       Date  dNext = new Date( tNext.getTime() );
	       oRow[ 3 ] = dateTimeFormat.format( dNext );
	    }

	    // Last Execution
	    Timestamp tLast = rsTasks.getTimestamp( 7 );
	    if ( tLast != null )
	       oRow[ 4 ] = dateTimeFormat.format( new Date( tLast.getTime() ) );

	    // Last Archivation
	    Timestamp tArch = rsTasks.getTimestamp( 8 );
	    if ( tArch != null )
	       oRow[ 5 ] = dateTimeFormat.format( new Date( tArch.getTime() ) );

	    // Visible flag
	    int nVisible = rsTasks.getInt( 9 );
	    oRow[ 7 ] = new Integer( nVisible );

	    // Check Status
	    ManagementUtilities managementUtilities = ManagementUtilities.getInstance();
	    // Both checks query ManagementUtilities by bundle name. Running takes precedence over
	    // idle, and a bundle that is neither is reported as sleeping.
	    boolean isIdle    = managementUtilities.checkBundleIfIdle( sJobName );
	    boolean bRunning  = managementUtilities.checkBundleIfRunning( sJobName );
	    if ( bRunning )
	       oRow[ 6 ] = new String( "running" );
	    else if ( isIdle )
	       oRow [ 6 ] = new String( "idle" );
	    else 
	       oRow[ 6 ] = new String( "sleeping" );

	    // Creator
	    oRow[ 8 ] = rsTasks.getString( 10 );

	    // Creation Date
	    Timestamp tCreation = rsTasks.getTimestamp( 11 );
	    if ( tCreation != null )
	       oRow[ 9 ] = dateTimeFormat.format( new Date( tCreation.getTime() ) );

	    tasks.addElement( oRow );
	 }
	 rsTasks.close();
	 stTasks.close();
      }
      catch ( Exception ex )
      {
	 try
	 {
	    conn.rollback();
	 }
	 catch ( Exception e )
	 {}

	 // Errors are logged and the partly filled vector is still returned, so an empty result can
	 // mean either no bundles or a read failure.
	 handleException( null, ex );
      }
      finally
      {
	 try
	 {
	    conn.close();
	 }
	 catch ( Exception e )
	 {}
      }

      return tasks;
   }

   /**
    * Soft-deletes a bundle by lowering the version of every row with this id by one. The live row
    * 0 becomes -1, where getSchedulerTasks(true) and getTaskAsString still find it and undoEditing
    * can raise it again. Errors are logged and rolled back, not thrown.
    */
   public void deleteSchedulerTask( int nTask )
   {
      Connection conn = null;

      try
      {
	 conn = getDerbyConnection( false );

	 // Decrement version to mark the entry as deleted
	 PreparedStatement stDel = conn.prepareStatement( "update scheduler set i_version = i_version -1 where i_lfdnr = ?" );
	 // All versions of the id move together, so a pending edit at version 1 becomes the new
	 // version 0.
	 stDel.setInt( 1, nTask );
	 stDel.execute();
	 stDel.close();

	 conn.commit();
      }
      catch ( Exception ex )
      {
	 try
	 {
	    conn.rollback();
	 }
	 catch ( Exception e )
	 {}

	 handleException( null, ex );
      }
      finally
      {
	 try
	 {
	    conn.close();
	 }
	 catch ( Exception e )
	 {}
      }
   }

   /**
    * Parses the XML from getTaskAsString, which already has the execution dates of the live row
    * merged in, unlike getJobBundle which returns the XML as stored.
    */
   public JobBundleDef getTask( int nTask )
   {
      JobBundleDef jobBundleDef = null;

      XStream xstream = new XStream( new DomDriver() );
      String  sDef   = getTaskAsString( nTask );
      jobBundleDef      = (JobBundleDef) xstream.fromXML( sDef );

      return jobBundleDef;
   }

	/**
   * Lesen des gewünschten JobBundles als String (für Anzeige bzw. Browser)
   */

  public String getTaskAsString(int nBundleNumber) {

    // Returns the bundle XML for display. It reads the live row's descriptor, or else the
    // descriptor of a soft-deleted row when the id has no live row. It then parses that XML,
    // copies dt_nextexec, dt_lastexec and dt_archexec from the live row into its scheduler set and
    // serializes it again, so the dates shown match the table. On any error it logs and returns
    // whatever sDef held at that point.
    Connection derbyConn = null;
    String sDef = null;
    try {
      derbyConn = getDerbyConnection(false);
      PreparedStatement stDef = derbyConn.prepareStatement("select cl_descriptor from scheduler where i_lfdnr = ? and i_version = 0");
      stDef.setInt(1,nBundleNumber);
      ResultSet rsDef = stDef.executeQuery();
      if (rsDef.next()) {
        sDef = rsDef.getString(1);
      }
      rsDef.close();
      stDef.close();

      // Wenn kein Productive-Satz da ist, dann Config-Satz nehmen (der natürlich keine firstExec, lastExec etc. hat)

      if (sDef == null) {
        // Version -1 is used only when no live row exists for the id; such a row has no live
        // dates, so the date query below finds nothing and the XML keeps its own dates.
        stDef = derbyConn.prepareStatement("select cl_descriptor from scheduler where i_lfdnr = ? and i_version = -1 and i_lfdnr not in ( select i_lfdnr from scheduler where i_version = 0)");
        stDef.setInt(1,nBundleNumber);
        rsDef = stDef.executeQuery();
        if (rsDef.next()) {
          sDef = rsDef.getString(1);
        }
        rsDef.close();
        stDef.close();
      }

      // Productive-Satz lesen

      XStream xstream = new XStream(new DomDriver());
      JobBundleDef bundleDef = (JobBundleDef)xstream.fromXML(sDef);
      SchedulerSet schedulerSet = bundleDef.getSchedulerSet();
      // The date query uses the id found inside the XML, not nBundleNumber; the two agree as long
      // as the descriptor carries the same id as its row.
      int nId = bundleDef.getBundleId();

      PreparedStatement stSched = derbyConn.prepareStatement("select dt_nextexec, dt_lastexec, dt_archexec from scheduler where i_lfdnr = ? and i_version = 0");
      stSched.setInt(1,nId);
      ResultSet rsSched = stSched.executeQuery();
      if (rsSched.next()) {
        Timestamp stNext = rsSched.getTimestamp(1);
        // All three timestamps are read without null checks; a NULL one throws, and the method
        // then returns the raw descriptor read earlier, without merged dates.
        Date dNext = new Date(stNext.getTime());
        Timestamp stLast = rsSched.getTimestamp(2);
        Date dLast = new Date(stLast.getTime());
        Timestamp stArch = rsSched.getTimestamp(3);
        Date dArch = new Date(stArch.getTime());
        schedulerSet.setFirstExecutionDate(dNext);
        schedulerSet.setLastExecutionDate(dLast);
        schedulerSet.setArchExecutionDate(dArch);
      }
      rsSched.close();

      bundleDef.setSchedulerSet(schedulerSet);
      sDef = xstream.toXML(bundleDef);
    } catch (Exception ex) {
      try {
        derbyConn.rollback();
      }
      catch (Exception e) {}
      handleException(null,ex);
    } finally {
      try {
        derbyConn.close();
      }
      catch (Exception e) {}
    }
    return sDef;
  }

	/**
   * Lesen aller Bundles, die jetzt ausgeführt werden müssen
   * @return Vector (leer oder mit JobBundles)
   */

  public Vector<JobBundleDef> getJobBundlesToExecute() {
    // Returns live, active bundles whose next execution time has passed, keeping only those with a
    // non-zero repeat interval, no watcher-type job and no XML-persistence job. Each returned
    // bundle gets the row's id, whatever its XML says. The watcher list is read first on its own
    // connection, so two connections are used one after the other.
    Connection derbyConn = null;

    Vector<JobBundleDef> jobs = new Vector<JobBundleDef>();
    // Read before this method's connection is opened; getWatcherBundles opens and closes its own
    // connection.
    Vector<JobBundleDef> watcherJobs = getWatcherBundles();

    try {
      derbyConn = getDerbyConnection(false);

      // current_timestamp is taken by the database, so due times are compared with the database
      // clock, not with the JVM clock.
      String sSql = "select i_lfdnr, cl_descriptor from scheduler where dt_nextexec <= current_timestamp and i_active = 1 and i_version = 0";
      PreparedStatement stDef = derbyConn.prepareStatement(sSql);
      ResultSet rsDef = stDef.executeQuery();
      while (rsDef.next()) {
        int nLfdnr = rsDef.getInt(1);
        String sDef = rsDef.getString(2);
        XStream xstream = new XStream(new DomDriver());
        JobBundleDef jobBundleDef = (JobBundleDef)xstream.fromXML(sDef);
        // The row's id replaces whatever id the XML carries, so the watcher comparison and later
        // updates use the stored key.
        jobBundleDef.setBundleId(nLfdnr);

        boolean bAdd = true;

        // Nur 'echtes' Bundle, kein ExsoForm-Task (leeres Schedulerset)

        if (jobBundleDef.getSchedulerSet().getRepeatMinutes() == 0) {
          bAdd = false;
        }

        // Nur WatcherBundles ausfiltern

        if (bAdd) {
          Iterator<JobBundleDef> watcherIterator = watcherJobs.iterator();
          while (watcherIterator.hasNext()) {
            JobBundleDef watcherBundleDef = watcherIterator.next();
            // Matching is by id; any bundle that getWatcherBundles also returns, meaning it
            // contains a file-reading, importing, converting or moving job, is left out even when
            // it is due.
            if (watcherBundleDef.getBundleId() == nLfdnr) {
              bAdd = false;
              break;
            }
          }
        }

        // ...und die Persistor-Bundles ebenso

        if (bAdd) {
          Iterator<JobDef> jobIterator = jobBundleDef.getJobs().iterator();
          while (jobIterator.hasNext()) {
            JobDef jobDef = jobIterator.next();
            String jobDefName = jobDef.toString();
            // JobDef.toString is compared with the type constant, so this filter depends on
            // toString returning the job's type name.
            if (jobDefName.equals(JobDef.JOBDEF_XMLPERSISTENCE)) {
              bAdd = false;
              break;
            }
          }
        }

        // contains relies on JobBundleDef.equals to skip a bundle already collected.
        if (bAdd && !jobs.contains(jobBundleDef)) {
          jobs.addElement(jobBundleDef);
        }
      }
      // The commit only ends the read transaction; nothing was written.
      derbyConn.commit();
    } catch (Exception ex) {
      try {
        derbyConn.rollback();
      }
      catch (Exception e) {}
      handleException(null,ex);
    } finally {
      try {
        derbyConn.close();
      }
      catch (Exception e) {}
    }
    return jobs;
  }

	/**
   * Lesen aller Watcher-Bundles, die grundsätzlich ausgeführt werden müssen
   * @return Vector (leer oder mit JobBundles)
   */
  @Deprecated
  public Vector<JobBundleDef> getWatcherBundles() {
    // Returns active live bundles that contain at least one job of the listed reader, importer,
    // converter, sender or mover types, each with its row id set. The type test compares
    // JobDef.toString with the constants.
    Connection derbyConn = null;

    Vector<JobBundleDef> jobBundles = new Vector<JobBundleDef>();

    try {
      derbyConn = getDerbyConnection(false);

      String sSql = "select i_lfdnr, cl_descriptor from scheduler where i_active = 1 and i_version = 0";
      PreparedStatement stDef = derbyConn.prepareStatement(sSql);
      ResultSet rsDef = stDef.executeQuery();
      while (rsDef.next()) {
        int nLfdnr = rsDef.getInt(1);
        String sDef = rsDef.getString(2);
        XStream xstream = new XStream(new DomDriver());
        JobBundleDef jobBundleDef = (JobBundleDef)xstream.fromXML(sDef);
        boolean watcherJob = false;
        Iterator<JobDef> jobIterator = jobBundleDef.getJobs().iterator();
        while (jobIterator.hasNext()) {
          JobDef jobDef = jobIterator.next();
          if (   jobDef.toString().equals(JobDef.JOBDEF_CSVREADER)
              || jobDef.toString().equals(JobDef.JOBDEF_EXCELREADER)
              || jobDef.toString().equals(JobDef.JOBDEF_EFATTACHMENTREADER)
              || jobDef.toString().equals(JobDef.JOBDEF_EFCONTENTIMPORTER)
              || jobDef.toString().equals(JobDef.JOBDEF_XML2PDF)
              || jobDef.toString().equals(JobDef.JOBDEF_DTAUSREADER)
              || jobDef.toString().equals(JobDef.JOBDEF_FILEMOVER)
              || jobDef.toString().equals(JobDef.JOBDEF_PDFSENDER)) {
            // The job loop does not stop at the first match, so the id may be set several times;
            // the value is the same each time.
            watcherJob = true;
            jobBundleDef.setBundleId(nLfdnr);
          }
        }
        if (watcherJob) {
          jobBundles.addElement(jobBundleDef);
        }
      }
      rsDef.close();
      stDef.close();
    } catch (Exception ex) {
      try {
        derbyConn.rollback();
      }
      catch (Exception e) {}
      handleException(null,ex);
    } finally {
      try {
        derbyConn.close();
      }
      catch (Exception e) {}
    }
    return jobBundles;
  }

	/**
   * Lesen aller Watcher-Bundles, die grundsätzlich ausgeführt werden müssen
   * @return ArrayList (leer oder mit JobBundles)
   */

  public ArrayList<JobBundleDef> getWatcherJobBundles() {
    // Selects by column instead of job type: inactive live rows with a non-zero i_watcher, meaning
    // bundles saved with a watch type. The returned bundles keep the id stored in their XML,
    // because the row id is read but not applied.
    Connection derbyConn = null;

    ArrayList<JobBundleDef> jobBundles = new ArrayList<JobBundleDef>();

    try {
      derbyConn = getDerbyConnection(false);

      // i_active = 0 is required, so a bundle marked active is never returned here even if it has
      // a watch type.
      String sSql = "select i_lfdnr, cl_descriptor from scheduler where i_active = 0 and i_watcher != 0 and i_version = 0";
      PreparedStatement stDef = derbyConn.prepareStatement(sSql);
      ResultSet rsDef = stDef.executeQuery();
      while (rsDef.next()) {
        rsDef.getInt(1);
        String sDef = rsDef.getString(2);
        XStream xstream = new XStream(new DomDriver());
        JobBundleDef jobBundleDef = (JobBundleDef)xstream.fromXML(sDef);
        jobBundles.add(jobBundleDef);
      }
      rsDef.close();
      stDef.close();
    } catch (Exception ex) {
      try {
        derbyConn.rollback();
      }
      catch (Exception e) {}
      handleException(null,ex);
    } finally {
      try {
        derbyConn.close();
      }
      catch (Exception e) {}
    }
    return jobBundles;
  }

	/**
   * Lesen aller Workflow-Bundles
   * @return ArrayList (leer oder mit JobBundles)
   */

  public ArrayList<JobBundleDef> getWorkflowJobBundles() {
    // Same pattern as getWatcherJobBundles but for i_workflow: inactive live rows with a non-zero
    // workflow state, returned with the ids stored in their XML.
    Connection derbyConn = null;

    ArrayList<JobBundleDef> jobBundles = new ArrayList<JobBundleDef>();

    try {
      derbyConn = getDerbyConnection(false);

      String sSql = "select i_lfdnr, cl_descriptor from scheduler where i_active = 0 and i_workflow != 0 and i_version = 0";
      PreparedStatement stDef = derbyConn.prepareStatement(sSql);
      ResultSet rsDef = stDef.executeQuery();
      while (rsDef.next()) {
        rsDef.getInt(1);
        String sDef = rsDef.getString(2);
        XStream xstream = new XStream(new DomDriver());
        JobBundleDef jobBundleDef = (JobBundleDef)xstream.fromXML(sDef);
        jobBundles.add(jobBundleDef);
      }
      rsDef.close();
      stDef.close();
    } catch (Exception ex) {
      try {
        derbyConn.rollback();
      }
      catch (Exception e) {}
      handleException(null,ex);
    } finally {
      try {
        derbyConn.close();
      }
      catch (Exception e) {}
    }
    return jobBundles;
  }

	/**
   * Lesen aller WebDAV-Bundles
   * @return Vector (leer oder mit JobBundles)
   */

  public Vector<JobBundleDef> getWebDAVBundles() {
    // Returns active live bundles that contain a WebDAV receiver job, each with the row id set,
    // using the same toString comparison as getWatcherBundles.
    Connection derbyConn = null;

    Vector<JobBundleDef> jobBundles = new Vector<JobBundleDef>();

    try {
      derbyConn = getDerbyConnection(false);

      String sSql = "select i_lfdnr, cl_descriptor from scheduler where i_active = 1 and i_version = 0";
      PreparedStatement stDef = derbyConn.prepareStatement(sSql);
      ResultSet rsDef = stDef.executeQuery();
      while (rsDef.next()) {
        int nLfdnr = rsDef.getInt(1);
        String sDef = rsDef.getString(2);
        XStream xstream = new XStream(new DomDriver());
        JobBundleDef jobBundleDef = (JobBundleDef)xstream.fromXML(sDef);
        boolean watcherJob = false;
        Iterator<JobDef> jobIterator = jobBundleDef.getJobs().iterator();
        while (jobIterator.hasNext()) {
          JobDef jobDef = jobIterator.next();
          if (jobDef.toString().equals(JobDef.JOBDEF_WEBDAVRECEIVER)) {
            watcherJob = true;
            jobBundleDef.setBundleId(nLfdnr);
          }
        }
        if (watcherJob) {
          jobBundles.addElement(jobBundleDef);
        }
      }
      rsDef.close();
      stDef.close();
    } catch (Exception ex) {
      try {
        derbyConn.rollback();
      }
      catch (Exception e) {}
      handleException(null,ex);
    } finally {
      try {
        derbyConn.close();
      }
      catch (Exception e) {}
    }
    return jobBundles;
  }

	/**
   * Lesen des gewünschten Bundles
   * @param nBundle Bundle-Nr. (i_lfdnr)
   * @return JobBundleDef
   */

  public JobBundleDef getJobBundle(int nBundle) {
    // Parses only the live row of the bundle. It returns null when none exists or parsing fails,
    // and the dates are those inside the stored XML, not the table columns that getTaskAsString
    // merges in.
    JobBundleDef bundleDef = null;
    Connection derbyConn = null;

    try {
      derbyConn = getDerbyConnection(false);
      String sSql = "select cl_descriptor from scheduler where i_lfdnr = ? and i_version = 0";
      PreparedStatement stRead = derbyConn.prepareStatement(sSql);
      stRead.setInt(1,nBundle);
      ResultSet rsRead = stRead.executeQuery();
      if (rsRead.next()) {
        String sXML = rsRead.getString(1);
        XStream xstream = new XStream(new DomDriver());
        bundleDef = (JobBundleDef)xstream.fromXML(sXML);
      }
      rsRead.close();
      stRead.close();
    } catch (Exception ex) {
      try {
        derbyConn.rollback();
      }
      catch (Exception e) {}
      handleException(null,ex);
    } finally {
      try {
        derbyConn.close();
      }
      catch (Exception e) {}
    }
    return bundleDef;
  }

	/**
   * Lesen aller Bundles, die Inhalte für EF ex-/importieren
   * @return Vector (leer oder mit JobBundles)
   */

  @Deprecated
  public Vector<JobBundleDef> getExsoFormJobBundles() {
    // Returns active live bundles that contain an XML-persistence, content-export or
    // content-persistor job. The persistor name is compared ignoring case, the other two exactly,
    // and the ids are not taken from the rows.
    Connection derbyConn = null;

    Vector<JobBundleDef> jobBundles = new Vector<JobBundleDef>();

    try {
      derbyConn = getDerbyConnection(false);

      String sSql = "select cl_descriptor from scheduler where i_active = 1 and i_version = 0";
      PreparedStatement stDef = derbyConn.prepareStatement(sSql);
      ResultSet rsDef = stDef.executeQuery();
      while (rsDef.next()) {
        String sDef = rsDef.getString(1);
        XStream xstream = new XStream(new DomDriver());
        JobBundleDef jobBundleDef = (JobBundleDef)xstream.fromXML(sDef);
        boolean exsoFormJob = false;
        Iterator<JobDef> jobIterator = jobBundleDef.getJobs().iterator();
        while (jobIterator.hasNext()) {
          JobDef jobDef = jobIterator.next();
          String jobDefName = jobDef.toString();
          if (   jobDefName.equals(JobDef.JOBDEF_XMLPERSISTENCE)
              || jobDefName.equals(JobDef.JOBDEF_EFCONTENTEXPORTER)
              || jobDefName.equalsIgnoreCase(JobDef.JOBDEF_EFCONTENTPERSISTOR)) {
            exsoFormJob = true;
            break;
          }
        }
        if (exsoFormJob) {
          jobBundles.addElement(jobBundleDef);
        }
      }
      derbyConn.commit();
    } catch (Exception ex) {
      try {
        derbyConn.rollback();
      }
      catch (Exception e) {}
      handleException(null,ex);
    } finally {
      try {
        derbyConn.close();
      }
      catch (Exception e) {}
    }
    return jobBundles;
  }

	/**
   * Nächsten Ausführungszeitpunkt berechnen und in Bundle-Tabelle einstellen
   * Die Setzung der Felder 'dt_arch...' (Archiv-Spiegel) wird hier erledigt
   * @param derbyConn Derby-Connection
   * @param jobBundleDef Zugehöriges JobBundleDef-Objekt
   * @param startTime akt. Ausführungszeitpunkt
   * @throws Exception bei Fehlern beim Update
   */

  public void setNextExecutionTime(Connection derbyConn, JobBundleDef jobBundleDef, Date startTime) throws Exception {
    // Sets the next run time on the caller's connection without committing. The interval is
    // getRepeatMinutes in the unit from getRepeatUnit: m for minutes (the default), h for hours, d
    // for days and M for months. Example: start 10:00, repeat 15 m, now 10:40 gives 10:15, then
    // steps to 10:30 and 10:45, so the next run is 10:45. A repeat of 0 stores the start time
    // itself.
    String sSql = "update scheduler set dt_archexec = dt_lastexec, dt_nextexec = ?, dt_lastexec = ?, i_visible = ? where i_lfdnr = ? and i_version = 0";
    try {
      PreparedStatement updateStatement = derbyConn.prepareStatement(sSql);
      // In SQL the right-hand sides of an update use the row's old values, so dt_archexec receives
      // the previous dt_lastexec before dt_lastexec is overwritten.
      SchedulerSet schedulerSet = jobBundleDef.getSchedulerSet();
      int nRepeatMinutes = schedulerSet.getRepeatMinutes();
      String repeatUnit = schedulerSet.getRepeatUnit();
      if (repeatUnit == null) {
        repeatUnit = "m";
      }
      // 60000 ms is one minute; h multiplies it to 3,600,000 ms and d to 86,400,000 ms. Any other
      // letter except M keeps minutes.
      long timeMultiplicator = 60000;
      if (repeatUnit.equals("h")) {
        timeMultiplicator *= 60;
      } else if (repeatUnit.equals("d")) {
        timeMultiplicator *= 60*24;
      }

      long nextTime = startTime.getTime();
      if (nRepeatMinutes > 0) {
        if (!repeatUnit.equals("M")) {
          // int times long is computed in long arithmetic, so large intervals such as 1000 days do
          // not overflow.
          nextTime = startTime.getTime()+(nRepeatMinutes*timeMultiplicator);
          // start + interval > now + interval holds exactly when the start lies in the future;
          // such a start is kept unchanged as the next run time.
          if (nextTime > System.currentTimeMillis()+(nRepeatMinutes*timeMultiplicator)) {
            nextTime = startTime.getTime();
            startTime = new Date(System.currentTimeMillis());
          }
          // Missed runs are skipped in whole intervals, so the schedule keeps its phase: a
          // 15-minute job that started at 10:00 stays on quarter hours after downtime.
          while (nextTime < System.currentTimeMillis()) {
            nextTime += nRepeatMinutes*timeMultiplicator;
          }
        } else {

          // repeatUnit === M!!!

          Calendar calendar = GregorianCalendar.getInstance();
          // Months differ in length, so the month unit steps with Calendar.add. Starting on the
          // 31st, one month lands on the last day of a shorter month and continues from that day.
          calendar.setTimeInMillis(startTime.getTime());
          while (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            calendar.add(Calendar.MONTH, nRepeatMinutes);
          }
          nextTime = calendar.getTimeInMillis();
        }
      }
      updateStatement.setTimestamp(1, new Timestamp(nextTime));
      updateStatement.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
      // The visible flag is copied from the bundle on every run, so changes to it take effect at
      // the next execution.
      updateStatement.setInt(3, schedulerSet.getVisible());
      updateStatement.setInt(4, jobBundleDef.getBundleId());
      updateStatement.executeUpdate();
      updateStatement.close();
    } catch (Exception ex) {
      // The exception is rewrapped without logging; the caller is expected to log it and roll
      // back.
      throw new Exception("Exception updating jobBundle: "+ex.getMessage()); // Hier nicht mehr handeln
    }
  }

	/**
	 * Same as the four-argument form with no log buffer, so no trace of values or query rewriting
	 * is collected.
	 */
	public LocalDataset getDataset(Datasource datasource, String tableName, ValueSet valueSet) throws SQLException {
    return getDataset(null, datasource, tableName, valueSet );
  }

	/**
     * Returns the Dataset of the specified Datasource. The variables specified in the query will be replaced with the appropriate values of the Values. If no value is
     * specified for a Variable, % will be used.
     * 
     * @param sbMessage
     *          Logbuffer to append Log-Messages to, can be null of no Message should be written
     * @param datasource
     *          The datasource to read the data from
     * @param tableName
     *          The table name of the new local dataset
     * @param valueSet
     *          The Values
     * @return the new local dataset
     * @throws SQLException
     */
    public LocalDataset getDataset(StringBuffer sbMessage, Datasource datasource, String tableName, ValueSet valueSet) throws SQLException {
        // Steps: normalise the query, list its :variables in order, replace them with ?, create
        // the local table, bind each ? from the ValueSet, then copy every result row by the
        // datasource's column types. Row binding goes strictly by position, so the variable list
        // and the rewritten query must agree on order. dataset.closeWriting runs in finally on
        // success and on failure.
        if (sbMessage != null) {
            Iterator<DatafieldValue> iTempValues = valueSet.getCurrentValues().iterator();
            while (iTempValues.hasNext()) {
                DatafieldValue tempValue = iTempValues.next();
                sbMessage.append(tempValue.getDatagroup() + "\t" + tempValue.getName() + "\t" + tempValue.getDatasourceName() + "." + tempValue.getItemName()
                                 + " [" + tempValue.getRowId() + "] \t" + tempValue.getValue() + "\r\n");
            }
        }

        // Each getLogLevel call reads the settings table through a new Derby connection, so this
        // check costs two queries.
        if (statusLabel != null && (getLogLevel() == LogUtilities.LOG_LEVEL_FULL || getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG)) {
            statusLabel.setText("busy.");
            statusLabel.revalidate();
        }

        String sQuery = datasource.getQuery();
        sQuery = utilities.normalizeQuery(sQuery, false);
        if (sbMessage != null)
            sbMessage.append("Query überarbeitet in " + sQuery + ".\r\n");

        utilities.getQueryParts(sQuery);
        // Binding later uses nVar, the position in this list, so the order here must match the
        // order of ? produced by parseVariables just below.
        Vector vVariables = utilities.getVariables(sQuery);
        if (sbMessage != null) {
            Iterator<String> itVariables = vVariables.iterator();
            while (itVariables.hasNext()) {
                sbMessage.append(itVariables.next() + "\r\n");
            }
        }
        sQuery = utilities.parseVariables(sQuery);
        if (sbMessage != null)
            sbMessage.append("Query überarbeitet (Variablen) in " + sQuery + ".\r\n");

        // The local table is created before the remote connection opens; if creation fails, its
        // own log becomes the message of the SQLException.
        LocalDataset dataset = new LocalDataset(datasource, tableName);
        if (!dataset.getCreationOk()) {
            throw new SQLException(dataset.getLogBuffer().toString());
        }

        Connection conn = null;

        try {
            conn = connectionManager.getConnection(datasource.getConnectionDescriptor());
            PreparedStatement statement = conn.prepareStatement(sQuery);
            int nVar = 1;

            // here we handle the variables of the query
            Iterator<String> iVariables = vVariables.iterator();
            while (iVariables.hasNext()) {
                boolean bFound = false; // item name of current query variable found
                String sVariable = iVariables.next();
                // Every current value is compared with each variable; a match needs both the
                // datasource name and the item name to agree, ignoring case. Later matches bind
                // the same position again and win.
                Vector values = valueSet.getCurrentValues();
                Iterator<DatafieldValue> iValues = values.iterator();
                // all values are scanned, a later match overwrites the parameter bound by an earlier one
                while (iValues.hasNext()) {
                    DatafieldValue datafieldValue = iValues.next();
                    if (datafieldValue.getDatasourceName().equalsIgnoreCase(datasource.getName())
                        && (datafieldValue.getItemName().equalsIgnoreCase(sVariable))) {
                        bFound = true;
                        if (sbMessage != null)
                            sbMessage.append("Gefunden: " + datafieldValue.getItemName() + ": " + datafieldValue.getValue() + "\r\n");
                        Object value = datafieldValue.getValue();
                        // A null value binds the text '%', as does an empty string value; in a
                        // LIKE condition that matches any text.
                        if (value == null) {
                            statement.setString(nVar, "%");
                        } else {
                            int type = datafieldValue.getType();
                            if (type == Datafield.TYPE_STRING) {
                                String string = String.valueOf(value);
                                if (string.length() == 0)
                                    string = "%";
                                statement.setString(nVar, string);
                            } else {
                                if (type == Datafield.TYPE_NUMBER || type == Datafield.TYPE_COMPUTED_NUMBER) {
                                    // Text that is not an int binds 0: '12a' gives 0, and a number
                                    // beyond int range also fails parseInt and gives 0.
                                    int nValue = 0;
                                    if (value instanceof Integer)
                                        nValue = ((Integer) value).intValue();
                                    else {
                                        try {
                                            nValue = Integer.parseInt(String.valueOf(value));
                                        } catch (Exception ex) {
                                        nValue = 0;
                                        }
                                    }
                                    statement.setInt(nVar, nValue);

                                } else {
                                    if (type == Datafield.TYPE_DATE || type == Datafield.TYPE_DATETIME) {
                                        // The value is cast to java.sql.Date; a plain
                                        // java.util.Date throws ClassCastException here and aborts
                                        // the read as an SQLException.
                                        java.sql.Date dateValue = (java.sql.Date) value;
                                        java.sql.Timestamp timestamp = new Timestamp(dateValue.getTime());
                                        statement.setTimestamp(nVar, timestamp);
                                    } else {
                                        if (type == Datafield.TYPE_BIGDECIMAL) {
                                            if (value instanceof BigDecimal) {
                                                statement.setBigDecimal(nVar, (BigDecimal) value);
                                            } else {
                                                try {
                                                    BigDecimal decValue = new BigDecimal(String.valueOf(value));
                                                    statement.setBigDecimal(nVar, decValue);
                                                } catch (Exception ex) {
                                                    // Text that BigDecimal cannot parse binds 0.00.
                                                    statement.setBigDecimal(nVar, new BigDecimal("0.00"));
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                        }
                    }

                }
                // A variable without any matching value binds '%' as a string, whatever the column
                // type.
                if (!bFound) {
                    statement.setString(nVar, "%");
                }
                nVar++;
            }

            int nRowsRead = 0;
            int nCount = 0;
            int nCount2 = 0;
            Vector<DBColumnDescriptor> items = datasource.getItems();
            ResultSet resultSet = statement.executeQuery();

            while (resultSet.next()) {
                nRowsRead ++;
                nCount ++;
                nCount2 ++;
                Vector<Object> newRow = new Vector<Object>();
                String sValue = new String();
                int nValue = 0;
                BigDecimal decValue;
                Object oWhatever;
                Date dValue = null;
                java.sql.Date dTemp;
                Timestamp timestamp;
                // Columns are read by position: item i maps to result column i+1, so the
                // datasource's items must be in the same order as the select list.
                for (int i = 0; i < items.size(); i++) {
                    DBColumnDescriptor columnDescriptor = items.get(i);
                    if (columnDescriptor.getDataTypeForValidatedTextField() == JValidatedTextField.TYPE_STRING) {
                        sValue = "";
                        sValue = resultSet.getString(i + 1);
                        newRow.addElement(sValue);
                    } else if (columnDescriptor.getDataTypeForValidatedTextField() == JValidatedTextField.TYPE_NUMBER) {
                        nValue = resultSet.getInt(i + 1);
                        newRow.addElement(new Integer(nValue));
                    } else if (columnDescriptor.getDataTypeForValidatedTextField() == JValidatedTextField.TYPE_BIGDECIMAL) {
                        decValue = new BigDecimal("0.00");
                        decValue = resultSet.getBigDecimal(i + 1);                        
                        newRow.addElement(decValue);
                    } else if (columnDescriptor.getDataTypeForValidatedTextField() == JValidatedTextField.TYPE_DATE) {
                        dValue = null;
                        dTemp = resultSet.getDate(i + 1);
                        if (dTemp != null) {
                            dValue = new Date(dTemp.getTime());
                            newRow.addElement(dValue);
                        }
                    } else if (columnDescriptor.getDataTypeForValidatedTextField() == JValidatedTextField.TYPE_DATETIME) {
                        dValue = null;
                        timestamp = resultSet.getTimestamp(i + 1);
                        if (timestamp != null) {
                            dValue = new Date(timestamp.getTime());
                            newRow.addElement(dValue);
                        }
                    } else {
                        oWhatever = resultSet.getObject(i + 1);
                        if (oWhatever != null)
                            newRow.addElement(oWhatever);
                    }
                }
                dataset.addRow(newRow);
                // Every 100,000 rows a progress entry goes to the log, and every 100 rows the
                // label shows the count when the log level allows.
                if (nCount == 100000) {
                    logUtilities.addLogEntry(new LogEntry(0, "none", 1, nRowsRead + " rows read."));
                    nCount = 0;
                }
                if (nCount2 == 100) {
                    nCount2 = 0;
                    if (statusLabel != null && (getLogLevel() == LogUtilities.LOG_LEVEL_FULL || getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG)) {
                        statusLabel.setText(String.valueOf(nRowsRead) + " rows read. ");
                        statusLabel.revalidate();
                    }
                }
            }
            resultSet.close();
            statement.close();

            // The commit ends the read transaction on the remote connection before it is closed.
            conn.commit();
            
            return dataset;
            
        } catch (Exception ex) {
            try {
                conn.rollback();
            } catch (Exception iex) {
            }
            // Only the message is passed on; the exception type and stack trace of the original
            // failure are lost.
            throw new SQLException(ex.getMessage());
        } finally {
            try {
                conn.close();
            } catch (Exception iex) {
            }
            if (statusLabel != null) {
                statusLabel.setText(" ");
                statusLabel.revalidate();
            }
            try {
                // The writer is closed whether the read succeeded or not; a failure here only
                // reaches standard output, so it cannot hide the original exception.
                dataset.closeWriting();
            } catch (Exception ignore) {
                System.out.println(ignore.getMessage());
            }

            if (getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
                new Hinweis((dataset.getLogBuffer()).toString()).show();
            }
        }
    }

	/**
     * @param datatarget
     * @param datasetHashtable
     * @param options
     * @return
     * @throws SQLException
     * @see com.jaltelio.transport.utilities.DBUtilities#writeData(com.jaltelio.jdbcmanager.Datatarget, java.util.Hashtable, boolean[],
     *      java.util.Hashtable)
     */
    public String writeData(Datatarget datatarget, Hashtable<String, LocalDataset> datasetHashtable, boolean[] options) throws SQLException {
        // Delegates without internal variables, so no value can be bound by name from outside the
        // datasets.
        return writeData(datatarget, datasetHashtable, options, null);
    }

	/**
	 * Runs the target statement once per row of the main dataset, binding each :variable by
	 * position. Steps: strip line breaks, turn variables into ? with parseVariables, list the
	 * names with the parser for the statement type, optionally delete matching rows first by
	 * primary key, optionally count existing rows per key to decide whether to execute, then bind
	 * and run. Commits come every 100 rows and at the end. A failure rolls back the uncommitted
	 * part and throws with the row count and the log.
	 */
	public String writeData(
		Datatarget datatarget, 
		Hashtable<String,LocalDataset> datasetHashtable, 
		boolean[] options,
		Hashtable<String, Object>internalVariablesHashtable) throws SQLException {
		
		if (statusLabel != null) {
			if (getLogLevel() == LogUtilities.LOG_LEVEL_FULL || getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
				statusLabel.setText("busy.");
				statusLabel.revalidate();
			}
		}
		
		StringBuffer sb = new StringBuffer();
		boolean bDeleteOption = false;
		boolean bExecuteIfExistOption = false;
		boolean bNoExecuteIfExistOption = false;
	
		// options: [0] delete before insert, [1] execute only if the row exists, [2] execute only if it does not
		try {
			// If the options array is shorter than three, the exception is swallowed and the
			// missing options stay false.
			bDeleteOption = options[0];
			bExecuteIfExistOption  = options[1];
			bNoExecuteIfExistOption = options[2];
		} catch (Exception e) {
		}
		sb.append("delete-option: "+bDeleteOption+"\r\n");
		sb.append("execute-if-exists: "+bExecuteIfExistOption+"\r\n");
		sb.append("no-execute-if-exists: "+bNoExecuteIfExistOption+"\r\n");
		
		LocalDataset mainDataset = null;
		
		int nRowsWritten = 0;
		String sStatement = datatarget.getStatement();
		// Line breaks are removed without adding spaces, so text split across lines is joined
		// directly: 'values\n(' becomes 'values('.
		sStatement = sStatement.replace("\r\n", "");
		sStatement = sStatement.replace("\r", "");
		sStatement = sStatement.replace("\n", "");
		// sRealStatement keeps the :names for variable extraction and table detection, while
		// sStatement becomes the ? form that is prepared.
		String sRealStatement = sStatement;
		String table = null;
		try {
			sStatement = parseVariables(sStatement);
		} catch (Exception ex) {
			throw new SQLException("Exception parsing statement: "+ex.getMessage());
		}
		Vector<String> variablesVector = new Vector<String>();
		
		
		// Leading blanks are cut so the keyword checks below see insert, delete or update at
		// position 0.
		while(sRealStatement.startsWith(" ") || sRealStatement.startsWith("\n") || sRealStatement.startsWith("\r")) {
			sRealStatement = sRealStatement.substring(1);
		}
		
		// Any other statement kind leaves the variable list empty, so the statement runs per row
		// with nothing bound.
		try {
			if(sRealStatement.toLowerCase().startsWith("insert")) {
				variablesVector = this.getVariablesFromInsert(sb, sRealStatement);
			} else if(sRealStatement.toLowerCase().startsWith("delete")) {
				variablesVector = this.getVariablesFromDelete(sRealStatement);
			} else if(sRealStatement.toLowerCase().startsWith("update")) {
				variablesVector = this.getVariablesFromUpdate(sRealStatement);
			}
		} catch (Exception ex) {
			throw new SQLException("Exception parsing statement: "+ex.getMessage());

		}
		
		
		String sDeleteStatement = null;
		int nVariables = 0;
		// Delete-before-insert builds 'delete from <table> where k1 = ? and k2 = ?' from the
		// target's primary-key columns, with the table parsed from an insert statement. If the
		// table cannot be parsed or no key column exists, no delete runs.
		if(bDeleteOption) {
			sDeleteStatement = "delete from ";
			MetaDataManager metaManager = new MetaDataManager();
			try {
				table = metaManager.getTableFromInsertStatement(sRealStatement);
			} catch (Exception ex) {
				sDeleteStatement = null;
			}
			if (sDeleteStatement != null) {
				sDeleteStatement = sDeleteStatement + table;
				
				String whereClause = new String(" where ");
				
				Vector<DBColumnDescriptor> itemsVector = datatarget.getItems();
				Iterator<DBColumnDescriptor> itemsIterator = itemsVector.iterator();
				while (itemsIterator.hasNext()) {

					DBColumnDescriptor columnDescriptor = itemsIterator.next();
					if (columnDescriptor.isPrimaryKey()) {
						
						whereClause = whereClause + " "+ columnDescriptor.getName()+" = ? and";
						nVariables++;
						
					}
				}
				
				
				// strip the trailing " and"
				if (!whereClause.equals(" where ")) {
					// The clause is built with a trailing ' and' that is cut here; keys ID and NR
					// give ' where  ID = ? and NR = ? and', which becomes ' where  ID = ? and NR =
					// ?'.
					whereClause = whereClause.substring(0, whereClause.length()-4);
					sDeleteStatement = sDeleteStatement + whereClause;
				} else {
					sDeleteStatement = null;
				}
			}
			
			if (getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
				Hinweis h = new Hinweis(sDeleteStatement);
				h.show();
			}
		} 
		
		Connection conn = null;
		
		StringBuffer sbRow = new StringBuffer(); 
		boolean bRowError = false;
		
		try {
			
			
			conn = connectionManager.getConnection(datatarget.getConnectionDescriptor());
			
			PreparedStatement deleteStatement = null;
			
			String mainDatasetName = datatarget.getMainDatasetName();
			// A missing main dataset is only noted here; the first call on it later throws and
			// ends in the catch block with a rollback.
			mainDataset = datasetHashtable.get(mainDatasetName);
			
			if (mainDataset == null) {
				sb.append("Haupt-Datenquelle ist leer!\r\n");
			}
			
			
			
			
			int nRowsDeleted = 0;
			int nCounter = 0;
			int nCounter2 = 0;
			
			if (sDeleteStatement != null) {
	
				sb.append("executing delete-before-insert.\r\n");
				
				
				try {
					// The row count is only logged, so a failure to count does not stop the
					// delete.
					int nRows = mainDataset.getRowCount(true);
					logUtilities.addLogEntry(new LogEntry(0,"none", 1,String.valueOf(nRows)+" rows will be deleted for update."));
				} catch (Exception ex) {
					logUtilities.addLogEntry(new LogEntry(0,"none", 3, ex.getMessage()));
				}
				
				deleteStatement = conn.prepareStatement(sDeleteStatement);
					
				Vector<DBColumnDescriptor> vDatatargetColumns = datatarget.getItems();
				
				Vector<DBColumnDescriptor> vDatatargetKeys = new Vector<DBColumnDescriptor>();
				
				
				Iterator<DBColumnDescriptor> iTargetColumns = vDatatargetColumns.iterator();
				while (iTargetColumns.hasNext()) {
					
					DBColumnDescriptor targetDescriptor = iTargetColumns.next();
					if (targetDescriptor.isPrimaryKey()) {
						vDatatargetKeys.addElement(targetDescriptor);
					}
				}
	
				
				// The key mapping needs the main dataset's Datasource items; a dataset built from
				// CSV or Excel sources without one fails here when the delete option is set.
				Vector<DBColumnDescriptor> vDatasourceColumns = mainDataset.getDatasource().getItems();
							
				
				// maps each lower-case key name to its column index in the datasource
				Hashtable<String, Integer> columnsHashtable = new Hashtable<String, Integer>();
				
				int variableNo;
				
				StringBuffer sbDebug = new StringBuffer();
				for (variableNo = 0; variableNo < vDatatargetKeys.size(); variableNo++) {
					
					
					DBColumnDescriptor columnDescriptor = vDatatargetKeys.get(variableNo);
					String keyName = columnDescriptor.getName();
					keyName = keyName.toLowerCase();
					
					int nColumnToFetch = 0;
					sbDebug.append("Suche "+keyName+"\r\n");
					for (int sourceColumn = 0; sourceColumn < vDatasourceColumns.size(); sourceColumn++) {
					
						DBColumnDescriptor sourceColumnDescriptor = vDatasourceColumns.get(sourceColumn);
						String sourceName = sourceColumnDescriptor.getName();
						sourceName = sourceName.toLowerCase();
						sbDebug.append("- prüfe "+sourceName+"\r\n");
						if (sourceName.equals(keyName)) {
							nColumnToFetch = sourceColumn;
							columnsHashtable.put(keyName, new Integer(nColumnToFetch));
							sbDebug.append("        gefunden bei "+String.valueOf(nColumnToFetch+1)+".\r\n");
							break;
						}
					}
				}
				
				// If any target key has no source column of the same name, the delete phase is
				// skipped and the insert phase still runs.
				if (vDatatargetKeys.size() != columnsHashtable.size()) {
					sbDebug.append ("\r\nEs konnten nicht alle Schlüssel gefunden werden!!!\r\nDelete wird nicht ausgeführt!");
					
				}
				if (getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
					Hinweis h = new Hinweis(sbDebug.toString());
					h.show();
				}
	
				if (vDatatargetKeys.size() == columnsHashtable.size()) {
					
					try {
						// Distinct mode is requested for the delete pass and any failure is
						// ignored; it is switched off again before the write pass.
						mainDataset.setDistinctMode(true);
					} catch (Throwable t) {
					}
					
					sbDebug = new StringBuffer();
					while (mainDataset.next()) {
	
						nRowsDeleted++;
						nCounter++;
						nCounter2++;
						
						
						String sValue = null;
						
						for (variableNo = 0; variableNo < vDatatargetKeys.size(); variableNo++) {
							
							DBColumnDescriptor columnDescriptor = vDatatargetKeys.get(variableNo);
							String keyName = columnDescriptor.getName();
			
							int nColumnToFetch = 0;
							// Keys were stored lower-case, so the first lookup succeeds only for a
							// name that is already lower-case; the fallbacks retry with upper and
							// lower case.
							if (columnsHashtable.containsKey(keyName)) {
								nColumnToFetch = columnsHashtable.get(keyName).intValue();
							} else {
								if (columnsHashtable.containsKey(keyName.toUpperCase())) {
									nColumnToFetch = columnsHashtable.get(keyName.toUpperCase()).intValue();
								} else if (columnsHashtable.containsKey(keyName.toLowerCase())) {
									nColumnToFetch = columnsHashtable.get(keyName.toLowerCase()).intValue();
								} else { 
									sbDebug.append(keyName+" nicht gefunden in Columns-Hashtable!!!\r\n");
								}
							}
							
							sbDebug.append("Spalte "+keyName+" gefunden. Wert = "+mainDataset.getValue(nColumnToFetch)+"\r\n");
							
							
							int nType = columnDescriptor.getDataTypeForValidatedTextField();
							
							// Binding follows the target key's type, not the source column's. Null
							// values bind typed NULLs, and in SQL 'key = NULL' matches no row, so
							// rows with a null key delete nothing.
							if (nType == Datafield.TYPE_STRING) {
								sValue = mainDataset.getString(nColumnToFetch);
								if (sValue != null) {
									deleteStatement.setString(variableNo+1, sValue);
								} else {
									deleteStatement.setNull(variableNo+1,java.sql.Types.CHAR);
								}
				
							} else if ((nType == Datafield.TYPE_NUMBER) || (nType == Datafield.TYPE_COMPUTED_NUMBER)) {
								int nValue = mainDataset.getInt(nColumnToFetch);
								deleteStatement.setInt(variableNo+1, nValue);
								
								
							} else if (nType == Datafield.TYPE_BIGDECIMAL) {
								BigDecimal decValue = mainDataset.getBigDecimal(nColumnToFetch);
								deleteStatement.setBigDecimal(variableNo+1, decValue);
								
								
							} else if (nType == Datafield.TYPE_DATE) {
								java.sql.Date dTemp = null;
								if (mainDataset.getDate(nColumnToFetch) != null) {
									dTemp = new java.sql.Date(mainDataset.getDate(nColumnToFetch).getTime());
									deleteStatement.setDate(variableNo+1, dTemp);
								} else {
									deleteStatement.setNull(variableNo+1,java.sql.Types.DATE);
								}
								
								
							} else if (nType == Datafield.TYPE_DATETIME) {
								java.sql.Timestamp tsTemp = null;
								if (mainDataset.getDate(nColumnToFetch) != null) {
									tsTemp = new java.sql.Timestamp(mainDataset.getDate(nColumnToFetch).getTime());
									deleteStatement.setTimestamp(variableNo+1, tsTemp);
								} else {
									deleteStatement.setNull(variableNo+1,java.sql.Types.TIMESTAMP);
								}
								
							} else {
								Object oValue = mainDataset.getValue(nColumnToFetch);
								deleteStatement.setObject(variableNo+1, oValue);
								
							}
						}
	
						boolean bDoIt = false;
						deleteStatement.executeUpdate();
						

						// Every 5000 deletions there is a log entry, a commit and a
						// garbage-collection hint; every 100 deletions there is another commit, so
						// deletes are committed in blocks of 100.
						if (nCounter == 5000) {
							logUtilities.addLogEntry(new LogEntry(0,"none", 1,String.valueOf(String.valueOf(nRowsDeleted)+" rows deleted.")));
							nCounter = 0;
							conn.commit();
							System.gc();
						}
						
						if (nCounter2 == 100) {
							nCounter2 = 0;
							conn.commit();
							if (statusLabel != null) {
								if (getLogLevel() == LogUtilities.LOG_LEVEL_FULL || getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
								
									statusLabel.setText(String.valueOf(nRowsDeleted) + " rows deleted. ");
									statusLabel.revalidate();
								}
							}
						}
					}
					
				}
				
				deleteStatement.close();
				
				conn.commit();
	
				if (statusLabel != null) {
					statusLabel.setText(" ");
					statusLabel.revalidate();
				}
				
				if (getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
					Hinweis h = new Hinweis(sbDebug.toString());
					h.show();
				}
				
			}
			
			// Runs even when no delete phase ran, turning distinct mode off before the write pass;
			// a null main dataset throws here.
			mainDataset.setDistinctMode(false);
			if (getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
				Hinweis h = new Hinweis(sStatement);
				h.show();
			}
	
			String sExistStatement = null;
			// The existence test is 'select count(*) from <table> where <keys> = ?', with the
			// table taken from the insert, update or delete statement, and the same key columns as
			// the delete.
			if (bExecuteIfExistOption || bNoExecuteIfExistOption) {
					
				sbRow.append("creating test query to validate existing entries...");
				sExistStatement = "select count(*) from ";
				MetaDataManager metaManager = new MetaDataManager();
				try {
					
					if (sRealStatement.toLowerCase().startsWith("insert")) {
						table = metaManager.getTableFromInsertStatement(sRealStatement);
					} else if (sRealStatement.toLowerCase().startsWith("update")) {
						table = metaManager.getTableFromUpdateStatement(sRealStatement);
					} else if (sRealStatement.toLowerCase().startsWith("delete")) {
						table = metaManager.getTableFromDeleteStatement(sRealStatement);
					}
				} catch (Exception ex) {
					sExistStatement = null;
				}
				if (sExistStatement != null) {
					sExistStatement = sExistStatement + table;
					
					String whereClause = new String(" where ");
					
					Vector<DBColumnDescriptor> itemsVector = datatarget.getItems();
					Iterator<DBColumnDescriptor> itemsIterator = itemsVector.iterator();
					while (itemsIterator.hasNext()) {
	
						DBColumnDescriptor columnDescriptor = itemsIterator.next();
						if (columnDescriptor.isPrimaryKey()) {
							
							whereClause = whereClause + " "+ columnDescriptor.getName()+" = ? and";
							nVariables++;
							
						}
					}
					
					
					if (!whereClause.equals(" where ")) {
						whereClause = whereClause.substring(0, whereClause.length()-4);
						sExistStatement = sExistStatement + whereClause;
					} else {
						sExistStatement = null;
					}
				}
				sbRow.append(sExistStatement+"\r\n");
				
				
				if (getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
					Hinweis h = new Hinweis(sExistStatement);
					h.show();
				}
			}
			
				
			PreparedStatement existStatement = null;
			if (sExistStatement != null) {
				existStatement = conn.prepareStatement(sExistStatement);
			}
	
			PreparedStatement statement = conn.prepareStatement(sStatement);
	
			nCounter = 0;
			nCounter2 = 0;
			
			sb.append("\r\n");
			
			Vector<DBColumnDescriptor> vDatatargetColumns = null;
			Vector<DBColumnDescriptor> vDatatargetKeys = null;
			Hashtable<String, Integer> columnsHashtable = new Hashtable<String, Integer>();
			// The key mapping for the test uses the source's own primary-key flags; if the source
			// marks none, target key names are matched to source column names ignoring case.
			if ((bExecuteIfExistOption || bNoExecuteIfExistOption) && (existStatement != null)) {
					
				
				vDatatargetColumns = datatarget.getItems();
				vDatatargetKeys = new Vector<DBColumnDescriptor>();
				 
				Iterator<DBColumnDescriptor> iTargetColumns = vDatatargetColumns.iterator();
				while (iTargetColumns.hasNext()) {
					
					DBColumnDescriptor targetDescriptor = iTargetColumns.next();
					if (targetDescriptor.isPrimaryKey()) {
						vDatatargetKeys.addElement(targetDescriptor);
					}
				}
				
				Vector<DBColumnDescriptor> vDatasourceColumns = null;
					
				try {
					
					if (mainDataset.getDatasource() != null) {
						vDatasourceColumns =  mainDataset.getDatasource().getItems();
					} else {
						// A main dataset without a Datasource falls back to the columns of its
						// table descriptor.
						vDatasourceColumns = mainDataset.getTableDescriptor().getColumnsAsVector(false);
					}
					

					for (int sourceColumn = 0; sourceColumn < vDatasourceColumns.size(); sourceColumn++) {
						
						DBColumnDescriptor sourceColumnDescriptor = vDatasourceColumns.get(sourceColumn);
						if (sourceColumnDescriptor.isPrimaryKey()) {
							columnsHashtable.put(sourceColumnDescriptor.getName().toLowerCase(), sourceColumn);
							
						}
					}
					
					// no keys marked in the source: match the target keys by name
					if (columnsHashtable.size() == 0) {
						Iterator<DBColumnDescriptor> targetKeysIterator = vDatatargetKeys.iterator();
						while (targetKeysIterator.hasNext()) {
							DBColumnDescriptor targetKeyDescriptor = targetKeysIterator.next();
							
							for (int sourceColumn = 0; sourceColumn < vDatasourceColumns.size(); sourceColumn++) {
								
								DBColumnDescriptor sourceColumnDescriptor = vDatasourceColumns.get(sourceColumn);
								
								if (sourceColumnDescriptor.getName().equalsIgnoreCase(targetKeyDescriptor.getName())) {
									columnsHashtable.put(sourceColumnDescriptor.getName().toLowerCase(), sourceColumn);
									
								}
							}
						}
					}
				} catch (Exception ex) {
					sb.append("Exception reading Datasource from mainDataset: "+ex+"\r\n");
				}
			}

			
			while (mainDataset.next()) {
				
				sbRow = new StringBuffer();
				

				boolean bExecute = true;

				if ((bExecuteIfExistOption || bNoExecuteIfExistOption) && (existStatement != null)) {
						
					String sKeyValue = null;
					int variableNo = 0;

					for (variableNo = 0; variableNo < vDatatargetKeys.size(); variableNo++) {
						
						
						DBColumnDescriptor columnDescriptor = vDatatargetKeys.get(variableNo);
						String keyName = columnDescriptor.getName();
						keyName = keyName.toLowerCase();
						int nColumnToFetch = 0;
						if (columnsHashtable.containsKey(keyName)) {
							nColumnToFetch = columnsHashtable.get(keyName).intValue();
						} else {
							// An unmapped key is written to the row log and reads column 0.
							sbRow.append(keyName+" nicht gefunden in Columns-Hashtable!!!");
						}
						sKeyValue = "";
						sKeyValue = mainDataset.getValue(nColumnToFetch).toString();
						sbRow.append("Spalte "+keyName+" gefunden. Wert = "+sKeyValue+"\r\n");
						
						
						int nType = columnDescriptor.getDataTypeForValidatedTextField();
						
						if (nType == Datafield.TYPE_STRING) {
							String sValue = mainDataset.getString(nColumnToFetch);
							if (sValue != null) {
								existStatement.setString(variableNo+1, sValue);
							} else {
								existStatement.setNull(variableNo+1,java.sql.Types.CHAR);
							}
			
						} else if ((nType == Datafield.TYPE_NUMBER) || (nType == Datafield.TYPE_COMPUTED_NUMBER)) {
							int nValue = mainDataset.getInt(nColumnToFetch);
							existStatement.setInt(variableNo+1, nValue);
							
						} else if (nType == Datafield.TYPE_BIGDECIMAL) {
							BigDecimal decValue = mainDataset.getBigDecimal(nColumnToFetch);
							existStatement.setBigDecimal(variableNo+1, decValue);
							
						} else if (nType == Datafield.TYPE_DATE) {
							java.sql.Date dTemp = null;
							if (mainDataset.getDate(nColumnToFetch) != null) {
								dTemp = new java.sql.Date(mainDataset.getDate(nColumnToFetch).getTime());
								existStatement.setDate(variableNo+1, dTemp);
							} else {
								existStatement.setNull(variableNo+1,java.sql.Types.DATE);
							}
							
							
						} else if (nType == Datafield.TYPE_DATETIME) {
							java.sql.Timestamp tsTemp = null;
							if (mainDataset.getDate(nColumnToFetch) != null) {
								tsTemp = new java.sql.Timestamp(mainDataset.getDate(nColumnToFetch).getTime());
								existStatement.setTimestamp(variableNo+1, tsTemp);
							} else {
								existStatement.setNull(variableNo+1,java.sql.Types.TIMESTAMP);
							}
						} else {
							Object oValue = mainDataset.getValue(nColumnToFetch);
							existStatement.setObject(variableNo+1, oValue);
							
						}
					}
		    
					ResultSet rsExist = existStatement.executeQuery();
					int nResult = 0;
					if (rsExist.next()) {
						nResult = rsExist.getInt(1); 
					}
					rsExist.close();

					if (nResult > 0) {
						sb.append("found "+String.valueOf(nResult)+" rows for '"+sKeyValue+"'.\t");
					}
					
					if (getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
						if (nResult == 0) {
							Hinweis h = new Hinweis("Ergebnis Abfrage "+sExistStatement+": "+String.valueOf(nResult)
								+"\r\nExecuteOption: "+String.valueOf(bExecuteIfExistOption)
								+"\r\nNoExecuteOption: "+String.valueOf(bNoExecuteIfExistOption));
							h.show();
						}
					}
					// With execute-if-exists only rows with a count above 0 run; with
					// no-execute-if-exists only rows with count 0 run. When both are set the
					// second test decides.
					if (bExecuteIfExistOption) {
						if (nResult > 0) {
							bExecute = true;
						} else {
							bExecute = false;
						}
					}
					if (bNoExecuteIfExistOption) {
						if (nResult > 0) {
							bExecute = false;
						} else {
							bExecute = true;
						}
					}
					
				}
				
				if (bExecute) {
					
					sbRow.append("executing insert-statement."+"\r\n");
					
					nRowsWritten++;
					nCounter++;
					nCounter2++;
					
					
					// j is the variable index, and j+1 is the ? position; every branch below must
					// bind position j+1 or move on to the next variable.
					for (int j = 0; j < variablesVector.size(); j++) {
						
						String variableName = variablesVector.get(j);
						
						
						// The leading colon is removed so names compare plainly with dataset
						// columns and internal variables.
						if (variableName.startsWith(":")) {
							variableName = variableName.substring(1);
							sbRow.append("Variable "+variableName+"\r\n");
						} 
						
						// Internal variables are bound first by name, without a continue, so a
						// matching dataset column found later binds the same position again and
						// wins.
						if (internalVariablesHashtable != null) {
							Object value = null;
							value = internalVariablesHashtable.get(variableName);
							if (value != null) {
								if (value instanceof Integer) {
									int nValue = ((Integer)value).intValue();
									statement.setInt(j+1, nValue);
								} else {
									statement.setString(j+1, String.valueOf(value));
								}
							}
						}
						// NEXTVAL(col) binds max(col)+1 read from the target table on this
						// connection; the table comes from the insert statement when not already
						// known. A failure binds -1 and is only noted in the row log.
						if (variableName.toUpperCase().trim().startsWith("NEXTVAL(") || variableName.toUpperCase().trim().startsWith("NEXTVAL (")) {
							
							long lValue = 0L;
							MetaDataManager metaManager = new MetaDataManager();
			
							if (table == null) {
								try {
									table = metaManager.getTableFromInsertStatement(sRealStatement);
								} catch (Exception ex) {
									
								}
							}
							try {		
								// The cached max query runs again for each row, so rows inserted
								// earlier in the run count on this connection: max 41 gives 42 for
								// the first row and 43 after that row is inserted.
								lValue = getNextValue(conn, variableName, table);
							} catch (Exception ex) {
								if (getLogLevel() == LogUtilities.LOG_LEVEL_FULL || getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
									sbRow.append("Exception getting nextValue "+variableName+": ");
									sbRow.append(ex.getMessage()+"\r\n");
								}
								lValue = -1;
							}
							if (getLogLevel() == LogUtilities.LOG_LEVEL_FULL || getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
								sbRow.append(variableName+": ");
								sbRow.append(String.valueOf(lValue)+"\r\n");
							}
							statement.setLong(j+1,lValue);
							try {
								sbRow.append("[LONG] \t\t"+String.valueOf(lValue)+"\r\n");
							} catch (Exception e) {	
							}
							continue;
						}
						// MINVAL(col) binds min(col)-1: min 1 gives 0, then -1 after that row is
						// inserted. A failure also binds -1.
						if (variableName.toUpperCase().trim().startsWith("MINVAL(") || variableName.toUpperCase().trim().startsWith("MINVAL (")) {
							
							long lValue = 0L;
							MetaDataManager metaManager = new MetaDataManager();
			
							if (table == null) {
								try {
									table = metaManager.getTableFromInsertStatement(sRealStatement);
								} catch (Exception ex) {
									
								}
							}
							try {		
								lValue = getMinValue(conn, variableName, table);
							} catch (Exception ex) {
								if (getLogLevel() == LogUtilities.LOG_LEVEL_FULL || getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
									sbRow.append("Exception getting nextValue "+variableName+": ");
									sbRow.append(ex.getMessage()+"\r\n");
								}
								lValue = -1;
							}
							if (getLogLevel() == LogUtilities.LOG_LEVEL_FULL || getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
								sbRow.append(variableName+": ");
								sbRow.append(String.valueOf(lValue)+"\r\n");
							}
							statement.setLong(j+1,lValue);
							try {
								sbRow.append("[LONG] \t\t"+String.valueOf(lValue)+"\r\n");
							} catch (Exception e) {	
							}
							continue;
						}
						
						// LOOKUP(table, searchColumn, resultColumn, searchValue)
						if (variableName.toUpperCase().trim().startsWith("LOOKUP(") || variableName.toUpperCase().trim().startsWith("LOOKUP (")) {
							
	
								
							String sTemp = variableName;

							String sTable = new String();
							String sSearchColumn = new String();
							String sResultColumn = new String();
							String sSearchValue = new String();
							
							
							
							
							// The text after the first '(' is taken, trailing blanks and ')' are
							// cut, and it is split on commas: 'LOOKUP(cust, id, name, :main.cid)'
							// gives cust, id, name and :main.cid.
							int nIndex = sTemp.indexOf("(");
							if (nIndex > -1) {
								sTemp = sTemp.substring(nIndex+1);
							}
							
							while (sTemp.endsWith(" ") || sTemp.endsWith(")")) {
								sTemp = sTemp.substring(0, sTemp.length()-1);
							}
							
									
							String[] tokens = null;
							tokens = sTemp.split(",");
							// With fewer than four parts this position is left unbound and the
							// loop moves to the next variable.
							if (tokens.length < 4) {
								sbRow.append("not enough tokens to execute lookup: "+variableName+"\r\n");
								continue;
							}
	
							for (int i = 0; i < tokens.length; i++) {
								while (tokens[i].startsWith(" ")) {
									tokens[i] = tokens[i].substring(1);
								}
								while (tokens[i].endsWith(" ")) {
									tokens[i] = tokens[i].substring(0,tokens[i].length()-1);
								}
							}
							sTable = tokens[0];
							sSearchColumn = tokens[1];
							sResultColumn = tokens[2];
							sSearchValue = tokens[3];
							
							// Table and column names are concatenated into the query text; only
							// the search value is bound as a parameter.
							String sLookupQuery = "select "+sResultColumn+" from "+sTable+" where "+sSearchColumn+" = ? ";
							
							if (getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
								sbRow.append("Lookup query: "+sLookupQuery+"\r\n? = "+sSearchValue+"\r\n");
							}
							Object lookupValue = null;
							
							Object searchValue = null;
							// A search value starting with ':' is read from the current dataset
							// row; anything else is used as literal text, with surrounding single
							// quotes removed in getLookupValue.
							if (sSearchValue.startsWith(":")) {
								searchValue = getLookupSearchValueFromLocalDataset (sSearchValue, datasetHashtable, mainDatasetName, mainDataset, sbRow);
								sbRow.append("SearchValue = "+searchValue+"\r\n");
								lookupValue = getLookupValue (conn, sLookupQuery, searchValue); 						
							} else  {
								lookupValue = getLookupValue (conn, sLookupQuery, sSearchValue); 
							}					
							
							
							if (getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
								sbRow.append("Lookup value: "+String.valueOf(lookupValue)+"\r\n");
							}
							// The type of the lookup result decides the setter; null and other
							// types bind their String.valueOf text, so a missing result binds the
							// string 'null'.
							if (lookupValue instanceof Integer) {
								int nValue = ((Integer)lookupValue).intValue();
								statement.setInt(j+1,nValue);
								
							} else if (lookupValue instanceof BigDecimal) {
								BigDecimal decValue = (BigDecimal) lookupValue;
								statement.setBigDecimal(j+1, decValue);
								
							} else if (lookupValue instanceof String) {
								String s = (String) lookupValue;
								statement.setString(j+1,s);
								
							} else {
								String s = String.valueOf(lookupValue);
								statement.setString(j+1,s);
								
							}
							
							continue;
						}
						// variable in the form dataset.column or just column (main dataset)
						int nPunkt = variableName.indexOf(".");
						// A name written as dataset.column picks a dataset by its prefix; a name
						// without a dot refers to the main dataset. This method only binds from
						// the main dataset.
						String sDataset = mainDatasetName;
						String sVariable = new String();
						
						if (nPunkt > -1) {
							sDataset = variableName.substring(0,nPunkt);
							sVariable = variableName.substring(nPunkt+1);
						} else {
							sVariable = variableName;
						}
						if (sDataset.equals(mainDatasetName)) {
							Vector<DBColumnDescriptor> vDatasetColumns = null;
							int datasourceType = 0;
	
							// The column list comes from whichever source built the main dataset:
							// a Datasource, a CSV source, an Excel source or a table descriptor,
							// checked in that order.
							if (mainDataset.getDatasource() != null) {
								datasourceType = 1;
								vDatasetColumns = mainDataset.getDatasource().getItems();
							} else if (mainDataset.getCsvSource() != null) {
								datasourceType = 2;
								vDatasetColumns = mainDataset.getCsvSource().getItems();
							} else if (mainDataset.getExcelSource() != null) {
								datasourceType = 3;
								vDatasetColumns = mainDataset.getExcelSource().getItems();
							} else if (mainDataset.getTableDescriptor() != null) {
								vDatasetColumns = mainDataset.getTableDescriptor().getColumnsAsVector(false);
								
							}
							if (vDatasetColumns == null || vDatasetColumns.size() == 0) {
								sbRow.append("Die Spalten der Haupt-Datenquelle können nicht ermittelt werden!"+"\r\n");
								bRowError = true;
							}
							Iterator<DBColumnDescriptor> columnsIterator = vDatasetColumns.iterator();
							int k = 0;
							while (columnsIterator.hasNext()) {
	
								DBColumnDescriptor columnDescriptor = columnsIterator.next();
								
								// getValue(k) is tried before the name comparison; an index the
								// row cannot supply ends the scan for this variable and flags the
								// row.
								try {
									mainDataset.getValue(k);
								} catch (Exception ex) {
									sbRow.append("Spalte "+String.valueOf(k)+" kann nicht geholt werden."+"\r\n");
									bRowError = true;
									break;
								}
									
								// Names compare ignoring case; the scan does not stop at a match,
								// so with duplicate column names the last one binds.
								if (columnDescriptor.getName().toLowerCase().equals(sVariable.toLowerCase())) {
									if (getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
										sbRow.append(sVariable+" für "+String.valueOf(j+1)+" gefunden bei "+String.valueOf(k)+"\r\n");
									}
									if (getLogLevel() == LogUtilities.LOG_LEVEL_FULL || getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
										sbRow.append(sVariable.toLowerCase()+": ");
									}
									int nType = columnDescriptor.getDataTypeForValidatedTextField();
									if (nType == Datafield.TYPE_STRING) {
										String  sValue = mainDataset.getString(k);
										try {
											sbRow.append("[STRING] \t\t"+sValue+"\r\n");
										} catch (Exception e) {	
										}
										statement.setString(j+1, sValue);
										
										
									} else if ((nType == Datafield.TYPE_NUMBER) || (nType == Datafield.TYPE_COMPUTED_NUMBER)) {
										// A failing int read binds -1, and finally makes sure the
										// parameter is bound either way.
										int nValue = -1;
										try {
											nValue = mainDataset.getInt(k);
										} catch (Exception ex) {		
											nValue = -1;
										} finally {
											statement.setInt(j+1, nValue);
										}
										
										try {
											sbRow.append("[INT] \t\t"+String.valueOf(nValue)+"\r\n");
										} catch (Exception e) {	
										}
										
									} else if (nType == Datafield.TYPE_BIGDECIMAL) {
										BigDecimal decValue = mainDataset.getBigDecimal(k);
										
										statement.setBigDecimal(j+1, decValue);
										
										try {
											sbRow.append("[DECIMAL] \t\t"+decValue.toString() +"\r\n");
										} catch (Exception e) {	
										}
										
									} else if (nType == Datafield.TYPE_DATE) {
										java.sql.Date dTemp = null;
										if (mainDataset.getDate(k) != null) {
											dTemp = new java.sql.Date(mainDataset.getDate(k).getTime());
											statement.setDate(j+1, dTemp);
											try {
												sbRow.append("[DATE] \t\t"+String.valueOf(dTemp)+"\r\n");
											} catch (Exception e) {	
											}
										} else {
											statement.setNull(j+1,java.sql.Types.DATE);
										}
										
									} else if (nType == Datafield.TYPE_DATETIME) {
										java.sql.Timestamp tsTemp = null;
										if (mainDataset.getDate(k) != null) {
											tsTemp = new java.sql.Timestamp(mainDataset.getDate(k).getTime());
											statement.setTimestamp(j+1, tsTemp);
											try {
												sbRow.append("[TIME] \t\t"+String.valueOf(tsTemp)+"\r\n");
											} catch (Exception e) {	
											}
										} else {
											statement.setNull(j+1,java.sql.Types.TIMESTAMP);
										}
										
									} else {
										Object oValue2 = mainDataset.getValue(k);
										if (oValue2 != null) {
											statement.setObject(j+1, oValue2);
											try {
												sbRow.append("[OBJECT] \t\t"+String.valueOf(oValue2)+"\r\n");
											} catch (Exception e) {	
											}
										} else  {
											// A null value binds a CHAR-typed NULL.
											statement.setNull(j+1, java.sql.Types.CHAR);
										}
										
									}
								}
								k++;
							}
							
						} else {
							// Variables naming another dataset are reported in the row log and
							// left unbound.
							sbRow.append(sDataset+" kann nicht gelesen werden, Funktion noch nicht implementiert!");
							bRowError = true;
						}
						
						
					}
											
					statement.executeUpdate();

					
					// Every 50,000 rows there is a log entry, a commit and a garbage-collection
					// hint; every 100 rows a commit and, at higher log levels, a label update.
					if (nCounter == 50000) {
						logUtilities.addLogEntry(new LogEntry(0,"none", 1, String.valueOf(String.valueOf(nRowsWritten)+" rows written.")));
						nCounter = 0;
	
						conn.commit();
						System.gc();
					}
					
					if (nCounter2 == 100) {
						nCounter2 = 0;
						conn.commit();
						if (statusLabel != null) {
							if (getLogLevel() == LogUtilities.LOG_LEVEL_FULL || getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
								statusLabel.setText(String.valueOf(String.valueOf(nRowsWritten)+" rows written. "));
								statusLabel.revalidate();
							}
						}
					}
				}
			}
			
			
			
	
			statement.close();
			if (existStatement != null) {
				try {
					existStatement.close();
				} catch (Exception e) {
				}
			}
			conn.commit();
	
	
			// sbRow is replaced for every row, so only the last row's log is added, and only when
			// some row was flagged with an error.
			if (bRowError) {
				sb.append(sbRow);
			}
	
		} catch (Exception ex) {
			if (conn != null) {
				// rollback can throw its own SQLException out of this catch, which would replace
				// the message built below.
				conn.rollback();
			}
			sb.append(sbRow);
			// nRowsWritten is raised before binding, so an error while binding or executing
			// reports the failing row's own number among executed rows.
			throw new SQLException("row " + String.valueOf(nRowsWritten) + ": " + ex + "\r\n\r\ndata: \r\n" + sb.toString());
		} finally {

			if (mainDataset != null) {
				// Releases the dataset's reader even on failure, before the statement caches and
				// the connection are closed.
				mainDataset.closeReading();
			}
			// The cached NEXTVAL, MINVAL and LOOKUP statements belong to this connection, so they
			// are closed before the connection itself.
			closeNextValueStatements();
			closeLookupStatements();
			if (statusLabel != null) {
				if (getLogLevel() == LogUtilities.LOG_LEVEL_FULL || getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
					statusLabel.setText("ready.");
					statusLabel.revalidate();
				}
			}
			
			try {
				conn.close();
			} catch (Exception ex) {
			}
			if (getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
				Hinweis h = new Hinweis(sb.toString());
				h.show();
			}
			
		}
		sb.append("\r\n"+nRowsWritten+" rows written.");
		return sb.toString();
	}

	/**
	 * bekommt ein datatarget und ein hashtable mit datasets übergeben
	 * sowie optionen der folgenden art:
	 * [0] vorher löschen, [1] nur ausführen wenn vorhanden,
	 * [2] nicht ausführen wenn vorhanden
	 * 
	 * liest aus der query die variablen heraus und geht dann mit einem statement
	 * die variablen durch
	 * 
	 * wenn er auf eine datasetvariable trifft, sucht er das dataset, geht in die datasource
	 * des datasets und schaut dort nach der variable
	 * geht dann aus der datasource an die typabfrage und setzt den wert typgerecht
	 * 
	 * @param datatarget
	 * @param datasetHashtable
	 * @param options
	 * @return das protokoll des schreibjobs
	 * @throws SQLException
	 */
	public StringBuffer persistXMLData(
		Datatarget datatarget,
		Hashtable<String, Dataset> datasetHashtable,
		boolean[] options)
		throws SQLException {
			
			// Same algorithm as writeData, but over in-memory Dataset objects and returning the
			// log buffer itself. Variables may name other datasets from the hashtable, and NEXTVAL
			// and LOOKUP are resolved as in writeData. It commits every 100 rows and at the end,
			// and on failure rolls back the uncommitted part and throws with the row count and the
			// log.
			StringBuffer sb = null;
		
		StringBuffer sbLog = null; 
		if (this.statusLabel != null
			&& (this.getLogLevel() == LogUtilities.LOG_LEVEL_FULL
				|| this.getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG)) {
			
			this.statusLabel.setText("busy.");
			this.statusLabel.revalidate();
		}
		
		// The options are read without a guard; an array shorter than three throws before any
		// connection is opened.
		boolean bDeleteOption = options[0];
		boolean bExecuteIfExistOption = options[1];
		boolean bNoExecuteIfExistOption = options[2];
		
		Dataset ds = null;
		int nRowsWritten = 0;
		String sStatement = datatarget.getStatement();
		// Line breaks are not stripped here, unlike writeData, so the ? form and the variable list
		// come from the text as given.
		String sRealStatement = sStatement;
		String sTarget = null;

		// wir übergeben das statement an die parse-methode
		try {
			// The parse error message includes the untouched statement so the faulty text can be
			// found.
			sStatement = this.parseVariables(sStatement);
		} catch (Exception ex) {
			throw new SQLException("Exception parsing statement. (The original statement is " + sRealStatement + "):\r\n " + ex.getMessage());
		}
		
		Vector<String> variablesVector = new Vector<String>();
		
		while (sRealStatement.startsWith(" ")
			|| sRealStatement.startsWith("\n")
			|| sRealStatement.startsWith("\r")) {
			
			sRealStatement = sRealStatement.substring(1);
		}
		
		sb = new StringBuffer();

		
		try {
			if (sRealStatement.toLowerCase().startsWith("insert")) {
				variablesVector = this.getVariablesFromInsert(sb, sRealStatement);
				
			} else if (sRealStatement.toLowerCase().startsWith("delete")) {
				variablesVector = this.getVariablesFromDelete(sRealStatement);
				
			} else if (sRealStatement.toLowerCase().startsWith("update")) {
				variablesVector = this.getVariablesFromUpdate(sRealStatement);
				
			}
		} catch (Exception ex) {
			throw new SQLException("Exception parsing statement: " + ex.getMessage());
		}

		
		// bei gesetzter löschoption bauen wir uns ein delete-statement
		// auf die tabelle des insert-statements, mit den primärschlüsseln
		// des ziels als bedingung
		//
		// delete from tabelle where id = ?
		String sDeleteStatement = null;
		int nVariables = 0;
		// The delete statement is built the same way as in writeData, from the target's key
		// columns and the table of an insert statement.
		if (bDeleteOption) {
			sDeleteStatement = new String("delete from ");
			
			MetaDataManager metaManager = new MetaDataManager();
			try {
				sTarget = metaManager.getTableFromInsertStatement(sRealStatement);
			} catch (Exception ex) {
				sDeleteStatement = null;
			}
			if (sDeleteStatement != null) {
				sDeleteStatement += sTarget;
				String whereClause = new String(" where ");
				
				Vector<DBColumnDescriptor> itemsVector = datatarget.getItems();
				Iterator<DBColumnDescriptor> itemsIterator = itemsVector.iterator();
				while (itemsIterator.hasNext()) {
					DBColumnDescriptor columnDescriptor =
						itemsIterator.next();
					
					if (columnDescriptor.isPrimaryKey()) {
						whereClause += " " + columnDescriptor.getName() + " = ? and";
						++nVariables;
					}
				}
				
				if (!whereClause.equals(" where ")) {
					whereClause =
						whereClause.substring(0, whereClause.length() - 4);
					sDeleteStatement += whereClause;
				} else{
					sDeleteStatement = null;
				}
			}
			
			if (this.getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG)
			{
				new Hinweis(sDeleteStatement).show();
			}
		}
		
		Connection conn = null;
		try {
			// wir machen uns eine verbindung
			conn =
				this.connectionManager.getConnection(
					datatarget.getConnectionDescriptor());

			// lege alles fest und bereite dann das eigentliche Statement vor
			PreparedStatement deleteStatement = null;
	
			String mainDatasetName = datatarget.getMainDatasetName();
			// The main dataset is looked up only after the connection is open; a missing name
			// leaves ds null and its first use throws into the catch.
			ds = datasetHashtable.get(mainDatasetName);

			int nRowsDeleted = 0;
			int nCounter = 0;
			int nCounter2 = 0;
			if (sDeleteStatement != null) {
				
				try	{
					// The row count is only logged; a failure to count writes an error entry and
					// the delete still runs.
					int nRows = ds.getRowCount();
					this.logUtilities.addLogEntry(new LogEntry(0, "none", 1, String.valueOf(nRows) + " rows will be deleted for update."));
				} catch (Exception ex) {
					this.logUtilities.addLogEntry(new LogEntry(0, "none", 3, ex.getMessage()));
				}
				
				deleteStatement = conn.prepareStatement(sDeleteStatement);
				
				// wir suchen uns die beiden vektoren, die wir zum abgleich brauchen raus
				// und bilden uns dann ein hashtable auf den key.
				
				// holen uns das target
				Vector<DBColumnDescriptor> vDatatargetColumns = datatarget.getItems();
				Vector<DBColumnDescriptor> vDatatargetKeys = new Vector<DBColumnDescriptor>();
				
				Iterator<DBColumnDescriptor> iTargetColumns = vDatatargetColumns.iterator();
				while (iTargetColumns.hasNext())
				{
					DBColumnDescriptor targetDescriptor = iTargetColumns.next();
					if (targetDescriptor.isPrimaryKey())
					{
						vDatatargetKeys.addElement(targetDescriptor);
					}
				}
				
				// holen uns die datasource des datasets... dann können wir die keys schon mappen
				Vector<DBColumnDescriptor> vDatasourceColumns = ds.getDatasource().getItems();
				// Target keys are mapped by name to source column indices, lower-cased on both
				// sides.
				Hashtable<String, Integer> columnsHashtable = new Hashtable<String, Integer>();
				
				// mappen die schlüsselnamen des targets auf die spaltennummer in der datasource
				int variableNo;
				StringBuffer sbDebug = new StringBuffer();
				for (variableNo = 0; variableNo < vDatatargetKeys.size(); ++variableNo)
				{
					DBColumnDescriptor columnDescriptor = vDatatargetKeys.get(variableNo);
					String keyName = columnDescriptor.getName().toLowerCase();
					sbDebug.append("Suche " + keyName + "\r\n");
					
					int nColumnToFetch = 0;
					for (int sourceColumn = 0; sourceColumn < vDatasourceColumns.size(); sourceColumn++)
					{
						DBColumnDescriptor sourceColumnDescriptor = vDatasourceColumns.get(sourceColumn);
						String sourceName = sourceColumnDescriptor.getName().toLowerCase();
						sbDebug.append("- prüfe " + sourceName + "\r\n");
						
						if (sourceName.equals(keyName))
						{
							nColumnToFetch = sourceColumn;
							columnsHashtable.put(keyName, new Integer(nColumnToFetch));
							sbDebug.append("        gefunden bei " + String.valueOf(nColumnToFetch + 1) + ".\r\n");
							break;
						}
					}
				}

				if (vDatatargetKeys.size() != columnsHashtable.size())
				{
					sbDebug.append(
						"\r\nEs konnten nicht alle Schlüssel gefunden werden!!!\r\n" + 
						"Delete wird nicht ausgeführt!"
						); 
				}
				
				if (this.getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG)
				{
					new Hinweis(sbDebug.toString()).show();
				}

				if (vDatatargetKeys.size() == columnsHashtable.size())
				{
				
					sbDebug = new StringBuffer();
				
					while (ds.next()) // wir iterieren durchs dataset, bis keine zeile mehr kommt
					{
				
						++nRowsDeleted;
						++nCounter;							//alle 5000 rows commit...
						++nCounter2;						//alle  100 rows meldung updaten
					
						// ok. wir sind jetzt in einem datarow. holen uns also den inhalt der primärschlüssel
						// per for-schleife
						for (variableNo = 0; variableNo < vDatatargetKeys.size(); ++variableNo)
						{
							DBColumnDescriptor columnDescriptor = vDatatargetKeys.get(variableNo);
							String keyName = columnDescriptor.getName().toLowerCase();
						
							int nColumnToFetch = 0;

							if (columnsHashtable.containsKey(keyName))
							{
								nColumnToFetch = columnsHashtable.get(keyName).intValue();
							}
							else
							{
								// An unmapped key only prints to standard output and reads column
								// 0.
								System.out.println(keyName + " nicht gefunden in Columns-Hashtable!!!");
							}
							
							sbDebug.append("Spalte " + keyName + " gefunden. Wert = " + ds.getValue(nColumnToFetch) + "\r\n");

							
							int nType = columnDescriptor.getDataTypeForValidatedTextField();
					
							if (nType == Datafield.TYPE_STRING) {
							
								String sValue = ds.getString(nColumnToFetch);
								
								if (sValue != null) {
									deleteStatement.setString(variableNo + 1, sValue);
								} else { // wenn der wert null ist, können wir nicht über den typ gehen...
									deleteStatement.setNull(variableNo + 1, Types.CHAR);
								}

							} else if (
								nType == Datafield.TYPE_NUMBER
									|| nType == Datafield.TYPE_COMPUTED_NUMBER) {
								int nValue = ds.getInt(nColumnToFetch);
							
								deleteStatement.setInt(variableNo + 1, nValue);
							
							} else if (nType == Datafield.TYPE_BIGDECIMAL) {
								BigDecimal decValue = ds.getBigDecimal(nColumnToFetch);

								deleteStatement.setBigDecimal(variableNo + 1, decValue);
						
							} else if (nType == Datafield.TYPE_DATE) {

								java.sql.Date dTemp = null;
								
								if (ds.getDate(nColumnToFetch) != null) {
									 dTemp = new java.sql.Date((ds.getDate(nColumnToFetch)).getTime());
									deleteStatement.setDate(variableNo + 1, dTemp);
								} else { // wenn der wert null ist, können wir nicht über den typ gehen...
									deleteStatement.setNull(variableNo + 1, Types.DATE);
								}
							} else if (nType == Datafield.TYPE_DATETIME) {
								Timestamp tsTemp = null;
								
								if (ds.getDate(nColumnToFetch) != null) {
									tsTemp = new Timestamp((ds.getDate(nColumnToFetch)).getTime());
									deleteStatement.setTimestamp(variableNo + 1, tsTemp);
								} else { // wenn der wert null ist, können wir nicht über den typ gehen...
									deleteStatement.setNull(variableNo + 1, Types.TIMESTAMP);
								}
							} else {
								deleteStatement.setObject(variableNo + 1, ds.getValue(nColumnToFetch));
							}
						} 
					
						// execute
						boolean bDoIt = false;
					
						deleteStatement.executeUpdate();
							
					
						// commit alle 5000 nach statusmeldung
						if (nCounter == 5000) {
							// Every 5000 deletions there is a log entry, a commit and a
							// garbage-collection hint; deletes are also committed every 100 rows.
							this.logUtilities.addLogEntry(new LogEntry(0, "none", 1, String.valueOf(nRowsDeleted + " rows deleted.")));
							nCounter = 0;
							conn.commit();
						
							// wenn der commit durch ist, freuen wir uns an dieser stelle über eine kleine mülljagd
							java.lang.System.gc();
							
						}
						
						// statusmeldung alle 100
						if (nCounter2 == 100) {
							nCounter2 = 0;
							conn.commit();
						
							if (this.statusLabel != null
								 && (this.getLogLevel() == LogUtilities.LOG_LEVEL_FULL
								|| this.getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG)) {
								this.statusLabel.setText(String.valueOf(nRowsDeleted) + " rows deleted. ");
								this.statusLabel.revalidate();
							}
						}
					}
				}
			
				deleteStatement.close();
				conn.commit();

				if (this.statusLabel != null) {
					this.statusLabel.setText(" ");
					this.statusLabel.revalidate();
				}
				
				if (this.getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG)
				{
					new Hinweis(sbDebug.toString()).show();
				}
			}

			// für nicht ausführen wenn vorhanden und auch ausführen wenn vorhanden brauchen
			// wir denselben kram - einen guck-statement
			if (this.getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG)
			{
				new Hinweis(sStatement).show();
			}
			
			String sExistStatement = null;
			// Builds the same count(*) test as writeData, from the key columns and the table of
			// the insert, update or delete statement.
			if (bExecuteIfExistOption || bNoExecuteIfExistOption) {
				
				sExistStatement = new String("select count(*) from ");
		
				MetaDataManager metaManager = new MetaDataManager();
				try {
					if (sRealStatement.toLowerCase().startsWith("insert")) {
						sTarget = metaManager.getTableFromInsertStatement(sRealStatement);
					} else if (sRealStatement.toLowerCase().startsWith("update")) {
						sTarget = metaManager.getTableFromUpdateStatement(sRealStatement);
					} else if (sRealStatement.toLowerCase().startsWith("delete")) {
						sTarget = metaManager.getTableFromDeleteStatement(sRealStatement);
					}
				} catch (Exception ex) {
					sExistStatement = null;
				}
						
				if (sExistStatement != null) {
					sExistStatement += sTarget;
					String whereClause = new String(" where ");
			
					Vector<DBColumnDescriptor> itemsVector = datatarget.getItems();
					Iterator<DBColumnDescriptor> itemsIterator = itemsVector.iterator();
					while (itemsIterator.hasNext()) {
						DBColumnDescriptor columnDescriptor =
							itemsIterator.next();
				
						if (columnDescriptor.isPrimaryKey()) {
							whereClause += " " + columnDescriptor.getName() + " = ? and";
							++nVariables;
						}
					}
			
					if (!whereClause.equals(" where ")) {
						whereClause =
							whereClause.substring(0, whereClause.length() - 4);
						sExistStatement += whereClause;
					} else{
						sExistStatement = null;
					}
				}
		
				if (this.getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG)
				{
					new Hinweis(sExistStatement).show();
				}
			}
			
			PreparedStatement existStatement = null;
			if (sExistStatement != null) {
				existStatement = conn.prepareStatement(sExistStatement);
			}

			PreparedStatement statement = conn.prepareStatement(sStatement);

			// zähler für commit und statusmeldung zurücksetzen
			nCounter = 0;
			nCounter2 = 0;

			
			
			// Appending a null String writes the text 'null', so the result log starts with 'null'
			// when no existence test is built.
			sb.append(sExistStatement);
			sb.append("\r\n");
			
			while (ds.next()) // wir iterieren durchs dataset, bis keine zeile mehr kommt
			{
				// sbLog ist das logdingens für die aktuelle zeile.
				// es wird an sb angehängt.
				sbLog = new StringBuffer();

				boolean bExecute = true;
				// Unlike writeData, the key mapping is rebuilt for every row, and the found target
				// and source keys are written to the result log each time.
				if (bExecuteIfExistOption || bNoExecuteIfExistOption) {
					int nResult = 0;
					if (existStatement != null) {

						// wir suchen uns die beiden vektoren, die wir zum abgleich brauchen raus
						// und bilden uns dann ein hashtable auf den key.
				
						// holen uns das target
						Vector<DBColumnDescriptor> vDatatargetKeys = new Vector<DBColumnDescriptor>();
						
						// A target without items is only noted; with no keys the count query
						// cannot bind anything.
						Vector<DBColumnDescriptor> vDatatargetColumns = datatarget.getItems();
						if (vDatatargetColumns != null)
						{
							Iterator<DBColumnDescriptor> iTargetColumns = vDatatargetColumns.iterator();
							while (iTargetColumns.hasNext())
							{
								DBColumnDescriptor targetDescriptor = iTargetColumns.next();
								if (targetDescriptor.isPrimaryKey())
								{
									vDatatargetKeys.addElement(targetDescriptor);
									sb.append("found target key " + targetDescriptor.getName() + ".\r\n");
								}
							}
						}
						else
						{
							sb.append("datatarget has no items?!\r\n");
						}
				
						// holen uns die datasource des datasets... dann können wir die keys schon mappen
						Vector<DBColumnDescriptor> vDatasourceColumns = null;

						Hashtable<String, Integer> columnsHashtable = new Hashtable<String, Integer>();
			
						try {
							if (ds.getDatasource() != null) {
								vDatasourceColumns = ds.getDatasource().getItems();
							} else {
								sb.append("datasource has no items?!\r\n");
							}
						
							// Source key columns are taken from the source's primary-key flags; if
							// none is flagged, target key names are matched to source column names
							// ignoring case.
							if (vDatasourceColumns != null) {
				
								for (int sourceColumn = 0; sourceColumn < vDatasourceColumns.size(); sourceColumn++)
								{
									DBColumnDescriptor sourceColumnDescriptor = vDatasourceColumns.get(sourceColumn);

									// spalte ist primärschlüssel der datasource
									if (sourceColumnDescriptor.isPrimaryKey())
									{
										// mapping ist der key = spaltenname
										// value = spaltennummer, ab 0
										columnsHashtable.put(sourceColumnDescriptor.getName().toLowerCase(), new Integer(sourceColumn));
										sb.append("found source key " + sourceColumnDescriptor.getName() + ".\r\n");
									}
								}
								
								// wenn es keine primarykeys waren, suchen wir über den namen
								if (columnsHashtable.size() == 0) {
									Iterator<DBColumnDescriptor> targetKeysIterator = vDatatargetKeys.iterator();
									while (targetKeysIterator.hasNext()) {
										DBColumnDescriptor targetKeyDescriptor = targetKeysIterator.next();
							
										for (int sourceColumn = 0; sourceColumn < vDatasourceColumns.size(); sourceColumn++)
										{
											DBColumnDescriptor sourceColumnDescriptor = vDatasourceColumns.get(sourceColumn);

											//ist der spaltenname identisch zum primarykey des targets?
											if (sourceColumnDescriptor.getName().equalsIgnoreCase(targetKeyDescriptor.getName()))
											{
												// mapping ist der key = spaltenname
												// value = spaltennummer, ab 0
												columnsHashtable.put(sourceColumnDescriptor.getName().toLowerCase(), new Integer(sourceColumn));
												sb.append("found source key " + sourceColumnDescriptor.getName() + " by name.\r\n");
											}
										}
							
									}
								}
							} 
						} catch (Exception ex) {
							sb.append("Exception reading Datasource from mainDataset: " + ex + "\r\n");
						}
					
						// setzen über das hashtable den mapwert loslesend die inhalte
						// aus dem vektor ab
						String sKeyValue = null;
						
						for (int variableNo = 0; variableNo < vDatatargetKeys.size(); ++variableNo)
						{
							DBColumnDescriptor columnDescriptor = vDatatargetKeys.get(variableNo);
							if (columnDescriptor == null) {
								sbLog.append("columnDescriptor for variable " + variableNo + " not found!\r\n");
							} else {
								String keyName = columnDescriptor.getName();
							
								int nColumnToFetch = 0;

								if (columnsHashtable.containsKey(keyName) || columnsHashtable.containsKey(keyName.toLowerCase()) || columnsHashtable.containsKey(keyName.toUpperCase()))
								{
									try {
										nColumnToFetch = columnsHashtable.get(keyName).intValue();
									} catch (Exception ex) {}
									
									if (nColumnToFetch == 0) {
										try {
											nColumnToFetch = columnsHashtable.get(keyName.toLowerCase()).intValue();
										} catch (Exception ex) {}
									}
									if (nColumnToFetch == 0) {
										try {
											nColumnToFetch = columnsHashtable.get(keyName.toUpperCase()).intValue();
										} catch (Exception ex) {}
									}
								}
								else
								{
									sbLog.append(keyName + " nicht gefunden in Columns-Hashtable!!!");
								}
								
								if (nColumnToFetch == 0) {
									sbLog.append(keyName + " nicht gefunden in Columns-Hashtable!!!");
								}
								
								// The key value is read for the row log; a null key is logged as
								// such and still bound as a typed NULL below.
								Object oKeyValue = ds.getValue(nColumnToFetch);
								if (oKeyValue != null) {
									sKeyValue = oKeyValue.toString();
									sbLog.append("Spalte " + keyName + " gefunden. Wert = " + sKeyValue + "\r\n");
								} else {
									sbLog.append("Spalte " + keyName + " gefunden, Wert null!\r\n");
								}
								int nType = columnDescriptor.getDataTypeForValidatedTextField();
					
								if (nType == Datafield.TYPE_STRING) {
							
									String sValue = ds.getString(nColumnToFetch);
									
									if (sValue != null) {
										existStatement.setString(variableNo + 1, sValue);
									} else { // wenn der wert null ist, können wir nicht über den typ gehen...
										existStatement.setNull(variableNo + 1, Types.CHAR);
									}

								} else if (
									nType == Datafield.TYPE_NUMBER
										|| nType == Datafield.TYPE_COMPUTED_NUMBER) {
									int nValue = ds.getInt(nColumnToFetch);
							
									existStatement.setInt(variableNo + 1, nValue);
							
								} else if (nType == Datafield.TYPE_BIGDECIMAL) {
									BigDecimal decValue = ds.getBigDecimal(nColumnToFetch);

									existStatement.setBigDecimal(variableNo + 1, decValue);
						
								} else if (nType == Datafield.TYPE_DATE) {

									java.sql.Date dTemp = null;
								
									if (ds.getDate(nColumnToFetch) != null) {
										 dTemp = new java.sql.Date((ds.getDate(nColumnToFetch)).getTime());
										existStatement.setDate(variableNo + 1, dTemp);
									} else { // wenn der wert null ist, können wir nicht über den typ gehen...
										existStatement.setNull(variableNo + 1, Types.DATE);
									}
								} else if (nType == Datafield.TYPE_DATETIME) {
									Timestamp tsTemp = null;
								
									if (ds.getDate(nColumnToFetch) != null) {
										tsTemp = new Timestamp((ds.getDate(nColumnToFetch)).getTime());
										existStatement.setTimestamp(variableNo + 1, tsTemp);
									} else { // wenn der wert null ist, können wir nicht über den typ gehen...
										existStatement.setNull(variableNo + 1, Types.TIMESTAMP);
									}
								} else {
									existStatement.setObject(variableNo + 1, ds.getValue(nColumnToFetch));
								}
							}

							// existenzabfrage ausführen
							ResultSet rsExist = existStatement.executeQuery();
							if (rsExist.next()) {
								nResult = rsExist.getInt(1);
							}
							rsExist.close();
							
							if (sKeyValue == null) {
								sKeyValue = "null";
							}
							if (nResult > 0) {
								sbLog.append("found " + String.valueOf(nResult) + " rows for '" + sKeyValue + "'." + "\t");
							}
		
							if (this.getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG && nResult == 0)
							{
								new Hinweis("Ergebnis Abfrage " + sExistStatement + ": " + String.valueOf(nResult) + "\r\nExecuteOption: " + String.valueOf(bExecuteIfExistOption) + "\r\nNoExecuteOption: " + String.valueOf(bNoExecuteIfExistOption)).show();
							}
						}
							
						// With execute-if-exists only rows whose count is above 0 run; with
						// no-execute-if-exists only rows with count 0 run. If both are set, the
						// second test decides.
						if (bExecuteIfExistOption) {
							if (nResult > 0) {
								bExecute = true;
							} else {
								bExecute = false;
							}
						}
						if (bNoExecuteIfExistOption) { 
							if (nResult > 0) {
								bExecute = false;
							} else {
								bExecute = true;
							}
						}
					}
					// Row logs reach the result only when an existence option is set; otherwise
					// they are dropped, except that the catch block adds the failing row's log.
					sb.append(sbLog);
					sb.append("\r\n");
				}
				if (bExecute) {
					sbLog.append("executing write job.\r\n");
					++nRowsWritten;
					++nCounter;							//alle 100000 rows commit...
					++nCounter2;						//alle    100 rows meldung updaten

					// jetzt besorgen wir uns den vektor mit den variablen und iterieren
					// durch ihn durch.
					for (int j = 0; j < variablesVector.size(); j++) {
						String variableName = variablesVector.get(j);

						// The leading colon is removed before the type checks, as in writeData.
						if (variableName.startsWith(":")) {
							variableName = variableName.substring(1);
						}
						
						
						// NEXTVAL(col) binds max(col)+1 from the target table; a failure binds -1.
						// MINVAL is not resolved in this method.
						if (variableName.toUpperCase().trim().startsWith("NEXTVAL(") || variableName.toUpperCase().trim().startsWith("NEXTVAL (")) {
							long lValue = 0;

							MetaDataManager metaManager = new MetaDataManager();
							if (sTarget == null) {
								try {
									sTarget = metaManager.getTableFromInsertStatement(sRealStatement);
								} catch (Exception ex) {}
							}

							try {
								// The cached max query runs again for each row, so rows inserted
								// earlier on this connection raise the value.
								lValue = this.getNextValue(conn, variableName, sTarget);
							} catch (Exception ex) {
								if (this.getLogLevel() == LogUtilities.LOG_LEVEL_FULL
									|| this.getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
									sbLog.append("Exception getting nextValue " + variableName + ": ");
									sbLog.append(ex.getMessage() + "\r\n");
								}
								lValue = -1;
							}
							
							
							if (this.getLogLevel() == LogUtilities.LOG_LEVEL_FULL
								|| this.getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
								sbLog.append(variableName + ": ");
								sbLog.append(String.valueOf(lValue) + "\r\n");
							}
							
							statement.setLong(j + 1, lValue);
							
							try {
								sbLog.append("[LONG] \t\t" + String.valueOf(lValue) + "\r\n");
							} catch (Exception ex) {}
						} else 
						if (variableName.toUpperCase().trim().startsWith("LOOKUP(") || variableName.toUpperCase().trim().startsWith("LOOKUP (")) {
							// LOOKUP(tableName, suchspalte, zielspalte, suchwert)
							
							String sTemp = variableName;
							String sTable = new String();
							String sSearchColumn = new String();
							String sResultColumn = new String();
							String sSearchValue = new String();
							
							// The text after '(' is split on commas into table, search column,
							// result column and search value, with blanks trimmed, as in
							// writeData.
							int nIndex = sTemp.indexOf("(");
							if (nIndex > -1) {
								sTemp = sTemp.substring(nIndex + 1);
							}

							while (sTemp.endsWith(" ") || sTemp.endsWith(")")) {
								sTemp = sTemp.substring(0, sTemp.length() - 1);
							}

							String[] tokens = sTemp.split(",");
							
							if (tokens.length < 4) {
								sbLog.append("not enough tokens to execute lookup: " + variableName + "\r\n");
							} else {
								// trimmen spaces am anfang und am ende
								for (int i = 0; i < tokens.length; i++) {
									while (tokens[i].startsWith(" ")) {
										tokens[i] = tokens[i].substring(1);
									}
									while (tokens[i].endsWith(" ")) {
										tokens[i] = tokens[i].substring(0, tokens[i].length() - 1);
									}
								}
								
								sTable = tokens[0];
								sSearchColumn = tokens[1];
								sResultColumn = tokens[2];
								sSearchValue = tokens[3];
								

								String sLookupQuery = "select " + sResultColumn + " from " + sTable + " where " + sSearchColumn + " = ?";
								if (this.getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG)
								{
									sbLog.append("Lookup query: " + sLookupQuery + "\r\n? = " + sSearchValue + "\r\n");
								}
								
								Object lookupValue = null;
								// A value starting with ':' is read from a dataset row through
								// getLookupSearchValue; anything else is used as literal text.
								if (sSearchValue.startsWith(":")) {
									sbLog.append("lookup with variable\r\n");
									Object searchValue = null;
									try {
										searchValue = this.getLookupSearchValue(sSearchValue, datasetHashtable, mainDatasetName, ds, sbLog);
									} catch (Exception ex){
										sbLog.append(ex + "\r\n");
									}
									sbLog.append(this.tempStringBuffer);
									
									if (this.getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG)
									{
										sb.append(sbLog);
										new Hinweis(sb.toString()).show();
									}
									// wenn kein suchwert gefunden wurde, führen wir den lookup gar nicht erst durch
									if (searchValue != null) {
										// A null search value skips the query and binds an empty
										// string instead.
										lookupValue = this.getLookupValue(conn, sLookupQuery, searchValue);
									} else {
										lookupValue = new String("");
									}
								} else {
									sbLog.append("lookup with static value\r\n");
									lookupValue = this.getLookupValue(conn, sLookupQuery, sSearchValue);
								}
								
								if (this.getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG)
								{
									sbLog.append("Lookup value: " + String.valueOf(lookupValue) + "\r\n");
								}
								// The lookup result type decides the setter; anything that is not
								// Integer, BigDecimal or String binds its String.valueOf text.
								if (lookupValue instanceof Integer) {
									int nValue = (Integer) lookupValue;
									statement.setInt(j + 1, nValue);
									
								} else if (lookupValue instanceof BigDecimal) {
									BigDecimal decValue = (BigDecimal)lookupValue;
									statement.setBigDecimal(j + 1, decValue);
								} else if (lookupValue instanceof String) {
									statement.setString(j + 1, (String)lookupValue);
								} else {
									statement.setString(j + 1, String.valueOf(lookupValue));
								}
							}							
						} else {						
							// hier setzen wir also jetzt die variable ein.
							int nPunkt = variableName.indexOf(".");
						
							// wir prüfen, welchen dataset die variable meint...
							// wenn es ein punkt ist, dann sind wir auf dem normalen weg
							String sDataset = mainDatasetName; // zum starten mal der
							// mainDataset...
							String sVariable = new String();
							if (nPunkt > -1) {
								sDataset = variableName.substring(0, nPunkt);
								sVariable = variableName.substring(nPunkt + 1);
							} else {
								sVariable = variableName;
							}

							// Names compare ignoring case here, unlike writeData; only a different
							// dataset name goes to the other-dataset branch.
							if (!sDataset.equalsIgnoreCase(mainDatasetName)) {
								// suche die spalte in dem dataset und lasse die
								// nach dem value
								// aus dem datarow fischen
								// dann den daraus abgeleiteten typen anprogrammieren

								Dataset otherDataset = datasetHashtable.get(sDataset);
								// The other dataset is moved with next() before its columns are
								// read, and recent() is called when the scan ends; a name missing
								// from the hashtable throws here and aborts the run.
								otherDataset.next();
								Vector<DBColumnDescriptor> vDatasetColumns = otherDataset.getDatasource().getItems();
								
								if (this.getLogLevel() == LogUtilities.LOG_LEVEL_FULL
									|| this.getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
										sbLog.append("searching dataset " + sDataset + " with rowcount " + otherDataset.getRowCount() + " and columnCount " + vDatasetColumns.size() + "\r\n");
								}

								for (int k = 0; k < vDatasetColumns.size(); k++) {
									DBColumnDescriptor columnDescriptor = null;
									try {
										columnDescriptor = vDatasetColumns.get(k);
										otherDataset.getValue(k);
									} catch (Exception ignore) {
										sbLog.append("Exception fetching value " + String.valueOf(k + 1) + ": " + ignore);
										break;
									}
									if (this.getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
										sbLog.append(
											columnDescriptor
												.getName()
												.toLowerCase()
												+ " = "
												+ sVariable.toLowerCase()
												+ "?\r\n");
									}
									if (
										columnDescriptor
											.getName()
											.toLowerCase()
											.equals(sVariable.toLowerCase())) {
										if (this.getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
											sbLog.append(
												sVariable
													+ " für "
													+ String.valueOf(j + 1)
													+ " gefunden bei "
													+ String.valueOf(k)
													+ "\r\n");
										}
										if (this.getLogLevel() == LogUtilities.LOG_LEVEL_FULL
											|| this.getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
											sbLog.append(sVariable.toLowerCase() + ": ");
										}
							
										int nType = columnDescriptor.getDataTypeForValidatedTextField();
							
										if (nType == Datafield.TYPE_STRING) {
									
											String sValue = otherDataset.getString(k);
									
											statement.setString(j + 1, sValue);

											try {
												sbLog.append("[STRING] \t\t" + sValue + "\r\n");
											} catch (Exception ex) {}

										} else if (
											nType == Datafield.TYPE_NUMBER
												|| nType == Datafield.TYPE_COMPUTED_NUMBER) {
											int nValue = otherDataset.getInt(k);
									
											statement.setInt(j + 1, nValue);

											try {
												sbLog.append("[INT] \t\t" + String.valueOf(nValue) + "\r\n");
											} catch (Exception ex) {}
									
										} else if (nType == Datafield.TYPE_BIGDECIMAL) {
											BigDecimal decValue = otherDataset.getBigDecimal(k);

											statement.setBigDecimal(j + 1, decValue);

											try {
												sbLog.append("[DECIMAL] \t\t" + decValue.toString() + "\r\n");
											} catch (Exception ex) {}
								
										} else if (nType == Datafield.TYPE_DATE) {

											java.sql.Date dTemp = null;
									
											if (otherDataset.getDate(k) != null) {
												 dTemp = new java.sql.Date((otherDataset.getDate(k)).getTime());
												statement.setDate(j + 1, dTemp);

												try {
													sbLog.append("[DATE] \t\t" + String.valueOf(dTemp) + "\r\n");
												} catch (Exception ex) {}
											} else {
												statement.setNull(j + 1, Types.DATE);
											}
										} else if (nType == Datafield.TYPE_DATETIME) {
											Timestamp tsTemp = null;
									
											if (otherDataset.getDate(k) != null) {
												tsTemp = new Timestamp((otherDataset.getDate(k)).getTime());
												statement.setTimestamp(j + 1, tsTemp);

												try {
													sbLog.append("[TIME] \t\t" + String.valueOf(tsTemp) + "\r\n");
												} catch (Exception ex) {}
											} else {
												statement.setNull(j + 1, Types.TIMESTAMP);
											}
										} else {
											Object oValue = otherDataset.getValue(k); 
											if (oValue != null)
											{
												statement.setObject(j + 1, oValue);

												
												try {
													sbLog.append("[OBJECT] \t\t" + String.valueOf(oValue) + "\r\n");
												} catch (Exception ex) {}

											}
											else
											{
												statement.setNull(j + 1, Types.CHAR);
											}
										}
									}
								} // datasetcolumns schleife

								// Called once after the column scan, so each variable naming this
								// dataset runs one next() and one recent().
								otherDataset.recent();
							} else { // wenn wir im mainDataset bleiben
								if (this.getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
									sbLog.append("searching main dataset " + sDataset + "\r\n");
								}
								
								// The main dataset's columns come only from its Datasource; a
								// dataset without one throws here.
								Vector<DBColumnDescriptor> vDatasetColumns = ds.getDatasource().getItems();
								Iterator<DBColumnDescriptor> columnsIterator = vDatasetColumns.iterator();
								int k = 0;
								while (columnsIterator.hasNext()) {
									DBColumnDescriptor columnDescriptor =						columnsIterator.next();
									try {
										ds.getValue(k);
									} catch (Exception ignore) {
										break;
									}
									// Names compare ignoring case, and every matching column
									// binds, so with duplicate names the last one wins.
									if (columnDescriptor.getName().toLowerCase().equals(sVariable.toLowerCase()))
									{
										if (this.getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
											sbLog.append(
												sVariable
													+ " für "
													+ String.valueOf(j + 1)
													+ " gefunden bei "
													+ String.valueOf(k)
													+ "\r\n");
										}
										if (this.getLogLevel() == LogUtilities.LOG_LEVEL_FULL
											|| this.getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
											sbLog.append(sVariable.toLowerCase() + ": ");
										}
							
										int nType = columnDescriptor.getDataTypeForValidatedTextField();
							
										if (nType == Datafield.TYPE_STRING) {
									
											String sValue = ds.getString(k);
									
											statement.setString(j + 1, sValue);

											try {
												sbLog.append("[STRING] \t\t" + sValue + "\r\n");
											} catch (Exception ex) {}

										} else if (
											nType == Datafield.TYPE_NUMBER
												|| nType == Datafield.TYPE_COMPUTED_NUMBER) {
											int nValue = ds.getInt(k);
									
											statement.setInt(j + 1, nValue);

											try {
												sbLog.append("[INT] \t\t" + String.valueOf(nValue) + "\r\n");
											} catch (Exception ex) {}
									
										} else if (nType == Datafield.TYPE_BIGDECIMAL) {
											BigDecimal decValue = ds.getBigDecimal(k);

											statement.setBigDecimal(j + 1, decValue);

											try {
												sbLog.append("[DECIMAL] \t\t" + decValue.toString() + "\r\n");
											} catch (Exception ex) {}
								
										} else if (nType == Datafield.TYPE_DATE) {

											java.sql.Date dTemp = null;
									
											if (ds.getDate(k) != null) {
												 dTemp = new java.sql.Date((ds.getDate(k)).getTime());
												statement.setDate(j + 1, dTemp);

												try {
													sbLog.append("[DATE] \t\t" + String.valueOf(dTemp) + "\r\n");
												} catch (Exception ex) {}
											} else {
												statement.setNull(j + 1, Types.DATE);
											}
										} else if (nType == Datafield.TYPE_DATETIME) {
											Timestamp tsTemp = null;
									
											if (ds.getDate(k) != null) {
												tsTemp = new Timestamp((ds.getDate(k)).getTime());
												statement.setTimestamp(j + 1, tsTemp);

												try {
													sbLog.append("[TIME] \t\t" + String.valueOf(tsTemp) + "\r\n");
												} catch (Exception ex) {}
											} else {
												statement.setNull(j + 1, Types.TIMESTAMP);
											}
										} else {
											Object oValue = ds.getValue(k); 
											if (oValue != null) {
												statement.setObject(j + 1, oValue);

												try {
													sbLog.append("[OBJECT] \t\t" + String.valueOf(oValue) + "\r\n");
												} catch (Exception ex) {}
											} else {
											
												statement.setNull(j + 1, Types.CHAR);
											}
										}
									}
									++k;
								}
							}
						}
					}
				
					statement.executeUpdate();
				
				
					// commit alle 100000 nach statusmeldung
					if (nCounter == 100000) {
						// Every 100,000 rows there is a log entry, a commit and a
						// garbage-collection hint; every 100 rows a commit and a label update.
						this.logUtilities.addLogEntry(
							new LogEntry(
								0,
								"none",
								1,
								String.valueOf(
									nRowsWritten + " rows written.")));
						nCounter = 0;
						conn.commit();
						
						java.lang.System.gc();
					}

					// statusmeldung alle 100
					if (nCounter2 == 100) {
						nCounter2 = 0;
						conn.commit();
						
						if (this.statusLabel != null
							&& (this.getLogLevel() == LogUtilities.LOG_LEVEL_FULL
								|| this.getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG)) {
								
							this.statusLabel.setText(String.valueOf(nRowsWritten) + " rows written. ");
							this.statusLabel.revalidate();
						}
					}
				}
			}

			statement.close();
			if (existStatement != null) {
				try {
					existStatement.close();
				} catch (Exception ex) {}
			}
			conn.commit();
		} catch (Exception ex) {
			if (conn != null) {
				conn.rollback();
			}
			// The failing row's log is added so the thrown message shows the values bound for it.
			sb.append(sbLog);
			
			// The row number is the count of rows started, raised before binding, so it names the
			// failing row.
			throw new SQLException(
				"row "
					+ String.valueOf(nRowsWritten)
					+ ":"
					+ ex.getMessage()
					+ "\r\n"
					+ "\r\ndata: "
					+ sb.toString());
		} finally {
			// Cached NEXTVAL and LOOKUP statements are closed before the connection, on success
			// and on failure.
			this.closeNextValueStatements();
			
			this.closeLookupStatements();

			if (this.statusLabel != null
				&& (this.getLogLevel() == LogUtilities.LOG_LEVEL_FULL
					|| this.getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG)) {
				this.statusLabel.setText("ready.");
				this.statusLabel.revalidate();
			}

			try {
				conn.close();
			} catch (Exception ex) {}
			
			
			// At debug level the whole result log is also stored as an info log entry.
			if (this.getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
				LogEntry logEntry = new LogEntry();
				logEntry.setJobNr(0);
				logEntry.setJobName("Debug!");
				logEntry.setMessage(sb.toString());
				logEntry.setState(LogEntry.STATE_INFO);
				
				try {
					this.logUtilities.addLogEntry(logEntry);
				} catch (Exception ie) {
				}			
			}
			java.lang.System.gc();
		}

		sb.append("\r\n" + String.valueOf(nRowsWritten) + " rows written.");

		return sb;
	}

	/**
	 * Gives JavaMail a fixed user and password when a mail session asks for SMTP authentication.
	 * sendLogByMail and sendLogRestfulAvailability create one only when the authentication setting
	 * is true.
	 */
	private class SMTPAuthenticator extends Authenticator {
		private String user = new String();
		private String password = new String();

		public SMTPAuthenticator(String user, String password) {
			super();
			this.user = user;
			this.password = password;
		}

		/* (non-Javadoc)
		 * @see javax.mail.Authenticator#getPasswordAuthentication()
		 */
		public PasswordAuthentication getPasswordAuthentication() {
			return new PasswordAuthentication(user, password);
		}
	}

	/**
	 * Writes the bundle as XStream XML. '.xml' is appended when the name lacks it, and the check
	 * is case-sensitive, so 'nightly' becomes 'nightly.xml' and 'a.XML' becomes 'a.XML.xml'.
	 */
	public void exportJobBundle(JobBundleDef jobBundleDef, String fileName) throws IOException {
		if (!fileName.endsWith(".xml")) {
			fileName += ".xml";
		}

		XStream xstream = new XStream(new DomDriver());
		String sJobBundleDef = xstream.toXML(jobBundleDef);

		FileManager fileManager = new FileManager();
		fileManager.string2File(sJobBundleDef, fileName, true);
	}

	/**
	 * Reads a bundle from an XML file, resets its id to 0 so addJobBundleDef assigns a new one,
	 * inserts it and logs the import. Because addJobBundleDef only logs its own failures, this
	 * method can return normally when the insert failed.
	 */
	public void importJobBundle(File file) throws IOException {
		FileReader reader = new FileReader(file);
		XStream xstream = new XStream(new DomDriver());
		XStream.setupDefaultSecurity(xstream);
		// XStream's default security is turned on first, and then only types under com.jaltelio are
		// allowed to be deserialised from the file.
		xstream.allowTypesByWildcard(new String[] {"com.jaltelio.**"});
		JobBundleDef jobBundleDef = (JobBundleDef)xstream.fromXML(reader);
		// An id of 0 makes addJobBundleDef number the bundle as max(i_lfdnr)+1, so an imported
		// copy never reuses the id it was exported with.
		jobBundleDef.setBundleId(0);
		addJobBundleDef(jobBundleDef);
		try {
			logUtilities.addLogEntry(new LogEntry(0, jobBundleDef.getName(), 1, "JobBundle imported."));
		}
		catch(Exception ignore) {}
	}

	/**
	 * Methode erzeugt einen SQL-String mit Bind-Variablen aus
	 * einem String mit Platzhaltern :variablenName
	 * 
	 * @param sQuery Query mit variablen
	 * @return fertigen Query
	 */
	public String parseVariables(String sQuery) {
		// Turns each :variable into ? in one pass from left to right. A simple variable ends at
		// the first blank, or just before a comma that precedes that blank; NEXTVAL and MINVAL end
		// at the next comma, and LOOKUP at the first ')'. Any colon counts as a variable start,
		// including one inside a string literal or a time such as 12:30. A trailing blank is
		// always appended: 'insert into t values (:a, :b)' becomes 'insert into t values (?, ?) '.
		try {
			// Text without a colon is returned unchanged; null makes indexOf throw, which is
			// caught and returns null.
			if (sQuery.indexOf(":") < 0) return sQuery;
		}
		catch(Exception ex) {
			return sQuery;
		}

		String sNewQuery = new String();

		// alle Variablen im String auf '?' setzen
		while (sQuery.indexOf(":") > -1) {
			// The text before the colon is copied and the rest is examined; each pass replaces
			// exactly one variable with a single ?.
			int nVarPos = sQuery.indexOf(":");
			if (nVarPos < 0) break;
			sNewQuery += sQuery.substring(0, nVarPos);
			sQuery = sQuery.substring(nVarPos, sQuery.length());
			// finde Position des letzten Zeichens der Variablen
			int nBlankPos = sQuery.indexOf(" ");
			if (nBlankPos == -1) {
				nBlankPos = sQuery.length();
			}
			String sParentName = new String();
			// A comma right before the blank ends the variable one character earlier, so ':a, :b'
			// yields the name 'a' and keeps ', ' in the output.
			if (nBlankPos > 1 && sQuery.charAt(nBlankPos - 1) == ',') {
				nBlankPos--;
			}
			String sVar = new String();
			// NEXTVAL(col) contains no blank before its comma, so it is cut at the next comma or
			// at the end of the text: ':NEXTVAL(id), :b' gives 'NEXTVAL(id)'.
			if (sQuery.toUpperCase().startsWith(":NEXTVAL")) {
				// nextval = spezielle Variable mit Klammern / Komma
				nBlankPos = sQuery.indexOf(",");
				if (nBlankPos == -1) {
					nBlankPos = sQuery.length();
				}
				// Here nBlankPos is the comma position, so the comma stays in the remaining text
				// and is copied into the output.
				sVar = sQuery.substring(1, nBlankPos).trim();
				if (getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
					new Hinweis("nextval Variable: " + sVar + "\r\n\r\n" + sQuery).show();
				}
			} 
			else if (sQuery.toUpperCase().startsWith(":MINVAL")) {
				// minval = spezielle Variable mit Klammern / Komma
				nBlankPos = sQuery.indexOf(",");
				if (nBlankPos == -1) {
					nBlankPos = sQuery.length();
				}
				sVar = sQuery.substring(1, nBlankPos).trim();
				if (getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
					new Hinweis("nextval Variable: " + sVar + "\r\n\r\n" + sQuery).show();
				}
			}
			else if (sQuery.toUpperCase().startsWith(":LOOKUP")) {
				// lookup = spezielle Variable mit Klammern / Komma
				int nBracketPos = sQuery.indexOf(")");
				if (nBracketPos == -1) {
					nBracketPos = sQuery.length();
				}
				// LOOKUP keeps its closing bracket and scanning resumes after it, so colons and
				// commas inside the brackets belong to it: ':LOOKUP(t, a, b, :x)' becomes one ?.
				sVar = sQuery.substring(1, nBracketPos + 1).trim();
				// Scanning resumes after the bracket, so text such as ', ' that follows is copied
				// on the next pass.
				nBlankPos = nBracketPos + 1;
				if (getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
					new Hinweis("lookup Variable: " + sVar + "\r\n\r\n" + sQuery).show();
				}
			}
			else {
				// einfache Variable, das erste Leerzeichen beendet den Variablenstring
				sVar = sQuery.substring(1, nBlankPos).trim();
				if (getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
					new Hinweis("simple Variable: " + sVar + "\r\n\r\n" + sQuery).show();
				}
			}

			// extra Leerzeichen am Ende der Variable abtrennen aus der Variable 
			// und an den neuen String anhngen
			while (sVar.endsWith(" ")) {
				int nTempPos = sVar.indexOf(" ");
				sQuery = sVar.substring(nTempPos) + sQuery;
				sVar = sVar.substring(0, nTempPos - 1);
			}
			// schliessende Klammern am Ende der Variable abtrennen
			// und an den neuen String anhngen
			while (sVar.endsWith(")") && !sVar.toUpperCase().startsWith("NEXTVAL") && !sVar.toUpperCase().startsWith("MINVAL")&& !sVar.toUpperCase().startsWith("LOOKUP")) {
				// Closing brackets glued to a simple variable stay in the output: in ':b)' the ')'
				// survives, so '(:a, :b)' keeps its closing bracket.
				int nTempPos = sVar.indexOf(")");
				sQuery = sVar.substring(nTempPos) + sQuery;
				sVar = sVar.substring(0, nTempPos - 1);
			}
			int nPunkt = sVar.indexOf(".");
			if (nPunkt > -1) {
				sParentName = sVar.substring(0, nPunkt);
				sVar = sVar.substring(nPunkt + 1, sVar.length());
			}
			// The output always receives exactly one ? per variable, whatever its name; the
			// dataset prefix split above does not change the SQL.
			sNewQuery += "?";
			// Rest hinter der Variablen weiter untersuchen
			sQuery = sQuery.substring(nBlankPos, sQuery.length());
		}
		// alles weitere bis zum Ende des String anhngen
		sNewQuery += sQuery + " ";
		// The appended blank leaves a space at the end of the SQL, which does not change its
		// meaning.
		return sNewQuery;
	}

	/**
	 * Methode u<eberprft auf Variablen im Delete-String und
	 * erzeugt eine Vector-Liste mit der Beschreibung der enthaltenen Variablen
	 * 
	 * @param deleteString
	 * @return VariablenVector
	 */
	private Vector<String> getVariablesFromDelete(String deleteString) {
		// Delegates to SqlUtilities.getVariables on the raw statement and returns null for null or
		// empty input; the debug dialog only lists the names found.
		StringBuffer sbVariables = new StringBuffer();
		
		if (deleteString == null || deleteString.length() == 0) return null;
		
		Vector<String> variablesVector = new Vector<String>();
		variablesVector = utilities.getVariables(deleteString);
		if (getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
			Iterator<String> iVariables = variablesVector.iterator();
			while (iVariables.hasNext()) {
				String sVar = iVariables.next();
				sbVariables.append(sVar + "\r\n");
			}
			new Hinweis("getVariablesFromDelete:\r\n" + sbVariables.toString()).show();
		}
		return variablesVector;
	}

	/**
	 * Methode u<eberprft auf Variablen im Insert-String und
	 * erzeugt eine Vector-Liste mit der Beschreibung der enthaltenen Variablen
	 * 
	 * @param sbLog Logbuffer
	 * @param insertString Insert-String
	 * @return VariablenVector
	 */
	private Vector<String> getVariablesFromInsert(StringBuffer sbLog, String insertString) {
		// Lists the :variables of an insert in value order. The text after the first 'values', or
		// 'select' when there is none, has its outer brackets removed and is split on commas and
		// blanks at bracket depth 0, so NEXTVAL(x) and LOOKUP(...) stay whole. A token not
		// starting with ':' is searched for embedded colons, and each one gives a variable that
		// runs to the next blank.
		StringBuffer sbVariables = new StringBuffer();
		
		if (insertString == null || insertString.length() == 0) return null;
		
		Vector<String> variablesVector = new Vector<String>();
		
		// suche und entferne VALUES / SELECT zu Beginn des String, wenn vorhanden
		int nIndex = insertString.toLowerCase().indexOf("values");
		// The column list before VALUES is skipped because only values carry variables: 'insert
		// into t (a,b) values (:x, :y)' gives ':x' and ':y'.
		if (nIndex == -1) {
			nIndex = insertString.toLowerCase().indexOf("select");			
		}
		// A keyword at position 0 is left in place, since the cut only happens for an index above
		// 0.
		if (nIndex > 0) {
			insertString = insertString.substring(nIndex + 6);
		}
		
		// String sbschneiden / Leerzeichen hinter der "(" loeschen
		while (insertString.startsWith("(") || insertString.startsWith(" ")) {
			// Leading '(' and blanks are removed one character at a time, so ' (:x' becomes ':x'.
			insertString = insertString.substring(1);
		}
		while (insertString.endsWith(")")) {
			insertString = insertString.substring(0, insertString.length()-1);
		}
		sbLog.append("\r\nsearching for variables in string '" + insertString + "'\r\n");
		
		// Splits at depth 0 only; a blank after a comma produces an empty token, which has no
		// colon and adds nothing.
		String[] tokens = splitString(sbLog, insertString, 0);
		// durchsuche alle Teile nach Doppelpunkt
		for (int i = 0; i < tokens.length; i++) {
			String sVariable = tokens[i];
			// suche preceding blank
			while (sVariable.startsWith(" ")) {
				sVariable = sVariable.substring(1);			}
			while (sVariable.endsWith(" ")) {
				sVariable = sVariable.substring(0, sVariable.length()-1);			}
			// A token such as quoted text joined to a variable is scanned for colons; each colon
			// starts one variable that ends at the next blank.
			if (!sVariable.startsWith(":")) {
				// eventuell wurde ein String konkateniert
				ArrayList<Integer> varPositions = new ArrayList<Integer>();
				for (int j = 0; j < sVariable.length(); j++) {
					if (sVariable.charAt(j) == ':') {
						varPositions.add(new Integer(j));
					}
				}
				Iterator<Integer> varIterator = varPositions.iterator();
				while (varIterator.hasNext()) {
					int nStartpos = varIterator.next().intValue();
					String sVar = sVariable.substring(nStartpos);
					int nBlankIndex = sVar.indexOf(" ");
					if (nBlankIndex > -1) {
						sVar = sVar.substring(0, nBlankIndex);
					}
					sbLog.append(sVar);
					variablesVector.addElement(sVar);
					sbVariables.append(sVar + "\r\n");
				}
			}
			else {
				// A token that starts with ':' is taken whole, brackets included, so
				// ':NEXTVAL(id)' keeps its bracket for getNextValue.
				variablesVector.addElement(sVariable);
				sbVariables.append(sVariable + "\r\n");
			}
		}

		sbLog.append("getVariablesFromInsert:\r\n" + sbVariables.toString());

		return variablesVector;
	}

	/**
	 * Methode u<eberprft auf Variablen im update-String und
	 * erzeugt eine Vector-Liste mit der Beschreibung der enthaltenen Variablen
	 * 
	 * @param updateString
	 * @return VariablenVector
	 */
	private Vector<String> getVariablesFromUpdate(String updateString) {
		// Collects :variables of an update by finding the next colon again and again and cutting
		// the text after each name. A name runs from its colon to the first blank, so a comma
		// written directly after it stays part of the name: 'set a = :x, b = :y where id = :z'
		// gives ':x,', ':y' and ':z'. Returns null for null or empty input.
		StringBuffer sbVariables = new StringBuffer();
		
		if (updateString == null || updateString.length() == 0) return null;
		
		Vector<String> variablesVector = new Vector<String>();

		// The counter only limits the number of passes; each pass finds the next colon in the
		// shortened text and stops when none is left.
		for (int i = 0; i < updateString.length(); i++) {		
			int nIndex = updateString.indexOf(":");
			if (nIndex == -1) {
				break;
			}

			String item = updateString.substring(nIndex);
			while (item.startsWith(" ")) {
				item = item.substring(1);
				updateString = updateString.substring(1);
			}

			// A variable at the very end has no blank after it, so it is added whole and the scan
			// stops.
			int nBlankIndex = item.indexOf(" ");
			if (nBlankIndex == -1) {
				variablesVector.add(item);
				sbVariables.append(item + "\r\n");
				break;
			}
			else {
				item = item.substring(0, nBlankIndex);
				// The text is cut just after the variable, so the next pass starts searching
				// behind it.
				updateString = updateString.substring(nIndex + nBlankIndex);
				System.out.println(updateString);
				while (item.endsWith(" ")) {
					item = item.substring(0, item.length()-1);
				}
				variablesVector.add(item);
				sbVariables.append(item + "\r\n");
			}
		}
		
		if (getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
			new Hinweis("getVariablesFromUpdate:\r\n" + sbVariables.toString()).show();
		}
		
		return variablesVector;
	}

	/**
	 * Runs the target's statement once on a connection from the connection manager, with no
	 * variables or parameters. It commits on success and rolls back on failure before rethrowing
	 * with the message.
	 */
	public void executeDatabaseCommand(Datatarget datatarget) throws SQLException {
		Connection conn = null;
		try {
			conn = connectionManager.getConnection(datatarget.getConnectionDescriptor());
	
			PreparedStatement statement = conn.prepareStatement(datatarget.getStatement());
			statement.executeUpdate();
			statement.close();
			conn.commit();
		}
		catch (Exception ex) {
			if (conn != null) {
				conn.rollback();
			}
			throw new SQLException("Exception executing statement: " + ex.getMessage());
		}
		finally {
			try {conn.close();} catch(Exception e){}
		}
	}

	/**
	 * Stores the level as the logLevel setting; errors are ignored, so a failed write leaves the
	 * old level in place.
	 */
	public void setLogLevel(int nLogLevel) {
		try {
			setServerProperty("logLevel", String.valueOf(nLogLevel));
		}
		catch(Exception e) {}
	}

	/**
	 * Reads the logLevel setting on every call through a new Derby connection; a missing or
	 * non-numeric value gives 0. Methods that test the level inside row loops therefore pay one
	 * settings query for each test.
	 */
	public int getLogLevel() {
		int nLogLevel = 0;
		try {
			String sLogLevel = getServerProperty("logLevel", "0");
			nLogLevel = (Integer.parseInt(sLogLevel));			
		}
		catch(Exception e) {}
		return nLogLevel;
	}

	/**
	 * sets a JLabel component, which can be updated by the current action
	 * 
	 * @param statusLabel the label to update the current status to
	 */
	public void setStatusLabel(JXLabel statusLabel) {
		// Gives the label a minimum size of 80 by 17 pixels before storing it; a null argument
		// throws here instead of clearing the label.
		statusLabel.setMinimumSize(new Dimension(80, 17));
		this.statusLabel = statusLabel;
	}

	/**
	 * Method to send the log as the body of an email
	 * 
	 * @return log message buffer
	 */
	public StringBuffer sendLogByMail() throws Exception {
		// Sends a summary of the last day's log to the mailLogRecipients setting, at most once per
		// 25 hours, and skips sending while another call is already running. SMTP host, user,
		// password, port, TLS and sender come from settings. Send failures become error log
		// entries rather than exceptions, and the returned buffer records each decision.
		StringBuffer sbLog = new StringBuffer();
		// read recipients from the server properties
		String sMailRecipients = getServerProperty("mailLogRecipients", "");
		// An empty or missing recipient setting skips everything and only notes that no recipient
		// was found.
		if (sMailRecipients != null && !sMailRecipients.equals("")) {
			sbLog.append("Recipient: " + sMailRecipients + "\r\n");
			String lastLog = "";
			try {
				// last email log sent
				lastLog = getServerProperty("lastLogMail", "");
			}
			catch(Exception ex) {
				lastLog = "";
				sbLog.append("Exception fetching recent log date: " + ex + "\r\n");
			}
			boolean bSend = false;
			// lastLogMail holds only a date, so it parses as midnight: a mail sent on day D at
			// 08:00 is stored as D 00:00, and the next one may go from D+1 01:00.
			if (lastLog != null && lastLog.length() >= 1) {
				sbLog.append("recent log was sent on " + lastLog + ".\r\n");
				Date dLog = new Date(0);
				try {
					dLog = dateFormat.parse(lastLog);
				}
				catch(Exception ex) {
					sbLog.append("Exception parsing string '" + lastLog + ": " + ex);
					dLog = new Date(0);
				}
				// now - last log sent - send new in if older than 25 h
				if (dLog.getTime() < (System.currentTimeMillis() - 1000*60*60*25)) {
					// 1000*60*60*25 is 90,000,000 ms, which fits in an int, so the subtraction
					// does not overflow.
					bSend = true;
				}
			}
			else {
				sbLog.append("no log was sent yet.\r\n");
				// log never sent before
				bSend = true;
			}

			if (!bSend) {
				sbLog.append("no log sent, last mail on " + lastLog + "\r\n");
				return sbLog;
			}

			JobBundleDef jobBundleDef = new JobBundleDef();
			jobBundleDef.setName("sendLogByMail");
			ManagementUtilities managementUtilities = ManagementUtilities.getInstance();
			// A pseudo bundle named sendLogByMail works as a lock: while another call has it
			// registered with ManagementUtilities, this call returns without sending.
			if (managementUtilities.checkBundleIfRunning(jobBundleDef)) {
				sbLog.append("log is currently processing...\r\n");
				return sbLog;
			}
			sbLog.append("log will be sent.\r\n");

			try {
				// Registered before any work and unregistered in finally, so a failed send still
				// releases the lock.
				managementUtilities.registerBundle(jobBundleDef);

				SMTPAccount smtpAccount = new SMTPAccount();

				smtpAccount.setSMTPServer(getServerProperty("mailLogSMTPServer", "localhost"));
				smtpAccount.setSMTPAccount(getServerProperty("mailLogSMTPUser", ""));
				smtpAccount.setUseAuthentification(new Boolean(getServerProperty("mailLogUseAuthentication", "false")));
				smtpAccount.setSMTPPassword(getServerProperty("mailLogSMTPPassword", "").toCharArray());
				// A missing or non-numeric port setting falls back to 25.
				int smtpPort = 25;
				try {
					smtpPort = Integer.parseInt(getServerProperty("mailLogSMTPPort", "25"));
				}
				catch(Exception ex) {
					smtpPort = 25;
				}
				smtpAccount.setSmtpPort(smtpPort);
				smtpAccount.setUseTLS(new Boolean(getServerProperty("mailLogUseTLS", "false")));

				String logBody = getLogForMail();
				boolean bSuccess = false;
				Session session = null;
				Properties props = new Properties();
				if (smtpAccount.getSMTPAccount().length() > 0) {
					props.put("mail.send.user", smtpAccount.getSMTPAccount());
					props.put("mail.smtp.auth","false");
				}
				if (String.valueOf(smtpAccount.getSMTPPassword()).length() > 0) {
					props.put("mail.send.password", String.valueOf(smtpAccount.getSMTPPassword()));
				}
				// With authentication on, the session gets an SMTPAuthenticator with the stored
				// user and password; otherwise mail.smtp.auth is set to false.
				if (smtpAccount.getUseAuthentification()) {
					props.put("mail.smtp.auth", "true");
					SMTPAuthenticator authenticator = new SMTPAuthenticator(smtpAccount.getSMTPAccount(), String.valueOf(smtpAccount.getSMTPPassword()));
					session = Session.getInstance(props, authenticator);
				}
				else {
					props.put("mail.smtp.auth", "false");
					session = Session.getInstance(props);								
				}
				
				if (smtpAccount.getUseTLS()) {
					props.put("mail.smtp.starttls.enable", "true");
				}			

				props.put("mail.smtp.host", smtpAccount.getSMTPServer());
				if (smtpAccount.getSmtpPort() != 0) { 
					smtpPort = smtpAccount.getSmtpPort();
				}					
				props.put("mail.smtp.port", smtpPort);			
				session.setDebug(false);
				// log the mail settings without the password
				Properties logProps = new Properties();
				// A copy of the mail properties without the password entry is written to the log
				// buffer, so the returned text and the log entry do not contain the password.
				logProps.putAll(props);
				logProps.remove("mail.send.password");
				sbLog.append(logProps);
				sbLog.append("\r\n");

				// The recipient setting is parsed as a single address in strict mode.
				InternetAddress mailRecipients = new InternetAddress(sMailRecipients, true);
				MimeMessage message = new MimeMessage(session);
				try {
					message.setFrom(new InternetAddress(getServerProperty("mailLogSMTPSender", "support@mailhost.example"), true));
					message.setRecipient(Message.RecipientType.TO, mailRecipients);

					// The date-only text written to lastLogMail is set only after a successful
					// send, so a failure lets the next call try again.
					String sNow = dateFormat.format(new java.sql.Date(System.currentTimeMillis())); 
					int nErrorCount = 0;
					try {
						// Index 2 of the counts holds the number of distinct error messages; a
						// failure to count shows 0 errors in the subject.
						int[] logMessageCount = getLogMessageCount();
						nErrorCount = logMessageCount[2];
					}
					catch(Exception ex) {
						nErrorCount = 0;
					}
					String serverIdentifier = SystemUtilities.getInstance().getDomain();
					// The subject carries the server's domain, the date and the error count, so
					// recipients can sort mails by server.
					String mailSubject = "DataMover " + serverIdentifier + " Log " + sNow + ": " + String.valueOf(nErrorCount) + " Error(s)";
					sbLog.append("\r\n" + mailSubject + "\r\n");
					sbLog.append(logBody);
					message.setSubject(mailSubject, "text/plain; charset=iso-8859-1");
					// set content
					message.setContent(logBody, "text/plain; charset=iso-8859-1");

					// With a user configured, an explicit connect with user and password is tried
					// first; any failure there falls back to Transport.send.
					if (smtpAccount.getSMTPAccount().length() > 0) {					
						try {
							Transport transport = session.getTransport("smtp");
							transport.connect(smtpAccount.getSMTPServer(),smtpAccount.getSMTPAccount(), String.valueOf(smtpAccount.getSMTPPassword()));
							transport.sendMessage(message, message.getAllRecipients());
							transport.close();
							sbLog.append("sent with connect.\r\n");
						}
						catch(Exception ignore) {
							Transport.send(message);
							sbLog.append("send without connect: \r\n" + ignore);
						}
					}
					else {
						Transport.send(message);
						sbLog.append("send without connect.");
					}

					// set recent date of operation
					setServerProperty("lastLogMail", sNow);
				}
				catch(Exception ex) {
					// Rethrown with sender, recipient, host and the log so far; the outer catch
					// turns it into an error log entry.
					throw new Exception("Exception sending log from '" + getServerProperty("mailLogSMTPSender", "support@mailhost.example") + "' to '" + mailRecipients + "' using smtp-host '" + smtpAccount.getSMTPServer() + "': \r\n" + ex + "\r\n" + sbLog.toString());
				}

				logUtilities.addLogEntry(new LogEntry(0, "SYSTEM", 1, "log sent by mail to " + sMailRecipients + "\r\n" + sbLog.toString()));
					
			}
			catch(Exception ex) {
				System.out.println("Exception " + ex);
				logUtilities.addLogEntry(new LogEntry(0, "SYSTEM", 2, ex.getMessage()));
			}
			finally {
				// Runs on every path after registration, including failed sends.
				managementUtilities.unregisterBundle(jobBundleDef);
			}
		}
		else {
			sbLog.append("no mail recipient found.");
		}

		return sbLog;
	}

	/** Sucht aus der Log-Tabelle alle Meldungen seit gestern (<= 24 Stunden!) heraus und gibt sie als Log-Text zurück...
	 * @return Text Log-String.
	 * @throws Exception Fehler.
	 */
	public String getLogForMail() throws Exception
	{
		// Builds a plain-text report: the time span of the last 24 hours, counts of distinct
		// messages per state, the distinct error and warning texts, optional MongoDB version and
		// access statistics, and a list of Derby schemas with their tables. A failing version
		// query shows 'unknown.' and a failing Derby listing appends the exception text.
		StringBuffer sbLog = new StringBuffer();

		sbLog.append("ExsoFlow.Transport. Logdatei f\u00fcr " + dateTimeFormat.format(new java.sql.Date(System.currentTimeMillis())));
		sbLog.append("\r\n");
		// 24 * 3600 * 1000 is 86,400,000 ms, within int range.
		sbLog.append("Meldungen seit " + dateTimeFormat.format(new java.sql.Date(System.currentTimeMillis() - 24 * 3600 * 1000)) + "\r\n");
		
		int[] logMessageCount = getLogMessageCount();
		// The counts are printed as error, warning, ok and info, taken from array indices 2, 3, 0
		// and 1.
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
		
		// Message texts are added only for states that have messages; ok and info texts are never
		// listed.
		if(logMessageCount[2] > 0)
			sbLog.append(getMessages(2));

		if(logMessageCount[3] > 0)
			sbLog.append(getMessages(3));
		
		// Mongo-Statistiken eintragen:
		String sMongo = getServerProperty("mongoActive","false");
		sbLog.append("\r\n++++++++++ MONGODB ++++++++++");
		sbLog.append("\r\nMongoDB activated: " + sMongo);
		// Any value other than 'true', ignoring case, counts as inactive.
		boolean mongoActive = new Boolean(sMongo).booleanValue();
		if(mongoActive) {
			sbLog.append("\r\n");
			
			String sVersion = "unknown";
			String sDriverVersion = "unknown";
			MongoClient mongo = null;
			try {
				SystemUtilities systemUtilities = SystemUtilities.getInstance();
				// The client is closed in finally; a failure at any step only leaves the version
				// text as unknown.
				mongo = systemUtilities.getMongoClient();
				DB db = mongo.getDB(systemUtilities.getMongoDBName());
				CommandResult commandResult = db.command("buildInfo");
				sVersion = commandResult.getString("version");
			} catch (Throwable ignore) {
				sVersion = "unknown.";
			} finally {
				if (mongo != null)
					mongo.close();
			}
						
			sbLog.append("current mongo version is " + sVersion + "." +"\r\n\r\n");
			
			// getAllStatistics throws SQLException, which leaves this method unlike the version
			// query above.
			ArrayList<MongoStatistics> folderStatistics = getAllStatistics();
			Iterator<MongoStatistics> statIterator = folderStatistics.iterator();
			while(statIterator.hasNext()) {
				MongoStatistics statistics = statIterator.next();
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
			
			// Lists every schema, the system schemas included, with the tables each one holds.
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
			sbLog.append(ex);
		} finally {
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
		// Runs one count(distinct c_message) query per state 0 to 3 over the last 24 hours,
		// reusing one prepared statement and rebinding only the state. Errors are swallowed and
		// leave the remaining counts at 0.
		int[] nLogCount = new int[4];
		Connection conn = null;
		try {
			conn = getDerbyConnection(false);
			
			PreparedStatement stLog = conn.prepareStatement("select count(distinct c_message) from log where dt_tmstmp > ? and i_state = ? ");
				
			// The time bound is set once and stays bound for all four runs.
			stLog.setTimestamp(1, new Timestamp(System.currentTimeMillis() - (24 * 3600 * 1000)));

			// The array index is the state number: 0 ok, 1 info, 2 error, 3 warning, as read by
			// getLogForMail.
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
		// Lists each distinct message of the given state from the last 24 hours, separated by
		// blank lines, under a heading for the four known states; any other state gets no heading.
		// On error only the heading is returned.
		StringBuffer sbMessage = new StringBuffer();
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
			
			// distinct removes repeated texts, so a job that logs the same message many times
			// appears once.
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
		// First deletes all rows of the session table and collects the schema names. Then, for
		// each schema whose name starts with JB (the per-bundle schemas from
		// getSchemaNameFromJobBundleDef), it drops every table not in the protected list and then
		// the schema itself with RESTRICT. Each schema gets its own connection, and single drop
		// failures are recorded in the returned text.
		Connection derbyConn = null;
		StringBuffer droppedTables = new StringBuffer();
		
		droppedTables.append("Cleaning up local database.");
		
		ArrayList<String> schemaNames = new ArrayList<String>();
		ArrayList<String> tablesToDrop = new ArrayList<String>();
		try {
			derbyConn = getDerbyConnection();

			// Autocommit is switched off so the explicit commits below decide when each step
			// becomes permanent.
			derbyConn.setAutoCommit(false);
			
			// Alle Sessions aufräumen:
			PreparedStatement stClearSessions = derbyConn.prepareStatement("delete from session");
			// All sessions are removed without condition, so every client counts as logged out
			// after a cleanup.
			stClearSessions.executeUpdate();
			stClearSessions.close();
			derbyConn.commit();
			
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
		
		// The schema names were collected on a connection that is already closed, so later drops
		// cannot disturb the metadata result set.
		Iterator<String> schemaIterator = schemaNames.iterator();
		while(schemaIterator.hasNext()) {
			try {
				derbyConn = getDerbyConnection();
				derbyConn.setAutoCommit(false);

				String schemaName = schemaIterator.next();
				// Only JB-prefixed schemas are touched, compared in upper case; system schemas and
				// the default schema are left alone.
				if(schemaName.toUpperCase().startsWith("JB")) {
					tablesToDrop.clear();
					droppedTables.append("\r\ncleaning up database schema " + schemaName + ".\r\n");
				
					ResultSet rsTest = derbyConn.getMetaData().getTables("%", schemaName, "%", new String[] {"TABLE"});

					while(rsTest.next()) {
						// Table names are checked against the protected list ignoring case; every
						// other table in a JB schema is dropped.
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
							try {
								// dropTable commits after each attempt, so tables dropped before a
								// failure stay dropped.
								dropTable(derbyConn, schemaName, sTable);
								droppedTables.append("\r\n" + sTable);
							} catch (Exception ex) {
								droppedTables.append("\r\n" + sTable + " cannot be dropped: " + ex);
							}
						}
					}
					
					droppedTables.append("\r\ndropping local schema " + schemaName);
					try {
						// RESTRICT makes the drop fail while any object remains in the schema;
						// that failure is only recorded in the text.
						PreparedStatement stDropSchema = derbyConn.prepareStatement("drop schema " + schemaName + " restrict");
						stDropSchema.execute();
						stDropSchema.close();
						derbyConn.commit();
					} catch (Exception ex) {
						droppedTables.append(" failed: " + ex);
					}
				}
			} catch (Exception ex) {
				throw new SQLException(ex.getMessage());
			} finally {
				try {
					// If the commit fails a rollback is tried, and an exception from that rollback
					// leaves the finally block.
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
		// Drops one table per job, named after the job, in the bundle's schema. A failed drop is
		// recorded and the others continue, and dropTable commits after each attempt.
		Connection derbyConn = null;
		// The schema is JB followed by the bundle id, so bundle 12 uses JB12.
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
		// Deletes all rows from one table per job, named after the job and unqualified, so the
		// tables are looked up in the connection's default schema. Each delete is committed on its
		// own, and the first failure stops the rest and is rethrown.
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
				// The table name is concatenated into the SQL, so job names must be valid
				// identifiers.
				PreparedStatement stDelete = derbyConn.prepareStatement("delete from " + sTable);
				stDelete.executeUpdate();
				derbyConn.commit();
				
				droppedTables.append("\r\n" + sTable);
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

	/** Proof for the first execution of the current day and generates a summary in the log.
	 * It also sets the server property 'lastStatus'.
	 * @throws Exception Error.
	 */
	public void createDailyStatus() throws Exception
	{
		// Writes a daily summary to the log: when lastStatus is empty or its date is more than 24
		// hours old, it logs each bundle with its state and times, adds MongoDB statistics when
		// enabled, stores today's date in lastStatus and then starts the optional MongoDB and
		// Derby backups. Backup failures are ignored; an unparsable lastStatus throws.
		String lastStatus = getServerProperty("lastStatus","");
		boolean bCreate = false;
		if(lastStatus.equals(""))
			bCreate = true;
		else {
			// The stored date parses as midnight, so the summary repeats on the first call after
			// the following midnight.
			Date dLog = dateFormat.parse(lastStatus);
			if(dLog.getTime() < System.currentTimeMillis() - 24 * 3600 * 1000)
				bCreate = true;
		}
		
		if(bCreate) {
			StringBuffer statusBuffer = new StringBuffer();
			
			String sNow = dateFormat.format(new java.sql.Date(System.currentTimeMillis()));
			statusBuffer.append("Status for " + sNow + ":\r\n");
			
			// Uses the live rows only, in id order, with their formatted dates.
			Vector<Object[]> allTasks = getSchedulerTasks();
			Iterator<Object[]> iAllTasks = allTasks.iterator();
			while(iAllTasks.hasNext()) {
				Object[] oTask = iAllTasks.next();
				statusBuffer.append("JobBundle " + String.valueOf(oTask[0]) + ", " + String.valueOf(oTask[1]) + ": ");
				statusBuffer.append("\r\n  Status ");
				if(String.valueOf(oTask[2]).equals("1"))
					statusBuffer.append("enabled");
				else
					statusBuffer.append("disabled");
				
				statusBuffer.append(",\r\n  next execution: " + String.valueOf(oTask[3]));
				statusBuffer.append(",\r\n  last execution: " + String.valueOf(oTask[4]));
				statusBuffer.append("\r\n");
			}
			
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

			// Stored before the backups start, so a failing backup does not make the summary run
			// again the same day.
			setServerProperty("lastStatus", sNow);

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
					// Without a configured path, the backup goes to a folder named backup under
					// the user directory, created when missing.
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
					// The backup runs in its own thread and prunes old files there when it
					// finishes.
					createDerbyOnlineBackup(sDerbyBackupPath);
					// This pruning runs right away and may finish before the backup thread has
					// written its file.
					FileUtilities.getInstance().killOldBackupFiles(new File(sDerbyBackupPath));
				}
			} catch (Exception ignore) {
			}
		}
	}

	/**
	 * Liefert einen Wert aus der Datenbank
	 * 
	 * @param conn Connection zur TRANSPORT-DB
	 * @param query Query
	 * @param searchValue Suchwert
	 * @return R&uuml;ckgabewert
	 */
	private Object getLookupValue(Connection conn,
			String query,
			Object searchValue) throws Exception {
		// Runs a single-parameter lookup query, reusing one cached statement per query text for
		// the current run. The search value is bound by its Java type, and the first row's first
		// column is returned as a String, BigDecimal or Integer depending on its SQL type. No row
		// gives null.
		StringBuffer sbLookup = new StringBuffer();
		sbLookup.append("Lookup-Query = " + query + "\r\n");
		
		Object returnValue = null;
		PreparedStatement stLookup = null;
		try {
			// Hashtable.get throws on a null key; that is caught and treated as a cache miss.
			stLookup = lookupStatementHashtable.get(query);
		}
		catch (Exception e) {}
		if (stLookup == null) {
			sbLookup.append("creating new statement for lookup.\r\n");
			stLookup = createPreparedStatementForLookup(conn, query);
			lookupStatementHashtable.put(query, stLookup);
		}
		try {
			if (searchValue instanceof Integer) {
				sbLookup.append("Integer " + String.valueOf(searchValue) + "\r\n");
				int nValue = ((Integer)searchValue).intValue();
				stLookup.setInt( 1, nValue );
			}
			else if (searchValue instanceof Long) {
				sbLookup.append("Long " + String.valueOf(searchValue) + "\r\n");
				long lValue = ((Long)searchValue).longValue();
				stLookup.setLong( 1, lValue );
			}
			else if (searchValue instanceof BigDecimal) {
				sbLookup.append("BigDecimal " + String.valueOf(searchValue) + "\r\n");
				stLookup.setBigDecimal( 1, (BigDecimal)searchValue);	
			}			
			else if (searchValue instanceof String) {
				String searchString = ((String)searchValue);
				// Surrounding single quotes are removed, so a literal written as 'abc' in the
				// LOOKUP text matches abc.
				if (searchString.startsWith("'")) {
					searchString = searchString.substring(1);
				}
				if (searchString.endsWith("'")) {
					searchString = searchString.substring(0, (searchString.length()-1));
				}
				sbLookup.append("String " + searchString + "\r\n");
				stLookup.setString( 1, searchString );	
			}
			else {
				sbLookup.append("other " + String.valueOf(searchValue) + "\r\n");
				stLookup.setString( 1, String.valueOf(searchValue) ); // TODO: das müsste sicher öfters nach Typ gesetzt werden!
			}
		
			ResultSet rsLookup = stLookup.executeQuery();
			if (rsLookup.next()) {
				
				ResultSetMetaData metaData = rsLookup.getMetaData();
				int nSqlType = metaData.getColumnType(1);
				
				// CHAR and VARCHAR map to String; DECIMAL, or any column with scale above 0, maps
				// to BigDecimal.
				if (nSqlType == Types.VARCHAR || nSqlType == Types.CHAR) {
					String returnString =  rsLookup.getString(1);
					sbLookup.append("Return: String " + returnString + "\r\n");
					returnValue = returnString;
				}
				else if (nSqlType == Types.DECIMAL	|| metaData.getScale(1) > 0) {
					// The scale test also sends NUMERIC columns with decimals here, so 12.50 keeps
					// its fraction.
					BigDecimal returnDec =  rsLookup.getBigDecimal(1);
					sbLookup.append("Return: Decimal " + String.valueOf(returnDec) + "\r\n");
					returnValue = returnDec;
				}
				else if (nSqlType == Types.INTEGER
						|| nSqlType == Types.BIGINT
						|| nSqlType == Types.NUMERIC) {										
					// INTEGER, BIGINT and NUMERIC with scale 0 are read through getInt; any other
					// type comes back as text.
					Integer returnInt = new Integer(rsLookup.getInt(1));
					sbLookup.append("Return: Integer " + String.valueOf(returnInt) + "\r\n");
					returnValue = returnInt;
				}
				else {
					String returnString =  rsLookup.getString(1);
					sbLookup.append("Return: other [" + String.valueOf(nSqlType) + "] " + returnString + "\r\n");
					returnValue = returnString;
				}
			}
			else {
				sbLookup.append("resultset has no values!\r\n");
			}			
			rsLookup.close();
		}
		catch (Exception ex) {
			
			// The rewrapped message carries the search value and the query text.
			throw new Exception("Exception in lookup for " + String.valueOf(searchValue) + "\r\n"
										+ "with statement " + query + "\r\n" + ex);
		}
		if (getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
			new Hinweis(sbLookup.toString()).show();
		}
		return returnValue;
	}

	/**
	 * Initialisierte einen PreparedStatement zur Ermittlung des n&auml;chsten Wertes einer Bez&uuml;glichen
	 * Spalte aus einer Tabelle
	 *  
	 * @param conn Connection zur TRANSPORT-DB
	 * @param sVariable Name der Variablen oder Spalte in einer Tabelle
	 * @param sTable Name der Tabelle
	 * @return long
	 */
	private long getNextValue(Connection conn, String sVariable, String sTable) throws Exception { 
		
		// Takes the column from 'NEXTVAL(col)', caches 'select max(col) from table' under that
		// column name and returns max+1. On an empty table max is NULL, which getLong reads as 0,
		// so the first value is 1.
		long	nextValue = 0;
		
		// Text without a matching bracket pair is used as the column name as it stands.
		int nLeftBracket = sVariable.indexOf("(");
		int nRightBracket = sVariable.indexOf(")");
		if (nLeftBracket > -1 && nRightBracket > -1 && nLeftBracket < nRightBracket) {
			sVariable = sVariable.substring(nLeftBracket+1, nRightBracket);
		}
		
		// Versuche einen PreparedStatement aus der Hashtable zu bekommen
		PreparedStatement stNextValue = null;
		try {
			// A null key makes Hashtable.get throw; the catch turns that into a cache miss.
			stNextValue = nextValStatementHashtable.get(sVariable);
		}
		catch (Exception e) {}
		if (stNextValue == null) {
			stNextValue = createPreparedStatementForNextValue(conn, sVariable, sTable);
			nextValStatementHashtable.put(sVariable, stNextValue);
		}
			
		try {

			// The cached statement runs again on every call, so rows inserted earlier on this
			// connection raise the result.
			ResultSet rsNextValue = stNextValue.executeQuery();			
			if (rsNextValue.next()) {
				nextValue =  rsNextValue.getLong(1);
			}			
			rsNextValue.close();
			// One is added after reading: a max of 41 gives 42.
			nextValue = nextValue + 1;		
		}
		catch(Exception ex) {
			throw new Exception ("select max( " + sVariable + " ) from " + sTable + ": " + ex.getMessage());
		}

		return nextValue;
	
	}

	/**
	 * Initialisierte einen PreparedStatement zur Ermittlung des minimalen Wertes einer Bez&uuml;glichen
	 * Spalte aus einer Tabelle
	 *  
	 * @param conn Connection zur TRANSPORT-DB
	 * @param sVariable Name der Variablen oder Spalte in einer Tabelle
	 * @param sTable Name der Tabelle
	 * @return long
	 */
	private long getMinValue(Connection conn, String sVariable, String sTable) throws Exception {
		
		// Works like getNextValue but with min(col) minus 1; on an empty table min is NULL, read
		// as 0, so the result is -1.
		long	minValue = 0;
		
		int nLeftBracket = sVariable.indexOf("(");
		int nRightBracket = sVariable.indexOf(")");
		if (nLeftBracket > -1 && nRightBracket > -1 && nLeftBracket < nRightBracket) {
			sVariable = sVariable.substring(nLeftBracket+1, nRightBracket);
		}
		
		// Eigener Schlüssel, damit nicht das max-Statement aus getNextValue verwendet wird
		String sKey = "min:" + sVariable;
		// Versuche einen PreparedStatement aus der Hashtable zu bekommen
		PreparedStatement stNextValue = null;
		try {
			stNextValue = nextValStatementHashtable.get(sKey);
		}
		catch (Exception e) {}
		if (stNextValue == null) {
			stNextValue = createPreparedStatementForMinValue(conn, sVariable, sTable); // gibt Fehler, wenn der Spaltenname falsch ist
			nextValStatementHashtable.put(sKey, stNextValue);
		}
			
		try {

			ResultSet rsNextValue = stNextValue.executeQuery();
			if (rsNextValue.next()) {
				minValue =  rsNextValue.getLong(1);
			}
			rsNextValue.close();
			// One is subtracted after reading: a min of 1 gives 0, a min of -5 gives -6.
			minValue = minValue - 1;
		}
		catch(Exception ex) {
			throw new Exception ("select min( " + sVariable + " ) from " + sTable + ": " + ex.getMessage());
		}
		return minValue;
	}

	/**
	 * Column and table names are concatenated into the SQL text; a bad name fails at prepare time
	 * with the statement in the message.
	 */
	private PreparedStatement createPreparedStatementForNextValue(Connection conn, String sVariable, String sTable) throws Exception {
		
		PreparedStatement stNextValue = null;
		String sStatement = new String();
		try {
			sStatement = "select max( " + sVariable + " ) from " + sTable;
			stNextValue = conn.prepareStatement(sStatement);		
		}
		catch(Exception ex) {
			throw new Exception ("Statement: " + sStatement + "\r\n" + "Message: " + ex.getMessage());
		}
		return stNextValue;
	}

	/**
	 * Builds the min query for getMinValue the same way, with the statement text in any error
	 * message.
	 */
	private PreparedStatement createPreparedStatementForMinValue(Connection conn, String sVariable, String sTable) throws Exception {
		
		PreparedStatement stNextValue = null;
		String sStatement = new String();
		try {
			sStatement = "select min( " + sVariable + " ) from " + sTable;
			stNextValue = conn.prepareStatement(sStatement);		
		}
		catch(Exception ex) {
			throw new Exception ("Statement: " + sStatement + "\r\n" + "Message: " + ex.getMessage());
		}
		return stNextValue;
	}

	/**
	 * Closes every cached max and min statement, ignoring errors, and empties the cache so the
	 * next run prepares new statements on its own connection.
	 */
	private void closeNextValueStatements() {

		if (nextValStatementHashtable != null) {
			Collection<PreparedStatement> collStatements = nextValStatementHashtable.values();
			Iterator<PreparedStatement> iStatements = collStatements.iterator();
			while (iStatements.hasNext()) {
				PreparedStatement statement = iStatements.next();
				try {
					statement.close();
				}
				catch(Exception e) {}			
			}	
			nextValStatementHashtable.clear();
		}
	}

	/**
	 * Prepares a lookup query on the current connection and adds the query text to any error
	 * message.
	 */
	private PreparedStatement createPreparedStatementForLookup(Connection conn, String sQuery) throws Exception {
		
		PreparedStatement stLookup = null;
		try {
			stLookup = conn.prepareStatement(sQuery);		
		}
		catch(Exception ex) {
			throw new Exception ("Statement " + sQuery + "\r\n" + "Message: " + ex.getMessage());
		}
		return stLookup;
	}

	/**
	 * Closes every cached lookup statement, ignoring errors, and empties the cache for the next
	 * run.
	 */
	private void closeLookupStatements() {

		if (lookupStatementHashtable != null) {
			Collection<PreparedStatement> collStatements = lookupStatementHashtable.values();
			Iterator<PreparedStatement> iStatements = collStatements.iterator();
			while (iStatements.hasNext()) {
				PreparedStatement statement = iStatements.next();
				try {
					statement.close();
				}
				catch(Exception e) {}			
			}	
			lookupStatementHashtable.clear();
		}
	}

	/**
	 * Sucht einen Wert in einem Dataset oder im MainDataset.
	 * 
	 * @param variableName Name der Variablen oder Spalte in einem Dataset
	 * @param datasetHashtable Hashtable mit allen Datasets 
	 * @param mainDatasetName Name des Main-Datasets
	 * @param mainDataset Main-Dataset
	 * @param sbLog StringBuffer für Logging-Ausgaben
	 */
	public Object getLookupSearchValue(
			String variableName, 
			Hashtable<String, Dataset> datasetHashtable, 
			String mainDatasetName, 
			Dataset mainDataset, 
			StringBuffer sbLog) {

		// Turns ':dataset.column' into a value. The main dataset is read at its current row;
		// another dataset is moved with next() first, and recent() is called afterwards. The value
		// is typed by the column descriptor as String, Integer, BigDecimal, java.sql.Date,
		// Timestamp or the raw object. A dataset missing from the hashtable gives null.
		Object searchValue = null;
		
		
		// The main dataset name may be given with its colon, so it is stripped for the comparison.
		if (mainDatasetName.startsWith(":")) {
			mainDatasetName = mainDatasetName.substring(1);;
		}
		
		int nPunkt = variableName.indexOf(".");		
		String sDataset = new String();
		String sVariable = new String();		
		if (nPunkt > -1) {
			// Dataset-Name vor dem Punkt, Variable dahinter
			sDataset = variableName.substring(0, nPunkt);
			sVariable= variableName.substring(nPunkt+1);
		}
		else {
			sVariable = variableName;		
		}

		// Leading colons are removed from both parts, so ':main.col' and 'main.col' resolve the
		// same way.
		if (sDataset.startsWith(":")) {
			sDataset = sDataset.substring(1);
		}
		if (sVariable.startsWith(":")) {
			sVariable = sVariable.substring(1);
		}
		
		if (getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
			sbLog.append("getLookupSearchValue for " + variableName + " in dataset " + sDataset + ", mainDatasetName is " + mainDatasetName + "\r\n");
		}
		
		// The dataset name is compared ignoring case.
		if (sDataset.equalsIgnoreCase(mainDatasetName)) {
		
			if (getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {				
				sbLog.append("searching main dataset " + sDataset + " for " + sVariable + "\r\n");
			}
			Vector<DBColumnDescriptor> vDatasetColumns = mainDataset.getDatasource().getItems();
			Iterator<DBColumnDescriptor> columnsIterator = vDatasetColumns.iterator();
			int k=0;
			while (columnsIterator.hasNext()) {
				DBColumnDescriptor columnDescriptor = columnsIterator.next();
				try {
					mainDataset.getValue(k);
				}
				catch (Exception ignore) {
					break;
				}
				// Column names compare ignoring case, and the loop goes on after a match, so a
				// later column of the same name overrides the value.
				if (columnDescriptor.getName().toLowerCase().equals(sVariable.toLowerCase())) {
					if (getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {										
						sbLog.append(sVariable + " für Lookup gefunden bei " + String.valueOf(k) + "\r\n");	
					}				
					if (getLogLevel() == LogUtilities.LOG_LEVEL_FULL || getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {					
						sbLog.append(sVariable.toLowerCase() + ": ");	
					}				
					int nType = columnDescriptor.getDataTypeForValidatedTextField();
					if (nType == Datafield.TYPE_STRING) {
						String sValue = mainDataset.getString(k);
						searchValue = sValue;
						
						try {
							sbLog.append("[STRING] \t\t" + sValue + "\r\n");
						}
						catch(Exception ex) {}						
					} 
					else if (nType == Datafield.TYPE_NUMBER 
							|| nType == Datafield.TYPE_COMPUTED_NUMBER) {
						int nValue = mainDataset.getInt(k);
						searchValue = new Integer(nValue);
						try {
							sbLog.append("[INT] \t\t" + String.valueOf(nValue) + "\r\n");
						}
						catch(Exception ex) {}						
					} 
					else if (nType == Datafield.TYPE_BIGDECIMAL) {
						BigDecimal decValue = mainDataset.getBigDecimal(k);
						searchValue = decValue;
						try {
							sbLog.append("[DECIMAL] \t\t" + decValue.toString() + "\r\n");
						}
						catch(Exception ex) {}						
					} 
					else if (nType == Datafield.TYPE_DATE) {
						java.sql.Date dTemp = null;
						if (mainDataset.getDate(k) != null) {
							dTemp = new java.sql.Date(mainDataset.getDate(k).getTime());
							searchValue = dTemp;
							try {
								sbLog.append("[DATE] \t\t" + String.valueOf(dTemp) + "\r\n");
							}
							catch(Exception ex) {}
						}
						else {searchValue = null;}
					} 
					else if (nType == Datafield.TYPE_DATETIME) {
						Timestamp tsTemp = null;
						if (mainDataset.getDate(k) != null) {
							tsTemp = new Timestamp(mainDataset.getDate(k).getTime());
							searchValue = tsTemp;
							try {
								sbLog.append("[TIME] \t\t" + String.valueOf(tsTemp) + "\r\n");
							}
							catch(Exception ex) {}
						}
						else {searchValue = null;}
					} 
					else {
						Object oValue = mainDataset.getValue(k);
						if (oValue != null) {
						searchValue = oValue;
							try {
								sbLog.append("[OBJECT] \t\t" + String.valueOf(oValue) + "\r\n");
							}
							catch(Exception ex) {}
						}
						else {searchValue = null;}						
					}
				}
				else {
					sbLog.append(sVariable + " nicht gefunden in " + columnDescriptor.getName() + "\r\n");
				}
				k++;
			}
		}
		else {
			// Any other name is looked up in the hashtable of datasets passed in.
			Dataset otherDataset = datasetHashtable.get(sDataset);
			if (otherDataset == null) {
				sbLog.append("a dataset " + sDataset + " does not exist for this jobBundle.\r\n");
				return null;
			}
			
			// The other dataset is moved one row before reading, and recent() is called once its
			// columns have been scanned.
			otherDataset.next();
			Vector <DBColumnDescriptor> vDatasetColumns = otherDataset.getDatasource().getItems();
			
			if (getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
				sbLog.append("searching dataset " + sDataset + " with rowcount " + otherDataset.getRowCount() + " and columnCount " + vDatasetColumns.size() + "\r\n");
			}
			
			for (int k=0; k < vDatasetColumns.size(); k++) {
				DBColumnDescriptor columnDescriptor = vDatasetColumns.get(k);
				try {
					otherDataset.getValue(k);
				}
				catch (Exception ignore) {
					sbLog.append("Exception fetching value " + String.valueOf(k+1) + ": " + ignore);
					break;
				}
				if (getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
					sbLog.append(columnDescriptor.getName().toLowerCase() + " = " + sVariable.toLowerCase() + "?\r\n");
				}
				if (columnDescriptor.getName().toLowerCase().equals(sVariable.toLowerCase())) {
					if (getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {										
						sbLog.append(sVariable + " für Lookup gefunden bei " + String.valueOf(k) + "\r\n");	
					}				
					if (getLogLevel() == LogUtilities.LOG_LEVEL_FULL || getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {					
						sbLog.append(sVariable.toLowerCase() + ": ");	
					}				
					int nType = columnDescriptor.getDataTypeForValidatedTextField();
					if (nType == Datafield.TYPE_STRING) {
						String sValue = otherDataset.getString(k);
						searchValue = sValue;
						try {
							sbLog.append("[STRING] \t\t" + sValue + "\r\n");
						}
						catch(Exception ex) {}						
					} 
					else if (nType == Datafield.TYPE_NUMBER 
							|| nType == Datafield.TYPE_COMPUTED_NUMBER) {
						int nValue = otherDataset.getInt(k);
						searchValue = new Integer(nValue);
						try {
							sbLog.append("[INT] \t\t" + String.valueOf(nValue) + "\r\n");
						}
						catch(Exception ex) {}						
					} 
					else if (nType == Datafield.TYPE_BIGDECIMAL) {
						BigDecimal decValue = otherDataset.getBigDecimal(k);
						searchValue = decValue;
						try {
							sbLog.append("[DECIMAL] \t\t" + decValue.toString() + "\r\n");
						}
						catch(Exception ex) {}						
					} 
					else if (nType == Datafield.TYPE_DATE) {
						java.sql.Date dTemp = null;
						if (otherDataset.getDate(k) != null) {
							dTemp = new java.sql.Date(otherDataset.getDate(k).getTime());
							searchValue = dTemp;
							try {
	 							sbLog.append("[DATE] \t\t" + String.valueOf(dTemp) + "\r\n");
							}
							catch(Exception ex) {}
						}
						else {searchValue = null;}
					} 
					else if (nType == Datafield.TYPE_DATETIME) {
						Timestamp tsTemp = null;
						if (otherDataset.getDate(k) != null) {
							tsTemp = new Timestamp(otherDataset.getDate(k).getTime());
							searchValue = tsTemp;
							try {
								sbLog.append("[TIME] \t\t" + String.valueOf(tsTemp) + "\r\n");
							}
							catch(Exception ex) {}
						}
						else {searchValue = null;}
					} 
					else {
						Object oValue = otherDataset.getValue(k);
						if (oValue != null) {
						searchValue = oValue;
							try {
								sbLog.append("[OBJECT] \t\t" + String.valueOf(oValue) + "\r\n");
							}
							catch(Exception ex) {}
						}
						else {searchValue = null;}						
					}
				}
			}
			// Called even when no column matched, so the dataset's cursor handling does not depend
			// on the match.
			otherDataset.recent();
		}

		if (getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {	
			new Hinweis(sbLog.toString()).show();
		}		
		return searchValue;
		
	}

	/**
	 * LocalDataset version used by writeData, with the same name parsing and typing. When another
	 * dataset fails to supply a column, the value found so far is returned; recent() is not
	 * called, so each use leaves that dataset moved on by next(). The main dataset name is
	 * compared as given, colon included.
	 */
	public Object getLookupSearchValueFromLocalDataset(String variableName, Hashtable<String, LocalDataset> datasetHashtable, String mainDatasetName, LocalDataset mainDataset, StringBuffer sbLog) throws SQLException {
    Object searchValue = null;
    // The shared scratch buffer is replaced on every call.
    tempStringBuffer = new StringBuffer();
    int nPunkt = variableName.indexOf(".");
    String sDataset = new String();
    String sVariable = new String();
    if (nPunkt > -1) {
      sDataset = variableName.substring(0, nPunkt);
      sVariable = variableName.substring(nPunkt+1);
    } else {
      sVariable = variableName;
    }
    if (sDataset.startsWith(":")) sDataset = sDataset.substring(1);
    // Only the dataset prefix loses its colon; the main dataset name is compared as given.
    if (sDataset.equalsIgnoreCase(mainDatasetName) == false) {
      LocalDataset otherDataset = datasetHashtable.get(sDataset);
      if (otherDataset == null) {
        sbLog.append("a dataset "+sDataset+" does not exist for this jobBundle.\r\n");
        return null;
      }
      // Each call moves this dataset forward one row before reading.
      otherDataset.next();
      Vector<DBColumnDescriptor> vDatasetColumns = otherDataset.getDatasource().getItems();
      if (getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
        sbLog.append("searching dataset "+sDataset+" with rowcount "+otherDataset.getRowCount()+" and columnCount "+vDatasetColumns.size()+"\r\n");
      }
      for (int k=0;k<vDatasetColumns.size();k++) {
        DBColumnDescriptor columnDescriptor = vDatasetColumns.get(k);
        try {
          otherDataset.getValue(k);
        } catch (Exception ignore) {
          sbLog.append("Exception fetching value "+String.valueOf(k+1)+": "+ignore);
          // An index the row cannot supply ends the search and returns what was found so far.
          return searchValue;
        }
        if (getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
          sbLog.append(columnDescriptor.getName().toLowerCase() + " = " + sVariable.toLowerCase()+"?\r\n");
        }
        if (columnDescriptor.getName().toLowerCase().equals(sVariable.toLowerCase())) {
          if (getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
            sbLog.append(sVariable + " für Lookup gefunden bei "+String.valueOf(k)+"\r\n");
          }
          if (getLogLevel() == LogUtilities.LOG_LEVEL_FULL || getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
            sbLog.append(sVariable.toLowerCase() + ": ");
          }
          int nType = columnDescriptor.getDataTypeForValidatedTextField();
          if (nType == Datafield.TYPE_STRING) {
            String sValue = otherDataset.getString(k);
            searchValue = sValue;
            try {
              sbLog.append("[STRING] \t\t"+sValue+"\r\n");
            } catch (Exception ignore) {
            }
          } else if (nType == Datafield.TYPE_NUMBER || nType  == Datafield.TYPE_COMPUTED_NUMBER) {
            int nValue = otherDataset.getInt(k);
            searchValue = new Integer(nValue);
            try {
              sbLog.append("[INT] \t\t"+String.valueOf(nValue)+"\r\n");
            } catch (Exception ignore) {
            }
          } else if (nType == Datafield.TYPE_BIGDECIMAL) {
            BigDecimal decValue = otherDataset.getBigDecimal(k);
            searchValue = decValue;
            try {
              sbLog.append("[DECIMAL] \t\t"+decValue.toString()+"\r\n");
            } catch (Exception ignore) {
            }
          } else if (nType == Datafield.TYPE_DATE) {
            java.sql.Date dTemp = null;
            if (otherDataset.getDate(k) != null) {
              dTemp = new java.sql.Date(otherDataset.getDate(k).getTime());
              searchValue = dTemp;
              try {
                sbLog.append("[DATE] \t\t"+String.valueOf(dTemp)+"\r\n");
              } catch (Exception ignore) {
              }
            } else {
              searchValue = null;
            }
          } else if (nType == Datafield.TYPE_DATETIME) {
            java.sql.Timestamp tsTemp = null;
            if (otherDataset.getDate(k) != null) {
              tsTemp = new Timestamp(otherDataset.getDate(k).getTime());
              searchValue = tsTemp;
              try {
                sbLog.append("[TIME] \t\t"+String.valueOf(tsTemp)+"\r\n");
              } catch (Exception ignore) {
              }
            } else {
              searchValue = null;
            }
          } else {
            Object oValue = otherDataset.getValue(k);
            if (oValue != null) {
              searchValue = oValue;
              try {
                sbLog.append("[OBJECT] \t\t"+String.valueOf(oValue)+"\r\n");
              } catch (Exception ignore) {
              }
            } else {
              searchValue = null;
            }
          }
        }
      }
      return searchValue;
    } else {
      if (getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
        sbLog.append("searching main dataset "+ sDataset+"\r\n");
      }
      // The main dataset is read at its current row without moving its cursor.
      Vector<DBColumnDescriptor> vDatasetColumns = mainDataset.getDatasource().getItems();
      Iterator<DBColumnDescriptor> columnsIterator = vDatasetColumns.iterator();
      int k = 0;
      while (columnsIterator.hasNext()) {
        DBColumnDescriptor columnDescriptor = columnsIterator.next();
        try {
          mainDataset.getValue(k);
        } catch (Exception ignore) {
          break;
        }
        if (columnDescriptor.getName().toLowerCase().equals(sVariable.toLowerCase())) {
          if (getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
            sbLog.append(sVariable + " für Lookup gefunden bei "+String.valueOf(k)+"\r\n");
          }
          if (getLogLevel() == LogUtilities.LOG_LEVEL_FULL || getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
            sbLog.append(sVariable.toLowerCase() + ": ");
          }
          int nType = columnDescriptor.getDataTypeForValidatedTextField();
          if (nType == Datafield.TYPE_STRING) {
            String sValue = mainDataset.getString(k);
            searchValue = sValue;
            try {
              sbLog.append("[STRING] \t\t"+sValue+"\r\n");
            } catch (Exception ignore) {
            }
          } else if (nType == Datafield.TYPE_NUMBER || nType  == Datafield.TYPE_COMPUTED_NUMBER) {
            int nValue = mainDataset.getInt(k);
            searchValue = new Integer(nValue);
            try {
              sbLog.append("[INT] \t\t"+String.valueOf(nValue)+"\r\n");
            } catch (Exception ignore) {
            }
          } else if (nType == Datafield.TYPE_BIGDECIMAL) {
            BigDecimal decValue = mainDataset.getBigDecimal(k);
            searchValue = decValue;
            try {
              sbLog.append("[DECIMAL] \t\t"+decValue.toString()+"\r\n");
            } catch (Exception ignore) {
            }
          } else if (nType == Datafield.TYPE_DATE) {
            java.sql.Date dTemp = null;
            if (mainDataset.getDate(k) != null) {
              dTemp = new java.sql.Date(mainDataset.getDate(k).getTime());
              searchValue = dTemp;
              try {
                sbLog.append("[DATE] \t\t"+String.valueOf(dTemp)+"\r\n");
              } catch (Exception ignore) {
              }
            } else {
              searchValue = null;
            }
          } else if (nType == Datafield.TYPE_DATETIME) {
            java.sql.Timestamp tsTemp = null;
            if (mainDataset.getDate(k) != null) {
              tsTemp = new Timestamp(mainDataset.getDate(k).getTime());
              searchValue = tsTemp;
              try {
                sbLog.append("[TIME] \t\t"+String.valueOf(tsTemp)+"\r\n");
              } catch (Exception ignore) {
              }
            } else {
              searchValue = null;
            }
          } else {
            Object oValue = mainDataset.getValue(k);
            if (oValue != null) {
              searchValue = oValue;
              try {
                sbLog.append("[OBJECT] \t\t"+String.valueOf(oValue)+"\r\n");
              } catch (Exception ignore) {
              }
            } else {
              searchValue = null;
            }
          }
        }
        k = k + 1;
      }
      return searchValue;
    }
  }

	/**
	 * Builds a LocalDataset from one POI sheet. Constant cells configured on the source are read
	 * once and added as extra columns after the sheet's own columns in every row. Header rows are
	 * skipped, reading stops at a stop keyword, and each cell is converted by its type and its
	 * column descriptor. A failing row aborts with its number and the collected trace.
	 */
	public LocalDataset createDatasetFromExcel(Sheet workbookSheet, ExcelSource excelSource) throws Exception {
    StringBuffer sbException = new StringBuffer();
    FileUtilities.getInstance();
    LocalDataset dataset = null;
    ArrayList<Object> constantValues = new ArrayList<Object>();
    // The item count is taken before constants are added, so the cell loop below never reads
    // constant columns from the sheet.
    int itemsCount = excelSource.getItems().size();
    ArrayList<ExcelReaderConstant> constantsList = excelSource.getConstants();
    if (constantsList != null) {
      StringBuffer sbLog = new StringBuffer();
      Iterator<ExcelReaderConstant> constantsIterator = constantsList.iterator();
      while (constantsIterator.hasNext()) {
        ExcelReaderConstant constant = constantsIterator.next();
        String constantName = constant.getConstantName();
        int nColumn = constant.getColumn();
        int nRow = constant.getRow();
        // Configured rows count from 1 and POI rows from 0, so row 3 reads index 2; a configured 0
        // is read as index 0.
        if (nRow > 0) {
          nRow = nRow - 1;
        }
        Row constantRow = workbookSheet.getRow(nRow);
        // Blank cells come back as null under RETURN_BLANK_AS_NULL.
        Cell constantCell = constantRow.getCell(nColumn, Row.RETURN_BLANK_AS_NULL);
        if (constantCell.getCellType() == Cell.CELL_TYPE_STRING) {
          DBColumnDescriptor columnDescriptor = new DBColumnDescriptor();
          columnDescriptor.setName(constantName);
          columnDescriptor.setDataType(java.sql.Types.VARCHAR);
          columnDescriptor.setDataTypeForValidatedTextField(DBColumnDescriptor.TYPE_STRING);
          columnDescriptor.setLength(255);
          columnDescriptor.setNullable(true);
          // Items are added to the source before the dataset is created, so the local table has
          // these columns after the sheet's own, matching the values appended to each row.
          excelSource.addItem(columnDescriptor);
          String constantValue = constantCell.getStringCellValue();
          if (constantValue == null) constantValue = "";
          constantValues.add(constantValue);
          sbLog.append("constant "+constantName+" value = "+constantValue+".\r\n");
        } else if (constantCell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
          DBColumnDescriptor columnDescriptor = new DBColumnDescriptor();
          columnDescriptor.setName(constantName);
          // Numeric constants are declared VARCHAR but typed as decimal for the dataset.
          columnDescriptor.setDataType(java.sql.Types.VARCHAR);
          columnDescriptor.setDataTypeForValidatedTextField(DBColumnDescriptor.TYPE_BIGDECIMAL);
          columnDescriptor.setLength(255);
          columnDescriptor.setNullable(true);
          excelSource.addItem(columnDescriptor);
          double constantValue = constantCell.getNumericCellValue();
          // new BigDecimal(double) keeps the double's full binary expansion: 0.1 becomes
          // 0.1000000000000000055511151231257827021181583404541015625.
          BigDecimal decValue = new BigDecimal(constantValue);
          constantValues.add(decValue);
        }
      }
      LogEntry logEntry = new LogEntry();
      logEntry.setJobNr(0);
      logEntry.setJobName(excelSource.getName());
      logEntry.setMessage(sbLog.toString());
      logEntry.setState(LogEntry.STATE_INFO);
      logEntry.setLogLevel(LogEntry.LEVEL_DEVELOPER);
      try {
        logUtilities.addLogEntry(logEntry);
      } catch (Exception ignore) {
      }
    }
    try {
      sbException.append("create local dataset " + excelSource.getName());
      dataset = new LocalDataset(excelSource, excelSource.getName());
    } catch (Exception ex) {
      throw new Exception("creation of dataset failed: " + ex.getMessage() + "\r\n" + sbException);
    }
    if (dataset.getCreationOk() == false) {
      throw new SQLException("creation of local dataset failed: "+dataset.getLogBuffer().toString());
    } else {
      if (getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
        LogEntry logEntry = new LogEntry();
        logEntry.setJobNr(0);
        logEntry.setJobName(excelSource.getName());
        logEntry.setState(LogEntry.STATE_INFO);
        try {
          logUtilities.addLogEntry(logEntry);
        } catch (Exception ignore) {
        }
      }
    }
    //abschließend Dateieinträge lesen und der lokalen DB hinzufügen
    Vector<DBColumnDescriptor> itemsVector = excelSource.getItems();
    Iterator<Row> rowIterator = workbookSheet.rowIterator();
    // With headlines on, that many rows are skipped, and a count of 0 still skips one.
    if (excelSource.getHeadlines() == true) {
      sbException.append("first line contains headlines!\r\n");
      int numberOfHeadlines = excelSource.getNumberOfHeadlines();
      if (numberOfHeadlines == 0) {
        numberOfHeadlines = 1;
      }
      for (int index=0;index<numberOfHeadlines;index++) {
        if (rowIterator.hasNext()) {
          Row row = rowIterator.next();
        }
      }
    }
    int rowCount = 0;
    while (rowIterator.hasNext()) {
      rowCount++;
      Row row = rowIterator.next();
      try {
        sbException.append("\r\nRow "+rowCount+"\r\n");
        Vector<Object> columns = new Vector<Object>();
        // A row whose stop-keyword cell equals or starts with the keyword, ignoring case, ends
        // reading, and that row is not added; a missing or non-text cell is ignored.
        if (excelSource.getStopKeyword() != null && excelSource.getStopKeyword().length() > 0) {
          int stopKeywordColumn = excelSource.getStopKeywordColumn();
          try {
            Cell testCell = row.getCell(stopKeywordColumn);
            String stringContent = testCell.getStringCellValue();
            if (stringContent.equalsIgnoreCase(excelSource.getStopKeyword()) || stringContent.toUpperCase().startsWith(excelSource.getStopKeyword().toUpperCase())) {
              break;
            }
          } catch (Exception ignore) {
          }
        }
        // Reads until the row's last cell or the configured item count, whichever comes first.
        for (int cellCount = 0; cellCount < row.getLastCellNum() && cellCount != itemsCount; cellCount++) {
          DBColumnDescriptor columnDescriptor = itemsVector.get(cellCount);
          Cell currentCell = row.getCell(cellCount, Row.RETURN_BLANK_AS_NULL);
          // Empty cells become an empty string whatever the column type.
          if (currentCell == null || currentCell.getCellType() == Cell.CELL_TYPE_BLANK) {
            columns.add(new String());
          } else {
            int cellType = currentCell.getCellType();
            currentCell.getCellStyle();
            if (cellType == Cell.CELL_TYPE_STRING) {
              String stringContent = currentCell.getStringCellValue();
              try {
                columns.add(stringContent);
                sbException.append("String: " + stringContent + "\t");
              } catch (Exception ignore) {
                columns.add("");
                sbException.append("\t");
              }
            } else if (cellType == Cell.CELL_TYPE_NUMERIC) {
              double doubleContent = currentCell.getNumericCellValue();
              String stringContent = null;
              // Date-formatted numbers are formatted to day precision and parsed back, which drops
              // the time of day.
              if (HSSFDateUtil.isCellDateFormatted(currentCell)) {
                Date date = HSSFDateUtil.getJavaDate(doubleContent);
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
                stringContent = dateFormat.format(date);
                try {
                  columns.add(dateFormat.parse(stringContent));
                  sbException.append("Date: "+stringContent+"\t");
                } catch (Exception ignore) {
                  columns.add(null);
                }
              } else {
                String stringValue = String.valueOf(doubleContent);
                // String.valueOf(double) can produce exponent text such as 1.0E7, which BigDecimal
                // also parses.
                BigDecimal decValue  = new BigDecimal(stringValue);
                // The scale comes from the descriptor with half-up rounding: 2.345 at scale 2
                // becomes 2.35.
                decValue = decValue.setScale(columnDescriptor.getScale(), BigDecimal.ROUND_HALF_UP);
                if (itemsVector.size() > cellCount) {
                  if (columnDescriptor.getDataTypeForValidatedTextField() == JValidatedTextField.TYPE_DATE) {
                    columns.add(new Date(0));
                  } else if (columnDescriptor.getDataTypeForValidatedTextField() == JValidatedTextField.TYPE_STRING) {
                    // The pattern has only optional digits, so the number prints without decimals
                    // or grouping, rounded half-even: 12345.6 prints as 12346.
                    DecimalFormat stringFormat = new DecimalFormat("##############################");
                    stringValue = stringFormat.format(doubleContent);
                    columns.add(stringValue);
                    try {
                      sbException.append("Number as String: " + stringValue + "\t");
                    } catch (Exception ignore) {
                      columns.add("");
                      sbException.append("\t");
                    }
                  } else {
                    columns.add(decValue);
                    stringContent = String.valueOf(doubleContent);
                    try {
                      sbException.append("Decimal: " + stringContent + "\t");
                    } catch (Exception ignore) {
                      columns.add(new BigDecimal("0.00"));
                      sbException.append("\t");
                    }
                  }
                } else {
                  columns.add(decValue);
                }
              }
            }
          }
        }
        // Constant values go at the end of every row, in configuration order.
        Iterator<Object> constantValueIterator = constantValues.iterator();
        while (constantValueIterator.hasNext()) {
          columns.add(constantValueIterator.next());
        }
        dataset.addRow(columns);
      } catch (Exception ex) {
        // The message includes the row number, the per-row trace and the dataset's own log.
        throw new Exception ("Exception writing row "+String.valueOf(rowCount)+":"+"\r\n"+ex+"\r\n"+sbException.toString()+"\r\nLogBuffer: "+dataset.getLogBuffer());
      }
    }
    LogEntry logEntry = new LogEntry();
    logEntry.setJobNr(0);
    logEntry.setJobName(excelSource.getName());
    logEntry.setMessage(String.valueOf(rowCount)+" rows successfully written to local dataset.");
    logEntry.setState(LogEntry.STATE_INFO);
    logEntry.setLogLevel(LogEntry.LEVEL_DEVELOPER);
    try {
      logUtilities.addLogEntry(logEntry);
    } catch (Exception ignore) {
    }
    return dataset;
  }

	/**
	 * Ein Dataset aus den übergebenen CSV-Daten erzeugen
	 * Mit Angabe von CSVSource Objekt
	 * 
	 * @param rowVector
	 * @param delimiter
	 * @param csvSource
	 * @return 
	 * @throws Exception
	 */
	public LocalDataset createDatasetFromCsv( Vector<String> rowVector, String delimiter, CsvSource csvSource ) throws Exception
	{
		// Creates a LocalDataset for the CSV source and adds one row per input line, split by
		// FileUtilities.getColumns. A null row list or source returns null. The dataset is left
		// open for writing, unlike the overload that takes the source second.
		if ( rowVector == null )
		{
			return null;
		}
		
		if ( csvSource == null )
		{
			return null;
		}
		
		StringBuffer sbException = new StringBuffer();
		
		// Zu den CSV-Daten wird ein Datenset erzeugt
		FileUtilities fileUtilities = FileUtilities.getInstance();
		// Das Dataset, das Befüllt werden muss
		LocalDataset dataset = null;
		
		
		// Neues Dataset erzeugen anhand der CSV-Definition
		try
		{
			sbException.append( "create local dataset " + csvSource.getName() );
			dataset = new LocalDataset( csvSource, csvSource.getName() );
		}
		catch (Exception ex)
		{
			throw new Exception( "creation of dataset failed: " + ex.getMessage() + "\r\n" + sbException.toString() );
		}
		
		// Prüfen, ob das Dataset erzeugt wurde
		if (  ! dataset.getCreationOk() )
		{
			// Dataset konnte nicht erzeugt werden
			throw new SQLException( "creation of local dataset failed: " + dataset.getLogBuffer().toString() );
		}
		
		// Log schreiben
		if ( getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG )
		{
			LogEntry logEntry = new LogEntry();
			logEntry.setJobNr( 0 );
			logEntry.setJobName( csvSource.getName() );
			logEntry.setMessage( String.valueOf( rowVector.size() ) + " successfully created local dataset " + csvSource.getName() + "." );
			logEntry.setState( LogEntry.STATE_INFO );
			try
			{
				logUtilities.addLogEntry( logEntry );
			}
			catch (Exception e)
			{
				// nicht loggen
			}
		}
		
		// Alle Zeile durchlaufen
		Iterator<String> rowIterator = rowVector.iterator();
		while ( rowIterator.hasNext() )
		{
			// Splitting and type conversion happen in FileUtilities.getColumns with the source's
			// definition.
			String row = rowIterator.next();
			
			// Spalten der Zeile trennen
			Vector<Object> columns = fileUtilities.getColumns( row, delimiter, csvSource );
			
			// Diese Daten in das Dataset aufnehmen
			dataset.addRow( columns );
		}
		
		// Log schreiben
		if ( getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG )
		{
			LogEntry logEntry = new LogEntry();
			logEntry.setJobNr( 0 );
			logEntry.setJobName( csvSource.getName() );
			logEntry.setMessage( String.valueOf( rowVector.size() ) + " rows successfully written to local dataset." );
			logEntry.setState( LogEntry.STATE_INFO );
			try
			{
				logUtilities.addLogEntry( logEntry );
			}
			catch (Exception e)
			{
				// nicht loggen
			}
		}
		
		// Dataset zurückgeben
		return dataset;
	}

	/**
	 * wie oben, schließt das Dataset nach dem Schreiben
	 * @param rowVector
	 * @param csvSource
	 * @param delimiter
	 * @return
	 * @throws Exception
	 */
	public LocalDataset createDatasetFromCsv( Vector<String> rowVector, CsvSource csvSource, String delimiter) throws Exception
	{
		// Same as the other overload except that closeWriting runs after the last row. The two
		// differ only in argument order, so (rows, delimiter, source) leaves the dataset open and
		// (rows, source, delimiter) closes it.
		if ( rowVector == null )
		{
			return null;
		}
		
		if ( csvSource == null )
		{
			return null;
		}
		
		StringBuffer sbException = new StringBuffer();
		
		// Zu den CSV-Daten wird ein Datenset erzeugt
		FileUtilities fileUtilities = FileUtilities.getInstance();
		// Das Dataset, das Befüllt werden muss
		LocalDataset dataset = null;
		
		
		// Neues Dataset erzeugen anhand der CSV-Definition
		try
		{
			sbException.append( "create local dataset " + csvSource.getName() );
			dataset = new LocalDataset( csvSource, csvSource.getName() );
		}
		catch (Exception ex)
		{
			throw new Exception( "creation of dataset failed: " + ex.getMessage() + "\r\n" + sbException.toString() );
		}
		
		// Prüfen, ob das Dataset erzeugt wurde
		if (  ! dataset.getCreationOk() )
		{
			// Dataset konnte nicht erzeugt werden
			throw new SQLException( "creation of local dataset failed: " + dataset.getLogBuffer().toString() );
		}
		
		// Log schreiben
		if ( getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG )
		{
			LogEntry logEntry = new LogEntry();
			logEntry.setJobNr( 0 );
			logEntry.setJobName( csvSource.getName() );
			logEntry.setMessage( String.valueOf( rowVector.size() ) + " successfully created local dataset " + csvSource.getName() + "." );
			logEntry.setState( LogEntry.STATE_INFO );
			try
			{
				logUtilities.addLogEntry( logEntry );
			}
			catch (Exception e)
			{
				// nicht loggen
			}
		}
		
		// Alle Zeile durchlaufen
		Iterator<String> rowIterator = rowVector.iterator();
		while ( rowIterator.hasNext() )
		{
			String row = rowIterator.next();
			
			// Spalten der Zeile trennen
			Vector<Object> columns = fileUtilities.getColumns( row, delimiter, csvSource );
			
			// Diese Daten in das Dataset aufnehmen
			dataset.addRow( columns );
		}
		// Writing is finished before the debug log and the return.
		dataset.closeWriting();
		
		// Log schreiben
		if ( getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG )
		{
			LogEntry logEntry = new LogEntry();
			logEntry.setJobNr( 0 );
			logEntry.setJobName( csvSource.getName() );
			logEntry.setMessage( String.valueOf( rowVector.size() ) + " rows successfully written to local dataset." );
			logEntry.setState( LogEntry.STATE_INFO );
			try
			{
				logUtilities.addLogEntry( logEntry );
			}
			catch (Exception e)
			{
				// nicht loggen
			}
		}
		
		// Dataset zurückgeben
		return dataset;
	}

	/**
	 * Erzeugt ein Online backup von Derby-Datenbanken
	 * 
	 * @param destinationPath
	 * @throws SQLException
	 */
	public void createDerbyOnlineBackup( String destinationPath ) throws SQLException
	{
		// Backup in eigenem Thread
		final String threadPath;
		
		// Systemseparator 
		String sSep = System.getProperty( "file.separator" );
		
		// Zielpfad mit Endseparator versehen
		if ( destinationPath.endsWith( sSep ) )
		{
			// Starts a background thread that calls Derby's SYSCS_UTIL.SYSCS_BACKUP_DATABASE into
			// a name under the destination built from today's date, then prunes old backups there
			// and logs success or failure. The method returns before the backup finishes. A
			// separator is added to the path when missing.
			threadPath = destinationPath;
		}
		else
		{
			threadPath = destinationPath + sSep;
		}
		
		// Backup in eigenem Thread ausführen
		Thread backupThread = new Thread()
		{
			// The thread uses its own connection and new LogUtilities objects, so a failure there
			// can only be seen in the log.
			public void run()
			{
				Connection conn = null;
				// aktuelles Datum
				java.sql.Date dNow = new java.sql.Date( System.currentTimeMillis() );
				
				// Der Backup-Dateiname
				String backupFilename = threadPath + "exsoflow.transport." + dateFormat.format( dNow ) + ".bkp";
				
				// The date-only file name means two backups on the same day target the same path.
				String cleanUpLog = new String();
				
				try
				{
					conn = getDerbyConnection( false );
					
					// Statement zum Anstreiten des Backup
					CallableStatement statement = conn.prepareCall( "CALL SYSCS_UTIL.SYSCS_BACKUP_DATABASE(?)" );
					// The backup path is bound as a parameter of the system procedure.
					statement.setString( 1, backupFilename );
					statement.execute();
					statement.close();
					
					// Alte Dateien eliminieren
					cleanUpLog = FileUtilities.getInstance().killOldBackupFiles( new File( threadPath ) );
					
					LogEntry logEntry = new LogEntry();
					logEntry.setJobNr( 0 );
					logEntry.setJobName( "Derby Backup" );
					cleanUpLog = "Backup successful.\r\n" + cleanUpLog;
					logEntry.setMessage( cleanUpLog.toString() );
					logEntry.setState( LogEntry.STATE_OK );
					LogUtilities logUtilities = new LogUtilities();
					logUtilities.addLogEntry( logEntry );
					
				}
				catch (Exception ex)
				{
					LogEntry logEntry = new LogEntry();
					logEntry.setJobNr( 0 );
					logEntry.setJobName( "Derby Backup" );
					cleanUpLog = "Backup failed!\r\n" + cleanUpLog + ex;
					logEntry.setMessage( cleanUpLog.toString() );
					logEntry.setState( LogEntry.STATE_ERROR );
					try
					{
						LogUtilities logUtilities = new LogUtilities();
						logUtilities.addLogEntry( logEntry );
					}
					catch (Exception exlog)
					{
						// nicht loggen
					}
				}
				
				finally
				{
					try
					{
						conn.close();
					}
					catch (Exception exc)
					{
					}
				}
			}
		};
		// The thread is not joined, so callers cannot wait for the backup or see its result.
		backupThread.start();
	}

	/**
	 * Einen Eintrag in der Server-Konfiguration speichern
	 * 
	 * @param parameter
	 * @param value
	 * @throws SQLException
	 */
	public void setServerProperty( String parameter, String value ) throws SQLException
	{
		// Connection aufbauen
		Connection conn = null;
		// Replaces a setting: deletes any row for the parameter, commits, then inserts the new
		// value with the current time. Between the two steps the parameter has no row, so a
		// concurrent getServerProperty returns its default. Failures roll back and are rethrown.
		try
		{
			conn = getDerbyConnection();
			
			// Löschen - in Transaktion
			PreparedStatement stDrop = conn.prepareStatement( "delete from settings where c_parameter = ?" );
			stDrop.setString( 1, parameter );
			stDrop.executeUpdate();
			stDrop.close();
			// Committing the delete separately means a failed insert leaves the parameter without
			// any row.
			conn.commit();
			
			// Schreiben
			PreparedStatement stInsert = conn.prepareStatement( "insert into settings( c_parameter, c_value, dt_tmstmp ) values ( ?, ?, ? )" );
			stInsert.setString( 1, parameter );
			stInsert.setString( 2, value );
			stInsert.setTimestamp( 3, new Timestamp( System.currentTimeMillis() ) );
			stInsert.executeUpdate();
			stInsert.close();
		}
		catch ( Exception ex )
		{
			try
			{
				conn.rollback();
			}
			catch (Exception e) {}
			throw new SQLException( ex );
		}
		finally
		{
			try
			{
				conn.close();
			}
			catch (Exception e) {}
		}
	}

	/**
	 * eine Server Eigenschaft lesen
	 * @param parameter
	 * @return
	 * @throws SQLException
	 */
	public String getServerProperty( String parameter, String defaultValue ) throws SQLException
	{
		// Connection aufbauen
		String value = null;
		// Returns the stored value, or defaultValue when the row is missing, empty or cannot be
		// read; read errors are swallowed. Each call opens its own Derby connection.
		Connection conn = null;
		try
		{
			conn = getDerbyConnection();
			
			// Lesen - in Transaktion
			PreparedStatement stRead = conn.prepareStatement( "select c_value from settings where c_parameter = ?" );
			stRead.setString( 1, parameter );
			ResultSet rsRead = stRead.executeQuery();
			if ( rsRead.next() )
			{
				value = rsRead.getString( 1 );
			}
			
			// Aufräumen
			rsRead.close();
			stRead.close();
		}
		catch ( Exception ex )
		{
			try
			{
				conn.rollback();
			}
			catch (Exception e) {}
		}
		finally
		{
			try
			{
				conn.close();
			}
			catch (Exception e) {}
			
			// nichts gefunden, also Defaultwert zurückgeben
			if ( value == null
					|| value.length() == 0 )
			{
				if ( defaultValue != null )
				{
					value = defaultValue;
				}
			}
		}
		
		// nichts gefunden, also Defaultwert zurückgeben
		if ( value == null
				|| value.length() == 0 )
		{
			if ( defaultValue != null )
			{
				value = defaultValue;
			}
		}
		
		// A stored value equal to the parameter name itself is returned as an empty string:
		// parameter mailLogRecipients holding 'mailLogRecipients' yields ''.
		if ( value != null && value.equals( parameter ) )
		{
			value = "";
		}
		
		return value;
	}

	/**
	 * Speichert die Server-Einstellungen
	 * 
	 * @param serverIP
	 * @param publicPort
	 * @param managementPort
	 * @param certificatePort
	 * @throws SQLException
	 */
	public void setServerSettings( String serverIP, String publicPort, String managementPort, String certificatePort ) throws SQLException
	{
		// Connection aufbauen
		Connection conn = null;
		
		// Stores the server IP and three ports as four settings rows, replacing the old ones.
		// Empty ports default to 8080, 60103 and 60104, with a notice on standard output. Each
		// insert is committed on its own, and errors are logged rather than thrown.
		String message = new String();
		if ( serverIP == null )
		{
			serverIP = "";
		}

		// A null IP was turned into an empty string above, but no default is chosen for it.
		if ( publicPort == null
			 || publicPort.length() == 0 )
		{
			publicPort = "8080";
			message = message + "set public port to 8080 due to nullvalue! ";
		}

		if ( managementPort == null
				|| managementPort.length() == 0 )
		{
			managementPort = "60103";
			message = message + "set management port to 60103 due to nullvalue! ";
		}
		
		if ( certificatePort == null
				|| certificatePort.length() == 0 )
		{
			certificatePort = "60104";
			message = message + "set certificate port to 60104 due to nullvalue! ";
		}

		if ( message.length() > 0 )
		{
			System.out.println( message );
		}
		
		// aktuelles Datum
		java.sql.Date dNow = new java.sql.Date( System.currentTimeMillis() );
		
		try
		{
			conn = getDerbyConnection( false );

			// Löschen - in Transaktion
			PreparedStatement stDrop = conn.prepareStatement( "delete from settings where c_parameter in ( 'serverIP', 'publicPort', 'managementPort','certificatePort')" );
			stDrop.executeUpdate();
			stDrop.close();
			// The old rows are gone once this commit succeeds, even if a later insert fails.
			conn.commit();
			
			// Schreiben
			PreparedStatement stInsert = conn.prepareStatement( "insert into settings( c_parameter, c_value, dt_tmstmp ) values ( ?, ?, ? )" );
			
			// ServerIP
			stInsert.setString( 1, "serverIP" );
			stInsert.setString( 2, serverIP );
			stInsert.setTimestamp( 3, new Timestamp( dNow.getTime() ) );
			stInsert.executeUpdate();
			conn.commit();
			
			// Port für ServletContainer
			stInsert.setString( 1, "publicPort" );
			stInsert.setString( 2, publicPort );
			stInsert.setTimestamp( 3, new Timestamp( dNow.getTime() ) );
			stInsert.executeUpdate();
			conn.commit();
			
			// Port für Management
			stInsert.setString( 1, "managementPort" );
			stInsert.setString( 2, managementPort );
			stInsert.setTimestamp( 3, new Timestamp( dNow.getTime() ) );
			stInsert.executeUpdate();
			conn.commit();
			
			// Port für Zertifikate
			stInsert.setString( 1, "certificatePort" );
			stInsert.setString( 2, certificatePort );
			stInsert.setTimestamp( 3, new Timestamp( dNow.getTime() ) );
			stInsert.executeUpdate();
			conn.commit();
			
			// Aufräumen
			stInsert.close();
		}
		catch ( Exception ex )
		{
			// Eintrag in Connection-Log schreiben
			LogEntry logEntry = new LogEntry();
			logEntry.setJobNr( 0 );
			logEntry.setJobName( "persisting settings..." );
			StringBuffer sbMessage = new StringBuffer();
			sbMessage.append( "Exception persisting settings: " + ex.getMessage() );
			StackTraceElement[] stackTraceElement = ex.getStackTrace();
			for ( int i = 0; i < stackTraceElement.length; i++ )
			{
				sbMessage.append( "\r\n" + stackTraceElement[i].toString() );
			}
			logEntry.setMessage( sbMessage.toString() );
			logEntry.setState( LogEntry.STATE_ERROR );
			try
			{
				LogUtilities logUtilities = new LogUtilities();
				logUtilities.addLogEntry( logEntry );
			}
			catch (Exception exlog)
			{
				// nicht loggen
			}
		}
		finally
		{
			try
			{
				conn.close();
			}
			catch (Exception e) {}
		}
	}

	/**
	 * schreibt den MongoDBName
	 * @param mongoDBName
	 * @throws SQLException
	 */
	public void setMongoDBName( String mongoDBName ) throws SQLException
	{
		// Connection aufbauen
		Connection conn = null;

		// aktuelles Datum
		java.sql.Date dNow = new java.sql.Date( System.currentTimeMillis() );

		// Stores the MongoDB database name in settings and then passes it to SystemUtilities; the
		// pass-on only happens when the database write succeeded. Errors are logged, not thrown.
		try
		{
			conn = getDerbyConnection( false );

			// Löschen - in Transaktion
			PreparedStatement stDrop = conn.prepareStatement( "delete from settings where c_parameter = 'mongoDBName'" );
			stDrop.executeUpdate();
			stDrop.close();
			conn.commit();

			// Schreiben
			PreparedStatement stInsert = conn.prepareStatement( "insert into settings( c_parameter, c_value, dt_tmstmp ) values ( ?, ?, ? )" );

			// MongoDBName
			stInsert.setString( 1, "mongoDBName" );
			stInsert.setString( 2, mongoDBName );
			stInsert.setTimestamp( 3, new Timestamp( dNow.getTime() ) );
			stInsert.executeUpdate();
			stInsert.close();
			conn.commit();

			// auf Server melden
			SystemUtilities.getInstance().setMongoDBName( mongoDBName );
		}
		catch ( Exception ex )
		{
			// Eintrag in Connection-Log schreiben
			LogEntry logEntry = new LogEntry();
			logEntry.setJobNr( 0 );
			logEntry.setJobName( "persisting settings..." );
			StringBuffer sbMessage = new StringBuffer();
			sbMessage.append( "Exception persisting settings: " + ex.getMessage() );
			StackTraceElement[] stackTraceElement = ex.getStackTrace();
			for ( int i = 0; i < stackTraceElement.length; i++ )
			{
				sbMessage.append( "\r\n" + stackTraceElement[i].toString() );
			}
			logEntry.setMessage( sbMessage.toString() );
			logEntry.setState( LogEntry.STATE_ERROR );
			try
			{
				LogUtilities logUtilities = new LogUtilities();
				logUtilities.addLogEntry( logEntry );
			}
			catch (Exception exlog)
			{
				// nicht loggen
			}
		}
		finally
		{
			try
			{
				conn.close();
			}
			catch (Exception e) {}
		}
	}

	/**
	 * liefert den MongoDBName
	 * @return
	 * @throws SQLException
	 */
	public String getMongoDBName() throws SQLException
	{
		// Returns the stored name, or null when there is none; read errors are logged with the
		// stack trace.
		String mongoDBName = null;

		Connection conn = null;
		try
		{
			conn = getDerbyConnection( false );

			// Lesen - in Transaktion
			PreparedStatement stRead = conn.prepareStatement( "select c_value from settings where c_parameter = 'mongoDBName'" );
			ResultSet rsRead = stRead.executeQuery();
			if ( rsRead.next() )
			{
				mongoDBName = rsRead.getString( 1 );
			}

			// Aufräumen
			rsRead.close();
			stRead.close();
		}
		catch ( Exception ex )
		{
			// Eintrag in Connection-Log schreiben
			LogEntry logEntry = new LogEntry();
			logEntry.setJobNr( 0 );
			logEntry.setJobName( "reading settings..." );
			StringBuffer sbMessage = new StringBuffer();
			sbMessage.append( "Exception reading settings: " + ex.getMessage() );
			StackTraceElement[] stackTraceElement = ex.getStackTrace();
			for ( int i = 0; i < stackTraceElement.length; i++ )
			{
				sbMessage.append( "\r\n" + stackTraceElement[i].toString() );
			}
			logEntry.setMessage( sbMessage.toString() );
			logEntry.setState( LogEntry.STATE_ERROR );
			try
			{
				LogUtilities logUtilities = new LogUtilities();
				logUtilities.addLogEntry( logEntry );
			}
			catch (Exception exlog)
			{
				// nicht loggen
			}
		}
		finally
		{
			try
			{
				conn.close();
			}
			catch (Exception e) {}

		}

		return mongoDBName;
	}

	/**
	 * schreibt den domainName
	 * @throws SQLException
	 */
	public void setDomain( String domainName ) throws SQLException
	{
		// Connection aufbauen
		Connection conn = null;

		// aktuelles Datum
		java.sql.Date dNow = new java.sql.Date( System.currentTimeMillis() );

		// Stores the domain name, then passes it to SystemUtilities as setMongoDBName does; errors
		// are logged only.
		try
		{
			conn = getDerbyConnection( false );

			// löschen - in Transaktion
			PreparedStatement stDrop = conn.prepareStatement( "delete from settings where c_parameter = 'domainName'" );
			stDrop.executeUpdate();
			stDrop.close();
			conn.commit();

			// Schreiben
			PreparedStatement stInsert = conn.prepareStatement( "insert into settings( c_parameter, c_value, dt_tmstmp ) values ( ?, ?, ? )" );

			// domainName
			stInsert.setString( 1, "domainName" );
			stInsert.setString( 2, domainName );
			stInsert.setTimestamp( 3, new Timestamp( dNow.getTime() ) );
			stInsert.executeUpdate();
			stInsert.close();
			conn.commit();

			// auf Server melden
			SystemUtilities.getInstance().setDomain( domainName );
		}
		catch ( Exception ex )
		{
			// Eintrag in Connection-Log schreiben
			LogEntry logEntry = new LogEntry();
			logEntry.setJobNr( 0 );
			logEntry.setJobName( "persisting settings..." );
			StringBuffer sbMessage = new StringBuffer();
			sbMessage.append( "Exception persisting settings: " + ex.getMessage() );
			StackTraceElement[] stackTraceElement = ex.getStackTrace();
			for ( int i = 0; i < stackTraceElement.length; i++ )
			{
				sbMessage.append( "\r\n" + stackTraceElement[i].toString() );
			}
			logEntry.setMessage( sbMessage.toString() );
			logEntry.setState( LogEntry.STATE_ERROR );
			try
			{
				LogUtilities logUtilities = new LogUtilities();
				logUtilities.addLogEntry( logEntry );
			}
			catch (Exception exlog)
			{
				// nicht loggen
			}
		}
		finally
		{
			try
			{
				conn.close();
			}
			catch (Exception e) {}
		}
	}

	/**
	 * liefert den domainName
	 * @return
	 * @throws SQLException
	 */
	public String getDomain() throws SQLException
	{
		// Returns the stored domain, or null when there is none; errors are logged.
		String domainName = null;

		Connection conn = null;
		try
		{
			conn = getDerbyConnection( false );

			// Lesen - in Transaktion
			PreparedStatement stRead = conn.prepareStatement( "select c_value from settings where c_parameter = 'domainName'" );
			ResultSet rsRead = stRead.executeQuery();
			if ( rsRead.next() )
			{
				domainName = rsRead.getString( 1 );
			}

			// Aufräumen
			rsRead.close();
			stRead.close();
		}
		catch ( Exception ex )
		{
			// Eintrag in Connection-Log schreiben
			LogEntry logEntry = new LogEntry();
			logEntry.setJobNr( 0 );
			logEntry.setJobName( "reading settings..." );
			StringBuffer sbMessage = new StringBuffer();
			sbMessage.append( "Exception reading settings: " + ex.getMessage() );
			StackTraceElement[] stackTraceElement = ex.getStackTrace();
			for ( int i = 0; i < stackTraceElement.length; i++ )
			{
				sbMessage.append( "\r\n" + stackTraceElement[i].toString() );
			}
			logEntry.setMessage( sbMessage.toString() );
			logEntry.setState( LogEntry.STATE_ERROR );
			try
			{
				LogUtilities logUtilities = new LogUtilities();
				logUtilities.addLogEntry( logEntry );
			}
			catch (Exception exlog)
			{
				// nicht loggen
			}
		}
		finally
		{
			try
			{
				conn.close();
			}
			catch (Exception e) {}

		}

		return domainName;
	}

	/**
     * This method initialises all ServerSettings and writes them in the server singleton
     * @throws SQLException 
     */
    public void initServerSettings() throws SQLException {
        // Loads server IP, ports, MongoDB database name and domain from settings with one prepared
        // statement rebound per key, and hands them to SystemUtilities. Missing IP and port values
        // become empty strings, and a missing MongoDB name gets a fixed default. Any error is
        // printed and leaves SystemUtilities unchanged, because the hand-over comes last.
        System.out.println("initializing server settings.");
        Connection conn = null;
        String[] settings = new String[4];
        String mongoDBName = new String();
        String domainName = new String();
        try {
            conn = getDerbyConnection(false);
            PreparedStatement stRead = conn.prepareStatement(
                "select c_value from settings where c_parameter = ?");
            
            stRead.setString(1, "serverIP");
            ResultSet rsRead = stRead.executeQuery();
            if (rsRead.next()) {
                try {
                    settings[0] = rsRead.getString(1);
                } catch (Exception ex) {
                    settings[0] = "";
                }
            } else {
                settings[0] = "";
            }
            rsRead.close();
            
            // The same statement is reused with a new parameter, and each result set is closed
            // before the next query.
            stRead.setString(1, "publicPort");
            rsRead = stRead.executeQuery();
            if (rsRead.next()) {
                settings[1] = rsRead.getString(1);
            } else {
                settings[1] = "";
            }
            rsRead.close();
            
            stRead.setString(1, "managementPort");
            rsRead = stRead.executeQuery();
            if (rsRead.next()) {
                settings[2] = rsRead.getString(1);
            } else {
                settings[2] = "";
            }
            rsRead.close();
            
            stRead.setString(1, "certificatePort");
            rsRead = stRead.executeQuery();
            if (rsRead.next()) {
                settings[3] = rsRead.getString(1);
            } else {
                settings[3] = "";
            }
            rsRead.close();
            
            // get the mongoDB name
            stRead.setString(1, "mongoDBName");
            rsRead = stRead.executeQuery();
            if (rsRead.next()) {
                mongoDBName = rsRead.getString(1);
            }
            rsRead.close();
            
            // get the domain name
            stRead.setString(1, "domainName");
            rsRead = stRead.executeQuery();
            if (rsRead.next()) {
                domainName = rsRead.getString(1);
            }
            rsRead.close();

            stRead.close();
            
            // An empty or missing name takes the fixed default, so SystemUtilities always gets a
            // non-empty database name.
            if(mongoDBName == null || mongoDBName.length() == 0) {
                mongoDBName = "exsoFlowDB";
            }
            
            System.out.println("serverIP:   "+settings[0]
                             +"\r\npublicPort: "+settings[1]
                             +"\r\nmgmntPort:  "+settings[2]
                             +"\r\nCertificatetPort:  "+settings[3]
                             +"\r\nmongoDBName: "+mongoDBName);
            SystemUtilities systemUtilities = SystemUtilities.getInstance();
            // Empty strings are passed for missing ports; no defaults are chosen here, unlike
            // setServerSettings.
            systemUtilities.setServerSettings( settings[0], settings[1], settings[2], settings[3]);
            systemUtilities.setMongoDBName(mongoDBName);
            systemUtilities.setDomain(domainName);
        } catch (Exception ex) {
            System.out.println("Exception initalising server settings: " + ex);
        } finally{
            try {conn.close();} catch ( Exception ex ){}
        }
    }

	/**
     * Sets the server personality in the settings table
     * 
     * @param serverPersonality
     * @throws SQLException 
     */
    public void setServerPersonality(String serverPersonality) throws SQLException {
        // Replaces the serverPersonality setting with delete and insert, committed together at the
        // end. Errors roll back and are swallowed.
        Connection conn = null;
        try {
            conn = getDerbyConnection();
            
            String sSQLdelete = "delete from settings where c_parameter = 'serverPersonality'";
            PreparedStatement stDel = conn.prepareStatement(sSQLdelete);
            stDel.executeUpdate();
            stDel.close();
            
            PreparedStatement stInsert = conn.prepareStatement(
                "insert into settings( c_parameter, c_value, dt_tmstmp ) values ( ?, ?, ? )");
            stInsert.setString(1, "serverPersonality");
            stInsert.setString(2, serverPersonality);
            stInsert.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
            stInsert.executeUpdate();
            stInsert.close();
            
            conn.commit();
        } catch (Exception ex) {
            try{conn.rollback();}catch(Exception e){}
        } finally {
            try{conn.close();}catch(Exception e){}   
        }
    }

	/**
     * Reads the server personality from the settings table
     * 
     * @throws SQLException 
     */
    public String getServerPersonality() throws SQLException {
        // Returns the stored personality, or null when missing or on error.
        String personality = null;
        Connection conn = null;
        try {
            conn = getDerbyConnection();
            PreparedStatement stRead = conn.prepareStatement("select c_value from settings where c_parameter = ?");
            stRead.setString(1, "serverPersonality");
            ResultSet rsRead = stRead.executeQuery();
            if (rsRead.next()) {
                personality = rsRead.getString(1);
            }
            rsRead.close();
            stRead.close();
            
        } catch (Exception ex) {
            try{conn.rollback();}catch(Exception e){}
        } finally {
            try{conn.close();}catch(Exception e){}
        }
        return personality;
    }

	// *** copies all rows of a local dataset into a new dataset
    public Dataset getDatasetFromLocalDataset(LocalDataset localDataset) throws SQLException {
        // Copies all rows into an in-memory Dataset built on a clone of the local dataset's
        // Datasource, then ends reading on the local one. Null input returns null.
        if (localDataset == null) {
            return null;
        }
        
        Dataset dataset = new Dataset((Datasource)localDataset.getDatasource().clone());
        
        while( localDataset.next() ) {
            Vector<Object> row = localDataset.getRow();
            dataset.addRow( row );
        }
        
        localDataset.closeReading();
        return dataset;
    }

	// copies all rows of the dataset into a new local dataset and resets the dataset
    public LocalDataset getLocalDatasetFromDataset(Dataset dataset, String tableName) throws SQLException {
        // Copies getRowCount rows by moving the dataset forward and reading as many columns as the
        // datasource has items, then resets the dataset. The local table is created from the
        // original Datasource, while the column count comes from the clone.
        Datasource datasource = (Datasource)dataset.getDatasource().clone();

        LocalDataset localDataset = new LocalDataset(dataset.getDatasource(), tableName );
        
        for (int row = 0; row < dataset.getRowCount(); row++) {
            dataset.next();
            Vector<Object> newRow = new Vector<Object>();
            for (int column = 0; column < datasource.getItems().size(); column++) {
                dataset.getValue(column);
                newRow.add(dataset.getValue(column));
            }
            localDataset.addRow(newRow);
        }

        dataset.reset();
        
        return localDataset;
    }

	/**
	 * Splits at commas and blanks that sit at the given bracket depth, counting '(' and ')' as it
	 * goes. The text after the last split is always added, and adjacent separators give empty
	 * tokens: at depth 0, 'a, NEXTVAL(x), b' gives 'a', '', 'NEXTVAL(x)', '', 'b'.
	 */
	private String[] splitString(
        StringBuffer sbLog, 
        String stringToParse, 
        int nBracketsOpenForSplit
    ) {
    
        ArrayList<String> tokensList = new ArrayList<String>();
        int nBracketsOpen = 0;
        int nLastIndex = 0;
        
        for (int i = 0; i < stringToParse.length(); i++) {
            if (stringToParse.charAt(i) == '(') {
                nBracketsOpen ++;
            } else if (stringToParse.charAt(i) == ')') {
                nBracketsOpen --;
            } else if (
                    (stringToParse.charAt(i) == ',' || 
                        stringToParse.charAt(i) == ' ')&&
                     nBracketsOpen == nBracketsOpenForSplit) {
                String token = stringToParse.substring(nLastIndex, i);
                nLastIndex = i + 1;
                tokensList.add(token);
            } 
        }
        tokensList.add(stringToParse.substring(nLastIndex));
        
        String[] tokens = new String[tokensList.size()];
        for (int i = 0; i < tokens.length; i++) {
            tokens[i] = tokensList.get(i);
        }
        
        return tokens;
    }

	// *****************************************************************************************
    // **  run headers *************************************************************************
    // *****************************************************************************************
    public RunHeader[] getRunHeaders( boolean archive ) {
        // Reads run headers newest first by run id. archive true returns only rows with status 99;
        // false returns all other non-negative statuses. Errors are printed and the rows read so
        // far are returned.
        Vector<RunHeader> runs = new Vector<RunHeader>();
        Connection conn = null;
        try {
            conn = getDerbyConnection(false);
            String sSQL = "select i_bundle, i_job, c_bundlename, "+
                          "i_run, dt_run, dt_finish, i_status, c_status, i_archive "+
                          " from runheaders ";
            // Negative statuses are excluded from the normal list and never returned by either
            // query.
            if ( archive ) {
                sSQL += " where i_status = 99 "+
                        " order by i_run desc";
            } else {
                sSQL += " where i_status != 99 "+
                        " and i_status > -1 "+
                        " order by i_run desc";
            }
            
            PreparedStatement stRuns = conn.prepareStatement( sSQL );
            ResultSet rsRuns = stRuns.executeQuery();
            while( rsRuns.next() ) {
                RunHeader runHeader = new RunHeader();
                runHeader.setBundleId(  rsRuns.getInt(1) );
                runHeader.setJob( rsRuns.getInt(2) );
                runHeader.setBundleName( rsRuns.getString(3) );
                runHeader.setRunId( rsRuns.getInt(4) );
                
                java.sql.Timestamp tRun = rsRuns.getTimestamp(5);
                if ( tRun != null ) {
                    Date dRun = new Date(tRun.getTime());
                    runHeader.setRunDate(dRun);
                }
                java.sql.Timestamp tFinish = rsRuns.getTimestamp(6);
                if ( tFinish != null ) {
                    Date dFinish = new Date(tFinish.getTime());
                    runHeader.setFinishDate(dFinish);
                }

                runHeader.setStatus(rsRuns.getInt(7));
                runHeader.setStatusText(rsRuns.getString(8));
                runHeader.setArchive(rsRuns.getInt(9));
                
                runs.addElement(runHeader);
            }
            rsRuns.close();
            stRuns.close();
        } catch (Exception ex) {
            System.out.println(ex);
            try{conn.rollback();}catch(Exception e){}
        } finally {
            try{conn.close();}catch(Exception e){}
        }
        RunHeader[] runHeaders = new RunHeader[runs.size()];
        for (int i = 0; i < runHeaders.length; i++) {
            runHeaders[i] = runs.get(i);
        }
        return runHeaders;
    }

	/**
     * deletes old runs
     */
    public void dropOldRunheaders( int i_bundle ) throws Exception {
        // Keeps only the highest run id of a bundle and deletes its other runs; all job rows of
        // the kept run remain. With no runs, jobToSave stays 0 and the delete matches nothing.
        Connection conn = null;
        String sMax = "select i_run from runheaders where i_bundle = ? "+
                      "order by i_run desc";
        String sDelete = "delete from runheaders where i_bundle = ? "+
                         "and i_run != ?";

        try {
            conn = getDerbyConnection(false);
            // if runs with this bundle exist, keep the max run and delete all
            // others
            int jobToSave = 0;
            PreparedStatement stMax = conn.prepareStatement( sMax );
            stMax.setInt(1, i_bundle);
            ResultSet rsMax = stMax.executeQuery();
            if ( rsMax.next() ) {
                jobToSave = rsMax.getInt(1);
            }
            rsMax.close();
            stMax.close();


            PreparedStatement stDelete = conn.prepareStatement( sDelete );
            stDelete.setInt(1, i_bundle); // bundle
            stDelete.setInt(2, jobToSave); // run
            stDelete.executeUpdate();
            stDelete.close();
            conn.commit();
        } catch ( Exception ex ) {
            System.out.println("Exception deleting runs:\r\n"+ex);
            try{conn.rollback();}catch(Exception e){}
        } finally {
            try{conn.close();}catch(Exception e){}
        }
    }

	/**
     * adds a runheader to the database table "runheaders"
     * writes the generated runId to runHeader.setRunId(...)
     * 
     * @param runHeader
     * @return the run id
     */
    public int addRunHeader( RunHeader runHeader ) {
        // Writes a run header. Without a run id it takes the next one (max+1 over all bundles) and
        // sets the run date to now; with an id it first deletes the row for that run and job, then
        // inserts. It returns the run id, or 0 for null input. On failure the error is printed,
        // and the returned id may already sit in runHeader though nothing was stored.
        if (runHeader == null) {
            System.out.println("runHeader is NULL!");
            return 0;
        }
        

        Connection conn = null;
        int nRun = 0;
        StringBuffer sbDebug = new StringBuffer();
        try {
            conn = getDerbyConnection(false);
            String sSQLdelete = "delete from runheaders where i_run = ? and i_job = ?";
            String sSQLinsert = "insert into runheaders("+
                "i_bundle, i_job, c_bundlename, i_run, dt_run, dt_finish, i_status, c_status, i_archive) "+
                "values (?, ?, ?, ?, ?, ?, ?, ?, ?)";
            
            sbDebug.append("connection opened.\r\n");
            // no runId assigned, generate a run
            if ( runHeader.getRunId() < 1 ) {
                // The id comes from getNextRun: a highest existing run 41 gives 42.
                nRun = getNextRun(conn);
                runHeader.setRunId(nRun);
                runHeader.setRunDate(new Date(System.currentTimeMillis()));
            } else {
                // An existing id means an update: the row of this run and job is replaced, leaving
                // other jobs of the run alone.
                nRun = runHeader.getRunId();
                
                // existing run, delete before inserting
                PreparedStatement stDelete = conn.prepareStatement(
                    sSQLdelete
                );
                stDelete.setInt(1, runHeader.getRunId());
                stDelete.setInt(2, runHeader.getJob());
                stDelete.executeUpdate();
                stDelete.close();
                sbDebug.append("delete done.\r\n");
            }
            sbDebug.append("runId is "+nRun+"\r\n");
            // insert the run header
            PreparedStatement stInsert = conn.prepareStatement( sSQLinsert );
            stInsert.setInt(1, runHeader.getBundleId() );
            stInsert.setInt(2, runHeader.getJob() );
            stInsert.setString(3, runHeader.getBundleName() );
            stInsert.setInt(4, runHeader.getRunId() );

            Date dTemp;
            Date dFinish;
            dTemp = runHeader.getRunDate();
            if ( dTemp != null )
                stInsert.setTimestamp(
                    5,
                    new java.sql.Timestamp( dTemp.getTime() )
                );
            else
                stInsert.setNull(5, java.sql.Types.TIMESTAMP);

            dFinish = runHeader.getFinishDate();
            if ( dFinish != null )
                stInsert.setTimestamp(
                    6,
                    new java.sql.Timestamp( dFinish.getTime() )
                );
            else
                stInsert.setNull(6, java.sql.Types.TIMESTAMP);

            stInsert.setInt(7, runHeader.getStatus() );
            stInsert.setString(8, runHeader.getStatusText() );
            stInsert.setInt(9, runHeader.getArchive() );
            stInsert.executeUpdate();
            stInsert.close();

            conn.commit();
            sbDebug.append("insert done.\r\n");
        } catch ( Exception ex ) {
            System.out.println("Exception adding run: " + sbDebug.toString() + "\r\n"+ex);
            try{conn.rollback();}catch(Exception e){}
        } finally {
            try{conn.close();}catch(Exception e){}
        }      
        // The id is returned even after a failed insert, since errors are only printed.
        return nRun;
    }

	// updates the status of a run
    public void setRunStatus( long runId, int status ) {
        // Updates every row with this run id, meaning all jobs of the run get the same status.
        Connection conn = null;
        try {
            conn = getDerbyConnection(false);
            String sqlUpdate =
                    "update runheaders set i_status = ? where i_run = ? ";
            PreparedStatement stUpdate = conn.prepareStatement(sqlUpdate);
            stUpdate.setInt(1, status);
            stUpdate.setLong(2, runId);
            stUpdate.executeUpdate();
            stUpdate.close();
            conn.commit();
        } catch (Exception ex) {
            System.out.println("Exception editing run: \r\n"+ex);
            try{conn.rollback();}catch(Exception e){}
        } finally {
            try{conn.close();} catch(Exception e){}
        }
    }

    /**
     * Deletes all run headers without condition; failures propagate after the connection is
     * closed.
     */
    public void deleteAllRuns() throws SQLException {
        Connection conn = null;
        try {
            conn = getDerbyConnection(false);
            String sSQLdelete = "delete from runheaders";
            PreparedStatement stDel = conn.prepareStatement( sSQLdelete );
            stDel.executeUpdate();
            stDel.close();
            conn.commit();
        } finally {
            try{conn.close();}catch(Exception e){}
        }
    }

	/**
     * reads the highest runId from the table runheaders and returns this + 1
     * as integer
     * 
     * @param conn an open connection
     * @return the next run
     * @throws SQLException 
     */
    public int getNextRun( Connection conn ) throws SQLException {
        // A null connection returns 0. On an empty table max is NULL, read as 0, so the first run
        // is 1. The statement is closed here, but the connection belongs to the caller.
        int nRun = 0;
        if ( conn == null ) {
            return nRun;
        }
	String sRead = "select max(i_run) as runid from runheaders";
        
        PreparedStatement stRun = null;
        
        try {
            stRun = conn.prepareStatement( sRead );
            ResultSet rsRun = stRun.executeQuery();
            if ( rsRun.next() ) {
                nRun = rsRun.getInt(1);
            }
            rsRun.close();
        } catch ( Exception ex ) {
            throw new SQLException("Exception getting id: "+ex);
        } finally {
            if ( stRun != null ) {
                stRun.close();
            }
        }
        // add 1 to get the next one
        nRun = nRun + 1;
     
        return nRun;
    }

	/**
     * Registers a webservice for usage
     * 
     * @param webserviceInfo
     * @throws SQLException 
     */
    public void registerWebservice(WebserviceInfo webserviceInfo) throws SQLException {
        // Inserts the service row and commits, then starts the service through SystemUtilities.
        // The row stays even if the start fails, and that failure is rethrown.
        Connection conn = null;
        try {
            conn = getDerbyConnection(false);
            
            String sInsert = "insert into webservices( c_serviceclass, c_url, c_ip, i_port ) values ( ?, ?, ?, ? )";
            PreparedStatement stInsert = conn.prepareStatement(sInsert);
            
            stInsert.setString(1, webserviceInfo.getServiceClass());
            stInsert.setString(2, webserviceInfo.getServiceURL());
            stInsert.setString(3, webserviceInfo.getIP());
            stInsert.setInt(4, webserviceInfo.getPort());
            
            stInsert.executeUpdate();
            stInsert.close();
            conn.commit();
        } catch(Exception ex) {
            throw new SQLException("Exception registering webservice: "+ex);
        } finally {
            try{conn.close();} catch (Exception ex) {}
        }
        
        try{
            SystemUtilities.getInstance().startWebservice(webserviceInfo);
        } catch(Exception ex){
            throw new SQLException(ex);
        }
    }

	/**
     * Removes a webservice from the table webservices
     * 
     * @param webserviceInfo
     * @throws SQLException 
     */
    public void unregisterWebservice( WebserviceInfo webserviceInfo ) throws SQLException {
        // Removes every row with the service class.
        Connection conn = null;
        try {
            conn = getDerbyConnection();
            String sDelete = "delete from webservices where c_serviceclass = ?";
            PreparedStatement stDelete = conn.prepareStatement(sDelete);
            stDelete.setString(1, webserviceInfo.getServiceClass());
            stDelete.executeUpdate();
            stDelete.close();
            conn.commit();
        } catch(Exception ex) {
            throw new SQLException("Exception unregistering webservice: "+ex);
        } finally {
            try{conn.close();} catch (Exception ex) {}
        }
    }

	/**
     * returns all registered webservices
     * 
     * @return ArrayList<WebserviceInfo>
     * @throws SQLException 
     */
    public ArrayList<WebserviceInfo> getRegisteredWebservices() throws SQLException {
        // Reads every registered service in table order; failures are rethrown as SQLException.
        ArrayList<WebserviceInfo> webserviceList = new ArrayList<WebserviceInfo>();
        
        Connection conn = null;
        try{
            conn= getDerbyConnection(false);
            String sRead = "select c_serviceclass, c_url, c_ip, i_port from webservices";
            PreparedStatement stRead = conn.prepareStatement(sRead);
            ResultSet rsRead = stRead.executeQuery();
            while(rsRead.next()) {
                WebserviceInfo webserviceInfo = new WebserviceInfo();
                webserviceInfo.setServiceClass(rsRead.getString(1));
                webserviceInfo.setServiceURL(rsRead.getString(2));
                webserviceInfo.setIP(rsRead.getString(3));
                webserviceInfo.setPort(rsRead.getInt(4));
                webserviceList.add(webserviceInfo);
            }
            rsRead.close();
            stRead.close();
        }catch(Exception ex){
            throw new SQLException("Exception reading webservices: "+ex);
        }finally{
            try{conn.close();}catch(Exception ex){}
        }
        return webserviceList;
    }

	// *** start: plugin registration
    public void registerPlugin( String className, String pluginName ) throws SQLException {
        // Inserts a plugin with status 0; rolls back and rethrows on failure.
        Connection conn = null;
        try {
            conn = getDerbyConnection(false);
            PreparedStatement stWrite = conn.prepareStatement(
                "insert into plugins( "+
                    "c_name, c_descriptorclass, i_status ) values ( ?, ?, ? )"
            );
            stWrite.setString(1, pluginName);
            stWrite.setString(2, className );
            stWrite.setInt( 3, 0 );
            stWrite.executeUpdate();
            stWrite.close();
            conn.commit();
        } catch( Exception ex ) {
            try{conn.rollback();}catch(Exception e){}
            throw new SQLException("Exception resgistering plugin: "+ex);
        } finally {
            try{conn.close();} catch(Exception e){}
        }
    }

    /**
     * Removes all rows for the descriptor class.
     */
    public void unregisterPlugin(
        String className
    ) throws SQLException {
        Connection conn = null;
        try {
            conn = getDerbyConnection(false);
            PreparedStatement stDel = conn.prepareStatement(
                "delete from plugins where c_descriptorclass = ?"
            );
            stDel.setString(1, className);
            stDel.executeUpdate();
            stDel.close();
            conn.commit();
        }catch( Exception ex ) {
            try{conn.rollback();}catch(Exception e){}
            throw new SQLException("Exception resgistering plugin: "+ex);
        } finally {
            try{conn.close();} catch( Exception ex ) {}
        }
    }

	/**
	 * Returns descriptor class names ordered by plugin name.
	 */
	public ArrayList<String> getRegisteredPluginClasses() throws SQLException {
		ArrayList<String> classNames = new ArrayList<String>();

		Connection conn = null;

		try {
			conn = getDerbyConnection(false);

			String sqlReadConnection = "select c_descriptorclass from plugins order by c_name";

			PreparedStatement stRead = conn
					.prepareStatement(sqlReadConnection);
			ResultSet rsRead = stRead.executeQuery();

			while (rsRead.next()) {
				String sClass = rsRead.getString(1);
				classNames.add(sClass);
			}

			rsRead.close();
			stRead.close();

			return classNames;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new SQLException("Exception resgistering plugin: " + ex);
		} finally {
			try {
				conn.close();
			} catch (Exception eC) {
			}
		}

	}

	/**
	 * Stores the descriptor as XStream XML under its name. An existing row with the same name is
	 * not removed, so getConnectionDescriptor then returns the one read last.
	 */
	public void addDatabaseConnectionDescriptor(
			DatabaseConnectionDescriptor connectionDescriptor)
			throws SQLException {

		Connection conn = null;

		try {

			// store connection descriptor as XML
			XStream xstream = new XStream(new DomDriver());
			String sXML = xstream.toXML(connectionDescriptor);

			conn = getDerbyConnection(false);

			String sqlWriteConnector = "insert into connections( c_name, cl_descriptor ) values ( "
					+ " ? ," + " ? )";

			PreparedStatement stInsert = conn
					.prepareStatement(sqlWriteConnector);

			stInsert.setString(1, connectionDescriptor.getName());
			stInsert.setString(2, sXML);

			stInsert.executeUpdate();

			stInsert.close();

			conn.commit();

		} catch (Exception ex) {
			throw new SQLException("Exception adding database connector: " + ex);
		} finally {
			try {
				conn.close();
			} catch (Exception eC) {
			}
		}

	}

	/**
	 * Deletes every row with the descriptor's name.
	 */
	public void deleteDatabaseConnectionDescriptor(
			DatabaseConnectionDescriptor connectionDescriptor)
			throws SQLException {

		Connection conn = null;

		try {

			conn = getDerbyConnection(false);

			String sqlDeleteConnector = "delete from connections where c_name = ?";

			PreparedStatement stDelete = conn
					.prepareStatement(sqlDeleteConnector);

			stDelete.setString(1, connectionDescriptor.getName());

			stDelete.executeUpdate();

			stDelete.close();

			conn.commit();

		} catch (Exception ex) {
			throw new SQLException("Exception deleting database connector: "
					+ ex);
		} finally {
			try {
				conn.close();
			} catch (Exception eC) {
			}
		}

	}

	/**
	 * Parses each matching row in turn, so with duplicate names the last one read wins; no row
	 * gives null.
	 */
	public DatabaseConnectionDescriptor getConnectionDescriptor(String name)
			throws SQLException {

		DatabaseConnectionDescriptor connectionDescriptor = null;

		Connection conn = null;

		try {

			XStream xstream = new XStream(new DomDriver());

			conn = getDerbyConnection(false);

			String sqlReadConnector = "select cl_descriptor from connections where c_name = ?";

			PreparedStatement stRead = conn.prepareStatement(sqlReadConnector);

			stRead.setString(1, name);

			ResultSet rsRead = stRead.executeQuery();

			while (rsRead.next()) {
				String sXML = rsRead.getString(1);
				connectionDescriptor = (DatabaseConnectionDescriptor) xstream
						.fromXML(sXML);
			}

			rsRead.close();
			stRead.close();

		} catch (Exception ex) {
			throw new SQLException("Exception reading database connector: "
					+ ex);
		} finally {
			try {
				conn.close();
			} catch (Exception eC) {
			}
		}

		return connectionDescriptor;
	}

	/**
	 * Returns all descriptors ordered by name; a parse failure of any row aborts the whole call.
	 */
	public ArrayList<DatabaseConnectionDescriptor> getDatabaseConnectionDescriptors()
			throws SQLException {

		Connection conn = null;

		ArrayList<DatabaseConnectionDescriptor> connectionsList = new ArrayList<DatabaseConnectionDescriptor>();

		try {

			XStream xstream = new XStream(new DomDriver());

			conn = getDerbyConnection(false);

			String sqlReadConnector = "select cl_descriptor from connections order by c_name";

			PreparedStatement stRead = conn.prepareStatement(sqlReadConnector);

			ResultSet rsRead = stRead.executeQuery();

			while (rsRead.next()) {
				String sXML = rsRead.getString(1);
				DatabaseConnectionDescriptor connectionDescriptor = (DatabaseConnectionDescriptor) xstream
						.fromXML(sXML);
				connectionsList.add(connectionDescriptor);
			}

			rsRead.close();
			stRead.close();

			return connectionsList;

		} catch (Exception ex) {
			throw new SQLException("Exception reading database connector: "
					+ ex);
		} finally {
			try {
				conn.close();
			} catch (Exception eC) {
			}
		}

	}

	/**
	 * Replaces the whole table in one transaction: deletes everything, inserts each descriptor and
	 * commits once, so a failure rolls back to the old list.
	 */
	public void saveDatabaseConnections(
			ArrayList<DatabaseConnectionDescriptor> connectionsList)
			throws SQLException {

		Connection conn = null;

		try {

			XStream xstream = new XStream(new DomDriver());

			conn = getDerbyConnection(false);

			PreparedStatement stDel = conn
					.prepareStatement("delete from connections");
			stDel.executeUpdate();
			stDel.close();

			String sqlWriteConnection = "insert into connections( c_name, cl_descriptor ) values ( "
					+ " ? ," + " ? )";

			PreparedStatement stInsert = conn
					.prepareStatement(sqlWriteConnection);

			Iterator<DatabaseConnectionDescriptor> connectionsIterator = connectionsList
					.iterator();
			while (connectionsIterator.hasNext()) {
				DatabaseConnectionDescriptor connectionDescriptor = connectionsIterator
						.next();

				// store connection descriptor as XML
				String sXML = xstream.toXML(connectionDescriptor);

				stInsert.setString(1, connectionDescriptor.getName());
				stInsert.setString(2, sXML);
				stInsert.executeUpdate();

			}

			stInsert.close();

			conn.commit();

		} catch (Exception ex) {
			try {
				conn.rollback();
			} catch (Exception e) {
			}
			throw new SQLException("Exception reading database connector: "
					+ ex);
		} finally {
			try {
				conn.close();
			} catch (Exception eC) {
			}
		}

	}

	/**
	 * Returns null when no descriptor has this name; otherwise the connection manager opens a new
	 * connection that the caller must close.
	 */
	public Connection getConnectionByName(String name) throws Exception {
		Connection conn = null;

		DatabaseConnectionDescriptor connectionDescriptor = getConnectionDescriptor(name);
		if (connectionDescriptor != null) {

			conn = this.connectionManager.getConnection(connectionDescriptor);
		}

		return conn;
	}

	/**
	 * With checkIfExists, inserts only if no licence has a product name starting with this one,
	 * through LIKE 'name%': an existing 'AB Pro' blocks adding 'AB'. Without the check it always
	 * inserts, replacing by serial number.
	 */
	public void addLicense(LicenseInfo licenseInfo, boolean checkIfExists)
			throws Exception {

		if (checkIfExists) {
			Connection conn = null;

			String sqlCheck = "select c_productname from license where c_productname like ?";

			boolean insertLicense = false;

			try {
				conn = getDerbyConnection(false);

				PreparedStatement stRead = conn.prepareStatement(sqlCheck);

				String productname = licenseInfo.getProductName();

				productname = productname + "%";

				stRead.setString(1, productname);

				ResultSet rsRead = stRead.executeQuery();

				String test = "";

				if (rsRead.next()) {
					test = rsRead.getString(1);
				}

				rsRead.close();
				stRead.close();

				if (test == null || test.length() <= 0) {
					insertLicense = true;
				} else {
					insertLicense = false;
				}

			} catch (Exception ex) {
				try {
					conn.rollback();
				} catch (Exception e) {
				}
				throw new SQLException("Exception reading database connector: "
						+ ex);
			} finally {
				try {
					conn.close();
				} catch (Exception eC) {
				}
			}

			if (insertLicense) {
				addLicense(licenseInfo);
			}
		} else {
			addLicense(licenseInfo);
		}

	}

	/**
	 * Replaces by serial number: deletes any row with the same serial, inserts the new one and
	 * commits both together.
	 */
	public void addLicense(LicenseInfo licenseInfo) throws Exception {

		Connection conn = null;

		String sqlDelete = "delete from license where c_serialnumber = ?";

		String sqlWrite = "insert into license( c_productname, c_customername, c_serialnumber, i_usercount, cl_properties, c_oem_name, c_oem_color ) values ( "
				+ " ? ,"
				+ " ? ,"
				+ " ? ,"
				+ " ? ,"
				+ " ? ,"
				+ " ?, "
				+ " ? )";

		try {
			conn = getDerbyConnection(false);

			PreparedStatement stDel = conn.prepareStatement(sqlDelete);

			stDel.setString(1, licenseInfo.getSerialNumber());

			stDel.executeUpdate();

			stDel.close();

			PreparedStatement stWrite = conn.prepareStatement(sqlWrite);

			stWrite.setString(1, licenseInfo.getProductName());
			stWrite.setString(2, licenseInfo.getCustomerName());
			stWrite.setString(3, licenseInfo.getSerialNumber());
			stWrite.setInt(4, licenseInfo.getUserCount());
			stWrite.setString(5, licenseInfo.getPropertiesFile());
			stWrite.setString(6, licenseInfo.getOemName());
			stWrite.setString(7, licenseInfo.getOemColor());		

			stWrite.executeUpdate();

			stWrite.close();

			conn.commit();

		} catch (Exception ex) {
			try {
				conn.rollback();
			} catch (Exception e) {
			}
			throw new SQLException("Exception reading database connector: "
					+ ex);
		} finally {
			try {
				conn.close();
			} catch (Exception eC) {
			}
		}
		
	}

	/**
	 * Deletes every licence with this serial number.
	 */
	public void dropLicense(String serialNumber) throws Exception {

		Connection conn = null;

		String sqlDelete = "delete from license where c_serialnumber = ?";

		try {
			conn = getDerbyConnection(false);

			PreparedStatement stDel = conn.prepareStatement(sqlDelete);

			stDel.setString(1, serialNumber);

			stDel.executeUpdate();

			stDel.close();

			conn.commit();

		} catch (Exception ex) {
			try {
				conn.rollback();
			} catch (Exception e) {
			}
			throw new SQLException("Exception reading database connector: "
					+ ex);
		} finally {
			try {
				conn.close();
			} catch (Exception eC) {
			}
		}
	}

	/**
	 * Returns all licences in table order.
	 */
	public ArrayList<LicenseInfo> getLicenses() throws Exception {
		Connection conn = null;

		ArrayList<LicenseInfo> licenseList = new ArrayList<LicenseInfo>();

		String sqlRead = "select c_productname, c_customername, c_serialnumber, i_usercount, cl_properties, c_oem_name, c_oem_color  from license";

		try {
			conn = getDerbyConnection(false);

			PreparedStatement stRead = conn.prepareStatement(sqlRead);

			ResultSet rsRead = stRead.executeQuery();

			while (rsRead.next()) {
				LicenseInfo licenseInfo = new LicenseInfo();

				licenseInfo.setProductName(rsRead.getString(1));
				licenseInfo.setCustomerName(rsRead.getString(2));
				licenseInfo.setSerialNumber(rsRead.getString(3));
				licenseInfo.setUserCount(rsRead.getInt(4));
				licenseInfo.setPropertiesFile(rsRead.getString(5));
				licenseInfo.setOemName(rsRead.getString(6));
				licenseInfo.setOemColor(rsRead.getString(7));

				licenseList.add(licenseInfo);
			}

			rsRead.close();
			stRead.close();

			return licenseList;

		} catch (Exception ex) {
			try {
				conn.rollback();
			} catch (Exception e) {
			}
			throw new SQLException("Exception reading licenses: " + ex);
		} finally {
			try {
				conn.close();
			} catch (Exception eC) {
			}
		}
	}

	/**
	 * Returns sessions ordered by OS user, CN and login time; timestamps become java.sql.Date
	 * values holding the full time in milliseconds.
	 */
	public ArrayList<SessionInfo> getSessions() throws Exception {

		Connection conn = null;

		ArrayList<SessionInfo> sessionList = new ArrayList<SessionInfo>();

		try {
			conn = getDerbyConnection();

			String sqlRead = "select c_productname, c_sessionuid, c_mac, c_cn, c_osuser, dt_login, dt_lastaction, c_productversion, c_pathuser from session order by c_osuser, c_cn, dt_login";

			PreparedStatement stRead = conn.prepareStatement(sqlRead);

			ResultSet rsRead = stRead.executeQuery();

			while (rsRead.next()) {
				SessionInfo sessionInfo = new SessionInfo();

				sessionInfo.setProductName(rsRead.getString(1));
				sessionInfo.setSessionUID(rsRead.getString(2));
				sessionInfo.setMacAddress(rsRead.getString(3));
				sessionInfo.setCN(rsRead.getString(4));
				sessionInfo.setOsUser(rsRead.getString(5));
				Timestamp tsLogin = rsRead.getTimestamp(6);
				java.sql.Date dLogin = new java.sql.Date(tsLogin.getTime());
				sessionInfo.setLoginTime(dLogin);
				Timestamp tsLastAction = rsRead.getTimestamp(7);
				java.sql.Date dLastAction = new java.sql.Date(tsLastAction.getTime());
				sessionInfo.setLastActionTime(dLastAction);
				sessionInfo.setProductVersion(rsRead.getString(8));
				sessionInfo.setPathUser(rsRead.getString(9));

				sessionList.add(sessionInfo);
			}

			rsRead.close();
			stRead.close();

			return sessionList;

		} catch (Exception ex) {
			try {
				conn.rollback();
			} catch (Exception e) {
			}
			throw new SQLException("Exception reading sessions: " + ex);
		} finally {
			try {
				conn.close();
			} catch (Exception eC) {
			}
		}

	}

	/**
	 * Sums the user counts of licences whose product name starts with productName, adding a
	 * trailing % when missing. No match sums to NULL, read as 0.
	 */
	public int getLicenseCount(String productName) throws Exception {

		int nLicense = 0;

		Connection conn = null;

		try {
			conn = getDerbyConnection();

			String sqlRead = "select sum(i_usercount) from license where c_productname like ?";

			PreparedStatement stRead = conn.prepareStatement(sqlRead);

			if (!productName.endsWith("%")) {
				productName = productName + "%";
			}

			stRead.setString(1, productName);

			ResultSet rsRead = stRead.executeQuery();

			while (rsRead.next()) {
				nLicense = rsRead.getInt(1);
			}

			rsRead.close();
			stRead.close();

		} catch (Exception ex) {
			try {
				conn.rollback();
			} catch (Exception e) {
			}
			throw new SQLException(
					"Exception reading number of licenses: " + ex);
		} finally {
			try {
				conn.close();
			} catch (Exception eC) {
			}
		}

		return nLicense;
	}

	/**
	 * Counts sessions whose product name starts with productName, using the same prefix rule as
	 * getLicenseCount.
	 */
	public int getSessionCount(String productName) throws Exception {

		int nLicense = 0;

		Connection conn = null;

		try {
			conn = getDerbyConnection();

			String sqlRead = "select count(*) from session where c_productname like ?";

			PreparedStatement stRead = conn.prepareStatement(sqlRead);

			if (!productName.endsWith("%")) {
				productName = productName + "%";
			}

			stRead.setString(1, productName);

			ResultSet rsRead = stRead.executeQuery();

			while (rsRead.next()) {
				nLicense = rsRead.getInt(1);
			}

			rsRead.close();
			stRead.close();

		} catch (Exception ex) {
			try {
				conn.rollback();
			} catch (Exception e) {
			}
			throw new SQLException(
					"Exception reading number of sessions: " + ex);
		} finally {
			try {
				conn.close();
			} catch (Exception eC) {
			}
		}

		return nLicense;
	}

	/**
	 * In one transaction it refreshes dt_lastaction for an existing session id, or deletes older
	 * sessions of the same MAC address, OS user and product and inserts this one. Then it removes
	 * sessions of this product and CN that have been idle for more than an hour, and records or
	 * refreshes the product version. After commit it checks free licences and returns false only
	 * when they fall below -1.
	 */
	public boolean addSession(SessionInfo sessionInfo) throws Exception {

		boolean sessionOpened = false;

		Connection conn = null;

		try {
			conn = getDerbyConnection();

			boolean bExist = false;

			String sqlRead = "select c_sessionuid from session where c_sessionuid = ?";

			PreparedStatement stRead = conn.prepareStatement(sqlRead);

			stRead.setString(1, sessionInfo.getSessionUID());

			ResultSet rsRead = stRead.executeQuery();

			while (rsRead.next()) {
				String sessionUID = rsRead.getString(1);
				if (sessionUID.equals(sessionInfo.getSessionUID())) {
					bExist = true;
				}
			}

			rsRead.close();
			stRead.close();

			// A known session id only has its last action time refreshed; its login time stays.
			if (bExist) {

				String sqlUpdate = "update session set dt_lastaction = ? where c_sessionuid = ?";

				PreparedStatement stUpdate = conn.prepareStatement(sqlUpdate);

				stUpdate.setTimestamp(1, new java.sql.Timestamp(System
						.currentTimeMillis()));
				stUpdate.setString(2, sessionInfo.getSessionUID());

				stUpdate.executeUpdate();

				stUpdate.close();
				sessionOpened = true;
			} else {
				// delete old session of the same machine, OS user and product

				String sqlDrop = "delete from session where c_mac = ? and c_osuser = ? and c_productname = ?";
				// A new login removes the earlier session of the same MAC, OS user and product, so
				// a client restart does not use a second licence.
				PreparedStatement stDrop = conn.prepareStatement(sqlDrop);
				stDrop.setString(1, sessionInfo.getMacAddress());
				stDrop.setString(2, sessionInfo.getOsUser());
				stDrop.setString(3, sessionInfo.getProductName());
				stDrop.executeUpdate();
				stDrop.close();

				// insert session

				String sqlInsert = "insert into session(c_productname, c_sessionuid, c_mac, c_cn, c_osuser, dt_login, dt_lastaction, c_productversion, c_pathuser) values ( "
						+ " ? ," + " ? ," + " ? ," + " ? ," + " ? ,"
						+ " ? ," + " ? ," + " ? ," + " ? )";

				PreparedStatement stInsert = conn.prepareStatement(sqlInsert);

				stInsert.setString(1, sessionInfo.getProductName());
				stInsert.setString(2, sessionInfo.getSessionUID());
				stInsert.setString(3, sessionInfo.getMacAddress());
				stInsert.setString(4, sessionInfo.getCN());
				stInsert.setString(5, sessionInfo.getOsUser());
				stInsert.setTimestamp(6, new java.sql.Timestamp(System
						.currentTimeMillis()));
				stInsert.setTimestamp(7, new java.sql.Timestamp(System
						.currentTimeMillis()));
				stInsert.setString(8, sessionInfo.getProductVersion());
				stInsert.setString(9, sessionInfo.getPathUser());

				stInsert.executeUpdate();

				stInsert.close();
				sessionOpened = true;

			}

			// Idle means dt_lastaction older than now minus 3,600,000 ms, for this product and CN
			// only.
			String sqlDrop = "delete from session where c_productname = ? and c_cn = ? and dt_lastaction < ? ";
			PreparedStatement stDrop = conn.prepareStatement(sqlDrop);
			stDrop.setString(1, sessionInfo.getProductName());
			stDrop.setString(2, sessionInfo.getCN());
			Timestamp noActionTimestamp = new java.sql.Timestamp(System
					.currentTimeMillis()
					- (1 * 60 * 60 * 1000));
			stDrop.setTimestamp(3, noActionTimestamp);
			stDrop.executeUpdate();
			stDrop.close();

			bExist = false;
			// Versions are tracked per product and version text, with first and last use times.
			sqlRead = "select c_productversion from versions where c_productname = ? and c_productversion = ?";
			stRead = conn.prepareStatement(sqlRead);
			stRead.setString(1, sessionInfo.getProductName());
			stRead.setString(2, sessionInfo.getProductVersion());
			rsRead = stRead.executeQuery();

			while (rsRead.next()) {
				String productVersion = rsRead.getString(1);
				if (productVersion != null
						&& productVersion.equals(sessionInfo
								.getProductVersion())) {
					bExist = true;
				}
			}

			rsRead.close();
			stRead.close();

			if (bExist) {

				String sqlUpdate = "update versions set dt_lastused = ? where c_productname = ? and c_productversion = ?";

				PreparedStatement stUpdate = conn.prepareStatement(sqlUpdate);

				stUpdate.setTimestamp(1, new java.sql.Timestamp(System
						.currentTimeMillis()));
				stUpdate.setString(2, sessionInfo.getProductName());
				stUpdate.setString(3, sessionInfo.getProductVersion());

				stUpdate.executeUpdate();

				stUpdate.close();
			} else {
				String sqlInsert = "insert into versions( c_productname, c_productversion, dt_firstused, dt_lastused) values ( "
						+ " ? ," + " ? ," + " ? ," + " ? )";

				PreparedStatement stInsert = conn.prepareStatement(sqlInsert);

				stInsert.setString(1, sessionInfo.getProductName());
				stInsert.setString(2, sessionInfo.getProductVersion());
				stInsert.setTimestamp(3, new java.sql.Timestamp(System
						.currentTimeMillis()));
				stInsert.setTimestamp(4, new java.sql.Timestamp(System
						.currentTimeMillis()));

				stInsert.executeUpdate();

				stInsert.close();
			}

			conn.commit();

		} catch (Exception ex) {
			try {
				conn.rollback();
			} catch (Exception e) {
			}
			throw new SQLException("Exception adding session: " + ex);
		} finally {
			try {
				conn.close();
			} catch (Exception eC) {
			}
		}

		// The count already includes the session just added and uses separate connections.
		int freeLicense = getFreeLicenses(sessionInfo.getProductName());
		// Licences minus sessions below -1 means two or more sessions over the licence sum: 3
		// licences and 5 sessions give -2 and false, while 4 sessions give -1 and still true.
		if (freeLicense < -1) {
			sessionOpened = false;
		}

		return sessionOpened;
	}

	/**
	 * Deletes the session with this id.
	 */
	public void dropSession(SessionInfo sessionInfo) throws Exception {

		Connection conn = null;

		try {
			conn = getDerbyConnection();

			String sqlDrop = "delete from session where c_sessionuid = ?";
			PreparedStatement stDrop = conn.prepareStatement(sqlDrop);
			stDrop.setString(1, sessionInfo.getSessionUID());
			stDrop.executeUpdate();
			stDrop.close();

			conn.commit();

		} catch (Exception ex) {
			try {
				conn.rollback();
			} catch (Exception e) {
			}
			throw new SQLException("Exception deleting session: " + ex);
		} finally {
			try {
				conn.close();
			} catch (Exception eC) {
			}
		}

	}

	/**
	 * Licences minus sessions for the product prefix; a negative result means more sessions than
	 * licensed users.
	 */
	public int getFreeLicenses(String productName) throws Exception {
		int nLicenseCount = getLicenseCount(productName);
		int nSessionCount = getSessionCount(productName);
		return nLicenseCount - nSessionCount;
	}

	/**
	 * Returns the versions of a product as SessionInfo objects, newest first by first use. Login
	 * time holds the first use and last action time holds the last use.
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
	 * max compares the version text character by character, so versions sort correctly only when
	 * their parts have a fixed width, as in the default 0.00.000. No row gives that default.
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
	 * Filters by folder only when queryId is null, by query only when folderId is null, and by
	 * both otherwise, and returns the first matching row. With no match the result holds just the
	 * given ids.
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
			if ( rsRead.next() )
			{	statistics.setFolderId(rsRead.getString(1));
				statistics.setQueryId(rsRead.getString(2));
				statistics.setAccessCount(rsRead.getLong(3));
				Timestamp tmstmp = rsRead.getTimestamp(4);
				if ( tmstmp != null )
					statistics.setTimestamp(new Date(tmstmp.getTime()));
				statistics.setLastaccess(rsRead.getLong(5));
				statistics.setAverageaccess(rsRead.getLong(6));
				statistics.setMinaccess(rsRead.getLong(7));
				statistics.setMaxaccess(rsRead.getLong(8));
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
	 * Returns all statistics ordered by folder and query.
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
				statistics.setAverageaccess(rsRead.getLong(6));
				statistics.setMinaccess(rsRead.getLong(7));
				statistics.setMaxaccess(rsRead.getLong(8));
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
	 * Lists every setting ordered by upper-cased name. Values whose key contains PASSWOR in any
	 * case are masked.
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
				if ( sKey.toUpperCase().contains("PASSWOR") )
					sValue = "********";
				sbProps.append(sValue);
				sbProps.append("\t\t\t(");
				Timestamp timestamp = rsRead.getTimestamp(3);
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
	 * Replaces the statistics of a folder, or of one folder and query, and inserts a row stamped
	 * with the current time. With no query id, every row of the folder is deleted first.
	 */
	public void setMongoStatistics(MongoStatistics statistics) throws SQLException
	{	Connection conn = null;
		try
		{	conn = getDerbyConnection();
		
			String sDel = "delete from mongostat " +
							" where c_folderid = ? ";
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
	 * Rebuilds the datasource's item list from the columns its query returns, through
	 * MetaDataManager, then stores the datasource as XML under its name. The old entry is replaced
	 * in one transaction.
	 */
	public void saveRemoteSQL(Datasource datasource) throws SQLException
	{	if ( datasource == null ) return;
	
		MetaDataManager metaManager = new MetaDataManager();
		try
		{	DBTableDescriptor tableDescriptor = metaManager.getTableDescriptorFromQuery(datasource);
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
	 * Records the caller, 'nn' when null, and the time of use before reading, and commits both
	 * together. Returns null when no entry has this name.
	 */
	public Datasource getRemoteSQL(String name, String user) throws SQLException
	{	if ( user == null ) user = "nn";
		Datasource datasource = null;
		Connection conn = null;
		try
		{	conn = getDerbyConnection();
			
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
	 * Errors are swallowed and the datasources parsed so far are returned.
	 */
	public ArrayList<Datasource> getAllRemoteSQL() throws SQLException
	{	StringBuffer sbLog = new StringBuffer();
		ArrayList<Datasource> datasourceList = new ArrayList<Datasource>();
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
	 * Deletes the stored query with this name.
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

	/**
	 * Tries to open a connection for the datasource and returns a German success or failure text;
	 * a null datasource throws.
	 */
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
	 * JB followed by the bundle id, so id 7 gives JB7; a null bundle gives 'sa'. cleanUpDatabase
	 * only touches schemas with this JB prefix.
	 */
	public String getSchemaNameFromJobBundleDef(JobBundleDef jobBundleDef)
	{	String schemaName = "sa";
		if ( jobBundleDef == null ) return schemaName;
		
		schemaName = "JB" + jobBundleDef.getBundleId();
		return schemaName;
	}

	/**
	 * Compares upper-cased schema names from metadata, creates the schema when missing, and
	 * returns true only when it already existed.
	 */
	public boolean createSchemaIfNotExists(String schemaName) throws Exception
	{	boolean bExists = false;
		String sSQL = "create schema " + schemaName;
		Connection conn = null;
		try {
			conn = this.getDerbyConnection();
			ArrayList<String> schemaList = new ArrayList<String>();
			ResultSet rsMeta = null;
			rsMeta = conn.getMetaData().getSchemas();
			while (rsMeta.next()) {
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
	 * Appends an archive row for one file move with the current time; isDeleted is stored as 1 or
	 * 0.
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
	 * Replaces the data for a bundle and reference with delete then insert, each committed
	 * separately; i_job is always 0. SQL errors are logged, not thrown.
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
			
			conn.commit();
			
			PreparedStatement stWrite = conn.prepareStatement(sSQLInsert);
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
	 * Returns an empty string when no row exists, but null when the stored data is NULL.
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

	/**
	 * Deletes the data for a bundle and reference; SQL errors are logged only.
	 */
	public void deleteJobData( long jobBundleId, String reference ) {
		String sSQL = "delete from jobdata where i_bundle = ? and c_reference = ?";

		Connection conn = null;
		try {
			conn = getDerbyConnection( );
			PreparedStatement stWrite = conn.prepareStatement( sSQL );
			stWrite.setLong( 1, jobBundleId );
			stWrite.setString( 2, reference );
			stWrite.executeUpdate( );
			stWrite.close( );
			conn.commit( );
		} catch ( SQLException ex ) {
			try { conn.rollback( ); handleException( null, ex ); } catch ( Exception e ) {}
		} finally {
			try { conn.close( ); } catch ( Exception e ) {}
		}

	}

	/**
	 * Writes an error log entry for bundle 0 containing the message and the full stack trace,
	 * appended to sbMessage or to a new buffer when it is null. Any failure while logging is
	 * ignored.
	 */
	private void handleException( StringBuffer sbMessage, Exception ex ) {
		// handle exception								
		// new log entry
		try {
			LogEntry logEntry = new LogEntry( );
			logEntry.setBundleId( 0 );
			logEntry.setJobNr( 0 );
			logEntry.setJobName( "System" );
			
			if ( sbMessage == null ) { sbMessage = new StringBuffer( ); }
			sbMessage.append( "Exception: "+ex.getMessage( ) );			
			StackTraceElement[ ] stackTraceElement = ex.getStackTrace( );
			for ( int i = 0; i < stackTraceElement.length; i++ ) {
				sbMessage.append(  "\r\n" + stackTraceElement[i].toString( ) ); 
			}
			logEntry.setMessage( sbMessage.toString( ) );
			logEntry.setState( LogEntry.STATE_ERROR );
			logUtilities.addLogEntry( logEntry );
		} catch ( Exception e ) {}
	}

	/**
	 * Returns all stored printer addresses in table order.
	 */
	public List<String> getPrinterIPList( ) throws SQLException {

		List<String> ipList = new ArrayList<String>( );

		// read printer ip addresses from database
		Connection conn = null;
		try {
			conn = getDerbyConnection( false );
			PreparedStatement stLog = conn.prepareStatement( "select ipadresse from printeriplist" );
			ResultSet rsLog = stLog.executeQuery( );
			while ( rsLog.next( ) ) {
				// add IP adress
				ipList.add( rsLog.getString( 1 ) );
			}
			rsLog.close( );
			stLog.close( );

		} catch ( Exception ex ) {
			try { conn.rollback( ); } catch ( Exception e ) {}
			throw new SQLException( "Exception reading database connector: "+ex );
		} finally {
			try { conn.close( ); } catch ( Throwable e ) {}
		}			
		return ipList;
	}

	/**
	 * Deletes all addresses and commits, then inserts each address with its own statement and
	 * commit, so a failure keeps the addresses inserted before it.
	 */
	public void setPrinterIPList( List<String> ipList ) throws SQLException {
		// save list of printer ip's
		String sSQLDel = "delete from printeriplist";
		String sSQLInsert = "insert into printeriplist( ipadresse ) values ( ? ) ";

		Connection conn = null;
		try {
			conn = getDerbyConnection( );
			
			// delete existing
			PreparedStatement stWrite = conn.prepareStatement( sSQLDel );
			stWrite.executeUpdate( );
			stWrite.close( );
			conn.commit( );

			// insert records
			for ( String ipAdresse : ipList ) {
				PreparedStatement stWriteInsert = conn.prepareStatement( sSQLInsert );
				stWriteInsert.setString( 1, ipAdresse );
				stWriteInsert.executeUpdate( );
				stWriteInsert.close( );
				conn.commit( );
			}
		} catch ( SQLException ex ) {
			try { conn.rollback( ); } catch ( Exception e ) {}
			throw new SQLException( "Exception reading database connector: "+ex );
		} finally {
			try { conn.close( ); } catch ( Exception e ) {}
		}
	}

	// --- WebServiceCheck
	public List<RestfulServerInfo> getRestfulServerInfoList( ) throws SQLException {

		// Returns every monitored server row; missing check dates come back as null.
		List<RestfulServerInfo> restfulServerInfoList = new ArrayList<RestfulServerInfo>( );

		// read server records from database
		Connection conn = null;
		try {
			conn = getDerbyConnection( false );
			PreparedStatement stRead = conn.prepareStatement( "select c_serverip, c_publicport, c_managementport, c_certificateport, c_email, c_ccemail, c_domainName, dt_lastcheck, dt_lasterror from webservicecheck" );
			ResultSet rsRead = stRead.executeQuery( );
			while ( rsRead.next( ) ) {
				RestfulServerInfo restfulServerInfo = new RestfulServerInfo( );
				restfulServerInfo.setServerIP( rsRead.getString( 1 ) ); // c_serverip
				restfulServerInfo.setPublicPort( rsRead.getString( 2 ) ); // c_publicport
				restfulServerInfo.setManagementPort( rsRead.getString( 3 ) ); // c_managementport
				restfulServerInfo.setCertificatePort( rsRead.getString( 4 ) ); // c_certificateport
				restfulServerInfo.setEmail( rsRead.getString( 5 ) ); // c_email
				restfulServerInfo.setCCEmail( rsRead.getString( 6 ) ); // c_ccemail
				restfulServerInfo.setDomainName( rsRead.getString( 7 ) ); // c_domainName
				restfulServerInfo.setLastCheck( rsRead.getTimestamp( 8 ) ); // dt_lastcheck
				restfulServerInfo.setLastError( rsRead.getTimestamp( 9 ) ); // dt_lasterror
				// add to list		
				restfulServerInfoList.add( restfulServerInfo );
			}
			rsRead.close( );
			stRead.close( );

		} catch ( Exception ex ) {
			try { conn.rollback( ); } catch ( Exception e ) {}
			throw new SQLException( "Exception reading database connector: "+ex );
		} finally {
			try { conn.close( ); } catch ( Throwable e ) {}
		}			
		return restfulServerInfoList;
	}

	/**
	 * Deletes all rows, then inserts each entry on its own connection. Errors inside each step are
	 * logged, and the loop goes on.
	 */
	public void setRestfulServerInfoList( List<RestfulServerInfo> restfulServerInfoList ) throws SQLException {
		// save list
		// delete all available entries
		deleteRestfulServerInfo( );
		// now save new list
		for ( RestfulServerInfo restfulServerInfo : restfulServerInfoList ) {
			setRestfulServerInfo( restfulServerInfo );
		}
	}

	/**
	 * Deletes every monitored server; SQL errors are logged, not thrown.
	 */
	private void deleteRestfulServerInfo( ) throws SQLException {
		String sSQLDel = "delete from webservicecheck";

		Connection conn = null;
		try {
			conn = getDerbyConnection( );
			// delete existing
			PreparedStatement stWrite = conn.prepareStatement( sSQLDel );
			stWrite.executeUpdate( );
			stWrite.close( );
			conn.commit( );
		} catch ( SQLException ex ) {
			try { conn.rollback( ); handleException( null, ex ); } catch ( Exception e ) {}
		} finally {
			try { conn.close( ); } catch ( Exception e ) {}
		}			
	}

	/**
	 * Inserts one monitored server; null check dates are stored as NULL.
	 */
	public void setRestfulServerInfo( RestfulServerInfo restfulServerInfo ) throws SQLException {
		// save server record
		String sSQLInsert = "insert into webservicecheck ( c_serverip, c_publicport, c_managementport, c_certificateport, c_email, c_ccemail, c_domainname, dt_lastcheck, dt_lasterror ) values ( ?, ?, ?, ?, ?, ?, ?, ?, ? ) ";
		Connection conn = null;
		try {
			conn = getDerbyConnection( );
			// insert records
			PreparedStatement stWrite = conn.prepareStatement( sSQLInsert );
			stWrite.setString( 1, restfulServerInfo.getServerIP( ) );
			stWrite.setString( 2, restfulServerInfo.getPublicPort( ) );
			stWrite.setString( 3, restfulServerInfo.getManagementPort( ) );
			stWrite.setString( 4, restfulServerInfo.getCertificatePort( ) );
			stWrite.setString( 5, restfulServerInfo.getEmail( ) );
			stWrite.setString( 6, restfulServerInfo.getCCEmail( ) );
			stWrite.setString( 7, restfulServerInfo.getDomainName( ) );
			if ( restfulServerInfo.getLastCheck( ) != null ) {
				stWrite.setTimestamp( 8, new Timestamp( restfulServerInfo.getLastCheck( ).getTime( ) ) );
			} else {
				stWrite.setTimestamp( 8, null );
			}
			if ( restfulServerInfo.getLastError( ) != null ) {
				stWrite.setTimestamp( 9, new Timestamp( restfulServerInfo.getLastError( ).getTime( ) ) );
			} else {
				stWrite.setTimestamp( 9, null );
			}
			stWrite.executeUpdate( );
			stWrite.close( );
			conn.commit( );
		} catch ( SQLException ex ) {
			try { conn.rollback( ); handleException( null, ex ) ; } catch ( Exception e ) {}
		} finally {
			try { conn.close( ); } catch ( Exception e ) {}
		}
	}

	/**
	 * Mails an availability notice for one monitored server to its address, with an optional CC.
	 * The body says the server is reachable when lastCheck is set, and the subject says offline
	 * when lastError is set. An SMTP user setting is required; without one it returns without
	 * sending. A registered pseudo bundle marks the send while it runs.
	 */
	public StringBuffer sendLogRestfulAvailability( RestfulServerInfo restfulServerInfo ) throws Exception {
		// send log to recipient/log email-server
		StringBuffer sbLog = new StringBuffer( );
		
		String sMailRecipients = restfulServerInfo.getEmail( );
		if ( ( sMailRecipients == null ) || ( sMailRecipients.equals( "" ) ) ) {
			sbLog.append( "no mail recipient found." );
			return sbLog;
		}
		sbLog.append( "Recipient: " + sMailRecipients + "\r\n" );
		// create MailRecipient-Address
		InternetAddress mailRecipients = new InternetAddress( sMailRecipients, true );
		// create MailRecipient for Carbon Copy
		InternetAddress mailRecipientsCC = null;
		String sMailRecipientsCC = restfulServerInfo.getCCEmail( );
		if ( ( sMailRecipientsCC != null ) && ( ! ( sMailRecipientsCC.equals( "" ) ) ) ) {
			mailRecipientsCC = new InternetAddress( sMailRecipientsCC, true );
		}
		// create temporary JobBundle for ManagementUtilities
		JobBundleDef jobBundleDef = new JobBundleDef( );
		jobBundleDef.setName( "Demo Webservice Availability" );
		// get Management Utilities
		ManagementUtilities managementUtilities = ManagementUtilities.getInstance( );
		try {
			// register temporary JobBundle
			managementUtilities.registerBundle( jobBundleDef );
			// get parameters for smtp account
			SMTPAccount smtpAccount = new SMTPAccount( );
			smtpAccount.setSMTPServer( getServerProperty( "mailLogSMTPServer", "localhost" ) );
			smtpAccount.setSMTPAccount( getServerProperty( "mailLogSMTPUser", "" ) );
			smtpAccount.setUseAuthentification( new Boolean( getServerProperty( "mailLogUseAuthentication", "false" ) ) );
			smtpAccount.setSMTPPassword( getServerProperty( "mailLogSMTPPassword", "" ).toCharArray( ) );
			// prepare mail-content
			String logBody = null;
			if ( restfulServerInfo.getLastCheck( ) != null ) {
				// The body depends only on lastCheck, while the subject below also checks
				// lastError.
				logBody = "Der DemoFlow-Server '" + restfulServerInfo.getServerIP( ) + "' ist (wieder) erreichbar.\r\n";
			} else {
				logBody = "Der DemoFlow-Server '" + restfulServerInfo.getServerIP( ) + "' ist NICHT erreichbar!\r\n";
			}
			logBody += "PublicPort " + restfulServerInfo.getPublicPort( ) + "\r\n";
			logBody += "ManagemntPort " + restfulServerInfo.getManagementPort( ) + "\r\n";
			logBody += "ZertifikatePort " + restfulServerInfo.getCertificatePort( ) + "\r\n";

			boolean bSuccess = false;
			// check for smtp account
			Session session = null;
			Properties props = new Properties( );
			// if user is defined, use authentificator
			if ( smtpAccount.getSMTPAccount( ).length( ) > 0 ) {
				props.put( "mail.send.user", smtpAccount.getSMTPAccount( ) );
				props.put( "mail.smtp.auth", "false" );
				if ( String.valueOf( smtpAccount.getSMTPPassword( ) ).length( ) > 0 ) {
					props.put( "mail.send.password", String.valueOf( smtpAccount.getSMTPPassword( ) ) );
				}
				// set authentification, if required -> must have user, password
				if ( smtpAccount.getUseAuthentification( ) ) {
					props.put( "mail.smtp.auth", "true" );
					// use own authentificator
					SMTPAuthenticator authenticator = new SMTPAuthenticator( smtpAccount.getSMTPAccount( ), String.valueOf( smtpAccount.getSMTPPassword( ) ) );
					// create session					
					session = Session.getInstance( props, authenticator );
				} else {
					props.put( "mail.smtp.auth", "false" );
					// create session					
					session = Session.getInstance( props );
				}
			} else {
				sbLog.append( "no mail smtp account found." );
				return sbLog; 
			}
			// set smtp-host
			props.put( "mail.smtp.host", smtpAccount.getSMTPServer( ) );
			// set debug-mode
			session.setDebug( false );
			
			
			// construct mail
			sbLog.append( "\r\n" );
			MimeMessage message = new MimeMessage( session );
			try {
				message.setFrom(new InternetAddress( getServerProperty( "mailLogSMTPSender", "support@sender.example" ), true ) );
				// add recipient
				message.setRecipient( Message.RecipientType.TO, mailRecipients );

				// add CC
				if ( mailRecipientsCC != null ) {
					message.addRecipient( Message.RecipientType.CC, mailRecipientsCC );
				}

				String sNow = dateTimeFormat.format( new java.sql.Date( System.currentTimeMillis( ) ) );
				String serverStatus = "Kein Status";
				if ( restfulServerInfo.getLastCheck( ) != null ) {
					serverStatus = "DemoFlow-Server " + restfulServerInfo.getServerIP( ) + " ist (wieder) online.";
				}
				// lastError overrides the online subject even when lastCheck is also set.
				if ( restfulServerInfo.getLastError( ) != null ) {
					serverStatus = "ACHTUNG! DemoFlow-Server " + restfulServerInfo.getServerIP( ) + " ist OFFLINE!";
				}

				String mailSubject = serverStatus + " [" + sNow + "]";
				sbLog.append( "\r\n" + mailSubject + "\r\n" );

				// set subject = server status, with timestamp
				message.setSubject( mailSubject, "text/plain; charset=iso-8859-1" );
				// set body of mail
				message.setContent( logBody, "text/plain; charset=iso-8859-1" );
				
				if ( smtpAccount.getSMTPAccount( ).length( ) > 0 ) {
					try {
						// connect to smtp-server
						Transport transport = session.getTransport( "smtp" );
						transport.connect( smtpAccount.getSMTPServer( ), smtpAccount.getSMTPAccount( ), String.valueOf( smtpAccount.getSMTPPassword( ) ) );
						transport.sendMessage( message, message.getAllRecipients( ) );
						transport.close( );
						sbLog.append( "sent with connect.\r\n" );
						// Only the connected send writes the check dates back; the fallback
						// Transport.send path leaves the row unchanged.
						this.updateRestfulServerInfo( restfulServerInfo );
					} catch ( Exception ignore ) {
						Transport.send( message );
						sbLog.append( "send without connect: \r\n" + ignore );
					}
				} else {
					// send mail
					Transport.send( message );
					sbLog.append( "send without connect." );
				}
			} catch ( Exception ex ) {
				throw new Exception( "Exception sending log from '" + getServerProperty( "mailLogSMTPSender", "support@sender.example" ) + "' to '" + mailRecipients + "' using smtp-host '" + smtpAccount.getSMTPServer( ) + "': \r\n" + ex + "\r\n" + sbLog.toString( ) );
			}

			// show log-info
			logUtilities.addLogEntry( new LogEntry( 0, "SYSTEM", 1, "log sent by mail to " + sMailRecipients + "\r\n" + sbLog.toString( )	) );
		} catch ( Exception ex ) {
			System.out.println( "Exception " + ex );
			// error-log
			logUtilities.addLogEntry( new LogEntry( 0, "SYSTEM", 2, ex.getMessage( ) ) );
		} finally {
			managementUtilities.unregisterBundle( jobBundleDef );
		}

		return sbLog;
	}

	/**
	 * Finds the row by IP and all three ports, then updates the check dates and the domain; a row
	 * with a different port matches nothing.
	 */
	public void updateRestfulServerInfo( RestfulServerInfo restfulServerInfo ) {
		String sSQLUpdate = "update webservicecheck set dt_lastcheck = ?, dt_lasterror = ?, c_domainname = ? where c_serverip = ? and c_publicport = ?  and c_managementport =? and c_certificateport=? "; 
		Connection conn = null;
		try {
			conn = getDerbyConnection( );
			PreparedStatement stWrite = conn.prepareStatement( sSQLUpdate );
			if ( restfulServerInfo.getLastCheck( ) != null ) {
				stWrite.setTimestamp( 1, new Timestamp( restfulServerInfo.getLastCheck( ).getTime( ) ) );
			} else {
				stWrite.setTimestamp( 1, null );
			}
			if ( restfulServerInfo.getLastError( ) != null ) {
				stWrite.setTimestamp( 2, new Timestamp( restfulServerInfo.getLastError( ).getTime( ) ) );
			} else {
				stWrite.setTimestamp( 2, null );
			}
			stWrite.setString( 3, restfulServerInfo.getDomainName( ) );
			stWrite.setString( 4, restfulServerInfo.getServerIP( ) );
			stWrite.setString( 5, restfulServerInfo.getPublicPort( ) );
			stWrite.setString( 6, restfulServerInfo.getManagementPort( ) );
			stWrite.setString( 7, restfulServerInfo.getCertificatePort( ) );

			stWrite.executeUpdate( );
			stWrite.close( );
			conn.commit( );
		} catch ( SQLException ex ) {
			try { conn.rollback( ); handleException( null, ex ) ; } catch ( Exception e ) {}
		} finally {
			try { conn.close( ); } catch ( Exception e ) {}
		}
	}

	/**
	 * Deletes all cluster servers and commits, then saveMongoClusterInfoList inserts the new list
	 * on a separate connection.
	 */
	public void setMongoClusterInfoList( List<MongoClusterInfo> mongoClusterInfoList ) throws SQLException {
		// save list
		String sSQLDel = "delete from clusterservers";
		Connection conn = null;
		try {
			conn = getDerbyConnection( );
			// delete existing
			PreparedStatement stWrite = conn.prepareStatement( sSQLDel );
			stWrite.executeUpdate( );
			stWrite.close( );
			conn.commit( );
			// save list, now new
			saveMongoClusterInfoList( mongoClusterInfoList );
		} catch ( SQLException ex ) {
			try { conn.rollback( ); handleException( null, ex ); } catch ( Exception e ) {}
		} finally {
			try { conn.close( ); } catch ( Exception e ) {}
		}
	}

	/**
	 * Inserts every entry with one prepared statement and commits once, so a failure rolls back
	 * the whole list.
	 */
	public void saveMongoClusterInfoList( List<MongoClusterInfo> mongoClusterInfoList ) throws SQLException {
		// save list of cluster servers
		String sSQLInsert = "insert into clusterservers ( c_clusterserverip, c_clusterserverport) values ( ?, ? ) ";

		Connection conn = null;
		try {
			conn = getDerbyConnection( );
			// insert records
			PreparedStatement stWrite = conn.prepareStatement( sSQLInsert );

			for ( MongoClusterInfo mongoClusterInfo : mongoClusterInfoList ) {
				stWrite.setString( 1, mongoClusterInfo.getClusterIP( ) );
				stWrite.setString( 2, mongoClusterInfo.getClusterPort( ) );
				stWrite.executeUpdate( );
			}

			stWrite.close( );
			conn.commit( );
		} catch ( SQLException ex ) {
			try { conn.rollback( ); handleException( null, ex ); } catch ( Exception e ) {}
		} finally {
			try { conn.close( ); } catch ( Exception e ) {}
		}
	}

	/**
	 * Returns all cluster servers in table order.
	 */
	public List<MongoClusterInfo> getMongoClusterInfoList( ) throws SQLException {
		List<MongoClusterInfo> mongoClusterInfoList = new ArrayList<MongoClusterInfo>( );

		// read cluster servers from database
		Connection conn = null;
		try {
			conn = getDerbyConnection( false );
			PreparedStatement stRead = conn.prepareStatement( "select c_clusterserverip, c_clusterserverport from clusterservers" );
			ResultSet rsRead = stRead.executeQuery( );
			while ( rsRead.next( ) ) {
				MongoClusterInfo mongoClusterInfo = new MongoClusterInfo( );
				mongoClusterInfo.setClusterIP( rsRead.getString( 1 ) );
				mongoClusterInfo.setClusterPort( rsRead.getString( 2 ) );
				// add to list		
				mongoClusterInfoList.add( mongoClusterInfo );
			}
			rsRead.close( );
			stRead.close( );

		} catch ( Exception ex ) {
			try { conn.rollback( ); } catch ( Exception e ) {}
			throw new SQLException( "Exception reading database connector: " + ex );
		} finally {
			try { conn.close( ); } catch ( Throwable e ) {}
		}			
		return mongoClusterInfoList;
	}

}
