/*
 * Shows a dialog with two tables. The left table lists drivers registered in JDBC_RegDrivers.xml
 * in the working directory, and the right table lists the drivers that JdbcDriverManager reports
 * as activated. fillRegisteredDrivers loads the shared JDOM document dRegDrivers from that XML
 * file, or builds it once from JDBC_RegDrivers.properties when the XML file is absent. The
 * activate, remove and double-click handlers then find a driver by matching the row's name against
 * element text. The right table is rebuilt only from JdbcDriverManager calls, never from the
 * document, and changes to the registered list are written back through save.
 */
package com.jaltelio.jdbcmanager;

import com.jaltelio.jdbcmanager.image.MyImage;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.TableCellRendererDecorator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Layout: the registered table takes grid columns 0 to 2 and the arrow panel column 3. The
 * activated table takes columns 4 to 6, the header labels sit in row 0 and the action buttons in
 * row 2. Ok and Abbrechen sit in a separate panel at the bottom.
 */
public class JdbcDriverManagerDialog extends JDialog {

  protected JPanel            panel1        = new JPanel();
  protected BorderLayout      borderLayout1 = new BorderLayout();
  protected JPanel            jPanel1       = new JPanel();
  protected JPanel            jPanel2       = new JPanel();
  protected JButton           jB_Ok         = new JButton();
  protected JButton           jB_Cancel     = new JButton();
  protected GridBagLayout     gridBagLayout1= new GridBagLayout();
  protected JScrollPane       jScrollPane1  = new JScrollPane();
  protected JScrollPane       jScrollPane2  = new JScrollPane();
  protected JTable            jTab_Reg      = new JTable();
  protected JTable            jTab_Akt      = new JTable();
  protected JPanel            jPanel3       = new JPanel();
  protected JButton           jB_Zu         = new JButton();
  protected JButton           jB_Ab         = new JButton();
  protected GridBagLayout     gridBagLayout2= new GridBagLayout();
  protected JLabel            jL_Reg        = new JLabel();
  protected JLabel            jL_Akt        = new JLabel();
  /**
   * These arrays are the column headers of the two models, and each model starts with zero rows.
   * Column 0 holds the driver name, which every handler uses as the key to find the driver in the
   * document or in JdbcDriverManager.
   */
  protected Object[]          oRowNamesReg  = {"Treiber","Connect-Template"};
  protected DefaultTableModel mod_Reg       = new DefaultTableModel(oRowNamesReg, 0);
  protected Object[]          oRowNamesAkt  = {"Treiber","Connect-Template"};
  protected DefaultTableModel mod_Akt       = new DefaultTableModel(oRowNamesAkt, 0);
  protected JButton           jB_NewReg     = new JButton();
  protected JButton           jB_Del        = new JButton();
  protected JButton           jB_Remove     = new JButton();
  protected JButton           jB_Init       = new JButton();
  
  /**
   * Replaced by a fresh document on each fillRegisteredDrivers call. The activate and remove
   * handlers therefore work on whatever was last loaded or built, plus any in-memory removal made
   * before saving.
   */
  protected Document  dRegDrivers = new Document();

