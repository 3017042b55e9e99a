/*
 * Builds a 2 by 2 template element that fills vertically, named "scribble", with centred
 * alignment, scale "100" and an empty byte array as its background image, bound to one datafield
 * reference "scribble".
 */
package com.jaltelio.form.model;

public class ScribbleFormTemplateElement extends FormTemplateElement {
	public ScribbleFormTemplateElement() {
		super();
		this.setDefaultWidth(2);
		this.setDefaultHeight(2);
		this.setVerticalFill(true);
		this.setPropertyValue("name", "scribble");
		try {
			byte[] imageData = new byte[0];
			this.setPropertyValue("background-image", imageData);
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
		this.setPropertyValue("alignment", "center");
		this.setPropertyValue("scale", "100");
		this.addDatafieldReference("scribble");
	}
}
