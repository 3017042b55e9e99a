package com.jaltelio.transport.utilities;

import com.jaltelio.jdbcmanager.DatabaseConnectionManager;
import com.jaltelio.swingx.JXLabel;
import com.jaltelio.transport.def.JobBundleDef;
import com.jaltelio.transport.def.LogEntry;
import com.jaltelio.transport.def.SchedulerSet;
import com.jaltelio.transport.def.SchedulerTaskEntry;
import com.jaltelio.transport.def.WatcherDefinitionSet;
import com.jaltelio.transport.def.WorkflowDefinitionSet;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class DBUtilities
{
   private SimpleDateFormat  dateTimeFormat         = new SimpleDateFormat( "dd.MM.yyyy HH:mm:ss" );
   private SimpleDateFormat  dateFormat             = new SimpleDateFormat( "dd.MM.yyyy" );
   private SimpleDateFormat  timeFormat             = new SimpleDateFormat( "HH:mm" );

   private DatabaseConnectionManager connectionManager = new DatabaseConnectionManager();
   private SqlUtilities              utilities         = new SqlUtilities();
   private LogUtilities              logUtilities      = new LogUtilities();
   private JXLabel                   statusLabel       = null;

   private Hashtable<String, PreparedStatement> nextValStatementHashtable = new Hashtable<String, PreparedStatement>();
   private Hashtable<String, PreparedStatement> lookupStatementHashtable  = new Hashtable<String, PreparedStatement>();
   private StringBuffer                         tempStringBuffer          = new StringBuffer();


   public static DBUtilities getInstance()
   {
      return new DBUtilities();
   }

   public Connection getDerbyConnection() throws SQLException
   {
      return getDerbyConnection( false );
   }

   public Connection getDerbyConnection( boolean checkTables ) throws SQLException
   {
      Connection conn   = null;

      try
      {
	 Class.forName( "org.apache.derby.jdbc.EmbeddedDriver" );

	 SystemUtilities systemUtilities = SystemUtilities.getInstance();
	 String          sPath           = systemUtilities.getUserDir();
	 String          sSep            = System.getProperty( "file.separator" );
	 sPath                           = sPath + "db";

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

	 sPath = sPath + sSep + "transporterDB";

	 conn  = DriverManager.getConnection( "jdbc:derby:"+ sPath +";create=true", "sa", "" );

	 if ( checkTables )
	    DerbyConfigurationUtilities.getInstance().createTablesIfNecessary( conn );

	 conn.setTransactionIsolation( Connection.TRANSACTION_READ_UNCOMMITTED );
      }
      catch ( Exception ex )
      {
	 handleException( null, ex );

	 throw new SQLException( ex.getMessage() );
      }

      return conn;
   }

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

	 conn   = DriverManager.getConnection( "jdbc:derby:"+ sPath +";restoreFrom=" + sourcePath, "sa", "" );

	 conn.commit();

	 // Log this event
	 LogEntry logEntry = new LogEntry();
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
	    conn.close();
	 }
	 catch ( Exception e )
	 {}
      }
   }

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
	       conn.commit();
	    }
	  }
	  
   public void addJobBundleDef( JobBundleDef jobBundleDef )
   {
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

	 // Serialize bundle to XML
	 XStream xstream = new XStream( new DomDriver() );
	 String  sJob   = xstream.toXML( jobBundleDef );

	 SchedulerSet  schedulerSet = jobBundleDef.getSchedulerSet();

	 int watcher = 0;
	 WatcherDefinitionSet watcherDefinitionSet = jobBundleDef.getWatcherDefinitionSet();
	 if ( watcherDefinitionSet == null || watcherDefinitionSet.getWatchType() == WatcherDefinitionSet.WATCHTYPE_DISABLED )
	    watcher = 0;
	 else
	    watcher = watcherDefinitionSet.getWatchType();

	 WorkflowDefinitionSet workflowDefinitionSet = jobBundleDef.getWorkflowDefinitionSet();
	 int                   workflow   = workflowDefinitionSet.getActivationState();

	 // Add record for BundleDef
	 stWrite = conn.prepareStatement( "insert into scheduler( "
	       +" i_lfdnr, c_jobname, i_active, i_visible, cl_descriptor, dt_nextexec, dt_lastexec, dt_archexec, i_version, i_watcher, i_workflow, c_creator, dt_creation"
	       +" ) "
	       +" values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ) " );
	 stWrite.setInt( 1, jobBundleDef.getBundleId() );
	 stWrite.setString( 2, jobBundleDef.getName() );

	 int nActive = 1;
	 if ( !schedulerSet.getActive() )
	    nActive = 0;
	 stWrite.setInt( 3, nActive );

	 stWrite.setInt( 4, schedulerSet.getVisible() );

	 // Store XML descriptor
	 stWrite.setString( 5, sJob );

	 // Use first execution date, now if not available
	 Timestamp timestamp = new Timestamp( System.currentTimeMillis() );
	 try
	 {
	    timestamp = new Timestamp( schedulerSet.getFirstExecutionDate().getTime() );
	 }
	 catch ( Exception ex )
	 {
	    timestamp = new Timestamp( System.currentTimeMillis() );
	 }
	 stWrite.setTimestamp( 6, timestamp );
	 stWrite.setTimestamp( 7, new Timestamp( System.currentTimeMillis() ) );
	 stWrite.setTimestamp( 8, new Timestamp( System.currentTimeMillis() ) );

	 stWrite.setInt( 9, 0 );
	 stWrite.setInt( 10, watcher );
	 stWrite.setInt( 11, workflow );

	 String sCreator = jobBundleDef.getCreator();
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

   public void addJobBundle( String sJobBundle ) throws Exception
   {
      XStream xstream = new XStream( new DomDriver() );
      xstream.ignoreUnknownElements();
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

	 if ( jobBundleDef.getBundleId() == 0 )
	    jobBundleDef.setBundleId( 1 );


	 // Add record for BundleDef
	 stWrite = conn.prepareStatement( "insert into scheduler( "
	       +" i_lfdnr, c_jobname, i_active, i_visible, cl_descriptor, dt_nextexec, dt_lastexec, dt_archexec, i_version, i_watcher, i_workflow, c_creator, dt_creation"
	       +" ) "
	       +" values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ) " );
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

   public void undoEditing( long jobBundleId ) throws Exception
   {
      Connection conn = null;

      try
      {
	 conn = getDerbyConnection( false );

	 PreparedStatement stWrite  = null;

	 // Restore the deleted version, then remove edited versions
	 stWrite = conn.prepareStatement( "update scheduler set i_version = i_version +1 where i_lfdnr = ? and i_lfdnr in ( select i_lfdnr from scheduler where i_version < 0 )" );
	 stWrite.setLong( 1, jobBundleId );
	 stWrite.executeUpdate();
	 stWrite.close();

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


   public SchedulerTaskEntry[] getSchedulerTasksForWebService( boolean includeDeletions )
   {
      Vector<Object[]> taskVector = getSchedulerTasks( includeDeletions );
      SchedulerTaskEntry[] entries = new SchedulerTaskEntry[ taskVector.size() ];
      for ( int i = 0; i < taskVector.size(); i++ )
      {
	 Object[] vectorEntry = taskVector.get( i );
	 entries[ i ] = new SchedulerTaskEntry();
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

   public Vector<Object[]> getSchedulerTasks   (           ) { return getSchedulerTasks( false ); }
   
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
	 if ( includeDeletions )
	    sqlTasks += " or ( i_version = -1 and i_lfdnr not in ( select i_lfdnr from scheduler where i_version = 0 )) ";
	 
	 sqlTasks += " order by i_lfdnr";
	 
	 PreparedStatement stTasks = conn.prepareStatement( sqlTasks );

	 ResultSet   rsTasks  = stTasks.executeQuery();
	 while ( rsTasks.next() )
	 {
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
	    oRow[ 2 ] = nActive;

	    // Next Execution
	    Timestamp tNext = rsTasks.getTimestamp( 6 );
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

   public void deleteSchedulerTask( int nTask )
   {
      Connection conn = null;

      try
      {
	 conn = getDerbyConnection( false );

	 // Decrement version to mark the entry as deleted
	 PreparedStatement stDel = conn.prepareStatement( "update scheduler set i_version = i_version -1 where i_lfdnr = ?" );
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

   public JobBundleDef getTask( int nTask )
   {
      JobBundleDef jobBundleDef = null;

      XStream xstream = new XStream( new DomDriver() );
      String  sDef   = getTaskAsString( nTask );
      jobBundleDef      = (JobBundleDef) xstream.fromXML( sDef );

      return jobBundleDef;
   }

}
