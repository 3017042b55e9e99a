package com.jaltelio.swingx;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.io.Serializable;

/**
 * Layout that places the visible components of a container one below the other, each with its
 * preferred height. hgap is the margin left and right, vgap the space above, between and below the
 * components. With hfill every component gets the full width, otherwise its preferred width; with
 * vfill the last component takes the height that is left. The alignment (TOP, MIDDLE, BOTTOM)
 * places the column when it does not fill the height.
 */
public class VerticalFlowLayout implements LayoutManager, Serializable
{
  /**
   * Any other alignment value is treated as TOP.
   */
  public static final int TOP    = 0;
  public static final int MIDDLE = 1;
  public static final int BOTTOM = 2;

  private int     alignment;
  private int     hgap;
  private int     vgap;
  private boolean hfill;
  private boolean vfill;

  public VerticalFlowLayout()
  {
    this(TOP, 5, 5, true, false);
  }

  public VerticalFlowLayout(boolean hfill, boolean vfill)
  {
    this(TOP, 5, 5, hfill, vfill);
  }

  public VerticalFlowLayout(int alignment, int hgap, int vgap, boolean hfill, boolean vfill)
  {
    this.alignment = alignment;
    this.hgap = hgap;
    this.vgap = vgap;
    this.hfill = hfill;
    this.vfill = vfill;
  }

  /**
   * Components are read from the container at layout time, so nothing is recorded here.
   */
  public void addLayoutComponent(String name, Component comp)
  {
  }

  public void removeLayoutComponent(Component comp)
  {
  }

  public Dimension preferredLayoutSize(Container target)
  {
    return layoutSize(target, true);
  }

  public Dimension minimumLayoutSize(Container target)
  {
    return layoutSize(target, false);
  }

  private Dimension layoutSize(Container target, boolean preferred)
  {
    // The tree lock keeps components from being added or removed while they are measured.
    synchronized (target.getTreeLock())
    {
      int width = 0;
      // vgap goes above the first component and after each visible one, e.g. two of height 20 with
      // vgap 5 give 5 + 25 + 25 = 55, plus insets.
      int height = vgap;
      for (int i = 0; i < target.getComponentCount(); i++)
      {
        Component c = target.getComponent(i);
        if (!c.isVisible())
          continue;
        Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
        width = Math.max(width, d.width);
        height += d.height + vgap;
      }
      Insets insets = target.getInsets();
      return new Dimension(width + 2 * hgap + insets.left + insets.right,
                           height + insets.top + insets.bottom);
    }
  }

  public void layoutContainer(Container target)
  {
    synchronized (target.getTreeLock())
    {
      Insets insets = target.getInsets();
      // This can be negative in a small container; hfill passes that width on, otherwise it is
      // clamped to 0.
      int fullWidth = target.getWidth() - insets.left - insets.right - 2 * hgap;
      int fullHeight = target.getHeight() - insets.top - insets.bottom;

      // Measured like layoutSize, with preferred heights only, even when the minimum size was
      // asked for.
      int used = vgap;
      Component last = null;
      for (int i = 0; i < target.getComponentCount(); i++)
      {
        Component c = target.getComponent(i);
        if (!c.isVisible())
          continue;
        used += c.getPreferredSize().height + vgap;
        last = c;
      }

      int y = insets.top + vgap;
      // With vfill the column always starts at the top, as the last component takes up the rest.
      if (!vfill)
      {
        // For example, with height 100 and used 55, MIDDLE adds 22 (integer division) and BOTTOM
        // adds 45; Math.max keeps a column taller than the container at the top.
        if (alignment == MIDDLE)
          y += Math.max(0, (fullHeight - used) / 2);
        else if (alignment == BOTTOM)
          y += Math.max(0, fullHeight - used);
      }

      for (int i = 0; i < target.getComponentCount(); i++)
      {
        Component c = target.getComponent(i);
        if (!c.isVisible())
          continue;
        Dimension d = c.getPreferredSize();
        int width = hfill ? fullWidth : Math.min(d.width, Math.max(fullWidth, 0));
        int height = d.height;
        if (vfill && c == last)
          height = Math.max(d.height, insets.top + fullHeight - vgap - y);
        c.setBounds(insets.left + hgap, y, width, height);
        y += height + vgap;
      }
    }
  }
}
