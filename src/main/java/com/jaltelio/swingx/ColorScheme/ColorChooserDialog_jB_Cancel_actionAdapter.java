/*
 * Routes the Cancel button's action to the dialog, which clears its OK flag and disposes itself,
 * so the caller reads false.
 */
package com.jaltelio.swingx.ColorScheme;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ColorChooserDialog_jB_Cancel_actionAdapter implements ActionListener {  
  ColorChooserDialog adaptee;

  ColorChooserDialog_jB_Cancel_actionAdapter(ColorChooserDialog adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jB_Cancel_actionPerformed(e);
  }
}
