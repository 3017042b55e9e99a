/*
 * Renders a database table descriptor as a list cell: an icon for table, view or synonym, the bold
 * table name, and below them the table comment in a wrapping italic text area. One set of
 * components is built once and reused for every cell. Each call therefore resets the description
 * before filling it, applies selection colours and returns basepanel rather than the renderer.
 */
package com.jaltelio.swingx.jdbcmgrVisualizer;

import com.jaltelio.jdbcmanager.DBTableDescriptor;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.image.MyImage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class DBTableDescriptorListRenderer extends JPanel implements ListCellRenderer
{
  private JPanel basepanel = new JPanel();
  private JPanel mainPanel = new JPanel();
  
  private JLabel typeIcon  = new JLabel();
  private JLabel label  = new JLabel();
  
  private JPanel horizontalFillFirstLine = new JPanel();
  
  private JTextArea  description = new JTextArea();
  
  private Border bottomBorder;
  
  /**
   * Shared by all instances; the icon is picked per value from the descriptor's type.
   */
  static public Icon TYPEICON_TABLE   = MyImage.getImageIcon("table.gif");
  static public Icon TYPEICON_VIEW    = MyImage.getImageIcon("view.gif");
  static public Icon TYPEICON_SYNONYM = MyImage.getImageIcon("synonym.gif");
  
  /**
   * constructor
   */
  public DBTableDescriptorListRenderer()
  {    
    // A one-pixel light-gray line under each cell separates the rows.
    bottomBorder = BorderFactory.createMatteBorder(0,0,1,0,Color.lightGray);
    
    description.setText("");
    description.setFont(GUIsettings.getSystemFontItalic());
    description.setLineWrap(true);
    description.setWrapStyleWord(true);
    description.setForeground(UIManager.getColor("TextField.inactiveForeground"));    

    basepanel.setLayout(new BorderLayout());
    GridBagLayout gridBagLayout = new GridBagLayout();
    mainPanel.setLayout(gridBagLayout);

    basepanel.setOpaque(true);
    basepanel.setMinimumSize(new Dimension(4, 34));
    basepanel.setBorder(bottomBorder);
    
    label.setOpaque(false);
    // While the label stays non-opaque this background is not painted; the row colour comes from
    // mainPanel.
    label.setBackground(Color.red);
    label.setFont(GUIsettings.getSystemFontBold());
    
    label.setForeground(UIManager.getColor("List.foreground"));
    basepanel.setBackground(UIManager.getColor("List.background"));
    
    // The icon goes in column 0 and the name in column 1. A weight-50 filler in column 5 takes
    // most of the spare width, and the description on row 1 spans five columns with vertical
    // weight.
    mainPanel.add(typeIcon, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0 ,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(1, 2, 1, 5), 0, 0));
    mainPanel.add(label, new GridBagConstraints(1, 0, 1, 1, 10.0, 0.0 ,
            GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 5), 0, 0));
    mainPanel.add(horizontalFillFirstLine, new GridBagConstraints(5, 0, 1, 1, 50.0, 0.0 ,
            GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    mainPanel.add(description, new GridBagConstraints(1, 1, 5, 1, 10.0, 1.0 ,
            GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 2, 0, 5), 0, 0));

    horizontalFillFirstLine.setOpaque(false);

    // Adding Components
    this.basepanel.add(this.mainPanel, BorderLayout.CENTER);
    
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
    // Reset first because an earlier cell may have hidden the description or left its text behind.
    this.description.setVisible(true);
    
    this.description.setText("");
    if(value instanceof DBTableDescriptor)
    {
      try
      {
        // set label and icon
        DBTableDescriptor tableDescriptor = (DBTableDescriptor)value;
        this.label.setText(tableDescriptor.getName());
        
        int nType = tableDescriptor.getType();
        // Any type other than view or synonym, unknown ones included, falls back to the table
        // icon.
        if(nType == DBTableDescriptor.TYPE_TABLE)
        {
          this.typeIcon.setIcon(TYPEICON_TABLE);
        }
        else if(nType == DBTableDescriptor.TYPE_VIEW)
        {
          this.typeIcon.setIcon(TYPEICON_VIEW);
        }
        else if(nType == DBTableDescriptor.TYPE_SYNONYM)
        {
          this.typeIcon.setIcon(TYPEICON_SYNONYM);
        }
        else
        {
          this.typeIcon.setIcon(TYPEICON_TABLE);
        }
      
        // set description
        String sDescription = tableDescriptor.getComment();
        // A null or empty comment hides the description, so the cell shows only the name row.
        if((sDescription  != null) && 
            (sDescription.length() > 0))
        {
          this.description.setText(sDescription);
        }
        else
        {
          this.description.setVisible(false);
        }
      }
      catch(Exception ex)
      {
        // A failure is shown through ErrorHandler, and the cell is still coloured and returned.
        new ErrorHandler(ex).show();
      }
    }
    else
    {
      // Non-descriptor values change only the label; the type icon keeps the setting from the
      // previous cell.
      this.label.setText(value.toString());
    } 
    
    // Selected rows take the look-and-feel selection colours for the panel, label and description.
    if(isSelected)
    {
      this.mainPanel.setBackground(UIManager.getColor("List.selectionBackground"));
      this.mainPanel.setForeground(UIManager.getColor("List.selectionForeground"));

      this.label.setBackground(UIManager.getColor("List.selectionBackground"));
      this.label.setForeground(UIManager.getColor("List.selectionForeground"));
      
      this.description.setBackground(UIManager.getColor("List.selectionBackground"));
      this.description.setForeground(UIManager.getColor("List.selectionForeground"));
    }
    else 
    {
      this.mainPanel.setBackground(UIManager.getColor("List.background"));
      this.mainPanel.setForeground(UIManager.getColor("List.foreground"));

      this.label.setBackground(UIManager.getColor("List.background"));
      this.label.setForeground(UIManager.getColor("List.foreground"));

      this.description.setBackground(UIManager.getColor("List.background"));
      this.description.setForeground(UIManager.getColor("List.foreground"));
    } 
    // The list paints basepanel; the renderer panel itself has no children.
    return basepanel;
  }
}
