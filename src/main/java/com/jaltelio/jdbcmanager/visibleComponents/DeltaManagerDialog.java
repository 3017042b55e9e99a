/*
 * A Swing dialog for comparing table definitions in XML files with tables in the live database,
 * and for editing and applying the resulting changes. Each table or comparison sits in its own
 * DeltaManagerPanel tab. The toolbar handlers act on the panel returned by getSelectedPanel, which
 * tab-change events keep current. Tables arrive through setTableDescriptor,
 * setTableDefinitionDelta or setModuleDescriptor, called by the load, compare and new-table
 * handlers or from outside before the dialog is shown. Comparison paths add a tab only when there
 * are differences or bForceShowing is set, and adding a tab sets the flag read by isWorthShowing.
 * One MetaDataManager serves every lookup, drop and privilege query, and sLastPath carries the
 * last chosen file into the next chooser.
 */
package com.jaltelio.jdbcmanager.visibleComponents;

import com.jaltelio.iotools.FileManager;
import com.jaltelio.jdbcmanager.DBColumnDescriptor;
import com.jaltelio.jdbcmanager.DBModuleDescriptor;
import com.jaltelio.jdbcmanager.DBTableDefinitionDelta;
import com.jaltelio.jdbcmanager.DBTableDescriptor;
import com.jaltelio.jdbcmanager.MetaDataManager;
import com.jaltelio.iotools.SuffixAwareFilter;
import com.jaltelio.jdbcmanager.XMLConverter;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.JRUSure;
import com.jaltelio.swingx.JToolButton;
import com.jaltelio.swingx.NewDialog;
import com.jaltelio.swingx.image.MyImage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Title:        Table delta manager
 * Description:  Vergleicht Tabellen und verwaltet ihre Modifikationen
 */

public class DeltaManagerDialog extends JDialog implements java.awt.datatransfer.ClipboardOwner
{
  /**
   * Result flag read through getOk; jB_Ok_actionPerformed sets it to true and
   * jB_Cancel_actionPerformed to false, and both then dispose the dialog.
   */
  protected boolean bOk = false;

  protected JToolBar mainToolBar = new JToolBar();
  protected JLabel tableLabel = new JLabel("Tabelle ");
  protected JLabel columnLabel = new JLabel("Spalte ");
  protected JToolButton jB_NewTable = new JToolButton (27,"neu.gif",'T',"Neue Tabelle anlegen (Alt + t)");
  protected JToolButton jB_LoadSkript = new JToolButton (27,"open.gif",'F',"Skript öffnen (Alt + f)");
  protected JToolButton jB_Compare = new JToolButton (27,"compare.gif",'V',"Tabelle mit Skript vergleichen (Alt + v)");
  protected JToolButton jB_DropTable = new JToolButton (27,"table_delete.gif",'X',"Tabelle löschen (Alt + x)");
  protected JToolButton jB_NewColumn = new JToolButton (27,"row_inserted.gif",'N',"Neue Spalte einfügen (Alt + n)");
  protected JToolButton jB_DelColumn = new JToolButton (27,"row_deleted.gif",'L',"Spalte löschen (Alt + L)");
  protected JToolButton jB_Skript = new JToolButton (27,"script.gif",'S',"Skript erzeugen (Alt + s)");
  protected JToolButton jB_ClipBoard = new JToolButton (27,"copy.gif",'K',"Tabellendefinition in Zwischenablage kopieren (Alt + k)");
  protected JToolButton jB_Execute = new JToolButton (27,"go.gif",'D',"Änderungen durchführen (Alt + d)");
  protected JToolButton jB_ExecuteAll = new JToolButton (27,"gogo.gif",'A',"Alle Änderungen durchführen (Alt + a)");
  protected JToolButton jB_Privileges = new JToolButton (27,"kunde.gif",'R',"Tabellenrechte verwalten (Alt + r)");



  protected JTabbedPane tabbedPane = new JTabbedPane();

  /**
   * Panel the toolbar handlers act on; getSelectedPanel fills it lazily, and every tab change and
   * setTableDescriptor overwrite it.
   */
  protected DeltaManagerPanel selectedPanel = null;
  /**
   * One metadata manager shared by the table lookups, the table drop and the privilege query in
   * this dialog.
   */
  protected MetaDataManager metaManager = new MetaDataManager();

