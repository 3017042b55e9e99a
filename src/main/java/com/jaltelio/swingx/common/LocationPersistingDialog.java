/*
 * A JDialog subclass whose persistLocation method has an empty body, so calling it here has no
 * effect.
 */
package com.jaltelio.swingx.common;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class LocationPersistingDialog
	extends JDialog {

	public LocationPersistingDialog(JFrame parentFrame, String title, boolean modal) {
		super(parentFrame, title, modal);
	}

	public void persistLocation() {}
}
