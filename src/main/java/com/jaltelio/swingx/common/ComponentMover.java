package com.jaltelio.swingx.common;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Moves a component (mostly an undecorated window) when the mouse drags it or one of the given
 * handle components. The mover is a mouse listener: it can also be added to a component by the
 * caller. The destination stays within its screen (or parent), less the edge insets; negative
 * insets let it go beyond the edges.
 */
public class ComponentMover extends MouseAdapter
{
  private Component destination;
  private Insets    edgeInsets = new Insets(0, 0, 0, 0);
  private Point     pressedOnScreen;
  private Point     startLocation;

  public ComponentMover(Component destination, Component... components)
  {
    this.destination = destination;
    for (Component component : components)
      component.addMouseListener(this);
  }

  public void setEdgeInsets(Insets edgeInsets)
  {
    this.edgeInsets = edgeInsets;
  }

  @Override
  public void mousePressed(MouseEvent e)
  {
    pressedOnScreen = e.getLocationOnScreen();
    startLocation = destination.getLocation();
    // The motion listener is added only while a button is down, so plain mouse moves cost nothing;
    // mouseReleased removes it again.
    e.getComponent().addMouseMotionListener(this);
  }

  @Override
  public void mouseDragged(MouseEvent e)
  {
    // A drag that did not start with a press on one of the handles is ignored.
    if (pressedOnScreen == null)
      return;
    Point now = e.getLocationOnScreen();
    // The mouse offset since the press is added to the start location. Example: window at (200,
    // 200), press at (100, 50), mouse now at (130, 40) gives (230, 190).
    int x = startLocation.x + now.x - pressedOnScreen.x;
    int y = startLocation.y + now.y - pressedOnScreen.y;

    // Windows and parentless components are kept within the usable screen area; all others are
    // kept within their parent's size, starting at 0,0.
    Rectangle bounds = (destination instanceof Window || destination.getParent() == null)
        ? GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds()
        : new Rectangle(destination.getParent().getSize());
    int minX = bounds.x + edgeInsets.left;
    int minY = bounds.y + edgeInsets.top;
    int maxX = bounds.x + bounds.width - edgeInsets.right - destination.getWidth();
    int maxY = bounds.y + bounds.height - edgeInsets.bottom - destination.getHeight();
    // The minimum is applied last, so a component larger than the bounds sticks to the left and
    // top edge.
    x = Math.max(minX, Math.min(x, maxX));
    y = Math.max(minY, Math.min(y, maxY));
    destination.setLocation(x, y);
  }

  @Override
  public void mouseReleased(MouseEvent e)
  {
    e.getComponent().removeMouseMotionListener(this);
    pressedOnScreen = null;
  }
}
