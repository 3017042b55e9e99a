package com.jaltelio.swingx;

import java.awt.Color;

import javax.swing.UIManager;

/**
 * Colour helpers shared by the components: darker, lighter and translucent shades of a colour,
 * a colour from the look and feel's defaults, and the background of see-through windows.
 */
public class SwingXUtilities
{
  /** One step darker keeps this share of each colour component. */
  private static final double DARKER_STEP = 0.8;

  public static Color getDarkerColor(Color color)
  {
    return getDarkerColor(color, 1D);
  }

  /**
   * Darkens the colour by the given number of steps; the alpha value stays.
   */
  public static Color getDarkerColor(Color color, double steps)
  {
    // steps may be fractional; e.g. 2 steps give 0.64, so 200 becomes 128. steps must not be
    // negative, as a factor above 1 can push a component past 255 and Color throws.
    double factor = Math.pow(DARKER_STEP, steps);
    return new Color((int) (color.getRed() * factor), (int) (color.getGreen() * factor),
        (int) (color.getBlue() * factor), color.getAlpha());
  }

  /**
   * Mixes the colour with white; share 0 gives the colour, 1 gives white.
   */
  public static Color getLighterColor(Color color, double share)
  {
    return new Color(lighter(color.getRed(), share), lighter(color.getGreen(), share),
        lighter(color.getBlue(), share), color.getAlpha());
  }

  private static int lighter(int component, double share)
  {
    // For example, share 0.5 turns 100 into 177 (100 + 155 × 0.5 = 177.5, truncated); share must
    // stay between 0 and 1 to keep the result in range.
    return (int) (component + (255 - component) * share);
  }

  public static Color getBrighterColor(Color color)
  {
    // This goes about a fifth of the way to white; it does not undo getDarkerColor.
    return getLighterColor(color, 1D - DARKER_STEP);
  }

  public static Color getAlphaColor(Color color, int alpha)
  {
    // alpha must be 0 to 255.
    return new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
  }

  /**
   * The first colour that the look and feel holds under one of the keys, else the default.
   */
  public static Color getColor(Color defaultColor, String... keys)
  {
    for (String key : keys)
    {
      // Keys are tried in the order given; with no keys the default is returned.
      Color color = UIManager.getColor(key);
      if (color != null)
        return color;
    }
    return defaultColor;
  }

  /**
   * Background of the panels on undecorated, see-through windows (keyboard, tablet dialogs).
   */
  public static Color getWindowsTransparentBackground()
  {
    // Alpha 160 of 255 makes white about 63 % opaque.
    return new Color(255, 255, 255, 160);
  }
}
