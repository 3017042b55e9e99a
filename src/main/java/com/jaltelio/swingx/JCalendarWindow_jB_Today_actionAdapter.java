/*
 * Passes Today button clicks on to JCalendarWindow.jB_Today_actionPerformed, which resets the
 * calendar and field to the current time.
 */
package com.jaltelio.swingx;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JCalendarWindow_jB_Today_actionAdapter implements ActionListener {
  JCalendarWindow adaptee;

  JCalendarWindow_jB_Today_actionAdapter(JCalendarWindow adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jB_Today_actionPerformed(e);
  }
}
