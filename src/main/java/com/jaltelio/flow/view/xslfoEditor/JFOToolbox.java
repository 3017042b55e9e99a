/*
 * Builds a Swing panel whose title label sits above a left-tabbed pane of four lists of XSL-FO and
 * XSL element entries, each entry a two-string array of element name and image file name. The
 * constructor calls jbInit, which lays out the components, attaches models and renderers,
 * registers drag recognizers, fills the models and finally applies the colour scheme.
 * getSelectedElement reads the selected entry of the list on the visible tab. When a drag starts
 * from any list, dragGestureRecognized splits that name into prefix and local name and wraps it as
 * the only child of an xsl:stylesheet JDOM document. It then serializes that document to a string
 * and offers it as a StringSelection.
 */
package com.jaltelio.flow.view.xslfoEditor;

import com.jaltelio.jdbcmanager.XMLConverter;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.HeadlineLabel;
import com.jaltelio.swingx.common.VerticalLabelTabbedPane;
import com.jaltelio.swingx.image.MyImage;

import java.awt.BorderLayout;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.event.KeyEvent;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;

/**
 * The panel is its own drag gesture listener and drag source listener; only the gesture callback
 * does any work.
 */
public class JFOToolbox extends JPanel implements DragSourceListener, DragGestureListener {
  protected BorderLayout borderLayout1 = new BorderLayout();
  /**
   * Given to the title label as the panel to minimize, so it wraps only the tabbed pane and leaves
   * the title outside it.
   */
  protected JPanel helpPanel = new JPanel(); // Panel für TabbedPane
  protected VerticalLabelTabbedPane groupTabbedPane = new VerticalLabelTabbedPane(); // Werkzeugpane
  protected JPanel jP_General = new JPanel(); // Allgemeine Elemente.
  protected JPanel jP_Table = new JPanel(); // Tabellenelemente.
  protected BorderLayout borderLayout2 = new BorderLayout();
  protected BorderLayout borderLayout3 = new BorderLayout();
  protected JLabel jL_General = new JLabel(); // Label über 'allgemein'-Tabelle.
  protected JLabel jL_Table = new JLabel(); // Label über 'Tabellen'-Tabelle.
  protected JScrollPane jScrollPane1 = new JScrollPane();
  protected JList jL_General_Elements = new JList(); // 'allgemeine' Elemente.
  protected JList jL_Page_Elements = new JList(); // Seiten Elemente (layout-master-sets, etc.).
  protected JList jL_Table_Elements = new JList(); // Tabellen Elemente (table-cell, etc.).
  protected JList jL_XSL_Elements = new JList(); // XSL-Elemente.
  /**
   * All four models hold String[2] entries, name first and image file second; elementName casts
   * every selected value to String[], so an entry of any other type would raise a
   * ClassCastException there.
   */
  protected DefaultListModel mod_General_Elements = new DefaultListModel(); // 'allg'-Tabelle
  protected DefaultListModel mod_Page_Elements = new DefaultListModel(); // 'Page'-Tabelle
  protected DefaultListModel mod_Table_Elements = new DefaultListModel(); // 'Tabellen'-Tabelle
  protected DefaultListModel mod_XSL_Elements = new DefaultListModel(); // 'XSL'-Tabelle
  protected JPanel jP_Page = new JPanel(); // Panel für Seitenelemente.
  protected BorderLayout borderLayout4 = new BorderLayout();
  protected JLabel jL_Page = new JLabel(); // JLabel für Page-Tabelle
  protected JScrollPane jScrollPane2 = new JScrollPane();
  protected JScrollPane jScrollPane3 = new JScrollPane();
  protected JPanel jP_XSL = new JPanel(); // Panel für XSL-Elemente.
  protected JLabel jL_XSL = new JLabel(); // JLabel für XSL-Tabelle
  protected BorderLayout borderLayout5 = new BorderLayout();
  protected JScrollPane jScrollPane4 = new JScrollPane();
  /**
   * ds_General serves all four lists: it creates every recognizer in jbInit and starts every drag
   * in dragGestureRecognized.
   */
  protected DragSource ds_General = new DragSource();
  protected DragSource ds_Page = new DragSource();
  protected DragSource ds_Table = new DragSource();
  protected DragSource ds_XSL = new DragSource();
  protected HeadlineLabel jL_Title = new HeadlineLabel();

