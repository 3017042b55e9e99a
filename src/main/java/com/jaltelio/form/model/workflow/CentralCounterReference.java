/*
 * Records one number drawn from a counter: the counter's ObjectId and name, the raw number, its
 * decorated text, a timestamp, the owning document UID and a status code. Status starts at
 * STATUS_UNKNOWN (0), and the setters store values without checking them.
 */
package com.jaltelio.form.model.workflow;

import java.util.Date;

import org.bson.types.ObjectId;
import org.mongodb.morphia.annotations.Id;

public class CentralCounterReference
{
	@Id
	private ObjectId id; 
	private ObjectId counterId;
	private String name = null;
	private long counter = 0L;
	/**
	 * Stored beside the raw number; nothing here derives one from the other, so callers must set
	 * both.
	 */
	private String decoratedCounter = null;
	private Date timestamp = null;
	private int status = 0;
	private String documentUID = null;
	
	/**
	 * Status codes for the status field: 0 unknown, 1 valid, 2 transformed, 3 deleted. setStatus
	 * accepts any int, not only these.
	 */
	public static int STATUS_UNKNOWN = 0;
	public static int STATUS_VALID = 1;
	public static int STATUS_TRANSFORMED = 2;
	public static int STATUS_DELETED = 3;
	
	public CentralCounterReference()
	{
		
	}
	
	public void setCounterId(ObjectId counterId)
	{
		this.counterId = counterId;
	}
	
	public ObjectId getCounterId()
	{
		return this.counterId;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public String getName()
	{
		return this.name;
	}
		
	public void setCounter(long counter)
	{
		this.counter = counter;
	}
	
	public long getCounter()
	{
		return this.counter;
	}
	
	public void setDecoratedCounter(String decoratedCounter)
	{
		this.decoratedCounter = decoratedCounter;
	}
	
	public String getDecoratedCounter()
	{
		return this.decoratedCounter;
	}
	
	public void setTimestamp(Date timestamp)
	{
		this.timestamp = timestamp;
	}
	
	public Date getTimestamp()
	{
		return this.timestamp;
	}
	
	public void setStatus(int status)
	{
		this.status = status;
	}
	
	public int getStatus()
	{
		return this.status;
	}
	
	public void setDocumentUID(String documentUID)
	{
		this.documentUID = documentUID;
	}
	
	public String getDocumentUID()
	{
		return this.documentUID;
	}
}
