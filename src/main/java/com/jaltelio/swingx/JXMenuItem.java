/*
 * Menu item with the plain system font and an optional icon chosen by file name. A name ending in
 * .SVG, in any letter case, is loaded synchronously through the current colour scheme at a square
 * size of 16 pixels times the GUI scale. Any other name is loaded as a resource relative to
 * MyImage. A null name leaves the item without an icon, while the no-argument constructor always
 * sets null.gif.
 */
package com.jaltelio.swingx;

import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.common.icon.ImageWrapperResizableIcon;
import com.jaltelio.swingx.image.MyImage;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

public class JXMenuItem extends JMenuItem {
	
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());

  public JXMenuItem(String Name,char Mnemonic,String sIcon) {
	setFont(new java.awt.Font(GUIsettings.getSystemFontName(), Font.PLAIN, GUIsettings.getSystemFontSize()));
	 if(sIcon!=null) {
		 if(sIcon.toUpperCase().endsWith(".SVG")) {
			 // Example: a scale of 1.5 gives (int)24.0 = 24, so the SVG is rendered and wrapped at
			 // 24 by 24 pixels.
			 int iconSize = (int)(16*GUIsettings.getScale()); 
			 Icon icon = ImageWrapperResizableIcon.getIcon(colorScheme.getSynchronousLoadingSvgImage(sIcon, new Dimension(iconSize,iconSize)), new Dimension(iconSize,iconSize));
			 this.setIcon(icon);
		 }
		 else {
			 ImageIcon icon = new ImageIcon(MyImage.class.getResource(sIcon));
	         this.setIcon(icon);
		 }
	 }
	 setText(Name);
	 setMnemonic(Mnemonic);
  }
  
  public JXMenuItem(String Name,char Mnemonic) {
  this(Name,Mnemonic,null);
  }
  
  public JXMenuItem() {
  setFont(new java.awt.Font(GUIsettings.getSystemFontName(), Font.PLAIN, GUIsettings.getSystemFontSize()));
  setIcon(new ImageIcon(MyImage.class.getResource("null.gif")));
  }
}
