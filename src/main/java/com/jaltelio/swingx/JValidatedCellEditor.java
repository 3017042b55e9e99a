/*
 * Adapts a JValidatedTextField so that it serves as a JTable cell editor, keeping its own listener
 * list. getTableCellEditorComponent wraps the cell value in a ValidatedValue, loads it into the
 * field, selects the cell and records the loaded value. Cancelling restores that recorded value,
 * while stopping runs the field's check before notifying listeners. stopCellEditing always returns
 * true, so the table ends editing whatever the check reports.
 */
package com.jaltelio.swingx;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

public class JValidatedCellEditor extends JPanel implements TableCellEditor {

  protected JValidatedTextField textField = null;
  /**
   * The fire methods notify listeners in reverse order, last added first.
   */
  protected transient Vector listeners;
  /**
   * Value loaded at the start of the current edit; cancelling restores the field to it.
   */
  protected transient ValidatedValue originalValue;
  protected BorderLayout borderLayout = new BorderLayout();
  protected Component strut1 = Box.createHorizontalStrut(2);
  protected Component strut2 = Box.createHorizontalStrut(2);

  public JValidatedCellEditor(JValidatedTextField textField) {
    super();
    setLayout(borderLayout);
    add(textField, BorderLayout.CENTER);
    add(strut1, BorderLayout.EAST);
    add(strut2, BorderLayout.WEST);
    setOpaque(false);
    listeners = new Vector();
    this.textField = textField;
  }

  public Component getTableCellEditorComponent(JTable table, Object value,
                                               boolean isSelected, int row,
                                               int column) {

    originalValue = null;

    // Any value that is not a ValidatedValue, including null, is wrapped here, so value is not
    // null after this step.
    if (!(value instanceof ValidatedValue)) {
      value = new ValidatedValue(value);
    }
    textField.setValidatedValue( (ValidatedValue) value);
    setOpaque(false);

    // Re-attaches the field at the centre of this panel before the field is returned.
    borderLayout.removeLayoutComponent(textField);
    add(textField, BorderLayout.CENTER);

    if (value == null) {
      textField.clear();
      return textField;
    }
    
    if (value != null) {
      try {
        ValidatedValue validatedValue = (ValidatedValue) value;
        if (validatedValue.getValue() == null) {
          textField.clear();
        }
        else {
          textField.setValidatedValue(validatedValue);
        }
      }
      catch (Exception ignore) {
    	  System.out.println("setText CellEditor: " + ignore.getMessage());
      }
    }
    // Narrows the table selection to the edited cell alone.
    table.setRowSelectionInterval(row, row);
    table.setColumnSelectionInterval(column, column);
    // Recorded after loading so that a cancel returns the field to the state in which the edit
    // began.
    originalValue = textField.getValidatedValue();
    if (isSelected) {
      try {
        int nCaretPos = 0;
        // wird immer von vorne an gefüllt
        textField.setCaretPosition(nCaretPos);
        // Selects the whole text from the start, so typing replaces the old content; caret errors
        // are ignored.
        textField.moveCaretPosition(textField.getText().length());
      }
      catch (Exception ignore) {}
    }
    return textField;
  }

  public JValidatedTextField getTextField() {
    return textField;
  }

  public void cancelCellEditing() {
    fireEditingCancelled();
  }

  public Object getCellEditorValue() {
    return textField.getValidatedValue();
  }

  public boolean isCellEditable(EventObject eo) {
    // Editability comes from the text field, whatever the triggering event.
    return textField.isEditable();
  }

  public boolean shouldSelectCell(EventObject eo) {
    return true;
  }

  public boolean stopCellEditing() {
    fireEditingStopped();
    return true;
  }

  public void addCellEditorListener(CellEditorListener cel) {
    listeners.addElement(cel);
  }

  public void removeCellEditorListener(CellEditorListener cel) {
    listeners.removeElement(cel);
  }

  protected void fireEditingCancelled() {
    // Restored before listeners are told, so a listener reading getCellEditorValue sees the
    // original value; focusLost then resets the field's colours.
    textField.setValidatedValue(originalValue);

    textField.focusLost();

    ChangeEvent ce = new ChangeEvent(this);
    for(int i = listeners.size()-1; i >= 0; i--)
        ((CellEditorListener)listeners.elementAt(i)).editingCanceled(ce);
  }

  public void fireEditingStopped() {
    // The validated flag is cleared and checkIt runs before any listener is told, so listeners
    // read the value after the check.
    textField.setValidated(false);
    textField.checkIt(textField);

    ChangeEvent ce = new ChangeEvent(this);
    for(int i = listeners.size()-1; i >= 0; i--)
        ((CellEditorListener)listeners.elementAt(i)).editingStopped(ce);
  }

  /**
   * Prüft einen Wert und liefert, ob er fehlerhaft ist
   *
   * @param sValue String
   * @return boolean
   */
  public boolean check(String sValue) {
    // Resets both the validated and lookup flags before setting the text, then returns the field's
    // error flag, where true means the value is faulty.
    textField.setValidated(false);
    textField.setLookupSuccessfull(false);
    textField.setText(sValue);
    return textField.getError();
  }

  public String getErrorText() {
    return textField.getErrorText();
  }

  public void setValidateLookups(boolean bValidateLookups) {
    // Does nothing when no text field is set.
    if(textField != null) {
      textField.setValidateLookups(bValidateLookups);
    }
  }
}
