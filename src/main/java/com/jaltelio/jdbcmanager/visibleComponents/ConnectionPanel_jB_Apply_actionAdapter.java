/*
 * Hands each action event on to ConnectionPanel.jB_Apply_actionPerformed, so the panel handles the
 * Apply button's actions with the event unchanged.
 */
package com.jaltelio.jdbcmanager.visibleComponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConnectionPanel_jB_Apply_actionAdapter implements ActionListener {
	ConnectionPanel adaptee;

	ConnectionPanel_jB_Apply_actionAdapter(ConnectionPanel adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.jB_Apply_actionPerformed(e);
	}
}
