package com.jaltelio.transport.utilities;

import com.jaltelio.jdbcmanager.CsvSource;
import com.jaltelio.transport.def.LogEntry;
import java.io.File;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Vector;

public class DBUtilities
{
	private SimpleDateFormat dateFormat = new SimpleDateFormat( "dd.MM.yyyy" );
	
	// Modul zum Schreiben von Log-Einträgen
	private LogUtilities logUtilities = new LogUtilities();
	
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
		// A null row list or a null CSV definition returns null instead of throwing, so callers
		// must check for null.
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
			// The context text is collected before the constructor runs so it can be attached to
			// the exception message if creation fails.
			sbException.append( "create local dataset " + csvSource.getName() );
			dataset = new LocalDataset( csvSource, csvSource.getName() );
		}
		catch (Exception ex)
		{
			// Any constructor failure is rethrown as a plain Exception carrying the original
			// message plus the context text; the original cause is not attached.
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
			// The message starts with the row count although no row has been written yet at this
			// point.
			logEntry.setMessage( String.valueOf( rowVector.size() ) + " successfully created local dataset " + csvSource.getName() + "." );
			logEntry.setState( LogEntry.STATE_INFO );
			try
			{
				// Logging failures are ignored so that a broken log never aborts creating the
				// dataset.
				logUtilities.addLogEntry( logEntry );
			}
			catch (Exception e)
			{
				// nicht loggen
			}
		}
		
		// Alle Zeile durchlaufen
		Iterator<String> rowIterator = rowVector.iterator();
		// Rows are added in list order; an empty list yields an empty but valid dataset.
		while ( rowIterator.hasNext() )
		{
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
		// This overload differs from the other only in closing the dataset for writing before
		// returning; no more rows should be added to it afterwards.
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
			// The separator is appended if missing, so the path can be joined directly with the
			// file name; e.g. "/data/bkp" becomes "/data/bkp/".
			threadPath = destinationPath;
		}
		else
		{
			threadPath = destinationPath + sSep;
		}
		
		// Backup in eigenem Thread ausführen
		Thread backupThread = new Thread()
		{
			public void run()
			{
				Connection conn = null;
				// aktuelles Datum
				java.sql.Date dNow = new java.sql.Date( System.currentTimeMillis() );
				
				// Der Backup-Dateiname
				String backupFilename = threadPath + "exsoflow.transport." + dateFormat.format( dNow ) + ".bkp";
				
				String cleanUpLog = new String();
				
				try
				{
					conn = getDerbyConnection( false );
					
					// Statement zum Anstreiten des Backup
					CallableStatement statement = conn.prepareCall( "CALL SYSCS_UTIL.SYSCS_BACKUP_DATABASE(?)" );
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
					// cleanUpLog is still empty if the failure came before the clean-up step, so
					// the message then holds only the exception text.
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
						// conn is still null if getDerbyConnection threw; the empty catch absorbs
						// the resulting NullPointerException, so a failed connect only produces
						// the "Backup failed!" log entry.
						conn.close();
					}
					catch (Exception exc)
					{
					}
				}
			}
		};
		// The method returns as soon as the thread starts; callers get no result or exception from
		// the backup, only the log entry written by the thread.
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
		try
		{
			conn = getDerbyConnection();
			
			// Löschen - in Transaktion
			PreparedStatement stDrop = conn.prepareStatement( "delete from settings where c_parameter = ?" );
			stDrop.setString( 1, parameter );
			stDrop.executeUpdate();
			stDrop.close();
			// The delete is committed before the insert, so a failed insert leaves the parameter
			// absent rather than restoring the old value; the rollback below only undoes the
			// insert.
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
				// If getDerbyConnection threw, conn is null and this call throws; the empty catch
				// swallows it so the original exception is still rethrown below.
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
				// Only the first matching row is read; if several rows share a parameter, which
				// one is used depends on the database order.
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
				// Read errors are swallowed here, so a failing query silently falls through to the
				// default value.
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
				// A null default leaves value null (or empty), so callers may receive null.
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
		
		// A stored value equal to its own parameter name is returned as an empty string; this runs
		// after the default is applied, so a default equal to the parameter name also yields "".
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
		
		String message = new String();
		if ( serverIP == null )
		{
			serverIP = "";
		}

		// Null or empty ports fall back to fixed values and a notice is printed to standard
		// output; an empty IP is stored as an empty string.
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
			// The old rows are committed as deleted before any insert; if one insert fails, the
			// settings after it stay missing, and the exception is only logged, not rethrown.
			conn.commit();
			
			// Schreiben
			PreparedStatement stInsert = conn.prepareStatement( "insert into settings( c_parameter, c_value, dt_tmstmp ) values ( ?, ?, ? )" );
			
			// ServerIP
			stInsert.setString( 1, "serverIP" );
			stInsert.setString( 2, serverIP );
			stInsert.setTimestamp( 3, new Timestamp( dNow.getTime() ) );
			stInsert.executeUpdate();
			// Each setting is committed on its own, so a failure partway leaves the earlier
			// settings written and the later ones absent.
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
				// conn is null if connecting failed; the empty catch absorbs that, and the
				// exception itself has already been logged.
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
			// The in-memory setting is updated only after the commit, so it is left unchanged when
			// the database write fails.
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
		String mongoDBName = null;

		Connection conn = null;
		try
		{
			// Errors are logged rather than thrown; a missing row and a failed read both return
			// null.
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
		String domainName = null;

		Connection conn = null;
		try
		{
			// A missing row and a failed read both return null; the exception is only written to
			// the log.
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


}
