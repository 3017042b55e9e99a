/*
 * Builds a 2 by 2 table element, labelled "Tabelle", that fills vertically, with font size "12",
 * scrolling and row splitting off, row scroll "0", and two placeholder column references.
 */
package com.jaltelio.form.model;

public class TableFormTemplateElement extends FormTemplateElement {
	public TableFormTemplateElement() {
		super();
		this.setPropertyValue("label", "Tabelle");
		this.setPropertyValue("name", "table");
		this.setPropertyValue("font-size", "12");
		this.setPropertyValue("scrollable", "false");
		this.setPropertyValue("row-scroll", "0");
		this.setPropertyValue("row-split", "false");
		this.setDefaultWidth(2);
		this.setDefaultHeight(2);
		this.setVerticalFill(true);
		this.addDatafieldReference("dummyColumn1");
		this.addDatafieldReference("dummyColumn2");		
	}
}
