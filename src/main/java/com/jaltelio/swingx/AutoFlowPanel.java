/*
 * Lays out tiles on a grid filled left to right, then top to bottom, using a GridBagLayout and two
 * invisible fill panels that take all spare space so the tiles stay packed at the top left.
 * addComponent places each new tile at the current row and column cursor. reorganize rebuilds the
 * grid by clearing it and re-adding all tiles; removal and resizing both go through it. The panel
 * keeps the list of selected tiles, which the tiles fill themselves, and re-dispatches mouse and
 * focus events from tiles to its own listeners. Tiles can also be given a copy drag gesture
 * through a DragSource and a DragDropFrame.
 */
package com.jaltelio.swingx;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 *  Panel that arranges its components in a grid using a GridBagLayout
 *
 */

public class AutoFlowPanel extends DragDropPanel
{

  /**
   * Column count, fixed cell size in pixels, and the gaps used as the bottom and right insets of
   * each cell.
   */
  protected int nColumnCount = 3;
  protected int nGridWidth   = 150;
  protected int nGridHeight   = 150;
  protected int nHorizontalGap = 5;
  protected int nVerticalGap   = 5;

  /**
   * Grid cursor for the next addComponent; clear resets it to 0,0.
   */
  volatile int nRow = 0;
  volatile int nColumn = 0;

  /**
   * When true, a resize sets the column count to the width divided by the cell width; a width of
   * 620 with 150-pixel cells gives 4.
   */
  protected boolean bAutoColumnCount = false;
  /**
   * Tiles in the order they were selected; clearSelection empties it.
   */
  protected Vector vSelectedComponents = new Vector ();

  protected GridBagLayout gridLayout = new GridBagLayout ();

  protected DragSource dragSource = null;
  protected DragDropFrame dragFrame = null;

  /**
   * Invisible panels added by clear and named fillPanel so loops over the children can skip them.
   */
  protected JPanel verticalFillPanel = new JPanel ();
  protected JPanel horizontalFillPanel = new JPanel ();

  public AutoFlowPanel ()
  {
    this.nColumnCount = 3;
    init ();
  }

  public AutoFlowPanel (int nColumnCount)
  {
    this.nColumnCount = nColumnCount;
    init ();
  }

  private void init ()
  {
    this.setFocusable (false);
    this.setBackground(SystemColor.window);
    this.setLayout(gridLayout);
    this.addComponentListener(new AutoFlowPanel_this_componentAdapter(this));
    this.verticalFillPanel.setName ("fillPanel");
    this.horizontalFillPanel.setName ("fillPanel");

    this.verticalFillPanel.setOpaque (false);
    this.horizontalFillPanel.setOpaque (false);

    if (bAutoColumnCount && getGridWidth () > 0)
    {
      nColumnCount = this.getWidth () / getGridWidth ();
    }

    clear ();
  }

  public void setColumnCount (int nColumnCount)
  {
    this.nColumnCount = nColumnCount;
  }

  public int getColumnCount ()
  {
    return this.nColumnCount;
  }

  public void setColumnCountAuto (boolean bAutoColumnCount)
  {
    this.bAutoColumnCount = bAutoColumnCount;
  }

  public boolean getColumnCountAuto ()
  {
    return this.bAutoColumnCount;
  }

  public void setGridWidth (int nGridWidth)
  {
    this.nGridWidth = nGridWidth;
  }

  public int getGridWidth ()
  {
    return this.nGridWidth;
  }

  public void setGridHeight (int nGridHeight)
  {
    this.nGridHeight = nGridHeight;
  }

  public int getGridHeight ()
  {
    return this.nGridHeight;
  }

