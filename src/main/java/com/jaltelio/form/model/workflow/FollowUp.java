/*
 * Stored entity linking a content UID to a follow-up date and an instance string, each kept as
 * given.
 */
package com.jaltelio.form.model.workflow;

import java.util.Date;

import org.bson.types.ObjectId;
import org.mongodb.morphia.annotations.Entity;
import org.mongodb.morphia.annotations.Id;

@Entity
public class FollowUp {
	@Id
	private ObjectId id;
	
	private String contentUID = null;
	private Date date = null;
	private String instance = null;
	
	public FollowUp () {
		// nothing to do
	}
	
	/**
	 * The resubmission arguments fill the fields read back by getFollowUpDate and
	 * getFollowUpInstance.
	 */
	public FollowUp (String contentUID, Date resubmissionDate, String resubmissionInstance) {
		this.contentUID = contentUID;
		this.date = resubmissionDate;
		this.instance = resubmissionInstance;
	}
	
	public void setContentUID (String contentUID) {
		this.contentUID = contentUID;
	}
	
	public String getContentUID () {
		return this.contentUID;
	}
	
	public void setFollowUpDate (Date date) {
		this.date = date;
	}
	
	public Date getFollowUpDate () {
		return this.date;
	}
	
	public void setFollowUpInstance (String instance) {
		this.instance = instance;
	}
	
	public String getFollowUpInstance () {
		return this.instance;
	}
}
