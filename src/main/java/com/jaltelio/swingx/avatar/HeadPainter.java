package com.jaltelio.swingx.avatar;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * This class can paint different forms and colors of heads to a graphics context.
 */
public class HeadPainter {
	public static int COLOR_ROSE = 0;
	public static int COLOR_TAN = 1;
	public static int COLOR_YELLOW = 2;
	public static int COLOR_BROWN = 3;
	public static int COLOR_RED = 4;
	
	public static int HEAD_ROUND = 0;
	public static int HEAD_RECT_PORTRAIT = 1; 
	public static int HEAD_RECT_LANDSCAPE = 2;
	public static int HEAD_OVAL_PORTRAIT = 3;
	public static int HEAD_OVAL_LANDSCAPE = 4;
	public static int HEAD_TRIANGLE_TOP = 5;
	public static int HEAD_TRIANGLE_BOTTOM = 6;
	
	
/**
 * Paints a head to the graphics context.
 * 
 * @param g2d 		The graphics context.
 * @param form 		The form of the head to paint. Use the constants in this class for valid values.
 * @param color 	The color of the head. Use the constants in this class for valid values.
 */
	public void paintHead(Graphics2D g2d, int form, int color) {
		// An unknown color leaves the graphics color unchanged. Forms 5 and 6, and any unknown
		// form, draw nothing.
		switch (color) {
			case 0 :
				g2d.setColor(new Color(228, 200, 200));
				break;
			case 1 :
				g2d.setColor(new Color(222, 184, 160));
				break;
			case 2 :
				g2d.setColor(new Color(240, 233, 150));
				break;
			case 3 :
				g2d.setColor(new Color(154, 122, 68));
				break;
			case 4 :
				g2d.setColor(new Color(184, 112, 90));
				break;
		}
	
		switch (form) {
			case 0 : 
				// The shapes go to x 128 and y 154 at most, so a wider or taller panel does not
				// scale them.
				g2d.fillOval(24, 30, 104, 104);
				break;
			case 1 : 
				g2d.fillRoundRect(32, 30, 96, 124, 12, 12);
				break;
			case 2 : 
				g2d.fillRoundRect(24, 30, 104, 96, 12, 12);
				break;
			case 3 : 
				g2d.fillOval(32, 30, 96, 104);
				break;	
			case 4 : 
				g2d.fillOval(24, 30, 104, 96);
				break;					
		}

	}

}
