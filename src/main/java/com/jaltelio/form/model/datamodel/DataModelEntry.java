/*
 * Forms one node of the data model tree, with a type code, an ordered list of child entries and a
 * list of "name=value" attribute strings. The base class has no name: setName does nothing and
 * getName returns null, so named subclasses such as Datafield override both. toQualifiedString
 * renders the name and attributes as a tag-like string.
 */
package com.jaltelio.form.model.datamodel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class DataModelEntry implements Serializable {
	public static int TYPE_DATAFIELD			= 0;
	public static int TYPE_DATAGROUP			= 1;
	public static int TYPE_STATICFIELD			= 10;
	public static int TYPE_COMMENT				= 20;

	private ArrayList<DataModelEntry> entries	= new ArrayList<DataModelEntry>();
	/**
	 * -1 matches none of the TYPE_ constants until setType is called.
	 */
	private int nType							= -1;
	private ArrayList<String> attributes 		= new ArrayList<String>();
	
	public DataModelEntry() {
	}
	
	public void setType(int type) {
		this.nType = type;
	}
	
	public int getType() {
		return this.nType;
	}
	
	public void setName(String name) {}
	
	public String getName() {
		return null;
	}
	
	public void addEntry(DataModelEntry entry) throws Exception {
		this.entries.add(entry);
	}

	public void removeEntry(DataModelEntry entry) {
		this.entries.remove(entry);
	}

	/**
	 * Returns the live list that DataModel iterates and that addEntry and removeEntry change.
	 */
	public ArrayList<DataModelEntry> getEntries() {
		return this.entries;
	}

	public String toString() {
		return getName();
	}

	/**
	 * Example: name "amount" with addAttribute("size", "10") gives "<amount size=10>"; null
	 * attribute strings are skipped, and a null list from setAttributes gives just "<amount>".
	 */
	public String toQualifiedString() {
		StringBuffer sbString = new StringBuffer();
		sbString.append("<");
		sbString.append(getName());
		if (attributes != null) {
			Iterator<String> attributeIterator = attributes.iterator();
			while (attributeIterator.hasNext()) {
				String sAttribute = attributeIterator.next();
				if (sAttribute != null) {
					sbString.append(" ");
					sbString.append(sAttribute);
				}
			}
		}
		sbString.append(">");
		return sbString.toString();
	}

	public void addAttribute(String name, String value) {
		this.attributes.add(name + "=" + value);
	}
	
	public void setAttributes(ArrayList<String> attributes) {
		this.attributes = attributes;
	}
	
	public ArrayList<String> getAttributes() {
		return this.attributes;
	}
}
