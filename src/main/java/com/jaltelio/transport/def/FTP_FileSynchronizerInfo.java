package com.jaltelio.transport.def;

/**
 * hält alle daten für einen Verzeichnis-Synchronsier-Job über FTP:
 * die ftp-uri (ftp://user:{passwort}@host/pfad) und das Passwort, wie bei URI_FileSynchronizerInfo.
 */
public class FTP_FileSynchronizerInfo extends URI_FileSynchronizerInfo {

	/**
	 * @param String[] args: args[0] = ftp-uri komplett, args[1] = password
	 */
	FTP_FileSynchronizerInfo(String[] args) {
		super(args);
	}
}
