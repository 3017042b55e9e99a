/*
 * Forwards OK button clicks of a VariablesEditorWindow to its package-private handler, which sets
 * the result flag and closes the dialog.
 */
package com.jaltelio.swingx;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class VariablesEditorWindow_jB_Ok_actionAdapter implements ActionListener
{
  VariablesEditorWindow adaptee;

  VariablesEditorWindow_jB_Ok_actionAdapter(VariablesEditorWindow adaptee)
  {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e)
  {
    adaptee.jB_Ok_actionPerformed(e);
  }
}
