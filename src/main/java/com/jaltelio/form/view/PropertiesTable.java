/*
 * Two-column table of property names and values, used to show and edit element properties. Rows
 * live in a DefaultTableModel that the table sees only through a SortDecorator. The view may
 * therefore be reordered, while adding, removing and reading back rows all work on the underlying
 * model in insertion order. Callers clear the table and append rows one property at a time. The
 * user edits values or deletes rows with the Delete key, and the caller then reads every row back
 * with getProperties.
 */
package com.jaltelio.form.view;

import com.jaltelio.form.model.ElementProperty;
import com.jaltelio.form.view.components.raw.PropertiesEditor;
import com.jaltelio.form.view.components.raw.PropertiesRenderer;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.SortDecorator;
import com.jaltelio.swingx.TableCellNullEditor;
import com.jaltelio.swingx.TableCellRendererDecorator;
import com.jaltelio.swingx.TableMouseMotionAdapter;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class PropertiesTable extends JTable
{
  /**
   * Header titles; their order makes column 0 the name and column 1 the value, which every index
   * in this class relies on.
   */
  private Object[]            oColumns        = { "Eigenschaft", "Wert" };
  private DefaultTableModel   tableModel      = new DefaultTableModel(oColumns,
                                                  0);
  /**
   * The table displays this decorator rather than tableModel, so view row indexes may differ from
   * model row indexes.
   */
  private SortDecorator       sortDecorator   = new SortDecorator(tableModel);

  private ColorScheme         colorScheme     = SchemeManager.getInstance()
                                                  .getColorScheme(
                                                      GUIsettings.getColorScheme());

  /**
   * One editor instance serves every value cell; setParentFrame hands the frame to this shared
   * instance.
   */
  private PropertiesEditor    propertiesEditor = new PropertiesEditor();


  // Konstruktor
  // -----------
  public PropertiesTable()
  {
    try
    {
      jbInit();
    }
    catch (Exception e)
    {
      new ErrorHandler(e).show();
    }
  }


  // Aufbau der grafischen Struktur
  // ------------------------------
  private void jbInit() throws Exception
  {
    setGridColor(colorScheme.getSelectionBackground());
    setRowHeight(19);
    setFont(GUIsettings.getSystemFont());

    // Auswahl der Sortierung
    // ----------------------
    setModel(sortDecorator);

    // Zeilen löeschen
    addKeyListener(new KeyListener()
    {
      public void keyPressed(KeyEvent e)
      {
        // Only the Delete key acts here; other keys are left to the table's normal handling.
        if (e.getKeyCode() == KeyEvent.VK_DELETE)
        {
          // The selected view row is mapped back to its model row by matching the cell objects,
          // since the sort decorator may have reordered the rows.
          int viewRow = getSelectedRow();
          if (viewRow > -1)
          {
            Object name = sortDecorator.getValueAt(viewRow, 0);
            Object value = sortDecorator.getValueAt(viewRow, 1);
            // Matching uses object identity, not equals, so a row is found only if its model cells
            // are the very objects the view returned, and only the first such row is removed. For
            // example, if the view shows model row 2 at view row 0, the loop passes rows 0 and 1
            // and removes row 2.
            for (int i = 0; i < tableModel.getRowCount(); i++)
            {
              if (tableModel.getValueAt(i, 0) == name
                  && tableModel.getValueAt(i, 1) == value)
              {
                tableModel.removeRow(i);
                break;
              }
            }
          }
        }
      }


      public void keyReleased(KeyEvent e)
      {
      }


      public void keyTyped(KeyEvent e)
      {
      }
    });

    // CellEditor und CellRenderer setzen
    // ----------------------------------
    TableColumnModel columnModel = getColumnModel();
    // Runs after setModel, so the column model already holds the columns created from the
    // decorator.
    for (int i = 0; i < columnModel.getColumnCount(); i++)
    {
      TableColumn column = columnModel.getColumn(i);
      column.setHeaderRenderer(new TableCellRendererDecorator(
          new DefaultTableCellRenderer()));
    }

    // Mausbewegungen im Tabellenkopf
    // ------------------------------
    JTableHeader header = getTableHeader();
    // The adapter tracks pointer movement over the header; leaving the header calls
    // deselectColumns so no column stays highlighted.
    final TableMouseMotionAdapter tmma_Table = new TableMouseMotionAdapter(this);
    header.addMouseMotionListener(tmma_Table);
    header.addMouseListener(new MouseAdapter()
    {
      public void mouseExited(MouseEvent e)
      {
        tmma_Table.deselectColumns();
      }
    });

    // Eigenschafts-Spalte
    // -------------------
    TableColumn column = columnModel.getColumn(0);
    // Column 0 takes a TableCellNullEditor wrapping a plain text field, while column 1 below gets
    // the custom renderer and the shared editor.
    column.setCellEditor(new TableCellNullEditor(new JTextField()));

    // Wert-Spalte
    // -----------
    column = columnModel.getColumn(1);
    column.setCellRenderer(new PropertiesRenderer());
    column.setCellEditor(propertiesEditor);
  }


  // Eine Eigenschaft anfügen
  // ------------------------
  public void setElementProperty(ElementProperty property)
  {
    // Appends without checking for an existing row of the same name, so adding the same property
    // twice yields two rows.
    Object[] newRow = new Object[2];
    newRow[0] = property.getName();
    newRow[1] = property.getValue();
    tableModel.addRow(newRow);
  }


  // Datenliste löeschen
  // -------------------
  public void clear()
  {
    // Dropping the row count to zero removes every row and notifies the model's listeners.
    tableModel.setRowCount(0);
  }


  // Alle eingetragenen Daten zurückgeben
  // ------------------------------------
  public Vector<Object[]> getProperties()
  {
    // Reads the model, not the view, so rows come back in insertion order regardless of sorting.
    // Each entry is a fresh array of name and value, and an empty table yields an empty vector.
    Vector<Object[]> propertiesVector = new Vector<Object[]>();
    for (int i = 0; i < tableModel.getRowCount(); i++)
    {
      Object[] props = new Object[2];
      props[0] = tableModel.getValueAt(i, 0);
      props[1] = tableModel.getValueAt(i, 1);
      propertiesVector.addElement(props);
    }
    return propertiesVector;
  }


  // Aktuelles Fenster setzen, von dem aus der Dialog gestartet wird
  // ---------------------------------------------------------------
  public void setParentFrame(JFrame parentFrame)
  {
    propertiesEditor.setParentFrame(parentFrame);
  }
}
