package com.jaltelio.swingx.jxlayer.plaf.ext.transform;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import org.jdesktop.jxlayer.JXLayer;

/**
 * Transform of a layer made of a scale and a turn by quarter circles. The view either keeps the
 * set scale, or (scale to preferred size) it is scaled so that its preferred size fills the
 * layer, in both directions alike when the aspect ratio is preserved. The turned and scaled view
 * always starts at the top left corner of the layer, or is centred when it fills the layer.
 */
public class DefaultTransformModel implements TransformModel
{
  private EventListenerList listeners = new EventListenerList();

  private double  scale = 1.0;
  /**
   * Any int is accepted, including negative values and values beyond 3.
   */
  private int     quadrantRotation = 0;
  private boolean preserveAspectRatio = true;
  private boolean scaleToPreferredSize = false;

  public void addChangeListener(ChangeListener l)
  {
    listeners.add(ChangeListener.class, l);
  }

  public void removeChangeListener(ChangeListener l)
  {
    listeners.remove(ChangeListener.class, l);
  }

  private void fireChanged()
  {
    ChangeEvent event = new ChangeEvent(this);
    // getListeners returns a new array, so a listener may remove itself while events are being
    // fired.
    for (ChangeListener l : listeners.getListeners(ChangeListener.class))
      l.stateChanged(event);
  }

  public void setScale(double scale)
  {
    this.scale = scale;
    fireChanged();
  }

  /**
   * @param quadrantRotation number of quarter turns clockwise
   */
  public void setQuadrantRotation(int quadrantRotation)
  {
    this.quadrantRotation = quadrantRotation;
    fireChanged();
  }

  public int getQuadrantRotation()
  {
    return quadrantRotation;
  }

  public void setPreserveAspectRatio(boolean preserveAspectRatio)
  {
    this.preserveAspectRatio = preserveAspectRatio;
    fireChanged();
  }

  public void setScaleToPreferredSize(boolean scaleToPreferredSize)
  {
    this.scaleToPreferredSize = scaleToPreferredSize;
    fireChanged();
  }

  /**
   * The transform for a view of the given size at the set scale (used for the preferred size).
   */
  public AffineTransform getPreferredTransform(Dimension size, JXLayer<?> layer)
  {
    // The layer is not used; only the set scale and turn count.
    return transform(size, scale, scale);
  }

  public AffineTransform getTransform(JXLayer<? extends JComponent> layer)
  {
    JComponent view = layer.getView();
    if (view == null)
      return new AffineTransform();
    if (!scaleToPreferredSize)
      return transform(view.getSize(), scale, scale);

    Dimension size = view.getPreferredSize();
    if (size.width <= 0 || size.height <= 0 || layer.getWidth() <= 0 || layer.getHeight() <= 0)
      return new AffineTransform();
    // abs is needed because -1 % 2 is -1 in Java.
    boolean turned = Math.abs(quadrantRotation) % 2 == 1;
    // After an odd number of turns, the view's width lies along the layer's height. For example, a
    // 400x300 layer with a preferred size of 200x100 gives sx=1.5 and sy=4, and both become 1.5
    // when the aspect ratio is kept.
    double sx = (turned ? layer.getHeight() : layer.getWidth()) / (double) size.width;
    double sy = (turned ? layer.getWidth() : layer.getHeight()) / (double) size.height;
    if (preserveAspectRatio)
      sx = sy = Math.min(sx, sy);
    AffineTransform transform = transform(size, sx, sy);
    Rectangle2D bounds = transform.createTransformedShape(new Rectangle(size)).getBounds2D();
    transform.preConcatenate(AffineTransform.getTranslateInstance(
        (layer.getWidth() - bounds.getWidth()) / 2, (layer.getHeight() - bounds.getHeight()) / 2));
    return transform;
  }

  /**
   * Scale, then turn, then move the result to the origin.
   */
  private AffineTransform transform(Dimension size, double sx, double sy)
  {
    // Points are scaled first, then turned; the translation added last moves the turned bounds to
    // the origin.
    AffineTransform transform = AffineTransform.getQuadrantRotateInstance(quadrantRotation);
    transform.scale(sx, sy);
    Rectangle2D bounds = transform.createTransformedShape(new Rectangle(size)).getBounds2D();
    transform.preConcatenate(AffineTransform.getTranslateInstance(-bounds.getX(), -bounds.getY()));
    return transform;
  }
}
