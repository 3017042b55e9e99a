/*
 * Passes each action event of a JDateButton to its package-private this_actionPerformed, which
 * reports a newly selected button.
 */
package com.jaltelio.swingx;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JDateButton_this_actionAdapter implements ActionListener {
  JDateButton adaptee;

  JDateButton_this_actionAdapter(JDateButton adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.this_actionPerformed(e);
  }
}
