package com.jaltelio.swingx.common.icon;

import org.pushingpixels.flamingo.api.common.icon.ResizableIcon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

/**
 * Colour swatch: a square filled with the colour, framed by a darker line.
 */
public class ColorIcon implements ResizableIcon {
	private Color color;
	private int width = 16;
	private int height = 16;

	public ColorIcon(Color color) {
		this.color = color;
	}

	public void setDimension(Dimension dim) {
		// The new size takes effect only when the icon is next painted.
		width = dim.width;
		height = dim.height;
	}

	public int getIconWidth() {
		return width;
	}

	public int getIconHeight() {
		return height;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		// a small margin keeps neighbouring swatches apart
		int nInset = Math.max(1, Math.min(width, height) / 8);
		// The inset is an eighth of the shorter side, and at least 1. Example: 16 x 16 gives 2,
		// leaving a 12 x 12 swatch.
		g.setColor(color);
		g.fillRect(x + nInset, y + nInset, width - 2 * nInset, height - 2 * nInset);
		g.setColor(Color.gray);
		// drawRect covers width + 1 pixels, so the - 1 puts the frame on the swatch's own edge.
		g.drawRect(x + nInset, y + nInset, width - 2 * nInset - 1, height - 2 * nInset - 1);
	}

}
