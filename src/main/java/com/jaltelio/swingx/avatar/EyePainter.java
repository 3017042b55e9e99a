/*
 * Paints two eyes at fixed positions on the 128-pixel-wide avatar area: white ovals with a black
 * 2-pixel outline, then a 10-pixel pupil in the chosen color.
 */
package com.jaltelio.swingx.avatar;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

/**
 * This class can paint eyes in different colors and forms on a graphics context. 
 */
public class EyePainter {
	public static int EYES_ROUND_BIG = 0;
	public static int EYES_ROUND_SMALL = 1;

	public static int EYES_BLUE = 0;
	public static int EYES_BROWN = 1;
	public static int EYES_GREEN = 2;
	public static int EYES_BLACK = 3;
	public static int EYES_GREY = 4;

	public void paintEyes(Graphics2D g2d, int form, int color) {
		int eyeSize = 0;
		int xStart = 36;
	
		g2d.setColor(Color.white);

		// Form 0 makes each eye 24 pixels and form 1 makes it 16; any other form leaves the size
		// at 0, giving zero-size ovals.
		switch (form) {
			case 0: {
				eyeSize = 24;
				break;
			}
			case 1: {
				eyeSize = 16;
				break;
			}
		}
	
		g2d.fillOval(xStart, 60, eyeSize, eyeSize);
		// For form 0, the right eye starts at x = 128 - 36 - 12 = 80.
		g2d.fillOval(128 - xStart - eyeSize / 2, 60, eyeSize, eyeSize);

		g2d.setColor(Color.black);
		g2d.setStroke(new BasicStroke(2));
		g2d.drawOval(xStart, 60, eyeSize, eyeSize);
		g2d.drawOval(128 - xStart - eyeSize / 2, 60, eyeSize, eyeSize);
	
		// Any other color value keeps the black set for the outline, so the pupils are drawn
		// black.
		switch (color) {
			case 0 :
				g2d.setColor(new Color(108, 112, 170));
				break;
			case 1 :
				g2d.setColor(new Color(124, 78, 62));
				break;
			case 2 :
				g2d.setColor(new Color(94, 146, 104));
				break;
			case 3 :
				g2d.setColor(new Color(0, 0, 0));
				break;
			case 4 :
				g2d.setColor(new Color(150, 154, 174));
				break;
		}
	
		g2d.fillOval(xStart + eyeSize / 2 - 6, 60 + eyeSize / 2 - 6, 10, 10);
		g2d.fillOval(128 - xStart - eyeSize / 2 + 6, 60 + eyeSize / 2 - 6, 10, 10);
	}
}
