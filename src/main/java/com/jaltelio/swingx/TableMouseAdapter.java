/*
 * Handles clicks by finding the column under the pointer, clearing the sort mode of every
 * decorated header renderer, and choosing a sort from the mouse button and click count. It then
 * sets the clicked header's mode and calls the matching SortDecorator method with the model column
 * index. The table model must be a DefaultTableModel that is also a SortDecorator. On mouse exit
 * it asks the shared TableMouseMotionAdapter to clear the hover highlight.
 */
package com.jaltelio.swingx;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class TableMouseAdapter extends MouseAdapter {

	private JTable table;
	/**
	 * Shared with the motion listener so that exiting clears that listener's hover state.
	 */
	private TableMouseMotionAdapter tmma;

	public TableMouseAdapter() {
	}

	public TableMouseAdapter(JTable table, TableMouseMotionAdapter tmma) {
		this.table = table;
		this.tmma = tmma;
	}

	public void mouseExited(MouseEvent e) {

		// Needs the two-argument constructor, because tmma is null otherwise.
		tmma.deselectColumns();
	}

	/**
	 * Implementation of MouseClicked MouseEvent
	 *
	 * @param  e  MouseEvent
	 */
	public void mouseClicked(MouseEvent e) {
		TableColumnModel tcm = table.getColumnModel();
		// A click to the right of the last column gives -1 and is ignored.
		if (tcm.getColumnIndexAtX(e.getX()) < 0) {
			return;
		}
		int ncols = tcm.getColumnCount();
		for (int i = 0; i < ncols; i++) {
			TableColumn column = tcm.getColumn(i);
			// Headers whose renderer is not a TableCellRendererDecorator fail the cast, and the
			// catch skips them.
			try {
				((TableCellRendererDecorator) column.getHeaderRenderer()).setSortMode(0);
			} catch (Exception ex) {
			}
		}
		int vc = tcm.getColumnIndexAtX(e.getX());
		// Sorting uses the model index, because the view order can differ after columns are
		// dragged.
		int mc = table.convertColumnIndexToModel(vc);
		DefaultTableModel tablemodel = null;
		try {
			// If a cast fails, a message is printed and the variable stays null.
			tablemodel = (DefaultTableModel) table.getModel();
		} catch (ClassCastException ex) {
			System.out
					.println("ClassCast-Exception getting TableModel: " + ex.getMessage());
		} catch (Exception ex) {
			System.out.println("Exception getting TableModel: " + ex.getMessage());
		}
		SortDecorator decorator = null;
		try {
			decorator = (SortDecorator) tablemodel;
		} catch (ClassCastException ex) {
			System.out.println("ClassCast-Exception getting Decorator: " + ex.getMessage());
		} catch (Exception ex) {
			System.out.println("Exception getting Decorator: " + ex.getMessage());
		}
		String sColumn = (String) tcm.getColumn(vc).getHeaderValue();
		int nButton = e.getButton();

		int sortMode = 0;
		TableColumn column = tcm.getColumn(vc);
		TableCellRendererDecorator headerRenderer = (TableCellRendererDecorator)
				column.getHeaderRenderer();
		// Swing reports a double click as one event with count 1 and then one with count 2. So a
		// double left click runs sortUp first and then sortUpNum.
		if (nButton == 1 && e.getClickCount() == 1) {
			try {
				headerRenderer.setSortMode(TableCellRendererDecorator.MODE_UP);
			} catch (Exception ex) {
			}
			decorator.sortUp(mc);
		} else if (nButton == 1 && e.getClickCount() == 2) {
			try {
				headerRenderer.setSortMode(TableCellRendererDecorator.MODE_UP_NUM);
			} catch (Exception ex) {
			}
			decorator.sortUpNum(mc);
		} else if (nButton == 1 && e.getClickCount() == 3) {
			try {
				headerRenderer.setSortMode(TableCellRendererDecorator.MODE_UP_DATE);
			} catch (Exception ex) {
			}
			decorator.sortUpDate(mc);
		} else if (nButton == 3 && e.getClickCount() == 1) {
			try {
				headerRenderer.setSortMode(TableCellRendererDecorator.MODE_DOWN);
			} catch (Exception ex) {
			}
			decorator.sortDown(mc);
		} else if (nButton == 3 && e.getClickCount() == 2) {
			try {
				headerRenderer.setSortMode(TableCellRendererDecorator.MODE_DOWN_NUM);
			} catch (Exception ex) {
			}
			decorator.sortDownNum(mc);
		} else if (nButton == 3 && e.getClickCount() == 3) {
			try {
				headerRenderer.setSortMode(TableCellRendererDecorator.MODE_DOWN_DATE);
			} catch (Exception ex) {
			}
			decorator.sortDownDate(mc);
		}

		// The header is repainted so the new sort icons appear.
		try {
			table.repaint();
			table.getTableHeader().repaint();
		} catch (Exception ex) {
		}
	}
}
