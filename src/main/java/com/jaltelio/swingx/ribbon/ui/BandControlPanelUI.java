package com.jaltelio.swingx.ribbon.ui;

import javax.swing.plaf.PanelUI;

/**
 * Look and feel delegate for the control panel inside a ribbon band.
 */
public abstract class BandControlPanelUI extends PanelUI {
    /**
     * Returns the layout gap (in pixels) of a ribbon band control panel.
     * 
     * @return The layout gap (in pixels).
     */
    abstract public int getLayoutGap();
}
