/*
 * Paints a BufferedImage at the top-left corner, scaled to the panel while keeping its aspect
 * ratio; setImage does not repaint by itself.
 */
package com.jaltelio.form.view.components.raw;

import java.awt.Graphics;
import java.awt.SystemColor;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class ImagePanel extends JPanel
{
	private BufferedImage image = null;
	
	public ImagePanel()
	{
		setBackground(SystemColor.window);
	}
	
	public void setImage(BufferedImage image)
	{
		this.image = image;
	}
	
	@Override
	public void paint(Graphics g)
	{
		super.paint(g);
		
		if (image != null)
		{
			int nX = this.getWidth();
			int nY = this.getHeight();
			
			// For example, a 280x280 panel and a 400x200 image give nY = 280*200/400 = 140, so the
			// image is drawn at 280x140.
			if (image.getWidth() > image.getHeight())
			{
				//*** Compute from width ***
				nY = (nX * image.getHeight()) / image.getWidth();
			}
			else
			{
				//*** Compute from height ***
				nX = (nY * image.getWidth()) / image.getHeight();
			}
			
			g.drawImage(image, 0, 0, nX, nY, this);
		}
	}
}
