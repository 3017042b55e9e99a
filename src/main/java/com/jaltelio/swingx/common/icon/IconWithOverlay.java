package com.jaltelio.swingx.common.icon;

import org.pushingpixels.flamingo.api.common.icon.ResizableIcon;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;

import javax.swing.ImageIcon;

/**
 * Draws an image with a second, smaller image over it. The offset of the overlay is given in the
 * pixels of the base image and scales with the icon.
 */
public class IconWithOverlay implements ResizableIcon {
	private Image image;
	private Image overlay;
	private int baseWidth;
	private int baseHeight;
	private int width;
	private int height;
	private int offsetX = 0;
	private int offsetY = 0;

	public IconWithOverlay(Image image, Image overlay) {
		// ImageIcon waits until toolkit images are loaded, so their sizes are known
		this.image = new ImageIcon(image).getImage();
		this.overlay = new ImageIcon(overlay).getImage();
		// At least 1, so the scale division never divides by zero; getWidth returns -1 while the
		// size is unknown.
		baseWidth = Math.max(1, this.image.getWidth(null));
		baseHeight = Math.max(1, this.image.getHeight(null));
		width = baseWidth;
		height = baseHeight;
	}

	public void setOffset(int x, int y) {
		offsetX = x;
		offsetY = y;
	}

	public void setDimension(Dimension dim) {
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
		// Works on a copy, so the interpolation hint does not carry over into the caller's
		// painting.
		Graphics2D g2 = (Graphics2D)g.create();
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		// Scale of the current size against the base image. Example: base 32, size 16 gives 0.5,
		// so an offset of 20 becomes 10 and the overlay is drawn at half its size.
		double scaleX = (double)width / baseWidth;
		double scaleY = (double)height / baseHeight;
		g2.drawImage(image, x, y, width, height, null);
		// Drawn after the base image, so the overlay lies on top.
		g2.drawImage(overlay, x + (int)(offsetX * scaleX), y + (int)(offsetY * scaleY),
				(int)(overlay.getWidth(null) * scaleX), (int)(overlay.getHeight(null) * scaleY), null);
		g2.dispose();
	}

}
