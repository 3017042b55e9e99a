/*
 * Forwards resize events of an AutoFlowPanel to its package-private handler, which recomputes the
 * column count and rebuilds the grid.
 */
package com.jaltelio.swingx;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class AutoFlowPanel_this_componentAdapter extends ComponentAdapter {
  AutoFlowPanel adaptee;

  AutoFlowPanel_this_componentAdapter(AutoFlowPanel adaptee) {
    this.adaptee = adaptee;
  }
  public void componentResized(ComponentEvent e) {
    adaptee.this_componentResized(e);
  }
}
