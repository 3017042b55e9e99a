package com.jaltelio.transport.def;

/**
 * definiert einen job im watcher-manager und wird nur für ein eindeutiges mapping von bundle und bundlename verwendet.
 * auch zur datenübertragung.
 *
 */
public class WatcherDefinitionSet {

	private int nBundleNumber = 0;
	private String sBundleName = new String();
	private int watchType = 0;
	/**
	 * The default polling interval is 10000 ms (10 s); it matters only for WATCHTYPE_POLLING.
	 */
	private long pollingIntervall = 10000l;
	/**
	 * Both folders stay null until set, so callers must handle null as well as "".
	 */
	private String folderToObserve = null;
	private String backupFolder = null;
	/**
	 * Delay in milliseconds, 1000 by default; a long here, while WebDAVReceiverJobDef keeps its
	 * delay as an int.
	 */
	private long delayMilliseconds = 1000;
	private boolean notifyADD = false;
	private boolean notifyRENAME = false;
	private boolean notifyMODIFY = false;
	private boolean notifyREMOVE = false;
	/**
	 * Directories are skipped by default; the other flags start false.
	 */
	private boolean skipDirectories = true;
	private boolean deleteAfterProcessing = false;
	/**
	 * excludeDatatypes switches the filter on or off; excludedDatatypes holds the list as one
	 * unparsed string.
	 */
	private boolean excludeDatatypes = false;
	private String excludedDatatypes = "";
	
	/**
	 * These constants are public static and not final, so they can be reassigned at runtime;
	 * setWatchType does not check against them.
	 */
	public static int WATCHTYPE_DISABLED   = 0;
	public static int WATCHTYPE_FILESYSTEM = 1;
	public static int WATCHTYPE_POLLING    = 2;
	
	
	//**********************************************************************
	//**********************************************************************

	//-----------------------------
	/**
	 * constructor WatcherDefinitionSet
	 */
	public WatcherDefinitionSet() {
	}
	
	//-----------------------------
	/**
	 * constructor WatcherDefinitionSet
	 */
	public WatcherDefinitionSet(int nBundleNumber, String sBundleName) {

		// Only the bundle number and name are set; every other field keeps its default.
		this.nBundleNumber = nBundleNumber;
		this.sBundleName = sBundleName;
	}
	
	//-----------------------------
	/**
	 * method: setBundleNumber
	 */
	public void setBundleNumber(int nBundleNumber) {
	    this.nBundleNumber = nBundleNumber;
	}
	
	
	//-----------------------------
	/**
	 * method: getBundleNumber
	 */
	public int getBundleNumber() {
	    return nBundleNumber;
	}
	
	
	//-----------------------------
	/**
	 * method: setBundleName
	 */
	public void setBundleName(String sBundleName) {
	    this.sBundleName = sBundleName;
	}
	
	
	//-----------------------------
	/**
	 * method: getBundleName
	 */
	public String getBundleName() {
	    return sBundleName;
	}


	//-----------------------------
	/**
	 * method: setWatchType
	 * @param watchType
	 */
	public void setWatchType(int watchType) {
		// Any int is accepted, including values other than the three WATCHTYPE constants.
		this.watchType = watchType;
	    
	}


	//-----------------------------
	/**
	 * method: getWatchType
	 * @return int: 
	 */
	public int getWatchType() {
		return watchType;
	}


	//-----------------------------
	/**
	 * method: setPollingIntervallMillis
	 * @param pollingIntervall
	 */
	public void setPollingIntervallMillis(long pollingIntervall) {
		// No lower bound is checked, so 0 or a negative value is stored as given.
		this.pollingIntervall = pollingIntervall;
	    
	}


	//-----------------------------
	/**
	 * method: getPollingIntervallMillis
	 * @return long: 
	 */
	public long getPollingIntervallMillis() {
		return pollingIntervall;
	}


	//-----------------------------
	/**
	 * method: setFolderToObserve
	 * @param folderToObserve
	 */
	public void setFolderToObserve(String folderToObserve) {
		this.folderToObserve = folderToObserve;
	}


