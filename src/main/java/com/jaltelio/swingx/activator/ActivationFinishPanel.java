/*
 * Shows a one-row form with a bold label and a non-nullable text field for the registration code.
 * A transparent filler below takes all extra height, so the row stays at the top. The wizard shows
 * this panel as its last step and reads the entry through getKey.
 */
package com.jaltelio.swingx.activator;

import com.jaltelio.swingx.JValidatedTextField;
import com.jaltelio.swingx.ValidatedValue;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Eingabe des Produktschlüssels.
 */
public class ActivationFinishPanel extends JPanel {
  protected GridBagLayout gridBagLayout1 = new GridBagLayout();
  protected JLabel jL_Key = new JLabel();
  protected JValidatedTextField jTF_Key = new JValidatedTextField(JValidatedTextField.TYPE_STRING, 15, "");
  JPanel fillPanel = new JPanel();

  public ActivationFinishPanel() {
     try {
        jbInit();
     }
     catch(Exception e) {
        e.printStackTrace();
     }
  }
  private void jbInit() throws Exception{
    jTF_Key.setNullable(false);
    jL_Key.setFont(new java.awt.Font("SansSerif", Font.BOLD, 11));
    jL_Key.setText("Registration-Code");
    this.setLayout(gridBagLayout1);
    this.setBackground(UIManager.getColor("window"));
    this.setOpaque(true);
    fillPanel.setOpaque(false);
    // The label column has weight 0.3 and the field column 1.0, so most extra width goes to the
    // field.
    this.add(jL_Key, new GridBagConstraints(0, 0, 1, 1, 0.3,0.0   
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));
    this.add(jTF_Key, new GridBagConstraints(1, 0, 1, 1, 1.0,0.0   
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
    this.add(fillPanel, new GridBagConstraints(0, 1, 2, 1, 0.0,100.0   
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));    
  }
  /**
   * Interne Version des eingebenen Registrierungs/Produktschlüssels.
   * @return validierter Wert des Eingabefelds
   */
  public ValidatedValue getKey() {
     // Returns the field's ValidatedValue; the wizard checks its error flag and error text and,
     // when there is no error, casts its value to String.
     jTF_Key.getError(); 
     return jTF_Key.getValidatedValue();
  }
}
