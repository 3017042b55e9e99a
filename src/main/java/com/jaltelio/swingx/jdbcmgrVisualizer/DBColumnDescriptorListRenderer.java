/*
 * Renders a database column descriptor as a list cell. The left column holds icons for data type,
 * primary key and constraints, next to the bold column name and an info line with type, length,
 * scale, nullability and default. Below them come the constraint texts and the column comment in
 * wrapping text areas. One set of components is built in the constructor and reused for every
 * cell, so getListCellRendererComponent first restores visibility, then fills or hides parts for
 * the value, then applies selection colours and returns basepanel.
 */
package com.jaltelio.swingx.jdbcmgrVisualizer;

import com.jaltelio.jdbcmanager.DBColumnDescriptor;
import com.jaltelio.jdbcmanager.DBConstraintDescriptor;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.JValidatedTextField;
import com.jaltelio.swingx.image.MyImage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class DBColumnDescriptorListRenderer extends JPanel implements ListCellRenderer
{
  private JPanel basepanel = new JPanel();
  private JPanel mainPanel = new JPanel();
  
  private JLabel typeIcon  = new JLabel();
  private JLabel keyIcon = new JLabel();
  private JLabel foreignKeyIcon = new JLabel();
  private JLabel label  = new JLabel();
  private JLabel info = new JLabel();
  
  private JPanel horizontalFillFirstLine = new JPanel();
  private JPanel horizontalFillSecondLine = new JPanel();

  private JTextArea constraints  = new JTextArea();
  private JTextArea description = new JTextArea();
    
  private Border bottomBorder;
  
  /**
   * Loaded once when the class loads and shared by every instance and every cell.
   */
  static public Icon TYPEICON_TEXT    = MyImage.getImageIcon("textform.gif");
  static public Icon TYPEICON_DATE    = MyImage.getImageIcon("dateform.gif");
  static public Icon TYPEICON_NUMERIC = MyImage.getImageIcon("decform.gif");
  static public Icon KEYICON_PRIMARY  = MyImage.getImageIcon("primekey.gif");
  static public Icon KEYICON_FOREIGN  = MyImage.getImageIcon("key.gif");
  
  /**
   * constructor
   */
  public DBColumnDescriptorListRenderer()
  {    
    // A one-pixel light-gray line under each cell separates the rows.
    bottomBorder = BorderFactory.createMatteBorder(0,0,1,0,Color.lightGray);
    
    constraints.setFont(GUIsettings.getSystemFont());
    constraints.setLineWrap(true);
    constraints.setWrapStyleWord(true);
    constraints.setForeground(UIManager.getColor("TextField.inactiveForeground"));    

    description.setFont(GUIsettings.getSystemFontItalic());
    description.setLineWrap(true);
    description.setWrapStyleWord(true);
    description.setForeground(UIManager.getColor("TextField.inactiveForeground"));    
    
    basepanel.setLayout(new BorderLayout());
    GridBagLayout gridBagLayout = new GridBagLayout();
    mainPanel.setLayout(gridBagLayout);

    basepanel.setOpaque(true);
    // Keeps each cell at least 34 pixels high.
    basepanel.setMinimumSize(new Dimension(4, 34));
    basepanel.setBorder(bottomBorder);
    
    label.setOpaque(false);
    label.setFont(GUIsettings.getSystemFontBold());
    info.setFont(GUIsettings.getSystemFont());
    
    label.setForeground(UIManager.getColor("List.foreground"));
    basepanel.setBackground(UIManager.getColor("List.background"));
    
    // Column 0 holds the three icons in rows 0 to 2; the name sits in column 2 of row 0, and the
    // info line spans columns 1 and 2 of row 1.
    mainPanel.add(typeIcon, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0 ,
        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 5), 0, 0));
    mainPanel.add(keyIcon, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0 ,
        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(1, 2, 0, 5), 0, 0));
    mainPanel.add(foreignKeyIcon, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0 ,
        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(1, 2, 0, 5), 0, 0));
    mainPanel.add(label, new GridBagConstraints(2, 0, 1, 1, 10.0, 0.0 ,
        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 5), 0, 0));
    // The fillers in column 5 carry weight 50 against the name's 10, so they take most of the
    // spare width and keep the text left-aligned.
    mainPanel.add(horizontalFillFirstLine, new GridBagConstraints(5, 0, 1, 1, 50.0, 0.0 ,
        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    mainPanel.add(info, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0 ,
        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 5), 0, 0));
    mainPanel.add(horizontalFillSecondLine, new GridBagConstraints(5, 1, 1, 1, 50.0, 0.0 ,
        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    // Constraints and description start at column 1, span five columns and have vertical weight,
    // so they take any extra height in rows 2 and 3.
    mainPanel.add(constraints, new GridBagConstraints(1, 2, 5, 1, 10.0, 1.0 ,
        GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 2, 0, 5), 0, 0));
    mainPanel.add(description, new GridBagConstraints(1, 3, 5, 1, 10.0, 1.0 ,
        GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 2, 0, 5), 0, 0));
    
    horizontalFillFirstLine.setOpaque(false);
    horizontalFillSecondLine.setOpaque(false);
    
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
    // Earlier calls may have hidden these shared components; restoring them first means only the
    // current value decides what is hidden.
    this.constraints.setVisible(true);
    this.foreignKeyIcon.setVisible(true);
    this.description.setVisible(true);
    
    // Setzen des Labels
    if(value instanceof DBColumnDescriptor)
    {
      try
      {
        DBColumnDescriptor columnDescriptor = (DBColumnDescriptor)value;
        this.label.setText(columnDescriptor.getName());
        
        // set icons
        int nType = columnDescriptor.getDataTypeForValidatedTextField();
        // Date and datetime map to the date icon, number and big decimal to the numeric icon, and
        // every other type to the text icon.
        if((nType       == JValidatedTextField.TYPE_DATE)   ||
           (nType == JValidatedTextField.TYPE_DATETIME))
        {
          this.typeIcon.setIcon(TYPEICON_DATE);
        }
        else if((nType == JValidatedTextField.TYPE_NUMBER)    ||
                (nType == JValidatedTextField.TYPE_BIGDECIMAL))
        {
          this.typeIcon.setIcon(TYPEICON_NUMERIC);
        }
        else
        {
          this.typeIcon.setIcon(TYPEICON_TEXT);
        }
        
        if(columnDescriptor.isPrimaryKey())
        {
          this.keyIcon.setIcon(KEYICON_PRIMARY);
        }
        else
        {
          this.keyIcon.setIcon(null);
        }

        // getConstraints() may return null; a null vector is treated like an empty one.
        if((columnDescriptor.getConstraints() != null) &&
           (columnDescriptor.getConstraints().size() > 0))
        {
          // A non-empty constraint vector shows this icon; it is hidden below together with the
          // constraints area when no constraint text results.
          this.foreignKeyIcon.setIcon(KEYICON_FOREIGN);
        }
        else
        {
          this.foreignKeyIcon.setIcon(null);
        }
        
        // set information
        StringBuffer infoText = new StringBuffer();
        // For a description NUMBER with length 10, scale 2, not nullable and default "0", this
        // builds "NUMBER (10,2) - not null - default 0". For VARCHAR with length 20, scale 0,
        // nullable and an empty default, it gives "VARCHAR (20) - null ".
        infoText.append(columnDescriptor.getDataTypeDescription());
        infoText.append(" (");
        infoText.append(columnDescriptor.getLength());
        if(columnDescriptor.getScale() > 0)
        {
          infoText.append(",");
          infoText.append(String.valueOf(columnDescriptor.getScale()));
        }
        infoText.append(") ");
        if(columnDescriptor.getNullable())
        {
          infoText.append("- null ");
        }
        else
        {
          infoText.append("- not null ");
        }
        if(columnDescriptor.getDefault().length() > 0)
        {
          infoText.append("- default " + columnDescriptor.getDefault());
        }
        
        this.info.setText(infoText.toString());
        
        // set constraints
        this.constraints.setText("");
        
        StringBuffer sbConstraints = new StringBuffer();
        Vector vConstraints = columnDescriptor.getConstraints();
        if((vConstraints != null) &&
           (vConstraints.size() > 0))
        {
          // Constraint texts are joined with CRLF so each gets its own line: constraints A and B
          // give A, CRLF, B.
          for(int i=0;i<vConstraints.size();i++)
          {
            if(i>0)
              sbConstraints.append("\r\n");
            DBConstraintDescriptor constraintDescriptor = (DBConstraintDescriptor)vConstraints.get(i);
            String sConstraint = constraintDescriptor.toString();
            sbConstraints.append(sConstraint);
          }            
        }
        // An empty result hides both the constraints area and the foreign-key icon, and
        // GridBagLayout then leaves out their space.
        if(sbConstraints.length() > 0 )
        {
          this.constraints.setText(sbConstraints.toString());
        }
        else
        {
          this.constraints.setVisible(false);
          this.foreignKeyIcon.setVisible(false);
        } 
        
        this.description.setText("");
        // Without a comment the description area is hidden instead of showing an empty line.
        if((columnDescriptor.getComment() != null) &&
           (columnDescriptor.getComment().length() > 0))
        {
          this.description.setText(columnDescriptor.getComment());
        }
        else
        {
          this.description.setVisible(false);
        }
      }
      catch(Exception ex)
      {
        // An error while reading the descriptor is shown, and rendering goes on with whatever was
        // already set.
        new ErrorHandler(ex).show();
      }
    }
    else
    {
      // Only the name label changes here; icons, info and text areas keep their content from the
      // previous call, apart from the visibility reset above.
      this.label.setText(value.toString());
    } 
    
    // Selection colours come from the look and feel; basepanel's own background is set only in the
    // constructor.
    if(isSelected)
    {
      this.mainPanel.setBackground(UIManager.getColor("List.selectionBackground"));
      this.mainPanel.setForeground(UIManager.getColor("List.selectionForeground"));

      this.label.setBackground(UIManager.getColor("List.selectionBackground"));
      this.label.setForeground(UIManager.getColor("List.selectionForeground"));

      this.info.setBackground(UIManager.getColor("List.selectionBackground"));
      this.info.setForeground(UIManager.getColor("List.selectionForeground"));
      
      this.constraints.setBackground(UIManager.getColor("List.selectionBackground"));
      this.constraints.setForeground(UIManager.getColor("List.selectionForeground"));

      this.description.setBackground(UIManager.getColor("List.selectionBackground"));
      this.description.setForeground(UIManager.getColor("List.selectionForeground"));
    }
    else 
    {
      this.mainPanel.setBackground(UIManager.getColor("List.background"));
      this.mainPanel.setForeground(UIManager.getColor("List.foreground"));

      this.label.setBackground(UIManager.getColor("List.background"));
      this.label.setForeground(UIManager.getColor("List.foreground"));

      this.info.setBackground(UIManager.getColor("List.background"));
      this.info.setForeground(UIManager.getColor("List.foreground"));
      
      this.constraints.setBackground(UIManager.getColor("List.background"));
      // Unselected constraints use the inactive text colour, so they read as secondary to the name
      // and info.
      this.constraints.setForeground(UIManager.getColor("TextArea.inactiveForeground"));

      this.description.setBackground(UIManager.getColor("List.background"));
      this.description.setForeground(UIManager.getColor("List.foreground"));
    } 
    // basepanel is what the list paints; the renderer panel itself has no children.
    return basepanel;
  }
}
