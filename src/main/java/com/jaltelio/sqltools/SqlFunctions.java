/*
 * Opens a connection, either the standard one from ConnectionManager or one described by a JDOM
 * document, then reads its DatabaseMetaData into a CRLF-separated text and shows that text in a
 * Hinweis. Errors while reading are shown through ErrorHandler, and the text gathered before the
 * error is still shown afterwards.
 */
package com.jaltelio.sqltools;

import com.jaltelio.jdbcmanager.ConnectionManager;
import com.jaltelio.jdbcmanager.JdbcConnectionSet;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.Hinweis;

import java.sql.Connection;
import java.sql.DatabaseMetaData;

import org.jdom.Document;

public class SqlFunctions
{
	public static void showDbInfo( Document dConn )
	{
    String sInfo = new String();
    
    try
    {
      Connection conn_info = null;
      try
      {
        // A null document selects the standard connection.
        if( dConn == null )
          conn_info = ConnectionManager.getStandardConnection();
        else
          conn_info = new JdbcConnectionSet( dConn ).getConnection();
          
        DatabaseMetaData md = conn_info.getMetaData();
        sInfo = sInfo + "Die folgenden Angaben sind solche der Datenbank bzw. \r\n";
        sInfo = sInfo + "des Treibers. \r\n";
        sInfo = sInfo + "\r\n";
        sInfo = sInfo + "Productname: " + md.getDatabaseProductName() + "\r\n";
        sInfo = sInfo + "Productversion: " + md.getDatabaseProductVersion() + "\r\n";
        sInfo = sInfo + "Drivername: " + md.getDriverName() + "\r\n";
        sInfo = sInfo + "Driverversion: " + md.getDriverVersion() + "\r\n";
        sInfo = sInfo + "\r\n";
        sInfo = sInfo + "SQL-Keywords: " + md.getSQLKeywords() + "\r\n";
        sInfo = sInfo + "\r\n";
        sInfo = sInfo + "String-Functions: " + md.getStringFunctions() + "\r\n";
        sInfo = sInfo + "\r\n";
        sInfo = sInfo + "System-Functions: " + md.getSystemFunctions() + "\r\n";
        sInfo = sInfo + "\r\n";
        sInfo = sInfo + "DateTime-Functions: " + md.getTimeDateFunctions() + "\r\n";
        sInfo = sInfo + "\r\n";
        sInfo = sInfo + "Catalog-Separator: '" + md.getCatalogSeparator() + "'\r\n";
        sInfo = sInfo + "\r\n";
        // Boolean support flags are written as 'true' or 'false'.
        sInfo = sInfo + "Core SQL-Grammar: " + String.valueOf( md.supportsCoreSQLGrammar() ) + "\r\n";
        sInfo = sInfo + "Extended SQL-Grammar: " + String.valueOf( md.supportsExtendedSQLGrammar() ) + "\r\n";
        sInfo = sInfo + "ANSI 92 EntryLevelSQL: " + String.valueOf( md.supportsANSI92EntryLevelSQL() ) + "\r\n";
        sInfo = sInfo + "ANSI 92 IntermediateSQL: " + String.valueOf( md.supportsANSI92IntermediateSQL() ) + "\r\n";
        sInfo = sInfo + "ANSI 92 FullSQL: " + String.valueOf( md.supportsANSI92FullSQL() ) + "\r\n";
        sInfo = sInfo + "Column-Aliasing: " + String.valueOf( md.supportsColumnAliasing() ) + "\r\n";
        sInfo = sInfo + "Expressions in order-by: " + String.valueOf( md.supportsExpressionsInOrderBy() ) + "\r\n";
        sInfo = sInfo + "group-by: " + String.valueOf( md.supportsGroupBy() ) + "\r\n";
      }
      catch( Exception ex )
      {
        new ErrorHandler( ex ).show();
      }
      finally
      {
        // If getting the connection failed, conn_info is still null here; the resulting exception
        // lands in the outer empty catch, so the dialog below still appears.
        conn_info.close();
      }
    }
    catch( Exception show_ignore )
    {
    }
      
    // Reached on every path, so a Hinweis is shown even when sInfo is empty.
    new Hinweis( sInfo ).show();
	}
}
