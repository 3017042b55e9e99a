/*
 * A JScrollPane whose clear, zoom and rotation setters do nothing, while getRotation always
 * returns -1.
 */
package com.jaltelio.form.view.components;

import javax.swing.JScrollPane;

public class ContentScrollPane extends JScrollPane {

    public ContentScrollPane() {
        super();
    }
      
    public void clear() {
        
    }
    
    public void setZoomFactor(int zoomFactor) {
        
    }
    
    public void setRotation(int nValue) {

    }

    public int getRotation() {
        return -1;
    }

}
