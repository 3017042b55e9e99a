package com.jaltelio.form.view;

import com.jaltelio.form.model.ElementProperties;
import com.jaltelio.form.model.ElementProperty;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.HeadlineLabel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.SystemColor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Side panel that shows one element's properties in a two-column table, except the one named
 * "main", and writes the edited rows back into the same ElementProperties object.
 */
public class PropertiesPanel extends JPanel
{
  private HeadlineLabel   headlineLabel    = new HeadlineLabel();
  private JScrollPane     tableScrollPane  = new JScrollPane();
  private PropertiesTable propertiesTable  = new PropertiesTable();

  private ColorScheme     colorScheme      = SchemeManager.getInstance()
                                                .getColorScheme(
                                                    GUIsettings.getColorScheme());

  /**
   * Null until setElementProperties runs and again after clear(); getElementProperties then builds
   * a new object instead of updating one.
   */
  private ElementProperties properties = null;
  /**
   * Grid position of the element being edited, stored unchanged and handed back by
   * getElementPosition.
   */
  private int             nGridX           = 0;
  private int             nGridY           = 0;


  // Konstruktor
  // -----------
  public PropertiesPanel()
  {
    // Construction errors are shown to the user rather than thrown, so the panel can exist half
    // built.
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
    setPreferredSize(new Dimension(300, 200));
    setLayout(new BorderLayout());

    // Headline-Label
    headlineLabel.setText("Element-Eigenschaften");
    headlineLabel.setBackground(colorScheme.getBackgroundColor1());
    headlineLabel.setForeground(colorScheme.getForegroundColor1());

    // Tabelle
    // -------
    tableScrollPane.getViewport().setBackground(SystemColor.window);
    tableScrollPane.getViewport().add(propertiesTable);
    tableScrollPane.setBorder(BorderFactory.createEmptyBorder());

    add(headlineLabel, BorderLayout.NORTH);
    add(tableScrollPane, BorderLayout.CENTER);
  }


  // Tabelle der Editor-Eigenschaften löschen
  // ----------------------------------------
  public void clear()
  {
    // Tabelle löeschen
    propertiesTable.clear();

    // Elemt-Charakteristiken auf null setzen
    properties = null;

    // Eigenschaften neu darstellen
    revalidate();
  }


  // Element-Eigenschaften setzen
  // ----------------------------
  public void setElementProperties(ElementProperties properties, int nGridX,
      int nGridY)
  {
    // Zunächst alle Daten löschen
    clear();

    // Eigenschaften neu darstellen
    repaint();

    // The caller's object is kept by reference, so getElementProperties later changes that same
    // instance. A null argument would fail on the next line.
    this.properties = properties;
    this.nGridX = nGridX;
    this.nGridY = nGridY;

    Collection<ElementProperty> propertiesCollection = properties.getProperties();
    Iterator<ElementProperty> iProperties = propertiesCollection.iterator();
    while (iProperties.hasNext())
    {
      ElementProperty property = iProperties.next();
      // "main" is never shown as a row. getElementProperties removes every other key that has no
      // row, but keeps "main" in the stored properties on read-back.
      if (property.getName().equals("main") == false)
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
      // getCellEditor() is null when no cell is being edited; the resulting exception, or a
      // rejected stop, is swallowed. Stopping first commits a pending edit so it is part of the
      // rows read next.
      propertiesTable.getCellEditor().stopCellEditing();
    }
    catch (Exception ex)
    {
    }

    // Zunächst alle Eigenschaften des 'propertiesTables' auslesen
    Vector<Object[]> propertiesVector = propertiesTable.getProperties();

    // Durchsuchen der 'properties' nach Eigenschaften, die nicht mehr im
    // 'propertiesVector' vorhanden sind
    ArrayList<String> propertiesToRemove = new ArrayList<String>();
    // The rows are the source of truth: keys other than "main" with no row are removed, then every row's value is
    // written back by name.
    if (properties != null)
    {
      Set<String> set = properties.getPropertyKeys();
      Iterator<String> iSet = set.iterator();
      while (iSet.hasNext())
      {
        String sKey = iSet.next();

        boolean bFound = false;
        Iterator<Object[]> iProps = propertiesVector.iterator();
        while (iProps.hasNext())
        {
          Object[] props = iProps.next();
          // Linear search per key, so the comparison costs keys times rows; fine for the small
          // property lists shown here.
          if (sKey.equals((String) props[0]))
          {
            bFound = true;
            break;
          }
        }

        // Keys are collected first and removed after the loop, so the key set is not changed while
        // it is being iterated.
        if (bFound == false && sKey.equals("main") == false)
          propertiesToRemove.add(sKey);
      }

      // Eigenschaften entfernen
      // -----------------------
      Iterator<String> propertiesToRemoveIterator = propertiesToRemove
          .iterator();
      while (propertiesToRemoveIterator.hasNext())
      {
        String sProperty = propertiesToRemoveIterator.next();
        properties.removeProperty(sProperty);
      }

      // Neue Daten setzen
      Iterator<Object[]> iProps = propertiesVector.iterator();
      while (iProps.hasNext())
      {
        Object[] props = iProps.next();
        properties.setPropertyValue((String) props[0], props[1]);
      }
    }
    else
    {
      // With no stored object, a fresh one is built from the rows alone, each added as a new
      // ElementProperty with false as its third argument, and it becomes the stored object.
      properties = new ElementProperties();

      Iterator<Object[]> iProps = propertiesVector.iterator();
      while (iProps.hasNext())
      {
        Object[] props = iProps.next();
        ElementProperty elementProperty = new ElementProperty(
            (String) props[0], props[1], false);
        properties.addProperty(elementProperty);
      }
    }

    return properties;
  }


  // Lage des Elements zurückgeben
  // -----------------------------
  public Point getElementPosition()
  {
    // Returns a new Point each call, so callers cannot change the stored grid position.
    return new Point(nGridX, nGridY);
  }


  public void setParentFrame(JFrame parentFrame)
  {
    // An den Table weiterreichen
    // --------------------------
    propertiesTable.setParentFrame(parentFrame);
  }
}
