package com.jaltelio.transport.def;

/**
 * JobDef für eine Dtaus-Datei
 * 
 * <ul>
 * <li>DTAUS-Datei einlesen: <i>{@link #getDtausSource()}</i></li>
 * </ul>
 */
public class DtausReaderJobDef extends JobDef
{
	private String dtausSource = null;
	private String folderToObserve = null;
	private String backupFolder = null;
	private String fileExtension = null;
		
	/**
	 * Konstruktor
	 */
	public DtausReaderJobDef()
	{
		// Sets the fixed icon and description for the DTAUS reader job type.
		super();
		setIcon("money_refund.svg");
		setDescription("liest eine DTAUS-Datei ein");
	}
	
	/**
	 * DTAUS-Source setzen
	 * 
	 * @param dtausSource - DTAUS-Source
	 */
	public void setCsvSource(String dtausSource)
	{
		// Despite its name, setCsvSource sets dtausSource, which getDtausSource returns.
		this.dtausSource = dtausSource;
	}
	
	/**
	 * dtausSource abrufen
	 * 
	 * @return String
	 */
	public String getDtausSource()
	{
		return dtausSource;
	}
	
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
		// The getter is named getFolderToObserver with a trailing r, unlike the setter.
		return folderToObserve;
	}
	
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
	 * Dateiendung definieren, welche beobachtet werden soll
	 * 
	 * @param fileExtension - Dateiendung (z.B. .pdf)
	 */
	public void setFileExtension(String fileExtension)
	{
		this.fileExtension = fileExtension;
	}
	
	/**
	 * Dateiendung abrufen, welche beobachtet werden soll
	 * 
	 * @return String - Dateiendung (z.B. .pdf)
	 */
	public String getFileExtension()
	{
		return fileExtension;
	}

	@Override
	public String toString()
	{
		// toString returns the job type constant that identifies this job kind.
		return JobDef.JOBDEF_DTAUSREADER;
	}
}
