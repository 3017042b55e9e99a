/*
 * Radio button element preset with label, name and sans-serif 12 normal font properties, plus the
 * datafield reference radioButton.
 */
package com.jaltelio.form.model;

public class RadioButtonTemplateElement extends FormTemplateElement {
	
	public RadioButtonTemplateElement() {
		setPropertyValue("label", "RadioButton");
		setPropertyValue("name", "radioButton");
		setPropertyValue("font-family", "sans-serif");
		setPropertyValue("font-size","12");
		setPropertyValue("font-weight","normal");
		addDatafieldReference("radioButton");
	}
	
}
