package com.jaltelio.swingx.jxlayer.plaf.ext.transform;

import com.jaltelio.swingx.jxlayer.plaf.ext.TransformUI;
import com.jaltelio.swingx.jxlayer.repaint.WrappedRepaintManager;

import java.awt.Container;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.jdesktop.jxlayer.JXLayer;

/**
 * Repaint manager for transformed layers: a region that a component inside a layer with a
 * TransformUI wants repainted lies, on the screen, where the layer's transform puts it; so the
 * region is transformed and marked on the layer instead. With hack set, the whole layer is
 * marked instead of the transformed region.
 */
@TransformRPMAnnotation
public class TransformRPMImpl extends WrappedRepaintManager
{
  /**
   * A static switch that affects every transformed layer at once.
   */
  public static boolean hack = false;

  public TransformRPMImpl(RepaintManager delegate)
  {
    super(delegate);
  }

  /**
   * Wraps the current repaint manager, unless it already handles transformed layers.
   */
  public static void install(JComponent component)
  {
    RepaintManager current = RepaintManager.currentManager(component);
    // The current manager is global; the annotation check keeps repeated installs from wrapping it
    // again and again.
    if (!current.getClass().isAnnotationPresent(TransformRPMAnnotation.class))
      RepaintManager.setCurrentManager(new TransformRPMImpl(current));
  }

  @Override
  @SuppressWarnings("unchecked")
  public void addDirtyRegion(JComponent component, int x, int y, int w, int h)
  {
    JXLayer<?> layer = findTransformLayer(component);
    if (layer == null)
    {
      // Components outside any transformed layer are handled unchanged.
      super.addDirtyRegion(component, x, y, w, h);
      return;
    }
    Rectangle region;
    if (hack)
    {
      region = new Rectangle(0, 0, layer.getWidth(), layer.getHeight());
    }
    else
    {
      region = SwingUtilities.convertRectangle(component, new Rectangle(x, y, w, h), layer);
      region = ((TransformUI) layer.getUI()).getTransform((JXLayer<JComponent>) layer).createTransformedShape(region).getBounds();
      // A one-pixel margin around the transformed region.
      region.grow(1, 1);
    }
    // This calls back into this method with the layer, so a layer nested inside another
    // transformed layer is mapped again.
    addDirtyRegion(layer, region.x, region.y, region.width, region.height);
  }

  private static JXLayer<?> findTransformLayer(JComponent component)
  {
    // The search starts at the parent, so a layer never finds itself.
    for (Container parent = component.getParent(); parent != null; parent = parent.getParent())
    {
      if (parent instanceof JXLayer && ((JXLayer<?>) parent).getUI() instanceof TransformUI)
        return (JXLayer<?>) parent;
    }
    return null;
  }
}
