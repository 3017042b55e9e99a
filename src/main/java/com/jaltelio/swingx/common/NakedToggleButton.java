/*
 * A toggle button with no border, no filled content area and no opaque background, which paints
 * its own background before the normal painting. Selected state uses the scheme's selection colour
 * and hover uses its mouse-over colour, each optionally darkened. A separate mouse adapter
 * forwards enter and exit events, which set the hover flag and repaint this button and an optional
 * extra component.
 */
package com.jaltelio.swingx.common;

import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.SwingXUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

public class NakedToggleButton
    extends JToggleButton {

	/**
	 * Looked up once per instance when it is created; the shown code never reassigns it.
	 */
	private	ColorScheme		colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	private	Component		componentToRepaint = null;
	private	boolean			mouseOver = false;
	private	boolean			darker = false;


	public NakedToggleButton() {
        super();
        init();
    }

    public NakedToggleButton(ImageIcon icon) {
        super(icon);
        init();
    }


	void init() {
		// Swing's own rollover is switched off because hover is tracked in mouseOver and painted
		// in paint.
		this.setRolloverEnabled(false);
		setMargin(new Insets(2, 2, 2, 2));
        setFocusPainted(false);
		setBorderPainted(false);
		setContentAreaFilled(false);
		
		/*
		 * WAS IST MIT OPAQUE? SOLL DIE FLAECHE UNTER DEM BUTTON MITGEMALT
		 * WERDEN, UNS DANN FEHLT SICHTBARKEIT, BEI TRANSPARENT ABER KONTURBILDUNG
		 */
		setOpaque(false);
		// Preferred size is fixed at 20 by 20 whatever icon is set.
		this.setPreferredSize(new Dimension(20,20));

		addMouseListener(new NakedToggleButton_this_mouseAdapter(this));

	}

    void this_mouseEntered(MouseEvent e) {
		mouseOver = true;
		repaint();
		// Lets an outer component redraw together with the button when hover state changes.
		if (componentToRepaint != null) {
			componentToRepaint.repaint();
		}
	}

    void this_mouseExited(MouseEvent e) {
		mouseOver = false;
		repaint();
		if (componentToRepaint != null) {
			componentToRepaint.repaint();
		}
	}

	public void setComponentToRepaint(Component component) {
		this.componentToRepaint = component;
	}

	/**
	 * The background is filled before super.paint so the icon is drawn on top of it. Selected
	 * state takes precedence over hover.
	 */
	public void paint(Graphics g) {
		Graphics2D g2d = (Graphics2D)g;
		if (this.isSelected()) {
			Color backgroundColor = colorScheme.getSelectionBackground();
			if (darker) {
				backgroundColor = SwingXUtilities.getDarkerColor(backgroundColor, 1D);
			}
			g2d.setColor(backgroundColor);
		    g2d.fillRect(0, 0, this.getWidth(), this.getHeight());

		}
		else if (mouseOver) {
		    Color backgroundColor = colorScheme.getMouseOverBackground();
		    if (darker) {
		    	backgroundColor = SwingXUtilities.getDarkerColor(backgroundColor, 1D);
		    }
		    g2d.setColor(backgroundColor);
		    g2d.fillRect(0, 0, this.getWidth(), this.getHeight());
		}
		super.paint(g);
	}

	/**
	 * Takes effect at the next repaint; this method does not repaint by itself.
	 */
	public void setDarker(boolean bDarker) {
		this.darker = bDarker;
	}
}