  /**
   * Set to true when one of the set methods adds a tab; callers read it through isWorthShowing to
   * decide whether to open the dialog. jB_NewTable_actionPerformed adds a tab without touching it.
   */
  protected boolean bIsWorthShowing = false;

  /**
   * When true, a comparison gets a tab even when the delta reports zero differences.
   */
  protected boolean bForceShowing = false;

  /**
   * Absolute path of the last file picked in any chooser, used as the start location of the next
   * chooser; starts empty.
   */
  protected String sLastPath = new String();

  protected JFrame parentFrame = null;

  /**
   * Assigned from the system clipboard on each copy; the dialog registers itself as owner, so
   * lostOwnership is the callback.
   */
  protected Clipboard clipboard = null;


  public DeltaManagerDialog (JFrame frame, String title, boolean modal)
  {
    super (frame, title, modal);
    // Setup failures are reported through ErrorHandler instead of propagating, so the constructor
    // returns a dialog even when jbInit fails part way.
    try
    {
      parentFrame = frame;

      jbInit();
      pack();

      // Centres the packed dialog: a 1920x1080 screen and an 800x500 dialog give (1920-800)/2 =
      // 560 and (1080-500)/2 = 290. The int cast applies before the integer division, so an odd
      // difference such as 1119 rounds down to 559.
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      setLocation((int) (screenSize.width - getSize().getWidth())/2,
                  (int) (screenSize.height- getSize().getHeight())/2);
    }
    catch (Exception ex)
    {
      new ErrorHandler(ex).show();
    }
  }

  void jbInit() throws Exception
  {
    // Execute stays disabled until a panel calls enableButton.
    jB_Execute.setEnabled(false);
    jB_Execute.addActionListener(new DeltaManagerDialog_jB_Execute_actionAdapter(this));
    tabbedPane.addChangeListener(new DeltaManagerDialog_jTabbedPane1_changeAdapter(this));
    tabbedPane.setMinimumSize(new Dimension(600, 400));
    tabbedPane.setPreferredSize(new Dimension(600, 400));
    jB_ExecuteAll.addActionListener(new DeltaManagerDialog_jB_ExecuteAll_actionAdapter(this));
    jB_Compare.addActionListener(new DeltaManagerDialog_jB_Compare_actionAdapter(this));
    jB_NewColumn.addActionListener(new DeltaManagerDialog_jB_NewColumn_actionAdapter(this));
    jB_NewTable.addActionListener(new DeltaManagerDialog_jB_NewTable_actionAdapter(this));
    jB_LoadSkript.addActionListener(new DeltaManagerDialog_jB_LoadSkript_actionAdapter(this));
    jB_DelColumn.addActionListener(new DeltaManagerDialog_jB_DelColumn_actionAdapter(this));
    jB_DropTable.addActionListener(new DeltaManagerDialog_jB_DropTable_actionAdapter(this));
    tableLabel.setFont (GUIsettings.getSystemFont());
    columnLabel.setFont (GUIsettings.getSystemFont());
    jB_Skript.addActionListener(new DeltaManagerDialog_jB_Skript_actionAdapter(this));
    jB_ClipBoard.addActionListener(new DeltaManagerDialog_jB_ClipBoard_actionAdapter(this));
    mainToolBar.setRollover(true);
    mainToolBar.setFloatable(false);
    jB_Privileges.addActionListener(new DeltaManagerDialog_jB_Privileges_actionAdapter(this));

    // The toolbar goes north and the tabs fill the centre of the BorderLayout. Within the toolbar,
    // the table actions, the column actions and the two execute buttons are split by separators.
    getContentPane().add(mainToolBar, BorderLayout.NORTH);

    mainToolBar.add(tableLabel, null);
    mainToolBar.add(jB_NewTable, null);
    mainToolBar.add(jB_LoadSkript, null);
    mainToolBar.add(jB_Privileges, null);
    mainToolBar.add(jB_ClipBoard, null);
    mainToolBar.add(jB_Skript, null);
    mainToolBar.add(jB_Compare, null);
    mainToolBar.add(jB_DropTable, null);
    mainToolBar.addSeparator();
    mainToolBar.add(columnLabel, null);
    mainToolBar.add(jB_NewColumn, null);
    mainToolBar.add(jB_DelColumn, null);
    mainToolBar.addSeparator();
    mainToolBar.add(jB_Execute, null);
    mainToolBar.add(jB_ExecuteAll, null);

    getContentPane().add(tabbedPane, BorderLayout.CENTER);
  }

