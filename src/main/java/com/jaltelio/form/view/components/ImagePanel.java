/*
 * Displays a single image in an attachment panel. The image is stretched over the panel's whole
 * size, and the panel width follows a base of 800 pixels scaled by a zoom percentage. Mouse
 * presses record their coordinates, and the other mouse handlers do nothing.
 */
package com.jaltelio.form.view.components;

import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.image.ImageObserver;

public class ImagePanel extends AttachmentPanel implements ImageObserver, MouseListener, MouseMotionListener
{
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	private Image currentImage = null;
	
	public ImagePanel() 
	{
		super();
		try {
			init();
		} catch(Exception ex) {
			new ErrorHandler(ex).show();
		}
	}
	
	private void init() throws Exception 
	{	
		setFocusable(true);
		addMouseListener(this);
		addMouseMotionListener(this);
		
		setBackground(Color.white);
		setSize(getPreferredSize());
		
		
	}
	
	public void showImage(Image image) 
	{
		currentImage = image;
		
		int nTargetWidth = 800;
		// Keeps the image aspect ratio at a fixed 800-pixel width; e.g. a 400 by 300 image gets a
		// preferred size of 800 by 600.
		int nTargetHeight = (image.getHeight(null) * 800) / image.getWidth(null);
		
		setPreferredSize(new Dimension(nTargetWidth, nTargetHeight));
		
		repaint();
		
	}

	int zoomFactor = 100;
	public void setZoomFactor(int zoomFactor) 
	{
		this.zoomFactor = zoomFactor;
		
		// Width scales 800 by percent, e.g. 150 gives 1200; height keeps the image aspect ratio, or is 100 with no image.
		int nTargetWidth = 800 * zoomFactor / 100;
		int nTargetHeight = 100;
		if(currentImage!=null)
			nTargetHeight = (currentImage.getHeight(null) * nTargetWidth) / currentImage.getWidth(null);
		
		// Sets the actual size rather than the preferred size, unlike showImage.
		setSize(new Dimension(nTargetWidth, nTargetHeight));	
		
		repaint();
	}


	public void mousePressed(MouseEvent evt) {
		// Remembers where the last press happened.
		downx = evt.getX();
		downy = evt.getY();
	}

	public void mouseReleased(MouseEvent evt) {
	}

	public void mouseClicked(MouseEvent evt) {
	}
	
	public void mouseEntered(MouseEvent evt) {
	}

	public void mouseExited(MouseEvent evt) {
	}

	int downx;
	int downy;
	
	AffineTransform currentXform;
	int offx, offy;
	public void mouseMoved(MouseEvent evt) {
	}
	public void mouseDragged(MouseEvent evt) {
	}


	public void paint(Graphics g) {
		super.paint(g);
		Dimension sz = getSize();    
		g.setColor(getBackground());
		// Clears the whole panel with the background colour before drawing, so an earlier image
		// never shows through.
		g.fillRect(0, 0, getWidth(), getHeight());
		if(currentImage==null) {
			g.setColor(Color.black);
			// Without an image, a placeholder string is drawn roughly centred.
			g.drawString("No page selected",
						 getWidth()/2-30,getHeight()/2);
			return;
		}

		// Draws the image scaled to the panel's current size, with this panel as the observer that
		// repaints as image data arrives.
		g.drawImage(currentImage, 0,0,sz.width,sz.height,this);
		
	}
    
}
