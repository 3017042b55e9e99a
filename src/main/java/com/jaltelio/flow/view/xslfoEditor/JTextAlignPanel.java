/*
 * Lets the user pick one of four text alignments for an attribute and writes the choice back to
 * the editor pane. The incoming value preselects the matching radio button. Übernehmen maps the
 * selected button back to its keyword before calling editorPane.setAttributeValue.
 */
package com.jaltelio.flow.view.xslfoEditor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class JTextAlignPanel extends JPanel {
  JRadioButton jRB_Justify = new JRadioButton();
  JRadioButton jRB_Left = new JRadioButton();
  JRadioButton jRB_Right = new JRadioButton();
  JRadioButton jRB_Center = new JRadioButton();
  JPanel jPanel1 = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  JButton jB_Ok = new JButton();
  XslFoEditorPane editorPane = null;
  ButtonGroup buttonGroup1 = new ButtonGroup();
  String sValue = "";
  String sAttribute = "";
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JPanel jPanel2 = new JPanel();
  JPanel jPanel3 = new JPanel();

  /**
   * The fields are assigned before jbInit because jbInit reads sValue to preselect a button. An
   * exception in jbInit is printed and leaves the panel partly built.
   */
  public JTextAlignPanel(XslFoEditorPane editorPane, String sAttribute, String sValue) {
    try {
      this.editorPane = editorPane;
      this.sAttribute = sAttribute;
      this.sValue = sValue;
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  private void jbInit() throws Exception {
    jRB_Justify.setFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 11));
    jRB_Justify.setText("Blocksatz");
    jRB_Left.setFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 11));
    jRB_Left.setMaximumSize(new Dimension(200, 25));
    jRB_Left.setText("linksbündig");
    jRB_Right.setFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 11));
    jRB_Right.setText("rechtsbündig");
    jRB_Center.setFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 11));
    jRB_Center.setText("zentriert");
    this.setLayout(borderLayout1);
    jPanel1.setLayout(gridBagLayout1);
    jB_Ok.setFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 11));
    jB_Ok.setMnemonic('N');
    jB_Ok.setText("Übernehmen");
    jB_Ok.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        jB_Ok_actionPerformed(e);
      }
    });
    this.add(jPanel1, BorderLayout.CENTER);
    // The buttons occupy rows 0 to 3 of column 0, in the order left, right, center, justify. The
    // empty jPanel2 in column 1 has weightx 1 and jPanel3 in row 4 has weighty 1, so they absorb
    // the spare space and keep the buttons packed at the top left.
    jPanel1.add(jRB_Right, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
    jPanel1.add(jRB_Center, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
    jPanel1.add(jRB_Justify, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
    jPanel1.add(jPanel2, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
            , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    jPanel1.add(jRB_Left, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));
    jPanel1.add(jPanel3, new GridBagConstraints(1, 4, 1, 1, 0.0, 1.0
            , GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
    this.add(jB_Ok, BorderLayout.NORTH);
    // One ButtonGroup makes the four buttons mutually exclusive, so at most one of them is
    // selected.
    buttonGroup1.add(jRB_Left);
    buttonGroup1.add(jRB_Right);
    buttonGroup1.add(jRB_Center);
    buttonGroup1.add(jRB_Justify);
    // Matching is exact and case-sensitive; a value outside the four keywords, e.g. "start",
    // selects no button.
    if (sValue.compareTo("left") == 0) jRB_Left.setSelected(true);
    else if (sValue.compareTo("right") == 0) jRB_Right.setSelected(true);
    else if (sValue.compareTo("center") == 0) jRB_Center.setSelected(true);
    else if (sValue.compareTo("justify") == 0) jRB_Justify.setSelected(true);
  }

  /**
   * Handler für OK-Button
   * @param e ActionEvent
   */
  void jB_Ok_actionPerformed(ActionEvent e) {
    // If no button is selected, none of the branches runs, and the value passed in at construction
    // is written back unchanged.
    if (jRB_Left.isSelected()) sValue = "left";
    else if (jRB_Right.isSelected()) sValue = "right";
    else if (jRB_Center.isSelected()) sValue = "center";
    else if (jRB_Justify.isSelected()) sValue = "justify";
    editorPane.setAttributeValue(sAttribute, sValue); //Attribut setzen
  }
}