  /**
   * Any exception from jbInit is caught and shown through ErrorHandler, so the constructor does
   * not throw, but the panel may then be only partly built.
   */
  public JFOToolbox() {
    super();
    try {
      jbInit();
    }
    catch(Exception ex) {
      new ErrorHandler(ex).show();
    }
  }

  /**
   * Order matters here: models and renderers are attached before elements_fill adds entries, and
   * applyColorScheme runs last, once the labels exist and are opaque.
   */
  void jbInit() throws Exception {
    this.setLayout(borderLayout1);
    // Tabs sit on the left side; VerticalLabelTabbedPane is the pane used for this.
    groupTabbedPane.setTabPlacement(JTabbedPane.LEFT);
    jP_General.setLayout(borderLayout2);
    jP_Table.setLayout(borderLayout3);
    jL_General.setFont(GUIsettings.getSystemFontBold());
    // A JLabel paints its background only when opaque, so without this the background colour set
    // in applyColorScheme would not show.
    jL_General.setOpaque(true);
    jL_General.setText(" Allgemein");
    jL_Table.setText(" Tabelle");
    jL_Table.setOpaque(true);
    jL_Table.setFont(GUIsettings.getSystemFontBold());
    jL_Table_Elements.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    jP_Page.setLayout(borderLayout4);
    jL_Page.setText(" Seite");
    jL_Page.setOpaque(true);
    jL_Page.setFont(GUIsettings.getSystemFontBold());
    jL_XSL.setText(" XSL");
    jL_XSL.setOpaque(true);
    jL_XSL.setFont(GUIsettings.getSystemFontBold());
    jP_XSL.setLayout(borderLayout5);
    jL_Title.setToolTipText("Elemente per 'drag and drop' auf die Struktur ziehen oder markieren und über Button 'Neues Element' hinzufügen.");
    jL_Title.setText(" Elemente");
    // The title label is told which panel to minimize and which component to validate, here the
    // whole toolbox.
    jL_Title.setPanelToMinimize(helpPanel);
    jL_Title.setComponentToValidate(this);
    helpPanel.setLayout(new BorderLayout());
    this.add(helpPanel, BorderLayout.CENTER);
    helpPanel.add(groupTabbedPane, BorderLayout.CENTER);
    // Tab indices follow the order of these addTab calls: 0 general, 1 page, 2 table, 3 XSL;
    // setMnemonicAt and getSelectedElement both rely on that order.
    groupTabbedPane.addTab("Allgemein", MyImage.getImageIcon("style.gif"), jP_General, "");
    groupTabbedPane.addTab("Seite", MyImage.getImageIcon("page_open.gif"), jP_Page, "");
    groupTabbedPane.addTab("Tabelle", MyImage.getImageIcon("table_open.gif"), jP_Table, "");
    groupTabbedPane.addTab("XSL", MyImage.getImageIcon("xslif_open.gif"), jP_XSL, "");
    // Mnemonic keys: G for the general tab, E for the page tab, T for the table tab and X for the
    // XSL tab.
    groupTabbedPane.setMnemonicAt(0, KeyEvent.VK_G);
    groupTabbedPane.setMnemonicAt(1, KeyEvent.VK_E);
    groupTabbedPane.setMnemonicAt(2, KeyEvent.VK_T);
    groupTabbedPane.setMnemonicAt(3, KeyEvent.VK_X);
    jP_XSL.add(jL_XSL, BorderLayout.NORTH);
    jP_General.add(jL_General, BorderLayout.NORTH);
    jP_General.add(jScrollPane2, BorderLayout.CENTER);
    jScrollPane2.getViewport().add(jL_General_Elements, null);
    jP_Page.add(jL_Page, BorderLayout.NORTH);
    jP_Page.add(jScrollPane3, BorderLayout.CENTER);
    jScrollPane3.getViewport().add(jL_Page_Elements, null);
    jP_Table.add(jL_Table, BorderLayout.NORTH);
    jP_Table.add(jScrollPane1, BorderLayout.CENTER);
    jScrollPane1.getViewport().add(jL_Table_Elements, null);
    jP_XSL.add(jScrollPane4, BorderLayout.CENTER);
    this.add(jL_Title, BorderLayout.NORTH);
    jScrollPane4.getViewport().add(jL_XSL_Elements, null);

    jL_General_Elements.setModel(mod_General_Elements);
    jL_Page_Elements.setModel(mod_Page_Elements);
    jL_Table_Elements.setModel(mod_Table_Elements);
    jL_XSL_Elements.setModel(mod_XSL_Elements);
    // Each list gets its own renderer instance, all with row height 24.
    IconValueRenderer ivr_general = new IconValueRenderer();
    ivr_general.setRowHeigt(24);
    jL_General_Elements.setCellRenderer(ivr_general);
    IconValueRenderer ivr_page = new IconValueRenderer();
    ivr_page.setRowHeigt(24);
    jL_Page_Elements.setCellRenderer(ivr_page);
    IconValueRenderer ivr_table = new IconValueRenderer();
    ivr_table.setRowHeigt(24);
    jL_Table_Elements.setCellRenderer(ivr_table);
    IconValueRenderer ivr_xsl = new IconValueRenderer();
    ivr_xsl.setRowHeigt(24);
    jL_XSL_Elements.setCellRenderer(ivr_xsl);

    // Each list gets a drag gesture recognizer for move actions that reports to this panel, so a
    // drag on any tab reaches dragGestureRecognized.
    ds_General.createDefaultDragGestureRecognizer(jL_General_Elements, DnDConstants.ACTION_MOVE, this);
    ds_General.createDefaultDragGestureRecognizer(jL_Page_Elements, DnDConstants.ACTION_MOVE, this);
    ds_General.createDefaultDragGestureRecognizer(jL_Table_Elements, DnDConstants.ACTION_MOVE, this);
    ds_General.createDefaultDragGestureRecognizer(jL_XSL_Elements, DnDConstants.ACTION_MOVE, this);
    elements_fill();
    applyColorScheme(GUIsettings.getColorScheme());
  }

