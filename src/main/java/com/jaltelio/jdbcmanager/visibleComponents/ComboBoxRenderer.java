/*
 * Table cell renderer that shows a value as text on an opaque label, with a light green for the
 * focused cell, a darker green for selected cells and the system window colour otherwise.
 */
package com.jaltelio.jdbcmanager.visibleComponents;

import com.jaltelio.swingx.GUIsettings;

import java.awt.Color;
import java.awt.Component;
import java.awt.SystemColor;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class ComboBoxRenderer extends DefaultTableCellRenderer {

	private Color selectedBackground = new Color(204,255,204);
	private Color focusBackground    = new Color(230,255,230);	
	


	public ComboBoxRenderer() {super(); 
		this.setOpaque(true);
		this.setFont(GUIsettings.getSystemFont());
	}

	public Component getTableCellRendererComponent(
			JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int col) {
		this.setValue(value);
		
		// Focus is checked before selection, so a cell that is both focused and selected gets the
		// lighter focus colour.
		if (hasFocus) this.setBackground(focusBackground);
		else if (isSelected) this.setBackground(selectedBackground);
		else	 this.setBackground(SystemColor.window);
		
		return this;
	}
}
