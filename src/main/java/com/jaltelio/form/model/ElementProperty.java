/*
 * Holds one named property of a form element: a value of any type and a flag for whether it is
 * required. The no-argument constructor leaves the name empty, the value as a bare Object and
 * required false. The three-argument constructor sets all three at once.
 */
package com.jaltelio.form.model;

import java.io.Serializable;

public class ElementProperty implements Serializable
{
	private String name							= new String();
	private Object value						= new Object();
	private boolean required					= false;

	public ElementProperty()
	{

	}

	public ElementProperty(final String name,final Object value,final boolean required)
	{
		this.name								= name;
		this.value								= value;
		this.required							= required;
	}

	public void setName(final String name)
	{
		this.name								= name;
	}

	public String getName()
	{
		return name;
	}

	public void setValue(final Object value)
	{
		this.value								= value;
	}

	public Object getValue()
	{
		return this.value;
	}

	public void setRequired(final boolean required)
	{
		this.required								= required;
	}

	public boolean getRequired()
	{
		return this.required;
	}

}
