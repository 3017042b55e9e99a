/*
 * Forwards each click of the next button to the wizard's jB_Weiter_actionPerformed, passing the
 * event through unchanged.
 */
package com.jaltelio.swingx.activator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActivationWizard_jB_Weiter_actionAdapter implements ActionListener {
  ActivationWizard adaptee;
  ActivationWizard_jB_Weiter_actionAdapter(ActivationWizard adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jB_Weiter_actionPerformed(e);
  }
}
