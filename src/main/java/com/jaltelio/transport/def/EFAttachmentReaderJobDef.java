package com.jaltelio.transport.def;

import java.util.ArrayList;

/**
 * JobDef für einen Anhang
 *
 */
public class EFAttachmentReaderJobDef extends JobDef
{
	public EFAttachmentReaderJobDef()
	{
		// Sets the fixed icon and description for this job type.
		super();
		setIcon("document_attachment.svg");
		setDescription("erzeugt einen ExsoForm-Vorgang aus einer Datei (z.B. .pdf)");
	}
	
	/*
	 * Dateiendungen definieren, welche berücksichtigt werden sollen
	 */
	private ArrayList<String>fileExtensions = new ArrayList<String>();
	
	/**
	 * Dateiendungen löschen
	 */
	public void clearFileExtensions()
	{
		fileExtensions.clear();
	}
	
	/**
	 * Dateiendung definieren, welche berücksichtigt werden soll
	 * 
	 * @param fileExtension - Dateiendung (z.B. .pdf)
	 */
	public void addFileExtension(String fileExtension)
	{
		// Duplicates are not filtered out, and the extension is stored exactly as given, for
		// example ".pdf".
		fileExtensions.add(fileExtension);
	}
	
	/**
	 * Liste der Dateiendungen abrufen, welche berücksichtigt werden sollen (Dateiendungsfilter)
	 * 
	 * @return ArrayList<String> - Dateiendungen (z.B. .pdf)
	 */
	public ArrayList<String> getFileExtensions()
	{
		// The live list is returned, so changes made by the caller change this definition.
		return fileExtensions;
	}
	
	/**
	 * Ordner, welches beobachtet werden soll
	 */
	private String folderToObserve = null;

	/**
	 * Ordner, welches beobachtet werden soll
	 * 
	 * @param folderToObserve - Ordnername
	 */
	public void setFolderToObserve(String folderToObserve)
	{
		this.folderToObserve = folderToObserve;
	}
	
	/**
	 * Ordner abrufen, welches beobachtet werden soll
	 * 
	 * @return String - Ordnername
	 */
	public String getFolderToObserver()
	{
		return folderToObserve;
	}
	
	/**
	 * Backup-Ordner
	 */
	private String backupFolder = null;

	/**
	 * Backup-Ordner setzen
	 * 
	 * @param backupFolder - Ordner für Archiv
	 */
	public void setBackupFolder(String backupFolder)
	{
		this.backupFolder = backupFolder;
	}
	
	/**
	 * Backup-Ordner abrufen
	 * 
	 * @return String - Backup-Ordner
	 */
	public String getBackupFolder()
	{
		return backupFolder;
	}
	
	/**
	 * UID des Datenmodells
	 */
	private String templateUID = null;
	
	/**
	 * UID für Datenmodell setzen
	 * 
	 * @param templateUID
	 */
	public void setTemplateUID(String templateUID)
	{
		this.templateUID = templateUID;
	}
	
	/**
	 * UID des Datenmodells abrufen
	 * 
	 * @return String
	 */
	public String getTemplateUID()
	{
		return templateUID;
	}
	
	/**
	 * Pause in Millisekunden zum Lesen des Verzeichnisses
	 */
	private int delayMilliseconds = 1000;
	
	/**
	 * Pause in Millisekunden zum Lesen des Verzeichnisses setzen
	 * 
	 * @param delayMilliseconds - Millisekunden
	 */
	public void setDelayMilliseconds(int delayMilliseconds)
	{
		// The polling pause is in milliseconds and defaults to 1000 ms.
		this.delayMilliseconds = delayMilliseconds;
	}
	
	/**
	 * Pause in Millisekunden zum Lesen des Verzeichnisses abrufen
	 * 
	 * @return int - Millisekunden
	 */
	public int getDelayMilliseconds()
	{
		return delayMilliseconds;
	}
	
	/*
	 * Name des Import-/Export-Modells
	 */
	private String imExportModel = "";
	
	/**
	 * ExImportModelName abrufen
	 * @return String
	 */
	public String getImExportModel()
	{
		// Defaults to an empty string rather than null.
		return this.imExportModel;
	}
	
	/**
	 * ExImportModelName setzen
	 * @param imExportModel - Import-Model
	 */
	public void setImExportModel(String imExportModel)
	{
		this.imExportModel = imExportModel;
	}
	
	@Override
	public String toString()
	{
		return JobDef.JOBDEF_EFATTACHMENTREADER;
	}
	
	@Override
	public int getCategory()
	{
		// Grouped under the ExsoForm category instead of the default one.
		return JobDef.CATEGORY_EXSOFORM;
	}
}
