package com.jaltelio.transport.def;

/**
 * 
 * Netzwerkunabhängige Synchronisierung von Verzeichnissen. 
 * <p>
 * z.B. FTP/WEBDAV/SSH/Local möglich
 * 
 * @see FileSynchronizerInfo
 */
public class FileSynchronizerJobDef extends JobDef
{
	
	/**
	 * Input and output stay null until set; nothing here checks that both are present.
	 */
	private FileSynchronizerInfo input    			 = null;
	private FileSynchronizerInfo output   			 = null;
	private boolean saveAsZip 									 = false;
  private boolean deleteSourceFiles       	 = false;
	private boolean deleteOldFilesFromSource   = false;
	/**
	 * Age in days, used together with deleteOldFilesFromSource; 0 is the default.
	 */
	private long    deleteFilesOlderThan  		 = 0; // in Tage	
	private boolean zipSetName  							 = false;
	private String  zipName                    = null;
	private boolean zipTimestamp               = false;
	/**
	 * Directory selection for the ZIP: 0 all, 1 text only, 2 binary only; other values are stored
	 * without a check.
	 */
	private int zipDouble                      = 0;
	
	public FileSynchronizerJobDef()
	{
		
		// Icon and description are fixed per job type in the constructor.
		setIcon("server_from_client.svg");
		setDescription("synchronisiert Verzeichnisse"); 
		
	}
	
	/**
   * Übergibt je nach Übertragunsart 
   * FTP_FileSynchronizerInfo, 
   * WEBDAV_FileSynchronizerInfo, 
   * SFTP_FileSynchronizerInfo oder 
   * Local_FileSynchronizerInfo
   * @param input
   */
  public void setInput(FileSynchronizerInfo input)
  {
  	
  	this.input = input;
  	
  }
  
  /**
   * Ermittelt je nach Übertragungsart das mit setInput 
   * übertragene Objekt 
   * FTP_FileSynchronizerInfo, 
   * WEBDAV_FileSynchronizerInfo, 
   * SFTP_FileSynchronizerInfo oder 
   * Local_FileSynchronizerInfo
   * @return
   */
  public FileSynchronizerInfo getInput()
  {
  	
  	return input;
  	
  }
  
  /**
   * Übergibt je nach Übertragunsart 
   * FTP_FileSynchronizerInfo, 
   * WEBDAV_FileSynchronizerInfo, 
   * SFTP_FileSynchronizerInfo oder 
   * Local_FileSynchronizerInfo
   * @param output
   */
  public void setOutput(FileSynchronizerInfo output)
  {
  	
  	this.output = output;
  	
  }
  
  /**
   * Ermittelt je nach Übertragungsart das mit setOutput 
   * übertragene Objekt 
   * FTP_FileSynchronizerInfo, 
   * WEBDAV_FileSynchronizerInfo, 
   * SFTP_FileSynchronizerInfo oder 
   * Local_FileSynchronizerInfo
   * @return
   */
  public FileSynchronizerInfo getOutput()
  {
  	
  	return output;
  	
  }

	@Override
	public String toString() 
	{
		
		// The display string is the shared JobDef constant, so renaming it changes every place
		// that lists this job type.
		return JOBDEF_FILESYNCHRONIZER;
		
	}
	
	/**
	 * Wenn gesetzt, werden die synchronisierten Dateien als ZIP-Datei abgelegt.
	 * @param yes default ist false
	 */
	public void setSaveAsZip(boolean yes)
	{
		
		this.saveAsZip = yes;
		
	}
	
	/**
	 * @return true, wenn die Dateien als ZIP-Datei abgelegt werden sollen.
	 * @see #setSaveAsZip(boolean)
	 */
	public boolean isSaveAsZip()
	{
		
		return saveAsZip;
		
	}

	/**
   * Setzt, wenn die neuen Dateien im Empfangsverzeichnis gespeichert sind
   * die Quell-Dateinamen gelöscht werden sollen.
   * @param deleteSourceFiles
   */
  public void setDeleteSourceFiles(boolean deleteSourceFiles) 
  {
  	
  	this.deleteSourceFiles = deleteSourceFiles;
  	
  }
  
  /**
   * @return true, wenn Quell-Dateinamen gelöscht werden sollen
   */
  public boolean isDeleteSourceFiles() 
  {
  	
  	return this.deleteSourceFiles;
  	
  }
	
  public void setDeleteOldFilesFromSource(boolean deleteOldFiles)
  {
  	
  	this.deleteOldFilesFromSource = deleteOldFiles;

  }
  
  /**
   * 
   * @return true, wenn alte Dateien im Quellverzeichnis nicht mehr gehalten werden sollen
   */
  public boolean isDeleteOldFilesFromSource() 
  {
  	
  	return this.deleteOldFilesFromSource;
  	
  }

  public void setDeleteFilesOlderThan(long deleteFilesOlderThan)
  {
  	
  	this.deleteFilesOlderThan = deleteFilesOlderThan;

  }
  
  public long getDeleteFilesOlderThan() 
  {
  	
  	return this.deleteFilesOlderThan;
  	
  }

  /**
   * Resultierendes ZIP-File [Ziel]-/User_Task_Name.zip.
   * @return true, wenn Name des Zip-Files gesetzt werden soll
   */
  public boolean isZipSetName() {
	  return zipSetName;
  }

  /**
   * Resultierendes ZIP-File [Ziel]-/User_Task_Name.zip.
   * @param zipSetName
   */
  public void setZipSetName(boolean zipSetName) {
	  this.zipSetName = zipSetName;
  }

  /**
   * Resultierendes ZIP-File [Ziel]-/User_Task_Name.zip.
   * @return zipName
   */
  public String getZipName() {
	  return zipName;
  }

  /**
   * Resultierendes ZIP-File [Ziel]-/User_Task_Name.zip
   * @param zipName
   */
  public void setZipName(String zipName) {
	  this.zipName = zipName;
  }

	/**
	 * Resultierendes ZIP-File [Ziel]-/yyyyMMdd_HHmmss.zip.
	 * @return true, wenn das Zip Timestamp haben soll
	 */
	public boolean isZipTimestamp() {
		return zipTimestamp;
	}

	/**
	 * Resultierendes ZIP-File [Ziel]-/yyyyMMdd_HHmmss.zip.
	 * @param zipSetName
	 */
	public void setZipTimestamp(boolean zipSetName) {
		// The parameter sets the timestamp flag despite its name.
		this.zipTimestamp = zipSetName;
	}

	/**
	 * Auswahl der verzeichnise, die das ZIP erhalten
	 * 0 = alle
	 * 1 = nur Text
	 * 2 = nur BIN
	 * @return zipDouble
	 */
	public int getZipDouble() {
		return zipDouble;
	}

	/**
	 * Auswahl der verzeichnise, die das ZIP erhalten
	 * 0 = alle
	 * 1 = nur Text
	 * 2 = nur BIN
	 *
	 * @param zipDouble
	 *
	 */
	public void setZipDouble(int zipDouble) {
		this.zipDouble = zipDouble;
	}

}
