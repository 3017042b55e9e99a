/*
 * Check box with constructors that each pass their arguments to the matching JCheckBox
 * constructor, then turn off opacity and apply the system font from GUIsettings.
 */
package com.jaltelio.swingx;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBox;

public class JXCheckBox extends JCheckBox {
	public JXCheckBox() {
		super();
		// Non-opaque, so whatever the parent paints behind the box stays visible.
		setOpaque(false);
		setFont(GUIsettings.getSystemFont());
	}
	public JXCheckBox(Icon icon) {
		super(icon);
		setOpaque(false);
		setFont(GUIsettings.getSystemFont());
	}
	public JXCheckBox(Icon icon,boolean selected) {
		super(icon, selected);
		setOpaque(false);
		setFont(GUIsettings.getSystemFont());
	}
	public JXCheckBox(Action action) {
		super(action);
		setOpaque(false);
		setFont(GUIsettings.getSystemFont());
	}
	public JXCheckBox(String text,boolean selected) {
		super(text, selected);
		setOpaque(false);
		setFont(GUIsettings.getSystemFont());
	}
	public JXCheckBox(String text,Icon icon) {
		super(text,icon);
		setOpaque(false);
		setFont(GUIsettings.getSystemFont());
	}
	public JXCheckBox(String text,Icon icon,boolean selected) {
		super(text,icon, selected);
		setOpaque(false);
		setFont(GUIsettings.getSystemFont());
	}
}
