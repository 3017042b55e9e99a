/*
 * Hands each action event on to ConnectionPanel.jCB_Conn_actionPerformed, so the panel handles the
 * Conn combo box's actions with the event unchanged.
 */
package com.jaltelio.jdbcmanager.visibleComponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConnectionPanel_jCB_Conn_actionAdapter implements ActionListener {
	ConnectionPanel adaptee;

	ConnectionPanel_jCB_Conn_actionAdapter(ConnectionPanel adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.jCB_Conn_actionPerformed(e);
	}
}
