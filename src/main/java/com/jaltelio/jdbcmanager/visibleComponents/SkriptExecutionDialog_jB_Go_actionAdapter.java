/*
 * Forwards the Go button's action events to the dialog's package-private Go handler, which starts
 * the script run.
 */
package com.jaltelio.jdbcmanager.visibleComponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SkriptExecutionDialog_jB_Go_actionAdapter implements ActionListener
{
  SkriptExecutionDialog adaptee;

  SkriptExecutionDialog_jB_Go_actionAdapter(SkriptExecutionDialog adaptee)
  { this.adaptee = adaptee; }

  public void actionPerformed(ActionEvent e)
  { adaptee.jB_Go_actionPerformed(e); }
}
