/*
 * Sets the default label, name and normal sans-serif font of size "12" for a check box element,
 * and passes "checkBox" to addDatafieldReference.
 */
package com.jaltelio.form.model;

public class CheckBoxFormTemplateElement extends FormTemplateElement
{
	public CheckBoxFormTemplateElement()
	{
		setPropertyValue("label","CheckBox");
		setPropertyValue("name","checkbox");
		setPropertyValue("font-family", "sans-serif");
		setPropertyValue("font-size", "12");
		setPropertyValue("font-weight","normal");
		
		addDatafieldReference("checkBox");
	}	
}
