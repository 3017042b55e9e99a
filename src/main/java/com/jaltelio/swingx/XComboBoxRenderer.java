/*
 * Renders combo-box list cells as a label, indented 5 pixels by a strut, inside a panel, and
 * returns that panel for every cell. One label and one panel are reused for all cells, so each
 * call resets the text, background and foreground for that cell's state. Selected cells are pale
 * green, in a slightly different shade when the cell has focus; other cells use the look-and-feel
 * list colors.
 */
package com.jaltelio.swingx;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

public class XComboBoxRenderer extends JLabel implements ListCellRenderer
{
  protected JPanel		textpanel = new JPanel();
  protected Component	strut = Box.createHorizontalStrut(5);
  protected JLabel      label = new JLabel();
  protected Color       focusBackground = new Color(230, 255, 230);
  protected Color       focusForeground = Color.black;
  protected Color       standardForeground = null;
  protected Color 		selectedBackground = new Color(204, 255, 204);

  public XComboBoxRenderer()
  {
    textpanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
	textpanel.setOpaque(true);    
	label.setOpaque(true);    
	label.setFont(GUIsettings.getSystemFont());
  label.setForeground(UIManager.getColor("List.foreground"));
  textpanel.setBackground(UIManager.getColor("List.background"));

    
    textpanel.add(strut);
    textpanel.add(label);
  }

  public Component getListCellRendererComponent(
                         JList list, 
                         Object value, 
                         int index, 
                         boolean isSelected,
                         boolean cellHasFocus)
  {
    // A null value is shown as empty text so the label does not keep the text
    // of the previously rendered cell.
    try
    {
      label.setText(value == null ? "" : value.toString());
    }catch (Exception ex)
    {
      // If toString throws, only the message is printed, and the label keeps the text of the
      // previous cell.
      System.out.println(ex.getMessage());
    }
    // Selected without focus uses selectedBackground (204,255,204), selected with focus uses
    // focusBackground (230,255,230), and the foreground is black in both cases.
    if (isSelected)
    {
      if (cellHasFocus == false)
      {
        textpanel.setBackground(selectedBackground);
        label.setBackground(selectedBackground);
        textpanel.setForeground(focusForeground);
        label.setForeground(focusForeground);
      }
      else 
      {
        textpanel.setBackground(focusBackground);
        label.setBackground(focusBackground);
        textpanel.setForeground(focusForeground);
        label.setForeground(focusForeground);
      }

    }
    else 
    {
      textpanel.setBackground(UIManager.getColor("List.background"));
      textpanel.setForeground(UIManager.getColor("List.foreground"));
      label.setBackground(UIManager.getColor("List.background"));
      label.setForeground(UIManager.getColor("List.foreground"));
    }
    
    // Opacity is set again on every call so the label paints the background chosen above.
    label.setOpaque(true);
    label.setVisible(true);
  
    return textpanel;
  }


}
