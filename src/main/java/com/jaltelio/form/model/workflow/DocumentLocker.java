/*
 * Morphia entity recording a lock on one content UID: who holds it, when it was taken and a
 * session UID, with contentUID indexed for lookup. The three-argument constructor leaves
 * sessionUID null, so it has to be set separately; nothing here checks or expires a lock.
 */
package com.jaltelio.form.model.workflow;

import java.util.Date;

import org.bson.types.ObjectId;
import org.mongodb.morphia.annotations.Entity;
import org.mongodb.morphia.annotations.Id;
import org.mongodb.morphia.annotations.Indexed;

@Entity
public class DocumentLocker 
{
	@Id
	private ObjectId id;
	@Indexed
	private String contentUID = null;
	private String lockedBy = null;
	private Date lockDate = null;
	private String sessionUID = null; 
	
	public DocumentLocker()
	{
		
	}
	
	public DocumentLocker(String contentUID, String lockedBy, Date lockDate)
	{
		this.contentUID = contentUID;
		this.lockedBy = lockedBy;
		this.lockDate = lockDate;
	}
	
	public void setContentUID(String contentUID)
	{
		this.contentUID = contentUID;
	}
	
	public String getContentUID()
	{
		return this.contentUID;
	}
	
	public void setLockedBy(String lockedBy)
	{
		this.lockedBy = lockedBy;
	}
	
	public String getLockedBy()
	{
		return this.lockedBy;
	}
	
	public void setLockDate(Date lockDate)
	{
		this.lockDate = lockDate;
	}
	
	public Date getLockDate()
	{
		return this.lockDate;
	}
	
	public void setSessionUID(String sessionUID)
	{
		this.sessionUID = sessionUID;
	}
	
	public String getSessionUID()
	{
		return this.sessionUID;
	}
	
}
