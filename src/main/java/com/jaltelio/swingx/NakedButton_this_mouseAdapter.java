/*
 * Mouse listener that forwards only enter and exit events to the handlers of the NakedButton it
 * was built with.
 */
package com.jaltelio.swingx;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class NakedButton_this_mouseAdapter extends MouseAdapter {
  NakedButton adaptee;

  NakedButton_this_mouseAdapter(NakedButton adaptee) {
    this.adaptee = adaptee;
  }

  public void mouseEntered(MouseEvent e) {
    adaptee.this_mouseEntered(e);
  }

  public void mouseExited(MouseEvent e) {
    adaptee.this_mouseExited(e);
  }
}
