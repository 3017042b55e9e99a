package com.jaltelio.swingx.common;

import org.pushingpixels.flamingo.api.ribbon.JRibbonFrame;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Stroke;

import javax.swing.border.AbstractBorder;

/**
 * Use this class to create application shadow borders.
 */
public class ApplicationBorder extends AbstractBorder {
	
	private Color 			shadowColor;
	private Color 			contrastColor;
	private GradientPaint 	gp;
	private Insets 			insets;
	private int 			width;
	private JRibbonFrame	ribbonFrame;
		
	/**
	* Creates a new ApplicationBorder.
	* @param shadowColor 	The color of the shadow outside the border.
	* @param contrastColor	The contrast color of the region around the border.
	* @param width			The shadow width; odd values are rounded up to the next even value.
	*/
	public ApplicationBorder(Color shadowColor, Color contrastColor, int width) {
		this(shadowColor,contrastColor,width,null);
	}
	/**
	* Creates a new ApplicationBorder for a ribbon frame.
	* @param shadowColor 	The color of the shadow outside the border.
	* @param contrastColor	The contrast color of the region around the border.
	* @param width			The shadow width; odd values are rounded up to the next even value.
	* @param ribbonFrame	The ribbon frame this border belongs to.
	*/
	public ApplicationBorder(Color shadowColor, Color contrastColor, int width, JRibbonFrame ribbonFrame) {
		this.shadowColor = shadowColor;
		this.contrastColor = contrastColor;
		// Integer division drops the low bit, so an odd width fails the test and is raised by one.
		// For example 5/2*2 = 4, which is not 5, so width becomes 6. Negative odd values move
		// toward zero.
		if (width/2*2 != width) width++;
		this.width = width;
		this.ribbonFrame = ribbonFrame;
	}
	
	/**
	* This method returns the applications border insets.
	*/
	public Insets getBorderInsets(Component c) {
		int width = this.width;
		return new Insets(width, width, width, width);
	}
	
	/**
	* This method returns the applications border insets.
	*/
	public Insets getBorderInsets(Component c, Insets i) {
		// This fills the given Insets object and returns it, so no new object is made.
		int width = this.width;
		i.bottom = width;
		i.top = width;
		i.right = width;
		i.left = width;
		return i;
	}
	
	/**
	* This method returns always true.
	*/
	public boolean isBorderOpaque() {
		return true;
	}
	
	/**
	* Paints the border.
	*/
	public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
		Stroke originalStroke = ((Graphics2D)g).getStroke();
		int width = this.width;
		((Graphics2D)g).setStroke(new BasicStroke(1));
		// the shadow fades out with the square of the distance to the border
		for (int i=1; i<width+1; i++) {
			// Alpha falls by i squared for each ring outward and stops at 1. With alpha 100 and
			// width 6, the rings get 99, 96, 91, 84, 75 and 64.
			int alpha = shadowColor.getAlpha()-i*i;
			if (alpha < 1) alpha = 1;
			Color lineColor = new Color(shadowColor.getRed(), shadowColor.getGreen(), shadowColor.getBlue(), alpha);
			g.setColor(lineColor);
			// Ring i sits i pixels outside the inner edge at width-1. Its size grows by 2i so that
			// it surrounds the contrast rectangle drawn below.
			g.drawRoundRect(x+width-1-i, y+width-1-i, w-width*2+1+i*2, h-width*2+1+i*2, 3, 3);
		}
		
		((Graphics2D)g).setColor(contrastColor);
		// The sizes use w-width*2+1, so very small components give negative sizes.
		g.drawRect(x+width-1, y+width-1, w-width*2+1, h-width*2+1);
		
		((Graphics2D)g).setStroke(originalStroke);
	}
	
}
