/*
 * Builds a 2 by 2 text editor element that fills vertically, with font size "12" and one datafield
 * reference "text".
 */
package com.jaltelio.form.model;

public class TextEditorFormTemplateElement extends FormTemplateElement {
	public TextEditorFormTemplateElement() {
		super();
		this.setPropertyValue("label", "TextEditor");
		this.setPropertyValue("name", "texteditor");
		this.setPropertyValue("font-size", "12");
		this.setDefaultWidth(2);
		this.setDefaultHeight(2);
		this.setVerticalFill(true);
		this.addDatafieldReference("text");
	}
}
