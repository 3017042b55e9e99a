/*
 * Paints the border as nested one-pixel rectangles, one per unit of thickness and outermost first,
 * each in a colour interpolated between the two colours. The insets equal the thickness on every
 * side.
 */
package com.jaltelio.swingx.common;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * Border of the given thickness whose colour fades from the start colour at the outer edge to the
 * end colour at the inner edge.
 */
public class GradientBorder extends AbstractBorder
{
  protected Color startColor;
  protected Color endColor;
  protected int   thickness;

  public GradientBorder(Color startColor, Color endColor, int thickness)
  {
    this.startColor = startColor;
    this.endColor = endColor;
    this.thickness = thickness;
  }

  @Override
  public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
  {
    for (int i = 0; i < thickness; i++)
    {
      // Share runs from 0 at the outer ring to 1 at the inner one, so with thickness 3 the rings
      // get 0, 0.5 and 1. A thickness of 1 uses the start colour alone and avoids dividing by
      // zero.
      float share = (thickness > 1) ? (float) i / (thickness - 1) : 0f;
      g.setColor(mix(startColor, endColor, share));
      // One is taken off the size because drawRect covers width + 1 pixels.
      g.drawRect(x + i, y + i, width - 2 * i - 1, height - 2 * i - 1);
    }
  }

  private static Color mix(Color from, Color to, float share)
  {
    return new Color(
        Math.round(from.getRed() + (to.getRed() - from.getRed()) * share),
        Math.round(from.getGreen() + (to.getGreen() - from.getGreen()) * share),
        Math.round(from.getBlue() + (to.getBlue() - from.getBlue()) * share),
        Math.round(from.getAlpha() + (to.getAlpha() - from.getAlpha()) * share));
  }

  @Override
  public Insets getBorderInsets(Component c, Insets insets)
  {
    insets.set(thickness, thickness, thickness, thickness);
    return insets;
  }

  @Override
  public boolean isBorderOpaque()
  {
    // Every ring is then opaque too, since alpha is interpolated between two values of 255.
    return startColor.getAlpha() == 255 && endColor.getAlpha() == 255;
  }
}
