package com.jaltelio.swingx.common;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Column model holding the columns of another model, of which single columns can be hidden and
 * shown again; a column comes back at its former place among the visible ones.
 */
public class HideableTableColumnModel extends DefaultTableColumnModel
{
	/**
	 * Every column in its original order, visible or not; setColumnVisible indexes refer to this
	 * list.
	 */
	private List<TableColumn> allColumns = new ArrayList<TableColumn>();

	public HideableTableColumnModel(TableColumnModel columnModel)
	{
		for (int i = 0; i < columnModel.getColumnCount(); i++)
		{
			TableColumn column = columnModel.getColumn(i);
			allColumns.add(column);
			addColumn(column);
		}
	}

	/**
	 * @param columnIndex index among all columns, hidden ones included
	 */
	public void setColumnVisible(int columnIndex, boolean visible)
	{
		TableColumn column = allColumns.get(columnIndex);
		boolean shown = tableColumns.contains(column);
		if (visible == shown)
			return;
		if (!visible)
		{
			removeColumn(column);
			return;
		}
		// The place is the number of visible columns that come before it in allColumns. Example:
		// with columns 0 and 2 visible, showing column 3 puts it at place 2.
		int position = 0;
		for (int i = 0; i < columnIndex; i++)
			if (tableColumns.contains(allColumns.get(i)))
				position++;
		addColumn(column);
		// addColumn appends at the end, so the column is then moved to its place.
		moveColumn(getColumnCount() - 1, position);
	}
}
