/*
 * Relays each action event unchanged to jB_DelColumn_actionPerformed on the dialog given at
 * construction, which drops the selected panel's selected column.
 */
package com.jaltelio.jdbcmanager.visibleComponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeltaManagerDialog_jB_DelColumn_actionAdapter implements java.awt.event.ActionListener {
  DeltaManagerDialog adaptee;

  DeltaManagerDialog_jB_DelColumn_actionAdapter(DeltaManagerDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jB_DelColumn_actionPerformed(e);
  }
}
