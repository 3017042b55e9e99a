/*
 * Swing panel that shows a table's column definitions in a DBTableTable grid and turns the edited
 * grid into schema changes through MetaDataManager. It is loaded either with a
 * DBTableDefinitionDelta, which lists shared, second-only and first-only columns, or with a single
 * DBTableDescriptor. executeChanges reads the grid back into a descriptor and then creates the
 * table, or it calls alterTable, which adds and drops columns on the table named by the delta's
 * second descriptor. The delta, tableDescriptor and bExecuted fields are shared by these paths,
 * and checkButtons uses them to enable or disable the parent dialog's button.
 */
package com.jaltelio.jdbcmanager.visibleComponents;

import com.jaltelio.jdbcmanager.DBColumnDescriptor;
import com.jaltelio.jdbcmanager.DBTableDefinitionDelta;
import com.jaltelio.jdbcmanager.DBTableDescriptor;
import com.jaltelio.jdbcmanager.MetaDataManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.Hinweis;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.TableColumnModel;

public class DeltaManagerPanel extends JPanel {
  protected GridBagLayout gridBagLayout1 = new GridBagLayout();
  protected JScrollPane jScrollPane1 = new JScrollPane();
  protected JPanel jPanel2 = new JPanel();
  protected JLabel jL_Info = new JLabel();
  protected GridBagLayout gridBagLayout2 = new GridBagLayout();

  protected DBTableTable jTab_Definition = new DBTableTable();

  protected JPanel jPanel3 = new JPanel();
  protected BorderLayout borderLayout1 = new BorderLayout();

  /**
   * Null until setTableDefinitionDelta runs; addNewColumn and dropSelectedColumn create it on
   * demand, and while it is set executeChanges takes the alter path.
   */
  protected DBTableDefinitionDelta delta = null;
  protected DBTableDescriptor tableDescriptor = null;
  protected DeltaManagerDialog parentDialog = null;
  /**
   * Set after each execution attempt: true only on success, and while true checkButtons keeps the
   * dialog button disabled.
   */
  protected boolean bExecuted = false;
  protected boolean isNewTable = false;

  /**
   * parentDialog must be non-null, because every setter calls checkButtons, which dereferences it.
   * A failure in jbInit is only reported, so the panel can come back partly built.
   */
  public DeltaManagerPanel(DeltaManagerDialog parentDialog) {
    this.parentDialog = parentDialog;

    try {
      jbInit();
    }
    catch(Exception ex) {
      new ErrorHandler(ex).show();
    }
  }

