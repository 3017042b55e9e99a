/*
 * Label whose constructors each pass their arguments to the matching JLabel constructor, then turn
 * off opacity and set a font built from the configured system font name and size.
 */
package com.jaltelio.swingx;

import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JLabel;

public class JXLabel extends JLabel {
	public JXLabel() {
		super();
		setOpaque(false);
		// Unlike the check box and radio button, which call GUIsettings.getSystemFont(), this
		// builds a fresh Font from name and size, so labels are always plain style, whatever style
		// the system font carries.
		setFont(new java.awt.Font(GUIsettings.getSystemFontName(), Font.PLAIN, GUIsettings.getSystemFontSize()));
	}
	public JXLabel(Icon image) {
		super(image);
		setOpaque(false);
		setFont(new java.awt.Font(GUIsettings.getSystemFontName(), Font.PLAIN, GUIsettings.getSystemFontSize()));
	}
	public JXLabel(Icon image, int horizontalAlignment) {
		super(image, horizontalAlignment);
		setOpaque(false);
		setFont(new java.awt.Font(GUIsettings.getSystemFontName(), Font.PLAIN, GUIsettings.getSystemFontSize()));
	}
	public JXLabel(String text,Icon icon,int horizontalAlignment) {
		super(text,icon,horizontalAlignment);
		setOpaque(false);
		setFont(new java.awt.Font(GUIsettings.getSystemFontName(), Font.PLAIN, GUIsettings.getSystemFontSize()));
	}
	public JXLabel(String text,int horizontalAlignment) {
		super(text,horizontalAlignment);
		setOpaque(false);
		setFont(new java.awt.Font(GUIsettings.getSystemFontName(), Font.PLAIN, GUIsettings.getSystemFontSize()));
	}
	public JXLabel(String text) {
		super(text);
		setOpaque(false);
		setFont(new java.awt.Font(GUIsettings.getSystemFontName(), Font.PLAIN, GUIsettings.getSystemFontSize()));
	}
}
