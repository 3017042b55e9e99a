/*
 * Holds a source image and a target size. The first paint after construction or after a size
 * change scales the image once into an ARGB buffer, and later paints copy that buffer unscaled.
 * setPreferredSize and paintIcon lock the same icon, so a resize cannot clear the buffer while it
 * is being built or drawn.
 */
package com.jaltelio.swingx.common.icon;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Icon that draws an image scaled to its preferred size; the scaled image is kept until the size
 * changes.
 */
public abstract class ImageWrapperIcon implements Icon {
	protected Image image;
	protected int width;
	protected int height;
	private BufferedImage scaledImage;

	public ImageWrapperIcon(Image image, int width, int height) {
		// ImageIcon waits until a toolkit image is fully loaded
		this.image = new ImageIcon(image).getImage();
		this.width = width;
		this.height = height;
	}

	public ImageWrapperIcon(InputStream inputStream, int width, int height) {
		try {
			this.image = ImageIO.read(inputStream);
		}
		catch (IOException ioe) {
			// A read failure reaches the caller as an unchecked exception.
			throw new IllegalArgumentException(ioe);
		}
		this.width = width;
		this.height = height;
	}

	public synchronized void setPreferredSize(Dimension newDimension) {
		this.width = newDimension.width;
		this.height = newDimension.height;
		// Dropping the buffer forces a rescale on the next paint.
		scaledImage = null;
	}

	public int getIconWidth() {
		return width;
	}

	public int getIconHeight() {
		return height;
	}

	public synchronized void paintIcon(Component c, Graphics g, int x, int y) {
		// Also covers a stream that ImageIO could not decode, for which read returns null; a
		// BufferedImage cannot be created with a zero or negative size.
		if (image == null || width <= 0 || height <= 0) return;
		if (scaledImage == null) {
			scaledImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2 = scaledImage.createGraphics();
			g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
			g2.drawImage(image, 0, 0, width, height, null);
			g2.dispose();
		}
		g.drawImage(scaledImage, x, y, null);
	}

}
