package com.jaltelio.swingx.common;

import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.SwingXUtilities;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * This class renders the apropriated cells in a SwingX component
 * using a special background and text color.
 */
public class ColoredBackgroundTableCellRenderer extends JLabel implements TableCellRenderer {
	
	/**
	 * The colors are read once when the renderer is created, so a later change of scheme does not
	 * affect this renderer.
	 */
	private ColorScheme colorScheme 	= SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	private Color standardForeground 	= colorScheme.getTableCellForeground();
	private Color standardBackground 	= colorScheme.getTableCellBackground();
	
	private Color selectedBackground	= colorScheme.getTableCellSelectionBackground();
	private Color selectedForeground	= colorScheme.getTableCellSelectionForeground();

	private Color focusBackground		= colorScheme.getTableCellFocusBackground();
	private Color focusForeground		= colorScheme.getTableCellFocusForeground();

	private Color specialBackground 	= null;
	private Color specialForeground 	= null;

/**
 * Sets the special background, that can be derived for this cell.
 */
	public void setBackgroundColor(Color backgroundColor) {
		specialBackground = backgroundColor;
	}

/**
 * Sets the special foreground, that can be derived for this cell.
 */
	public void setForegroundColor(Color foregroundColor) {
		specialForeground = foregroundColor;
	}

/**
 * Returns this label configured for the given cell.
 *  @return This label with the foreground and background color set.
 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean HasFocus, int row, int column) {
		
		// A JLabel is not opaque by default, and without this the cell background would not be
		// painted.
		setOpaque(true);
		
// set the special colors
		if (specialBackground != null && specialForeground != null) {
			if (isSelected) {
				// A selected special cell is shown in a darker shade of its own background, so the
				// special color stays visible while selected.
				Color selectedBackground = SwingXUtilities.getDarkerColor(specialBackground);
				setForeground(specialForeground);
				setBackground(selectedBackground);
			} else {
				setForeground(specialForeground);
				setBackground(specialBackground); 
			}
		} else {
		// Normal color processing
			if (isSelected) {
				setForeground(selectedForeground);
				setBackground(selectedBackground);
			} else {
				setForeground(standardForeground);
				setBackground(standardBackground);
			}
		}

		// A null value is shown as the text "null".
		setText (String.valueOf(value) );
		return this;
		
	}
}
