/*
 * Passes action events from a JLookupButton to its this_actionPerformed, which starts the linked
 * field's lookup.
 */
package com.jaltelio.swingx;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JLookupButton_this_actionAdapter implements ActionListener {
  JLookupButton adaptee;

  JLookupButton_this_actionAdapter(JLookupButton adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.this_actionPerformed(e);
  }
}
