/*
 * Passes each action event to the calendar window's jB_WeekPlus_actionPerformed handler, using the
 * window reference handed to its constructor.
 */
package com.jaltelio.swingx;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JCalendarWindow_jB_WeekPlus_actionAdapter implements ActionListener {
  JCalendarWindow adaptee;

	 JCalendarWindow_jB_WeekPlus_actionAdapter(JCalendarWindow adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jB_WeekPlus_actionPerformed(e);
  }
}
