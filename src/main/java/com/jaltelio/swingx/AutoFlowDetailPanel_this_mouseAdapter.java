/*
 * Forwards press, release, click, enter and exit events unchanged to the matching this_ handlers
 * of the panel it was built with. Motion and wheel events keep MouseAdapter's empty defaults.
 */
package com.jaltelio.swingx;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Passes mouse events on to the package-private handlers of AutoFlowDetailPanel.
 */
class AutoFlowDetailPanel_this_mouseAdapter extends MouseAdapter {
  AutoFlowDetailPanel adaptee;

  AutoFlowDetailPanel_this_mouseAdapter (AutoFlowDetailPanel adaptee) {
    this.adaptee = adaptee;
  }
  public void mouseEntered(MouseEvent e) {
    adaptee.this_mouseEntered(e);
  }

  public void mouseExited(MouseEvent e) {
    adaptee.this_mouseExited(e);
  }

  public void mouseClicked(MouseEvent e) {
    adaptee.this_mouseClicked(e);
  }

  public void mouseReleased(MouseEvent e) {
    adaptee.this_mouseReleased(e);
  }

  public void mousePressed(MouseEvent e) {
    adaptee.this_mousePressed(e);
  }
}
