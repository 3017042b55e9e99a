/*
 * Pairs one template element with its grid position; FormTemplatePart keeps a list of these pairs.
 * The element is fixed at construction, while the position object can be replaced, and the moving
 * code also edits it in place.
 */
package com.jaltelio.form.model;

import java.io.Serializable;

public class FormTemplateElementSet implements Serializable {
	private FormTemplateElement templateElement = null;
	private ElementPositionProperties positionProperties = null;
	
	public FormTemplateElementSet(FormTemplateElement templateElement, ElementPositionProperties positionProperties) {
		this.templateElement = templateElement;
		this.positionProperties = positionProperties;
	}
	
	public FormTemplateElement getTemplateElement() {
		return templateElement;
	}
	
	public void setPositionProperties(ElementPositionProperties positionProperties) {
		this.positionProperties = positionProperties;
	}
	
	public ElementPositionProperties getPositionProperties() {
		return positionProperties;
	}
}