  public boolean getOk()
  {
    return bOk;
  }

  void jB_Ok_actionPerformed(ActionEvent e)
  {
    bOk = true;
    dispose();
  }

  void jB_Cancel_actionPerformed(ActionEvent e)
  {
    bOk = false;
    dispose();
  }

  public void setForceShowing (boolean bForceShowing)
  {
    this.bForceShowing = bForceShowing;
  }

  public boolean getForceShowing ()
  {
    return bForceShowing;
  }

  public void setTableDefinitionDelta (DBTableDefinitionDelta delta)
  {
    // Shorthand that always builds a new panel for the delta.
    setTableDefinitionDelta (delta, true);
  }

  public void setTableDefinitionDelta (DBTableDefinitionDelta delta, boolean bNewPanel)
  {
    // With bNewPanel false, the delta replaces the content of the currently selected panel and no
    // tab is added; jB_Compare_actionPerformed uses this to show its result in place.
    DeltaManagerPanel deltaPanel = getSelectedPanel();

    if(bNewPanel)
    {
      deltaPanel = new DeltaManagerPanel (this);
    }

    deltaPanel.setTableDefinitionDelta (delta);

    // A null table name falls back to the default label in the tab title. For example, a first
    // table ORDERS and an unnamed second table give "Vergleich ORDERS/Tabelle".
    String sName1 = delta.getFirstTableDescriptor().getName();
    if(sName1==null)
    {
      sName1 = "Tabelle";
    }
    String sName2 = delta.getSecondTableDescriptor().getName();
    if(sName2==null)
    {
      sName2 = "Tabelle";
    }

    // A new panel is shown only if the delta has differences or showing is forced; otherwise the
    // panel is dropped and bIsWorthShowing keeps its value.
    if((delta.getNumberOfDifferences() > 0 || bForceShowing) && bNewPanel)
    {
      tabbedPane.addTab ("Vergleich " + sName1 + "/" + sName2, deltaPanel);
      bIsWorthShowing = true;
    }
  }

  public void setTableDescriptor (DBTableDescriptor tableDescriptor)
  {
    // Unlike the delta path, a plain descriptor always gets a new tab, which is also selected.
    DeltaManagerPanel deltaPanel = new DeltaManagerPanel (this);

    deltaPanel.setTableDescriptor (tableDescriptor);

    // Assigned directly so that getSelectedPanel returns this panel without waiting for a tab
    // change event.
    selectedPanel = deltaPanel;

    String sName = tableDescriptor.getName();
    if(sName==null)
    {
      sName = "Tabelle";
    }

    tabbedPane.addTab (sName, deltaPanel);
    tabbedPane.setSelectedComponent (deltaPanel);
    bIsWorthShowing = true;

  }

  public void setModuleDescriptor (DBModuleDescriptor moduleDescriptor)
  {
    // Handles each table of the module in list order. A database table with a matching name and
    // columns leads to a comparison; anything else leads to a new-table tab.
    LinkedList lTables = moduleDescriptor.getTableDescriptors();
    Iterator iTables = lTables.iterator();

    while(iTables.hasNext())
    {
      DBTableDescriptor tableDescriptor = (DBTableDescriptor)iTables.next();
      DeltaManagerPanel deltaPanel = new DeltaManagerPanel (this);
      String sName = tableDescriptor.getName();
      String sSchema = "%";
      DBTableDescriptor existingTable = null;
      try
      {
        existingTable = metaManager.getTableDescriptor(null, sSchema, sName);
        if(existingTable.getColumnCount()==0)
        {
          existingTable = metaManager.getTableDescriptor(null, "%", sName);
        }
      }
      catch(Exception ex)
      {
        // A lookup failure leaves an empty descriptor in place of the database table.
        existingTable = new DBTableDescriptor();
      }

      String sIcon = new String ("table_new.gif");

      boolean bExists = false;

      // The database table counts as existing only if its name is non-empty, matches the module's
      // name ignoring case, and has at least one column. For example, orders against ORDERS with 5
      // columns passes, but a name match with 0 columns does not.
      if ( existingTable!=null && existingTable.getName().length()>0 && existingTable.getName().equalsIgnoreCase(sName) && existingTable.getColumnCount()>0 )
      {
        bExists = true;
        sIcon = new String("table_check.gif");
      }
      if (bExists)
      {
        try
        {
          // The module definition is the first side of the delta and the database table the
          // second, the same order jB_LoadSkript_actionPerformed uses.
          DBTableDefinitionDelta delta = new DBTableDefinitionDelta (tableDescriptor, existingTable);
          deltaPanel.setTableDefinitionDelta (delta);
          // As in setTableDefinitionDelta, an existing table with no differences gets no tab
          // unless showing is forced.
          if(delta.getNumberOfDifferences() > 0 || bForceShowing)
          {
            tabbedPane.addTab (sName, MyImage.getImageIcon(sIcon), deltaPanel);
            bIsWorthShowing = true;
          }

        }
        catch(Exception ex)
        {
          new ErrorHandler(ex).show();
        }
      }
      else
      {
        // A table not found in the database always gets a tab with the new-table icon.
        deltaPanel.setTableDescriptor (tableDescriptor);
        tabbedPane.addTab (sName, MyImage.getImageIcon(sIcon), deltaPanel);
        bIsWorthShowing = true;
      }
      if(sName==null)
      {
        sName = "Tabelle";
      }


    }

  }