  /**
   * Any other component type is still added; the failed cast is ignored and the component simply
   * gets no parent link.
   */
  public void addComponent (JComponent component)
  {
    try
    {
      ((AutoFlowDetailPanel)component).setParentPanel (this);
    }
    catch (Throwable e)
    {

    }

    // Size is forced unless width plus height is 0; all three sizes are set so that GridBagLayout,
    // with fill NONE, keeps each tile at exactly one cell size.
    if (getGridWidth () + getGridHeight () != 0)
    {
      component.setMaximumSize (new Dimension (getGridWidth (),getGridHeight ()));
      component.setPreferredSize (new Dimension (getGridWidth (),getGridHeight ()));
      component.setSize (new Dimension (getGridWidth (),getGridHeight ()));
    }

    int nTopGap = 0;
    int nLeftGap = 0;

    // Only the first column gets a 5-pixel left inset and only the first row a 5-pixel top inset;
    // other cells are spaced by the right and bottom gaps of their neighbours.
    if (nColumn == 0)
      nLeftGap = 5;
    if (nRow == 0)
      nTopGap = 5;

    // The recognizer is stored as a client property so a tile re-added by reorganize does not get
    // a second one.
    if (dragSource != null && dragFrame != null
        && component.getClientProperty ("dragGestureRecognizer") == null)
      component.putClientProperty ("dragGestureRecognizer",
        dragSource.createDefaultDragGestureRecognizer (
        component,
        DnDConstants.ACTION_COPY,
        dragFrame));

    this.add(component,
      new GridBagConstraints (nColumn,nRow,1,1,0.0,0.0,
      GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
      new Insets(nTopGap,nLeftGap,nVerticalGap,nHorizontalGap),0,0));
      nColumn++;

    // The row advances once the column passes nColumnCount, so with nColumnCount 3, columns 0 to 3
    // are filled before wrapping.
    if (nColumn > nColumnCount)
    {
      nRow++;
      nColumn = 0;
    }
    // Lays out at once so positions are current before the next paint.
    gridLayout.layoutContainer (this);
    this.validate ();
  }

  /**
   * Removal leaves a hole at the old cell, so reorganize re-adds every remaining tile starting
   * from cell 0,0.
   */
  public void removeComponent (JComponent component)
  {
    this.remove (component);

    int nRows = this.getComponentCount () / Math.max (nColumnCount, 1);
    if (((float)this.getComponentCount ()) / ((float)Math.max (nColumnCount, 1)) > nRows)
      nRows++;

    reorganize ();
  }

  public void setDragSource (DragSource dragSource)
  {
    this.dragSource = dragSource;
  }

  public DragSource getDragSource ()
  {
    return this.dragSource;
  }

  public void setDragFrame (DragDropFrame dragFrame)
  {
    this.dragFrame = dragFrame;
  }

  public DragDropFrame getDragFrame ()
  {
    return this.dragFrame;
  }

  /**
   * Snapshots the children before clear removes them, then re-adds each tile except the fill
   * panels in its old order. Because clear also empties the selection, no tile stays selected
   * afterwards.
   */
  public void reorganize ()
  {
    Component[] allComponents = this.getComponents ();
    clear ();

    for (int i  = 0; i < allComponents.length;i++)
      if (allComponents[i].getName () == null || !allComponents[i].getName ().equals ("fillPanel"))
        addComponent ((JComponent)allComponents[i]);

    this.validate ();
    this.repaint ();
  }

  /**
   * Casts every non-fill child to AutoFlowDetailPanel, so any other child type throws
   * ClassCastException here.
   */
  public void refresh ()
  {
    Component [] allComponents = this.getComponents();
    for (int i  = 0; i < allComponents.length;i++)
      if (allComponents[i].getName () == null || !allComponents [i].getName ().equals ("fillPanel"))
        ((AutoFlowDetailPanel)allComponents[i]).refresh();
  }

  public void cancelRefreshTask ()
  {
    Component [] allComponents = this.getComponents();
    for (int i  = 0; i < allComponents.length;i++)
      if (allComponents[i].getName () == null || !allComponents [i].getName ().equals ("fillPanel"))
        ((AutoFlowDetailPanel)allComponents[i]).cancelRefreshTask();
  }

  /**
   * Deselects each tile, which makes each one send FOCUS_LOST through focusEventPerformed, then
   * empties the list.
   */
  public void clearSelection ()
  {
    Component [] allComponents = this.getComponents();
    for (int i  = 0; i < allComponents.length;i++)
      if (allComponents[i].getName () == null || !allComponents [i].getName ().equals ("fillPanel"))
        try
        {
          ((AutoFlowDetailPanel)allComponents[i]).setSelected(false);
        }
        catch (Throwable e)
        {

        }
    vSelectedComponents.clear ();
  }

