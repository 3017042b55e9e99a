package com.jaltelio.swingx.common;

import com.jaltelio.swingx.SwingXUtilities;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JToolBar;

/**
 * Tool bar whose background fades from a light shade at the top into the background colour at
 * the bottom.
 */
public class GradientToolBar extends JToolBar
{
  @Override
  protected void paintComponent(Graphics g)
  {
    // A non-opaque tool bar paints as usual, so what lies below shows through.
    if (!isOpaque())
    {
      super.paintComponent(g);
      return;
    }
    Graphics2D g2d = (Graphics2D) g.create();
    Color background = getBackground();
    // Unlike GradientPanel, the fade runs over the whole height.
    g2d.setPaint(new GradientPaint(0, 0, SwingXUtilities.getLighterColor(background, 0.6),
        0, getHeight(), background));
    g2d.fillRect(0, 0, getWidth(), getHeight());
    g2d.dispose();
  }
}
