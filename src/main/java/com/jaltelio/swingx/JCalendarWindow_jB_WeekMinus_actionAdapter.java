/*
 * Passes each action event from the week-minus control to the calendar window's
 * jB_WeekMinus_actionPerformed handler, using the window given to its constructor.
 */
package com.jaltelio.swingx;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JCalendarWindow_jB_WeekMinus_actionAdapter implements ActionListener {
  JCalendarWindow adaptee;

	 JCalendarWindow_jB_WeekMinus_actionAdapter(JCalendarWindow adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jB_WeekMinus_actionPerformed(e);
  }
}