  public void addSelectedComponent (JComponent component)
  {
    this.vSelectedComponents.addElement (component);
  }

  public void dropSelectedComponents ()
  {
    // iterate over a copy, removing a component clears the selection
    Iterator iSelectedComponents = new Vector (vSelectedComponents).iterator ();
    while (iSelectedComponents.hasNext ())
    {
      JComponent nextComponent = (JComponent)iSelectedComponents.next ();
      removeComponent (nextComponent);
    }
  }

  /**
   * The fill panels sit at column and row 200 with weight 100, while tiles have weight 0, so they
   * take all extra width and height.
   */
  public void clear ()
  {
    clearSelection ();
    this.removeAll ();

    this.add (verticalFillPanel,
      new GridBagConstraints (0,200,1,1,0.0,100.0,
      GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
      new Insets(0,0,0,0),0,0));

    this.add (horizontalFillPanel,
      new GridBagConstraints (200,0,1,1,100.0,0.0,
      GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
      new Insets(0,0,0,0),0,0));

    nRow = 0;
    nColumn = 0;

    //----------------------------------------
    // Set correct new layout positions
    //----------------------------------------
    gridLayout.layoutContainer (this);

    this.validate ();
    this.repaint ();
  }

  /**
   * Returns a new array, so changing it leaves the selection list untouched.
   */
  public Component[] getSelectedComponents ()
  {
    Component[] components = new Component[vSelectedComponents.size ()];
    for (int i = 0;i < vSelectedComponents.size ();i++)
      components[i] = (JComponent)vSelectedComponents.get (i);
    return components;
  }

  // ------------------------- EVENT HANDLERS --------------------------

  void this_componentResized (ComponentEvent e)
  {
    if (bAutoColumnCount && getGridWidth () > 0)
    {
      nColumnCount = this.getWidth () / getGridWidth ();
    }
    // Rebuilds on every resize, even when the column count did not change, and so clears the
    // selection.
    reorganize ();
  }

  /**
   * Forwards a MouseEvent of an inner component to the mouse listeners of this panel.
   */
  public void mouseActionPerformed (MouseEvent e, Point offset)
  {
    // Moves the event from tile coordinates into panel coordinates: a click at 10,10 in a tile
    // located at 155,5 becomes 165,15. The passed event itself is changed.
    e.translatePoint ((int)offset.getX (),(int)offset.getY ());
    int nClickCount = e.getClickCount ();

    // copy all mouseListeners registered
    MouseListener[] mouseListeners = getMouseListeners ();

    // Only clicked, released and pressed events reach listeners; entered and exited events are
    // translated but delivered to none.
    for (int i=0; i<mouseListeners.length; i++)
    {
      // depending on what type of mouseEvent 'e' is, invoke the
      // appropriate listener with this event
      if (e.getID() == MouseEvent.MOUSE_CLICKED)
      {
        mouseListeners[i].mouseClicked(e);
        e.consume();
      }
      else if (e.getID() == MouseEvent.MOUSE_RELEASED)
      {
        mouseListeners[i].mouseReleased(e);
        e.consume();
      }
      else if (e.getID() == MouseEvent.MOUSE_PRESSED)
      {
        mouseListeners[i].mousePressed(e);
        e.consume();
      }
    }
  }

  /**
   * Forwards a FocusEvent of an inner component to the focus listeners of this panel.
   */
   public void focusEventPerformed (FocusEvent e)
   {
   // copy all focusListeners registered
    FocusListener[] focusListeners = getFocusListeners ();

    // Events with any other id are ignored.
    for (int i = 0; i < focusListeners.length; i++)
    {
      // depending on what type of focusEvent 'e' is, notify the
      // appropriate listener with this event
      if (e.getID() == FocusEvent.FOCUS_GAINED)
        focusListeners[i].focusGained(e);
      else if (e.getID() == FocusEvent.FOCUS_LOST)
        focusListeners[i].focusLost(e);
    }
  }
}
