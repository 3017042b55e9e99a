/*
 * Lets the user set a break-type attribute to "page" or "column" with two grouped radio buttons.
 * The current value preselects the matching button. The button at the top writes the choice back
 * through XslFoEditorPane.setAttributeValue under the attribute name given to the constructor.
 */
package com.jaltelio.flow.view.xslfoEditor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class JFOBreakPanel extends JPanel
{
  JRadioButton jRB_Page = new JRadioButton();
  JRadioButton jRB_Column = new JRadioButton();
  JPanel jPanel1 = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  JButton jB_Ok = new JButton();
  XslFoEditorPane editorPane = null;
  ButtonGroup buttonGroup1 = new ButtonGroup();
  /**
   * Holds the incoming value and is overwritten with the chosen value on each confirm.
   */
  String sValue = new String();
  String sAttribute = new String();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JPanel jPanel2 = new JPanel();
  JPanel jPanel3 = new JPanel();
  
  public JFOBreakPanel(XslFoEditorPane editorPane, String sAttribute, String sValue)
  {
    try
    {
      this.editorPane = editorPane;
      this.sAttribute = sAttribute;
      this.sValue = sValue;
      // Exceptions from jbInit are printed, and the panel keeps whatever had been set up before
      // the failure.
      jbInit();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  private void jbInit() throws Exception
  {
    jRB_Page.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 11));
    jRB_Page.setMaximumSize(new Dimension(200, 25));
    jRB_Page.setText("Seite");
    jRB_Column.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 11));
    jRB_Column.setText("Spalte");
    this.setLayout(borderLayout1);
    jPanel1.setLayout(gridBagLayout1);
    jB_Ok.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 11));
    jB_Ok.setMnemonic('N');
    jB_Ok.setText("\u00dcbernehmen");
    jB_Ok.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jB_Ok_actionPerformed(e);
      }
    });
    this.add(jPanel1, BorderLayout.CENTER);
    jPanel1.add(jRB_Column, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
    // jPanel2 in column 1 takes all extra width, and jPanel3 in row 3 takes all extra height.
    // Together they keep the two radio buttons packed at the top left.
    jPanel1.add(jPanel2, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    jPanel1.add(jRB_Page, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));
    jPanel1.add(jPanel3, new GridBagConstraints(1, 3, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
    this.add(jB_Ok, BorderLayout.NORTH);
    // group the radio buttons
    buttonGroup1.add(jRB_Page);
    // The group allows at most one of the two buttons to be selected at a time.
    buttonGroup1.add(jRB_Column);
    // select a button
    if (sValue.compareTo("page")==0)
      jRB_Page.setSelected(true);
    else if (sValue.compareTo("column")==0)
      jRB_Column.setSelected(true);
  }

  void jB_Ok_actionPerformed(ActionEvent e)
  {
    // With neither button selected, the stored value is written back unchanged, so "auto" stays
    // "auto".
    if (jRB_Page.isSelected())
      sValue = "page";
    else if (jRB_Column.isSelected())
      sValue = "column";
    editorPane.setAttributeValue(sAttribute, sValue);
  }

}
