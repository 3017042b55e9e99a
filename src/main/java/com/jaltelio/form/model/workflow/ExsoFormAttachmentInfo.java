/*
 * Pairs one attachment UID with a hash value string; both stay null after the no-argument
 * constructor and are filled by the two-argument constructor or the setters.
 */
package com.jaltelio.form.model.workflow;

public class ExsoFormAttachmentInfo 
{
	private String attachmentUID = null;
	private String hashValue = null;
	
	public ExsoFormAttachmentInfo()
	{
		
	}
	
	public ExsoFormAttachmentInfo(String attachmentUID, String hashValue)
	{
		this.attachmentUID = attachmentUID;
		this.hashValue = hashValue;
	}
	
	public void setAttachmentUID(String attachmentUID)
	{
		this.attachmentUID = attachmentUID;
	}
	
	public String getAttachmentUID()
	{
		return this.attachmentUID;
	}
	
	public void setHashValue(String hashValue)
	{
		this.hashValue = hashValue;
	}
	
	public String getHashValue()
	{
		return this.hashValue;
	}
}
