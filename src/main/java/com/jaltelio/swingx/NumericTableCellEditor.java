/*
 * Cell editor that starts on a single click and edits the cell's toString text in its own text
 * field, returning the edited text as a String.
 */
package com.jaltelio.swingx;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Ermöglicht das Verändern von Werten in Tabellenzellen.
 */
public class NumericTableCellEditor extends DefaultCellEditor {
  Object 			edValue;
  /**
   * The editing component returned to the table; the field passed to the constructor goes only to
   * DefaultCellEditor.
   */
  JTextField 	textfield 	= new JTextField();
  
  public NumericTableCellEditor(JTextField textfield) {
    super(textfield);
    this.setClickCountToStart(1);
  }

  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    textfield.setBorder(null);
    textfield.setFont(GUIsettings.getSystemFont());
    
    String sValue=value.toString();
    textfield.setText(sValue);
    // Selecting all of the text lets typing replace the old value.
    textfield.select(0, sValue.length());
    
    return textfield;
  }

  public Object getCellEditorValue() {
    return textfield.getText();
  }
}
