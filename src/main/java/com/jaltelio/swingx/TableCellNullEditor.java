package com.jaltelio.swingx;

import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTextField;

/**
 * this cell editor avoids editing a cell whithin a table
 */
public class TableCellNullEditor extends DefaultCellEditor {
	
	/** std constructor */
	public TableCellNullEditor(JCheckBox jCB) {
		super(jCB);
	}
	
	/** std constructor */
	public TableCellNullEditor(JTextField jTF) {
		super(jTF);
	}
	
	/** returns false to disallow editing */
	public boolean isCellEditable(EventObject e) {
		// Always false, so a table never starts editing a cell through this editor, whatever the
		// event.
		return false;
	}
}
