/*
 * Passes action events from a JFileChooserButton to its this_actionPerformed, which opens the
 * linked field's file lookup.
 */
package com.jaltelio.swingx;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JFileChooserButton_actionAdapter implements ActionListener {
  JFileChooserButton adaptee;

  JFileChooserButton_actionAdapter(JFileChooserButton adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.this_actionPerformed(e);
  }
}
