/*
 * A two-column table of attribute names and values, backed by a DefaultTableModel that starts with
 * no rows. Each column gets its own validated renderer and editor, and every row holds two
 * ValidatedValue objects. The insert, clear and delete methods are the only ways the panels in
 * this package change the rows.
 */
package com.jaltelio.form.view.templateproperties;

import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.JTextFieldForValCelRenderer;
import com.jaltelio.swingx.JValidatedCellEditor;
import com.jaltelio.swingx.JValidatedCellRenderer;
import com.jaltelio.swingx.JValidatedTextField;
import com.jaltelio.swingx.TableCellRendererDecorator;
import com.jaltelio.swingx.ValidatedValue;
import com.jaltelio.swingx.translator.Translator;

import java.awt.Color;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class AttributeTable extends JTable
{
  private Object[]                        oColumnNames = new Object[2];
  private DefaultTableModel               tableModel   = null;
  private Translator                      translator   = Translator.getInstance();
  /**
   * Each column has its own text field for rendering and its own text field for editing, so the
   * name column and the value column can be set up differently.
   */
  private JTextFieldForValCelRenderer     nameLabel    = new JTextFieldForValCelRenderer(JTextFieldForValCelRenderer.TYPE_STRING);
  private JValidatedCellRenderer        nameRenderer   = new JValidatedCellRenderer(nameLabel);
  private JValidatedTextField           nameTextField  = new JValidatedTextField(JValidatedTextField.TYPE_STRING, 0, "");
  private JValidatedCellEditor          nameEditor     = new JValidatedCellEditor(nameTextField);
  private JTextFieldForValCelRenderer    valueLabel    = new JTextFieldForValCelRenderer(JTextFieldForValCelRenderer.TYPE_STRING);
  private JValidatedCellRenderer       valueRenderer   = new JValidatedCellRenderer(valueLabel);
  private JValidatedTextField            valueTextField = new JValidatedTextField(JValidatedTextField.TYPE_STRING, 0, "");
  private JValidatedCellEditor           valueEditor     = new JValidatedCellEditor(valueTextField);

  public AttributeTable()
  {
    try
    {
      init();
    }
    catch(Exception ex)
    {
      new ErrorHandler(ex).show();
    }
  }

  private void init() throws Exception
  {
    oColumnNames[0] = translator.translate(getClass(), "Attribut");
    oColumnNames[1] = translator.translate(getClass(), "Wert");
    // setModel has to run before the columns are set up, because JTable creates its columns from
    // the model by default; getColumn(0) and getColumn(1) below depend on this.
    tableModel = new DefaultTableModel(oColumnNames, 0);
    setModel(tableModel);
    // Fixed row height of 19 pixels for every row.
    setRowHeight(19);
    setGridColor(Color.lightGray);
    setShowVerticalLines(false);
    TableColumnModel columnModel = getColumnModel();
    for(int i = 0; i < columnModel.getColumnCount(); i++)
    {
      TableColumn column = columnModel.getColumn(i);
      // Every header cell gets a decorated default renderer, one new instance per column.
      column.setHeaderRenderer(new TableCellRendererDecorator(new DefaultTableCellRenderer()));
    }
    TableColumn nameColumn = columnModel.getColumn(0);
    // Only the name column rejects blanks; the value field does not get this setting.
    nameTextField.setBlanksAllowed(false);
    nameTextField.setBorder(null);
    nameColumn.setCellRenderer(nameRenderer);
    nameColumn.setCellEditor(nameEditor);
    TableColumn valueColumn = columnModel.getColumn(1);
    valueTextField.setBorder(null);
    valueColumn.setCellRenderer(valueRenderer);
    valueColumn.setCellEditor(valueEditor);
  }

  /**
   * Appends an empty name/value pair. Until both cells are filled, AttributePanel.getAttributes
   * skips the row when saving.
   */
  public void insertRow()
  {
    Object[] newRow = new Object[2];
    newRow[0] = new ValidatedValue("");
    newRow[1] = new ValidatedValue("");
    tableModel.addRow(newRow);
  }

  /**
   * The caller must pass a two-element row of ValidatedValue, as AttributePanel does, or the casts
   * in getAttributes will fail.
   */
  public void insertRow(Object[] newRow)
  {
    tableModel.addRow(newRow);
  }

  public void clear()
  {
    tableModel.setRowCount(0);
  }

  /**
   * getSelectedRow returns the first selected index, so with several rows selected only that one
   * is removed; with none selected (-1) nothing happens. Any active edit is stopped first so the
   * editor does not keep working on a row that is being removed. If nothing is being edited, the
   * resulting exception is ignored.
   */
  public void deleteSelectedRow()
  {
    int nRow = getSelectedRow();
    if (nRow > -1)
    {
      try
      {
        getCellEditor().stopCellEditing();
      }
      catch(Exception e)
      {}
      tableModel.removeRow(nRow);
    }
  }
}
