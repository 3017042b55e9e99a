/*
 * Swing ChangeListener that hands each ChangeEvent, unchanged, to jTabbedPane1_stateChanged on the
 * DeltaManagerDialog given to the constructor.
 */
package com.jaltelio.jdbcmanager.visibleComponents;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class DeltaManagerDialog_jTabbedPane1_changeAdapter implements ChangeListener {
  DeltaManagerDialog adaptee;

  DeltaManagerDialog_jTabbedPane1_changeAdapter(DeltaManagerDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void stateChanged(ChangeEvent e) {
    adaptee.jTabbedPane1_stateChanged(e);
  }
}
