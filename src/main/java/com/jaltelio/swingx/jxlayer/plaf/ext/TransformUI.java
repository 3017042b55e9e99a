package com.jaltelio.swingx.jxlayer.plaf.ext;

import com.jaltelio.swingx.jxlayer.plaf.ext.transform.TransformModel;
import com.jaltelio.swingx.jxlayer.plaf.ext.transform.TransformRPMImpl;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.jxlayer.JXLayer;
import org.jdesktop.jxlayer.plaf.AbstractLayerUI;

/**
 * Layer UI that shows its view transformed (zoomed, turned) by a TransformModel:
 * <ul>
 * <li>the layer asks for the transformed size of its view; the view is laid out untransformed;</li>
 * <li>the view is painted through the model's transform with the given rendering hints;</li>
 * <li>mouse events over the layer are caught by the glass pane and handed, with the inverse
 * transform, to the component of the view that lies under the mouse;</li>
 * <li>repaints of the view's components reach the screen through the TransformRPMImpl.</li>
 * </ul>
 */
public class TransformUI extends AbstractLayerUI<JComponent>
{
  private TransformModel model;
  /**
   * The hints are copied at construction; later changes to the given hints object are not seen.
   */
  private Map<RenderingHints.Key, Object> renderingHints = new HashMap<RenderingHints.Key, Object>();

  private JXLayer<JComponent> layer;
  private LayoutManager       originalLayout;
  private MouseRedispatcher   redispatcher = new MouseRedispatcher();
  /**
   * A model change can alter the layer's size, so the layer is laid out again, not only repainted.
   */
  private ChangeListener      modelListener = new ChangeListener()
  {
    public void stateChanged(ChangeEvent e)
    {
      if (layer != null)
      {
        layer.revalidate();
        layer.repaint();
      }
    }
  };

  public TransformUI(TransformModel model, RenderingHints hints)
  {
    this.model = model;
    // Every key of a RenderingHints is a RenderingHints.Key, so this cast holds.
    for (Map.Entry<Object, Object> entry : hints.entrySet())
      renderingHints.put((RenderingHints.Key) entry.getKey(), entry.getValue());
  }

  public TransformModel getModel()
  {
    return model;
  }

  @Override
  @SuppressWarnings("unchecked")
  public void installUI(JComponent c)
  {
    super.installUI(c);
    layer = (JXLayer<JComponent>) c;
    // Kept so that uninstallUI can restore it.
    originalLayout = layer.getLayout();
    layer.setLayout(new TransformLayout());
    layer.getGlassPane().addMouseListener(redispatcher);
    layer.getGlassPane().addMouseMotionListener(redispatcher);
    model.addChangeListener(modelListener);
    TransformRPMImpl.install(layer);
  }

  @Override
  public void uninstallUI(JComponent c)
  {
    // Undoes installUI. The layer is cleared last, so the listener does nothing from then on.
    model.removeChangeListener(modelListener);
    layer.getGlassPane().removeMouseListener(redispatcher);
    layer.getGlassPane().removeMouseMotionListener(redispatcher);
    layer.setLayout(originalLayout);
    layer = null;
    super.uninstallUI(c);
  }

  @Override
  public AffineTransform getTransform(JXLayer<? extends JComponent> l)
  {
    return model.getTransform(l);
  }

  @Override
  protected Map<RenderingHints.Key, Object> getRenderingHints(JXLayer<? extends JComponent> l)
  {
    return renderingHints;
  }

  /**
   * Lays the view out untransformed at the top left with its preferred size (the model scales and
   * turns that size); the layer asks for the transformed size. The glass pane covers the layer.
   * Viewports inside the view scroll by repainting, since copying screen areas does not work
   * through a transform.
   */
  private class TransformLayout implements LayoutManager
  {
    public void addLayoutComponent(String name, Component comp)
    {
    }

    public void removeLayoutComponent(Component comp)
    {
    }

    private Dimension transformedSize(Dimension size, Container parent)
    {
      // The size uses the model's preferred transform at the set scale, not the layer's current
      // transform. For example, 200x100 at scale 2 with a quarter turn gives 200x400, plus insets.
      Rectangle bounds = model.getPreferredTransform(size, layer).createTransformedShape(new Rectangle(size)).getBounds();
      Insets insets = parent.getInsets();
      return new Dimension(bounds.width + insets.left + insets.right, bounds.height + insets.top + insets.bottom);
    }

    public Dimension preferredLayoutSize(Container parent)
    {
      JComponent view = layer.getView();
      return view == null ? new Dimension() : transformedSize(view.getPreferredSize(), parent);
    }

    public Dimension minimumLayoutSize(Container parent)
    {
      JComponent view = layer.getView();
      return view == null ? new Dimension() : transformedSize(view.getMinimumSize(), parent);
    }

