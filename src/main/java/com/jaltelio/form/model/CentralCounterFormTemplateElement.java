/*
 * Sets defaults for a central counter element: a German label, a normal sans-serif font of size
 * "12", rgb() strings for a white background and a black foreground, and an empty "counter-name",
 * then passes "centralCounter" to addDatafieldReference.
 */
package com.jaltelio.form.model;

public class CentralCounterFormTemplateElement extends FormTemplateElement
{
	public CentralCounterFormTemplateElement()
	{
		setPropertyValue("label","Zentralzähler");
		setPropertyValue("name","centralcounter");
		setPropertyValue("font-family","sans-serif");
		setPropertyValue("font-size","12");
		setPropertyValue("font-weight","normal");
		setPropertyValue("background-color","rgb(255,255,255)");
		setPropertyValue("foreground-color","rgb(0,0,0)");
		setPropertyValue("counter-name","");
		
		addDatafieldReference("centralCounter");
	}
}
