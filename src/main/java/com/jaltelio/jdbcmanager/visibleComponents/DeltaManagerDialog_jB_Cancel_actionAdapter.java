/*
 * Relays each action event unchanged to jB_Cancel_actionPerformed on the dialog given at
 * construction, which clears the OK flag and disposes it.
 */
package com.jaltelio.jdbcmanager.visibleComponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeltaManagerDialog_jB_Cancel_actionAdapter implements ActionListener
{
  DeltaManagerDialog adaptee;

  DeltaManagerDialog_jB_Cancel_actionAdapter(DeltaManagerDialog adaptee)
  {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e)
  {
    adaptee.jB_Cancel_actionPerformed(e);
  }
}
