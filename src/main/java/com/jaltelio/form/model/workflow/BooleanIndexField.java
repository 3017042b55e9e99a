/*
 * Holds one boolean index entry under a Morphia ObjectId key: a label and a data field name, both
 * marked for indexing, and a Boolean value. It extends IndexField, and its setters and getters
 * only store and return these fields.
 */
package com.jaltelio.form.model.workflow;

import org.bson.types.ObjectId;
import org.mongodb.morphia.annotations.Id;
import org.mongodb.morphia.annotations.Indexed;
import org.mongodb.morphia.annotations.Property;

public class BooleanIndexField extends IndexField
{
	@Id
	private ObjectId _id;
	@Indexed
	private String label = null;
	@Indexed
	private String datafieldName = null;
	/**
	 * A boxed Boolean, so null stays distinct from false; unboxing what getValue returns without a
	 * null check throws NullPointerException.
	 */
	@Property
	private Boolean value = null;
	
	public void set_id(ObjectId _id)
	{
		this._id = _id;
	}
	
	public ObjectId getId()
	{
		return _id;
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

	public void setValue(Boolean value)
	{
		this.value = value;
	}

	public Boolean getValue()
	{
		return this.value;
	}
}
