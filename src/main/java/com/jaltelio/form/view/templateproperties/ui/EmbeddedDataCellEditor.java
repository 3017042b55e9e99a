package com.jaltelio.form.view.templateproperties.ui;

import com.jaltelio.jdbcmanager.DBColumnDescriptor;
import com.jaltelio.swingx.JValidatedCellEditor;
import com.jaltelio.swingx.JValidatedTextField;

import javax.swing.JFrame;

/**
 * Zelleneditor für die eingebetteten Daten und die Spaltendefinitionen einer Datenquelle.
 * Die Eingabe wird nach dem Datentyp der Spalte geprüft; in die Tabelle geht der Text der Zelle.
 */
public class EmbeddedDataCellEditor extends JValidatedCellEditor {

	public EmbeddedDataCellEditor() {
		super(new JValidatedTextField());
	}

	/** Elternfenster für Kalender und Auswahlfenster des Textfeldes */
	public void setParentFrame(JFrame parentFrame) {
		textField.setParentFrame(parentFrame);
	}

	/** Übernimmt den Datentyp der Spalte für die Prüfung der Eingabe */
	public void setColumnDescriptor(DBColumnDescriptor columnDescriptor) {
		// Needs a non-null descriptor. The type only drives the check of the input.
		textField.setType(columnDescriptor.getDataTypeForValidatedTextField());
	}

	/** Legt fest, ob die Zellen der Spalte bearbeitet werden können */
	public void setEditable(boolean isEditable) {
		textField.setEditable(isEditable);
	}

	@Override
	public Object getCellEditorValue() {
		// The table gets the raw text, not a value converted to the column's type.
		return textField.getText();
	}
}
