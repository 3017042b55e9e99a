/*
 * Panel for editing a form part: an identifier that must not be empty, a column count of 1 to 5,
 * an iterable flag, two scrollable step lists and a property table. Each setter fills one control
 * and each getter reads it back. Element properties make a round trip: setElementProperties keeps
 * the given object and fills the table with that object merged with defaults. The user then edits
 * or deletes rows, and getElementProperties ends any active edit and writes the rows back into the
 * kept object, dropping keys that no longer have a row.
 */
package com.jaltelio.form.view;

import com.jaltelio.form.model.ElementProperties;
import com.jaltelio.form.model.ElementProperty;
import com.jaltelio.form.utilities.ElementUtilities;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.HeadlineLabel;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.JValidatedTextField;
import com.jaltelio.swingx.JXCheckBox;
import com.jaltelio.swingx.JXLabel;
import com.jaltelio.swingx.common.ExtendedComboBox;
import com.jaltelio.swingx.translator.Translator;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

// Editor-Panel zum Setzen der Formularteile-Eigenschaften
// =======================================================
public class TemplatePartEditorPanel extends JPanel
{
  private ColorScheme         colorScheme              = SchemeManager
                                                           .getInstance()
                                                           .getColorScheme(
                                                               GUIsettings
                                                                   .getColorScheme());
  private Translator          translator               = Translator
                                                           .getInstance();

  private HeadlineLabel       headlineLabel            = new HeadlineLabel();

  private JXLabel             identifierLabel          = new JXLabel();
  private JValidatedTextField identifierTextField      = new JValidatedTextField(
                                                           JValidatedTextField.TYPE_STRING,
                                                           20, "");
  private JXLabel             columnNumberLabel        = new JXLabel();
  private ExtendedComboBox    columnNumberCombo        = new ExtendedComboBox();

  private JPanel              verticalFillPanel        = new JPanel();

  private JScrollPane         propertiesScrollPane     = new JScrollPane();
  private PropertiesTable     propertiesTable          = new PropertiesTable();

  /**
   * Holds the object last passed to setElementProperties, or a new empty one; getElementProperties
   * updates this object and returns it.
   */
  private ElementProperties   elementProperties        = new ElementProperties();

  private JXCheckBox          iterableCheckBox         = new JXCheckBox();

  private JXLabel             visibleLabel             = new JXLabel();
  private JScrollPane         visibleScrollPane        = new JScrollPane();
  private JList               visibleList              = new JList();

  private JXLabel             editableLabel            = new JXLabel();
  private JScrollPane         editableScrollPane       = new JScrollPane();
  private JList               editableList             = new JList();


  // Konstruktor
  // -----------
  public TemplatePartEditorPanel()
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


  // Oberfläche zusammenbauen
  // ------------------------
  private void jbInit() throws Exception
  {
    setPreferredSize(new Dimension(300, 200));
    setLayout(new GridBagLayout());

    // Spaltenanzahl setzen
    // --------------------
    columnNumberLabel.setText(translator.translate("Anzahl Spalten"));
    // Items "1" to "5" sit at indexes 0 to 4, so a column count is always its index plus one.
    columnNumberCombo.addItem("1");
    columnNumberCombo.addItem("2");
    columnNumberCombo.addItem("3");
    columnNumberCombo.addItem("4");
    columnNumberCombo.addItem("5");

    // Headline-Label
    headlineLabel.setText(translator.translate("Eigenschaften des Formular-Teils"));
    headlineLabel.setBackground(colorScheme.getBackgroundColor1());
    headlineLabel.setForeground(colorScheme.getForegroundColor1());

    // Identifier und Wiederholfähigkeit
    identifierLabel.setText(translator.translate("Identifier"));
    // An empty identifier is flagged as an error, which getIdentifier reports to the user.
    identifierTextField.setNullable(false);
    iterableCheckBox.setText(translator.translate("wiederholfähig"));

    // Sichtbare Steps
    // ---------------
    visibleLabel.setText(translator.translate("sichtbar in Steps"));
    visibleScrollPane.getViewport().add(visibleList);

    // Editierbare Steps
    // -----------------
    editableLabel.setText(translator.translate("editierbar in Steps"));
    editableScrollPane.getViewport().add(editableList);

    // Vertikales Füllungs-Panel
    // -------------------------
    verticalFillPanel.setOpaque(false);

    // Tabelle
    // -------
    propertiesScrollPane.getViewport().setBackground(SystemColor.window);
    // The table sits in a scroll pane whose viewport background uses the system window color.
    propertiesScrollPane.getViewport().add(propertiesTable);

    // -------------------------
    // Oberfläche zusammenbauen:
    // -------------------------
    add(headlineLabel, new GridBagConstraints(0, 0, 2, 1, 0.3, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        new Insets(0, 0, 0, 0), 0, 0));

    // Labels sit in column 0 with weightx 0.3 and their controls in column 1 with 0.5, so extra
    // width goes mostly to the controls.
    add(identifierLabel, new GridBagConstraints(0, 1, 1, 1, 0.3, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,
            5, 5, 5), 0, 0));

