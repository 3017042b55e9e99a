/*
 * Holds the details of one attachment being edited in plain mutable fields: its domain, form UID,
 * file name, the form's visible name and two times. It renders them as a single tab-separated
 * line. No setter checks its argument, so each getter returns whatever was last set, including
 * null or zero.
 */
package com.jaltelio.form.utilities;

/**
 * Data-Object to store information about a currently edit attachment file
 */
public class AttachmentEditInfo {
	
	/*
	 * private members
	 */
	private String domainName = null;
	
	private String formUID = null;
	
	private String fileName = null;
	
	/**
	 * Both times are milliseconds since the epoch, since toString hands them directly to
	 * java.util.Date; the default of zero is formatted like any other value.
	 */
	private long startTime = 0;
	
	private long modificationTime = 0;
	
	private String visibleFormName = null;
	
	public AttachmentEditInfo() {}
	
	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}
	
	public String getDomainName() {
		return domainName;
	}
	
	public void setFormUID(String formUID) {
		this.formUID = formUID;
	}
	
	public String getFormUID() {
		return formUID;
	}
	
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	public String getFileName() {
		return fileName;
	}
	
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	
	public long getStartTime() {
		return startTime;
	}
	
	public void setModificationTime(long modificationTime) {
		this.modificationTime = modificationTime;
	}
	
	public long getModificationTime() {
		return modificationTime;
	}
	
	public void setVisibleFormName(String visibleFormName) {
		this.visibleFormName = visibleFormName;
	}
	
	public String getVisibleFormName() {
		return visibleFormName;
	}
	
	/**
	 * Joins visible name, file name, start time as "created" and modification time as "modified"
	 * with tabs. Times are formatted day.month.year hour:minute:second in the default time zone,
	 * and a null name appends the text null.
	 */
	public String toString() {
		// Creating date-time formatter
		java.text.SimpleDateFormat dateTimeFormat = new java.text.SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		// Building string buffer
		StringBuffer stringRepresentation = new StringBuffer();
		stringRepresentation.append(visibleFormName);
		stringRepresentation.append("\t");
		stringRepresentation.append("file ");
		stringRepresentation.append(fileName);
		stringRepresentation.append("\t");
		stringRepresentation.append("created ");
		stringRepresentation.append(dateTimeFormat.format(new java.util.Date(startTime)));
		stringRepresentation.append("\t");
		stringRepresentation.append("modified ");
		stringRepresentation.append(dateTimeFormat.format(new java.util.Date(modificationTime)));
		// return string buffer as string
		return stringRepresentation.toString();
	}

}
