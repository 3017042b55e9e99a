/*
 * Renders a table cell as the value's text with a background and foreground picked from the color
 * scheme obtained when the renderer is created. The cell's state chooses the colors: focused, then
 * selected, then plain.
 */
package com.jaltelio.form.view.ui;

import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.GUIsettings;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Paraneter renderer shows only icon or text
 */
public class ParaRenderer extends DefaultTableCellRenderer {

	//instance to hold up to date color scheme
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	/**
	 * The selection and focus colors are read once in the constructor, while the window colors are
	 * read from the scheme on every render call.
	 */
	private Color selectionBackground = null;
	private Color selectionForeground = null;
	private Color focusBackground = null;
	private Color focusForeground = null;


	public ParaRenderer() {
		setOpaque(true);

		selectionBackground = colorScheme.getSelectionBackground();
		selectionForeground = colorScheme.getSelectionForeground();
		focusBackground=colorScheme.getMouseOverBackground();
		focusForeground = colorScheme.getMouseOverForeground();
	}

	/**
	 * Renderer method
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
					int row, int col) {
		//string is the value
		setFont(GUIsettings.getSystemFont());
		// Sets the text from the value. DefaultTableCellRenderer shows an empty string for null.
		setValue(value);

		// Focus is checked before selection, so a cell that is both focused and selected gets the
		// mouse-over colors rather than the selection colors.
		if (hasFocus) {
			setBackground(focusBackground);
			setForeground(focusForeground);
		} else {

			if (isSelected) {
				this.setBackground(selectionBackground);
				this.setForeground(selectionForeground);
			} else {
				this.setBackground(colorScheme.getWindowBackground());
				this.setForeground(colorScheme.getWindowForeground());
			}
		}

		return this;
	}

}
