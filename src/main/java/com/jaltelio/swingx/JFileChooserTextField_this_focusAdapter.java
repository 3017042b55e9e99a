/*
 * Routes focus-gained and focus-lost events of a JFileChooserTextField to its this_focusGained and
 * this_focusLost, which tint the background and select the text.
 */
package com.jaltelio.swingx;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class JFileChooserTextField_this_focusAdapter extends FocusAdapter {
  JFileChooserTextField adaptee;

  JFileChooserTextField_this_focusAdapter(JFileChooserTextField adaptee) {
    this.adaptee = adaptee;
  }
  public void focusGained(FocusEvent e) {
    adaptee.this_focusGained(e);
  }
  public void focusLost(FocusEvent e) {
    adaptee.this_focusLost(e);
  }
}