    add(identifierTextField, new GridBagConstraints(1, 1, 1, 1, 0.5, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,
            5, 5, 5), 0, 0));

    add(columnNumberLabel, new GridBagConstraints(0, 2, 1, 1, 0.3, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,
            5, 5, 5), 0, 0));

    add(columnNumberCombo, new GridBagConstraints(1, 2, 1, 1, 0.5, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,
            5, 5, 5), 0, 0));

    add(iterableCheckBox, new GridBagConstraints(0, 3, 2, 1, 0.5, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0,
            5, 5, 5), 0, 0));

    // Gaps in the gridy numbers (3 to 10, 13 to 20, 20 to 255) create no empty rows; the numbers
    // only fix the top-to-bottom order.
    add(visibleLabel, new GridBagConstraints(0, 10, 2, 1, 0.5, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0,
            5, 5, 5), 0, 0));
    // The two list panes and the property table each take weighty 1.0 while the filler below takes
    // 2.0, so 100 spare pixels of height split roughly 20, 20, 20 and 40.
    add(visibleScrollPane, new GridBagConstraints(0, 11, 2, 1, 1.0, 1.0,
        GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5,
            5), 0, 0));

    add(editableLabel, new GridBagConstraints(0, 12, 2, 1, 0.5, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0,
            5, 5, 5), 0, 0));
    add(editableScrollPane, new GridBagConstraints(0, 13, 2, 1, 1.0, 1.0,
        GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5,
            5), 0, 0));

    add(propertiesScrollPane, new GridBagConstraints(0, 20, 2, 1, 1.0, 1.0,
        GridBagConstraints.WEST, GridBagConstraints.BOTH,
        new Insets(5, 5, 5, 5), 0, 0));

    // Filler in the last row takes a large share of leftover height, keeping the controls above it
    // packed toward the top.
    add(verticalFillPanel, new GridBagConstraints(0, 255, 1, 1, 0.0, 2.0,
        GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(5, 5,
            5, 5), 0, 0));

    // Löeschen
    clear();
  }


  // Datenliste löeschen
  // -------------------
  public void clear()
  {
    // Index 1 selects "2", so a cleared panel shows two columns; the identifier and step lists are
    // left as they are.
    columnNumberCombo.setSelectedIndex(1);
    iterableCheckBox.setSelected(false);

    propertiesTable.clear();
  }


  // Identifier spezifieren
  // ----------------------
  public void setIdentifier(String identifier)
  {
    // The field is cleared before the new text is set, so the given value fully replaces the old
    // one.
    identifierTextField.clear();
    identifierTextField.setText(identifier);
  }


  // Identifier zurückgeben
  // ----------------------
  public String getIdentifier()
  {
    // The error flag is read after validate(). On error a notice asks for an identifier, but the
    // text, possibly empty, is still returned, so callers get it either way.
    identifierTextField.validate();

    if (identifierTextField.getError())
      new Hinweis(
          translator.translate("Bitte tragen Sie im Feld 'Identifier' etwas ein!"))
          .show();

    return identifierTextField.getText();
  }


  // Spaltenanzahl neu eintragen
  // ---------------------------
  public void setColumnCount(int nColumnCount)
  {
    // Only 1 to 5 map to an item: 3 selects index 2, while 0 or 6 leave the current selection
    // unchanged.
    if ((nColumnCount > 0) && (nColumnCount < 6))
      columnNumberCombo.setSelectedIndex(nColumnCount - 1);
  }


  // Spaltenanzahl zurückgeben
  // -------------------------
  public int getColumnCount()
  {
    // Reverses the index mapping: selected index 4 returns 5.
    return columnNumberCombo.getSelectedIndex() + 1;
  }


  // Wiederholfähig setzen
  // ---------------------
  public void setIterable(boolean isIterable)
  {
    iterableCheckBox.setSelected(isIterable);
  }


  // Wiederholfähig erfragen
  // -----------------------
  public boolean getIterable()
  {
    return iterableCheckBox.isSelected();
  }


  // Element-Eigenschaften setzen
  // ----------------------------
  public void setElementProperties(ElementProperties elementProperties)
  {
    // Tablle des TemplatePartEditors löschen
    propertiesTable.clear();

    // Ohne Eigenschaften mit einer leeren Liste beginnen
    // --------------------------------------------------
    if (elementProperties == null)
      elementProperties = new ElementProperties();
    // The field keeps the object as passed in, before defaults are merged, while the table below
    // shows the merged result; getElementProperties later writes each row back into this kept
    // object by name.
    this.elementProperties = elementProperties;

    // Defaultwerte addieren
    // ---------------------
    try
    {
      // If merging fails, the exception is ignored and the table shows the properties without
      // defaults.
      elementProperties = new ElementUtilities()
          .mergeDefaultProperties(elementProperties);
    }
    catch (Exception ex)
    {
    }

    // Die Properties in die Tabelle einimpfen (optisch)
    // -------------------------------------------------
    Collection<ElementProperty> propertiesCollection = elementProperties.getProperties();
    Iterator<ElementProperty> iProperties = propertiesCollection.iterator();
    while (iProperties.hasNext())
    {
      ElementProperty property = iProperties.next();
      // Every property becomes a row, with no name skipped, in the collection's iteration order.
      propertiesTable.setElementProperty(property);
    }
  }


  // Element-Eigenschaften wieder zurückgeben
  // ----------------------------------------
  public ElementProperties getElementProperties()
  {
    // Falls der CellEditor (ComboBox) noch unvollständig ist,
    // muer mit einer Exception zurückkommen.
    // Falls ein anderer Zeileneditor noch aktiv sein sollte, wird er hier
    // gestoppt.
    try
    {
      // JTable returns no editor when no cell is being edited, so this call then fails and the
      // empty catch ignores it. When an edit is active, stopping it lets its value reach the model
      // before the rows are read below.
      propertiesTable.getCellEditor().stopCellEditing();
    }
    catch (Exception ex)
    {
    }

    // Zunächst alle Eigenschaften des 'propertiesTables' auslesen
    Vector<Object[]> propertiesVector = propertiesTable.getProperties();

    // Durchsuchen der 'properties' nach Eigenschaften, die nicht mehr im
    // 'propertiesVector' vorhanden sind
    Set<String> set = elementProperties.getPropertyKeys();
    // Each stored key is compared against every row, so the cost grows with the number of keys
    // times rows; no key is exempt from removal.
    Iterator<String> iSet = set.iterator();
    while (iSet.hasNext())
    {
      String sKey = iSet.next();

      boolean bFound = false;
      Iterator<Object[]> iProps = propertiesVector.iterator();
      while (iProps.hasNext())
      {
        Object[] props = iProps.next();
        if (sKey.equals((String) props[0]))
        {
          bFound = true;
          break;
        }
      }

      // Example: stored keys a and b with rows a and c remove b here, and the loop below then
      // writes a and c by name.
      if (bFound == false)
        elementProperties.removeProperty(sKey);
    }

    // Neue Daten setzen
    Iterator<Object[]> iProps = propertiesVector.iterator();
    while (iProps.hasNext())
    {
      Object[] props = iProps.next();
      // Row values are written back by name; if two rows share a name, the later row's value is
      // the one left.
      elementProperties.setPropertyValue((String) props[0], props[1]);
    }

    // Returns the kept object itself, the same one this panel goes on to update on later calls.
    return elementProperties;
  }
}
