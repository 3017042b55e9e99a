/*
 * Abstract node of an import/export tree. Each entry carries a name, a type code, a value and a
 * default value, a form field ID, a random UID, a repeatable flag, child entries and attribute
 * strings. The getters return the live child and attribute lists, so callers such as
 * ImExportDataModel edit the tree in place. toQualifiedString renders the name and attributes as
 * an opening tag.
 */
package com.jaltelio.form.imexport;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

public abstract class ImExportDataEntry implements Serializable
{
	/**
	 * Type codes compared against getType; the no-argument constructor leaves the type at -1,
	 * which matches none of them.
	 */
	public static int TYPE_DATAFIELD = 0;
	public static int TYPE_DATAGROUP = 1;
	public static int TYPE_ATTRIBUTE = 2;
	
	private String name = new String();
	private String defaultValue = new String();
	private String formFieldID = new String();
	private String formFieldUID = new String();
	/**
	 * Each instance gets its own random UUID at construction, and no setter changes it;
	 * ImExportDataModel.updateEntry locates entries by this string.
	 */
	private String uID = UUID.randomUUID().toString();
	private String value = new String();
	private boolean repeatable = false;
	
	private ArrayList<ImExportDataEntry> entries = new ArrayList<ImExportDataEntry>();
	private int nType = -1;
	
	private ArrayList<String> attributes = new ArrayList<String>();
	
	public ImExportDataEntry()
	{
	}
	
	public String getFormFieldID()
	{
		return formFieldID;
	}
	public void setFormFieldID(String formFieldID)
	{
		this.formFieldID = formFieldID;
	}
	
	public String getValue()
	{
		return value;
	}
	public void setValue(String value)
	{
		this.value = value;
	}
	
	public ImExportDataEntry(String name, int type)
	{
		this.name = name; 
		nType = type; 
	}
	
	public void setType(int type)
	{
		nType = type; 
	}
	
	public int getType()
	{
		return nType; 
	}
	
	public void setName(String name)
	{
		this.name = name; 
	}
	
	public String getName()
	{
		return name; 
	}
	
	public String getDefaultValue()
	{
		return defaultValue; 
	}

	public void setDefaultValue(String defaultValue)
	{
		this.defaultValue = defaultValue; 
	}
	
	public void addEntry(ImExportDataEntry entry)
	{
		entries.add(entry);
	}
	
	public void removeEntry(ImExportDataEntry entry)
	{
		entries.remove(entry);
	}
	
	public ArrayList<ImExportDataEntry> getEntries()
	{
		return entries; 
	}
	
	public void setEntries(ArrayList<ImExportDataEntry> entries)
	{
		this.entries = entries; 
	}
	
	public String toString()
	{
		return getName();
	}
	
	/**
	 * Builds an opening tag from the name and each non-null attribute string, separated by spaces,
	 * with no closing tag: name "person" after addAttribute("id","7") yields <person id=7>. A null
	 * attribute list gives just the name in angle brackets.
	 */
	public String toQualifiedString() throws Exception
	{
		StringBuffer sbString = new StringBuffer();
		
		sbString.append("<");
		sbString.append(getName());
				
		if(attributes != null)
		{
			Iterator<String> attributeIterator = attributes.iterator();
			while(attributeIterator.hasNext())
			{
				String sAttribute = attributeIterator.next();
				if(sAttribute != null)
				{
					sbString.append(" ");
					sbString.append(sAttribute);
				}
			}
		}
		
		sbString.append(">");
		
		return sbString.toString();
	}
	
	/**
	 * Stores the pair as one raw name=value string with no quoting or escaping, and keeps
	 * duplicates.
	 */
	public void addAttribute(String name, String value)
	{
		attributes.add(name+"="+value);
	}
	
	public void setAttributes(ArrayList<String> attributes)
	{
		this.attributes = attributes;
	}
	
	public ArrayList<String> getAttributes()
	{
		return attributes;
	}
	/**
	 * 
	 * @return UUID as String
	 */
	public String getUID()
	{
		return uID;
	}

	public boolean isRepeatable()
	{
		return repeatable;
	}

	public void setRepeatable(boolean repeatable)
	{
		this.repeatable = repeatable;
	}
	
}
