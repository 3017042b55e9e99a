/*
 * Renders each list entry in a font of the family named by the entry's text, at the list's font
 * size.
 */
package com.jaltelio.swingx.ribbon.tools;

import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows each font family name written in that font.
 */
public class FontListCellRenderer extends DefaultListCellRenderer {

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// Sets text, colours and the list's font; only the font is replaced after this.
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if (value != null) {
			setFont(new Font(value.toString(), Font.PLAIN, list.getFont().getSize()));
		}
		return this;
	}

}
