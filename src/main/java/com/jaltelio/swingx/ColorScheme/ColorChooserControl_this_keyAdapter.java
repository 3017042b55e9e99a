/*
 * Forwards key releases on the control to its this_keyReleased handler, which opens the chooser on
 * F2 or Ctrl+Down.
 */
package com.jaltelio.swingx.ColorScheme;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class ColorChooserControl_this_keyAdapter extends KeyAdapter {
  ColorChooserControl adaptee;

  ColorChooserControl_this_keyAdapter(ColorChooserControl adaptee) {
    this.adaptee = adaptee;
  }
  public void keyReleased(KeyEvent e) {
    adaptee.this_keyReleased(e);
  }
}