  /**
   * Appends the fixed entries to the four models in display order; the models are not cleared
   * first, so a second call would add every entry again.
   */
  void elements_fill() {
    /* fo-elements anlegen - 'General'-Group */
    String[] s = new String[2];
    // A fresh array is needed for each entry because the model keeps the reference; refilling one
    // shared array would change entries already added.
    s = new String[2];
    s[0] = "fo:root";
    s[1] = "schema.gif";
    mod_General_Elements.addElement(s);

    s = new String[2];
    s[0] = "fo:flow";
    s[1] = "flow_open.gif";
    mod_General_Elements.addElement(s);

    s = new String[2];
    s[0] = "fo:static-content";
    s[1] = "static_open.gif";
    mod_General_Elements.addElement(s);

    s = new String[2];
    s[0] = "fo:block";
    s[1] = "block_open.gif";
    mod_General_Elements.addElement(s);

    s = new String[2];
    s[0] = "fo:inline";
    s[1] = "text.gif";
    mod_General_Elements.addElement(s);

    s = new String[2];
    s[0] = "fo:external-graphic";
    s[1] = "img_open.gif";
    mod_General_Elements.addElement(s);

    s = new String[2];
    s[0] = "fo:basic-link";
    s[1] = "img_open.gif";
    mod_General_Elements.addElement(s);

    /* fo-elements anlegen - 'Page'-Group */
    //page-elements für Stylesheet anlegen
    s = new String[2];
    s[0] = "fo:layout-master-set";
    s[1] = "page_open.gif";
    mod_Page_Elements.addElement(s);

    s = new String[2];
    s[0] = "fo:simple-page-master";
    s[1] = "page_open.gif";
    mod_Page_Elements.addElement(s);

    s = new String[2];
    s[0] = "fo:single-page-master-reference";
    s[1] = "page_open.gif";
    mod_Page_Elements.addElement(s);

    s = new String[2];
    s[0] = "fo:repeatable-page-master-reference";
    s[1] = "page_open.gif";
    mod_Page_Elements.addElement(s);

    s = new String[2];
    s[0] = "fo:repeatable-page-master-alternatives";
    s[1] = "page_open.gif";
    mod_Page_Elements.addElement(s);

    s = new String[2];
    s[0] = "fo:conditional-page-master-reference";
    s[1] = "page_open.gif";
    mod_Page_Elements.addElement(s);

    s = new String[2];
    s[0] = "fo:page-sequence";
    s[1] = "page_open.gif";
    mod_Page_Elements.addElement(s);

    s = new String[2];
    s[0] = "fo:page-sequence-master";
    s[1] = "page_open.gif";
    mod_Page_Elements.addElement(s);

    s = new String[2];
    s[0] = "fo:region-before";
    s[1] = "region_open.gif";
    mod_Page_Elements.addElement(s);

    s = new String[2];
    s[0] = "fo:region-after";
    s[1] = "region_open.gif";
    mod_Page_Elements.addElement(s);

    s = new String[2];
    s[0] = "fo:region-body";
    s[1] = "region_open.gif";
    mod_Page_Elements.addElement(s);

    s = new String[2];
    s[0] = "fo:region-start";
    s[1] = "region_open.gif";
    mod_Page_Elements.addElement(s);

    s = new String[2];
    s[0] = "fo:region-end";
    s[1] = "region_open.gif";
    mod_Page_Elements.addElement(s);

    s = new String[2];
    s[0] = "fo:page-number";
    s[1] = "pagenumber.gif";
    mod_Page_Elements.addElement(s);

    /* fo-elements anlegen - 'Table'-Group */
    //table-elements für Stylesheet anlegen
    s = new String[2];
    s[0] = "fo:table-and-caption";
    s[1] = "table_open.gif";
    mod_Table_Elements.addElement(s);

    s = new String[2];
    s[0] = "fo:table-caption";
    s[1] = "table_open.gif";
    mod_Table_Elements.addElement(s);

    s = new String[2];
    s[0] = "fo:table";
    s[1] = "table_open.gif";
    mod_Table_Elements.addElement(s);

    s = new String[2];
    s[0] = "fo:table-column";
    s[1] = "column_open.gif";
    mod_Table_Elements.addElement(s);

    s = new String[2];
    s[0] = "fo:table-header";
    s[1] = "table_open.gif";
    mod_Table_Elements.addElement(s);

    s = new String[2];
    s[0] = "fo:table-footer";
    s[1] = "table_open.gif";
    mod_Table_Elements.addElement(s);

    s = new String[2];
    s[0] = "fo:table-body";
    s[1] = "body_open.gif";
    mod_Table_Elements.addElement(s);

    s = new String[2];
    s[0] = "fo:table-row";
    s[1] = "row_open.gif";
    mod_Table_Elements.addElement(s);

    s = new String[2];
    s[0] = "fo:table-cell";
    s[1] = "cell_open.gif";
    mod_Table_Elements.addElement(s);

    /* xsl-Elements anlegen */
    s = new String[2];
    s[0] = "xsl:template";
    s[1] = "style.gif";
    mod_XSL_Elements.addElement(s);

    s = new String[2];
    s[0] = "xsl:apply-templates";
    s[1] = "style.gif";
    mod_XSL_Elements.addElement(s);

    s = new String[2];
    s[0] = "xsl:value-of";
    s[1] = "value_open.gif";
    mod_XSL_Elements.addElement(s);

    s = new String[2];
    s[0] = "xsl:for-each";
    s[1] = "value_open.gif";
    mod_XSL_Elements.addElement(s);

    s = new String[2];
    s[0] = "xsl:decimal-format";
    s[1] = "decform.gif";
    mod_XSL_Elements.addElement(s);

    s = new String[2];
    s[0] = "xsl:if";
    s[1] = "xslif_open.gif";
    mod_XSL_Elements.addElement(s);

    s = new String[2];
    s[0] = "xsl:choose";
    s[1] = "xslif_open.gif";
    mod_XSL_Elements.addElement(s);

    s = new String[2];
    s[0] = "xsl:when";
    s[1] = "xslif_open.gif";
    mod_XSL_Elements.addElement(s);
  }

