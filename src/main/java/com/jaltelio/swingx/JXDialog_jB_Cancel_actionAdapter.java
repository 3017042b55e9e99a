/*
 * Passes Cancel button clicks to the dialog's package-private handler, which clears the Ok flag
 * and disposes the dialog.
 */
package com.jaltelio.swingx;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JXDialog_jB_Cancel_actionAdapter implements ActionListener {
  JXDialog adaptee;

  JXDialog_jB_Cancel_actionAdapter(JXDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jB_Cancel_actionPerformed(e);
  }
}
