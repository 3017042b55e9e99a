/*
 * Serializable description of one outgoing mail: a string UID, sender, subject, formatted and
 * plain bodies, reply-to addresses, raw attachment bytes and three recipient lists. Callers pick a
 * recipient list with the RECIPIENT, RECIPIENT_CC or RECIPIENT_BCC code. addRecipient and
 * getRecipients share the same mapping, so reading with a code returns what was added with that
 * code.
 */
package com.jaltelio.flow.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MailMessage implements Serializable {

	// Unique ID
	private String uid = null;
	
	// Recipients
	private ArrayList<String> recipients = new ArrayList<String>();
	private ArrayList<String> ccRecipients = new ArrayList<String>();
	private ArrayList<String> bccRecipients = new ArrayList<String>();

	// Reply to adresses
	private ArrayList<String> replyToAdresses = new ArrayList<String>();

	// Sender
	private String sender = null;
	
	// Subject
	private String subject = null;
	
	// Formatted Message
	private String formattedMessage = null;
	
	// Plain Message
	private String plainMessage = null;

	// Attachments
	private ArrayList<byte[]> attachments = new ArrayList<byte[]>();

	// Recipient types
	public static int RECIPIENT = 0;
	public static int RECIPIENT_CC = 1;
	public static int RECIPIENT_BCC = 2;

	public void setUID(String uid) {
		this.uid = uid;
	}

	public String getUID() {
		return uid;
	}

	/**
	 * Defaults to the RECIPIENT list.
	 */
	public void addRecipient(String recipient) {
		this.addRecipient(recipient, MailMessage.RECIPIENT);
	}

	/**
	 * A type code other than 0, 1 or 2 matches no branch, and the address is dropped without any
	 * error.
	 */
	public void addRecipient(String recipient, int recipientType) {
		if (recipientType == MailMessage.RECIPIENT) {
			recipients.add(recipient);
		} else if (recipientType == MailMessage.RECIPIENT_CC) {
			ccRecipients.add(recipient);
		} else if (recipientType == MailMessage.RECIPIENT_BCC) {
			bccRecipients.add(recipient);
		}

	}

	/**
	 * Returns the live list for the given code, so adding through it also works; an unknown code
	 * gives null rather than an empty list.
	 */
	public ArrayList<String> getRecipients(int recipientType) {
		if (recipientType == MailMessage.RECIPIENT) {
			return recipients;

		} else if (recipientType == MailMessage.RECIPIENT_CC) {
			return ccRecipients;

		} else if (recipientType == MailMessage.RECIPIENT_BCC) {
			return bccRecipients;
		}
		return null;
	}

	public void addReplyToAdress(String replyToAdress) {
		replyToAdresses.add(replyToAdress);
	}

	public ArrayList<String> getReplyToAdresses() {
		return replyToAdresses;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getSender() {
		return sender;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getSubject() {
		return subject;
	}

	public void setFormattedMessage(String formattedMessage) {
		this.formattedMessage = formattedMessage;
	}

	public String getFormattedMessage() {
		return formattedMessage;
	}

	public void setPlainMessage(String plainMessage) {
		this.plainMessage = plainMessage;
	}

	public String getPlainMessage() {
		return plainMessage;
	}

	/**
	 * Attachments are bare byte arrays with no names or content types, kept in insertion order.
	 */
	public void addAttachment(byte[] attachment) {
		this.attachments.add(attachment);
	}

	public ArrayList<byte[]> getAttachments() {
		return attachments;
	}

}
