/*
 * Holds one named, numbered color scheme as a set of Color slots for backgrounds, foregrounds,
 * hover, selection, windows, controls, tables, lists, desktop and ribbon, plus a flag for
 * undecorated windows. Each slot is filled only through its setter and stays null until then. The
 * same object also resolves SVG icons and images by file name. getSvgIcon and
 * getSynchronousLoadingSvgImage work only after setSvgIconGeneratorClass has supplied a class, and
 * return null before that. getWhiteSvgIcon reads from the white SvgImage package with no generator
 * class, while getSynchronousLoadingWhiteSvgImage reads from that package but still returns null
 * when no generator class is set.
 */
package com.jaltelio.swingx.ColorScheme;

import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.image.svg.office.SvgImage;
import com.jaltelio.swingx.svg.SvgBatikResizableIcon;
import com.jaltelio.swingx.svg.SynchronousLoadingSvgIcon;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.lang.reflect.Method;
import java.net.URL;

public class ColorScheme {

    /**
     * Number of the scheme; it is 0 until setNumber is called, so schemes that were never numbered
     * all share 0.
     */
    protected int nNumber = 0;
    /**
     * Display name, which starts empty rather than null, so toString never returns null unless
     * setName(null) is called.
     */
    protected String sName = new String();
    
    /**
     * Plain flag with no effect inside this class; code that reads isUndecorated decides what it
     * means for windows.
     */
    protected boolean undecorated = false;
    
    /**
     * Every Color slot below starts null, and its getter returns null until the matching setter
     * runs, so callers must handle a missing color.
     */
    protected Color backgroundColor1 = null;    
    protected Color backgroundColor2 = null;
    protected Color backgroundColor3 = null;
    protected Color backgroundColor4 = null;

    protected Color foregroundColor1 = null;
    protected Color foregroundColor2 = null;
    protected Color foregroundColor3 = null;
    protected Color foregroundColor4 = null;
    
    protected Color lightBackgroundColor1 = null;
    protected Color lightBackgroundColor2 = null;
    protected Color lightBackgroundColor3 = null;
    protected Color lightBackgroundColor4 = null;
    
    protected Color mouseOverBackground = null;
    protected Color mouseOverForeground = null;
    
    protected Color selectionBackground = null;
    protected Color selectionForeground = null;
    
    protected Color windowBackground = null;
    protected Color windowForeground = null;

    protected Color controlBackgroundHighlighted = null;
    protected Color controlBackground = null;
    protected Color controlForeground = null;
    protected Color controlShadow = null;    
    protected Color controlDarkShadow = null;

    protected Color tableGridColor = null;

    protected Color borderColor = null;

    protected Color listSelectionBackground = null;
    protected Color listSelectionForeground = null;

    protected Color desktopBackground = null;
    protected Color minimizedPanelBackground = null;        
    
    protected Color tableCellBackground = null;
    protected Color tableCellForeground = null;
    protected Color tableCellSelectionBackground = null;
    protected Color tableCellSelectionForeground = null;
    protected Color tableCellFocusBackground = null;
    protected Color tableCellFocusForeground = null;
    
    protected Color ribbonBackground = null;        
    
    /**
     * Class used to look up SVG files; its instances must expose a public getSvg(String) returning
     * a URL, and its package is the base for relative resource names.
     */
    private Class iconGeneratorClass = null;

    public void setNumber(int nNumber) {
        this.nNumber = nNumber;
    }
    
    public int getNumber() {
        return nNumber;
    }

    public void setName(String sName) {
        this.sName = sName;
    }
    
    public String getName() {
        return sName;
    }

   
    public void setUndecorated(boolean undecorated) {
        this.undecorated = undecorated;
    }

    public boolean isUndecorated() {
        return undecorated;
    }
    
    public void setBackgroundColor1(Color backgroundColor1) {
        this.backgroundColor1 = backgroundColor1;
    }
    
    public Color getBackgroundColor1() {
        return backgroundColor1;
    }
    
    public void setBackgroundColor2(Color backgroundColor2) {
        this.backgroundColor2 = backgroundColor2;
    }
    
    public Color getBackgroundColor2() {
        return backgroundColor2;
    }

    public void setBackgroundColor3(Color backgroundColor3) {
        this.backgroundColor3 = backgroundColor3;
    }
    
    public Color getBackgroundColor3() {
        return backgroundColor3;
    }
    
    public void setBackgroundColor4(Color backgroundColor4) {
        this.backgroundColor4 = backgroundColor4;
    }
    
    public Color getBackgroundColor4() {
        return backgroundColor4;
    }

    public void setForegroundColor1(Color foregroundColor1) {
        this.foregroundColor1 = foregroundColor1;
    }
    
    public Color getForegroundColor1() {
        return foregroundColor1;
    }
    
    public void setForegroundColor2(Color foregroundColor2) {
        this.foregroundColor2 = foregroundColor2;
    }
    
