package com.jaltelio.transport.def;

/**
 * definiert einen job im scheduler und wird nur für die anzeige im scheduler-admin-panel genutzt.<br>
 * eine änderung in diesem data-bean hat auf die rocksql-definition im scheduler keinen einfluss.
 * dieses bean sollte nicht als grundlage für eine änderung im scheduler verwendet werden.
 *
 */
public class SchedulerTaskEntry {

	/**
	 * Starts at 0 and is set only through setBundleNumber; nothing here checks that it names an
	 * existing bundle.
	 */
	private int nBundleNumber = 0;
	private String sBundleName = new String();
	/**
	 * Kept as an int, not a boolean, so any value a caller sets is passed on unchanged.
	 */
	private int nActive = 0;
	/**
	 * The execution dates are plain strings for display; nothing here parses or orders them.
	 */
	private String dNextExec = new String();
	private String dLastExec = new String();
	private String dArchExec = new String();
	/**
	 * Starts as an empty string, so a getter returns "" rather than null until a value is set.
	 */
	private String runningJob = new String();
	private String sStatus = new String();
	/**
	 * Kept as an int like nActive; this class gives no meaning to values other than the default 0.
	 */
	private int isVisible = 0;
	private String sCreator = new String();
	/**
	 * The setters store whatever they get, including null, so "" is only the starting value.
	 */
	private String dCreation = new String();
	
	
	//**********************************************************************
	//**********************************************************************

	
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
	 * method: setActive
	 */
	public void setActive(int nActive) {
	    this.nActive = nActive;
	}
	
	
	//-----------------------------
	/**
	 * method: getActive
	 */
	public int getActive() {
	    return nActive;
	}
	
	
	//-----------------------------
	/**
	 * method: setNextExecutionDate
	 */
	public void setNextExecutionDate(String dNextExec) {
	    this.dNextExec = dNextExec;
	}
	
	
	//-----------------------------
	/**
	 * method: getNextExecutionDate
	 */
	public String getNextExecutionDate() {
	    return dNextExec;
	}
	
	
	//-----------------------------
	/**
	 * method: setLastExecutionDate
	 */
	public void setLastExecutionDate(String dLastExec) {
	    this.dLastExec = dLastExec;
	}
	
	
	//-----------------------------
	/**
	 * method: getLastExecutionDate
	 */
	public String getLastExecutionDate() {
	    return dLastExec;
	}
	
	
	//-----------------------------
	/**
	 * method: setArchExecutionDate
	 */
	public void setArchExecutionDate(String dArchExec) {
	    this.dArchExec = dArchExec;
	}
	
	
	//-----------------------------
	/**
	 * method: getArchExecutionDate
	 */
	public String getArchExecutionDate() {
	    return dArchExec;
	}
	
	
	//-----------------------------
	/**
	 * method: setRunningJob
	 */
	public void setRunningJob(String runningJob) {
	    this.runningJob = runningJob;
	}
	
	
	//-----------------------------
	/**
	 * method: getRunningJob
	 */
	public String getRunningJob() {
	    return runningJob;
	}
	
	
	//-----------------------------
	/**
	 * method: setStatus
	 */
	public void setStatus(String sStatus) {
	    this.sStatus = sStatus;
	}
	
	
	//-----------------------------
	/**
	 * method: getStatus
	 */
	public String getStatus() {
	    return sStatus;
	}
	
	
	//-----------------------------
	/**
	 * method: setVisible
	 */
	public void setVisible(int isVisible) {
	    this.isVisible = isVisible;
	}
	
	
	//-----------------------------
	/**
	 * method: getVisible
	 */
	public int getVisible() {
	    return isVisible;
	}
	
	
	//-----------------------------
	/**
	 * method: setCreator
	 */
	public void setCreator(String sCreator) {
	    this.sCreator = sCreator;
	}
	
	
	//-----------------------------
	/**
	 * method: getCreator
	 */
	public String getCreator() {
	    return sCreator;
	}
	
	
	//-----------------------------
	/**
	 * method: setCreationDate
	 */
	public void setCreationDate(String dCreation) {
	    this.dCreation = dCreation;
	}
	
	
	//-----------------------------
	/**
	 * method: getCreationDate
	 */
	public String getCreationDate() {
	    return dCreation;
	}
}
