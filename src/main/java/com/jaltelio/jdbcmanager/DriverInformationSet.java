/*
 * Works out from a JDBC URL template which connection fields it needs: server and database when
 * their placeholders appear, and single sign-on for jTDS templates that carry a ";domain" option.
 */
package com.jaltelio.jdbcmanager;

public class DriverInformationSet {
	
	private boolean bServer = true;
	private boolean bDatabase = true;
	private boolean bDomain = false;
	
	
	public DriverInformationSet(String sConnectionTemplate) {
		
		sConnectionTemplate = sConnectionTemplate.toUpperCase();
		if (sConnectionTemplate.indexOf("<SERVER>") == -1) bServer = false;
		if (sConnectionTemplate.indexOf("<DATENBANK>") == -1) bDatabase = false;
		
		if (sConnectionTemplate.toLowerCase().startsWith("jdbc:jtds")  &&  sConnectionTemplate.toLowerCase().indexOf(";domain") != -1) {
			bDomain = true;
		}
	}
	
	public DriverInformationSet() {
		// An empty template clears all three flags.
		this("");
	}
	
	public boolean needsServer() {
		return bServer;
	}
	
	public boolean needsDatabase() {
		return bDatabase;
	}
	
	public boolean allowsSingleSignOn() {
		return bDomain;
	}
}
