/*
 * Holds the status text and the icon color, a packed RGB int, that WorkflowStatusCellRenderer
 * shows for a process; toString returns the text, which may be null.
 */
package com.jaltelio.form.view.workbench.ui;

/**
 * Informationen zum Status eines Prozesses
 */

public class WorkflowStatusInfo {
	private String statusText = null;
	private int borderColor = 0;
	
	public WorkflowStatusInfo() {
	}
	
	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}
	
	public String getStatusText() {
		return statusText;
	}
	
	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}
	
	public int getBorderColor() {
		return borderColor;
	}
	
	public String toString() {
		return statusText;
	}
}
