package com.jaltelio.form.view.components;

import com.jaltelio.form.view.FormFrame;

import javax.swing.JPanel;

/*************************************************************************
 * This class represents a JPanel to handle the display of attachments.
 * It keeps a reference to the form frame it belongs to.
 ************************************************************************/
public class AttachmentPanel extends JPanel{

    /**
     * Stays null until setFormFrame is called. AttachmentScrollPane uses it after a file drop to
     * refresh the form and its attachment thumbnails.
     */
    private FormFrame formFrame = null;

   /**
     * Called when the zoom factor changes; does nothing by default.
     * @param zoomFactor the integer value of the zoom factor
     */
    public void setZoomFactor(int zoomFactor){}

    public void setFormFrame(FormFrame formFrame){
        this.formFrame = formFrame;
    }//end setFormFrame**********************************************************

    public FormFrame getFormFrame(){
        return this.formFrame;
    }//end getFormFrame**********************************************************

}//end class******************************************************************
