package com.jaltelio.swingx;

import java.awt.FlowLayout;

import javax.swing.JPanel;

/**
 * special version of JPanel with a preset layout manager
 *
 */
public class RowPanel extends JPanel {
	
	/**
	 * Components flow left to right with a 5 px horizontal gap and no vertical gap.
	 */
	public RowPanel() {
		super();
		// set layout using FlowLayout.LEFT, so components
		// are added from left to right
		setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
	}
}