  /**
   * jbInit builds the widgets, wires the listeners and fills both tables. If it throws, for
   * example because fillActivatedDrivers fails, the stack trace is printed and pack is skipped, so
   * the dialog stays unsized.
   */
  public JdbcDriverManagerDialog(JFrame frame, String title, boolean modal) {
    super(frame, title, modal);
    try {
      jbInit();
      pack();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Creates the dialog with no owner, an empty title and non-modal behaviour.
   */
  public JdbcDriverManagerDialog() {
    this(null, "", false);
  }
  
  /**
   * The order of steps matters here. The models are installed before the columns are looked up by
   * header name, the header renderers are wrapped before the header listeners cast them, and the
   * tables are filled last, after all wiring.
   */
  void jbInit() throws Exception {
    panel1.setLayout(borderLayout1);
    jB_Ok.setFont(GUIsettings.getSystemFont());
    jB_Ok.setMaximumSize(new Dimension(94, 23));
    jB_Ok.setMinimumSize(new Dimension(94, 23));
    jB_Ok.setPreferredSize(new Dimension(94, 23));
    jB_Ok.setMnemonic('O');
    jB_Ok.setText("Ok");
    jB_Ok.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jB_Ok_actionPerformed(e);
      }
    });
    jPanel1.setPreferredSize(new Dimension(600, 200));
    jPanel1.setLayout(gridBagLayout1);
    jB_Cancel.setFont(GUIsettings.getSystemFont());
    jB_Cancel.setMaximumSize(new Dimension(94, 23));
    jB_Cancel.setMinimumSize(new Dimension(94, 23));
    jB_Cancel.setPreferredSize(new Dimension(94, 23));
    jB_Cancel.setMnemonic('A');
    jB_Cancel.setText("Abbrechen");
    jB_Cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jB_Cancel_actionPerformed(e);
      }
    });
    // The two arrow buttons are icon-only and fixed at 27 by 27. Zu activates the selected
    // registered driver and Ab deactivates the selected activated driver.
    jB_Zu.setMaximumSize(new Dimension(27, 27));
    jB_Zu.setMinimumSize(new Dimension(27, 27));
    jB_Zu.setPreferredSize(new Dimension(27, 27));
    jB_Zu.setIcon(MyImage.getImageIcon("blaurechts.gif"));
    jB_Zu.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jB_Zu_actionPerformed(e);
      }
    });
    jB_Ab.setMaximumSize(new Dimension(27, 27));
    jB_Ab.setMinimumSize(new Dimension(27, 27));
    jB_Ab.setPreferredSize(new Dimension(27, 27));
    jB_Ab.setIcon(MyImage.getImageIcon("blaulinks.gif"));
    jB_Ab.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jB_Ab_actionPerformed(e);
      }
    });
    jPanel3.setLayout(gridBagLayout2);
    jL_Reg.setBackground(new Color(255, 130, 0));
    jL_Reg.setFont(GUIsettings.getSystemFontBold());
    jL_Reg.setForeground(Color.white);
    jL_Reg.setBorder(BorderFactory.createEtchedBorder());
    jL_Reg.setOpaque(true);
    jL_Reg.setText(" registrierte Treiber");
    jL_Akt.setBackground(new Color(0, 145, 0));
    jL_Akt.setFont(GUIsettings.getSystemFontBold());
    jL_Akt.setForeground(Color.white);
    jL_Akt.setBorder(BorderFactory.createEtchedBorder());
    jL_Akt.setMaximumSize(new Dimension(115, 21));
    jL_Akt.setMinimumSize(new Dimension(115, 21));
    jL_Akt.setOpaque(true);
    jL_Akt.setPreferredSize(new Dimension(115, 21));
    jL_Akt.setText(" aktivierte Treiber");
    jScrollPane1.getViewport().setBackground(Color.white);
    jScrollPane1.setEnabled(false);
    jScrollPane1.setFont(GUIsettings.getSystemFont());
    jScrollPane1.setPreferredSize(new Dimension(454, 200));
    jScrollPane2.getViewport().setBackground(Color.white);
    jScrollPane2.setFont(GUIsettings.getSystemFont());
    jScrollPane2.setPreferredSize(new Dimension(454, 200));
    jB_NewReg.setFont(GUIsettings.getSystemFont());
    jB_NewReg.setMaximumSize(new Dimension(101, 23));
    jB_NewReg.setMinimumSize(new Dimension(101, 23));
    jB_NewReg.setPreferredSize(new Dimension(101, 23));
    jB_NewReg.setMargin(new Insets(2, 2, 2, 2));
    jB_NewReg.setMnemonic('N');
    jB_NewReg.setText("Neu");
    jB_NewReg.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jB_NewReg_actionPerformed(e);
      }
    });
    jB_Del.setFont(GUIsettings.getSystemFont());
    jB_Del.setMaximumSize(new Dimension(101, 23));
    jB_Del.setMinimumSize(new Dimension(101, 23));
    jB_Del.setPreferredSize(new Dimension(101, 23));
    jB_Del.setMnemonic('L');
    jB_Del.setMargin(new Insets(2, 2, 2, 2));
    jB_Del.setText("Alle löschen");
    jB_Del.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jB_Del_actionPerformed(e);
      }
    });
    jTab_Reg.setFont(GUIsettings.getSystemFont());
    jTab_Reg.setGridColor(Color.lightGray);
    jTab_Reg.addMouseListener(new MouseAdapter() {

      public void mouseClicked(MouseEvent e) {
        // Only a click count of 2 is handled. Single clicks just change the selection, which the
        // double-click branch then reads.
        switch(e.getClickCount()) {
          case 2: {
            // The new Frame is never made visible here. It only serves as owner of the
            // registration dialog and carries the server.gif icon.
            Frame frame = new Frame();
            frame.setIconImage(MyImage.getImage("server.gif"));
            int nRow = jTab_Reg.getSelectedRow();
            // The clicked row is read through the selection, which the first click of the double
            // click has already set. The dialog opens modal and prefilled with that row's driver
            // name. The table is refilled afterwards, as with the "Neu" button.
            JdbcDriverRegistrationDialog jreg = new JdbcDriverRegistrationDialog(frame, "Treiber registrieren", true, (String) jTab_Reg.getValueAt(nRow, 0));
            jreg.show();
            fillRegisteredDrivers();
            break;
          }
        }
      }
    });
    jTab_Akt.setFont(GUIsettings.getSystemFont());
    jTab_Akt.setGridColor(Color.lightGray);
    jB_Remove.setFont(GUIsettings.getSystemFont());
    jB_Remove.setOpaque(true);
    jB_Remove.setMaximumSize(new Dimension(101, 23));
    jB_Remove.setMinimumSize(new Dimension(101, 23));
    jB_Remove.setPreferredSize(new Dimension(101, 23));
    jB_Remove.setMargin(new Insets(2, 2, 2, 2));
    jB_Remove.setText("Löschen");
    jB_Remove.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        jB_Remove_actionPerformed(e);
      }
    });
    jB_Init.setMaximumSize(new Dimension(101, 23));
    jB_Init.setMinimumSize(new Dimension(101, 23));
    jB_Init.setPreferredSize(new Dimension(101, 23));
    jB_Init.setFont(GUIsettings.getSystemFont());
    jB_Init.setMargin(new Insets(2, 2, 2, 2));
    jB_Init.setText("Initialisieren");
    jB_Init.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        jB_Init_actionPerformed(e);
      }
    });
    getContentPane().add(panel1);
    panel1.add(jPanel1, BorderLayout.CENTER);
    jPanel1.add(jScrollPane1, new GridBagConstraints(0, 1, 3, 1, 1.0, 2.0
            ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
    jScrollPane1.getViewport().add(jTab_Reg, null);
    jPanel1.add(jScrollPane2, new GridBagConstraints(4, 1, 3, 1, 1.0, 2.0
            ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
    jScrollPane2.getViewport().add(jTab_Akt, null);
    panel1.add(jPanel2, BorderLayout.SOUTH);
    jPanel2.add(jB_Ok, null);
    jPanel2.add(jB_Cancel, null);
    jPanel1.add(jPanel3, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
    jPanel3.add(jB_Zu, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    jPanel3.add(jB_Ab, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    jPanel1.add(jL_Reg, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));
    jPanel1.add(jL_Akt, new GridBagConstraints(4, 0, 2, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));
    jPanel1.add(jB_NewReg, new GridBagConstraints(0, 2, 1, 2, 0.5, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));
    jPanel1.add(jB_Remove, new GridBagConstraints(1, 2, 1, 2, 0.5, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
    jPanel1.add(jB_Del, new GridBagConstraints(4, 2, 1, 1, 0.5, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));

    // The models must be set before getColumn below, because getColumn resolves a header name
    // against columns created from these models.
    jTab_Reg.setModel(mod_Reg);
    jTab_Akt.setModel(mod_Akt);

    TableColumn column;
    TableCellRenderer renderer;

    // Each column of both tables gets a NullEditor, so no cell can be edited and a double click
    // reaches the mouse listener instead of opening an editor. Its header renderer is wrapped in a
    // TableCellRendererDecorator, keeping an existing renderer inside or else a default one, and
    // the header listeners below rely on that when they cast.
    column = jTab_Reg.getColumn(jTab_Reg.getColumnName(0));
    column.setCellEditor(new NullEditor(new JTextField()));
    renderer = column.getHeaderRenderer();
    if (renderer != null)
    {
      column.setHeaderRenderer(new TableCellRendererDecorator(renderer));
    }
    else
    {
      column.setHeaderRenderer(new TableCellRendererDecorator(new DefaultTableCellRenderer()));
    }

    column = jTab_Reg.getColumn(jTab_Reg.getColumnName(1));
    column.setCellEditor(new NullEditor(new JTextField()));
    renderer = column.getHeaderRenderer();
    if (renderer != null)
    {
      column.setHeaderRenderer(new TableCellRendererDecorator(renderer));
    }
    else
    {
      column.setHeaderRenderer(new TableCellRendererDecorator(new DefaultTableCellRenderer()));
    }

    JTableHeader header = jTab_Reg.getTableHeader();

    // Highlights the header cell under the pointer by setting a mouse-over flag on that column's
    // decorator.
    header.addMouseMotionListener(new MouseMotionAdapter()
        {
          public void mouseMoved(MouseEvent e)
          {
            TableColumnModel tcm = jTab_Reg.getColumnModel();
            int vc = tcm.getColumnIndexAtX(e.getX());
            TableColumn column = tcm.getColumn(vc);

            // The handler acts only when the column under the pointer is not yet flagged, so
            // moving within one header cell does not repaint again and again. Clearing every
            // column first leaves at most one column flagged, and exceptions from any single
            // column are swallowed so the rest are still cleared.
            if (!((TableCellRendererDecorator) column.getHeaderRenderer()).getMouseOver())
            {
              int ncols = tcm.getColumnCount();
              for (int i = 0; i < ncols; i++)
              {
                TableColumn allColumns = tcm.getColumn(i);
                try
                {
                  ((TableCellRendererDecorator) allColumns.getHeaderRenderer()).setMouseOver(false);
                }
                catch (Exception ex)
                {
                }
              }
              ((TableCellRendererDecorator) column.getHeaderRenderer()).setMouseOver(true);
              // toggling the margin forces the header to repaint
              tcm.setColumnMargin(1);
              tcm.setColumnMargin(0);
            }
          }
        });

    header.addMouseListener(new MouseAdapter()
        {
          public void mouseExited(MouseEvent e)
          {
            // Clears the flag on every column and repaints through the same margin toggle, so no
            // header cell stays highlighted after the pointer leaves the header.
            TableColumnModel tcm = jTab_Reg.getColumnModel();
            int ncols = tcm.getColumnCount();
            for (int i = 0; i < ncols; i++)
            {
              TableColumn column = tcm.getColumn(i);
              try
              {
                ((TableCellRendererDecorator) column.getHeaderRenderer()).setMouseOver(false);
              }
              catch (Exception ex)
              {
              }
            }
            tcm.setColumnMargin(1);
            tcm.setColumnMargin(0);
          }
        });

      // The same editor, renderer wrapping and hover handling are repeated for the activated
      // table, using that table's own column model.
      column = jTab_Akt.getColumn(jTab_Akt.getColumnName(0));
      column.setCellEditor(new NullEditor(new JTextField()));
      renderer = column.getHeaderRenderer();
      if (renderer != null)
      {
        column.setHeaderRenderer(new TableCellRendererDecorator(renderer));
      }
      else
      {
        column.setHeaderRenderer(new TableCellRendererDecorator(new DefaultTableCellRenderer()));
      }

      column = jTab_Akt.getColumn(jTab_Akt.getColumnName(1));
      column.setCellEditor(new NullEditor(new JTextField()));
      renderer = column.getHeaderRenderer();
      if (renderer != null)
      {
        column.setHeaderRenderer(new TableCellRendererDecorator(renderer));
      }
      else
      {
        column.setHeaderRenderer(new TableCellRendererDecorator(new DefaultTableCellRenderer()));
      }

      header = jTab_Akt.getTableHeader();

      header.addMouseMotionListener(new MouseMotionAdapter()
          {
            public void mouseMoved(MouseEvent e)
            {
              TableColumnModel tcm = jTab_Akt.getColumnModel();
              int vc = tcm.getColumnIndexAtX(e.getX());
              TableColumn column = tcm.getColumn(vc);

              if (!((TableCellRendererDecorator) column.getHeaderRenderer()).getMouseOver())
              {
                int ncols = tcm.getColumnCount();
                for (int i = 0; i < ncols; i++)
                {
                  TableColumn allColumns = tcm.getColumn(i);
                  try
                  {
                    ((TableCellRendererDecorator) allColumns.getHeaderRenderer()).setMouseOver(false);
                  }
                  catch (Exception ex)
                  {
                  }
                }
                ((TableCellRendererDecorator) column.getHeaderRenderer()).setMouseOver(true);
                tcm.setColumnMargin(1);
                tcm.setColumnMargin(0);
              }
            }
          });

      header.addMouseListener(new MouseAdapter()
          {
            public void mouseExited(MouseEvent e)
            {
              TableColumnModel tcm = jTab_Akt.getColumnModel();
              int ncols = tcm.getColumnCount();
              for (int i = 0; i < ncols; i++)
              {
                TableColumn column = tcm.getColumn(i);
                try
                {
                  ((TableCellRendererDecorator) column.getHeaderRenderer()).setMouseOver(false);
                }
                catch (Exception ex)
                {
                }
              }
              tcm.setColumnMargin(1);
              tcm.setColumnMargin(0);
            }
          });

    // Centres the dialog using jPanel1's preferred size of 600 by 200 rather than the packed
    // dialog size. On a 1280 by 1024 screen, the location is (1280 - 600) / 2 = 340 and (1024 -
    // 200) / 2 = 412.
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    this.setLocation((int)(screenSize.width - jPanel1.getPreferredSize().getWidth())/2,
                     (int)(screenSize.height - jPanel1.getPreferredSize().getHeight())/2);
    jB_Ok.requestFocus(false);
    // Pressing Enter anywhere in the dialog triggers Ok, which closes it.
    getRootPane().setDefaultButton(jB_Ok);
    String sSep = System.getProperty("file.separator");
    // The tooltips show the full paths of the two files, built from user.dir and the platform
    // separator just as fillRegisteredDrivers and save build them.
    jL_Reg.setToolTipText(System.getProperty("user.dir")+sSep+"JDBC_RegDrivers.xml");
    jL_Akt.setToolTipText(System.getProperty("user.dir")+sSep+"JDBC_AktDrivers.xml");
    // An exception from fillActivatedDrivers leaves jbInit here, after the left table has already
    // been filled.
    fillRegisteredDrivers();
    fillActivatedDrivers();
  }

  /**
   * Ok and Cancel both only dispose. Handlers have already saved or applied their changes, so
   * cancelling does not undo anything.
   */
  void jB_Ok_actionPerformed(ActionEvent e) {
    dispose();
  }

  void jB_Cancel_actionPerformed(ActionEvent e) {
    dispose();
  }

  /**
   * After the modal registration dialog returns, the table is refilled from disk, so whatever that
   * dialog wrote to the XML file shows up in the list.
   */
  void jB_NewReg_actionPerformed(ActionEvent e) {
    Frame frame = new Frame();
    frame.setIconImage(MyImage.getImage("server.gif"));
    JdbcDriverRegistrationDialog jreg = new JdbcDriverRegistrationDialog(frame, "Treiber registrieren", true);
    jreg.show();
    fillRegisteredDrivers();
  }

  /**
   * Rebuilds the left table and the dRegDrivers field. The data comes from the XML file if it
   * exists, otherwise from a one-time conversion of the properties file that is then saved as XML.
   * It then adds one row per root child and selects the first row.
   */
  void fillRegisteredDrivers() {
    // Removing index 0 once per counted row empties the model, because the remaining rows shift
    // down after each removal.
    int nRowCount = this.mod_Reg.getRowCount();
    for (int i=0; i<nRowCount; i++) {
      this.mod_Reg.removeRow(0);
    }
    try {
      // On an already empty model this extra removal throws, and the exception is swallowed, so
      // the call has no effect.
      mod_Reg.removeRow(0);
    }
    catch(Exception ex) {}
    Element eRegDriversRoot = null;
    String sSep = System.getProperty("file.separator");
    File   regDriversFile = new File(System.getProperty("user.dir")+sSep+"JDBC_RegDrivers.xml");
    // A new document is created before the file is checked. A failed load or parse therefore never
    // leaves the previous document in the field.
    dRegDrivers = new Document();
    try {
      if (!regDriversFile.exists()) {
        // no XML file yet: build it from the legacy properties file
        try {
          // The root is set before the properties are loaded. If loading fails, eRegDriversRoot
          // still points to this empty root, so the table shows no rows and nothing is saved.
          eRegDriversRoot = new Element("RegisteredJDBCDrivers");
          dRegDrivers.setRootElement(eRegDriversRoot);
          Properties pReg = new Properties();
          pReg.load(new FileInputStream(System.getProperty("user.dir")+sSep+"JDBC_RegDrivers.properties"));
          // First pass: each key ending in "_Name" adds a name element whose text is the key's
          // value. For example, "ora_Name=Oracle" yields a name element with the text Oracle. All
          // names must exist before the second pass looks them up.
          Enumeration enDriver = pReg.keys();
          while (enDriver.hasMoreElements()) {
            String sProp = (String)enDriver.nextElement();
            if (sProp.endsWith("_Name")) {
              String sValue = pReg.getProperty(sProp);
              System.out.println("gefunden: "+sValue);
              sProp = sProp.substring(0,sProp.length()-5);
              Element eName = new Element("name");
              eName.setText(sValue);
              dRegDrivers.getRootElement().addContent(eName);
            }
          }
          // Second pass: keys ending in "_Driver", "_Con" or "_Files" become class, url or files
          // children of a name element. For example, "ora_Driver=x.Y" strips 7 characters to get
          // "ora", looks up "ora_Name" to get Oracle, and adds a class element with text x.Y under
          // the name element whose text is Oracle.
          enDriver = pReg.keys();
          while (enDriver.hasMoreElements()) {
            String sProp = (String)enDriver.nextElement();
            String sSearch = new String();
            String sElementName = new String();
            if (sProp.endsWith("_Driver")) {
              sElementName = "class";
              sSearch = sProp.substring(0,sProp.length()-7);
            }
            else if (sProp.endsWith("_Con")) {
              sElementName = "url";
              sSearch = sProp.substring(0,sProp.length()-4);
            }
            else if (sProp.endsWith("_Files")) {
              sElementName = "files";
              sSearch = sProp.substring(0,sProp.length()-6);
            }
            // Keys with any other suffix leave sElementName empty and are skipped. A detail is
            // dropped if no name element matches, and when two names share the same text, the
            // first one gets the detail.
            if (sElementName.length() > 0) {
              String sValue = pReg.getProperty(sProp);
              System.out.println("Bearbeite: "+sProp+", "+sValue);
              Element eNew = new Element(sElementName);
              eNew.setText(sValue);
              List lDriver = dRegDrivers.getRootElement().getChildren();
              Iterator iDriver = lDriver.iterator();
              while (iDriver.hasNext()) {
                Element eDriver = (Element)iDriver.next();
                String sName = eDriver.getText();
                // The prefix of the key selects the matching "_Name" entry, and that entry's value
                // is compared with the element text, so the detail goes to the driver that shares
                // its key prefix.
                if (sName.equals(pReg.getProperty(sSearch+"_Name"))) {
                  eDriver.addContent(eNew);
                  break;
                }
              }
            }
          }
          // Saving here means the next call finds the XML file and takes the other branch, so the
          // conversion runs only while the XML file is missing.
          this.save(dRegDrivers);
        }
        catch(Exception ex1) {
          System.out.println("keine Datei JDBC_RegDrivers.properties vorhanden: "+ex1.getMessage());
        }
      }
      else {
        // The existing XML file is read into a string and parsed. If this throws, eRegDriversRoot
        // stays null and the table stays empty.
        String sRegDrivers = FileManager.File2String(regDriversFile);
        dRegDrivers = XMLConverter.string2jdom(sRegDrivers);
        eRegDriversRoot = dRegDrivers.getRootElement();
      }
    }
    catch (Exception ex) {
      new ErrorHandler(ex).show();
    }
    // Each root child becomes a row holding its own text and the text of its class child. The
    // second cell is null when a driver has no class element.
    if (eRegDriversRoot != null) {
      List lDrivers = eRegDriversRoot.getChildren();
      Iterator iDrivers = lDrivers.iterator();
      while (iDrivers.hasNext()) {
        Element eDriver = (Element)iDrivers.next();
        Object[] newRow = new Object[2];
        newRow[0] = eDriver.getText();
        newRow[1] = eDriver.getChildText("class");
        mod_Reg.addRow(newRow);
      }
    }
    // Preselecting the first row lets Zu work without the user selecting a row first.
    if (mod_Reg.getRowCount() > 0) {
      jTab_Reg.getSelectionModel().setSelectionInterval(0,0);
    }
  }

  /**
   * Rebuilds the right table from JdbcDriverManager: each activated entry's toString gives the
   * name, and getDriverClass with that name gives the second column.
   */
  void fillActivatedDrivers() throws Exception {
    int nRowCount = this.mod_Akt.getRowCount();
    for (int i=0; i<nRowCount; i++) {
      this.mod_Akt.removeRow(0);
    }
    try {
      mod_Akt.removeRow(0);
    }
    catch(Exception ex) {}
    // Exceptions from these calls are not caught here and propagate to the caller. Each handler
    // that calls this method reports them through ErrorHandler.
    LinkedList lAkt = JdbcDriverManager.getActivatedDrivers();
    Iterator iAkt = lAkt.iterator();
    while (iAkt.hasNext()) {
      Object[] newRow = new Object[2];
      String   sName = iAkt.next().toString();
      newRow[0] = sName;
      newRow[1] = JdbcDriverManager.getDriverClass(sName);
      mod_Akt.addRow(newRow);
    }
  }

  /**
   * Activates the selected registered driver. The driver is found by exact name match in
   * dRegDrivers, and its class, url and files texts are passed to
   * JdbcDriverManager.activateDriver, followed by JdbcDriverManager.save.
   */
  void jB_Zu_actionPerformed(ActionEvent e) {
    this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    int nRow = jTab_Reg.getSelectedRow();
    if (nRow > -1) {
      String sName = (String)jTab_Reg.getValueAt(nRow, 0);
      try {
        if (dRegDrivers != null) {
          Element eRegDriversRoot = dRegDrivers.getRootElement();
          List lDrivers = eRegDriversRoot.getChildren();
          Iterator iDrivers = lDrivers.iterator();
          while (iDrivers.hasNext()) {
            Element eDriver = (Element)iDrivers.next();
            // Only the first element whose text equals the name is used. A child missing from that
            // element is passed on as null.
            if (eDriver.getText().equals(sName)) {
              String sClass = eDriver.getChildText("class");
              String sURL   = eDriver.getChildText("url");
              String sFiles = eDriver.getChildText("files");
              JdbcDriverManager.activateDriver(sName, sClass, sURL, sFiles);
              break;
            }
          }
        }
        else {
          Hinweis hi = new Hinweis("Datei mit registrierten Treibern nicht vorhanden!");
          hi.show();
        }
        // This save also runs when no element matched the selected name, in which case nothing was
        // activated.
        JdbcDriverManager.save();
      }
      catch (Exception ex) {
        new ErrorHandler(ex).show();
      }
      finally {
        this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      }
      // This check runs outside the try, so an exception from checkDrivers is not caught here.
      // When it returns false, a notice is shown and the whole program exits with status 0 before
      // the tables are refilled.
      if (!JdbcDriverManager.checkDrivers(sName)) {
        Hinweis hi = new Hinweis("Es sind Treiberdateien kopiert worden, bitte System neu starten.");
        hi.show();
        System.exit(0);
      }
      // Both tables are refilled so that the right table shows the new activation and the left
      // table reflects the file on disk.
      this.fillRegisteredDrivers();
      try {
        this.fillActivatedDrivers();
      }
      catch (Exception ex) {
        new ErrorHandler(ex).show();
      }
      finally {
        this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      }
    }
    else {
      Hinweis hi = new Hinweis("Bitte zunächst einen Treiber auswählen.");
      hi.show();
    }
  }

  /**
   * Deactivates the selected activated driver by its trimmed name. The right table is refilled
   * even if deactivation failed, so it always shows what JdbcDriverManager reports afterwards.
   */
  void jB_Ab_actionPerformed(ActionEvent e) {
    int nRow = jTab_Akt.getSelectedRow();
    if (nRow > -1) {
      String sName = (String)this.jTab_Akt.getValueAt(nRow, 0);
      sName = sName.trim();
      try {
        JdbcDriverManager.deactivateDriver(sName);
      }
      catch (Exception ex) {
        new ErrorHandler(ex).show();
      }
      try {
        this.fillActivatedDrivers();
      }
      catch (Exception ex) {
        new ErrorHandler(ex).show();
      }
    }
    else {
      Hinweis hi = new Hinweis("Bitte zunächst einen Treiber auswählen.");
      hi.show();
    }
  }

  /**
   * A cell editor whose isCellEditable always returns false. Installed on every column, it keeps
   * both tables read-only and lets double clicks reach the row listener.
   */
  class NullEditor extends DefaultCellEditor
  {
    public NullEditor(JTextField jTF)
    {
      super(jTF);
    }
    public boolean isCellEditable(EventObject e)
    {
      return false;
    }
  }

  /**
   * Removes the first element whose text matches the selected name from dRegDrivers and saves the
   * document. The table is then refilled from disk, so if the save fails, the file still holds the
   * entry and the row comes back.
   */
  void jB_Remove_actionPerformed(ActionEvent e) {
    int nRow = jTab_Reg.getSelectedRow();
    if (nRow < 0) {
      return;
    }
    String sName = (String)jTab_Reg.getValueAt(nRow, 0);
    if (dRegDrivers != null) {
      Element eRegDriversRoot = dRegDrivers.getRootElement();
      if (eRegDriversRoot != null) {
        List lDrivers = eRegDriversRoot.getChildren();
        Iterator iDrivers = lDrivers.iterator();
        while (iDrivers.hasNext()) {
          Element eDriver = (Element)iDrivers.next();
          if (eDriver.getText().equals(sName)) {
            eRegDriversRoot.removeContent(eDriver);
            break;
          }
        }
      }
    }

    try {
      this.save(dRegDrivers);
    }
    catch (Exception ex) {
      new ErrorHandler(ex).show();
    }
    this.fillRegisteredDrivers();
  }

  /**
   * Asks JdbcDriverManager to clear all activated drivers, then refills the right table. A failure
   * in either step is reported separately, and the refill still runs after a failed clear.
   */
  void jB_Del_actionPerformed(ActionEvent e) {
    try {
      JdbcDriverManager.clearActivatedDrivers();
    }
    catch (Exception ex) {
      new ErrorHandler(ex).show();
    }
    try {
      this.fillActivatedDrivers();
    }
    catch (Exception ex) {
      new ErrorHandler(ex).show();
    }
  }

  /**
   * Only calls reinitActivatedDrivers. Neither table is refilled here, and any exception it throws
   * is not caught by this handler.
   */
  void jB_Init_actionPerformed(ActionEvent e) {
    JdbcDriverManager.reinitActivatedDrivers();
  }

  /**
   * Writes the given document, which shadows the field of the same name, to JDBC_RegDrivers.xml in
   * the working directory. A null document writes nothing.
   */
  public void save(Document dRegDrivers) throws Exception
  {
    if (dRegDrivers != null)
    {
      String sSep = System.getProperty("file.separator");
      String sUserDir = System.getProperty("user.dir");
      try
      {
        // The document is serialized with ISO-8859-1 encoding. If String2File returns false, a
        // notice is shown and no exception is thrown.
        String sRegDriversFile = XMLConverter.jdom2string(dRegDrivers,false,"ISO-8859-1","");
        if (!FileManager.String2File(sRegDriversFile,
                                     sUserDir+sSep+"JDBC_RegDrivers.xml",
                                     true))
        {
          Hinweis hi = new Hinweis("Problem mit Abspeichern der registrierten Treiber");
          hi.show();
        }
      }
      catch (Exception ex)
      {
        // The new exception carries only the target path and the original message, not the
        // original exception as its cause.
        throw new Exception("Exception saving driver settings to "+sUserDir+sSep+"JDBC_RegDrivers.xml: \r\n"+ex.getMessage());
      }
    }
    return;
  }
}
