package com.jaltelio.form.view.workbench.ui;

import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.PredefinedColors;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.GUIsettings;

import java.awt.BasicStroke;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JLabel;
import javax.swing.UIManager;

/**
 * Gestyltes Label für die Überschriften in der Workbench
 */

public class WorkbenchHeadlineLabel extends JLabel {
	// ColorScheme
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	
	public WorkbenchHeadlineLabel() {
		super();
		
		setFont(GUIsettings.getSystemFont());
		setOpaque(true);
		setBackground(UIManager.getColor("List.background"));
	}

	public void paintComponent(Graphics g) {
		String sText = getText();
		
		// super.paintComponent is not called, so the opaque label fills its background here; with
		// null text nothing else is drawn.
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		if (sText != null) {
			Graphics2D g2d = (Graphics2D)g;
			FontMetrics fontMetrics = g2d.getFontMetrics(getFont());
			g2d.setColor(PredefinedColors.COLOR_DARKGRAY.getColor());
			// Vertical text baseline: for a height of 30 and a font height of 16, (30-16)/2 + 8 +
			// 4 = 19.
			int nLine = (getHeight()-fontMetrics.getHeight())/2 + fontMetrics.getHeight()/2 + 4;
			g2d.drawString(sText, 10, nLine);
			
			// Linien rechts und links des Titels zeichnen
			int valueWidth = fontMetrics.stringWidth(sText);
			int nHeight = getHeight()/2;
			g2d.setColor(colorScheme.getBorderColor());
			g2d.setStroke(new BasicStroke(1));
			// The right line starts 3 pixels after the text, which itself begins at x=10; the
			// short left line spans 2..6 to frame the title.
			g2d.drawLine(valueWidth+13, nHeight, getWidth()-3, nHeight);
			g2d.drawLine(2, nHeight, 6, nHeight);
		}
	}
}
