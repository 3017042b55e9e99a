/*
 * Edits one length-valued attribute as a number plus a unit and writes it back to the editor pane.
 * jbInit splits the incoming value into a number and a two-letter unit to preset the spinner and
 * the unit combo. The Übernehmen handler joins the two again and passes the result to
 * editorPane.setAttributeValue under the attribute name given at construction.
 */
package com.jaltelio.flow.view.xslfoEditor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class JObjectWidthPanel extends JPanel {
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel jPanel1 = new JPanel();
  JButton jB_Ok = new JButton();
  ButtonGroup buttonGroup1 = new ButtonGroup();
  XslFoEditorPane editorPane = null;
  String sValue = "";
  String sAttribute = "";
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JComboBox jCB_Key = new JComboBox();

  JSpinner jSp_Size = new JSpinner();

  public JObjectWidthPanel(XslFoEditorPane editorPane, String sAttribute, String sValue) {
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
    setLayout(borderLayout1);
    jB_Ok.setFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 11));
    jB_Ok.setMnemonic('N');
    jB_Ok.setText("Übernehmen");
    jB_Ok.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        jB_Ok_actionPerformed(e);
      }
    });
    jPanel1.setLayout(gridBagLayout1);
    jSp_Size.setMinimumSize(new Dimension(40, 21));
    jSp_Size.setFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 11));
    jSp_Size.setPreferredSize(new Dimension(80, 21));
    add(jPanel1, BorderLayout.CENTER);
    jPanel1.add(jCB_Key, new GridBagConstraints(2, 0, 1, 1, 0.2, 0.0
        , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        new Insets(5, 5, 5, 5), 0, 0));
    add(jB_Ok, BorderLayout.NORTH);
    jPanel1.add(jSp_Size, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
                                                   , GridBagConstraints.WEST
                                                   , GridBagConstraints.HORIZONTAL
                                                   , new Insets(5, 5, 5, 0), 0,
                                                   0));
    // Each unit is two letters, which the split below relies on. pt is added first, so it stays
    // selected when parsing fails.
    jCB_Key.addItem("pt");
    jCB_Key.addItem("cm");
    jCB_Key.addItem("mm");
    jCB_Key.addItem("in");
    // Setting a decimal SpinnerNumberModel replaces the model; the value parsed below is set on
    // this new model.
    jSp_Size.setModel(new SpinnerNumberModel(Double.valueOf(0.0), null, null, Double.valueOf(1.0)));
    try {
      // The last two characters are taken as the unit, e.g. "12.5cm" gives 12.5 and cm. A value
      // shorter than two characters or with a non-numeric number throws and is ignored, leaving
      // 0.0. A unit that is not in the list leaves the combo unchanged.
      String sSize = sValue.substring(0, sValue.length() - 2);
      String sKey = sValue.substring(sValue.length() - 2, sValue.length());
      jSp_Size.getModel().setValue(Double.valueOf(new BigDecimal(sSize).doubleValue()));
      jCB_Key.setSelectedItem(sKey);
    }
    catch (Exception e) {}
  }

  void jB_Ok_actionPerformed(ActionEvent e) {
    // BigDecimal drops the trailing zeros without switching to exponent form. For example, 10.0
    // becomes "10" rather than "1E+1", and "cm" is then appended to give "10cm".
    String sValue = new BigDecimal(jSp_Size.getValue().toString()).stripTrailingZeros().toPlainString() +
        jCB_Key.getSelectedItem().toString();
    editorPane.setAttributeValue(sAttribute, sValue);
  }
}
