package com.jaltelio.form.view.components.raw;

import com.jaltelio.swingx.ColorScheme.PredefinedColors;

import java.awt.Component;
import java.awt.Point;
import java.util.HashSet;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Table of a table form element; knows the column whose non-empty value locks a row and shows the
 * cells that failed the check with a light orange background.
 */
public class ExsoFormTable extends JTable {
	/**
	 * -1 means there is no lock column.
	 */
	private int            rowLockColumn     = -1;
	private HashSet<Point> errorCoordinates  = new HashSet<Point>();

public ExsoFormTable() {
	super();
}

public void setRowLockColumn(int rowLockColumn) {
	this.rowLockColumn = rowLockColumn;
}

public int getRowLockColumn() {
	return rowLockColumn;
}

/**
 * marks the cell as faulty
 * @param row
 * @param column view column
 */
public void addErrorCoordinates(int row, int column) {
	// Point x is the column and y the row, matching the lookup in prepareRenderer; both are the
	// view indexes the table renders with.
	errorCoordinates.add(new Point(column, row));
	repaint();
}

public void clearErrors() {
	errorCoordinates.clear();
	repaint();
}

public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
	Component component = super.prepareRenderer(renderer, row, column);
	// Only marked cells get their background set here.
	if(errorCoordinates.contains(new Point(column, row))) {
		component.setBackground(PredefinedColors.COLOR_LIGHTORANGE.getColor());
	}
	return component;
}
}