  /**
   * Runs on each selection change: caches the newly selected panel and lets it set the toolbar
   * buttons to match its state; failures go to ErrorHandler.
   */
  void jTabbedPane1_stateChanged(ChangeEvent e)
  {
    try
    {
      selectedPanel = (DeltaManagerPanel)tabbedPane.getSelectedComponent();
      selectedPanel.checkButtons();
    }
    catch(Exception ex)
    {
      new ErrorHandler(ex).show();
    }
  }

  /**
   * Toggles only the single-tab Execute button; ExecuteAll is not affected.
   */
  public void enableButton(boolean bEnabled)
  {
    jB_Execute.setEnabled(bEnabled);
  }

  void jB_Execute_actionPerformed(ActionEvent e)
  {
    // Applies the changes of the selected tab only.
    getSelectedPanel().executeChanges();
  }

  void jB_ExecuteAll_actionPerformed(ActionEvent e)
  {
    // Treats every tab component as a DeltaManagerPanel and applies its changes in tab order.
    // Afterwards ExecuteAll is disabled, and no code in this file enables it again.
    Component[] components = tabbedPane.getComponents();
    for(int i=0; i<components.length; i++)
    {
      DeltaManagerPanel deltaPanel = (DeltaManagerPanel)components[i];
      deltaPanel.executeChanges();
    }
    jB_ExecuteAll.setEnabled(false);
  }

  public boolean isWorthShowing()
  {
    return bIsWorthShowing;
  }

  /**
   * Reads the selected tab only while nothing is cached; after that the cached panel is returned,
   * so it relies on the tab change listener and setTableDescriptor to stay current. Returns null
   * when there is no tab and nothing is cached.
   */
  public DeltaManagerPanel getSelectedPanel()
  {
    if (selectedPanel==null)
    {
      selectedPanel = (DeltaManagerPanel)tabbedPane.getSelectedComponent();
    }
    return selectedPanel;
  }

  void jB_Compare_actionPerformed(ActionEvent e)
  {
    // The XML file becomes the first side of the comparison and the current panel's table the
    // second.
    DBTableDescriptor secondTableDescriptor = getSelectedPanel().getTableDescriptor();
    DBTableDescriptor firstTableDescriptor = null;
    JFileChooser chooser = new JFileChooser(sLastPath);
    chooser.setAcceptAllFileFilterUsed(false);
    chooser.addChoosableFileFilter(new SuffixAwareFilter("xml", "XML-Dateien (*.xml)"));

    int state = chooser.showDialog(this, "Öffnen");
    // 0 is JFileChooser.APPROVE_OPTION, so a cancel or a chooser error returns without changes.
    if (state != 0)
    {
      return;
    }

    File xmlfile = chooser.getSelectedFile();
    // The path is stored before reading, so even a file that fails to parse becomes the next start
    // location.
    setPath(xmlfile.getAbsolutePath());
    Document docTable = null;

    try
    {
      String sTable= new FileManager().file2String(xmlfile);
      XMLConverter conv = new XMLConverter();
      docTable = conv.string2jdom(sTable);
      sTable = null;
    }
    catch(Exception ex)
    {
      // A read or parse failure is reported and leaves docTable null, so no comparison follows.
      new ErrorHandler(ex).show();
    }

    if(docTable!=null)
    {

      try
      {
        firstTableDescriptor = new DBTableDescriptor(docTable);
        DBTableDefinitionDelta delta = new DBTableDefinitionDelta(firstTableDescriptor, secondTableDescriptor);
        // false keeps the result in the current panel instead of opening a new tab.
        setTableDefinitionDelta(delta, false);

      }
      catch(Exception ex)
      {
        new ErrorHandler(ex).show();
      }
    }
  }

