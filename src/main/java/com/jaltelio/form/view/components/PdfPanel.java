/*
 * Renders one page of a PDF document into an image and paints it centred in this panel on a white
 * background. showPage chooses a zoom that fits the page into the current panel size, enlarges it
 * for higher preview quality, and stores the rendered image. paint then draws that image either as
 * it is or stretched to the panel. setZoomFactor resizes the panel in proportion to the page, and
 * its stored factor feeds the next showPage at high quality. The panel is its own image observer,
 * so imageUpdate uses the offsets stored by the last paint to repaint regions as image data
 * arrives.
 */
package com.jaltelio.form.view.components;

import com.jaltelio.flow.utilities.AttachmentUtilities;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

import org.icepdf.core.pobjects.Document;
import org.icepdf.core.pobjects.PDimension;

public class PdfPanel extends AttachmentPanel  implements ImageObserver, MouseListener, MouseMotionListener {
	
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());

	/** The current PDF page being displayed */
	private Image currentImage;

	/** The document being displayed */
	private Document pdfDocument;

	/** The page number being displayed */
	private int page;
	
	/**
	 * Percentage applied to the fit zoom in showPage at high preview quality and to the 800 px
	 * base width in setZoomFactor; 100 means no change.
	 */
	int zoomFactor=100;
	private double userZoom=1.0;
	
	/**
	 * Read once in init, so a later change to the global setting does not affect an existing
	 * panel.
	 */
	private int previewQuality=0;
	
	public PdfPanel(){
		try{
			init();
		}
		catch (Exception ex) {	
			new ErrorHandler(ex).show();
		}
	}

	private void init() throws Exception{
		setFocusable(true);
        addMouseListener(this);
        addMouseMotionListener(this);
        setBackground(Color.white);
        setSize(getPreferredSize());
        
        previewQuality = AttachmentUtilities.getInstance().getPdfPreviewQuality();
	}
	
	
    public synchronized void showPage(Document pdfDocument, int page) {

    	removeAll();
    	setLayout(new java.awt.BorderLayout());
    	
        this.pdfDocument = pdfDocument;
        this.page = page;

        // A null document or a negative page clears the image, so paint shows the placeholder text
        // instead.
        if (pdfDocument == null || page < 0) {
            currentImage = null;
            repaint();
            return;
        }
        
        Dimension size = getSize();
        // With no usable size there is nothing to fit the page into, so the method returns without
        // rendering and any earlier image stays in place.
        if (size.width <= 0 && size.height <= 0){
        	return;
        }

        //setting user zoom so the page fits into the panel
        PDimension pageSize = pdfDocument.getPageDimension(page, 0, 1.0f);
        // The fit zoom is the smaller of the two ratios so the whole page stays visible; e.g. a
        // 400x600 panel and a 612x792 page give 600/792=0.758 and 400/612=0.654, so 0.654 is used.
        double usersZoomY = size.height/pageSize.getHeight();
        double usersZoomX = size.width/pageSize.getWidth();
        userZoom = Math.min(usersZoomY, usersZoomX);
        
        //Increasing preview size when high quality is needed
        if(previewQuality > AttachmentUtilities.PDF_MID_QUALITY){
        	// Above mid quality the fit zoom is scaled by zoomFactor and then doubled, so with
        	// factor 100 the 0.654 above becomes 1.308 and paint scales the larger image down to
        	// the panel.
        	userZoom = userZoom * zoomFactor/100;
        	userZoom = 2 * userZoom;
        }
        
        try {
            // Renders the page with rotation 0 at the computed zoom; the result replaces the
            // previous image.
            currentImage = pdfDocument.getPageImage(page, 1, 2, 0, (float)userZoom);
        }
        catch (InterruptedException ex) {
            // Restores the interrupt flag so callers can still see it; currentImage then keeps its
            // previous value.
            Thread.currentThread().interrupt();
        }
        revalidate();
        repaint();

    }
    
    public void paint(Graphics g) {

        super.paint(g);
        Dimension size=getSize();

        // Fills the whole panel with the background colour first, covering whatever page was drawn
        // before.
        g.setColor(this.getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());

        if (currentImage == null) {
            g.setColor(Color.black);
            g.drawString("No page selected", getWidth() / 2 - 30, getHeight() / 2);
        } else {
            int imageWidth = currentImage.getWidth(null);
            int imageHeight = currentImage.getHeight(null);
            // The centring offsets are kept in fields because imageUpdate shifts its repaint
            // region by them.
            offx = (size.width - imageWidth) / 2;
            offy = (size.height - imageHeight) / 2;
                        
            //rescaling image doesn't make any sense if it is already drawn in the min size
            if(previewQuality<AttachmentUtilities.PDF_ADVANCED_QUALITY){
            	// Below advanced quality, an image that exactly fills one dimension and fits the
            	// other is drawn unscaled; every other image goes through drawScaledImage.
            	if((imageWidth==size.width && imageHeight<=size.height) || (imageHeight==size.height && imageWidth<=size.width))
            		g.drawImage(currentImage, offx, offy, this);
            	else
            		drawScaledImage(currentImage, size, g);
            }
            else{
                // Advanced quality always rescales, even when the image already fits.
                drawScaledImage(currentImage, size, g);
            }
        }
	}
    
    private void drawScaledImage(Image currentImage, Dimension size, Graphics g){

        BufferedImage bimage = new BufferedImage(currentImage.getWidth(null), currentImage.getHeight(null),BufferedImage.TYPE_INT_ARGB);
        Graphics2D bGr = bimage.createGraphics();
        bGr.drawImage(currentImage, 0, 0, null);
        bGr.dispose();
        // Scales to exactly the panel width and height, so the page's aspect ratio is not kept and
        // the centring offsets below are normally zero.
        Image scaledImage = bimage.getScaledInstance(size.width, size.height,Image.SCALE_SMOOTH);
        bimage=null;
        
        int imageWidth = scaledImage.getWidth(null);
        int imageHeight = scaledImage.getHeight(null);
        offx = (size.width - imageWidth) / 2;
        offy = (size.height - imageHeight) / 2;
        g.drawImage(scaledImage, offx, offy, this);
        scaledImage=null;
    }

    int offx, offy;
    public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
        Dimension size = getSize();
        // Repaints only the changed rectangle, shifted by the offsets used when the image was
        // drawn.
        if ((infoflags & (FRAMEBITS | ALLBITS)) != 0) {
            repaint(x + offx, y + offy, width, height);
        }
        // Returning false tells AWT that no more updates are wanted once the image is complete or
        // has failed.
        if ((infoflags & (ALLBITS | ERROR | ABORT)) != 0) {
            return false;

        }
        return true;

    }
    
    @Override
    public void setZoomFactor(int zoomFactor){
    	
    	this.zoomFactor=zoomFactor;
    	
    	if(pdfDocument!=null){
    		
    		int nWidth = 800;
    		// Integer arithmetic on the 800 px base, e.g. factor 150 gives 1200.
    		nWidth = nWidth * zoomFactor/100;
    		PDimension pDim = pdfDocument.getPageDimension(this.page, (float)userZoom);
    		// The height keeps the page's aspect ratio; a 612x792 page at width 1200 gives
    		// 1200*792/612 = 1552.9, truncated to 1552.
    		int nTargetHeight= (int)(pDim.getHeight()* nWidth/pDim.getWidth());

    		// The page is not re-rendered here; paint scales the existing image to the new size.
    		setSize(new Dimension(nWidth, nTargetHeight));

    		repaint();
    		
		}
    }
    
    public void mouseReleased(MouseEvent evt) {
    }
   	
    public void mouseClicked(MouseEvent evt) {
    }
   	
    public void mouseEntered(MouseEvent evt) {
    }
  	
    public void mouseExited(MouseEvent evt) {
    }
   	
    public void mouseMoved(MouseEvent evt) {
    }
    
    public void mousePressed(MouseEvent arg0) {
		
	}

	public void mouseDragged(MouseEvent evt) {
	}

}
