package com.jaltelio.transport.def;

/**
 * hält alle daten für einen Verzeichnis-Synchronsier-Job über SFTP:
 * die sftp-uri (sftp://user:{passwort}@host/pfad) und das Passwort, wie bei URI_FileSynchronizerInfo.
 */
public class SFTP_FileSynchronizerInfo extends URI_FileSynchronizerInfo {

	/**
	 * @param String[] args: args[0] = sftp-uri komplett, args[1] = password
	 */
	SFTP_FileSynchronizerInfo(String[] args) {
		super(args);
	}
}
