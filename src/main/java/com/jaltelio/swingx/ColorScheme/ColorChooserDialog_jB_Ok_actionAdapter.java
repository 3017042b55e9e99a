/*
 * Routes the OK button's action to the dialog, which sets its OK flag before disposing, so the
 * caller then reads the chosen color.
 */
package com.jaltelio.swingx.ColorScheme;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ColorChooserDialog_jB_Ok_actionAdapter implements ActionListener {
  ColorChooserDialog adaptee;

  ColorChooserDialog_jB_Ok_actionAdapter(ColorChooserDialog adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jB_Ok_actionPerformed(e);
  }
}
