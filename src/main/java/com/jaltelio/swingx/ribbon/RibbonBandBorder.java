package com.jaltelio.swingx.ribbon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * Border of a ribbon band: a light line at the top, a dark one at the bottom and, on the right,
 * a dark line with a light one beside it that parts the band from its neighbour.
 */
public class RibbonBandBorder extends AbstractBorder {
	private int top;
	private int left;
	private int bottom;
	private int right;
	private Color lightColor;
	private Color darkColor;

	public RibbonBandBorder(int top, int left, int bottom, int right, Color lightColor, Color darkColor) {
		this.top = top;
		this.left = left;
		this.bottom = bottom;
		this.right = right;
		this.lightColor = lightColor;
		this.darkColor = darkColor;
	}

	public Insets getBorderInsets(Component c, Insets insets) {
		// Fills and returns the given Insets instead of creating a new one.
		insets.set(top, left, bottom, right);
		return insets;
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		g.setColor(lightColor);
		// The left edge is drawn light as well. The dark bottom is painted after it and covers the
		// lower-left corner.
		g.fillRect(x, y, width, top);
		g.fillRect(x, y, left, height);
		g.setColor(darkColor);
		g.fillRect(x, y + height - bottom, width, bottom);
		// the right edge: dark, then light
		int nDark = (right + 1) / 2;
		g.fillRect(x + width - right, y, nDark, height);
		g.setColor(lightColor);
		g.fillRect(x + width - right + nDark, y, right - nDark, height);
	}

}
