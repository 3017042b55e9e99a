/*
 * Holds an ordered list of DatafieldValue objects. It adds and removes entries and can filter out
 * those whose getCurrent flag is set.
 */
package com.jaltelio.form.model;

import java.util.Iterator;
import java.util.Vector;

public class ValueSet {
	private Vector<DatafieldValue> values			= new Vector<DatafieldValue>();
	
	public ValueSet() {
		
	}
	
	public void addValue(DatafieldValue value) {
		this.values.addElement(value);
	}
	
	public void removeValue(DatafieldValue value) {
		this.values.remove(value);
	}
	
	/**
	 * Returns the live Vector, so changes by callers alter this set.
	 */
	public Vector<DatafieldValue> getValues() {
		return this.values;
	}
	
	/**
	 * Builds a new Vector in insertion order; an empty set or one with no current values gives an
	 * empty result.
	 */
	public Vector<DatafieldValue> getCurrentValues() {
		Vector<DatafieldValue> currentValues = new Vector<DatafieldValue>();
		
		Iterator<DatafieldValue> iValues = this.getValues().iterator();
		while (iValues.hasNext()) {
			DatafieldValue value = iValues.next();
			if (value.getCurrent()) {
				currentValues.add(value);
			}
		}
		
		return currentValues;
	}
}
