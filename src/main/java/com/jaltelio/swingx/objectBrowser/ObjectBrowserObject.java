/*
 * Holds the data for one entry in the object browser: an ID, a title, a subtitle, a type, small
 * and large icons with defaults, and a Vector of attached data objects. The list renderers read
 * the title, subtitle and icon getters. Each icon getter returns the explicitly set icon when it
 * is non-null and otherwise the default icon obtained from MyImage when the object is constructed.
 */
package com.jaltelio.swingx.objectBrowser;

import com.jaltelio.swingx.image.MyImage;

import java.util.Vector;

import javax.swing.Icon;

/**
 * Klasse zum arbeiten mit dem ObjectBrowser
 *
 */
public class ObjectBrowserObject {
    
    protected int       nID			= 0;
    /**
     * Title, subtitle and type start as empty strings rather than null; the setters accept null,
     * and the extended renderer treats a null subtitle like an empty one.
     */
    protected String    sTitle		= new String();
    protected String    sSubtitle	= new String();
    protected String    sType		= new String();
    
    /**
     * setDataVector replaces this reference itself, so later add and remove calls act on the
     * caller's Vector.
     */
    protected Vector    dataVector	= new Vector();
    
    protected Icon      smallIcon	= null;
    protected Icon      largeIcon	= null;
    
    /**
     * Each instance fetches its own default icons through MyImage at construction;
     * setDefaultSmallIcon and setDefaultLargeIcon override them per object.
     */
    protected Icon      defaultSmallIcon	= MyImage.getImageIcon("defaultObjectSmall.gif");
    protected Icon      defaultLargeIcon	= MyImage.getImageIcon("defaultObjectLarge.gif");
    
    public ObjectBrowserObject() {
    }
    
    public void setID(int nID) {
        this.nID = nID;
    }
    
    public int getID() {
        return this.nID;
    }
    
    public void setTitle(String sTitle) {
        this.sTitle	= sTitle;
    }
    
    public String getTitle() {
        return this.sTitle;
    }
    
    public void setSubtitle(String sSubtitle) {
        this.sSubtitle = sSubtitle;
    }
    
    public String getSubtitle() {
        return this.sSubtitle;
    }
    
    public void setType(String sType) {
        this.sType = sType;
    }
    
    public String getType() {
        return this.sType;
    }
    
    public void setSmallIcon(Icon smallIcon) {
        this.smallIcon = smallIcon;
    }
    
    public void setDefaultSmallIcon(Icon defaultSmallIcon) {
    	this.defaultSmallIcon	= defaultSmallIcon;
    }
    
    /**
     * The explicit icon wins when it is non-null; setting it back to null makes the default
     * visible again.
     */
    public Icon getSmallIcon() {
    	if(this.smallIcon!=null) {
    		return this.smallIcon;
    	} else {
    		return this.defaultSmallIcon;
    	}
    }
    
    public void setLargeIcon(Icon largeIcon) {
        this.largeIcon = largeIcon;
    }
    
    public void setDefaultLargeIcon(Icon defaultLargeIcon) {
    	this.defaultLargeIcon	= defaultLargeIcon;
    }
    
    public Icon getLargeIcon() {
    	if(this.largeIcon!=null) {
    		return this.largeIcon;
    	} else {
    		return this.defaultLargeIcon;
    	}
    }
    
    public void setDataVector(Vector dataVector) {
        this.dataVector = dataVector;
    }
    
    public Vector getDataVector() {
        return this.dataVector;
    }
    
    public void addObjectToDataVector(Object object) {
        this.dataVector.addElement(object);
    }
    
    /**
     * Index-based insert, remove and get follow Vector's rules, so an index outside the valid
     * range throws ArrayIndexOutOfBoundsException.
     */
    public void addObjectToDataVector(int nIndex, Object object) {
        this.dataVector.add(nIndex, object);
    }
    
    /**
     * Removes only the first element equal to the argument by equals, and silently does nothing if
     * there is none.
     */
    public void removeObjectFromDataVector(Object object) {
        this.dataVector.removeElement(object);
    }
    
    public void removeObjectFromDataVector(int nIndex) {
        this.dataVector.remove(nIndex);
    }
    
    public Object getDataObject(int nIndex) {
        return this.dataVector.get(nIndex);
    }
}
