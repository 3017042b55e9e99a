/*
 * Swing ActionListener that hands each ActionEvent, unchanged, to jB_NewColumn_actionPerformed on
 * the DeltaManagerDialog given to the constructor.
 */
package com.jaltelio.jdbcmanager.visibleComponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeltaManagerDialog_jB_NewColumn_actionAdapter implements ActionListener {
  DeltaManagerDialog adaptee;

  DeltaManagerDialog_jB_NewColumn_actionAdapter(DeltaManagerDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jB_NewColumn_actionPerformed(e);
  }
}
