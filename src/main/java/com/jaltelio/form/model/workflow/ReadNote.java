/*
 * Stored entity that records a content UID together with a reader, plus an optional folder UID,
 * all three indexed for lookup.
 */
package com.jaltelio.form.model.workflow;

import org.bson.types.ObjectId;
import org.mongodb.morphia.annotations.Entity;
import org.mongodb.morphia.annotations.Id;
import org.mongodb.morphia.annotations.Indexed;

@Entity
public class ReadNote {

	@Id
	private ObjectId id;
	
	@Indexed
	private String contentUID = null;
	
	@Indexed
	private String readBy = null;
	
	@Indexed
	private String folderUID = null;
	
	public ReadNote () {
		// nothing to do
	}
	
	/**
	 * folderUID stays null until setFolderUID is called.
	 */
	public ReadNote (String contentUID, String readBy) {
		this.contentUID = contentUID;
		this.readBy = readBy;
	}
	
	public void setContentUID (String contentUID) {
		this.contentUID = contentUID;
	}
	
	public String getContentUID () {
		return this.contentUID;
	}
	
	public void setReadBy (String readBy) {
		this.readBy = readBy;
	}
	
	public String getReadBy () {
		return this.readBy;
	}
	
	public void setFolderUID (String folderUID) {
		this.folderUID = folderUID;
	}
	
	public String getFolderUID () {
		return this.folderUID;
	}
}
