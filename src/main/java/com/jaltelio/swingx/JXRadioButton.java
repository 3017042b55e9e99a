/*
 * Radio button with constructors that each pass their arguments to the matching JRadioButton
 * constructor, then turn off opacity and apply the system font from GUIsettings.
 */
package com.jaltelio.swingx;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JRadioButton;

public class JXRadioButton extends JRadioButton {
	public JXRadioButton() {
		super();
		// Non-opaque, so the parent's background shows through around the button and its text.
		setOpaque(false);
		setFont(GUIsettings.getSystemFont());
	}
	public JXRadioButton(Action action) {
		super(action);
		setOpaque(false);
		setFont(GUIsettings.getSystemFont());
	}
	public JXRadioButton(Icon icon) {
		super(icon);
		setOpaque(false);
		setFont(GUIsettings.getSystemFont());
	}
	public JXRadioButton(Icon icon,boolean selected) {
		super(icon, selected);
		setOpaque(false);
		setFont(GUIsettings.getSystemFont());
	}
	public JXRadioButton(String text) {
		super(text);
		setOpaque(false);
		setFont(GUIsettings.getSystemFont());
	}
	public JXRadioButton(String text,boolean selected) {
		super(text, selected);
		setOpaque(false);
		setFont(GUIsettings.getSystemFont());
	}
	public JXRadioButton(String text,Icon icon) {
		super(text,icon);
		setOpaque(false);
		setFont(GUIsettings.getSystemFont());
	}
	public JXRadioButton(String text,Icon icon,boolean selected) {
		super(text,icon, selected);
		setOpaque(false);
		setFont(GUIsettings.getSystemFont());
	}

}
