/*
 * Base panel for scheduler views that holds the owning FormFrame; fillLists and clearLists do
 * nothing here, and subclasses such as WeekPanel may override them.
 */
package com.jaltelio.form.view.workbench;

import com.jaltelio.form.view.FormFrame;

import javax.swing.JPanel;

public class SchedulerPanel extends JPanel {

	private FormFrame formFrame = null;

	public void fillLists() {}

	public void clearLists() {}

	public void setFormFrame( FormFrame formFrame) {
		this.formFrame = formFrame;
	}

	public FormFrame getFormFrame() {
		return formFrame;
	}
}
