package com.jaltelio.transport.utilities;
import com.jaltelio.swingx.mail.SMTPAccount;
import com.jaltelio.transport.def.JobBundleDef;
import com.jaltelio.transport.def.LogEntry;
import com.jaltelio.transport.def.MongoClusterInfo;
import com.jaltelio.transport.def.RestfulServerInfo;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Each public method opens, commits and closes its own Derby connection, so no transaction ever
 * spans two calls.
 */
public class DBUtilities {

	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat( "dd.MM.yyyy HH:mm:ss" );
	private LogUtilities logUtilities = new LogUtilities( );
	


	// Class implementing simple authenticator
	private class SMTPAuthenticator extends Authenticator {
		// use username/password for authentication
		private String user = new String( );
		private String password = new String( );
	
		public SMTPAuthenticator( String user, String password ) {
			this.user = user;
			this.password = password;
		}
		
		// This method will be used by smtp to do the authentication
		public PasswordAuthentication getPasswordAuthentication( ) {
			return new PasswordAuthentication( this.user, this.password);
		}
	}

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
			// The rollback and the logging share one try, so if rollback throws, the error is not
			// logged. The exception does not reach the caller.
			try { conn.rollback( ); handleException( null, ex ); } catch ( Exception e ) {}
		} finally {
			try { conn.close( ); } catch ( Exception e ) {}
		}

	}

	/**
	 * Errors are only logged, never rethrown, so callers of the write methods that use this cannot
	 * tell that a write failed. The entry goes under bundle 0 and job 0 as "System". A failure
	 * while logging is swallowed too.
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

	public List<String> getPrinterIPList( ) throws SQLException {

		List<String> ipList = new ArrayList<String>( );

		// read printer ip addresses from database
		Connection conn = null;
		try {
			// The read methods open their connection with the false argument, while the writes use
			// the no-argument form and commit explicitly.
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
			// Any failure, not only a SQL one, is rethrown as an SQLException that keeps only the
			// text of the cause.
			try { conn.rollback( ); } catch ( Exception e ) {}
			throw new SQLException( "Exception reading database connector: "+ex );
		} finally {
			try { conn.close( ); } catch ( Throwable e ) {}
		}			
		return ipList;
	}

	/**
	 * The delete is committed before any insert, and each insert is committed on its own. A
	 * failure partway through keeps the rows inserted so far, and the old list is already gone.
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
	 * The delete and each insert run on separate connections and commit separately. Their errors
	 * are logged inside those methods and not thrown, so this loop keeps going after a failed row.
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
				// A null date is stored as SQL NULL, and it reads back as null in
				// getRestfulServerInfoList.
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
	 * Returns a text log of what happened. It returns early, without sending, when there is no
	 * recipient or no SMTP user. Errors inside the try are logged and swallowed, so only an
	 * invalid recipient or CC address reaches the caller.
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
			// Only "true", in any case, turns authentication on. Every other value means false.
			smtpAccount.setUseAuthentification( new Boolean( getServerProperty( "mailLogUseAuthentication", "false" ) ) );
			smtpAccount.setSMTPPassword( getServerProperty( "mailLogSMTPPassword", "" ).toCharArray( ) );
			// prepare mail-content
			String logBody = null;
			// The body checks only lastCheck, while the subject below lets lastError override it.
			// With both set, the body says reachable and the subject says offline.
			if ( restfulServerInfo.getLastCheck( ) != null ) {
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

				// This formatter is an instance field, and SimpleDateFormat keeps state while
				// formatting. One DBUtilities should therefore not format from several threads at
				// once.
				String sNow = dateTimeFormat.format( new java.sql.Date( System.currentTimeMillis( ) ) );
				String serverStatus = "Kein Status";
				if ( restfulServerInfo.getLastCheck( ) != null ) {
					serverStatus = "DemoFlow-Server " + restfulServerInfo.getServerIP( ) + " ist (wieder) online.";
				}
				// This check comes last, so lastError wins over lastCheck when both are set. With
				// neither set, the subject stays "Kein Status".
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
						// The stored dates and domain are written back only after a successful
						// send on the connected path. The fallback paths do not update the table.
						this.updateRestfulServerInfo( restfulServerInfo );
					} catch ( Exception ignore ) {
						// If the explicit connect or send fails, the message is sent again through
						// the session defaults. The first error is kept only as text in the log.
						Transport.send( message );
						sbLog.append( "send without connect: \r\n" + ignore );
					}
				} else {
					// send mail
					Transport.send( message );
					sbLog.append( "send without connect." );
				}
			} catch ( Exception ex ) {
				// This is caught by the outer catch below and logged. The caller gets sbLog back
				// instead of this exception.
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
	
	public void updateRestfulServerInfo( RestfulServerInfo restfulServerInfo ) {
		// A row is matched by its IP and all three ports. If no row matches, nothing is changed
		// and no error is raised.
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
	 * The delete is committed before the new list is saved on a separate connection. If the save
	 * fails, the table stays empty, and that error is logged inside saveMongoClusterInfoList
	 * rather than reaching this catch.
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

	public void saveMongoClusterInfoList( List<MongoClusterInfo> mongoClusterInfoList ) throws SQLException {
		// save list of cluster servers
		String sSQLInsert = "insert into clusterservers ( c_clusterserverip, c_clusterserverport) values ( ?, ? ) ";

		Connection conn = null;
		try {
			conn = getDerbyConnection( );
			// insert records
			PreparedStatement stWrite = conn.prepareStatement( sSQLInsert );

			// One prepared statement is reused for every row, and all rows are committed together
			// at the end. A failure rolls back the whole batch.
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
