/*
 * Forwards clicks of the VariablesList delete button to its handler, which empties the list by
 * installing a new model.
 */
package com.jaltelio.swingx;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class VariablesList_jTB_Delete_actionAdapter implements java.awt.event.ActionListener
{
  VariablesList adaptee;

  VariablesList_jTB_Delete_actionAdapter(VariablesList adaptee)
  {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e)
  {
    adaptee.jTB_Delete_actionPerformed(e);
  }
}
