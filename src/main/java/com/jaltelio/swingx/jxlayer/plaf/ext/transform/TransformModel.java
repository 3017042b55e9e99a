/*
 * Declares a source of AffineTransforms for a JXLayer, one for the layer itself and one tied to
 * preferred sizing, plus ChangeListener registration.
 */
package com.jaltelio.swingx.jxlayer.plaf.ext.transform;

import java.awt.Dimension;
import java.awt.geom.AffineTransform;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

import org.jdesktop.jxlayer.JXLayer;

public interface TransformModel {
  public void addChangeListener(ChangeListener l);
  public void removeChangeListener(ChangeListener l);
  public AffineTransform getPreferredTransform (Dimension owner, JXLayer<?> layer);
  public AffineTransform getTransform(JXLayer<? extends JComponent> layer);
}