  public void setPath(String sPath)
  {
    sLastPath = sPath;
  }

  public String getPath()
  {
    return sLastPath;
  }

  void jB_NewColumn_actionPerformed(ActionEvent e)
  {
    try
    {
      // Column edits act on the selected panel; errors from it are reported rather than thrown
      // into the event thread.
      getSelectedPanel().addNewColumn();
    }
    catch(Exception ex)
    {
      new ErrorHandler(ex).show();
    }
  }

  void jB_NewTable_actionPerformed(ActionEvent e)
  {
    String sTitel = new String("Neue Tabelle");
    NewDialog nd = new NewDialog(parentFrame, sTitel, true);
    // Blanks are disallowed in the entered name, which becomes both the table name and the tab
    // title.
    nd.setBlanksAllowed(false);
    nd.setVisible(true);

    if(nd.getOk())
    {
      String sTableName = nd.getText();

      DeltaManagerPanel newDeltaPanel = new DeltaManagerPanel(this);
      // The panel is flagged as a new table and starts from an empty descriptor carrying only the
      // name. Its tab is added but not selected, and bIsWorthShowing is left unchanged.
      newDeltaPanel.setIsNewTable (true);
      DBTableDescriptor tableDescriptor = new DBTableDescriptor();
      tableDescriptor.setName(sTableName);
      newDeltaPanel.setTableDescriptor(tableDescriptor);
      tabbedPane.addTab (sTableName, newDeltaPanel);
    }
  }

  void jB_LoadSkript_actionPerformed(ActionEvent e)
  {
    JFileChooser chooser = new JFileChooser(getPath());
    chooser.setAcceptAllFileFilterUsed(false);
    chooser.addChoosableFileFilter(new SuffixAwareFilter("xml", "XML-Dateien (*.xml)"));

    int state = chooser.showDialog(this, "Öffnen");
    if (state != 0)
    {
      return;
    }

    File xmlfile = chooser.getSelectedFile();
    setPath(xmlfile.getAbsolutePath());
    Document docTable = null;

    try
    {
      String sTable= new FileManager().file2String(xmlfile);
      XMLConverter conv = new XMLConverter();
      docTable = conv.string2jdom(sTable);
      sTable = null;
    }
    catch(Exception ex)
    {
      new ErrorHandler(ex).show();
    }

    if(docTable!=null)
    {
      // The root element decides the load path: "table" loads one definition, "tableset" loads a
      // whole module, and any other root is ignored without a message.
      Element eRoot = docTable.getRootElement();
      if (eRoot.getName().equals("table"))
      {
        try
        {
          DBTableDescriptor tableDescriptor = new DBTableDescriptor(docTable);
          String sName = tableDescriptor.getName();
          String sSchema = tableDescriptor.getSchema();
          // Looks up the database table in the file's schema first and, if that yields no columns,
          // again with % as the schema.
          DBTableDescriptor secondTableDescriptor = metaManager.getTableDescriptor(null, sSchema, sName);
          if (secondTableDescriptor.getColumnCount()==0)
          {
            secondTableDescriptor = metaManager.getTableDescriptor(null, "%", sName);
          }

          // A database table with columns leads to a comparison, whose tab may be skipped when
          // there are no differences; otherwise the definition opens as a plain tab.
          if (secondTableDescriptor.getColumnCount()>0)
          {
            DBTableDefinitionDelta delta = new DBTableDefinitionDelta(tableDescriptor, secondTableDescriptor);
            setTableDefinitionDelta(delta);
          }
          else
          {
            setTableDescriptor(tableDescriptor);
          }
        }
        catch(Exception ex)
        {
          new ErrorHandler(ex).show();
        }
      }
      else if (eRoot.getName().equals("tableset"))
      {
        try
        {
          DBModuleDescriptor moduleDescriptor = new DBModuleDescriptor(docTable);
          setModuleDescriptor(moduleDescriptor);
        }
        catch(Exception ex)
        {
          new ErrorHandler(ex).show();
        }
      }
    }
  }

