package com.jaltelio.swingx.jxlayer.plaf.ext.transform;

import java.awt.RenderingHints;

/**
 * Rendering hints for drawing a transformed (zoomed or turned) layer in good quality: smooth
 * shapes and text, and bicubic interpolation of scaled images.
 */
public class QualityHints extends RenderingHints
{
  public QualityHints()
  {
    // The superclass takes one key-value pair; the others are added after it.
    super(KEY_RENDERING, VALUE_RENDER_QUALITY);
    put(KEY_ANTIALIASING, VALUE_ANTIALIAS_ON);
    put(KEY_TEXT_ANTIALIASING, VALUE_TEXT_ANTIALIAS_ON);
    put(KEY_INTERPOLATION, VALUE_INTERPOLATION_BICUBIC);
    put(KEY_COLOR_RENDERING, VALUE_COLOR_RENDER_QUALITY);
  }
}
