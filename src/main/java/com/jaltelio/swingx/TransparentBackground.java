package com.jaltelio.swingx;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.JPanel;

/**
 * Panel for undecorated windows (splash) that shows the screen behind the window as its
 * background, so the window seems to have no background of its own. The screen is captured once,
 * when the panel is made, before the window is shown.
 */
public class TransparentBackground extends JPanel
{
  private Window window;
  private Image  screen = null;

  public TransparentBackground(Window window)
  {
    this.window = window;
    try
    {
      Robot robot = new Robot();
      // Only the default screen's size from the origin is captured, and the image stays as it was
      // even when the screen behind changes.
      screen = robot.createScreenCapture(new Rectangle(Toolkit.getDefaultToolkit().getScreenSize()));
    }
    catch (Exception ex)
    {
      // no screen capture (e.g. no display access): the normal background is painted
    }
  }

  @Override
  protected void paintComponent(Graphics g)
  {
    // getLocationOnScreen throws until the component is showing, so until then the normal
    // background is painted.
    if (screen == null || !window.isShowing())
    {
      super.paintComponent(g);
      return;
    }
    Point position = getLocationOnScreen();
    // Shifting the image by the panel's screen position lines it up with the screen, e.g. a panel
    // at (100, 50) draws image point (100, 50) at its own (0, 0).
    g.drawImage(screen, -position.x, -position.y, null);
  }
}
