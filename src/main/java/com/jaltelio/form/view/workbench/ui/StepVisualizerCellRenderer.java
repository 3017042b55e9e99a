/*
 * Draws a StepInfo value inside a table cell by copying its total, maximum and current step into a
 * single StepVisualizer that fills a GradientPanel. All six colors are read once, when the
 * renderer is created, from the color scheme then selected in GUIsettings. Each call sets the
 * background, foreground and visualizer foreground for one of three states: focused selection,
 * unfocused selection, or unselected. The same panel is returned for every cell, so a value that
 * is not a StepInfo keeps the step numbers of the cell rendered before it.
 */
package com.jaltelio.form.view.workbench.ui;

import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.common.GradientPanel;
import com.jaltelio.swingx.common.StepVisualizer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class StepVisualizerCellRenderer extends GradientPanel implements TableCellRenderer {
	private StepVisualizer stepVisualizer = new StepVisualizer();
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	
	private Color standardForeground = colorScheme.getTableCellForeground();
	private Color standardBackground = colorScheme.getTableCellBackground();
	private Color selectedBackground = colorScheme.getTableCellSelectionBackground();
	private Color selectedForeground = colorScheme.getTableCellSelectionForeground();
	private Color focusBackground = colorScheme.getTableCellFocusBackground();
	private Color focusForeground = colorScheme.getTableCellFocusForeground();
	
	public StepVisualizerCellRenderer() {
		setLayout(new BorderLayout());
		add(stepVisualizer, BorderLayout.CENTER);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
		if (value instanceof StepInfo) {
			StepInfo stepInfo = (StepInfo)value;
			stepVisualizer.setTotalSteps(stepInfo.getTotalSteps());
			stepVisualizer.setMaxStel(stepInfo.getMaxStep());
			stepVisualizer.setCurrentStep(stepInfo.getCurrentStep());
		}

		if (isSelected) {
			if (hasFocus) {
				setBackground(focusBackground);
				setForeground(focusForeground);
				stepVisualizer.setForegroundColor(focusForeground);
			} else {
				setBackground(selectedBackground);
				setForeground(selectedForeground);
				stepVisualizer.setForegroundColor(selectedForeground);
			}
		} else {
			setBackground(standardBackground);
			setForeground(standardForeground);
			stepVisualizer.setForegroundColor(standardForeground);
		}
		
		return this;
	}
}
