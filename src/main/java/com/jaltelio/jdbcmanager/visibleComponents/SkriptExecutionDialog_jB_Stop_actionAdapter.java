/*
 * Forwards the Stop button's action events to the dialog's Stop handler, which only sets the flag
 * the running worker checks between steps.
 */
package com.jaltelio.jdbcmanager.visibleComponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SkriptExecutionDialog_jB_Stop_actionAdapter implements ActionListener
{
  SkriptExecutionDialog adaptee;

  SkriptExecutionDialog_jB_Stop_actionAdapter(SkriptExecutionDialog adaptee)
  { this.adaptee = adaptee; }

  public void actionPerformed(ActionEvent e)
  { adaptee.jB_Stop_actionPerformed(e); }
}
