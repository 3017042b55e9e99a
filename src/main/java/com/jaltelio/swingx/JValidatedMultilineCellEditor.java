package com.jaltelio.swingx;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellEditor;

/**
 * Table cell editor for long texts: a word-wrapping text area in a scroll pane. The edited text
 * is handed back as a ValidatedValue, like the other validated editors do.
 */
public class JValidatedMultilineCellEditor extends AbstractCellEditor implements TableCellEditor {

  protected JTextArea textArea = new JTextArea();
  protected JScrollPane scrollPane = new JScrollPane(textArea);

  public JValidatedMultilineCellEditor() {
    textArea.setLineWrap(true);
    textArea.setWrapStyleWord(true);
    textArea.setFont(GUIsettings.getSystemFont());
    scrollPane.setBorder(null);
  }

  public Component getTableCellEditorComponent(JTable table, Object value,
                                               boolean isSelected, int row,
                                               int column) {
    // The table may hold ValidatedValue wrappers or plain values; both are shown as text, and null
    // as empty.
    if (value instanceof ValidatedValue) value = ((ValidatedValue)value).getValue();
    textArea.setText(value == null ? "" : String.valueOf(value));
    // The caret goes to the start, so the scroll pane shows the beginning of a long text.
    textArea.setCaretPosition(0);
    return scrollPane;
  }

  public Object getCellEditorValue() {
    // This is always a new ValidatedValue holding the text, even if the cell held a plain value.
    return new ValidatedValue(textArea.getText());
  }
}
