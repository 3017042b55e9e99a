/*
 * Keeps a single lazily created instance that holds date formats, a connection manager, SQL and
 * log helpers, an optional status label, and two tables of prepared statements keyed by string.
 * The private constructor leaves getInstance as the only way to reach this state.
 */
package com.jaltelio.transport.utilities;

import com.jaltelio.jdbcmanager.DatabaseConnectionManager;
import com.jaltelio.swingx.JXLabel;

import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.Hashtable;

/**
 * 
 * This class is a Utilitiy for the Datasets.
 *
 */
public class DatasetUtilities {
	
	/*
	 * Singleton instance.
	 */
	private static DatasetUtilities instance = null;

	
	/**
	 * The patterns give day.month.year with 24-hour time; the time-only format has hours and
	 * minutes without seconds.
	 */
	private SimpleDateFormat dateTimeFormat 				= new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
	private SimpleDateFormat dateFormat 					= new SimpleDateFormat("dd.MM.yyyy");
	private SimpleDateFormat timeFormat 					= new SimpleDateFormat("HH:mm");
	private DatabaseConnectionManager connectionManager 	= new DatabaseConnectionManager();
	private SqlUtilities utilities 						= new SqlUtilities();
	private LogUtilities logUtilities						= new LogUtilities();
	
	private JXLabel statusLabel								= null;
	
	private Hashtable<String, PreparedStatement> nextValStatementHashtable 		= new Hashtable<>();
	private Hashtable<String, PreparedStatement> lookupStatementHashtable 		= new Hashtable<>();
	
	private StringBuffer tempStringBuffer 		= new StringBuffer();
	
	private DatasetUtilities() {
	}
	
    public static DatasetUtilities getInstance() {
        // The instance is created on the first call and the same one is returned on every later
        // call.
        if(instance == null) {
            instance = new DatasetUtilities();
        }
        return instance;
    }
}
