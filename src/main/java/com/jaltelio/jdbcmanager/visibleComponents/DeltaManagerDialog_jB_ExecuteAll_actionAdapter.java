/*
 * Relays each action event unchanged to jB_ExecuteAll_actionPerformed on the dialog given at
 * construction, applying every tab's changes in order.
 */
package com.jaltelio.jdbcmanager.visibleComponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeltaManagerDialog_jB_ExecuteAll_actionAdapter implements java.awt.event.ActionListener
{
  DeltaManagerDialog adaptee;

  DeltaManagerDialog_jB_ExecuteAll_actionAdapter(DeltaManagerDialog adaptee)
  {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e)
  {
    adaptee.jB_ExecuteAll_actionPerformed(e);
  }
}
