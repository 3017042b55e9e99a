/*
 * Relays each action event unchanged to jB_DropTable_actionPerformed on the dialog given at
 * construction, which drops the table after confirmation.
 */
package com.jaltelio.jdbcmanager.visibleComponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeltaManagerDialog_jB_DropTable_actionAdapter implements java.awt.event.ActionListener {
  DeltaManagerDialog adaptee;

  DeltaManagerDialog_jB_DropTable_actionAdapter(DeltaManagerDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jB_DropTable_actionPerformed(e);
  }
}
