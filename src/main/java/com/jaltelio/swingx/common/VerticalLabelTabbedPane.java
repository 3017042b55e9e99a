package com.jaltelio.swingx.common;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTabbedPane;

/**
 * Tabbed pane whose tab titles run vertically when the tabs sit on the left (read upwards) or on
 * the right (read downwards).
 */
public class VerticalLabelTabbedPane extends JTabbedPane {

	public VerticalLabelTabbedPane() {
		super();
	}

	public VerticalLabelTabbedPane(int tabPlacement) {
		super(tabPlacement);
	}

	public void insertTab(String title, Icon icon, Component component, String tip, int index) {
		// Every addTab variant of JTabbedPane ends in this method, so each tab gets handled here.
		super.insertTab(title, icon, component, tip, index);
		int nPlacement = getTabPlacement();
		if (nPlacement == LEFT || nPlacement == RIGHT) {
			JVerticalLabel label = new JVerticalLabel(nPlacement == RIGHT);
			label.setText(title);
			label.setIcon(icon);
			// The font is copied once; later font changes of the pane do not reach existing tabs.
			label.setFont(getFont());
			setTabComponentAt(index, label);
		}
	}

}
