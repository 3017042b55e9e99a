/*
 * Fixed palette of 22 named colors, each a ColorDefinition pairing a label with an RGB Color.
 * getPredefinedColors returns them in a new Vector built on every call, in a fixed order. Each
 * base color comes directly before its light variant, and white, black, three grays and sand
 * follow at the end.
 */
package com.jaltelio.swingx.ColorScheme;

import java.awt.Color;
import java.util.Vector;

public class PredefinedColors {

    /**
     * The constants are public static but not final, so any code can replace them and change what
     * later calls to getPredefinedColors return.
     */
    public static ColorDefinition COLOR_RED = new ColorDefinition("rot", new Color(180, 30, 30));
    public static ColorDefinition COLOR_LIGHTRED = new ColorDefinition("hellrot", new Color(255, 145, 130));

    public static ColorDefinition COLOR_GREEN = new ColorDefinition("grün", new Color(0, 155, 0));
    public static ColorDefinition COLOR_LIGHTGREEN = new ColorDefinition("hellgrün", new Color(145, 255, 130));

    public static ColorDefinition COLOR_BLUE = new ColorDefinition("blau", new Color(0, 0, 155));
    public static ColorDefinition COLOR_LIGHTBLUE = new ColorDefinition("hellblau", new Color(130, 145, 255));

    public static ColorDefinition COLOR_YELLOW = new ColorDefinition("gelb", new Color(255, 200, 0));
    public static ColorDefinition COLOR_LIGHTYELLOW = new ColorDefinition("hellgelb", new Color(255, 255, 145));

    /**
     * The cyan entry mixes green and blue, for example (0, 130, 200), instead of the pure (0, 255,
     * 255).
     */
    public static ColorDefinition COLOR_CYAN = new ColorDefinition("cyan", new Color(0, 130, 200));
    public static ColorDefinition COLOR_LIGHTCYAN = new ColorDefinition("hellcyan", new Color(145, 255, 255));

    public static ColorDefinition COLOR_ORANGE = new ColorDefinition("orange", new Color(255, 130, 0));
    public static ColorDefinition COLOR_LIGHTORANGE = new ColorDefinition("hellorange", new Color(255, 200, 100));

    public static ColorDefinition COLOR_MAGENTA = new ColorDefinition("magenta", new Color(255, 0, 150));
    public static ColorDefinition COLOR_LIGHTMAGENTA = new ColorDefinition("hellmagenta", new Color(255, 145, 255));

    public static ColorDefinition COLOR_VIOLETT = new ColorDefinition("violett", new Color(150, 0, 150));
    public static ColorDefinition COLOR_LIGHTVIOLETT = new ColorDefinition("hellviolett", new Color(225, 145, 225));

    public static ColorDefinition COLOR_WHITE = new ColorDefinition("weiß", new Color(255, 255, 255));

    public static ColorDefinition COLOR_BLACK = new ColorDefinition("schwarz", new Color(0, 0, 0));

    /**
     * The three grays step by 50 per channel: dark 100, normal 150, light 200.
     */
    public static ColorDefinition COLOR_GRAY = new ColorDefinition("grau", new Color(150, 150, 150));
    public static ColorDefinition COLOR_LIGHTGRAY = new ColorDefinition("hellgrau", new Color(200, 200, 200));
    public static ColorDefinition COLOR_DARKGRAY = new ColorDefinition("dunkelgrau", new Color(100, 100, 100));

    public static ColorDefinition COLOR_SAND = new ColorDefinition("sandfarben", new Color(235, 220, 185));

    /**
     * This is an instance method although it reads only static fields, so callers must create a
     * PredefinedColors object first. It adds all 22 constants in declaration order, so an entry's
     * index is stable, for example 0 for red and 21 for sand. Each call returns a new Vector, so
     * changing the returned list does not affect later calls.
     */
    public Vector getPredefinedColors() {
        Vector vColors = new Vector();
        vColors.add(COLOR_RED);
        vColors.add(COLOR_LIGHTRED);
        vColors.add(COLOR_GREEN);
        vColors.add(COLOR_LIGHTGREEN);
        vColors.add(COLOR_BLUE);
        vColors.add(COLOR_LIGHTBLUE);
        vColors.add(COLOR_YELLOW);
        vColors.add(COLOR_LIGHTYELLOW);
        vColors.add(COLOR_CYAN);
        vColors.add(COLOR_LIGHTCYAN);
        vColors.add(COLOR_ORANGE);
        vColors.add(COLOR_LIGHTORANGE);
        vColors.add(COLOR_MAGENTA);
        vColors.add(COLOR_LIGHTMAGENTA);
        vColors.add(COLOR_VIOLETT);
        vColors.add(COLOR_LIGHTVIOLETT);
        vColors.add(COLOR_WHITE);
        vColors.add(COLOR_BLACK);
        vColors.add(COLOR_GRAY);
        vColors.add(COLOR_LIGHTGRAY);
        vColors.add(COLOR_DARKGRAY);
        vColors.add(COLOR_SAND);
        return vColors;
    }

}
