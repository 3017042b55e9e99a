/*
 * Forwards each click of the back button to the wizard's jB_Back_actionPerformed, passing the
 * event unchanged.
 */
package com.jaltelio.swingx.activator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActivationWizard_jB_Back_actionAdapter implements ActionListener {
  ActivationWizard adaptee;
  ActivationWizard_jB_Back_actionAdapter(ActivationWizard adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jB_Back_actionPerformed(e);
  }
}
