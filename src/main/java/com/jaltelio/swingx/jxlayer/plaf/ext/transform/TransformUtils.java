package com.jaltelio.swingx.jxlayer.plaf.ext.transform;

import com.jaltelio.swingx.jxlayer.plaf.ext.TransformUI;

import javax.swing.JComponent;

import org.jdesktop.jxlayer.JXLayer;

/**
 * Builds layers that show a component zoomed and turned.
 */
public class TransformUtils
{
  /**
   * A layer around the component with a TransformUI over a DefaultTransformModel at the scale.
   */
  public static JXLayer<JComponent> createTransformJXLayer(JComponent component, double scale, QualityHints hints)
  {
    DefaultTransformModel model = new DefaultTransformModel();
    // No listeners are registered yet, so this change notifies no one.
    model.setScale(scale);
    // TransformUI copies the hints into its own map.
    return new JXLayer<JComponent>(component, new TransformUI(model, hints));
  }
}
