package com.jaltelio.transport.def;

import org.apache.commons.vfs2.util.Cryptor;
import org.apache.commons.vfs2.util.CryptorFactory;

/**
 * hält alle daten für einen Verzeichnis-Synchronsier-Job
 *
 */
public class URI_FileSynchronizerInfo extends FileSynchronizerInfo {
	
	private String path = "";
	private String pass = "";
	private String encPass = "";
	
	/**
	 * constructor.
	 * 
	 * @param String[] args: args[0] = httpURI komplett, args[1] = password
	 */
	URI_FileSynchronizerInfo(String[] args) {
		// One element means a path with no password, so encPass stays "" and the placeholder
		// becomes "{}".
		if (args.length == 1) { 
			path = args[0];
		} else if (args.length == 2) {
			path = args[0];
			pass = args[1];
			try {
				// An empty password is not encrypted, and encPass stays "".
				if (!pass.isEmpty()) {
					Cryptor cr = CryptorFactory.getCryptor();
					encPass = cr.encrypt(pass);
				}
			} catch (Exception ex) {
				// Any failure from the cryptor becomes an IllegalArgumentException, and the cause
				// is not attached.
				throw new IllegalArgumentException("Passwort konnte nicht verschlüsselt werden");
			}
			
		} else {
			throw new IllegalArgumentException("the argument \"String[] args\" is empty");
		}
	}
	
	
	//-----------------------------
	// setter/getter
	//
	
	/**
	 * method: setPass
	 */
	public void setPass(String pass) {
		// Both pass and encPass change here, so getURIPath sees the new password.
		String newEncPass = "";
		try {
			// An empty password is not encrypted, and encPass becomes "".
			if (pass != null && !pass.isEmpty()) {
				Cryptor cr = CryptorFactory.getCryptor();
				newEncPass = cr.encrypt(pass);
			}
		} catch (Exception ex) {
			throw new IllegalArgumentException("Passwort konnte nicht verschlüsselt werden");
		}
		this.pass = pass;
		this.encPass = newEncPass;
	}

	/**
	 * method: getPass
	 */
	public String getPass() {
		return this.pass;
	}
	
	
	/**
	 * method: setPath
	 */
	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * method: getPath
	 */
	public String getPath() {
		return this.path;
	}
	
	/**
	 * getURIPath(): liefert vollständigen uri-pfad mit verschlüsseltem passwort
	 */
	public String getURIPath() {
		return this.path.replace("{passwort}","{"+ this.encPass + "}");
	}
}
