package com.jaltelio.swingx.common;

import com.jaltelio.swingx.SwingXUtilities;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

/**
 * Opaque panel whose background fades from a light shade at the top into the background colour;
 * the percentage tells how much of the height the fade takes (default one half).
 */
public class GradientPanel extends JPanel
{
  private double percentage = 0.5;

  public void setPercentage(double percentage)
  {
    this.percentage = percentage;
    repaint();
  }

  @Override
  protected void paintComponent(Graphics g)
  {
    // A non-opaque panel keeps the default painting, so what lies below shows through.
    if (!isOpaque())
    {
      super.paintComponent(g);
      return;
    }
    Graphics2D g2d = (Graphics2D) g.create();
    Color background = getBackground();
    g2d.setColor(background);
    g2d.fillRect(0, 0, getWidth(), getHeight());
    // Below the fade, the plain background filled above shows. Example: height 200 at 0.5 fades
    // over the top 100 pixels. A fade height of 0 or less draws only the plain background.
    int fadeHeight = (int) (getHeight() * percentage);
    if (fadeHeight > 0)
    {
      g2d.setPaint(new GradientPaint(0, 0, SwingXUtilities.getLighterColor(background, 0.6),
          0, fadeHeight, background));
      g2d.fillRect(0, 0, getWidth(), fadeHeight);
    }
    g2d.dispose();
  }
}
