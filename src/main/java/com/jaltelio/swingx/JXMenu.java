/*
 * Menu with a plain font built from the configured system font name and size; the two-argument
 * form also sets text and mnemonic and ignores any exception from doing so.
 */
package com.jaltelio.swingx;

import java.awt.Font;

import javax.swing.JMenu;

public class JXMenu extends JMenu {
  public JXMenu() {
  setFont(new java.awt.Font(GUIsettings.getSystemFontName(), Font.PLAIN, GUIsettings.getSystemFontSize()));
  }
  public JXMenu(String Name,char Mnemonic) {
  setFont(new java.awt.Font(GUIsettings.getSystemFontName(), Font.PLAIN, GUIsettings.getSystemFontSize()));
	 try {
            setText(Name);
            setMnemonic(Mnemonic);
	 }
	 catch (Exception e) {;}
  }
}
