package com.jaltelio.swingx;

import com.jaltelio.swingx.common.icon.ImageWrapperResizableIcon;
import com.jaltelio.swingx.image.MyImage;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Panel that paints one image from the resources next to MyImage at offset 2,2.
 */
public class GIFJPanel extends JPanel {
	
	private String sImage = new String("");
	
	public void setImage(String sImage) {
		this.sImage = sImage;
	}
	
	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		
		 /*
		 * Creates the icon; if the path is invalid, the icon stays empty.
		 */
		Icon animatedIcon = null;
		try {
			// GIFs load as ImageIcon so animation is kept; other formats are scaled to 36x36.
			if(sImage.toLowerCase().endsWith("gif")) {
				animatedIcon = new ImageIcon(MyImage.class.getResource(sImage));	
			} else {
				animatedIcon = ImageWrapperResizableIcon.getIcon(MyImage.class.getResource(sImage), new Dimension(36,36));
			}
		} catch(Exception e) {}
		
		/*
		 * This is where you set the location of the icon. The parameters values are horizontal and vertical axis respectfully.
		 */
		
		if (animatedIcon != null) {
			animatedIcon.paintIcon(this, g, 2, 2);
		}
	}
}
