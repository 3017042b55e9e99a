package com.jaltelio.transport.utilities;

import com.jaltelio.iotools.FileManager;
import com.jaltelio.jdbcmanager.DatabaseConnectionManager;
import com.jaltelio.jdbcmanager.Datatarget;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.JXLabel;
import com.jaltelio.swingx.mail.SMTPAccount;
import com.jaltelio.transport.def.JobBundleDef;
import com.jaltelio.transport.def.LogEntry;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.awt.Dimension;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class DBUtilities  {

	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");

	private DatabaseConnectionManager connectionManager = new DatabaseConnectionManager();

	private SqlUtilities utilities = new SqlUtilities();

	private LogUtilities logUtilities = new LogUtilities();

	private JXLabel statusLabel = null;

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

	public void exportJobBundle(JobBundleDef jobBundleDef, String fileName) throws IOException {
		// The ".xml" extension is added only when it is missing, so "a.xml" is not turned into
		// "a.xml.xml".
		if (!fileName.endsWith(".xml")) {
			fileName += ".xml";
		}

		XStream xstream = new XStream(new DomDriver());
		String sJobBundleDef = xstream.toXML(jobBundleDef);

		FileManager fileManager = new FileManager();
		fileManager.string2File(sJobBundleDef, fileName, true);
	}

	public void importJobBundle(File file) throws IOException {
		FileReader reader = new FileReader(file);
		XStream xstream = new XStream(new DomDriver());
		XStream.setupDefaultSecurity(xstream);
		// XStream's default security is turned on first, and then only types under com.jaltelio are
		// allowed to be deserialised from the file.
		xstream.allowTypesByWildcard(new String[] {"com.jaltelio.**"});
		JobBundleDef jobBundleDef = (JobBundleDef)xstream.fromXML(reader);
		// The bundle id is reset to 0 so the import is stored as a new bundle and does not
		// overwrite an existing id. A failure to write the log entry does not undo the import.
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
		try {
			// Input without ':' is returned unchanged. A null query also comes back as null,
			// because the NullPointerException is caught here.
			if (sQuery.indexOf(":") < 0) return sQuery;
		}
		catch(Exception ex) {
			return sQuery;
		}

		String sNewQuery = new String();

		// alle Variablen im String auf '?' setzen
		while (sQuery.indexOf(":") > -1) {
			int nVarPos = sQuery.indexOf(":");
			if (nVarPos < 0) break;
			sNewQuery += sQuery.substring(0, nVarPos);
			// sQuery now starts at the ':' of the current variable. Everything before it has
			// already been copied to sNewQuery.
			sQuery = sQuery.substring(nVarPos, sQuery.length());
			// finde Position des letzten Zeichens der Variablen
			int nBlankPos = sQuery.indexOf(" ");
			if (nBlankPos == -1) {
				nBlankPos = sQuery.length();
			}
			String sParentName = new String();
			// A trailing comma is excluded from the variable name. For example, in ":a, b" the
			// name becomes "a" and the comma stays in the rest of the query.
			if (nBlankPos > 1 && sQuery.charAt(nBlankPos - 1) == ',') {
				nBlankPos--;
			}
			String sVar = new String();
			// NEXTVAL and MINVAL variables run up to the next comma rather than the next blank,
			// because they can contain blanks and brackets.
			if (sQuery.toUpperCase().startsWith(":NEXTVAL")) {
				// nextval = spezielle Variable mit Klammern / Komma
				nBlankPos = sQuery.indexOf(",");
				if (nBlankPos == -1) {
					nBlankPos = sQuery.length();
				}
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
				sVar = sQuery.substring(1, nBracketPos + 1).trim();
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
				// Trailing blanks are pushed back onto the unparsed query so they are not lost.
				// The text is cut at the first blank, and one character before it is also dropped.
				sQuery = sVar.substring(nTempPos) + sQuery;
				sVar = sVar.substring(0, nTempPos - 1);
			}
			// schliessende Klammern am Ende der Variable abtrennen
			// und an den neuen String anhngen
			while (sVar.endsWith(")") && !sVar.toUpperCase().startsWith("NEXTVAL") && !sVar.toUpperCase().startsWith("MINVAL")&& !sVar.toUpperCase().startsWith("LOOKUP")) {
				int nTempPos = sVar.indexOf(")");
				sQuery = sVar.substring(nTempPos) + sQuery;
				sVar = sVar.substring(0, nTempPos - 1);
			}
			int nPunkt = sVar.indexOf(".");
			// A "parent.name" qualifier is split off here. Every variable is still replaced by a
			// single '?'.
			if (nPunkt > -1) {
				sParentName = sVar.substring(0, nPunkt);
				sVar = sVar.substring(nPunkt + 1, sVar.length());
			}
			sNewQuery += "?";
			// Rest hinter der Variablen weiter untersuchen
			sQuery = sQuery.substring(nBlankPos, sQuery.length());
		}
		// alles weitere bis zum Ende des String anhngen
		sNewQuery += sQuery + " ";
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
		StringBuffer sbVariables = new StringBuffer();
		
		if (deleteString == null || deleteString.length() == 0) return null;
		
		Vector<String> variablesVector = new Vector<String>();
		variablesVector = utilities.getVariables(deleteString);
		if (getLogLevel() == LogUtilities.LOG_LEVEL_DEBUG) {
			Iterator<String> iVariables = variablesVector.iterator();
			while (iVariables.hasNext()) {
				String sVar = (String)iVariables.next();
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
		StringBuffer sbVariables = new StringBuffer();
		
		if (insertString == null || insertString.length() == 0) return null;
		
		Vector<String> variablesVector = new Vector<String>();
		
		// suche und entferne VALUES / SELECT zu Beginn des String, wenn vorhanden
		int nIndex = insertString.toLowerCase().indexOf("values");
		if (nIndex == -1) {
			nIndex = insertString.toLowerCase().indexOf("select");			
		}
		if (nIndex > 0) {
			insertString = insertString.substring(nIndex + 6);
		}
		
		// String sbschneiden / Leerzeichen hinter der "(" loeschen
		while (insertString.startsWith("(") || insertString.startsWith(" ")) {
			insertString = insertString.substring(1);
		}
		while (insertString.endsWith(")")) {
			insertString = insertString.substring(0, insertString.length()-1);
		}
		sbLog.append("\r\nsearching for variables in string '" + insertString + "'\r\n");
		
		String[] tokens = splitString(sbLog, insertString, 0);
		// durchsuche alle Teile nach Doppelpunkt
		for (int i = 0; i < tokens.length; i++) {
			String sVariable = tokens[i];
			// suche preceding blank
			while (sVariable.startsWith(" ")) {
				sVariable = sVariable.substring(1);			}
			while (sVariable.endsWith(" ")) {
				sVariable = sVariable.substring(0, sVariable.length()-1);			}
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
					int nStartpos = ((Integer)varIterator.next()).intValue();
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
		StringBuffer sbVariables = new StringBuffer();
		
		if (updateString == null || updateString.length() == 0) return null;
		
		Vector<String> variablesVector = new Vector<String>();

		for (int i = 0; i < updateString.length(); i++) {		
			// This loop always searches for the first ':' in the remaining text. It ends when no
			// ':' is left, or when a variable has no blank after it and so runs to the end.
			int nIndex = updateString.indexOf(":");
			if (nIndex == -1) {
				break;
			}

			String item = updateString.substring(nIndex);
			while (item.startsWith(" ")) {
				item = item.substring(1);
				updateString = updateString.substring(1);
			}

			int nBlankIndex = item.indexOf(" ");
			if (nBlankIndex == -1) {
				variablesVector.add(item);
				sbVariables.append(item + "\r\n");
				break;
			}
			else {
				item = item.substring(0, nBlankIndex);
				// The consumed text is dropped up to the blank that ends this variable, so the
				// next search finds the following ':'.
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
				// The statement is rolled back before the wrapped exception is thrown. The
				// original cause is kept only as message text.
				conn.rollback();
			}
			throw new SQLException("Exception executing statement: " + ex.getMessage());
		}
		finally {
			// conn may still be null if getting the connection failed. The resulting exception is
			// swallowed here.
			try {conn.close();} catch(Exception e){}
		}
	}

	public void setLogLevel(int nLogLevel) {
		try {
			setServerProperty("logLevel", String.valueOf(nLogLevel));
		}
		catch(Exception e) {}
	}

	public int getLogLevel() {
		// The log level defaults to 0 when the property is missing or not numeric.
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
		// Setting a minimum size keeps the status label visible at 80x17 even while it shows no
		// text.
		statusLabel.setMinimumSize(new Dimension(80, 17));
		this.statusLabel = statusLabel;
	}

	/**
	 * Method to send the log as the body of an email
	 * 
	 * @return log message buffer
	 */
	public StringBuffer sendLogByMail() throws Exception {
		StringBuffer sbLog = new StringBuffer();
		// read recipients from the server properties
		String sMailRecipients = getServerProperty("mailLogRecipients", "");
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
			if (lastLog != null && lastLog.length() >= 1) {
				sbLog.append("recent log was sent on " + lastLog + ".\r\n");
				// An unparsable lastLog falls back to the epoch, which always passes the 25-hour
				// check and triggers a send.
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
			// The bundle name "sendLogByMail" acts as a lock. If a bundle of that name is
			// registered as running, this call returns without sending, and the finally block at
			// the end releases it.
			if (managementUtilities.checkBundleIfRunning(jobBundleDef)) {
				sbLog.append("log is currently processing...\r\n");
				return sbLog;
			}
			sbLog.append("log will be sent.\r\n");

			try {
				managementUtilities.registerBundle(jobBundleDef);

				SMTPAccount smtpAccount = new SMTPAccount();

				smtpAccount.setSMTPServer(getServerProperty("mailLogSMTPServer", "localhost"));
				smtpAccount.setSMTPAccount(getServerProperty("mailLogSMTPUser", ""));
				smtpAccount.setUseAuthentification(new Boolean(getServerProperty("mailLogUseAuthentication", "false")));
				smtpAccount.setSMTPPassword(getServerProperty("mailLogSMTPPassword", "").toCharArray());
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
				// Setting a user name alone still leaves mail.smtp.auth false. Only
				// mailLogUseAuthentication switches it to true and adds the authenticator.
				if (smtpAccount.getSMTPAccount().length() > 0) {
					props.put("mail.send.user", smtpAccount.getSMTPAccount());
					props.put("mail.smtp.auth","false");
				}
				if (String.valueOf(smtpAccount.getSMTPPassword()).length() > 0) {
					props.put("mail.send.password", String.valueOf(smtpAccount.getSMTPPassword()));
				}
				if (smtpAccount.getUseAuthentification()) {
					props.put("mail.smtp.auth", "true");
					SMTPAuthenticator authenticator = new SMTPAuthenticator(smtpAccount.getSMTPAccount(), String.valueOf(smtpAccount.getSMTPPassword()));
					// The session is built from props at this point. The TLS, host and port
					// entries are added to the same Properties object afterwards, so they only
					// take effect if the session reads props lazily.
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
				logProps.putAll(props);
				logProps.remove("mail.send.password");
				sbLog.append(logProps);
				sbLog.append("\r\n");

				InternetAddress mailRecipients = new InternetAddress(sMailRecipients, true);
				MimeMessage message = new MimeMessage(session);
				try {
					message.setFrom(new InternetAddress(getServerProperty("mailLogSMTPSender", "support@mailhost.example"), true));
					message.setRecipient(Message.RecipientType.TO, mailRecipients);

					String sNow = dateFormat.format(new java.sql.Date(System.currentTimeMillis())); 
					int nErrorCount = 0;
					try {
						int[] logMessageCount = getLogMessageCount();
						// Index 2 of the message counts is used as the error count for the subject
						// line. Any failure to read the counts gives 0 errors.
						nErrorCount = logMessageCount[2];
					}
					catch(Exception ex) {
						nErrorCount = 0;
					}
					String serverIdentifier = SystemUtilities.getInstance().getDomain();
					String mailSubject = "DataMover " + serverIdentifier + " Log " + sNow + ": " + String.valueOf(nErrorCount) + " Error(s)";
					sbLog.append("\r\n" + mailSubject + "\r\n");
					sbLog.append(logBody);
					message.setSubject(mailSubject, "text/plain; charset=iso-8859-1");
					// set content
					message.setContent(logBody, "text/plain; charset=iso-8859-1");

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
					throw new Exception("Exception sending log from '" + getServerProperty("mailLogSMTPSender", "support@mailhost.example") + "' to '" + mailRecipients + "' using smtp-host '" + smtpAccount.getSMTPServer() + "': \r\n" + ex + "\r\n" + sbLog.toString());
				}

				logUtilities.addLogEntry(new LogEntry(0, "SYSTEM", 1, "log sent by mail to " + sMailRecipients + "\r\n" + sbLog.toString()));
					
			}
			catch(Exception ex) {
				System.out.println("Exception " + ex);
				logUtilities.addLogEntry(new LogEntry(0, "SYSTEM", 2, ex.getMessage()));
			}
			finally {
				managementUtilities.unregisterBundle(jobBundleDef);
			}
		}
		else {
			sbLog.append("no mail recipient found.");
		}

		return sbLog;
	}
}
