/*
 * Tracks which column is under the pointer and marks that column's decorated header renderer as
 * hovered, clearing the previous one. lastSelectedColumn holds that view index, or -1 for none.
 * Every move also ends any cell edit in progress. TableMouseAdapter calls deselectColumns when the
 * pointer leaves.
 */
package com.jaltelio.swingx;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class TableMouseMotionAdapter extends MouseMotionAdapter {

	private JTable table;
	private int lastSelectedColumn = -1;

	public TableMouseMotionAdapter() {
	}

	public TableMouseMotionAdapter(JTable table) {
		this.table = table;
	}

	public void mouseMoved(MouseEvent e) {

		try {
			// getCellEditor returns null when nothing is being edited, and the catch swallows the
			// resulting exception.
			table.getCellEditor().stopCellEditing();
		} catch (Exception ex) {
		}
		try {
			TableColumnModel tcm = table.getColumnModel();
			int vc = tcm.getColumnIndexAtX(e.getX());
			// The pointer is outside every column, so the last hovered column loses its highlight.
			if (vc < 0 || vc > tcm.getColumnCount()) {
				try {
					TableColumn allColumns = tcm.getColumn(lastSelectedColumn);
					((TableCellRendererDecorator) allColumns.getHeaderRenderer()).setMouseOver(
							false);
				} catch (Exception ex) {
				}
			} else if (vc != lastSelectedColumn) {
				TableColumn column = tcm.getColumn(vc);
				// The switch happens only when the new column is not already flagged.
				if (!((TableCellRendererDecorator) column.getHeaderRenderer()).getMouseOver()) {
					try {
						TableColumn allColumns = tcm.getColumn(lastSelectedColumn);
						((TableCellRendererDecorator) allColumns.getHeaderRenderer())
								.setMouseOver(false);
					} catch (Exception ex) {
					}
					((TableCellRendererDecorator) column.getHeaderRenderer()).setMouseOver(true);
					// Setting the margin to 1 and back to 0 fires margin-change notifications so
					// the header redraws with the new hover colors. The margin ends at 0.
					tcm.setColumnMargin(1);
					tcm.setColumnMargin(0);
					lastSelectedColumn = vc;
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Method to deselect all columns (MouseOver)
	 */
	public void deselectColumns() {
		try {
			table.getCellEditor().stopCellEditing();
		} catch (Exception ex) {
		}
		TableColumnModel tcm = table.getColumnModel();
		try {
			TableColumn allColumns = tcm.getColumn(lastSelectedColumn);
			((TableCellRendererDecorator) allColumns.getHeaderRenderer()).setMouseOver(false);
		} catch (Exception ex) {
		}
		tcm.setColumnMargin(1);
		tcm.setColumnMargin(0);

		// Reset so the next move over any column counts as a change.
		lastSelectedColumn = -1;
	}
}
