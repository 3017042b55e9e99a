package com.jaltelio.transport.def;

/**
 * Ein Ordner eines FTP-Synchronisier-Jobs: Richtung, Quell- und Zielordner und ob
 * die Dateien als ZIP-Sicherung (Name + Zeitstempel) abgelegt werden.
 */
public class FTPFileSynchronizerFolderInfo
{
	public enum ACTION { DOWNLOAD, UPLOAD }

	private ACTION  action            = ACTION.DOWNLOAD;
	private String  sourceFolder      = null;
	private String  destinationFolder = null;
	private boolean backupInfo        = false;
	private String  backupName        = null;

	public ACTION getAction()
	{
		return action;
	}

	public String getSourceFolder()
	{
		return sourceFolder;
	}

	public String getDestinationFolder()
	{
		return destinationFolder;
	}

	/**
	 * @return true, wenn die Dateien als ZIP-Datei gesichert werden
	 */
	public boolean getBackupInfo()
	{
		return backupInfo;
	}

	public String getBackupName()
	{
		return backupName;
	}
}
