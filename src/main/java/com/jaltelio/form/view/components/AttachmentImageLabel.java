/*
 * Shows an attachment image as a label icon scaled to a requested width, with a gradient border
 * that turns orange while selected and an optional page number painted in the lower right corner.
 * Callers store the full-size image with setImage and then call adjustSize with a target width.
 * adjustSize derives a proportional height, sets the preferred size and hands off to
 * adjustIconSize, which builds the scaled icon. The border colours come from the color scheme
 * looked up when the label is created, and paint draws the page number on top of the label's
 * normal painting.
 */
package com.jaltelio.form.view.components;

import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.PredefinedColors;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.SwingXUtilities;
import com.jaltelio.swingx.common.GradientBorder;
import com.jaltelio.swingx.common.icon.ImageWrapperResizableIcon;
import com.jaltelio.swingx.translator.Translator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

/****************************************************************************
 * This class represents a label showing an attachment image with an
 * optional page number and a selection border.
 *****************************************************************************/
public class AttachmentImageLabel extends JLabel{

    /**
     * Looked up once per label from the current GUI setting, so every border this label builds
     * uses the scheme chosen at construction.
     */
    private ColorScheme colorScheme =SchemeManager.getInstance().
                                      getColorScheme(GUIsettings.getColorScheme());
    private Translator translator = Translator.getInstance();    
    /**
     * The value -1 means no page number; paint draws the number only for values of 0 or more.
     */
    private int pageNumber = -1;
    private boolean isSelected = false;

    /**
     * Full-size source image; each scaled icon is computed from it, so every resize starts from
     * the original pixels.
     */
    private BufferedImage rawImage = null;
    
    public AttachmentImageLabel() {
        super();
        try {
            init();
        }catch(Exception ex){
            new ErrorHandler(ex).show();
        }
    }//end constructor***********************************************************

    /**
     * The label starts in the unselected look, the same darker-to-background gradient that
     * setSelected(false) applies.
     */
    private void init() throws Exception{
        Color startColor = SwingXUtilities.getDarkerColor(colorScheme.getDesktopBackground());
        Color endColor   = colorScheme.getDesktopBackground();
        setBorder(new GradientBorder(startColor, endColor, 4));        
        addComponentListener(new ComponentListener(){
            public void componentHidden(ComponentEvent event){}
            public void componentMoved(ComponentEvent event){}
            public void componentResized(ComponentEvent event){
                int nNewWidth = AttachmentImageLabel.this.getWidth();
            }
            public void componentShown(ComponentEvent event){}
        });    
    }//end init******************************************************************  

    public void setPageNumber(int pageNumber){
        this.pageNumber = pageNumber;
    }

    public int getPageNumber(){
        return pageNumber;
    }

    /**
     * Replaces the border on every call; selected starts from orange, unselected from the darker
     * background, and both fade into the desktop background with the same 4 argument.
     */
    public void setSelected(boolean selected){
        this.isSelected  = selected;
        if (selected) {
            Color startColor = PredefinedColors.COLOR_ORANGE.getColor();
            Color endColor   = colorScheme.getDesktopBackground();
            setBorder(new GradientBorder(startColor, endColor, 4));
        }else{                                     
            Color startColor = SwingXUtilities.getDarkerColor(colorScheme.getDesktopBackground());
            Color endColor   = colorScheme.getDesktopBackground();
            setBorder(new GradientBorder(startColor, endColor, 4));

        }
    }//end setSelected***********************************************************

    public boolean isSelected(){
        return this.isSelected;
    }

    /**
     * Only stores the image; the icon and size stay unchanged until adjustSize is called.
     */
    public void setImage(BufferedImage image){
        this.rawImage = image;
    }

    public BufferedImage getImage(){
        return this.rawImage;
    }

    /**
     * Width drives the layout and the height keeps the image's aspect ratio in integer arithmetic,
     * e.g. an 800x600 image at width 200 gives 600*200/800 = 150. Without an image only revalidate
     * runs.
     */
    public void adjustSize(int nWidth){
        if (rawImage != null){
            try {
                int newHeight = getHeight();
                int nHeight = rawImage.getHeight();
                newHeight = nHeight*nWidth/(rawImage.getWidth());
                setPreferredSize(new Dimension(nWidth, newHeight));
                adjustIconSize(nWidth);
            }catch(Exception ex){
                new ErrorHandler(ex).show();
            }
        }
        revalidate();
    }//end adjustSize**************************************************************

    /**
     * Expects rawImage to be set; adjustSize calls it only after its null check. Shrinking (target
     * width at most the raw width) goes through ImageWrapperResizableIcon, while enlarging uses
     * AWT smooth scaling wrapped in an ImageIcon.
     */
    public void adjustIconSize(int nWidth) throws Exception{
        int nRawHeight = rawImage.getHeight();
        int nRawWidth  = rawImage.getWidth();
        int newHeight = nRawHeight*nWidth/nRawWidth;
        Icon newIcon = null;
        if (nWidth <= nRawWidth){//make a smaller image
            newIcon = ImageWrapperResizableIcon.getIcon(rawImage, new Dimension(nWidth, newHeight));
        }else{
            newIcon = new ImageIcon(rawImage.getScaledInstance(nWidth, newHeight, BufferedImage.SCALE_SMOOTH));
        }
        setIcon(newIcon);
        revalidate();
    }//end adjustIconSize**********************************************************

    /**
     * The number is drawn after the normal label painting so it sits over the icon, 35 pixels left
     * of the right edge and 10 above the bottom, in semi-transparent orange.
     */
    public void paint(Graphics g){
        super.paint(g);
        if (pageNumber > -1){
            Graphics2D g2d = (Graphics2D)g;
            g2d.setFont(GUIsettings.getSystemFontBold());
            g2d.setColor(new Color(255, 100, 0, 200));
            int startX = getWidth()-35;
            int startY = getHeight()-10;
            g2d.drawString(String.valueOf(pageNumber), startX, startY);
        }
    }//end paint******************************************************************

}
