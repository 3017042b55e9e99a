/*
 * Sets the default label, name, normal sans-serif font of size "12" and label width "160" for an
 * employee field element, and passes "employeeField" to addDatafieldReference.
 */
package com.jaltelio.form.model;

public class EmployeeFieldFormTemplateElement extends FormTemplateElement
{
	public EmployeeFieldFormTemplateElement()
	{
		setPropertyValue("label", "EmployeeField");
		setPropertyValue("name", "employeeField");
		setPropertyValue("font-family", "sans-serif");
		setPropertyValue("font-size", "12");
		setPropertyValue("font-weight", "normal");
		setPropertyValue("labelwidth", "160");
		
		addDatafieldReference("employeeField");
	}
}
