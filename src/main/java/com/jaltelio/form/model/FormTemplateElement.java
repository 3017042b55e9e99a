/*
 * Holds one form element's settings: keyed properties, a default grid width and height, a
 * vertical-fill flag, datafield reference strings and a UID made on demand. FormTemplatePart falls
 * back to the default size when a placement gives none, and finds elements by UID; subclasses seed
 * their defaults in their constructors.
 */
package com.jaltelio.form.model;

import com.jaltelio.form.model.datamodel.Datafield;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;
import java.util.Vector;

public class FormTemplateElement implements Serializable {
	private boolean verticalFill = false;
	/**
	 * Default size in grid cells; both start at 1.
	 */
	private int defaultWidth = 1;
	private int defaultHeight = 1;
	private ElementProperties elementProperties = new ElementProperties();
	private Vector<Datafield> datafields = null;
	private ArrayList<String> datafieldReferences = new ArrayList<String>();
	private String elementUID = null;
	
	/**
	 * The first call stores a random UUID string, so later calls return the same value; after
	 * setElementUID(null) the next call generates a new one.
	 */
	public String getElementUID() {
		if(elementUID==null) {
			elementUID = UUID.randomUUID().toString();
		}
		return elementUID;
	}
	
	public void setElementUID(String set) {
		this.elementUID = set;
	}

	public void addProperty(ElementProperty property) {
		elementProperties.addProperty(property);
	}
	
	public ElementProperty getProperty(String sKey) {
		return elementProperties.getProperty(sKey);
	}
	
	/**
	 * An existing property is changed in place and a missing one is created with false as its
	 * third argument; in both cases it is then passed to addProperty.
	 */
	public void setPropertyValue(String sKey, Object value) {
		ElementProperty elementProperty = elementProperties.getProperty(sKey);
		if(elementProperty==null) {
			elementProperty = new ElementProperty(sKey, value, false);
		} else {
			elementProperty.setValue(value);
		}
		elementProperties.addProperty(elementProperty);
	}
	
	public Object getPropertyValue(String sKey) {
		return elementProperties.getPropertyValue(sKey);
	}
	
	public void setElementProperties(ElementProperties elementProperties) {
		this.elementProperties = elementProperties;
	}
	
	public ElementProperties getElementProperties() {
		return elementProperties;
	}
	
	public Collection<ElementProperty> getProperties() {
		return elementProperties.getProperties();
	}
	
	public void setVerticalFill(boolean bVerticalFill) {
		verticalFill = bVerticalFill;
	}
	
	public boolean getVerticalFill() {
		return verticalFill;
	}
	
	public void setDefaultWidth(int nDefaultWidth) {
		defaultWidth = nDefaultWidth;
	}
	
	public int getDefaultWidth() {
		return defaultWidth;
	}
	
	public void setDefaultHeight(int nDefaultHeight) {
		defaultHeight = nDefaultHeight;
	}
	
	public int getDefaultHeight() {
		return defaultHeight;
	}
	
	public void addDatafieldReference(String datafieldReference) {
		datafieldReferences.add(datafieldReference);
	}
	
	/**
	 * Returns the stored list itself, so changes made by the caller change this element.
	 */
	public ArrayList<String>getDatafieldReferences() {
		return datafieldReferences;
	}
	
	public void removeAllDatafieldReferences() {
		datafieldReferences.clear();
	}
	
	public void setDatafieldReferences(ArrayList<String> set) {
		this.datafieldReferences = set;
	}
}
