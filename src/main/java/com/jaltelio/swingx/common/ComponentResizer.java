/*
 * One listener instance, registered on any number of components, turns their mouse events into
 * resizes. Moving near an edge swaps in a resize cursor and keeps the component's own cursor for
 * later. A press records the edge, the screen point and the bounds, each drag recomputes the
 * bounds from that snapshot and the total mouse travel, and a release ends the resize. The press
 * fields and the saved cursor are shared by all registered components.
 */
package com.jaltelio.swingx.common;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Lets the user resize the registered components (mostly undecorated windows) by dragging their
 * edges or corners; near an edge the cursor shows the resize direction.
 */
public class ComponentResizer extends MouseAdapter
{
  private static final int DRAG_EDGE = 6;
  /**
   * The directions are single bits so that a corner is two of them combined, for example NORTH |
   * WEST is 3.
   */
  private static final int NORTH = 1;
  private static final int WEST = 2;
  private static final int SOUTH = 4;
  private static final int EAST = 8;

  private Dimension minimumSize = new Dimension(50, 30);
  private int       direction = 0;
  private Point     pressedOnScreen;
  private Rectangle startBounds;
  private Cursor    sourceCursor;

  public ComponentResizer()
  {
  }

  public ComponentResizer(Component... components)
  {
    registerComponent(components);
  }

  public void registerComponent(Component... components)
  {
    for (Component component : components)
    {
      component.addMouseListener(this);
      component.addMouseMotionListener(this);
    }
  }

  /**
   * Each edge is tested on its own, so a point in a corner band gets two bits: on a 100 x 80
   * component the point (98, 2) yields NORTH | EAST.
   */
  private int directionAt(Component c, Point p)
  {
    int d = 0;
    if (p.y < DRAG_EDGE)
      d |= NORTH;
    if (p.x < DRAG_EDGE)
      d |= WEST;
    if (p.y >= c.getHeight() - DRAG_EDGE)
      d |= SOUTH;
    if (p.x >= c.getWidth() - DRAG_EDGE)
      d |= EAST;
    return d;
  }

  private static int cursorType(int d)
  {
    switch (d)
    {
      case NORTH: return Cursor.N_RESIZE_CURSOR;
      case SOUTH: return Cursor.S_RESIZE_CURSOR;
      case WEST: return Cursor.W_RESIZE_CURSOR;
      case EAST: return Cursor.E_RESIZE_CURSOR;
      case NORTH | WEST: return Cursor.NW_RESIZE_CURSOR;
      case NORTH | EAST: return Cursor.NE_RESIZE_CURSOR;
      case SOUTH | WEST: return Cursor.SW_RESIZE_CURSOR;
      case SOUTH | EAST: return Cursor.SE_RESIZE_CURSOR;
      default: return Cursor.DEFAULT_CURSOR;
    }
  }

  @Override
  public void mouseMoved(MouseEvent e)
  {
    Component source = e.getComponent();
    int d = directionAt(source, e.getPoint());
    if (d == 0)
    {
      if (sourceCursor != null)
      {
        source.setCursor(sourceCursor);
        sourceCursor = null;
      }
    }
    else
    {
      // The cursor is saved only on entering a resize band, so moving along the band does not
      // overwrite it with a resize cursor.
      if (sourceCursor == null)
        sourceCursor = source.getCursor();
      source.setCursor(Cursor.getPredefinedCursor(cursorType(d)));
    }
  }

  @Override
  public void mouseExited(MouseEvent e)
  {
    // While a resize runs, the mouse can leave the component, so the resize cursor is kept until
    // the release.
    if (direction == 0 && sourceCursor != null)
    {
      e.getComponent().setCursor(sourceCursor);
      sourceCursor = null;
    }
  }

  @Override
  public void mousePressed(MouseEvent e)
  {
    direction = directionAt(e.getComponent(), e.getPoint());
    // Screen coordinates are used because resizing at the west or north edge moves the component,
    // which would shift component-relative points under the mouse.
    pressedOnScreen = e.getLocationOnScreen();
    startBounds = e.getComponent().getBounds();
  }

  @Override
  public void mouseDragged(MouseEvent e)
  {
    if (direction == 0)
      return;
    Point now = e.getLocationOnScreen();
    int dx = now.x - pressedOnScreen.x;
    int dy = now.y - pressedOnScreen.y;
    Rectangle bounds = new Rectangle(startBounds);
    if ((direction & WEST) != 0)
    {
      // The travel is clamped so the width never drops below the minimum: with a start width of
      // 200 and a minimum of 50, a drag of 170 to the right is cut to 150, so x moves by 150 and
      // the width becomes 50.
      dx = Math.min(dx, startBounds.width - minimumSize.width);
      bounds.x += dx;
      bounds.width -= dx;
    }
    if ((direction & EAST) != 0)
      bounds.width = Math.max(minimumSize.width, startBounds.width + dx);
    if ((direction & NORTH) != 0)
    {
      dy = Math.min(dy, startBounds.height - minimumSize.height);
      bounds.y += dy;
      bounds.height -= dy;
    }
    if ((direction & SOUTH) != 0)
      bounds.height = Math.max(minimumSize.height, startBounds.height + dy);
    Component source = e.getComponent();
    source.setBounds(bounds);
    source.validate();
  }

  @Override
  public void mouseReleased(MouseEvent e)
  {
    direction = 0;
  }
}
