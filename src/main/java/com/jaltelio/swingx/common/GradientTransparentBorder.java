package com.jaltelio.swingx.common;

import java.awt.Color;

/**
 * Gradient border that fades from the start colour at the outer edge into full transparency at
 * the inner edge, so the end colour's hue blends into whatever lies below.
 */
public class GradientTransparentBorder extends GradientBorder
{
  public GradientTransparentBorder(Color startColor, Color endColor, int thickness)
  {
    // End alpha 0 makes the inner rings translucent and isBorderOpaque always false.
    super(startColor, new Color(endColor.getRed(), endColor.getGreen(), endColor.getBlue(), 0), thickness);
  }
}
