/*
 * Forwards the search button's action events to VariablesList.jTB_Search_actionPerformed, so the
 * handler stays inside the list class.
 */
package com.jaltelio.swingx;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class VariablesList_jTB_Search_actionAdapter implements ActionListener {
  VariablesList adaptee;

  VariablesList_jTB_Search_actionAdapter(VariablesList adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jTB_Search_actionPerformed(e);
  }
}