  /**
   * The grid's scroll pane sits in row 2 and takes all extra space; the info strip in row 1
   * stretches only horizontally.
   */
  private void jbInit() throws Exception {
    jScrollPane1.getViewport().setBackground(Color.white);
    jPanel2.setLayout(gridBagLayout1);
    jL_Info.setOpaque(true);
    jL_Info.setBackground(SystemColor.controlDkShadow);
    jL_Info.setForeground(Color.white);
    jL_Info.setFont(new Font("SansSerif", Font.BOLD, 11));
    jL_Info.setBorder(BorderFactory.createEtchedBorder());
    jPanel3.setLayout(gridBagLayout2);
    this.setLayout(borderLayout1);
    jPanel2.add(jScrollPane1,    new GridBagConstraints(0, 2, 1, 1, 2.0, 2.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    jPanel2.add(jPanel3,    new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    jPanel3.add(jL_Info,    new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    jScrollPane1.getViewport().add(jTab_Definition, null);
    this.add(jPanel2, BorderLayout.CENTER);
  }

  public TableColumnModel getTableColumnModel() {
      return jTab_Definition.getColumnModel();
  }

  public void setInfo(String sInfo) {
    jL_Info.setText(sInfo);
  }

  /**
   * delta must be non-null. The grid is cleared first, then refilled in three groups: shared
   * columns with both flags false, second-only columns with the third flag true, and first-only
   * columns with the second flag true. A row that fails is reported and the remaining rows are
   * still added.
   */
  public void setTableDefinitionDelta(DBTableDefinitionDelta delta) {
    this.delta = delta;

    jTab_Definition.clear();

    // Runs after the field is assigned, so the button state reflects the new delta.
    checkButtons();


        String sName1 = delta.getFirstTableDescriptor().getName();
        String sName2 = delta.getSecondTableDescriptor().getName();

    String sInfo = new StringBuilder()
                                 .append(" Vergleiche ").append(sName1)
                                 .append(" mit ").append(sName2)
                                 .toString();
    setInfo(sInfo);

    LinkedList lColumns = delta.getColumnsBoth();
    Iterator iColumns = lColumns.iterator();

    while (iColumns.hasNext()) {
      DBColumnDescriptor columnDescriptor = (DBColumnDescriptor)iColumns.next();
      try {
        jTab_Definition.addColumn(columnDescriptor,false,false);
      }
      catch(Exception ex) {
        new ErrorHandler(ex).show();
      }
    }

    LinkedList lSecondOnly = delta.getColumnsSecondOnly();
    Iterator iSecondOnly = lSecondOnly.iterator();

    while (iSecondOnly.hasNext()) {
      DBColumnDescriptor columnDescriptor = (DBColumnDescriptor)iSecondOnly.next();
      try {
        jTab_Definition.addColumn(columnDescriptor,false,true);
      }
      catch(Exception ex) {
        new ErrorHandler(ex).show();
      }
    }

    LinkedList lFirstOnly = delta.getColumnsFirstOnly();
    Iterator iFirstOnly = lFirstOnly.iterator();

    while (iFirstOnly.hasNext()) {
      DBColumnDescriptor columnDescriptor = (DBColumnDescriptor)iFirstOnly.next();
      try {
        jTab_Definition.addColumn(columnDescriptor,true,false);
      }
      catch(Exception ex) {
        new ErrorHandler(ex).show();
      }
    }
  }

  public DBTableDefinitionDelta getTableDefinitionDelta() {
    return delta;
  }

  /**
   * Unlike setTableDefinitionDelta, this does not clear the grid, so rows are appended to whatever
   * is already shown. A null table name gives the generic info text.
   */
  public void setTableDescriptor(DBTableDescriptor tableDescriptor) {
    this.tableDescriptor = tableDescriptor;

    checkButtons();

    String sName1 = tableDescriptor.getName();
        String sInfo = new String();

    if(sName1 != null) {
          sInfo = new StringBuilder()
                                       .append(" Tabelle ").append(sName1)
                                       .append(" anlegen/ändern.")
                                       .toString();
    }
    else {
      sInfo = " Tabelle anlegen.";
      sName1 = "";
    }

    jL_Info.setText(sInfo);

    LinkedList lColumns = tableDescriptor.getColumns(false);
    Iterator iColumns = lColumns.iterator();

    while (iColumns.hasNext()) {
      DBColumnDescriptor columnDescriptor = (DBColumnDescriptor)iColumns.next();
      try {
        // The second flag comes from isNewTable, so setIsNewTable must be called before this
        // method to affect the rows.
        jTab_Definition.addColumn(columnDescriptor,getIsNewTable(),false);
      }
      catch(Exception ex) {
        new ErrorHandler(ex).show();
      }
    }
  }

  public DBTableDescriptor getTableDescriptor() {
    return tableDescriptor;
  }

  /**
   * Requires a delta whose second descriptor has a non-empty name; otherwise it throws before
   * touching the database. The first descriptor is replaced by one rebuilt from the grid before
   * the first-only and second-only lists are read.
   */
  public void alterTable() throws Exception {
    MetaDataManager metaManager = new MetaDataManager();

    if(delta == null)
      throw new Exception("TableDefinitionDelta not set!");

    if((delta.getSecondTableDescriptor().getName() == null) || (delta.getSecondTableDescriptor().getName().length() == 0))
      throw new Exception("Name of second table not set!");

    DBTableDescriptor descriptorToRebuild = delta.getFirstTableDescriptor();

    // Beschreiber neu aus Tabelle bauen...
    DBTableDescriptor rebuiltDescriptor = rebuildDescriptor(descriptorToRebuild);

    // Beschreiber der ersten Tabelle im Delta ersetzen.
    getTableDefinitionDelta().setFirstTableDescriptor(rebuiltDescriptor);

    // Adds run before drops. An exception from any MetaDataManager call propagates at once and
    // skips the remaining columns, and columns already added or dropped stay changed.
    LinkedList lNewColumns = getTableDefinitionDelta().getColumnsFirstOnly();

    if(lNewColumns != null) {
      String sTableName = delta.getSecondTableDescriptor().getName();

      Iterator iDelta = lNewColumns.iterator();
      while (iDelta.hasNext()) {
        DBColumnDescriptor columnDescriptor = (DBColumnDescriptor)iDelta.next();
        metaManager.addColumnToTable(sTableName,columnDescriptor);
      }
    }

    LinkedList lDroppedColumns = getTableDefinitionDelta().getColumnsSecondOnly();

    if(lDroppedColumns != null) {
      String sTableName = delta.getSecondTableDescriptor().getName();

      Iterator iDelta = lDroppedColumns.iterator();
      while (iDelta.hasNext()) {
        DBColumnDescriptor columnDescriptor = (DBColumnDescriptor)iDelta.next();
        metaManager.dropColumnFromTable(sTableName,columnDescriptor);
      }
    }
  }

  /**
   * Empties the given descriptor and refills it from the grid rows, so the caller's object is
   * modified. The result is whatever fillTableDescriptorWithColumns returns, which callers store.
   */
  public DBTableDescriptor rebuildDescriptor(DBTableDescriptor tableDescriptorToRebuild) {
    tableDescriptorToRebuild.removeAllColumns();
    tableDescriptorToRebuild = jTab_Definition.fillTableDescriptorWithColumns(tableDescriptorToRebuild);
    return tableDescriptorToRebuild;
  }

  /**
   * Before execution, the button is enabled only when a delta or a descriptor is loaded. After a
   * successful execution it stays disabled, as though the dialog were closed.
   */
  public void checkButtons() {
    if(!bExecuted) {
      if(delta == null && tableDescriptor == null)
        parentDialog.enableButton(false); // Tabelle wird nicht verändert, also kann Ok nix sinnvolles tun...
      else
        parentDialog.enableButton(true);
    }
    else // Ok wurde gedrückt, Fenster so behandeln als ob es bereits geschlossen wäre.
      parentDialog.enableButton(false);
  }

  /**
   * A cell still being edited is committed first, so its value is in the grid when the grid is
   * read. When no cell is editing, the lookup can throw, and the empty catch lets execution go on.
   */
  public void executeChanges() {
        // Check, ob noch irgendwo in der Tabelle ein CellEditor aktiv ist, ggf. stoppen
        try {
            jTab_Definition.getCellEditor(
            jTab_Definition.getEditingRow(),
            jTab_Definition.getEditingColumn()).stopCellEditing();
        }
        catch(Exception e) {
        }

        // Branch order: a new table is created after a notice is shown; otherwise a delta is
        // applied with alterTable; otherwise a loaded descriptor is created without a notice. If
        // neither a delta nor a descriptor is set, nothing runs and bExecuted keeps its value.
        if(getIsNewTable()) {
         tableDescriptor.removeAllColumns();
         tableDescriptor = jTab_Definition.fillTableDescriptorWithColumns(tableDescriptor);

         try {
          // The notice lists the rebuilt descriptor before createTable runs. Because it sits
          // inside the try, a failure there also clears bExecuted.
          new Hinweis(new StringBuilder()
                                          .append("Die Tabelle ").append(tableDescriptor.getName())
                                          .append(" wird wie folgt angelegt: \r\n")
                                          .append(tableDescriptor.toString())
                                          .toString()
                     )
          .show();

          MetaDataManager metaManager = new MetaDataManager();
                  metaManager.createTable(tableDescriptor);
          bExecuted = true;
         }
          catch(Exception ex) {
           bExecuted = false;
           new ErrorHandler(ex).show();
          }
        }
        else {
          if(delta != null) {
            try {
              alterTable();
              bExecuted = true;
            }
            catch(Exception ex) {
              bExecuted = false;
              new ErrorHandler(ex).show();
            }
          }
          else {
            if(tableDescriptor != null) {
              tableDescriptor.removeAllColumns();
              tableDescriptor = jTab_Definition.fillTableDescriptorWithColumns(tableDescriptor);

              try {
                MetaDataManager metaManager = new MetaDataManager();
                metaManager.createTable(tableDescriptor);
                bExecuted = true;
              }
              catch(Exception ex) {
                 bExecuted = false;
                 new ErrorHandler(ex).show();
               }
            }
          }
        }

        // Refreshes the button after the outcome, so a success disables it.
        checkButtons();
  }

  /**
   * Needs a loaded descriptor. When no delta exists, it pairs the descriptor with a copy rebuilt
   * from its XML. Setting the delta clears and reloads the grid before the selected row is
   * dropped, so the later alter path has both lists to work with.
   */
  public void dropSelectedColumn() throws Exception {
    if(getTableDefinitionDelta()==null) {
      DBTableDescriptor secondDescriptor = new DBTableDescriptor(getTableDescriptor().toXML());
      DBTableDefinitionDelta newDelta = new DBTableDefinitionDelta(getTableDescriptor(),secondDescriptor);
      setTableDefinitionDelta(newDelta);
    }
    jTab_Definition.dropSelectedColumn();
  }

  /**
   * Same delta setup as dropSelectedColumn, but it checks for a missing descriptor with an
   * explicit exception.
   */
  public void addNewColumn() throws Exception {
    if(getTableDescriptor() == null)
      throw new Exception("Keine Tabelle definiert!");

    if(getTableDefinitionDelta()==null) {
      DBTableDescriptor secondDescriptor = new DBTableDescriptor(getTableDescriptor().toXML());
      DBTableDefinitionDelta newDelta = new DBTableDefinitionDelta(getTableDescriptor(),secondDescriptor);
      setTableDefinitionDelta(newDelta);
    }
    jTab_Definition.addNewColumn();
  }

  /**
   * Read by setTableDescriptor when it adds rows and by executeChanges when it chooses a branch,
   * so it must be set before either runs.
   */
  public void setIsNewTable(boolean isNewTable) {
     this.isNewTable = isNewTable;
  }

  public boolean getIsNewTable() {
    return isNewTable;
  }
}
