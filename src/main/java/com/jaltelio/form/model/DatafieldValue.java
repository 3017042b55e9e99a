/*
 * Holds one value of a named datafield together with where it came from: a type code, datasource
 * and item names, a row id and a data group. It also carries an optional key given as a name, an
 * item name and a value, plus flags for current and overwritten. Instances can be serialized,
 * copied field by field with clone and dumped as text with toString.
 */
package com.jaltelio.form.model;

import java.io.Serializable;

public class DatafieldValue implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;

	private String name							= null;
	/**
	 * May be any object; clone hands the same reference to the copy instead of duplicating it, and
	 * keyValue is treated the same way.
	 */
	private Object value						= null;
	private Object keyValue						= null;
	/**
	 * rowId and type default to 0, so an unset row or type reads the same as an explicit 0.
	 */
	private int rowId							= 0;
	private int type							= 0;
	private String datasourceName				= null;
	private String itemName						= null;
	/**
	 * Protected rather than private, so subclasses and classes in this package can reach it
	 * without the accessors.
	 */
	protected boolean current					= false;
	private String dataGroup					= null;
	private String keyName						= null;
	private String keyItemName					= null;
	private boolean overwritten					= false;
	
	public DatafieldValue()
	{
		
	}
	
	public DatafieldValue(final String sName)
	{
		this.name = sName;
	}
	
	public void setName(final String sName)
	{
		this.name = sName;
	}
	
	public String getName()
	{
		return this.name;
	}
	
	public void setType(final int nType)
	{
		this.type = nType;
	}
	
	public int getType()
	{
		return this.type;
	}
	
	public void setValue(final Object value)
	{
		this.value = value;
	}
	
	public Object getValue()
	{
		return this.value;
	}

	public void setKeyValue(final Object keyValue)
	{
		this.keyValue = keyValue;
	}
	
	public Object getKeyValue()
	{
		return this.keyValue;
	}
	
	public void setDatasourceName(final String datasourceName)
	{
		this.datasourceName = datasourceName;
	}
	
	public String getDatasourceName()
	{
		return this.datasourceName;
	}
	
	public void setItemName(final String itemName)
	{
		this.itemName = itemName;
	}
	
	public String getItemName()
	{
		return this.itemName;
	}
	
	public void setRowId(final int rowId)
	{
		this.rowId = rowId;
	}
	
	public int getRowId()
	{
		return this.rowId;
	}
	
	public void setCurrent(final boolean current)
	{
		this.current = current;
	}
	
	public boolean getCurrent()
	{
		return this.current;
	}
	
	public void setDatagroup(final String datagroup)
	{
		this.dataGroup = datagroup;
	}
	
	public String getDatagroup()
	{
		return this.dataGroup;
	}
	
	public void setKeyName(final String keyName)
	{
		this.keyName = keyName;
	}
	
	public String getKeyName()
	{
		return this.keyName;
	}
	
	public void setKeyItemName(final String keyItemName)
	{
		this.keyItemName = keyItemName;
	}
	
	public String getKeyItemName()
	{
		return this.keyItemName;
	}
	
	public void setOverwritten(final boolean overwritten)
	{
		this.overwritten = overwritten;
	}
	
	public boolean getOverwritten()
	{
		return this.overwritten;
	}
	
	/**
	 * Builds a new DatafieldValue through the setters instead of calling super.clone, so the
	 * result is always exactly of this class. Primitive and String fields end up independent,
	 * while value and keyValue stay shared: replacing the copy's value leaves the original alone,
	 * but mutating a shared value object shows in both.
	 */
	public Object clone()
	{
		DatafieldValue clonedValue	= new DatafieldValue();
		
		clonedValue.setName(getName());
		clonedValue.setType(getType());
		clonedValue.setValue(getValue());
		clonedValue.setKeyValue(getKeyValue());
		clonedValue.setDatasourceName(getDatasourceName());
		clonedValue.setItemName(getItemName());
		clonedValue.setRowId(getRowId());
		clonedValue.setCurrent(getCurrent());
		clonedValue.setDatagroup(getDatagroup());
		clonedValue.setKeyName(getKeyName());
		clonedValue.setKeyItemName(getKeyItemName());
		clonedValue.setOverwritten(getOverwritten());
		
		return clonedValue;
	}
	
	public String toString()
	{
		// Produces six lines joined by CRLF, with the lines after the first starting with a tab,
		// label and value pairs separated by tabs, and a blank line at the end. Null fields print
		// as "null"; for example, a new instance named a begins with "Name: a", a tab and "Type:
		// 0".
		StringBuffer valueToString	= new StringBuffer();
		
		valueToString.append("Name: ");
		valueToString.append(getName());
		valueToString.append("\tType: ");
		valueToString.append(getType());
		valueToString.append("\tValue: ");
		valueToString.append(getValue());
		valueToString.append("\r\n\tKeyValue: ");
		valueToString.append(getKeyValue());
		valueToString.append("\tDatasourceName: ");
		valueToString.append(getDatasourceName());
		valueToString.append("\r\n\tItemName: ");
		valueToString.append(getItemName());
		valueToString.append("\tRowId: ");
		valueToString.append(getRowId());
		valueToString.append("\r\n\tCurrent: ");
		valueToString.append(getCurrent());
		valueToString.append("\tDatagroup: ");
		valueToString.append(getDatagroup());
		valueToString.append("\r\n\tKeyName: ");
		valueToString.append(getKeyName());
		valueToString.append("\tKeyItemName: ");
		valueToString.append(getKeyItemName());
		valueToString.append("\r\n\tOverwritten: ");
		valueToString.append(getOverwritten());
		valueToString.append("\r\n\r\n");
		
		return valueToString.toString();
	}
}
