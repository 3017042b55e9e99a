/*
 * Passes focus gained and lost events of an AutoFlowDetailPanel to its package-private handlers,
 * which hand them on to the parent panel.
 */
package com.jaltelio.swingx;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class AutoFlowDetailPanel_this_focusAdapter extends FocusAdapter {
  AutoFlowDetailPanel adaptee;

  AutoFlowDetailPanel_this_focusAdapter (AutoFlowDetailPanel adaptee) {
    this.adaptee = adaptee;
  }
  public void focusGained(FocusEvent e) {
    adaptee.this_focusGained(e);
  }

  public void focusLost(FocusEvent e) {
    adaptee.this_focusLost(e);
  }
}
