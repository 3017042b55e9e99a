/*
 * An empty Swing panel that adds nothing to a plain JPanel.
 */
package com.jaltelio.form.view.projects;

import javax.swing.JPanel;

public class ProjectPanel extends JPanel{

	public ProjectPanel() {
		super();
	}
	


}
