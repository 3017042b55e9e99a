/*
 * A JLabel that is always drawn by a VerticalLabelUI with the rotation direction chosen at
 * construction. updateUI reinstalls it so a look-and-feel change cannot replace it.
 */
package com.jaltelio.swingx.common;

import com.jaltelio.swingx.common.ui.VerticalLabelUI;

import javax.swing.JLabel;

public class JVerticalLabel
	extends JLabel {

	private	boolean	clockwise = false;


	public JVerticalLabel() {
		this(false);
	}

	public JVerticalLabel(boolean clockwise) {
		super();

		this.clockwise = clockwise;
		this.setUI(new VerticalLabelUI(clockwise));
	}

	public void updateUI() {
		this.setUI(new VerticalLabelUI(clockwise));
	}

}
