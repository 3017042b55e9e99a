package com.jaltelio.form.model.datamodel;

import java.io.Serializable;

/**
 * Named group of the data model; its entries are the fields and groups below it.
 */
public class Datagroup extends DataModelEntry implements Serializable {
	private String name = new String();

	public Datagroup() {
		super();
		// The type is fixed here, so code that sees only a DataModelEntry can tell a group from a
		// field.
		super.setType(DataModelEntry.TYPE_DATAGROUP);
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}
}
