package com.jaltelio.swingx;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JTabbedPane;

/**
 * Tabbed pane whose closable tabs show a close icon (TabCloseIcon) before their own icon; a click
 * on the close icon removes the tab.
 */
public class ClosableTabbedPane extends JTabbedPane
{
  public void addClosableTab(String title, Icon icon, Component component)
  {
    // icon may be null; the tab then shows only the close icon.
    addTab(title, new CloseAndTabIcon(new TabCloseIcon(), icon), component);
  }

  /**
   * Paints the close icon and, right of it, the tab's own icon.
   */
  private static class CloseAndTabIcon implements Icon
  {
    private static final int GAP = 3;
    private Icon closeIcon;
    private Icon tabIcon;

    CloseAndTabIcon(Icon closeIcon, Icon tabIcon)
    {
      this.closeIcon = closeIcon;
      this.tabIcon = tabIcon;
    }

    public void paintIcon(Component c, Graphics g, int x, int y)
    {
      // Both icons are centred vertically in the combined height, e.g. a 10-pixel close icon
      // beside a 16-pixel icon is drawn 3 pixels lower.
      closeIcon.paintIcon(c, g, x, y + (getIconHeight() - closeIcon.getIconHeight()) / 2);
      if (tabIcon != null)
        tabIcon.paintIcon(c, g, x + closeIcon.getIconWidth() + GAP, y + (getIconHeight() - tabIcon.getIconHeight()) / 2);
    }

    public int getIconWidth()
    {
      // For example, 10 + 3 + 16 = 29; without a tab icon no gap is added.
      return closeIcon.getIconWidth() + (tabIcon == null ? 0 : GAP + tabIcon.getIconWidth());
    }

    public int getIconHeight()
    {
      return Math.max(closeIcon.getIconHeight(), tabIcon == null ? 0 : tabIcon.getIconHeight());
    }
  }
}
