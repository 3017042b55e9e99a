/*
 * Holds one condition of the explicit search, passed between SearchItemPanel and ServerSplitPane;
 * label and value start as null and the operator as "=".
 */
package com.jaltelio.form.view.workbench;

/**
 * eine Suchbedingung der erweiterten Suche: Indexfeld (Bezeichnung), Operator und Wert
 */
public class SearchDefinitionObject
{
	private String label = null;
	private String operator = "=";
	private String value = null;

	public void setLabel(String label) { this.label = label; }

	public String getLabel() { return label; }

	public void setOperator(String operator) { this.operator = operator; }

	public String getOperator() { return operator; }

	public void setValue(String value) { this.value = value; }

	public String getValue() { return value; }
}
