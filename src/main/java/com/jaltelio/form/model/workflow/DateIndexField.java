/*
 * Holds one date index entry: a label and a data field name marked for indexing, the Date value,
 * and the same instant in epoch milliseconds. Both setValue overloads go through the Date setter,
 * so value and dateInMillis are always written together.
 */
package com.jaltelio.form.model.workflow;

import com.jaltelio.flow.utilities.MongoObjectIDSerializer;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Date;

import org.bson.types.ObjectId;
import org.mongodb.morphia.annotations.Id;
import org.mongodb.morphia.annotations.Indexed;
import org.mongodb.morphia.annotations.Property;

public class DateIndexField extends IndexField
{
	@Id
	private ObjectId _id;
	@Indexed
	private String label = null;
	@Indexed
	private String datafieldName = null;
	@Property
	private Date value = null;
	/**
	 * Equals value.getTime() while a date is set; 0 stands both for no date and for the epoch
	 * itself, so 0 alone can't tell the two apart.
	 */
	private long dateInMillis = 0;
	
	public DateIndexField()
	{
		
	}
	
	@JsonSerialize(using = MongoObjectIDSerializer.class) 
	public void set_id(ObjectId _id)
	{
		this._id = _id;
	}
	
	@JsonSerialize(using = MongoObjectIDSerializer.class) 
	public ObjectId getId()
	{
		return this._id;
	}
	
	public void setLabel(String label)
	{
		this.label = label;
	}
	
	public String getLabel()
	{
		return this.label;
	}
	
	public void setDatafieldName(String datafieldName)
	{
		this.datafieldName = datafieldName;
	}
	
	public String getDatafieldName()
	{
		return this.datafieldName;
	}
	
	/**
	 * A null value sets dateInMillis to 0.
	 */
	public void setValue(Date value)
	{
		this.value = value;
		this.dateInMillis = (value == null) ? 0 : value.getTime();
	}
	
	/**
	 * A value set through the IndexField type lands in the fields above as well.
	 */
	@Override
	public void setValue(Object value)
	{
		// The cast throws ClassCastException for any non-Date object; null passes the cast and
		// clears both fields.
		setValue((Date)value);
	}
	
	public Date getValue()
	{
		return this.value;
	}
}
