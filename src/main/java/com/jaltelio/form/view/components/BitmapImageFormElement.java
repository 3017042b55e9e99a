/*
 * Draws a bitmap image, decoded from byte data supplied as an element property, at a percent scale
 * with left, right or centred horizontal alignment. applyProperty handles the image, alignment and
 * scale properties and keeps the preferred size equal to the scaled image size. paint draws the
 * image at the top of the element using that same scaled size.
 */
package com.jaltelio.form.view.components;

import com.jaltelio.form.model.ElementProperty;
import com.jaltelio.swingx.ErrorHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

/******************************************************************************
 * This class represents a graphical element for display of bitmap images
 *****************************************************************************/
public class BitmapImageFormElement extends BasicFormElement {
    private static int ALIGNMENT_LEFT = 0;
    private static int ALIGNMENT_RIGHT = 1;
    private static int ALIGNMENT_CENTER = 2;
    
    /**
     * Decoded image; it is null after missing, empty or undecodable data, and then paint draws
     * only the superclass content.
     */
    private BufferedImage image = null;
    private String imageFile = null;
    private int nAlignment = ALIGNMENT_LEFT;
    /**
     * Percent scale shared by the preferred size and painting; 100 draws the image at its pixel
     * size.
     */
    private int nScale = 100;

    public BitmapImageFormElement() {
        super();
        try {
            init();
        }catch (Exception ex){
            new ErrorHandler(ex).show();
        }//end try
    }//end constructor**********************************************************

   /**
    * Initialization of the containing panel with the necessary GUI elements.
    */
    private void init() {
        this.setMinimumSize(new Dimension(10,10));
        this.setLayout(new BorderLayout());
        registerMouseAdapter();
        this.setFocusable(false);
    }//end init******************************************************************  

    /**
     * Property names are case-sensitive and null values are ignored, which keeps the previous
     * state. Image and scale may arrive in either order, because each recomputes the preferred
     * size from the other's current value.
     */
    @Override
    void applyProperty(ElementProperty property){
        String sName = property.getName();
        Object value = property.getValue();
        if (value != null){
            if (sName.equals("image")){
                try{
                    byte[] imageData = null;
                    // The value is either raw bytes or an array holding the bytes first and the
                    // file name second; any other shape fails the cast and leaves image null.
                    if (property.getValue() instanceof byte[]){//plain image data
                        imageData = (byte[])property.getValue();
                    }else{//image data together with a filename
                        Object[] valueArray = (Object[])property.getValue();
                        imageData = (byte[])valueArray[0];
                        imageFile = (String)valueArray[1];
                    }
                    // Empty data clears the image and shrinks the element to 20x20; a read failure
                    // or an unreadable format also clears the image but keeps the earlier
                    // preferred size.
                    if (imageData.length > 0){
                        image = ImageIO.read( new ByteArrayInputStream(imageData));
                    }else{
                        image = null;
                        this.setPreferredSize(new Dimension(20, 20));
                    }
                }catch(Exception ignore){
                    image = null;
                }
                if (image != null){
                    // For example, a 200x100 image at scale 50 prefers 100x50.
                    this.setPreferredSize(new Dimension(nScale*image.getWidth()/100,
                                                        nScale*image.getHeight()/100));
                }
                repaint();
            }else if (sName.equals("alignment")){
                // Matching ignores case; values other than left, right and center keep the current
                // alignment.
                if (((String)value).toLowerCase().equals("left")){
                    nAlignment = ALIGNMENT_LEFT;
                }else if (((String)value).toLowerCase().equals("right")){
                    nAlignment = ALIGNMENT_RIGHT;
                }
                if (((String)value).toLowerCase().equals("center")){
                    nAlignment = ALIGNMENT_CENTER;
                }
            }else if (sName.equals("scale")){
                String sScale = (String)value;
                try{
                    // A scale that is not an integer falls back to 100.
                    nScale = new Integer(sScale).intValue();
                }catch(Exception ignore){
                    nScale = 100;
                }
                if (image != null){
                    this.setPreferredSize(new Dimension(nScale*image.getWidth()/100,
                                                        nScale*image.getHeight()/100));
                }
            }
        }
    }//end applyProperty*********************************************************

    @Override
    public void paint(Graphics g){
        super.paint(g);
        if (image != null){
            int nImageWidth = nScale*image.getWidth()/100;
            int nImageHeight = nScale*image.getHeight()/100;
            int nX = 0;
            int nY = 0;
            // Right alignment puts the image's right edge on the panel's, and centring splits the
            // spare width, e.g. a panel 300 wide and an image 100 wide give x 200 or 100. A panel
            // narrower than the image gives a negative x, so the image's left part is cut off; the
            // top is always at y 0.
            if (nAlignment != ALIGNMENT_LEFT){
                int nPanelWidth = this.getWidth();
                if (nAlignment == ALIGNMENT_RIGHT){
                    nX = nPanelWidth - nImageWidth;
                }else if (nAlignment == ALIGNMENT_CENTER){
                    nX = (nPanelWidth - nImageWidth)/2;
                }
            }
            g.drawImage(image, nX, 0, nImageWidth, nImageHeight, this);
        }
    }
}
