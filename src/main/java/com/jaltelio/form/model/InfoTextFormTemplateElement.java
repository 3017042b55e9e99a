/*
 * Info element preset with white background, black foreground, a 2x2 default size and vertical
 * fill, and no datafield reference.
 */
package com.jaltelio.form.model;

public class InfoTextFormTemplateElement extends FormTemplateElement {
	
	public InfoTextFormTemplateElement() {
		setPropertyValue("label", "Info");
		setPropertyValue("name", "infoText");
		setPropertyValue("font-size","12");
		setPropertyValue("background-color","rgb(255,255,255)");
		setPropertyValue("foreground-color","rgb(0,0,0)");
		setDefaultWidth(2);
		setDefaultHeight(2);
		setVerticalFill(true);
	}
	
}