  //Liefert das selektierte Element aus der Liste des gewählten Reiters.
  public String getSelectedElement() {
    // Starts as an empty string, so a tab index outside 0 to 3 also yields an empty result. For
    // example, with tab 2 showing and "fo:table-row" selected, the result is "fo:table-row";
    // selections on the other tabs are ignored.
    String sElement = new String();
    int nTab = groupTabbedPane.getSelectedIndex();
    if (nTab == 0) { // allgemein
      sElement = elementName(jL_General_Elements.getSelectedValue());
    }
    else if (nTab == 1) { // Seite
      sElement = elementName(jL_Page_Elements.getSelectedValue());
    }
    else if (nTab == 2) { // Tabelle
      sElement = elementName(jL_Table_Elements.getSelectedValue());
    }
    else if (nTab == 3) { // XSL
      sElement = elementName(jL_XSL_Elements.getSelectedValue());
    }
    return sElement;
  }

  // Returns the element name of a list entry, or an empty string if nothing is selected.
  private static String elementName(Object value) {
    // With nothing selected the list returns null and the result is an empty string; otherwise the
    // first array slot holds the element name.
    return value == null ? "" : ((String[])value)[0];
  }

  //Implementation von DragGestureListener.
  public void dragGestureRecognized(DragGestureEvent dge) {
    // The wrapper root is an xsl:stylesheet element in the XSLT namespace, and the dragged element
    // becomes its only child.
    org.jdom.Document transDoc = new org.jdom.Document();
    org.jdom.Element transRoot = new org.jdom.Element("stylesheet", "xsl", "http://www.w3.org/1999/XSL/Transform");
    org.jdom.Element e1;

    //Präfix und Namen des selektierten Elements ermitteln.
    String sElement = getSelectedElement();
    String sPrefix = new String("fo");
    // Example: "xsl:value-of" gives prefix "xsl" and local name "value-of". A name without a colon
    // keeps the default prefix "fo" and is used whole as the local name.
    int nColon = sElement.indexOf(":");
    if (nColon > -1) {
      sPrefix = sElement.substring(0, nColon);
      sElement = sElement.substring(nColon + 1, sElement.length());
    }

    //Element erzeugen
    e1 = new org.jdom.Element("Fehler");
    //FO-Element.
    if (sPrefix.compareTo("fo") == 0) {
      // fo elements get the XSL-FO namespace URI, xsl elements the XSLT one, each keeping its own
      // prefix.
      e1 = new org.jdom.Element(sElement, sPrefix, "http://www.w3.org/1999/XSL/Format");
    }
    //XSL-Element.
    else if (sPrefix.compareTo("xsl") == 0) {
      e1 = new org.jdom.Element(sElement, sPrefix, "http://www.w3.org/1999/XSL/Transform");
    }
    //Hänge Element an stylesheet.
    transRoot.addContent(e1);
    // The stylesheet element is set as the document root after its child is attached; both are
    // transferred together.
    transDoc.setRootElement(transRoot);

    String s = null;
    try {
      // If conversion throws, the stack trace is printed and s stays null, and that null is what
      // goes into the StringSelection below.
      s = XMLConverter.jdom2string(transDoc, false);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    java.awt.datatransfer.StringSelection transferable = new java.awt.datatransfer.StringSelection(s);
    // The drag uses the default move-drop cursor and reports back to this panel through the
    // DragSourceListener methods below.
    ds_General.startDrag(dge, DragSource.DefaultMoveDrop, transferable, this);
  }

  /**
   * The drag source callbacks are empty: the drop result is not examined, so a drag never removes
   * or changes a list entry even though the action is a move.
   */
  public void dragEnter(DragSourceDragEvent dsde) {}

  public void dragOver(DragSourceDragEvent dsde) {}

  public void dragExit(DragSourceEvent dse) {}

  public void dropActionChanged(DragSourceDragEvent dsde) {}

  public void dragDropEnd(DragSourceDropEvent dsde) {
  }

  /* Stellt Farben entsprechend eines gewählten Farbschemas ein. */
  private void applyColorScheme(int nScheme) {
    // The scheme index comes from GUIsettings in jbInit; the four group labels take background and
    // foreground colour set 2, the title label colour set 3.
    ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(nScheme);
    jL_General.setBackground(colorScheme.getBackgroundColor2());
    jL_General.setForeground(colorScheme.getForegroundColor2());
    jL_Table.setBackground(colorScheme.getBackgroundColor2());
    jL_Table.setForeground(colorScheme.getForegroundColor2());
    jL_Page.setBackground(colorScheme.getBackgroundColor2());
    jL_Page.setForeground(colorScheme.getForegroundColor2());
    jL_XSL.setBackground(colorScheme.getBackgroundColor2());
    jL_XSL.setForeground(colorScheme.getForegroundColor2());
    jL_Title.setBackground(colorScheme.getBackgroundColor3());
    jL_Title.setForeground(colorScheme.getForegroundColor3());
  }
}
