package com.jaltelio.form.view.components.raw;

import com.jaltelio.form.utilities.ElementUtilities;
import com.jaltelio.form.view.ui.ParaRenderer;
import com.jaltelio.swingx.common.icon.ColorIcon;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JTable;

/**
 * Renderer of the value column of the properties table; colour values ("rgb(r,g,b)") get a
 * swatch in front of the text.
 */
public class PropertiesRenderer extends ParaRenderer {

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
					int row, int col) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
		// The renderer is reused for every cell, so the swatch of an earlier colour cell is
		// cleared first.
		setIcon(null);
		if(value != null && String.valueOf(value).startsWith("rgb")) {
			// A value starting with "rgb" that can't be composed is shown as text without a
			// swatch.
			try {
				ColorIcon colorIcon = new ColorIcon(new ElementUtilities().composeColor(String.valueOf(value)));
				colorIcon.setDimension(new Dimension(12, 12));
				setIcon(colorIcon);
			}
			catch(Exception ignore) {
			}
		}
		return this;
	}
}
