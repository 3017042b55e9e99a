package com.jaltelio.swingx.common;

import java.awt.Graphics;
import java.awt.LayoutManager;

import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * This class is a panel which always gets its background color
 * from the UIManager before it is painted.
 */
public class ColoredPanel extends JPanel {
	
	public ColoredPanel() {
		super();
	}
	
	public ColoredPanel(boolean isDoubleBuffered) {
		super(isDoubleBuffered);
	}
	
	public ColoredPanel(LayoutManager layout) {
		super(layout);
	}
	
	public ColoredPanel(LayoutManager layout, boolean isDoubleBuffered) {
		super(layout, isDoubleBuffered);
	}
		
	/**
	 * Paints this component.
	 */	
	public void paint(Graphics g) {
		// The background is read again on every paint, so a change of look and feel takes effect
		// without reinstalling the panel. A null key result falls back to the inherited
		// background.
		setBackground(UIManager.getColor("Panel.background"));
		super.paint(g);
	}

}
