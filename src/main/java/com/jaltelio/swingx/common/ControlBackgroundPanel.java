package com.jaltelio.swingx.common;

import com.jaltelio.swingx.SwingXUtilities;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

/**
 * A panel whose upper third is painted in a lighter shade
 * of its background color.
 */
public class ControlBackgroundPanel extends JPanel {
		
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2d = (Graphics2D)g;
		Color bg = getBackground();
		Color color = SwingXUtilities.getLighterColor(bg,0.6);
		g2d.setColor(color);
		// The band covers the top third plus 2 pixels. For height 90 it fills rows 0 to 31.
		g2d.fillRect(0,0,getWidth(),getHeight()/3+2);
		
	}
}
