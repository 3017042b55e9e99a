package com.jaltelio.jdbcmanager.scriptexecution;

import com.jaltelio.jdbcmanager.ConnectionManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.StringTokenizer;

/**
 * Runs a ';'-separated SQL script one statement per executeStep call, commits at the end and
 * collects a text protocol.
 */
public class SkriptExecutor {

	/**
	 * Protocol levels: at PROTOCOL_ERRORS only failures are logged, at PROTOCOL_ALL successful
	 * commands are logged too.
	 */
	public static int PROTOCOL_ERRORS = 0;
	public static int PROTOCOL_ALL = 1;
	
	protected String           skript        = null;
	protected StringTokenizer  tokenizer     = null;
	protected StringBuffer     sbProtocol    = new StringBuffer();
	protected String           sCurrentProtocolEntry = new String();
	protected int              nTokens       = 0;
	protected int              nStep         = 0;

	protected Connection       connection    = null;
	protected boolean          bException    = false;
	protected String           sUser         = null;
	protected int              nProtocolLevel= 0;

	public SkriptExecutor() {
	}

	public SkriptExecutor(String skript){
		this.skript = skript;
	}

	public void setSkript(String skript){
		this.skript = skript;
	}

	public String getSkript(){
		return skript;
	}

	/**
	 * Returns the statement count; 0 means there is nothing to run. A connection failure is only
	 * recorded in the protocol and in bException.
	 */
	public int init(){
		//Vorbedingung true für einen Durchlauf
		if (skript == null)return 0;
		//skript tokenisieren
		tokenizer = new StringTokenizer(skript, ";");
		//anzahl ermitteln
		nTokens = tokenizer.countTokens();
		nStep = 0;

		try {
			connection = ConnectionManager.getStandardConnection();
			// A user set through setUser takes precedence over the connection manager's SQL user.
			if (sUser == null)sUser = ConnectionManager.getSqlUser();
		} 
		catch (Exception ex){
			sbProtocol.append(ex.getMessage() + "\r\n");
			bException = true;
		}
		
		return nTokens;
		
	}

	/**
	 * Returns the progress in percent, or -1 when the step's statement failed; 100 means the
	 * script was committed and the connection closed. With no tokens it returns 0 and does nothing.
	 */
	public int executeStep(){
		//Prozentanzeige initialisieren
		int nPercent = 0;
		sCurrentProtocolEntry = "";
		
		//Vorbedingung
		if (tokenizer == null)init();

		//nächsten Token holen
		if (nTokens > 0){ 
			// All counted statements have run and were committed with the last one.
			if (nStep == nTokens) return 100;
		}
		else return nPercent;


		//Token einzeln aus dem Skript holen
		String sCommand = "";
			// The script string is consumed from the front. Text after the last ';' is never
			// executed; it only triggers the commit.
			int nIndex = skript.indexOf(";");
			while (nIndex == 0){
				skript = skript.substring(1);
				nIndex = skript.indexOf(";");
			}
			if(nIndex == -1){
				//kein weiteres Trennzeichen: festschreiben und beenden
				commit();
				return 100;				
			}
			sCommand = skript.substring(0, nIndex);
			skript = skript.substring(nIndex+1);
			
			// Every ":USER" placeholder is replaced by the current user before the statement is
			// prepared.
			sCommand = sCommand.replaceAll(":USER", sUser);
			
			PreparedStatement stStep = null;
			try{
				stStep = connection.prepareStatement(sCommand);
				stStep.execute();
				stStep.close();
				if (nProtocolLevel == PROTOCOL_ALL){
					sCurrentProtocolEntry = "Successfully executed command " + sCommand;
					sbProtocol.append(sCurrentProtocolEntry);
					sbProtocol.append("\r\n");
				}
			} catch (Exception ex){
				// A failing statement does not stop the run; later steps still execute and are
				// committed. The step reports -1.
				nPercent = -1;
				bException = true;
				sCurrentProtocolEntry = "Exception executing command " + sCommand + ": \r\n" + ex.getMessage();
				sbProtocol.append(sCurrentProtocolEntry);
				sbProtocol.append("\r\n");
			} finally{
				try{ stStep.close();} catch (Exception ignore){}

			}

		//Prozent ermitteln
		nStep++;
		// after the last counted statement the script is committed and the connection closed
		if (nStep == nTokens) commit();
		if (nPercent == -1) return nPercent;
		// For example, step 3 of 4 gives 3*100/4 = 75. Integer division rounds down.
		nPercent = nStep*100/nTokens;

		return nPercent;
	}

	private void commit(){
		try{
			connection.commit();
			connection.close();
		} catch (Exception ex){
			bException = true;
			sbProtocol.append("Exception executing commit: " + ex.getMessage() + "\r\n");
		}
	}


	public String getProtocol(){
		return sbProtocol.toString();
	}
	
	public void setUser(String sUser){
		this.sUser = sUser;
	}
	
	public void setProtocolLevel(int nProtocolLevel){
		this.nProtocolLevel = nProtocolLevel;
	}
	
	public String getCurrentProtocolEntry(){
		return sCurrentProtocolEntry;
	}
}
