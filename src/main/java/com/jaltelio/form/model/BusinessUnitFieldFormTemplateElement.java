/*
 * Gives a business-unit field element its default label, name and normal sans-serif font, with
 * numbers such as font size "12" and label width "160" stored as strings, then passes
 * "businessUnitField" to addDatafieldReference.
 */
package com.jaltelio.form.model;

public class BusinessUnitFieldFormTemplateElement extends FormTemplateElement
{
	public BusinessUnitFieldFormTemplateElement()
	{
		setPropertyValue("label", "BusinessUnitField");
		setPropertyValue("name", "businessUnitField");
		setPropertyValue("font-family", "sans-serif");
		setPropertyValue("font-size", "12");
		setPropertyValue("font-weight", "normal");
		setPropertyValue("labelwidth", "160");
		
		addDatafieldReference("businessUnitField");
	}
}
