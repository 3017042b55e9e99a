/*
 * Builds a form panel with a button at the top and, below it, a two-column grid of four labelled
 * text fields in rows 0 to 3. The text fields start empty, and no values are loaded into them
 * here.
 */
package com.jaltelio.flow.view.xslfoEditor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class JDecFormatPanel extends JPanel
{
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel jPanel1 = new JPanel();
  JButton jB_Ok = new JButton();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JLabel jL_Name = new JLabel();
  JTextField jTF_Name = new JTextField();
  JLabel jL_DecSep = new JLabel();
  JTextField jTF_DecSep = new JTextField();
  JLabel jL_GroupSep = new JLabel();
  JTextField jTF_GroupSep = new JTextField();
  JLabel jL_NaN = new JLabel();
  JTextField jTF_NaN = new JTextField();
  XslFoEditorPane editorPane = null;
  
  public JDecFormatPanel(XslFoEditorPane editorPane)
  {
    // Any exception from jbInit is printed, and the panel keeps whatever had been added before the
    // failure.
    try
    {
      this.editorPane = editorPane;
      jbInit();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  void jbInit() throws Exception
  {
    this.setLayout(borderLayout1);
    jPanel1.setLayout(gridBagLayout1);
    jB_Ok.setFont(new Font("SansSerif", Font.PLAIN, 11));
    jB_Ok.setMnemonic('N');
    jB_Ok.setText("\u00dcbernehmen");
    jL_Name.setFont(new Font("SansSerif", Font.PLAIN, 11));
    // Only the Name label and the non-numeric-values label get a fixed 130 by 17 size. A grid
    // column is as wide as its widest preferred width, so they make the label column at least 130
    // pixels wide.
    jL_Name.setMaximumSize(new Dimension(130, 17));
    jL_Name.setMinimumSize(new Dimension(130, 17));
    jL_Name.setPreferredSize(new Dimension(130, 17));
    jL_Name.setText("Name");
    jL_DecSep.setFont(new Font("SansSerif", Font.PLAIN, 11));
    jL_DecSep.setText("Dezimal-Trennzeichen");
    jL_GroupSep.setFont(new Font("SansSerif", Font.PLAIN, 11));
    jL_GroupSep.setText("Gruppen-Trennzeichen");
    jL_NaN.setFont(new Font("SansSerif", Font.PLAIN, 11));
    jL_NaN.setMaximumSize(new Dimension(130, 17));
    jL_NaN.setMinimumSize(new Dimension(130, 17));
    jL_NaN.setPreferredSize(new Dimension(130, 17));
    jL_NaN.setText("nichtnumerische Werte");
    // BorderLayout places components by region, so adding the grid before the button still puts
    // the button above it.
    this.add(jPanel1, BorderLayout.CENTER);
    this.add(jB_Ok, BorderLayout.NORTH);
    // Labels sit in column 0 with weightx 0 and fields in column 1 with weightx 1.0, so all extra
    // width goes to the fields. The insets leave 5 pixels above each row, left of each label and
    // right of each field.
    jPanel1.add(jL_Name, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));
    jPanel1.add(jTF_Name, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));
    jPanel1.add(jL_DecSep, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));
    jPanel1.add(jTF_DecSep, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));
    jPanel1.add(jL_GroupSep, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));
    jPanel1.add(jTF_GroupSep, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));
    jPanel1.add(jL_NaN, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));
    // No component has a weighty, so GridBagLayout keeps every row at its preferred height and
    // centres the grid vertically within any extra space.
    jPanel1.add(jTF_NaN, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));
  }

}
