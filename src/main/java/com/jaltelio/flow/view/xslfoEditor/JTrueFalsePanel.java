/*
 * Edits a boolean attribute with a true/false radio pair and writes "true" or "false" back to the
 * editor pane under the attribute name given at construction.
 */
package com.jaltelio.flow.view.xslfoEditor;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class JTrueFalsePanel extends JPanel {
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel jPanel1 = new JPanel();
  JButton jB_Ok = new JButton();
  ButtonGroup buttonGroup1 = new ButtonGroup();
  JRadioButton jRB_True = new JRadioButton();
  JRadioButton jRB_False = new JRadioButton();
  GridBagLayout gbl1 = new GridBagLayout();
  XslFoEditorPane editorPane = null;
  String sValue = "";
  String sAttribute = "";


  public JTrueFalsePanel(XslFoEditorPane editorPane, String sAttribute, String sValue) {
    try {
      this.editorPane = editorPane;
      this.sAttribute = sAttribute;
      this.sValue = sValue;
      jbInit();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  void jbInit() throws Exception {
    this.setLayout(borderLayout1);
    jB_Ok.setFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 11));
    jB_Ok.setMnemonic('N');
    jB_Ok.setText("Übernehmen");
    jB_Ok.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        jB_Ok_actionPerformed(e);
      }
    });
    // This preselection is replaced by the value check at the end of jbInit.
    jRB_True.setSelected(true);
    jRB_True.setText("true");
    jRB_False.setText("false");
    jPanel1.setLayout(gbl1);
    this.add(jPanel1, BorderLayout.CENTER);
    jPanel1.add(jRB_True, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
        , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        new Insets(0, 0, 0, 0), 0, 0));
    jPanel1.add(jRB_False, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
        , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 1, 0));
    this.add(jB_Ok, BorderLayout.NORTH);
    buttonGroup1.add(jRB_True);
    buttonGroup1.add(jRB_False);
    // Only the exact string "true" selects true; anything else, e.g. "TRUE" or "yes", selects
    // false.
    if (sValue.compareTo("true") == 0) jRB_True.setSelected(true);
    else jRB_False.setSelected(true);
  }

  /**
   * "false" is written whenever the true button is not selected. The value goes to
   * editorPane.setAttributeValue together with the attribute name stored at construction.
   */
  void jB_Ok_actionPerformed(ActionEvent e) {
    if (jRB_True.isSelected()) sValue = "true";
    else sValue = "false";

    editorPane.setAttributeValue(sAttribute, sValue); //Attribut setzen
  }
}