    public Color getForegroundColor2() {
        return foregroundColor2;
    }

    public void setForegroundColor3(Color foregroundColor3) {
        this.foregroundColor3 = foregroundColor3;
    }
    
    public Color getForegroundColor3() {
        return foregroundColor3;
    }
    
    public void setForegroundColor4(Color foregroundColor4) {
        this.foregroundColor4 = foregroundColor4;
    }
    
    public Color getForegroundColor4() {
        return foregroundColor4;
    }

    public void setMouseOverBackground(Color mouseOverBackground) {
        this.mouseOverBackground = mouseOverBackground;
    }
    
    public Color getMouseOverBackground() {
        return mouseOverBackground;
    }
    
    public void setMouseOverForeground(Color mouseOverForeground) {
        this.mouseOverForeground = mouseOverForeground;
    }
    
    public Color getMouseOverForeground() {
        return mouseOverForeground;
    }

    public void setSelectionBackground(Color selectionBackground) {
        this.selectionBackground = selectionBackground;
    }
    
    public Color getSelectionBackground() {
        return selectionBackground;
    }
    
    public void setSelectionForeground(Color selectionForeground) {
        this.selectionForeground = selectionForeground;
    }
    
    public Color getSelectionForeground() {
        return selectionForeground;
    }

    public void setWindowBackground(Color windowBackground) {
        this.windowBackground = windowBackground;
    }
    
    public Color getWindowBackground() {
        return windowBackground;
    }
    
    public void setWindowForeground(Color windowForeground) {
        this.windowForeground = windowForeground;
    }
    
    public Color getWindowForeground() {
        return windowForeground;
    }

    public void setControlBackground(Color controlBackground) {
        this.controlBackground = controlBackground;
    }
    
    public Color getControlBackground() {
        return controlBackground;
    }
    
    public void setControlBackgroundHighlighted(Color controlBackgroundHighlighted) {
        this.controlBackgroundHighlighted = controlBackgroundHighlighted;
    }
    
    public Color getControlBackgroundHighlighted() {
        return controlBackgroundHighlighted;
    }
    
    public void setControlForeground(Color controlForeground) {
        this.controlForeground = controlForeground;
    }
    
    public Color getControlForeground() {
        return controlForeground;
    }

    public void setControlShadow(Color controlShadow) {
        this.controlShadow = controlShadow;
    }
    
    public Color getControlShadow() {
        return controlShadow;
    }
    
    public void setControlDarkShadow(Color controlDarkShadow) {
        this.controlDarkShadow = controlDarkShadow;
    }
    
    public Color getControlDarkShadow() {
        return controlDarkShadow;
    }

    public void setTableGridColor(Color tableGridColor) {
        this.tableGridColor = tableGridColor;
    }
    
