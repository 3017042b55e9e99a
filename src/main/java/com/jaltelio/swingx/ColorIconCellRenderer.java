/*
 * Shows an integer status in a table cell as a coloured icon with a word. The codes are 0 ok in
 * green, 1 info in light blue, 2 error in red and 3 warning in orange; any other number gets an
 * unknown icon in yellow. The label itself is returned for every cell, so icon, text and colours
 * are set on each call. Foreground and background come from the colour scheme named by
 * GUIsettings, read once when the renderer is built, and switch between a normal and a selected
 * pair.
 */
package com.jaltelio.swingx;

import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.PredefinedColors;
import com.jaltelio.swingx.ColorScheme.SchemeManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * A renderer to display different icons even if read from a table model (int)
 */

public class  ColorIconCellRenderer extends JLabel implements TableCellRenderer
{
  private Icon icon_ok      = new com.jaltelio.swingx.common.icon.ColorIcon (PredefinedColors.COLOR_GREEN.getColor ());
  private Icon icon_info    = new com.jaltelio.swingx.common.icon.ColorIcon (PredefinedColors.COLOR_LIGHTBLUE.getColor ());
  private Icon icon_error   = new com.jaltelio.swingx.common.icon.ColorIcon (PredefinedColors.COLOR_RED.getColor ());
  private Icon icon_warning = new com.jaltelio.swingx.common.icon.ColorIcon (PredefinedColors.COLOR_ORANGE.getColor ());
  private Icon icon_unknown = new com.jaltelio.swingx.common.icon.ColorIcon (PredefinedColors.COLOR_YELLOW.getColor ());


  private ColorScheme colorScheme = SchemeManager.getInstance ().getColorScheme (GUIsettings.getColorScheme());

  private Color standardForeground  = colorScheme.getTableCellForeground ();
  private Color standardBackground  = colorScheme.getTableCellBackground ();
  private Color selectedBackground  = colorScheme.getTableCellSelectionBackground ();
  private Color selectedForeground  = colorScheme.getTableCellSelectionForeground ();
  private Color focusBackground     = colorScheme.getTableCellFocusBackground ();
  private Color focusForeground     = colorScheme.getTableCellFocusForeground ();

  public ColorIconCellRenderer()
  {
    super ();
    // Starts with the ok icon and a preferred size of 100 by 19; top alignment keeps the content
    // at the top of taller rows.
    setIcon (icon_ok);
    setVerticalAlignment (SwingConstants.TOP);
    setPreferredSize (new Dimension (100,19));
  }

  public Component getTableCellRendererComponent (
      JTable table, Object value,
      boolean isSelected, boolean HasFocus,
      int row, int column)
  {

    // A non-Integer value, null included, fails the cast and falls to the catch, which shows the
    // unknown icon with the value's text or an empty string.
    try
    {
      //------------------------------------------------
      // Try to get actual representation as object
      //------------------------------------------------

      int nValue = ((Integer)value).intValue();

      //------------------------------------------------
      // Set Icon respectively
      //------------------------------------------------

      if (nValue == 0)
      {
        setIcon (icon_ok);
        setText ("Ok");
      }
      else if (nValue == 1)
      {
        setIcon (icon_info);
        setText ("Info");
      }
      else if (nValue == 2)
      {
        setIcon (icon_error);
        setText ("Error");
      }
      else if (nValue == 3)
      {
        // Numbers other than 0 to 3 change only the icon, so the text left by the previously
        // rendered cell stays.
        setIcon (icon_warning);
        setText ("Warning");
      }
      else
        setIcon (icon_unknown);

      //------------------------------------------------
      // Validate
      //------------------------------------------------

      revalidate ();
    }

    catch (Exception ex)
    {
      setIcon (icon_unknown);
      setText (value != null ? value.toString() : "");
    }

    // A JLabel paints no background unless it is opaque, so this is needed for the colours below
    // to show.
    setOpaque (true);

    //------------------------------------------------
    // Set cell-depending colors
    //------------------------------------------------

    if (isSelected)
    {
      // Only selection changes the colours here; focus does not.
      setForeground (selectedForeground);
      setBackground (selectedBackground);
    }
    else
    {
      setForeground (standardForeground);
      setBackground (standardBackground);
    }

    return this;
  }
}