  void jB_DelColumn_actionPerformed(ActionEvent e)
  {
    try
    {
      getSelectedPanel().dropSelectedColumn();
    }
    catch(Exception ex)
    {
      new ErrorHandler(ex).show();
    }
  }

  void jB_DropTable_actionPerformed(ActionEvent e)
  {
    JRUSure areYouSure = new JRUSure(parentFrame, "Tabelle löschen", true, JRUSure.SURE_TO_DELETE);
    // The drop runs only when the confirmation dialog reports OK, and it acts on the selected
    // panel's table in the database; the tab itself stays open.
    if(areYouSure.getOk())
    {
      DBTableDescriptor tableDescriptor = getSelectedPanel().getTableDescriptor();
      try
      {
        metaManager.dropTable(tableDescriptor);
      }
      catch(Exception ex)
      {
        // The error message names the table whose drop failed.
        new ErrorHandler("Exception dropping table " + tableDescriptor.getName(), ex).show();
      }
    }
  }

  void jB_Skript_actionPerformed(ActionEvent e)
  {
    try
    {
      DBTableDescriptor tableDescriptor = getSelectedPanel().getTableDescriptor();
      String sName = tableDescriptor.getName();
      // The definition is serialised before the chooser opens, so a failing conversion shows an
      // error without asking for a file.
      Document docModule = tableDescriptor.toXML();
      JFileChooser chooser = new JFileChooser(getPath());
      chooser.setAcceptAllFileFilterUsed(false);
      chooser.addChoosableFileFilter(new SuffixAwareFilter("xml", "XML-Dateien (*.xml)"));

      int state = chooser.showDialog(null, "Auswahl");
      if (state != 0)
      {
        return;
      }

      File xmlfile = chooser.getSelectedFile();
      setPath(xmlfile.getAbsolutePath());
      String sFile = xmlfile.getCanonicalPath();

      // Appends .xml only when the chosen name does not already end in xml, ignoring case: orders
      // becomes orders.xml, while ORDERS.XML stays as is.
      if(!sFile.toLowerCase().endsWith("xml"))
      {
        sFile+=".xml";
      }

      XMLConverter conv = new XMLConverter();
      String sXML = conv.jdom2string(docModule, true);
      com.jaltelio.jdbcmanager.FileManager fileman = new com.jaltelio.jdbcmanager.FileManager ();
      fileman.String2File(sXML, sFile, false);
    }
    catch(Exception ex)
    {
      new ErrorHandler(ex).show();
    }
  }

  void jB_ClipBoard_actionPerformed(ActionEvent e)
  {
    clipboard = getToolkit().getSystemClipboard();
    String sClip = new String();

    DBTableDescriptor tableDescriptor = getSelectedPanel().getTableDescriptor();

    // Joins the detailed text of each column from getColumns(false) with no separator between
    // them; an empty column list copies an empty string.
    Iterator iColumns = tableDescriptor.getColumns(false).iterator();
    while(iColumns.hasNext())
    {
      DBColumnDescriptor columnDescriptor = (DBColumnDescriptor)iColumns.next();
      sClip+=columnDescriptor.toDetailedString();
    }

    StringSelection contents = new StringSelection(sClip);
    // Passing this as owner means lostOwnership is called when another program replaces the
    // clipboard contents.
    clipboard.setContents(contents, this);
  }

  /**
   * Required by ClipboardOwner; the dialog keeps nothing that needs releasing when ownership is
   * lost.
   */
  public void lostOwnership(Clipboard clip, Transferable t)
  {
    //Nothing to do here
  }

  void jB_Privileges_actionPerformed(ActionEvent e)
  {
    try
    {
      // The selected table's schema and name select the privileges, and both appear in the modal
      // dialog's title as schema.table.
      String sSchema = getSelectedPanel().getTableDescriptor().getSchema();
      String sTable = getSelectedPanel().getTableDescriptor().getName();

      Vector vPrivileges = metaManager.getTablePrivileges(sSchema, sTable);

      DBTablePrivilegesDialog privilegesDialog = new DBTablePrivilegesDialog (parentFrame, "Erteilte Rechte für " + sSchema + "." + sTable, true);
      privilegesDialog.setPrivilegesVector(vPrivileges);
      privilegesDialog.show();
    }
    catch(Exception ex)
    {
      new ErrorHandler(ex).show();
    }
  }

}