    public Color getTableGridColor() {
        return tableGridColor;
    }

    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
    }
    
    public Color getBorderColor() {
        return borderColor;
    }

    /**
     * Unlike most setters here, the parameter name differs from the field, so no this. qualifier
     * is needed.
     */
    public void setListSelectionBackground(Color backgroundColor) {
        listSelectionBackground = backgroundColor;
    }

    public Color getListSelectionBackground() {
        return listSelectionBackground;
    }

    public void setListSelectionForeground(Color foregroundColor) {
        listSelectionForeground = foregroundColor;
    }

    public Color getListSelectionForeground() {
        return listSelectionForeground;

    }
    
    public void setDesktopBackground(Color backgroundColor) {
        desktopBackground = backgroundColor;
    }
    
    public Color getDesktopBackground() {
        return desktopBackground;
    }
    
    public void setMinimizedPanelBackground(Color minimizedPanelBackground) {
        this.minimizedPanelBackground = minimizedPanelBackground;
    }
    
    public Color getMinimizedPanelBackground() {
        return minimizedPanelBackground;
    }
    
    /**
     * Returns the name, so lists and combo boxes that render items through toString show the
     * scheme by its name.
     */
    public String toString() {
        return sName;
    }

    public void setTableCellBackground(Color tableCellBackground) {
        this.tableCellBackground = tableCellBackground;
    }

    public Color getTableCellBackground() {
        return tableCellBackground;
    }

    public void setTableCellForeground(Color tableCellForeground) {
        this.tableCellForeground = tableCellForeground;
    }

    public Color getTableCellForeground() {
        return tableCellForeground;
    }

    public void setTableCellSelectionBackground(Color tableCellSelectionBackground) {
        this.tableCellSelectionBackground = tableCellSelectionBackground;
    }

    public Color getTableCellSelectionBackground() {
        return tableCellSelectionBackground;
    }

    public void setTableCellSelectionForeground(Color tableCellSelectionForeground) {
        this.tableCellSelectionForeground = tableCellSelectionForeground;
    }

    public Color getTableCellSelectionForeground() {
        return tableCellSelectionForeground;
    }

    public void setTableCellFocusBackground(Color tableCellFocusBackground) {
        this.tableCellFocusBackground = tableCellFocusBackground;
    }

    public Color getTableCellFocusBackground() {
        return tableCellFocusBackground;
    }

    public void setTableCellFocusForeground(Color tableCellFocusForeground) {
        this.tableCellFocusForeground = tableCellFocusForeground;
    }

    public Color getTableCellFocusForeground() {
        return tableCellFocusForeground;
    }

    public void setRibbonBackground(Color ribbonBackground) {
        this.ribbonBackground = ribbonBackground;
    }

    public Color getRibbonBackground() {
        return ribbonBackground;
    }
    
    /**
     * Must be called before getSvgIcon or getSynchronousLoadingSvgImage, which otherwise return
     * null without trying to load anything.
     */
    public void setSvgIconGeneratorClass(Class iconGeneratorClass) {
        this.iconGeneratorClass = iconGeneratorClass;
    }
    
    /**
     * Creates a fresh generator instance on every call, asks it for the URL of fileName and builds
     * a resizable icon of the given initial size from that URL.
     */
    public SvgBatikResizableIcon getSvgIcon(String fileName, Dimension initialDimension) {        
        SvgBatikResizableIcon icon = null;
        // With no generator class the method skips loading and returns null rather than the
        // fallback icon.
        if (iconGeneratorClass != null) {
            try {
                Object[] arguments = new Object[1];
                // Class.newInstance needs an accessible no-argument constructor; if there is none,
                // the exception it throws leads to the fallback icon.
                Object instance = iconGeneratorClass.newInstance();
                // Looks the method up by reflection as a public getSvg taking exactly one String;
                // a missing method raises NoSuchMethodException and leads to the fallback.
                Method urlMethod = iconGeneratorClass.getMethod("getSvg", new Class[]{String.class});
                arguments[0] = fileName;
                URL url = (URL)urlMethod.invoke(instance, arguments);
                // The cast to URL fails with ClassCastException if getSvg returns any other type,
                // which the catch below also handles.
                icon = SvgBatikResizableIcon.getSvgIcon(url, initialDimension);
            }
            catch (Exception ex) {
                // Any failure in the lookup or in building the icon yields bomb.svg from the
                // office SvgImage package, so the caller gets a visible placeholder instead of
                // null.
                icon = SvgBatikResizableIcon.getSvgIcon(SvgImage.class.getResource("bomb.svg"), initialDimension);
            }
        }
        return icon;
    }

    
    /**
     * Needs no generator class: the file name is resolved as a resource of the white SvgImage
     * class, which relative names place in that class's package.
     */
    public SvgBatikResizableIcon getWhiteSvgIcon(String fileName, Dimension initialDimension) {
        SvgBatikResizableIcon icon = null;
        try {
            icon = SvgBatikResizableIcon.getSvgIcon(com.jaltelio.swingx.image.svg.white.SvgImage.class.getResource(fileName), initialDimension);
        }
        catch (Exception ex) {
            // Falls back to the same bomb.svg placeholder from the office package as getSvgIcon
            // does.
            icon = SvgBatikResizableIcon.getSvgIcon(SvgImage.class.getResource("bomb.svg"), initialDimension);
        }        
        return icon;
    }

    /**
     * Renders the SVG right away into a BufferedImage of initialDimension's width and height,
     * reading the file as a resource of the generator class.
     */
    public BufferedImage getSynchronousLoadingSvgImage(String fileName, Dimension initialDimension) {
        BufferedImage image = null;
        // Returns null when no generator class is set, without reporting anything.
        if (iconGeneratorClass != null) {
            try {
                // A relative fileName resolves against the generator class's package; a null
                // initialDimension fails inside the try and is reported like any other error.
                image = SynchronousLoadingSvgIcon.loadSvg(iconGeneratorClass.getResourceAsStream(fileName), initialDimension.width, initialDimension.height);
            }    
            catch (Exception ex) {
                // Failures are shown to the user through ErrorHandler, and the method then returns
                // null, so callers still need a null check.
                new ErrorHandler(ex).show();
            }    
        }
        return image;
    }

    
    /**
     * Same loading and error handling as getSynchronousLoadingSvgImage, but the stream comes from
     * the white SvgImage class.
     */
    public BufferedImage getSynchronousLoadingWhiteSvgImage(String fileName, Dimension initialDimension) {
        BufferedImage image = null;
        // The generator class is only tested here, not used, so this method still returns null
        // while no generator class is set.
        if (iconGeneratorClass != null) {
            try {
                image = SynchronousLoadingSvgIcon.loadSvg(com.jaltelio.swingx.image.svg.white.SvgImage.class.getResourceAsStream(fileName), initialDimension.width, initialDimension.height);
            }    
            catch (Exception ex) {
                new ErrorHandler(ex).show();
            }    
        }
        return image;
    }
    
}
