/*
 * Action listener that forwards the cancel button's click to the owning ProgressDialog.
 */
package com.jaltelio.swingx;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ProgressDialog_cancelButton_actionAdapter implements ActionListener {
  ProgressDialog adaptee;

  ProgressDialog_cancelButton_actionAdapter(ProgressDialog adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.cancelButton_actionPerformed(e);
  }
}
