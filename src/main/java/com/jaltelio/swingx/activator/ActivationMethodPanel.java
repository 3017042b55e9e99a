/*
 * Lets the user choose how to register: over the internet, by phone or post, or with a code they
 * already have. The three radio buttons share one ButtonGroup, so exactly one is selected,
 * starting with Internet. The wizard reads these buttons and the default-browser checkbox directly
 * through the protected fields to decide what its next step shows.
 */
package com.jaltelio.swingx.activator;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;

/**
 * Auswahl des Registrierungsverfahrens.
 */
public class ActivationMethodPanel extends JPanel {
  protected GridBagLayout gridBagLayout1 = new GridBagLayout();
  protected JRadioButton jRB_Internet = new JRadioButton();
  protected JRadioButton jRB_Telefon = new JRadioButton();
  protected JRadioButton jRB_AlreadyDone = new JRadioButton();
  protected JLabel jL_Info = new JLabel();
  protected ButtonGroup buttonGroup1 = new ButtonGroup();
  protected JPanel fillPanel = new JPanel();
  /**
   * Not in the button group, so it can be ticked alongside any radio button; it starts unticked
   * and is only added to the panel on Windows.
   */
  protected JCheckBox jCB_UseDefaultBrowser = new JCheckBox();

  
  public ActivationMethodPanel() {
     try {
        jbInit();
     }
     catch(Exception e) {
        e.printStackTrace();
     }
  }
  private void jbInit() throws Exception{
    this.setLayout(gridBagLayout1);
    jRB_Internet.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 11));
    jRB_Internet.setOpaque(false);
    jRB_Internet.setMnemonic('I');
    jRB_Internet.setSelected(true);
    jRB_Internet.setText("über das Internet");
    jCB_UseDefaultBrowser.setOpaque(false);
    jCB_UseDefaultBrowser.setText("Standard-Browser verwenden");
    jCB_UseDefaultBrowser.setMnemonic('B');
    jRB_Telefon.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 11));
    jRB_Telefon.setOpaque(false);
    jRB_Telefon.setMnemonic('T');
    jRB_Telefon.setText("telefonisch oder per Post");
    jRB_AlreadyDone.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 11));
    jRB_AlreadyDone.setOpaque(false);
    jRB_AlreadyDone.setMnemonic('V');
    jRB_AlreadyDone.setText("mit bereits vorhandenem Registrierungs-Code");
    jL_Info.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 11));
    jL_Info.setText(" Registrierung durchführen...");
    this.setBackground(UIManager.getColor("window"));
    fillPanel.setOpaque(false);
    // Row 0 holds the heading label, rows 1 to 4 the options, with the checkbox on row 2 indented
    // 35 pixels under the Internet option, and row 5 the filler.
    this.add(jRB_Internet, new GridBagConstraints(0, 1, 1, 1, 1.0,0.0   
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 15, 0, 5), 0, 0));
    // A missing os.name falls back to an empty string, so the test fails and the checkbox is left
    // out instead of throwing; a value such as "Windows 11" passes after lower-casing.
    String sOS = System.getProperty("os.name", "");
    if ( sOS.toLowerCase().startsWith("windows") )
      this.add(jCB_UseDefaultBrowser, new GridBagConstraints(0, 2, 1, 1, 1.0,0.0   
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 35, 0, 5), 0, 0));
    this.add(jRB_Telefon, new GridBagConstraints(0, 3, 1, 1, 1.0,0.0   
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 15, 0, 5), 0, 0));
    this.add(jRB_AlreadyDone, new GridBagConstraints(0, 4, 1, 1, 1.0,0.0   
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 15, 0, 5), 0, 0));
    this.add(jL_Info, new GridBagConstraints(0, 0, 1, 1, 1.0,0.0   
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
    // A y weight of 100 gives the filler almost all extra height, which keeps the option rows
    // together at the top.
    this.add(fillPanel, new GridBagConstraints(0, 5, 1, 1, 0.0,100.0   
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    buttonGroup1.add(jRB_Internet);
    buttonGroup1.add(jRB_Telefon);
    buttonGroup1.add(jRB_AlreadyDone);
  }
  
}