	//-----------------------------
	/**
	 * method: getFolderToObserve
	 * @return String: 
	 */
	public String getFolderToObserve() {
		return folderToObserve;
	}


	//-----------------------------
	/**
	 * method: setBackupFolder
	 * @param backupFolder
	 */
	public void setBackupFolder(String backupFolder) {
		this.backupFolder = backupFolder;
	}


	//-----------------------------
	/**
	 * method: getBackupFolder
	 * @return String: 
	 */
	public String getBackupFolder() {
		return backupFolder;
	}


	//-----------------------------
	/**
	 * method: setDelayMilliseconds
	 * @param delayMilliseconds
	 */
	public void setDelayMilliseconds(long delayMilliseconds) {
		this.delayMilliseconds = delayMilliseconds;
	    
	}


	//-----------------------------
	/**
	 * method: getDelayMilliseconds
	 * @return long: 
	 */
	public long getDelayMilliseconds() {
		return delayMilliseconds;
	}


	//-----------------------------
	/**
	 * method: setNotifyADD
	 * @param notifyADD
	 */
	public void setNotifyADD(boolean notifyADD) {
		this.notifyADD = notifyADD;
	    
	}


	//-----------------------------
	/**
	 * method: getNotifyADD
	 * @return boolean: 
	 */
	public boolean getNotifyADD() {
		return notifyADD;
	}


	//-----------------------------
	/**
	 * method: setNotifyRENAME
	 * @param notifyRENAME
	 */
	public void setNotifyRENAME(boolean notifyRENAME) {
		this.notifyRENAME = notifyRENAME;
	    
	}


	//-----------------------------
	/**
	 * method: getNotifyRENAME
	 * @return boolean: 
	 */
	public boolean getNotifyRENAME() {
		return notifyRENAME;
	}


	//-----------------------------
	/**
	 * method: setNotifyMODIFY
	 * @param notifyMODIFY
	 */
	public void setNotifyMODIFY(boolean notifyMODIFY) {
		this.notifyMODIFY = notifyMODIFY;
	    
	}


	//-----------------------------
	/**
	 * method: getNotifyMODIFY
	 * @return boolean: 
	 */
	public boolean getNotifyMODIFY() {
		return notifyMODIFY;
	}


	//-----------------------------
	/**
	 * method: setNotifyREMOVE
	 * @param notifyREMOVE
	 */
	public void setNotifyREMOVE(boolean notifyREMOVE) {
		this.notifyREMOVE = notifyREMOVE;
	    
	}


	//-----------------------------
	/**
	 * method: getNotifyREMOVE
	 * @return boolean: 
	 */
	public boolean getNotifyREMOVE() {
		return notifyREMOVE;
	}


	//-----------------------------
	/**
	 * method: setSkipDirectories
	 * @param skipDirectories
	 */
	public void setSkipDirectories(boolean skipDirectories) {
		this.skipDirectories = skipDirectories;
	    
	}


	//-----------------------------
	/**
	 * method: getSkipDirectories
	 * @return boolean: 
	 */
	public boolean getSkipDirectories() {
		return skipDirectories;
	}


	//-----------------------------
	/**
	 * method: setDeleteAfterProcessing
	 * @param deleteAfterProcessing
	 */
	public void setDeleteAfterProcessing(boolean deleteAfterProcessing) {
		this.deleteAfterProcessing = deleteAfterProcessing;
	    
	}


	//-----------------------------
	/**
	 * method: getDeleteAfterProcessing
	 * @return boolean: 
	 */
	public boolean getDeleteAfterProcessing() {
		return deleteAfterProcessing;
	}

	/**
	 * Uses the "is" prefix, while the other boolean getters in this class use "get".
	 */
	public boolean isExcludeDatatypes() {
		return excludeDatatypes;
	}

	public void setExcludeDatatypes(boolean excludeDatatypes) {
		this.excludeDatatypes = excludeDatatypes;
	}

	public String getExcludedDatatypes() {
		return excludedDatatypes;
	}

	public void setExcludedDatatypes(String excludedDatatypes) {
		this.excludedDatatypes = excludedDatatypes;
	}
	
	
}
