package com.jaltelio.form.entity;

import java.util.ArrayList;

/**
 * Describes an entity class (package, class name, fields) that EntityFactory turns into Java
 * source.
 */
public class EntityDescriptor {

	private String packageName = null;
	private String className = null;
	/**
	 * Never null. It starts empty and keeps the order of addField.
	 */
	private ArrayList<EntityFieldDescriptor> fields = new ArrayList<EntityFieldDescriptor>();

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getPackageName() {
		return this.packageName;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getClassName() {
		return this.className;
	}

	/**
	 * Neither duplicates nor null are rejected.
	 */
	public void addField(EntityFieldDescriptor field) {
		this.fields.add(field);
	}

	/**
	 * The live list; clearing it removes the fields of this descriptor.
	 */
	public ArrayList<EntityFieldDescriptor> getFields() {
		return this.fields;
	}
}
