package com.jaltelio.swingx.avatar;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * This visual component will represent your avatar.
 */
public class AvatarPanel extends JPanel {

	private AvatarDescriptor descriptor = null;

/**
 * Creates a new AvatarPanel.
 */
	public AvatarPanel() {
		super();
		// 128 wide matches the fixed coordinates in HeadPainter and EyePainter, which draw up to x
		// = 128 and ignore the panel size.
		setPreferredSize(new Dimension(128, 192));
		setBorder(BorderFactory.createMatteBorder(6, 6, 6, 6, Color.white));
	}

/**
 * Sets the AvatarDescriptor that describes how, this AvatarPanel will be painted. 
 */
	public void setAvatarDescriptor(AvatarDescriptor descriptor) {
		this.descriptor = descriptor;
	}
	
/**
 * Returns the AvatarDescriptor that describes how, this AvatarPanel will be painted.
 */
	public AvatarDescriptor getAvatarDescriptor() {
		return descriptor;
	}

/**
 * paints this AvatarPanel.
 */
	public void paint(Graphics g) {
		super.paint(g);
		int width = getWidth();
		int height = getHeight();
		Graphics2D g2d = (Graphics2D) g;

		Color startColor = new Color(252, 252, 252);
		Color endColor = new Color(240, 240, 240);
		// The gradient ends at three quarters of the height; below that it stays endColor. For
		// height 192 it runs from y 0 to 144.
		GradientPaint gp = new GradientPaint(0, 0, startColor, 0, height - height / 4, endColor);
		g2d.setPaint(gp);
		int x = 6;
		int y = 6;
		// The 6 pixel offset and 12 pixel shrink keep the fill inside the 6 pixel matte border on
		// each side.
		g2d.fillRect(x, y, width - 12, height - 12);

		// The head is painted before the eyes so that the eyes lie on top of it.
		if (descriptor != null) {
			HeadPainter headPainter = new HeadPainter();
			headPainter.paintHead(g2d, descriptor.getHeadForm(), descriptor.getHeadColor());

			EyePainter eyePainter = new EyePainter();
			eyePainter.paintEyes(g2d, descriptor.getEyeForm(), descriptor.getEyeColor());

		}
	}

}
