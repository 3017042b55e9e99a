package com.jaltelio.form.view.ui;

import com.jaltelio.swingx.GUIsettings;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;

/**
 * Paraneter editor, just a renderer with a combobox as an editor
 */
public class ParaEditor extends DefaultCellEditor {

	JComboBox combo;
	//if true the check for not empty values is active
	boolean checkNotNull=false;

	/**
	 * The combo is the editor component for every cell; the current cell value is selected in it
	 * each time editing starts.
	 */
	public ParaEditor(JComboBox aCombo, boolean bCheckNotNull) {
		super(aCombo);

		combo = aCombo;

		checkNotNull=bCheckNotNull;

		combo.setBorder(null);
		combo.setFont( GUIsettings.getSystemFont() );
	}

	/**
	 * Re-enables the combo each time editing starts, in case it was disabled elsewhere.
	 */
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		combo.setEnabled(true);
		// without the delegate, so selecting the cell value does not stop the edit it starts
		combo.removeActionListener(delegate);
		combo.setSelectedItem(value);
		combo.addActionListener(delegate);
		return combo;
	}

	public boolean getNotNull() {
		return checkNotNull;
	}
}
