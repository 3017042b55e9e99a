/*
 * Builds a single text field element with sans-serif normal type at size "12", label width "160"
 * and one datafield reference "textField".
 */
package com.jaltelio.form.model;

public class TextFieldFormTemplateElement extends FormTemplateElement {
	public TextFieldFormTemplateElement() {
		super();
		this.setPropertyValue("label", "TextFeld");
		this.setPropertyValue("name", "textfield");
		this.setPropertyValue("font-family", "sans-serif");
		this.setPropertyValue("font-size", "12");
		this.setPropertyValue("font-weight", "normal");
		this.setPropertyValue("labelwidth", "160");
		
		this.addDatafieldReference("textField");
	}
}
