/*
 * Paints a dashed rectangle with equal dashes and gaps inside the border area, and reserves the
 * thickness on every side as insets.
 */
package com.jaltelio.swingx.common;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * Dashed line border in one colour, of the given thickness; dashes and gaps have the given length.
 */
public class DashedBorder extends AbstractBorder
{
  private Color color;
  private int   thickness;
  private int   dashLength;

  public DashedBorder(Color color, int thickness, int dashLength)
  {
    this.color = color;
    this.thickness = thickness;
    this.dashLength = dashLength;
  }

  @Override
  public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
  {
    // Working on a copy keeps the stroke and colour from leaking into later painting.
    Graphics2D g2d = (Graphics2D) g.create();
    g2d.setColor(color);
    g2d.setStroke(new BasicStroke(thickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
        new float[] { dashLength, dashLength }, 0f));
    // A stroke is centred on its path, so the path is inset by half the thickness: with thickness
    // 4 the line covers exactly x to x + 4 on the left and ends flush at the right edge.
    float half = thickness / 2f;
    g2d.draw(new java.awt.geom.Rectangle2D.Float(x + half, y + half, width - thickness, height - thickness));
    g2d.dispose();
  }

  @Override
  public Insets getBorderInsets(Component c, Insets insets)
  {
    insets.set(thickness, thickness, thickness, thickness);
    return insets;
  }
}
