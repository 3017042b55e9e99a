/*
 * Shows a WorkflowStatusInfo in a table cell as one label with a colored square icon and the
 * status text, placed inside a GradientPanel. The colors for focused selection, unfocused
 * selection and unselected cells are read once, at construction, from the color scheme chosen in
 * GUIsettings. Because the same panel serves every cell, a value that is not a WorkflowStatusInfo
 * keeps the previous cell's icon and text.
 */
package com.jaltelio.form.view.workbench.ui;

import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.common.GradientPanel;
import com.jaltelio.swingx.common.icon.ColorIcon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Dieser CellRenderer wird für die Anzeige des Workflowstatus genutzt
 */

public class WorkflowStatusCellRenderer extends GradientPanel implements TableCellRenderer {
	private JLabel label = new JLabel();
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	private Color standardForeground = colorScheme.getTableCellForeground();
	private Color standardBackground = colorScheme.getTableCellBackground();
	private Color selectedBackground = colorScheme.getTableCellSelectionBackground();
	private Color selectedForeground = colorScheme.getTableCellSelectionForeground();
	private Color focusBackground = colorScheme.getTableCellFocusBackground();
	private Color focusForeground = colorScheme.getTableCellFocusForeground();
	
	public WorkflowStatusCellRenderer() {
		label.setOpaque(false);
		label.setFont(GUIsettings.getSystemFont());
		setLayout(new BorderLayout());
		add(label, BorderLayout.CENTER);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
		if (value instanceof WorkflowStatusInfo) {
			WorkflowStatusInfo statusInfo = (WorkflowStatusInfo)value;
			int nBorderColor = statusInfo.getBorderColor();
			// Color(int) uses only the low 24 bits and is always opaque, so 0 would give black. 0,
			// the default in WorkflowStatusInfo, is treated as unset and shown light gray, while
			// 0xFF0000 gives a red icon.
			if (nBorderColor==0)
				nBorderColor = Color.lightGray.getRGB();
			label.setIcon(new ColorIcon(new Color(nBorderColor)));
			label.setText(statusInfo.getStatusText());
		}

		if (isSelected) {
			if (hasFocus) {
				setBackground(focusBackground);
				setForeground(focusForeground);
			} else {
				setBackground(selectedBackground);
				setForeground(selectedForeground);
			}
		} else {
			setBackground(standardBackground);
			setForeground(standardForeground);
		}
		
		return this;
	}
}
