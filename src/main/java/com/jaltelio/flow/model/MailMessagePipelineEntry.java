/*
 * Tracks delivery of one mail in a MongoDB-backed record: the message UID, subject, sender and
 * recipients, a free-text send log, and attempt bookkeeping. Each addSendAttempt call increments
 * the counter and records the given time as the latest attempt, so those two values always change
 * together. The STATE constants give the numeric codes for pending, OK and error.
 */
package com.jaltelio.flow.model;

import java.util.ArrayList;
import java.util.Date;

import org.bson.types.ObjectId;
import org.mongodb.morphia.annotations.Id;

public class MailMessagePipelineEntry {

	// Database ID
	@Id
	private ObjectId _id;
	
	// Message UID
	private String messageUID = null;
	
	// Subject
	private String subject = null;
	
	// Sender
	private String sender = null;
	
	// Recipients
	private ArrayList<String> recipients = new ArrayList<String>();
	
	// Send Log
	private ArrayList<String> sendLog = new ArrayList<String>();
	
	// Send Attempts
	private int sendAttempts = 0;

	// Last Send Attempt
	private Date lastSendAttempt = null;
	
	// Creation Date
	private Date creationDate = null;
	
	// STATES
	public static int STATE_PENDING = 0;
	public static int STATE_OK = 1;
	public static int STATE_ERROR = 2;
	
	public void setMessageUID(String messageUID) {
		this.messageUID = messageUID;
	}

	public String getMessageUID() {
		return messageUID;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}
	
	public String getSubject() {
		return subject;
	}
	
	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getSender() {
		return sender;
	}

	/**
	 * Stores the caller's list itself, not a copy, so later changes to that list show up in this
	 * entry.
	 */
	public void setRecipients(ArrayList<String> recipients) {
		this.recipients = recipients;
	}

	public ArrayList<String> getRecipients() {
		return recipients;
	}
	
	/**
	 * Entries are appended in call order and are never trimmed here.
	 */
	public void addSendLogEnty(String sendLogEntry) {
		this.sendLog.add(sendLogEntry);
	}
	
	public ArrayList<String> getSendLog() {
		return sendLog;
	}
	
	/**
	 * Example: two calls leave sendAttempts at 2 and lastSendAttempt at the date passed to the
	 * second call. No method sets or resets the counter directly.
	 */
	public void addSendAttempt(Date attemptDate) {
		sendAttempts++;
		lastSendAttempt = attemptDate;
	}
	
	public int getSendAttempts() {
		return sendAttempts;
	}
	
	public Date getLastSendAttempt() {
		return lastSendAttempt;
	}
	
	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}
	
	public Date getCreationDate() {
		return creationDate;
	}
	
}
