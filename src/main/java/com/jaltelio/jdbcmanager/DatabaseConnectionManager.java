/*
 * Opens a JDBC connection using a driver that is loaded at runtime from a jar in the Drivers
 * folder under the working directory, as named by a DatabaseConnectionDescriptor. getConnection
 * first passes the descriptor's URL template through parseURL. That fills in the server and
 * database and, for jTDS URLs, a Windows domain. It then loads the driver class, connects and
 * switches auto-commit off.
 */
package com.jaltelio.jdbcmanager;

import com.jaltelio.sqltools.EXSOSystemFunctions;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;

public class DatabaseConnectionManager {
	
	public Connection getConnection(DatabaseConnectionDescriptor oDatabaseConnectionDescriptor) 
			throws SQLException, ClassNotFoundException, MalformedURLException, 
				InstantiationException, IllegalAccessException, IOException {
		
		Connection conn = null;
		// Holds the URL being tried, so any failure is rethrown as an SQLException whose message
		// begins with that URL.
		StringBuffer sbMessage = new StringBuffer();
		
		try {
			String url = oDatabaseConnectionDescriptor.getURL();
			String[] sFiles = {oDatabaseConnectionDescriptor.getFilename()};
			
			url = parseURL(url, oDatabaseConnectionDescriptor.getDomain(), oDatabaseConnectionDescriptor.getServer(), oDatabaseConnectionDescriptor.getDatabase());
			sbMessage.append("Trying to establish connection to URL: " + url + "\r\n");
			String sSep = System.getProperty("file.separator");
			String sDriverDir = System.getProperty("user.dir") + sSep + "Drivers" + sSep;
			
			URL[] urls = new URL[sFiles.length];
		    for (int i=0; i<sFiles.length; i++) {
		        // Builds a jar URL for the whole archive, e.g. "jar:file:/<dir>/Drivers/x.jar!/";
		        // the trailing "!/" addresses the jar root.
		        String sURL = "jar:" + new File(sDriverDir + sFiles[i]).toURI() + "!/";
		        urls[i] = new URL(sURL);
		    }
	
		    // A new loader is made on each call, covering only the descriptor's jar; its parent is
		    // the system class loader.
		    URLClassLoader ulc = new URLClassLoader(urls);
		    Driver d = (Driver)Class.forName (oDatabaseConnectionDescriptor.getClassname(), true, ulc).newInstance();
		    XDriver xDriver = new XDriver(d);
		    // The driver is registered only for this call and is removed in the finally block
		    // below, even when connecting fails, so it does not stay in DriverManager's shared
		    // list.
		    DriverManager.registerDriver(xDriver);
		    // The login timeout is a DriverManager-wide setting in seconds, so it also applies to
		    // connections opened elsewhere in the process.
		    DriverManager.setLoginTimeout(10);
		    try {
		    	conn = DriverManager.getConnection(url, oDatabaseConnectionDescriptor.getLogin(), String.valueOf(oDatabaseConnectionDescriptor.getPassword()));
		    } finally {
		    	DriverManager.deregisterDriver(xDriver);
		    }
			try {
				// A failure to switch off auto-commit is ignored, and the connection is still
				// returned.
				conn.setAutoCommit(false);
			} catch (Exception e) {
				
			}
		}
		catch (Exception ex) {
			// conn is still null when the failure happened before or inside getConnection;
			// catching Throwable keeps that from replacing the original error.
			try { conn.close(); } catch (Throwable e) {}
			throw new SQLException(sbMessage + ex.getMessage());
		}
		
		return conn;
	}
	
	public String parseURL(String url, String domain, String server, String database) {

		int nIndex = url.toUpperCase().indexOf("<SERVER>");
		if (nIndex > -1) {
			String sRest = new String();
			try {sRest = url.substring(nIndex + 8, url.length());} catch (Exception e) {}
			url = url.substring(0, nIndex) + server + sRest;
		}
		
		nIndex = url.toUpperCase().indexOf("<DATENBANK>");
		if (nIndex > -1) {
			String sRest = new String();
			try {sRest = url.substring(nIndex + 11, url.length());} catch (Exception e) {}
			url = url.substring(0, nIndex) + database + sRest;
		}
		
		// Fall: jTDS Treiber und Windows authentifizierung
		if (domain != null  &&  domain.length() > 0  &&  url.toUpperCase().startsWith("JDBC:JTDS:")) {
			
			// Platzhalter durch die Windows-Domäne ersetzen
			if (domain.toLowerCase().equals("{domain}")  ||  domain.toLowerCase().equals("<domain>")) {
				// The placeholder "{domain}" or "<domain>", in any case, is replaced by the
				// current Windows domain name from the system.
				domain = EXSOSystemFunctions.getWindowsDomainName();
			}
			url = url + ";domain=" + domain;
		}
		
		return url;
	}
	
}
