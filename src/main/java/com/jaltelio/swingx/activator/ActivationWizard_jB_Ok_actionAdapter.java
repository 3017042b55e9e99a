/*
 * Forwards each click of the finish button to the wizard's jB_Ok_actionPerformed, passing the
 * event unchanged.
 */
package com.jaltelio.swingx.activator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActivationWizard_jB_Ok_actionAdapter implements ActionListener {
  ActivationWizard adaptee;
  ActivationWizard_jB_Ok_actionAdapter(ActivationWizard adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jB_Ok_actionPerformed(e);
  }
}
