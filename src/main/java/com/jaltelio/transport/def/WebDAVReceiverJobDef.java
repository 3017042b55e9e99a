package com.jaltelio.transport.def;

import java.util.ArrayList;

/**
 * definiert einen WebDAV Receiver: überwacht einen WebDAV Ordner auf Ereignisse
 *
 */
public class WebDAVReceiverJobDef extends JobDef {
	private String folderToObserve = null;
	private String backupFolder = null;
	/**
	 * The list is created once and never replaced; clearFileExtensions empties it in place.
	 */
	private ArrayList<String> fileExtensions = new ArrayList<String>();
	private String fileNamePattern = null;
	private String templateUID = null;
	/**
	 * An int in milliseconds, while WatcherDefinitionSet keeps its delay as a long.
	 */
	private int delayMilliseconds = 1000;
	private String imExportModel = "";
	
	//-----------------------------
	/**
	 * constructor WebDAVReceiverJobDef
	 */
	public WebDAVReceiverJobDef() {
		// Every new instance gets this icon and description through the JobDef setters.
		setIcon("earth_network.svg");
		setDescription("erzeugt einen ExsoForm-Vorgang aus einer Datei in WebDAV-Verzeichnis");
	}
	
	//-----------------------------
	/**
	 * @param folderToObserve the folderToObserve to set
	 */
	public void setFolderToObserve(String folderToObserve) {
		this.folderToObserve = folderToObserve;
	}


	//-----------------------------
	/**
	 * @return the folderToObserve
	 */
	public String getFolderToObserver() {
		// The getter is named getFolderToObserver while the setter is setFolderToObserve; callers
		// must use these exact names.
		return folderToObserve;
	}
	
	
	//----------------------------
    /**
     * @param backupFolder the backupFolder to set
     */
    public void setBackupFolder(String backupFolder) {
        this.backupFolder = backupFolder;
    }

    //----------------------------
	/**
	 * @return the backupFolder
	 */
	public String getBackupFolder() {
		return backupFolder;
	}
	
	
	//----------------------------
    /**
     * removes all file extensions
     */
    public void clearFileExtensions() {
    	fileExtensions.clear();
    }
    
    /**
     * @param fileExtension the fileExtension to add
     */
    public void addFileExtension(String fileExtension) {
    	// Duplicates and null are added as given.
    	fileExtensions.add(fileExtension);
    }
	
	/**
	 * @return the fileExtensions
	 */
	public ArrayList<String> getFileExtensions() {
		// Returns the internal list itself, so changes made by a caller change this job.
		return fileExtensions;
	}
	
	
	//----------------------------
	/**
	 * @param fileNamePattern the fileNamePattern to set
	 */
	public void setFileNamePattern(String fileNamePattern) {
	    this.fileNamePattern = fileNamePattern;
	}

	/**
	 * @return the fileNamePattern
	 */
	public String getFileNamePattern() {
	    return fileNamePattern;
	}
	
	
	
	/**
	 * @param delay to set
	 */
	public void setDelayMilliseconds(int delayMilliseconds) {
	    this.delayMilliseconds = delayMilliseconds;
	}

	/**
	 * @return the delay in Milliseconds
	 */
	public int getDelayMilliseconds() {
	    return delayMilliseconds;
	}
	
	
	/**
	 * method: toString
	 * @return String: 
	 */
	public String toString() {
		// toString returns the job type constant, not the field values.
		return JobDef.JOBDEF_WEBDAVRECEIVER;
	}
	
	/**
	 * method: getEditorPanel
	 */
	public String getEditorPanel() {
		// The editor panel is named by its fully qualified class name as a string, so a rename of
		// that class is not caught at compile time.
		return "com.jaltelio.console.view.WebDAVReceiverPanel";
	}

    public void setTemplateUID(String templateUID) {
        this.templateUID = templateUID;
        
    }
    

    public String getTemplateUID() {
        return templateUID;
    }
    
    public String getImExportModel() {
    	return imExportModel;
    }
    
    public void setImExportModel(String imExportModel) {
    	this.imExportModel = imExportModel;
    }
}
