/*
 * Sets defaults for a counter element with the same font and rgb() colour strings as the central
 * counter element, but without a "counter-name" entry, and passes "counter" to
 * addDatafieldReference.
 */
package com.jaltelio.form.model;

public class CounterFormTemplateElement extends FormTemplateElement
{
	public CounterFormTemplateElement()
	{
		setPropertyValue("label","Zähler");
		setPropertyValue("name","counter");
		setPropertyValue("font-family","sans-serif");
		setPropertyValue("font-size","12");
		setPropertyValue("font-weight","normal");
		setPropertyValue("background-color","rgb(255,255,255)");
		setPropertyValue("foreground-color","rgb(0,0,0)");
		
		addDatafieldReference("counter");
	}
}
