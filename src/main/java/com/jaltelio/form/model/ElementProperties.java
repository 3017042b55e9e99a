/*
 * Keeps an element's properties in a Hashtable keyed by name, each an ElementProperty that carries
 * a value and a required flag. A new instance already holds required "name" and "label" entries
 * whose starting values are their own keys. setPropertyValue then updates those entries or adds
 * new ones.
 */
package com.jaltelio.form.model;

import java.io.Serializable;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Set;

public class ElementProperties implements Serializable
{
	private Hashtable<String,ElementProperty> elementProperties	= new Hashtable<String,ElementProperty>();

	public ElementProperties()
	{
		init();
	}

	private void init()
	{
		ElementProperty nameProperty		= new ElementProperty("name","name",true);
		addProperty(nameProperty);
		ElementProperty labelProperty		= new ElementProperty("label","label",true);
		addProperty(labelProperty);
	}

	public void addProperty(ElementProperty property)
	{
		elementProperties.put(property.getName(), property);
	}

	public void setPropertyValue(String sKey, Object value)
	{
		ElementProperty changedProperty	= elementProperties.get(sKey);

		// A new key becomes a non-required property, while an existing one keeps its required flag
		// and only changes its value; a null key throws NullPointerException from the Hashtable.
		if(changedProperty==null)
			changedProperty				= new ElementProperty(sKey, value, false);
		else
			changedProperty.setValue(value);

		elementProperties.put(sKey, changedProperty);
	}

	public ElementProperty getProperty(String sKey)
	{
		return elementProperties.get(sKey);			  
	}  

	public Object getPropertyValue(String sKey)
	{
		Object value				= null;
		ElementProperty property	= elementProperties.get(sKey);

		if(property!=null)
			value					= property.getValue();

		return value;
	}

	public Collection<ElementProperty> getProperties()
	{
		// Returns the Hashtable's live values view rather than a copy, so later puts and removes
		// show through it.
		if(elementProperties!=null)
			return elementProperties.values();
		else
			return null;
	}

	public Set<String> getPropertyKeys()
	{
		return elementProperties.keySet();
	}
	
	public void removeProperty(String sKey)
	{
		elementProperties.remove(sKey);
	}
}
