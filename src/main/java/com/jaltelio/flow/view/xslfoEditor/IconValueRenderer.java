/*
 * Renders list cells whose value is a String array as an icon beside a text label. One panel
 * holding the icon and the label is reconfigured on each call and returned. The same components
 * are therefore reused for every row, and state that is not reset carries over from one row to the
 * next. Enabled styling needs both the list and this renderer's own flag to be enabled.
 */
package com.jaltelio.flow.view.xslfoEditor;

import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.SwingXUtilities;
import com.jaltelio.swingx.image.MyImage;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

public class IconValueRenderer extends JLabel implements ListCellRenderer
{
  private static final long serialVersionUID = 7223843949328232193L;
  // Attribute
  private JPanel textpanel = new JPanel();
  private JLabel icon = new JLabel();
  private JLabel label = new JLabel();
  /**
   * 0 leaves the label's size alone. A positive value fixes the label's minimum height and gives
   * it a preferred width of 220 pixels.
   */
  private int nRowHeight = 0;
  private boolean bEnabled = true;
  /**
   * Standard Konstruktor
   */
  public IconValueRenderer()
  {
    textpanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 3));
    textpanel.setOpaque(false); // Zuerst nicht aktiv, also besser wird's ganz unsichtbar
    label.setOpaque(false);
    label.setFont(GUIsettings.getSystemFont());
    label.setForeground(UIManager.getColor("List.foreground"));
    icon.setIcon(MyImage.getImageIcon("table.gif"));
    textpanel.add(icon);
    textpanel.add(label);
  }
  /**
   * @see javax.swing.ListCellRenderer#getListCellRendererComponent(JList, Object, int, boolean, boolean)
   */
  public Component getListCellRendererComponent(
    JList list,
    Object value,
    int index,
    boolean isSelected,
    boolean cellHasFocus)
  {
    try
    {
      // Index 0 is the label text and index 1 is the icon resource name. A value that is not a
      // String array, or that has fewer than two entries, throws. The exception is printed, and
      // the label and icon keep what the previous row set.
      String sLabel = ((String[])value)[0];
      String sIcon = ((String[])value)[1];
      try
      {
        // Index 4 holds optional extra text: {"Block","block.gif",a,b,"(3)"} shows "Block (3)". A
        // shorter array throws here, the exception is ignored, and only index 0 is shown.
        String sInfo = ((String[])value)[4];
        sLabel = sLabel + " " + sInfo;
      }
      catch (Exception ex)
      {
      }
      icon.setIcon(MyImage.getImageIcon(sIcon));
      // Sizes, once set, are never cleared, because a height of 0 skips this step rather than
      // resetting the label.
      if (nRowHeight > 0)
      {
        label.setMinimumSize(new Dimension(1, nRowHeight));
        label.setPreferredSize(new Dimension(220, nRowHeight));
      }
      label.setText(sLabel);
    }
    catch (java.lang.Exception ex)
    {
      System.out.println(ex.getMessage());
    }
    setOpaque(true);
    if (list.isEnabled() && bEnabled)
    {
      if (isSelected)
      {
        textpanel.setBorder(
          BorderFactory.createLineBorder(
            SwingXUtilities.getBrighterColor(list.getSelectionBackground()),
            1));
        textpanel.setBackground(list.getSelectionBackground());
        textpanel.setForeground(list.getSelectionForeground());
      }
      else
      {
        textpanel.setBorder(BorderFactory.createEmptyBorder());
        textpanel.setBackground(list.getBackground());
        textpanel.setForeground(list.getForeground());
      }
      textpanel.setOpaque(true);
    }
    else
    {
      textpanel.setBackground(list.getBackground());
      label.setBackground(list.getBackground());
      textpanel.setOpaque(false);
      label.setOpaque(false);
    }
    label.setVisible(true);
    return textpanel;
  }
  /**
  * Sets the row height.
  * @param nRowHeight The row height to set
  */
  public void setRowHeigt(int nRowHeight)
  {
    this.nRowHeight = nRowHeight;
  }
  
  /**
   * @see javax.swing.JComponent#setEnabled(boolean)
   */
  public void setEnabled(boolean b)
  {
    // Stores only this flag and leaves the JLabel's own enabled state untouched; isEnabled reports
    // the flag.
    this.bEnabled = b;
  }

  /**
   * @see java.awt.Component#isEnabled()
   */
  public boolean isEnabled()
  {
    return this.bEnabled;
  }

}
