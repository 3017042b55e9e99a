/*
 * Review element preset with label, name and sans-serif 12 normal font properties, plus the
 * datafield reference review.
 */
package com.jaltelio.form.model;

public class ReviewFormTemplateElement extends FormTemplateElement {
	
	public ReviewFormTemplateElement() {
		setPropertyValue("label", "Review");
		setPropertyValue("name", "review");
		setPropertyValue("font-family", "sans-serif");
		setPropertyValue("font-size","12");
		setPropertyValue("font-weight","normal");
		addDatafieldReference("review");
	}
	
}
