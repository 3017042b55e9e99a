/*
 * Paints a JLabel turned a quarter turn, in the direction set by the constructor flag. The
 * preferred size is the basic label's size with width and height swapped. paint lays out icon and
 * text with the basic label layout inside a turned view rectangle, then rotates a copy of the
 * Graphics and draws both there.
 */
package com.jaltelio.swingx.common.ui;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicLabelUI;

/**
 * Label UI that draws icon and text turned by 90 degrees: clockwise reads top to bottom,
 * counter-clockwise bottom to top.
 */
public class VerticalLabelUI extends BasicLabelUI {

	private boolean clockwise;

	public VerticalLabelUI(boolean clockwise) {
		super();
		this.clockwise = clockwise;
	}

	public Dimension getPreferredSize(JComponent c) {
		Dimension dim = super.getPreferredSize(c);
		// Swapping makes a label that would be 80 wide and 20 high ask for 20 by 80.
		return new Dimension(dim.height, dim.width);
	}

	public void paint(Graphics g, JComponent c) {
		JLabel label = (JLabel)c;
		String text = label.getText();
		Icon icon = label.isEnabled() ? label.getIcon() : label.getDisabledIcon();
		// With neither icon nor text there is nothing to lay out or draw.
		if (icon == null && text == null) return;

		FontMetrics fm = label.getFontMetrics(label.getFont());
		Insets insets = c.getInsets();
		// the label is laid out in the turned space, where width and height change places
		Rectangle viewR = new Rectangle(insets.top, insets.left,
				c.getHeight() - insets.top - insets.bottom, c.getWidth() - insets.left - insets.right);
		Rectangle iconR = new Rectangle();
		Rectangle textR = new Rectangle();
		// layoutCL fills iconR and textR and returns the text, shortened when it does not fit
		// viewR.
		String clippedText = layoutCL(label, fm, text, icon, viewR, iconR, textR);

		// A copy, so the rotation never reaches the caller's Graphics; it is disposed at the end.
		Graphics2D g2 = (Graphics2D)g.create();
		if (clockwise) {
			g2.rotate(Math.PI / 2);
			// After this, a turned point (x, y) lands at (width - y, x), so the turned origin sits
			// at the top right.
			g2.translate(0, -c.getWidth());
		}
		else {
			g2.rotate(-Math.PI / 2);
			// Here a turned point (x, y) lands at (y, height - x): the origin sits at the bottom
			// left and text reads upward.
			g2.translate(-c.getHeight(), 0);
		}
		if (icon != null) icon.paintIcon(c, g2, iconR.x, iconR.y);
		if (text != null) {
			int textX = textR.x;
			// Text is drawn at its baseline, so the ascent is added to the top of textR.
			int textY = textR.y + fm.getAscent();
			if (label.isEnabled()) paintEnabledText(label, g2, clippedText, textX, textY);
			else paintDisabledText(label, g2, clippedText, textX, textY);
		}
		g2.dispose();
	}

}
