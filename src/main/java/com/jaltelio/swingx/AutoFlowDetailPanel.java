/*
 * Makes a focusable tile for an AutoFlowPanel that shows whether it is selected or hovered by
 * swapping its border and background. A mouse press, release or click makes the tile the parent's
 * only selected item. Every mouse and focus event is passed up to the parent, so listeners
 * registered on the parent see events from its tiles. Selection changes also reach the parent as
 * synthetic focus gained or lost events. Colours come from the colour scheme named by GUIsettings,
 * read once when the tile is built.
 */
package com.jaltelio.swingx;

import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;

import java.awt.Color;
import java.awt.SystemColor;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.MatteBorder;

/**
 * Detail-Panel used in conjunction with an AutoFlowPanel
 *
 * @see AutoFlowPanel
 */

public class AutoFlowDetailPanel extends JPanel
{
  
  protected ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme (GUIsettings.getColorScheme ());
  
  /**
   * Idle border in the control colour; the hover border below is also 1 pixel wide, while the
   * selected border is 2 pixels.
   */
  protected MatteBorder nullBorder           = BorderFactory.createMatteBorder (1,1,1,1,SystemColor.control);
  protected MatteBorder itemUnselectedBorder = BorderFactory.createMatteBorder (1,1,1,1, colorScheme.getSelectionBackground ());
  protected MatteBorder itemSelectedBorder   = BorderFactory.createMatteBorder (2,2,2,2,Color.lightGray);

  protected AutoFlowPanel parentPanel = null;
  protected boolean isSelected = false;

  public AutoFlowDetailPanel ()
  {
    this (null);
  }

  public AutoFlowDetailPanel (AutoFlowPanel parentPanel)
  {
    this.parentPanel = parentPanel;
    try
    {
      // A failure while setting up listeners is shown through ErrorHandler rather than thrown out
      // of the constructor.
      jbInit ();
    }
    catch (Exception ex)
    {
      new ErrorHandler (ex).show ();
    }
  }

  private void jbInit () throws Exception
  {
    this.itemUnselectedBorder = BorderFactory.createMatteBorder (1,1,1,1, colorScheme.getSelectionBackground ());
    this.setFocusable (true);
    this.setBackground (SystemColor.window);
    this.setBorder(nullBorder);
    this.addFocusListener(new AutoFlowDetailPanel_this_focusAdapter(this));
    this.addMouseListener(new AutoFlowDetailPanel_this_mouseAdapter(this));
  }

  public void setParentPanel (AutoFlowPanel parentPanel)
  {
    this.parentPanel = parentPanel;
  }

  /**
   * Besides recolouring, it reports the change to the parent through focusEventPerformed, so the
   * parent's focus listeners learn of selection changes even when keyboard focus does not move.
   */
  public void setSelected (boolean bSelected)
  {
    isSelected = bSelected;
    if (bSelected)
    {
      setBorder(itemSelectedBorder);
      setBackground (colorScheme.getSelectionBackground ());
      if (parentPanel != null)
        parentPanel.focusEventPerformed (new FocusEvent (this,FocusEvent.FOCUS_GAINED));
    }
    else
    {
      setBorder(nullBorder);
      setBackground (SystemColor.window);
        if (parentPanel != null)
          parentPanel.focusEventPerformed (new FocusEvent (this,FocusEvent.FOCUS_LOST));
    }
  }

  public boolean isSelected ()
  {
    return isSelected;
  }

  /**
   * Does nothing here; AutoFlowPanel.refresh and cancelRefreshTask call these on each tile.
   */
  public void refresh ()
  {

  }

  public void cancelRefreshTask ()
  {

  }

  /**
   * Hover colours are shown only on an unselected tile; a selected tile keeps its selected look
   * while the mouse is over it.
   */
  void this_mouseEntered(MouseEvent e)
  {
    if (parentPanel != null)
      parentPanel.mouseActionPerformed(e,this.getLocation ());
   if (!this.isSelected())
   {
    setBorder(itemUnselectedBorder);
    setBackground (colorScheme.getMouseOverBackground ());
   }
   else
   {
    setBorder(itemSelectedBorder);
    setBackground (colorScheme.getSelectionBackground ());
   }
  }

  void this_mouseExited(MouseEvent e)
  {
    if (parentPanel != null)
      parentPanel.mouseActionPerformed(e,this.getLocation ());
   if (!isSelected)
   {
    setBorder(nullBorder);
    setBackground (SystemColor.window);
   }
   else
   {
    setBorder(itemSelectedBorder);
    setBackground (colorScheme.getSelectionBackground ());
   }
  }

  void this_mouseClicked(MouseEvent e)
  {
    if (parentPanel != null)
    {
      // The parent's whole selection is cleared first, which makes each tile send FOCUS_LOST. This
      // tile is added before the event is forwarded, so the parent's mouse listeners already find
      // it in getSelectedComponents.
      parentPanel.clearSelection ();
      parentPanel.addSelectedComponent(this);
      parentPanel.mouseActionPerformed(e,this.getLocation ());
    }
    this.setSelected(true);
  }

  void this_mouseReleased(MouseEvent e)
  {
    if (parentPanel != null)
    {
      parentPanel.clearSelection ();
      parentPanel.addSelectedComponent(this);
      parentPanel.mouseActionPerformed(e,this.getLocation ());
    }
    this.setSelected(true);
  }

  /**
   * Press, release and click each repeat the same steps, so one mouse click runs the select
   * sequence three times with the same result.
   */
  void this_mousePressed(MouseEvent e)
  {
    if (parentPanel != null)
    {
      parentPanel.clearSelection ();
      parentPanel.addSelectedComponent(this);
      parentPanel.mouseActionPerformed(e,this.getLocation ());
    }
    this.setSelected(true);
  }

  /**
   * Real focus changes are passed to the parent unchanged, with this tile still the event source.
   */
  void this_focusGained(FocusEvent e)
  {
    if (parentPanel != null)
    {
      parentPanel.focusEventPerformed(e);
    }
  }

  void this_focusLost(FocusEvent e)
  {
    if (parentPanel != null)
    {
      parentPanel.focusEventPerformed(e);
    }
  }

}
