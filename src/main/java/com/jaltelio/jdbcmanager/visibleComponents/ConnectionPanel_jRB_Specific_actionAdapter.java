/*
 * Hands each action event on to ConnectionPanel.jRB_Specific_actionPerformed, so the panel handles
 * the Specific radio button's actions with the event unchanged.
 */
package com.jaltelio.jdbcmanager.visibleComponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConnectionPanel_jRB_Specific_actionAdapter implements ActionListener {
	ConnectionPanel adaptee;

	ConnectionPanel_jRB_Specific_actionAdapter(ConnectionPanel adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.jRB_Specific_actionPerformed(e);
	}
}
