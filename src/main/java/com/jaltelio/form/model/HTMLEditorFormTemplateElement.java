/*
 * Element preset with label TextEditor, a 2x2 default size, vertical fill, a content-length of
 * 2000 and the datafield reference text.
 */
package com.jaltelio.form.model;

public class HTMLEditorFormTemplateElement extends FormTemplateElement {
	
	public HTMLEditorFormTemplateElement() {
		setPropertyValue("label", "TextEditor");
		setPropertyValue("name", "texteditor");
		setPropertyValue("font-size","12");
		setPropertyValue("content-length","2000");
		setDefaultWidth(2);
		setDefaultHeight(2);
		setVerticalFill(true);
		addDatafieldReference("text");
	}
	
}
