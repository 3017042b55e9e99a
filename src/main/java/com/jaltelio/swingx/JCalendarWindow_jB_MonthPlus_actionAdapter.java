/*
 * Passes Month plus button clicks on to JCalendarWindow.jB_MonthPlus_actionPerformed, which moves
 * the shared calendar forward one month.
 */
package com.jaltelio.swingx;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JCalendarWindow_jB_MonthPlus_actionAdapter implements ActionListener {
  JCalendarWindow adaptee;

  JCalendarWindow_jB_MonthPlus_actionAdapter(JCalendarWindow adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jB_MonthPlus_actionPerformed(e);
  }
}
