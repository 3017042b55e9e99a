/*
 * Passes Cancel button clicks on to JCalendarWindow.jB_Cancel_actionPerformed, which restores the
 * field text and closes the window.
 */
package com.jaltelio.swingx;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JCalendarWindow_jB_Cancel_actionAdapter implements ActionListener {
  JCalendarWindow adaptee;

  JCalendarWindow_jB_Cancel_actionAdapter(JCalendarWindow adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jB_Cancel_actionPerformed(e);
  }
}
