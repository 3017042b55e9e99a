package com.jaltelio.swingx.common;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;

/**
 * List renderer that shows every entry as its text behind one common icon.
 */
public class JIconListRenderer extends DefaultListCellRenderer {
	private Icon icon;
	private int nVerticalGap = 1;
	private int nHorizontalGap = 1;

	public JIconListRenderer(Icon icon) {
		this.icon = icon;
	}

	/**
	 * The gaps are the empty space above and below (vertical) and left and right (horizontal) of
	 * each entry.
	 */
	public JIconListRenderer(Icon icon, int nVerticalGap, int nHorizontalGap) {
		this(icon);
		this.nVerticalGap = nVerticalGap;
		this.nHorizontalGap = nHorizontalGap;
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// super sets text, colours and a focus border; the icon and the border set afterwards
		// override its values.
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		setIcon(icon);
		// This empty border replaces any focus border set by super, so focus shows no border.
		setBorder(BorderFactory.createEmptyBorder(nVerticalGap, nHorizontalGap, nVerticalGap, nHorizontalGap));
		return this;
	}

}
