/*
 * Shows a short list of values with a vertical toolbar to fill and to empty it. lookup runs from
 * the search button, F2 or Ctrl+Down. With a query set, it opens a JLookupWindow and replaces the
 * list with the selected rows. Without a query, it opens a VariablesEditorWindow again and again
 * to add single values. The query and the lookup mode must be set before lookup is called, and
 * getContent hands the entries to ValidationSet as a VariablesVector named after this component.
 */
package com.jaltelio.swingx;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public class VariablesList extends JPanel
{
  protected JScrollPane scrollPane = new JScrollPane();
  protected JList list = new JList();
  protected DefaultListModel listModel = new DefaultListModel();
  protected JToolBar toolBar = new JToolBar();
  protected JToolButton jTB_Search = new JToolButton(27,
                                                     "suche.gif", 'W',
                                                     "Einträge auswählen (Alt + w)");
  protected JToolButton jTB_Delete = new JToolButton(27,
                                                     "row_deleted.gif", 'L',
                                                     "Liste leeren (Alt + L)");

  /**
   * One of the LOOKUP_MODE constants; decides which result column of the lookup window fills the
   * list.
   */
  protected int nLookupMode = 0;
  /**
   * One of the TYPE constants; for TYPE_DATE and TYPE_DATETIME, lookup opens no dialog.
   */
  protected int nType = 0;
  private String sParameterName = new String();
  private int nParameterNumber = 0;
  private String sKeyParameterName = new String();
  /**
   * Parameter values by name; setting the same name twice replaces the value without increasing
   * the size.
   */
  private Hashtable ht_parameter = new Hashtable();

  private boolean bDisabledUntilParametersSet = false;
  /**
   * Number of ? placeholders in the lookup query, recounted by setLookupQuery.
   */
  private int nParameterCounter = 0;
  private String sLookupQuery = new String();
  private String sUniqueQuery = new String();
  private String sKeyLookupQuery = new String();

  /**
   * Owner for the dialogs; when null, lookup searches the component hierarchy and caches the first
   * JFrame found here.
   */
  private JFrame parentFrame = null;

  private JInternalFrame parentInternal = null;

  public static int TYPE_STRING = 0;
  public static int TYPE_NUMBER = 1;
  public static int TYPE_DATE = 2;
  public static int TYPE_DATETIME = 3;
  public static int TYPE_BIGDECIMAL = 4;

  // Liste mit möglichen LookupModes
  public static int LOOKUP_MODE_FIRST_VALUE = 0;
  public static int LOOKUP_MODE_FIRST_KEY_SECOND_VALUE = 1;
  public static int LOOKUP_MODE_FIRST_THIS_SECOND_OTHER = 2;

  public VariablesList()
  {
    try
    {
      jbInit();
    }
    catch (Exception ex)
    {
      new ErrorHandler(ex).show();
    }
  }
  private void jbInit() throws Exception
  {
    list.setModel(listModel);
    list.setVisibleRowCount(4);
    this.setLayout(new BorderLayout());
    jTB_Search.addActionListener(new VariablesList_jTB_Search_actionAdapter(this));
    jTB_Delete.addActionListener(new VariablesList_jTB_Delete_actionAdapter(this));
    scrollPane.setMaximumSize(new Dimension(1024, 63));
    this.add(scrollPane, BorderLayout.CENTER);
    scrollPane.getViewport().add(list, null);

    toolBar.setRollover(true);
    toolBar.setFloatable(false);
    toolBar.setOrientation(SwingConstants.VERTICAL);
    toolBar.add(jTB_Search, null);
    toolBar.add(jTB_Delete, null);
    this.add(toolBar, BorderLayout.EAST);

    // KeyListener für Tastenkombinationen
    this.addKeyListener(new KeyAdapter()
    {
      // F2 or Ctrl+Down opens the lookup. The modifiers must be CTRL_MASK alone, so
      // Ctrl combined with another modifier does not match.
      public void keyPressed(KeyEvent e)
      {
        if(e.getKeyCode() == KeyEvent.VK_F2 ||
           e.getKeyCode() == KeyEvent.VK_DOWN && e.getModifiers() == KeyEvent.CTRL_MASK)
        {
          lookup();
        }
      }
    });

    // The same keys are handled on the list itself, since key events go to the focused component
    // and the list, not the panel, usually has focus.
    list.addKeyListener(new KeyAdapter()
    {
      public void keyPressed(KeyEvent e)
      {
        if(e.getKeyCode() == KeyEvent.VK_F2 ||
           e.getKeyCode() == KeyEvent.VK_DOWN && e.getModifiers() == KeyEvent.CTRL_MASK)
        {
          lookup();
        }
      }
    });
  }

  /** Um Elemente in die Liste einzufügen.
   * @param validatedValue
   */
  public void addEntry(ValidatedValue validatedValue)
  {
    // Appends without a duplicate check; the same value may appear more than once.
    listModel.addElement(validatedValue);
  }

  /** Um das Model zur manuellen Eingabe verfügbar zu machen
   * @return
   */
  public DefaultListModel getModel()
  {
    return listModel;
  }

  /** Setzen des Modes.
   * @param nLookupMode
   */
  public void setLookupMode(int nLookupMode)
  {
    this.nLookupMode = nLookupMode;
  }

  public void setKeyLookupQuery(String sKeyLookupQuery)
  {
    this.sKeyLookupQuery = sKeyLookupQuery;
  }

  public String getKeyLookupQuery()
  {
    return sKeyLookupQuery;
  }

  /**
   * @param sLookupQuery
   */
  public void setLookupQuery(String sLookupQuery)
  {
    this.sLookupQuery = sLookupQuery;

    // Anzahl der Parameter im SQL-String ermitteln
    String sTemp = sLookupQuery;
    // Counts the ? characters by repeatedly cutting the string after the next one; for select x
    // from t where a = ? and b = ? the count is 2. Every ? counts, including one inside a quoted
    // literal.
    nParameterCounter = 0;
    // The loop bound is only a limit: each pass consumes at least one character, and the break
    // ends the loop once no ? remains.
    for (int i = 0; i < sTemp.length(); i++)
    {
      int nParameterIndex = sTemp.indexOf("?");
      if(nParameterIndex == -1)
        break;

      // 1 Parameter gefunden, neu starten im Rest des Strings
      nParameterCounter++;
      sTemp = sTemp.substring(nParameterIndex + 1);
    }
  }

  /**
   * @param sParameterName
   */
  public void setParameterName(String sParameterName)
  {
    this.sParameterName = sParameterName;
  }

  public void setParameterNumber(int nParameterNumber)
  {
    this.nParameterNumber = nParameterNumber;
  }

  public void setKeyParameterName(String sKeyParameterName)
  {
    this.sKeyParameterName = sKeyParameterName;
  }

  public void setParameterAndValue(String sParameter, String sValue)
  {
    ht_parameter.put(sParameter, sValue);

    // Wenn alle Parameter gesetzt wurden, kann das
    // Feld eingeschaltet werden
    if(bDisabledUntilParametersSet &&
       ht_parameter.size() >= (nParameterCounter-1))
    {
      setEnabled(true);
    }
  }

  public void setParentFrame(JFrame parentFrame)
  {
    this.parentFrame = parentFrame;
  }

  /**
   * Öffnet den Auswahl- bzw. Eingabedialog und übernimmt das Ergebnis in die Liste.
   */
  public void lookup()
  {

    // A disabled list opens nothing but still resets the cursors at the end.
    if(isEnabled())
    {
      if(parentFrame == null)
      {
        // übergeordneten Fenster suchen
        Container oParent = getParent();
        // Walks up to the first JFrame and remembers a JInternalFrame met on the way for cursor
        // changes. The search only runs while parentFrame is null, so parentInternal is only set
        // during that first search.
        while(true)
        {
          if(oParent == null)
            break;
          if(oParent instanceof JFrame)
          {
            parentFrame = (JFrame)oParent;
            break;
          }
          else if(oParent instanceof JInternalFrame)
          {
            parentInternal = (JInternalFrame)oParent;
          }

          // übergeordnetes Element für nächsten Durchlauf ermitteln
          oParent = oParent.getParent();
        }
      }

      // The wait cursor is only shown when a query will be run.
      if(sLookupQuery.length() > 0)
      {
        if(parentInternal != null)
          parentInternal.setCursor(new java.awt.Cursor(java.awt.Cursor.WAIT_CURSOR));
        if(parentFrame != null)
        {
          parentFrame.setCursor(new java.awt.Cursor(java.awt.Cursor.WAIT_CURSOR));
          parentFrame.repaint();
        }

        setCursor(new java.awt.Cursor(java.awt.Cursor.WAIT_CURSOR));
      }

      // Je nach Typ möglichst kleinen Dialog aufrufen
      if(nType != VariablesList.TYPE_DATE && nType != VariablesList.TYPE_DATETIME)
      {
        if(sLookupQuery.length() > 0)
        {
          JLookupWindow jlw = new JLookupWindow(parentFrame, "Auswahl", true, sLookupQuery);
          jlw.setMultipleSelection(true);
          jlw.setParameterVisible(true);
          jlw.fillParameter(sLookupQuery);
          jlw.setValueVector(getContent());

          // Kontrolle über Größe und Positionierung
          Point p = getLocationOnScreen();
          int nX = (int)p.getX();
          int nY = (int)p.getY();
          int nWidth = list.getWidth();

          int nPlusX = nWidth;
          int nPlusY = getHeight();
          jlw.fill();
          // nPlusX equals nWidth, so the dialog's left edge lines up with the component's left
          // edge, directly below it.
          jlw.setLocation( (nX + nWidth - nPlusX), (nY + nPlusY));
          // Width is the list width when wider than 280 pixels, otherwise 280, or 95 pixels per
          // column when there are more than two columns; e.g. a 200-pixel list with 4 columns
          // gives 380. The height is fixed at 240.
          if(nPlusX > 280)
          {
            jlw.setSize(nPlusX, 240);
          }
          else
          {
            int nSize = 280;

            if(jlw.getColumnCount() > 2)
              nSize = jlw.getColumnCount() * 95;

            jlw.setSize(nSize, 240);
          }

          // Cursors are reset before show() because a modal dialog blocks here until it is closed.
          if(parentInternal != null)
            parentInternal.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
          if(parentFrame != null)
            parentFrame.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
          jlw.show();

          // Auswertung
          if(jlw.getOk())
          {
            // Accepting replaces the whole content: previous entries are dropped before the
            // selection is added.
            deleteContent();

            if(nLookupMode == LOOKUP_MODE_FIRST_VALUE)
            {
              // Column 1 of every selected row becomes one entry.
              Vector vValues = jlw.getSelectedValues(1);
              Iterator iValues = vValues.iterator();
              while(iValues.hasNext())
                listModel.addElement(iValues.next());
            }
            else if(nLookupMode == LOOKUP_MODE_FIRST_KEY_SECOND_VALUE)
            {
              int nKeyValue = 0;
              try
              {
                // A non-numeric or non-string key is reported through ErrorHandler; the selected
                // values are still added below.
                nKeyValue = new Integer((String)jlw.getSelectedValue(1)).intValue();
              }
              catch (ClassCastException | NumberFormatException ex)
              {
                new ErrorHandler("ClassCast", ex).show();
              }
              // The list keeps no keys: the second column, the value shown, of every selected row
              // becomes one entry.
              listModel.addAll(jlw.getSelectedValues(2));
            }
            else if(nLookupMode == LOOKUP_MODE_FIRST_THIS_SECOND_OTHER)
            {
              String selectedValue = (String)jlw.getSelectedValue(2);
              // The list has no other field for the second column: the first column of every
              // selected row becomes one entry.
              listModel.addAll(jlw.getSelectedValues(1));
            }
          }
        }
        else
        {
          // Without a query, the user types values one at a time.
          VariablesEditorWindow vew = new VariablesEditorWindow(parentFrame, "Auswahl", true);

          vew.setValueVector(getContent());

          // Kontrolle über Größe und Positionierung
          Point p = getLocationOnScreen();
          int nX = (int)p.getX();
          int nY = (int)p.getY();
          int nWidth = list.getWidth();
          int nHeight;

          int nPlusX = nWidth;
          int nPlusY = getHeight();
          // Fixed height for the single text field and toolbar; the width follows the same
          // 280-pixel minimum as the lookup dialog.
          nHeight = 80; // single Line
          vew.setLocation( (nX + nWidth - nPlusX), (nY + nPlusY));
          if(nPlusX > 280)
          {
            vew.setSize(nPlusX, nHeight);
          }
          else
          {
            int nSize = 280;

            vew.setSize(nSize, nHeight);
          }

          if(parentInternal != null)
            parentInternal.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
          if(parentFrame != null)
            parentFrame.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
          vew.show();

          // Auswertung
          if(vew.getOk())
          {
            // Einfach einfügen
            listModel.addElement(vew.getValue());
            // Reopens the editor after each accepted value, so values can be entered one after
            // another until the user cancels; each accepted value adds one level of recursion.
            lookup();
          }
        }
      }
    }

    // Runs on every path, including disabled lists and date types, so no wait cursor stays set.
    if(parentInternal != null)
      parentInternal.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
    if(parentFrame != null)
      parentFrame.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
    setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
  }

  void jTB_Search_actionPerformed(ActionEvent e)
  {
    lookup();
  }

  void jTB_Delete_actionPerformed(ActionEvent e)
  {
    deleteContent();
  }

  /**
   * Löscht den Inhalt der Liste
   */
  public void deleteContent()
  {
    // A new model replaces the old one; a model obtained earlier through getModel no longer
    // belongs to the list and is not cleared.
    listModel = new DefaultListModel();
    list.setModel(listModel);
  }

  /**
   * Copies the current entries into a new VariablesVector named with getName(), which
   * ValidationSet uses as the var name.
   */
  public VariablesVector getContent()
  {
    VariablesVector vValues = new VariablesVector();

    // Name beachten
    vValues.setName(getName());

    // Model und Elemente entnehmen.
    Enumeration enValues = listModel.elements();

    // alle Einträge durchlaufen.
    while(enValues.hasMoreElements())
      vValues.addElement(enValues.nextElement());

    return vValues;
  }
}
