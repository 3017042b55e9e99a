/*
 * Shows the status of a QueryItemsTable row as an icon only. The cell value is compared with
 * ROW_INSERTED, ROW_EDITED and ROW_DELETED and the matching image is set; any other value, or a
 * value that is not an Integer, leaves the cell empty.
 */
package com.jaltelio.form.view.templateproperties.ui;

import com.jaltelio.form.view.templateproperties.QueryItemsTable;
import com.jaltelio.swingx.image.MyImage;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Zeigt in der Statusspalte der QueryItemsTable den Status der Zeile
 * (neu, geändert, gelöscht) als Symbol an.
 */
public class QueryItemTableCellRenderer extends DefaultTableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// Null is passed instead of the value so the status number never appears as text, while
		// selection and focus colours still come from the superclass.
		super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
		setIcon(null);
		if (value instanceof Integer) {
			int nStatus = ((Integer) value).intValue();
			if (nStatus == QueryItemsTable.ROW_INSERTED) {
				setIcon(MyImage.getImageIcon("row_inserted.gif"));
			} else if (nStatus == QueryItemsTable.ROW_EDITED) {
				setIcon(MyImage.getImageIcon("row_edited.gif"));
			} else if (nStatus == QueryItemsTable.ROW_DELETED) {
				setIcon(MyImage.getImageIcon("row_deleted.gif"));
			}
		}
		return this;
	}
}
