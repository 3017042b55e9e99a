/*
 * Passes Ok button clicks to the dialog's handler, which sets the Ok flag and disposes the dialog.
 */
package com.jaltelio.swingx;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JXDialog_jB_Ok_actionAdapter implements ActionListener {
  JXDialog adaptee;

  JXDialog_jB_Ok_actionAdapter(JXDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jB_Ok_actionPerformed(e);
  }
}
