/*
 * Sets defaults for a distribution element: a German label, a normal sans-serif font of size "12",
 * white background and black foreground rgb() strings, and "employeesVisible" and
 * "businessUnitsVisible" both set to "true". It calls no addDatafieldReference.
 */
package com.jaltelio.form.model;

public class DistributionFormTemplateElement extends FormTemplateElement
{
	public DistributionFormTemplateElement()
	{
		setPropertyValue("label", "Verteiler");
		setPropertyValue("name", "distribution");
		setPropertyValue("font-family", "sans-serif");
		setPropertyValue("font-size", "12");
		setPropertyValue("font-weight", "normal");
		setPropertyValue("background-color", "rgb(255,255,255)");
		setPropertyValue("foreground-color", "rgb(0,0,0)");
		setPropertyValue("employeesVisible", "true");
		setPropertyValue("businessUnitsVisible", "true");
	}
}
