/*
 * Keeps a named counter with prefix, suffix, number format and current count, plus a list of
 * template UIDs and a table mapping each template UID to a data field reference. addTemplateUID
 * and dropTemplateUID write the list and the table together, and getDatafieldReference reads the
 * table. The count starts at 0 and changes only through setCounter; nothing here increments it or
 * applies the prefix, suffix or format.
 */
package com.jaltelio.form.model.workflow;

import java.util.ArrayList;
import java.util.Hashtable;

import org.bson.types.ObjectId;
import org.mongodb.morphia.annotations.Id;

public class CentralCounter
{
	@Id
	private ObjectId id; 
	private String name = null;
	private String prefix = null;
	private String suffix = null;
	private String numberFormat = null;
	private long counter = 0L;
	private ArrayList<String> templateUIDs = new ArrayList<String>();
	private Hashtable<String, String> templateDatafieldHashtable = new Hashtable<String, String>();
	
	public CentralCounter()
	{
		
	}
	
	public void set_id(ObjectId id)
	{
		this.id = id;
	}
	
	public ObjectId getId()
	{
		return this.id;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public String getName()
	{
		return this.name;
	}
	
	public void setPrefix(String prefix)
	{
		this.prefix = prefix;
	}
	
	public String getPrefix()
	{
		return this.prefix;
	}
	
	public void setSuffix(String suffix)
	{
		this.suffix = suffix;
	}
	
	public String getSuffix()
	{
		return this.suffix;
	}
	
	public void setNumberFormat(String numberFormat)
	{
		this.numberFormat = numberFormat;
	}
	
	public String getNumberFormat()
	{
		return this.numberFormat;
	}
	
	public void setCounter(long counter)
	{
		this.counter = counter;
	}
	
	public long getCounter()
	{
		return this.counter;
	}
	
	public void addTemplateUID(String templateUID, String datafieldReference)
	{
		// Adding the same UID twice puts it in the list twice, while the table keeps only the
		// latest reference for it.
		this.templateUIDs.add(templateUID);
		// Hashtable rejects null keys and values, so a null UID or reference throws
		// NullPointerException here, after the UID has already been appended to the list above.
		this.templateDatafieldHashtable.put(templateUID, datafieldReference);
	}
	
	public ArrayList<String> getTemplateUIDs()
	{
		// Returns the live list, so callers that change it bypass the table.
		return this.templateUIDs;
	}
	
	public void dropTemplateUID(String templateUID)
	{
		// ArrayList.remove(Object) drops only the first equal entry, so after two adds and one
		// drop the UID is still listed once while its table entry is gone.
		this.templateUIDs.remove(templateUID);
		this.templateDatafieldHashtable.remove(templateUID);
	}
	
	public String getDatafieldReference(String templateUID)
	{
		// Returns null for a UID never added or already dropped.
		return this.templateDatafieldHashtable.get(templateUID);
	}
}
