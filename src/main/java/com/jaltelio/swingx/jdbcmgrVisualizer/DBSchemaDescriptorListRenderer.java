/*
 * Renders a database schema as a list cell: one opaque label with the schema icon and the bold
 * schema name, coloured for selection. The same label is reused and returned for every cell, not
 * the renderer itself.
 */
package com.jaltelio.swingx.jdbcmgrVisualizer;

import com.jaltelio.jdbcmanager.DBSchemaDescriptor;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.image.MyImage;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class DBSchemaDescriptorListRenderer extends JLabel implements ListCellRenderer
{
  protected JLabel label = new JLabel();
  protected Component strut1 = Box.createHorizontalStrut(2);
  protected Component strut2 = Box.createHorizontalStrut(5);
  protected Border bottomBorder;
  /**
   * Loaded once at class load and set on the label for every value.
   */
  static public Icon TYPEICON_SCHEMA = MyImage.getImageIcon("schema.gif");

  /**
   * constructor
   */
  public DBSchemaDescriptorListRenderer()
  {    
    // Gives each cell a light-gray bottom line as a row separator.
    bottomBorder = BorderFactory.createMatteBorder(0,0,1,0,Color.lightGray);
    label.setOpaque(true);

    label.setFont(GUIsettings.getSystemFontBold());
    label.setForeground(UIManager.getColor("List.foreground"));
    label.setBorder(bottomBorder);
  }

  /**
   * getListCellRendererComponent
   * 
   * @see javax.swing.ListCellRenderer
   */
  @Override
  public Component getListCellRendererComponent( JList list, Object value, int index, 
      boolean isSelected, boolean cellHasFocus )
  {
    // Setzen des Icons
    label.setIcon(TYPEICON_SCHEMA);

    // Setzen des Labels
    String sLabel = new String();
    // Descriptors show their name; any other value is cast to String, and if it is not a String
    // the error is printed and the label shows an empty string.
    if(value instanceof DBSchemaDescriptor)
    {
      try
      {
        DBSchemaDescriptor schemaDescriptor = (DBSchemaDescriptor)value;
        sLabel = schemaDescriptor.getName();
      }
      catch(Exception ex)
      {
        System.out.println("schemaDescriptor: " + ex.getMessage());
      }
    }
    else
    {
      try
      {
        sLabel = (String)value;
      }
      catch(Exception ex)
      {
        System.out.println(ex.getMessage());
      }
    }
    label.setText(sLabel);

    // Setzen des Hintergrundes
    if(isSelected){
      label.setBackground(UIManager.getColor("List.selectionBackground"));
      label.setForeground(UIManager.getColor("List.selectionForeground"));
    } else {
      label.setBackground(UIManager.getColor("List.background"));
      label.setForeground(UIManager.getColor("List.foreground"));
    } 
    // Opaque so that the selection background set above is painted.
    label.setOpaque(true);
    label.setVisible(true);
    label.validate();

    return label;
  }
}
