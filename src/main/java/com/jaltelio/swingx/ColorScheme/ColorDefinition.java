package com.jaltelio.swingx.ColorScheme;

import java.awt.Color;

/**
 * A colour with its display name; colours mixed from red, green and blue have no name.
 */
public class ColorDefinition {
    private String sName;
    private Color color;

    public ColorDefinition(String sName, Color color) {
        this.sName = sName;
        this.color = color;
    }

    /**
     * Each component must be 0 to 255, else the Color constructor throws; the name stays null.
     */
    public ColorDefinition(int nRed, int nGreen, int nBlue) {
        this(null, new Color(nRed, nGreen, nBlue));
    }

    public String getName() {
        return sName;
    }

    public Color getColor() {
        return color;
    }

}
