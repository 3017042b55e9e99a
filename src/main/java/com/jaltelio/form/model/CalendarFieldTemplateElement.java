/*
 * Sets the default label, name, sans-serif font size "12" and label width "160" for a calendar
 * field element, and passes "calendarField" to addDatafieldReference.
 */
package com.jaltelio.form.model;

public class CalendarFieldTemplateElement extends FormTemplateElement
{
	public CalendarFieldTemplateElement()
	{
		setPropertyValue("label", "CalendarField");
		setPropertyValue("name", "calendarfield");
		setPropertyValue("font-family", "sans-serif");
		setPropertyValue("font-size", "12");
		setPropertyValue("labelwidth", "160");
		
		addDatafieldReference("calendarField");
	}
}
