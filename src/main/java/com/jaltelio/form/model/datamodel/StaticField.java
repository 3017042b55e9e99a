package com.jaltelio.form.model.datamodel;

import java.io.Serializable;

/**
 * Named element of the data model that carries no form value.
 */
public class StaticField extends DataModelEntry implements Serializable {
	private String name = new String();

	public StaticField() {
		super();
		// The type is fixed here, so a DataModelEntry can be recognised as a static field.
		super.setType(DataModelEntry.TYPE_STATICFIELD);
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}
}