    public void layoutContainer(Container parent)
    {
      JComponent view = layer.getView();
      if (view != null)
      {
        Dimension preferred = view.getPreferredSize();
        // The view always keeps its untransformed preferred size at the origin; only painting
        // applies the transform.
        view.setBounds(0, 0, preferred.width, preferred.height);
        simpleScrolling(view);
      }
      JPanel glassPane = layer.getGlassPane();
      if (glassPane != null)
        glassPane.setBounds(0, 0, parent.getWidth(), parent.getHeight());
    }

    /**
     * The whole component tree is walked on every layout, so viewports added later are also
     * switched.
     */
    private void simpleScrolling(Component component)
    {
      if (component instanceof JViewport)
        ((JViewport) component).setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
      if (component instanceof Container)
        for (Component child : ((Container) component).getComponents())
          simpleScrolling(child);
    }
  }

  /**
   * Hands the mouse events of the glass pane to the view's component under the untransformed
   * mouse point (the pressed component keeps the events until release) and sends entered and
   * exited events when that component changes. The glass pane shows that component's cursor.
   */
  private class MouseRedispatcher extends MouseAdapter
  {
    private Component lastTarget = null;
    private Component pressedTarget = null;

    private void redispatch(MouseEvent e)
    {
      JComponent view = layer.getView();
      if (view == null)
        return;
      Point2D point;
      try
      {
        // The inverse transform maps the layer point into view coordinates. A transform that
        // cannot be inverted (e.g. scale 0) drops the event without consuming it.
        point = model.getTransform(layer).inverseTransform(e.getPoint(), null);
      }
      catch (NoninvertibleTransformException ex)
      {
        return;
      }
      // Flooring, unlike a cast, maps -0.5 to -1, which lies outside the view.
      int x = (int) Math.floor(point.getX());
      int y = (int) Math.floor(point.getY());

      // While a button is held, the pressed component keeps receiving events even outside its
      // bounds.
      Component target = pressedTarget;
      if (target == null)
        target = mouseTarget(view, x, y);

      // When the target changes, an exited/entered pair is sent. Exits from the layer itself are
      // handled below.
      if (e.getID() != MouseEvent.MOUSE_EXITED && target != lastTarget)
      {
        if (lastTarget != null)
          send(lastTarget, MouseEvent.MOUSE_EXITED, e, view, x, y);
        if (target != null)
          send(target, MouseEvent.MOUSE_ENTERED, e, view, x, y);
        lastTarget = target;
      }

      switch (e.getID())
      {
        case MouseEvent.MOUSE_PRESSED:
          pressedTarget = target;
          break;
        case MouseEvent.MOUSE_RELEASED:
          pressedTarget = null;
          break;
        case MouseEvent.MOUSE_EXITED:
          // Leaving the layer exits the last target, unless a press is still in progress.
          if (pressedTarget == null && lastTarget != null)
          {
            send(lastTarget, MouseEvent.MOUSE_EXITED, e, view, x, y);
            lastTarget = null;
          }
          break;
        default:
      }
      // The glass pane's own entered and exited events are not forwarded; view components get only
      // the ones made above.
      if (target != null && e.getID() != MouseEvent.MOUSE_ENTERED && e.getID() != MouseEvent.MOUSE_EXITED)
        send(target, e.getID(), e, view, x, y);
      // A null cursor makes the glass pane use its parent's cursor.
      layer.getGlassPane().setCursor(target == null ? null : target.getCursor());
      e.consume();
    }

    /**
     * The deepest component at the point that listens to the mouse, like Swing picks it.
     */
    private Component mouseTarget(JComponent view, int x, int y)
    {
      Component target = SwingUtilities.getDeepestComponentAt(view, x, y);
      // The walk stops at the view, so the view gets events even if it has no listeners.
      while (target != null && target != view
             && target.getMouseListeners().length == 0 && target.getMouseMotionListeners().length == 0)
        target = target.getParent();
      return target;
    }

    private void send(Component target, int id, MouseEvent e, JComponent view, int x, int y)
    {
      Point point = SwingUtilities.convertPoint(view, x, y, target);
      // Screen coordinates are kept from the original event; only the component coordinates are
      // converted.
      target.dispatchEvent(new MouseEvent(target, id, e.getWhen(), e.getModifiersEx(), point.x, point.y,
          e.getXOnScreen(), e.getYOnScreen(), e.getClickCount(), e.isPopupTrigger(), e.getButton()));
    }

    public void mousePressed(MouseEvent e) { redispatch(e); }
    public void mouseReleased(MouseEvent e) { redispatch(e); }
    public void mouseClicked(MouseEvent e) { redispatch(e); }
    public void mouseEntered(MouseEvent e) { redispatch(e); }
    public void mouseExited(MouseEvent e) { redispatch(e); }
    public void mouseMoved(MouseEvent e) { redispatch(e); }
    public void mouseDragged(MouseEvent e) { redispatch(e); }
  }
}
