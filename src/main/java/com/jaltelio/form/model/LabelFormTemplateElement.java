/*
 * Label element preset with font, color, left alignment and an empty hyperlink property; it keeps
 * the inherited 1x1 default size and adds no datafield reference.
 */
package com.jaltelio.form.model;

public class LabelFormTemplateElement extends FormTemplateElement {
	
	public LabelFormTemplateElement() {
		setPropertyValue("label", "Hinweis");
		setPropertyValue("name", "label");
		setPropertyValue("font-family", "sans-serif");
		setPropertyValue("font-size","12");
		setPropertyValue("font-weight","normal");
		setPropertyValue("background-color","rgb(255,255,255)");
		setPropertyValue("foreground-color","rgb(0,0,0)");
		setPropertyValue("alignment","left");
		setPropertyValue("hyperlink","");
	}
	
}
