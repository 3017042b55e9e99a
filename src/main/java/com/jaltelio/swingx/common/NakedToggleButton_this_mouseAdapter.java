/*
 * Forwards only mouse enter and exit events to the owning NakedToggleButton's package-private
 * handlers; all other mouse events are ignored.
 */
package com.jaltelio.swingx.common;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class NakedToggleButton_this_mouseAdapter
	extends MouseAdapter {

	NakedToggleButton adaptee;

	NakedToggleButton_this_mouseAdapter(NakedToggleButton adaptee) {
		this.adaptee = adaptee;
	}

	public void mouseEntered(MouseEvent e) {
		adaptee.this_mouseEntered(e);
	}

	public void mouseExited(MouseEvent e) {
		adaptee.this_mouseExited(e);
	}
}
