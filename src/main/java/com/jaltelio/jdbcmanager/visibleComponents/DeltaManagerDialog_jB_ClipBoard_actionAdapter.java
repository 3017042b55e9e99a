/*
 * Relays each action event unchanged to jB_ClipBoard_actionPerformed on the dialog given at
 * construction, copying the selected table's column definitions.
 */
package com.jaltelio.jdbcmanager.visibleComponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeltaManagerDialog_jB_ClipBoard_actionAdapter implements java.awt.event.ActionListener
{
  DeltaManagerDialog adaptee;

  DeltaManagerDialog_jB_ClipBoard_actionAdapter(DeltaManagerDialog adaptee)
  {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e)
  {
    adaptee.jB_ClipBoard_actionPerformed(e);
  }
}
