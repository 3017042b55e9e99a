/*
 * Turns off the look and feel's background, border and focus ring and paints a circle itself, then
 * lets the button draw its icon and text on top. The preferred size is made square and hit testing
 * is limited to the circle.
 */
package com.jaltelio.swingx.common;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;

import javax.swing.JButton;

/**
 * Button drawn as a circle around its icon; only clicks inside the circle count.
 */
public class RoundButton extends JButton
{
	public RoundButton()
	{
		setContentAreaFilled(false);
		setBorderPainted(false);
		setFocusPainted(false);
	}

	@Override
	public Dimension getPreferredSize()
	{
		Dimension size = super.getPreferredSize();
		// A 40 x 24 preferred size becomes 40 x 40.
		int diameter = Math.max(size.width, size.height);
		return new Dimension(diameter, diameter);
	}

	private Shape circle()
	{
		// One pixel is taken off so the outline stays inside the component.
		return new Ellipse2D.Float(0, 0, getWidth() - 1, getHeight() - 1);
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		Graphics2D g2d = (Graphics2D) g.create();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setColor(getModel().isArmed() ? getBackground().darker() : getBackground());
		g2d.fill(circle());
		g2d.setColor(getModel().isRollover() ? getForeground() : getBackground().darker());
		g2d.draw(circle());
		g2d.dispose();
		// Called last and with the original graphics, so the icon and text lie over the circle.
		super.paintComponent(g);
	}

	@Override
	public boolean contains(int x, int y)
	{
		return circle().contains(x, y);
	}
}
