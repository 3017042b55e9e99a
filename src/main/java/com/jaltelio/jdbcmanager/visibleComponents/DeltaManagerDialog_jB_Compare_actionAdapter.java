/*
 * Relays each action event unchanged to jB_Compare_actionPerformed on the dialog given at
 * construction, comparing an XML file with the selected table.
 */
package com.jaltelio.jdbcmanager.visibleComponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeltaManagerDialog_jB_Compare_actionAdapter implements java.awt.event.ActionListener
{
  DeltaManagerDialog adaptee;

  DeltaManagerDialog_jB_Compare_actionAdapter(DeltaManagerDialog adaptee)
  {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e)
  {
    adaptee.jB_Compare_actionPerformed(e);
  }
}
