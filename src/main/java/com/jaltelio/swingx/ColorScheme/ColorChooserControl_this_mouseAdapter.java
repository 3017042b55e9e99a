/*
 * Forwards every mouse click on the control to this_mouseClicked, which opens the color chooser
 * dialog without checking the button or click count.
 */
package com.jaltelio.swingx.ColorScheme;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ColorChooserControl_this_mouseAdapter extends MouseAdapter {
  ColorChooserControl adaptee;

  ColorChooserControl_this_mouseAdapter(ColorChooserControl adaptee) {
    this.adaptee = adaptee;
  }
  public void mouseClicked(MouseEvent e) {
    adaptee.this_mouseClicked(e);
  }
}
