package com.jaltelio.transport.utilities;

import com.jaltelio.swingx.ErrorHandler;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class DerbyConfigurationUtilities
{
  private static DerbyConfigurationUtilities instance = null;

  private DerbyConfigurationUtilities()
  {}

  public static DerbyConfigurationUtilities getInstance()
  {
    if( instance == null )
    {
      instance = new DerbyConfigurationUtilities();
    }
    return instance;
  }

  public void createTablesIfNecessary( Connection conn ) throws SQLException
  {
    // Store Autocommit welches aktuell eingestellt -- nachher wiederherstellen
    boolean bAutocommit = conn.getAutoCommit();

    // Autocommit is turned off so each step commits explicitly and a failure can be rolled back;
    // the caller's setting comes back in the finally block.
    conn.setAutoCommit( false );
    
    // Erzeuge Liste aller Tabellen welche vorhanden sind
    ArrayList<String> allTablesList = new ArrayList<String>();

    // Every base table in every schema is listed, so a table of the same name in another schema
    // also counts as present and is not created.
    ResultSet rsTest = conn.getMetaData().getTables( "%", "%", "%", new String[] { "TABLE" } );

    while( rsTest.next() )
    {
      // Names are lower-cased so the contains() checks below can use lower-case literals, whatever
      // case the catalog reports.
      allTablesList.add( rsTest.getString( "TABLE_NAME" ).toLowerCase() );
    }

    // Close Ergebnis
    rsTest.close();
    
    // Erzeuge Liste aller INDEXES welche vorhanden sind
    ArrayList<String> allIndexesList = new ArrayList<String>();
    // Index names come back as stored by the catalog and are not lower-cased, so the later
    // contains() checks compare against the exact case Derby reports; a mismatch makes the create
    // run again, and its error is swallowed below.
    ResultSet rsIndex = conn.getMetaData().getIndexInfo( null, "%", "%", false, true );
    
    while( rsIndex.next() )
    {
      allIndexesList.add( rsIndex.getString( 6 ) );
    }
    
    // Close Ergebnis
    rsIndex.close();
    
    PreparedStatement stCreate = null;
    // Reset to true before each table check and cleared when the table already exists; each block
    // relies on that reset.
    boolean bCreate = true;
    
    try
    {
      // TABELLE SCHEDULER ANLEGEN
      if( allTablesList.contains( "scheduler" ) )
        bCreate = false;
      
      if( bCreate )
      {
        String sCreationString = "create table scheduler( " +
          " i_lfdnr int not NULL,  " +
          " c_jobname varchar(50), " +
          " i_active int not NULL, " +
          " i_visible int default 0 not NULL, " +
          " dt_nextexec timestamp, " +
          " dt_lastexec timestamp, " +
          " dt_archexec timestamp, " +
          " cl_descriptor clob, " +
          " cl_schedule clob " +
          " )";

        stCreate = conn.prepareStatement( sCreationString );
        stCreate.execute();
        stCreate.close();
        conn.commit();

      }
      
      // Liste aller Spaltennamen der Tabelle erzeugen
      ArrayList<String> columnNames = getAllColumns( conn, "scheduler" );
      
      // Columns added after the table was first created are checked one by one, so an older
      // database is brought up to the current layout without losing rows.
      if( !columnNames.contains( "i_visible" ) )
      {
        stCreate = conn.prepareStatement( "alter table scheduler add i_visible int default 0 not NULL" );
        stCreate.executeUpdate();
        stCreate.close();
        conn.commit();
      }
      if( !columnNames.contains( "i_version" ) )
      {
        stCreate = conn.prepareStatement( "alter table scheduler add i_version int default 0 not NULL" );
        stCreate.executeUpdate();
        stCreate.close();
        conn.commit();
      }
      if( !columnNames.contains( "dt_timestamp" ) )
      {
        stCreate = conn.prepareStatement( "alter table scheduler add dt_timestamp timestamp" );
        stCreate.executeUpdate();
        stCreate.close();
        conn.commit();
      }
      if( !columnNames.contains( "i_watcher" ) )
      {
        stCreate = conn.prepareStatement( "alter table scheduler add i_watcher int default 0 not NULL" );
        stCreate.executeUpdate();
        stCreate.close();
        conn.commit();
      }
      if( !columnNames.contains( "i_workflow" ) )
      {
        stCreate = conn.prepareStatement( "alter table scheduler add i_workflow int default 0 not NULL" );
        stCreate.executeUpdate();
        stCreate.close();
        conn.commit();
      }
      if( !columnNames.contains( "c_creator" ) )
      {
        stCreate = conn.prepareStatement( "alter table scheduler add c_creator varchar(255)" );
        stCreate.executeUpdate();
        stCreate.close();
        conn.commit();
      }      
      if( !columnNames.contains( "dt_creation" ) )
      {
        stCreate = conn.prepareStatement( "alter table scheduler add dt_creation timestamp" );
        stCreate.executeUpdate();
        stCreate.close();
        conn.commit();
      }
      bCreate = true;

      // TABELLE LOG ANLEGEN
      if( allTablesList.contains( "log" ) )
        bCreate = false;

      // Unlike the other creates, this one has no commit of its own; it is committed together with
      // the column checks that follow or with a later commit.
      if( bCreate )
      {
        // Last, test ob die Tabelle ggf. angelegt werden muss -- dann anlegen
        String sCreationString = "create table log( " + 
          " i_lfdnr int not NULL, " + 
          " c_jobname varchar(50), " +
          " dt_tmstmp timestamp, " +
          " c_message varchar(2000), " +
          " i_state int, " +
          " c_reference varchar(200), " +
          " c_executionid varchar(50) " +
          " )";

        stCreate = conn.prepareStatement( sCreationString );
        stCreate.execute();
        stCreate.close();
      }

      bCreate = true;
      
      // Liste aller Spaltennamen der Tabelle erzeugen
      columnNames = getAllColumns( conn, "log" );
      
      // An older log table is taken to lack c_executionid whenever it lacks c_reference, so both
      // are added together; a table with only one of them would fail on the second alter.
      if( !columnNames.contains( "c_reference" ) )
      {
        stCreate = conn.prepareStatement( "alter table log add c_reference varchar(200)" );
        stCreate.executeUpdate();
        stCreate.close();
        stCreate = conn.prepareStatement( "alter table log add c_executionid varchar(50)" );
        stCreate.executeUpdate();
        stCreate.close();
        
        conn.commit();
      }
      if( !columnNames.contains( "i_bundleid" ) )
      {
        stCreate = conn.prepareStatement( "alter table log add i_bundleid int" );
        stCreate.executeUpdate();
        stCreate.close();
        conn.commit();
      }
      if( !columnNames.contains( "i_loglevel" ) )
      {
        stCreate = conn.prepareStatement( "alter table log add i_loglevel int" );
        stCreate.executeUpdate();
        stCreate.close();
        conn.commit();
      }      
      if( !allIndexesList.contains( "idxLogDate" ) )
      {
        // Index failures are ignored so a missing index never stops startup; a later step still
        // runs.
        try
        {
          String sCreationString = "create index idxLogDate on log(dt_tmstmp)";
          stCreate = conn.prepareStatement( sCreationString );
          stCreate.execute();
          stCreate.close();
          conn.commit();
        }
        catch( Exception ex )
        {
          // Fehler beim Anlegen des Index komplett ignorieren
        }
      }
      if( !allIndexesList.contains( "idxLogBundle" ) )
      {
        try
        {
          String sCreationString = "create index idxLogBundle on log(dt_tmstmp, i_bundleid)";
          stCreate = conn.prepareStatement( sCreationString );
          stCreate.execute();
          stCreate.close();
          conn.commit();
        }
        catch( Exception ex )
        {
          // Fehler beim Anlegen des Index komplett ignorieren
        }
      }      
      
      bCreate = true;
      
      // TABELLE SETTINGS ANLEGEN
      if( allTablesList.contains( "settings" ) )
        bCreate = false;

      // A missing settings table is created first; then the table is read, and default values are
      // seeded when it is empty, on the first start as on later ones.
      if( bCreate )
      {
        // Last, test ob die Tabelle ggf. angelegt werden muss -- dann anlegen
        String sCreationString = "create table settings( " +
          " c_parameter varchar(256) not NULL, " +
          " c_value varchar(2000) not NULL, " +
          " dt_tmstmp timestamp " +
          " )";

        stCreate = conn.prepareStatement( sCreationString );
        stCreate.execute();
        
        // close 
        stCreate.close();
        
        conn.commit();
      }
      
      {
        // Alle Einträge auslesen
        StringBuffer sbTest = new StringBuffer();
        SimpleDateFormat dateFormat = new SimpleDateFormat( "dd.MM.yyyy HH.mm:ss" );
        PreparedStatement stTest = conn.prepareStatement( "select c_parameter, c_value, dt_tmstmp from settings" );
        ResultSet rsContent = stTest.executeQuery();
        int nCounter = 0;
        while( rsContent.next() )
        {
          nCounter++;
          sbTest.append( rsContent.getString( 1 ) );
          sbTest.append( ": " );
          sbTest.append( rsContent.getString( 2 ) );
          sbTest.append( " - " );
          Timestamp timestamp = rsContent.getTimestamp( 3 );
          // A row with a null dt_tmstmp is listed without a date.
          if( timestamp != null )
          {
            Date dTemp = new Date( timestamp.getTime() );
            sbTest.append( dateFormat.format( dTemp ) );
          }
          sbTest.append( "\r\n" );
        }
        // Close ResultSet und Statement
        rsContent.close();
        stTest.close();
        System.out.println( sbTest.toString() );
        // Defaults go in only on an empty table, so values that were changed are never overwritten
        // on later starts.
        if( nCounter == 0 )
        {
          // Insert der Standardwerte
          PreparedStatement stInsert = conn.prepareStatement( "insert into settings ( c_parameter, c_value, dt_tmstmp ) values ( ?, ?, ? )" );
          Timestamp tmstNow = new Timestamp( System.currentTimeMillis() );
          stInsert.setString( 1, "publicPort" );
          stInsert.setString( 2, "8080" );
          stInsert.setTimestamp( 3, tmstNow );
          stInsert.executeUpdate();
          stInsert.setString( 1, "managementPort" );
          stInsert.setString( 2, "60103" );
          stInsert.setTimestamp( 3, tmstNow );
          stInsert.executeUpdate();

          stInsert.close();

          conn.commit();
        }
      }
      
      // Evtl. RunHeaders anlegen
      bCreate = true;
      
      if( allTablesList.contains( "runheaders" ) )
        bCreate = false;

      if( bCreate )
      {
        // Last, test ob die Tabelle ggf. angelegt werden muss -- dann anlegen
        String sCreationString = "create table runheaders( " +
          " i_bundle int not NULL,  " +
          " c_bundlename varchar(50), " +
          " i_run int not NULL, " +
          " dt_run timestamp, " +
          " dt_finish timestamp, " +
          " i_status int, " +
          " c_status varchar(50), " +
          " i_archive int not NULL " +
          " )";

        stCreate = conn.prepareStatement( sCreationString );
        stCreate.execute();

        stCreate.close();

        conn.commit();
      }
      
      // Liste aller Spaltennamen der Tabelle erzeugen
      columnNames = getAllColumns( conn, "runheaders" );
      
      if( !columnNames.contains( "i_job" ) )
      {
        stCreate = conn.prepareStatement( "alter table runheaders add i_job int default 0 not NULL" );
        stCreate.executeUpdate();
        stCreate.close();
        conn.commit();
      }   
      
      bCreate = true;
      
      // TABELLE WEBSERVICES ANLEGEN
      if( allTablesList.contains( "webservices" ) )
        bCreate = false;

      if( bCreate )
      {
        // Last, test ob die Tabelle ggf. angelegt werden muss -- dann anlegen
        String sCreationString = "create table webservices( " + 
          " c_serviceclass varchar(1000) not NULL, " + 
          " c_url varchar(1000), " +
          " c_ip varchar(128), " +
          " i_port int " +
          " )";

        stCreate = conn.prepareStatement( sCreationString );
        stCreate.execute();
        
        // close 
        stCreate.close();
        
        conn.commit();
      }
      
      bCreate = true;
      
      // TABELLE CONNECTIONS ANLEGEN
      if( allTablesList.contains( "connections" ) )
        bCreate = false;

      if( bCreate )
      {
        // Last, test ob die Tabelle ggf. angelegt werden muss -- dann anlegen
        String sCreationString = "create table connections( " +
          " c_name varchar(255) not NULL, " +
          " cl_descriptor clob " +
          " )";

        stCreate = conn.prepareStatement( sCreationString );
        stCreate.execute();
        
        // close 
        stCreate.close();
        
        conn.commit();
      }      
      
      bCreate = true;
      
      // TABELLE PLUGINS ANLEGEN
      if( allTablesList.contains( "plugins" ) )
        bCreate = false;

      if( bCreate )
      {
        // Last, test ob die Tabelle ggf. angelegt werden muss -- dann anlegen
        String sCreationString = "create table plugins( " +
          " c_name varchar(255) not NULL, " +
          " c_descriptorclass varchar(1000) not NULL, " +
          " i_status int " +
          " )";

        stCreate = conn.prepareStatement( sCreationString );
        stCreate.execute();
        
        // close 
        stCreate.close();
        
        conn.commit();
      }      
      
      bCreate = true;
      
      // TABELLE MONGOSTAT ANLEGEN
      if( allTablesList.contains( "mongostat" ) )
        bCreate = false;

      if( bCreate )
      {
        // Last, test ob die Tabelle ggf. angelegt werden muss -- dann anlegen
        String sCreationString = "create table mongostat ( " + 
          " c_folderid varchar(50) not NULL," + 
          " c_queryid varchar(50), " + 
          " i_accesscount bigint default 0 not NULL, " + 
          " d_tmstmp timestamp not NULL, " + 
          " i_lastaccess bigint default 0 not NULL, " + 
          " i_averageaccess bigint default 0 not NULL, " + 
          " i_minaccess bigint default 0 not NULL, " + 
          " i_maxaccess bigint default 0 not NULL" + 
          " )";

        stCreate = conn.prepareStatement( sCreationString );
        stCreate.execute();
        
        // close 
        stCreate.close();
        
        conn.commit();
      }
      
      if( !allIndexesList.contains( "idxMongoFolder" ) )
      {
        try
        {
          String sCreationString = "create index idxMongoFolder on mongostat(c_folderid)";
          stCreate = conn.prepareStatement( sCreationString );
          stCreate.execute();
          stCreate.close();
          conn.commit();
        }
        catch( Exception ex )
        {
          // Fehler beim Anlegen des Index komplett ignorieren
        }
      }
      if( !allIndexesList.contains( "idxMongoQuery" ) )
      {
        try
        {
          String sCreationString = "create index idxMongoQuery on mongostat(c_queryid)";
          stCreate = conn.prepareStatement( sCreationString );
          stCreate.execute();
          stCreate.close();
          conn.commit();
        }
        catch( Exception ex )
        {
          // Fehler beim Anlegen des Index komplett ignorieren
        }
      }   
      
      bCreate = true;
      
      // TABELLE LICENSE ANLEGEN
      if( allTablesList.contains( "license" ) )
        bCreate = false;

      if( bCreate )
      {
        // Last, test ob die Tabelle ggf. angelegt werden muss -- dann anlegen
        String sCreationString = "create table license ( " +
          " c_productname varchar(255) not NULL, " +
          " c_customername varchar(255) not NULL, " +
          " c_serialnumber varchar(40) not NULL, " +
          " i_usercount int not NULL, " +
          " cl_properties clob " +
          " )";

        stCreate = conn.prepareStatement( sCreationString );
        stCreate.execute();
        
        // close 
        stCreate.close();
        
        conn.commit();
      }
      
      // Liste aller Spaltennamen der Tabelle erzeugen
      ArrayList<String> allColumns = getAllColumns( conn, "license" );
      
      if( !allColumns.contains( "c_oem_name" ) )
      {
        // Spalte in Tabelle erzeugen
        stCreate = conn.prepareStatement( "alter table license add c_oem_name varchar(255)" );
        stCreate.executeUpdate();
        stCreate.close();

        conn.commit();
      }      
      if( !allColumns.contains( "c_oem_color" ) )
      {
        // Spalte in Tabelle erzeugen
        stCreate = conn.prepareStatement( "alter table license add c_oem_color varchar(50)" );
        stCreate.executeUpdate();
        stCreate.close();

        conn.commit();
      }      
      
      bCreate = true;
      
      // TABELLE SESSION ANLEGEN
      if( allTablesList.contains( "session" ) )
        bCreate = false;

      if( bCreate )
      {
        // Last, test ob die Tabelle ggf. angelegt werden muss -- dann anlegen
        String sCreationString = "create table session( " +
          " c_productname varchar(255) not NULL, " +
          " c_sessionuid varchar(36) not NULL, " +
          " c_mac varchar(36) not NULL, " +
          " c_cn varchar(255) not NULL, " +
          " dt_login timestamp not NULL, " +
          " dt_lastaction timestamp not NULL " +
          " )";

        stCreate = conn.prepareStatement( sCreationString );
        stCreate.execute();
        
        // close 
        stCreate.close();
        
        conn.commit();
      }
      
      // Liste aller Spaltennamen der Tabelle erzeugen
      allColumns = getAllColumns( conn, "session" );
      
      if( !allColumns.contains( "c_productversion" ) )
      {
        // Spalte in Tabelle erzeugen
        stCreate = conn.prepareStatement( "alter table session add c_productversion varchar(255)" );
        stCreate.executeUpdate();
        stCreate.close();

        conn.commit();
      } 
      
      if( !allColumns.contains( "c_osuser" ) )
      {
        // Spalte in Tabelle erzeugen
        stCreate = conn.prepareStatement( "alter table session add c_osuser varchar(255)" );
        stCreate.executeUpdate();
        stCreate.close();

        conn.commit();
      }  
      
      if( !allColumns.contains( "c_pathuser" ) )
      {
        // Spalte in Tabelle erzeugen
        stCreate = conn.prepareStatement( "alter table session add c_pathuser varchar(255)" );
        stCreate.executeUpdate();
        stCreate.close();

        conn.commit();
      }      
      
      bCreate = true;
      
      // TABELLE VERSIONS ANLEGEN
      if( allTablesList.contains( "versions" ) )
        bCreate = false;

      if( bCreate )
      {
        // Last, test ob die Tabelle ggf. angelegt werden muss -- dann anlegen
        String sCreationString = "create table versions( " +
          " c_productname varchar(255) not NULL, " +
          " c_productversion varchar(255) not NULL, " +
          " dt_firstused timestamp not NULL, " +
          " dt_lastused timestamp not NULL " +
          " )";

        stCreate = conn.prepareStatement( sCreationString );
        stCreate.execute();
        
        // close 
        stCreate.close();
        
        conn.commit();
      }      
      
      bCreate = true;
      
      // TABELLE REMOTESQL
      if( allTablesList.contains( "remotesql" ) )
        bCreate = false;

      if( bCreate )
      {
        // Last, test ob die Tabelle ggf. angelegt werden muss -- dann anlegen
        String sCreationString = "create table remotesql( " +
          " c_name varchar(255) not NULL, " +
          " cl_datasource clob not NULL, " +
          " c_lastuser varchar(255), " +
          " dt_lastused timestamp " +
          " )";

        stCreate = conn.prepareStatement( sCreationString );
        stCreate.execute();
        
        // close 
        stCreate.close();
        
        conn.commit();
      }        
      
      bCreate = true;
      
      // TABELLE REMOTESQLPERMISSION
      if( allTablesList.contains( "remotesqlpermission" ) )
        bCreate = false;

      if( bCreate )
      {
        // Last, test ob die Tabelle ggf. angelegt werden muss -- dann anlegen
        String sCreationString = "create table remotesqlpermission( " +
          " c_cn varchar(255) not NULL, " +
          " cl_whereclause clob not NULL " +
          " )";

        stCreate = conn.prepareStatement( sCreationString );
        stCreate.execute();
        
        // close 
        stCreate.close();
        
        conn.commit();
      }        
      
      bCreate = true;
      
      // TABELLE FILEMOVERARCHIVE
      if( allTablesList.contains( "filemoverarchive" ) )
        bCreate = false;

      if( bCreate )
      {
        // Last, test ob die Tabelle ggf. angelegt werden muss -- dann anlegen
        String sCreationString = "create table filemoverarchive( " +
          " c_sourcefile varchar(1000), " +
          " c_destinationfile varchar(1000), " +
          " dt_timestamp timestamp, " +
          " c_value varchar(1000), " +
          " i_deleted int" +
          " )";

        stCreate = conn.prepareStatement( sCreationString );
        stCreate.execute();
        
        // close 
        stCreate.close();
        
        conn.commit();
      }      
      
      bCreate = true;
      
      // TABELLE JOBDATA
      if( allTablesList.contains( "jobdata" ) )
        bCreate = false;

      if( bCreate )
      {
        // Last, test ob die Tabelle ggf. angelegt werden muss -- dann anlegen
        String sCreationString = "create table jobdata( " +
          " i_job int, " +
          " i_bundle int, " +
          " c_reference varchar(255), " +
          " cl_data clob " +
          " )";

        stCreate = conn.prepareStatement( sCreationString );
        stCreate.execute();
        
        // close 
        stCreate.close();
        
        conn.commit();
      }
      
      // Tabelle printeriplist anlegen ...
      bCreate = true;
      
      if( allTablesList.contains( "printeriplist" ) )
        bCreate = false;

      if( bCreate )
      {
        // Last, test ob die Tabelle ggf. angelegt werden muss -- dann anlegen
        String sCreationString = "create table printeriplist( " +
          " ipadresse varchar(255)" +
          ")";

        stCreate = conn.prepareStatement( sCreationString );
        stCreate.execute();
        
        // close 
        stCreate.close();
        
        conn.commit();
      }

      // Eine alte Tabelle updates mit der Spalte dateiname wird durch DROP TABLE entfernt und neu angelegt
      if( allTablesList.contains( "updates" ) )
      {
        // Liste aller Spaltennamen der Tabelle erzeugen
        allColumns = getAllColumns( conn, "updates" );
      
        if( allColumns.contains( "dateiname" ) )
        {
          stCreate = conn.prepareStatement("drop table updates");
          stCreate.execute();
          conn.commit();
          // clean arraylist
          allTablesList.remove("updates");
        }
      }
      
      bCreate = true;
      
      // Tabelle updates anlegen ...
      if( allTablesList.contains( "updates" ) )
        bCreate = false;

      if( bCreate )
      {
        // Last, test ob die Tabelle ggf. angelegt werden muss -- dann anlegen
        String sCreationString = "create table updates ( " +
          " c_product varchar(255), " +
          " c_version varchar(255), " +
          " c_filename varchar(255), " +
          " c_description varchar(255), " +
          " c_md5 varchar(255), " +
          " dt_releasedate timestamp, " +
          " b_release boolean" +
          ")";

        stCreate = conn.prepareStatement( sCreationString );
        stCreate.execute();
        
        // close 
        stCreate.close();
        
        conn.commit();
      }
      
      bCreate = true;
      
      // Tabelle webservicecheck anlegen ...
      if( allTablesList.contains( "webservicecheck" ) )
        bCreate = false;

      if( bCreate )
      {
        // Last, test ob die Tabelle ggf. angelegt werden muss -- dann anlegen
        String sCreationString = "create table webservicecheck ( " +
          " c_serverip varchar(255), " +
          " c_publicport varchar(255), " +
          " c_managementport varchar(255), " +
          " c_certificateport varchar(255), " +
          " c_email varchar(255), " +
          " c_ccemail varchar(255), " +
          " c_domainname varchar(255), " +
          " dt_lastcheck timestamp, " +
          " dt_lasterror timestamp" +
          ")";

        stCreate = conn.prepareStatement( sCreationString );
        stCreate.execute();
        
        // close 
        stCreate.close();
        
        conn.commit();
      }
      
      bCreate = true;
      
      // Tabelle clusterservers anlegen ...
      if( allTablesList.contains( "clusterservers" ) )
        bCreate = false;

      if( bCreate )
      {
        // Last, test ob die Tabelle ggf. angelegt werden muss -- dann anlegen
        String sCreationString = "create table clusterservers ( " +
          " c_clusterserverip varchar(255), " +
          " c_clusterserverport varchar(255) " +
          ")";

        stCreate = conn.prepareStatement( sCreationString );
        stCreate.execute();
        
        // close 
        stCreate.close();
        
        conn.commit();
      }      
      
    }
    catch( Exception ex )
    {
      conn.rollback();
      System.err.println( ex );
      throw new SQLException( ex.getMessage() );
    }
    finally
    {
      try
      {
        // stCreate may be null or already closed; both cases land in the empty catch.
        stCreate.close();
      }
      catch( Exception exc )
      {}

      // Restored on success and on failure alike, so the caller's connection keeps its mode.
      conn.setAutoCommit( bAutocommit );
    }
  }

  /**
   * Helper-Methode zum auslesen aller Spaltennamen in einer Tabelle.
   * @param conn JDBC-Connection
   * @param tableName Tabellenname
   * @return Liste aller Spaltennamen innerhalb der übergebenen Tabelle
   * @throws SQLException
   */
  private ArrayList<String> getAllColumns( Connection conn, String tableName ) throws SQLException
  {
    ArrayList<String> columnNames = new ArrayList<String>();

    try
    {
      DatabaseMetaData metaData = conn.getMetaData();
      // The table name is upper-cased because unquoted Derby identifiers are stored in upper case;
      // the returned names are lower-cased to match the checks in the caller.
      ResultSet rsColumns = metaData.getColumns( "%", "%", tableName.toUpperCase(), "%" );

      while( rsColumns.next() )
      {
        String columnName = rsColumns.getString( "COLUMN_NAME" );
        columnNames.add( columnName.toLowerCase() );
      }

      // Close Ergebnis
      rsColumns.close();

      // Return
      return columnNames;

    }
    catch( Exception ex )
    {
      // Fehler anzeigen und weiterreichen
      new ErrorHandler( ex ).show();
      throw new SQLException(ex);
    }
  }  
}
