/*
 * Draws a folder symbol as a Swing icon, either open or closed, filled with a colour taken from a
 * hex string or from a short name ending in .png, and for some folder types it lays a second small
 * picture over the folder's lower right part. The constructor settles the colour string once.
 * paintIcon renders everything into an ARGB bitmap on first use and afterwards only copies that
 * bitmap, while setDimension changes the size and drops the bitmap so the next paint renders
 * again. Rendering runs paint, then one of the two folder outlines, then at most one overlay, so
 * an overlay lies on top of the folder. Each drawing method scales the shared Graphics2D by the
 * same factor and restores the transform it found before returning, which keeps the scales from
 * compounding from one call to the next.
 */
package com.jaltelio.flow.view;

import com.jaltelio.form.model.workflow.ExsoFormFolderObject;
import com.jaltelio.swingx.common.icon.ResizableIcon;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.LinkedList;

import javax.swing.Icon;

/**
 * Holds size, colour, open state, folder type and attribute flag as per-object state. width,
 * height and the cached bitmap are what setDimension and paintIcon change after construction. One
 * instance can be painted at any number of places, because paintIcon takes the position as
 * arguments and the bitmap does not depend on it.
 */
public class ExsoFormFolderIcon implements Icon, ResizableIcon {
    
    /**
     * Icon size in pixels. Both values are reported through getIconWidth and getIconHeight, and
     * paintIcon uses them as the bitmap size and to work out the drawing scale. They must be above
     * zero by the first paint, because BufferedImage rejects a zero or negative size with
     * IllegalArgumentException.
     */
    private int width, height;
    /**
     * Colour string handed to Color.decode on every render. The constructor sets it to one of four
     * things: the personal-folder green, the #3355ff default, a translated .png name, or the
     * caller's own #-prefixed value. A string that Color.decode cannot parse does not fail the
     * paint, because each folder method catches the exception and fills with #3355ff instead.
     */
    private String hexColor;
    /**
     * Chooses the outline in paint: true gives the open folder path and false the closed one. It
     * is fixed at construction and has no setter, so showing the other state takes a second icon
     * object.
     */
    private boolean isOpen;
    /**
     * Folder kind. The constructor compares it with ExsoFormFolderObject.TYPE_PERSONAL_FOLDER to
     * force the colour, and paint uses it to pick the overlay. TYPE_FOLDER and TYPE_VIEW may get
     * the flow picture, TYPE_PERSONAL_FOLDER gets the grey circle picture, and any other value
     * gets none. The initial 0 is always overwritten by the constructor.
     */
    private int folderType = 0;
    /**
     * Plain integer compared by equality, not treated as a bit set. paint only asks whether it
     * equals 1, and only for TYPE_FOLDER and TYPE_VIEW, so a value such as 3 counts as "not 1"
     * even though its low bit is set.
     */
    private int attributes;
    /**
     * Cached rendering at the current width and height, or null when a render is due. It is
     * created on the first paintIcon and set back to null by setDimension, and nothing else clears
     * it. Any new setter for colour, state or type must therefore also null it, or the old picture
     * keeps being copied.
     */
    private BufferedImage image;
    
    /**
     * Public values for the attributes argument: 0, 1 and 2. paint compares attributes with the
     * literal 1, which equals the initial value of ATTRIBUTE_SERVER. ATTRIBUTE_LOCAL therefore
     * leads to no flow overlay.
     */
    public static int ATTRIBUTE_LOCAL = 0;
    /**
     * Value 1 is the only attributes value that paint reacts to, through its literal comparison.
     */
    public static int ATTRIBUTE_SERVER = 1;
    /**
     * Value 2 is passed through like any other value, and no paint branch tests for it. Personal
     * folders get their overlay from folderType, not from this flag.
     */
    public static int ATTRIBUTE_PERSONAL = 2;
    
    /**
     * Stores everything in one step and resolves the colour once, in this order. A personal folder
     * overrides whatever colour was passed. Then a null or empty string becomes #3355ff, a string
     * without a leading # is translated as a .png name, and anything else is kept. For example,
     * (16, 16, "folder_b.png", false, TYPE_FOLDER, 1) stores #3E9BD5. The same call with
     * TYPE_PERSONAL_FOLDER stores #A1C057 and never reaches translateColor.
     */
    public ExsoFormFolderIcon(int width, int height, String hexColor, boolean isOpen, int folderType, int attributes) {
        // Sizes are not checked here. A zero or negative value only fails later, when paintIcon
        // creates the bitmap.
        this.width = width;
        this.height = height;
        //Als eigener Folder: Immer grün!
        if(folderType == ExsoFormFolderObject.TYPE_PERSONAL_FOLDER){
            // Overwrites the parameter, not the field. The green value then flows through the
            // checks below and, since it starts with #, is stored unchanged.
            hexColor = "#A1C057";
        }
        //hier alle alten Farben aus dem Zeigebaum ersetzen!
        if(hexColor == null || hexColor.length() == 0){
            // A missing colour falls back to the same #3355ff that the folder methods use when
            // decoding fails, so both cases look alike.
            this.hexColor = "#3355ff";
        } else {
            // Only the first character is tested. A string such as #zzzzzz is stored as given, and
            // its validity is found out only at paint time by Color.decode.
            if(!hexColor.startsWith("#")){
                // Any string without a leading # goes through translateColor, including a
                // six-digit hex value written without the #. Such a value is not read as a colour
                // code; only a name ending in .png is mapped to a colour.
                this.hexColor = translateColor(hexColor);
            } else {
                // Kept exactly as passed, whatever the case of the digits, since Color.decode
                // accepts both upper and lower hex digits.
                this.hexColor = hexColor;
            }
        }
        // The remaining arguments are stored without validation. paint compares folderType and
        // attributes with fixed values, and unknown values simply draw the bare folder with no
        // overlay.
        this.isOpen = isOpen;
        // Stored after the colour was already resolved from the same value. With no setter, the
        // colour choice and the overlay choice always agree for one object.
        this.folderType = folderType;
        // attributes only has an effect together with TYPE_FOLDER or TYPE_VIEW.
        this.attributes = attributes;
    }
    
    /**
     * The cached bitmap is dropped, so the next paint renders it again at the new size.
     */
    public void setDimension(Dimension dimension) {
        // Neither dimension is checked. A Dimension with zero width or height is accepted here,
        // and it only makes the next paintIcon throw when the bitmap is created.
        this.width = dimension.width;
        this.height = dimension.height;
        this.image = null;
    }
    
    @Override()
    public int getIconHeight() {
        // Components that show the icon read this value and getIconWidth for their layout.
        // setDimension changes both values without notifying anyone.
        return this.height;
    }
    
    @Override()
    public int getIconWidth() {
        // Returns the stored width, not the drawn width. In a 16 x 16 icon the artwork covers at
        // most about 12.5 pixels across, and the rest of the bitmap stays transparent.
        return this.width;
    }
    
    /**
     * Ignores c: the picture depends only on the icon's own fields, so one rendered bitmap serves
     * every component and position.
     */
    @Override()
    public void paintIcon(Component c, Graphics g, int x, int y) {
        if (image == null) {
            // TYPE_INT_ARGB keeps an alpha channel, and a new image of this type starts fully
            // transparent. Only the folder and overlay pixels then cover whatever the component
            // paints beneath, including the hollow gaps inside the folder outlines.
            image =
                    new BufferedImage(getIconWidth(), getIconHeight(),
                    BufferedImage.TYPE_INT_ARGB);
            // The first paint after creation or a resize renders the drawing into this cached
            // bitmap, and later paints only copy the bitmap. The drawing was made for a space of about 755 x 967 units, and
            // taking the smaller ratio keeps its aspect ratio. For example, a 16 x 16 icon gives
            // min(0.0212, 0.0165) = 0.0165, so the folder fills the full height and leaves a
            // margin at the right.
            double coef = Math.min( width / 755.0, height / 967.0);
            // The Graphics2D from createGraphics draws only into the bitmap. Settings made on it,
            // such as antialiasing, the scale and the stroke set by the flow overlay, never reach
            // the g passed in by Swing.
            Graphics2D g2d = image.createGraphics();
            // Antialiasing smooths the curved edges at small sizes, where one path unit is a tiny
            // fraction of a pixel. Without it, the rounded corners and ellipses would show stepped
            // edges.
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // Applied before paint, so every drawing method works in its own units. Each method
            // adds its 0.03779528 factor on top, giving 0.016546 × 0.03779528 ≈ 0.000625 pixels
            // per path unit for a 16 x 16 icon. The open folder's path of about 20000 × 16522
            // units therefore lands at about 12.5 × 10.3 pixels.
            g2d.scale(coef, coef);
            // Paints folder and overlay into the bitmap in one pass. paint and its helpers rely on
            // the scale set just above being the current transform.
            paint(g2d);
            // Releases the bitmap's Graphics2D once drawing is done. The bitmap itself stays in
            // image for later calls.
            g2d.dispose();
        }
        
        // Copies the bitmap pixel for pixel at (x, y) with no observer, which a BufferedImage does
        // not need because all its pixels are already present. A transform already on g scales the
        // finished bitmap, not the paths, so it cannot add detail.
        g.drawImage(image, x, y, null);
    }
    
    /**
     * Picks the folder outline from isOpen, then adds at most one overlay chosen by folderType and
     * attributes. The overlay is drawn after the folder so it lies on top, and both depend on the
     * scale paintIcon set on g2d.
     */
    private void paint(Graphics2D g2d) {
        // Sets a fallback colour string only when the field is null. The value is stored in the
        // field, so it also holds for later renders after a resize.
        if (hexColor == null ) {
            hexColor = "#cc0000";
        }
        
        // isOpen alone selects the shape and folderType has no part in it, so personal folders and
        // flow folders can each be open or closed.
        if (isOpen) {
            // The open outline reaches about 19900 to 20000 units across because of its slanted
            // front, against 18181 for the closed one. The overlays are not moved to match.
            paintOpenFolder(g2d);
        } else {
            // Both outlines start at the origin and use the same scale, so each overlay lands at
            // the same spot on either one.
            paintClosedFolder(g2d);
        }
        
        //Setze Icons für die Typen ExsoFormFolderObject.TYPE_VIEW und ExsoFormFolderObject.TYPE_FOLDER
        if( (folderType == ExsoFormFolderObject.TYPE_FOLDER || folderType == ExsoFormFolderObject.TYPE_VIEW) ){
            //Serverseitig gespeicherte Workflows werden markiert
            if(attributes == 1){
                // Flow overlay for TYPE_FOLDER and TYPE_VIEW when attributes is exactly 1. It
                // spans path units 6615 to 19978 across and 8356 to 19984 down, so it covers the
                // folder's lower right and hangs below the folder's bottom edge at 16522 or 16783.
                paintExsoFlowIcon(g2d);
            }
        } else if(folderType == ExsoFormFolderObject.TYPE_PERSONAL_FOLDER){
            // Grey overlay of a circle above a rounded shape, drawn for personal folders whatever
            // attributes holds. These folders also always get the green set in the constructor.
            paintUserIcon(g2d);
        }
    }
    
    /**
     * Fills one closed outline in the hexColor colour. The back of the folder and its tab form a
     * band about 1377 units wide, while the tilted front is solid, so the area between back and
     * front stays unfilled and shows the transparent bitmap. The transform is restored before
     * returning, but the paint stays set to the folder colour.
     */
    private void paintOpenFolder(Graphics2D g)
    {
        Shape shape = null;
        float origAlpha = 1.0f;
        
        // Remember original settings
        LinkedList<AffineTransform> transformations = new LinkedList<AffineTransform>();
        // Saves the caller's transform, which at this point holds paintIcon's fit-to-size scale.
        // The list holds exactly this one entry, and the poll at the end hands it back.
        transformations.offer( g.getTransform());
        
        // Concatenates rather than replaces, so path coordinates are multiplied by 0.03779528 and
        // then by paintIcon's factor. Using setTransform here would lose the fit-to-size scale and
        // draw the folder about 756 pixels wide whatever the icon size.
        g.transform(new AffineTransform(0.03779528f, 0.0f, 0.0f, 0.03779528f, 0.0f,
                0.0f));
        // Traces the whole folder as a single closed path with no separate subpaths. It runs along
        // the outer top edge and tab to x 16522, steps down and back along the inner edge 1377
        // units in, and descends the inside of the back to about y 14416. It then goes out along
        // the front's slanted left edge, across its top at y 6196, down its slanted right edge and
        // back along the bottom at y 16522. Because the path doubles back on itself, filling it
        // leaves the space between the back band and the front empty.
        shape = new GeneralPath();
        ((GeneralPath) shape).moveTo(6432, 0);
        ((GeneralPath) shape).curveTo(7190, 0, 7844, 271, 8379, 807);
        ((GeneralPath) shape).lineTo(9520, 1947);
        ((GeneralPath) shape).curveTo(10055, 2483, 10709, 2754, 11467, 2754);
        ((GeneralPath) shape).lineTo(15145, 2754);
        ((GeneralPath) shape).curveTo(15905, 2754, 16522, 3373, 16522, 4131);
        ((GeneralPath) shape).lineTo(16522, 5507);
        ((GeneralPath) shape).lineTo(15145, 5507);
        ((GeneralPath) shape).lineTo(15145, 4131);
        ((GeneralPath) shape).lineTo(11467, 4131);
        ((GeneralPath) shape).curveTo(10344, 4131, 9341, 3715, 8547, 2921);
        ((GeneralPath) shape).lineTo(7405, 1779);
        ((GeneralPath) shape).curveTo(7127, 1502, 6824, 1377, 6432, 1377);
        ((GeneralPath) shape).lineTo(1377, 1379);
        ((GeneralPath) shape).lineTo(1377, 14416);
        ((GeneralPath) shape).curveTo(1377, 14646, 1480, 14846, 1669, 14980);
        ((GeneralPath) shape).curveTo(1859, 15111, 2080, 15141, 2298, 15064);
        ((GeneralPath) shape).curveTo(2659, 14934, 2949, 14657, 3100, 14280);
        ((GeneralPath) shape).lineTo(5987, 7061);
        ((GeneralPath) shape).curveTo(6200, 6527, 6691, 6196, 7265, 6196);
        ((GeneralPath) shape).lineTo(18620, 6196);
        ((GeneralPath) shape).curveTo(19091, 6196, 19495, 6411, 19760, 6800);
        ((GeneralPath) shape).curveTo(20022, 7190, 20072, 7646, 19898, 8085);
        ((GeneralPath) shape).lineTo(17215, 14790);
        ((GeneralPath) shape).curveTo(16787, 15857, 15808, 16522, 14657, 16522);
        ((GeneralPath) shape).lineTo(2065, 16522);
        ((GeneralPath) shape).curveTo(927, 16522, 0, 15595, 0, 14457);
        ((GeneralPath) shape).lineTo(0, 1377);
        ((GeneralPath) shape).curveTo(0, 617, 617, 0, 1377, 0);
        ((GeneralPath) shape).curveTo(3061, 0, 4748, 0, 6432, 0);
        ((GeneralPath) shape).lineTo(6432, 0);
        ((GeneralPath) shape).closePath();
        
        // Decoded on every render rather than once in the constructor. A bad string only costs the
        // fallback below, never an exception out of paintIcon.
        Color fillColor = null;
        try {
            // Color.decode reads the string as an integer in the forms Integer.decode accepts. For
            // example, #A1C057 becomes red 161, green 192 and blue 87 at full opacity.
            fillColor = Color.decode(hexColor);
        } catch (java.lang.Exception ex) {
            // The catch takes any exception, which includes the NumberFormatException Color.decode
            // throws for unparsable text. The fill then uses #3355ff, which is red 51, green 85
            // and blue 255.
            fillColor = Color.decode("#3355ff");
        }
        
        g.setPaint(fillColor);
        // Only fills; no outline is stroked, so the folder's look rests entirely on this one
        // colour and its antialiased edge.
        g.fill(shape);
        
        // set original settings
        g.setTransform( transformations.poll());
        
    }
    
    /**
     * Same pattern as the open folder, with its own path. A band about 1399 units wide follows the
     * left side and the top with its tab, and a solid rounded rectangle from (2797, 5594) to
     * (18181, 16783) forms the front. A slot about 1398 units wide stays unfilled between the left
     * band and the front, closed at its rounded bottom near y 15384. The transform is restored on
     * exit, and the folder colour is left as the current paint.
     */
    private void paintClosedFolder(Graphics2D g)
    {
        Shape shape = null;
        float origAlpha = 1.0f;
        
        // Remember original settings
        LinkedList<AffineTransform> transformations = new LinkedList<AffineTransform>();
        // Same single-entry save as in the open variant. It must run before the scale below so
        // that the restored transform is the caller's.
        transformations.offer( g.getTransform());
        
        // Uses the same factor as every other drawing method, which keeps folder and overlays in
        // one coordinate space. Changing the factor here alone would shift this outline against
        // the overlays.
        g.transform(new AffineTransform(0.03779528f, 0.0f, 0.0f, 0.03779528f, 0.0f,
                0.0f));
        // Single closed path running the outer top and tab edge to x 16783, then back along the
        // inner edge 1399 units in and down the inside of the back to y 14685. It rounds a small
        // curve across to the front at x 2797, goes up to the front's top at y 5594, round its
        // right side at 18181 and back along the bottom at y 16783. Several curveTo calls have all
        // four points on one vertical or horizontal line, so they draw straight segments.
        shape = new GeneralPath();
        ((GeneralPath) shape).moveTo(6534, 0);
        ((GeneralPath) shape).curveTo(7303, 0, 7967, 275, 8512, 819);
        ((GeneralPath) shape).lineTo(9670, 1978);
        ((GeneralPath) shape).curveTo(10214, 2522, 10878, 2797, 11647, 2797);
        ((GeneralPath) shape).lineTo(15384, 2797);
        ((GeneralPath) shape).curveTo(16156, 2797, 16783, 3427, 16783, 4196);
        ((GeneralPath) shape).lineTo(16783, 4895);
        ((GeneralPath) shape).lineTo(15384, 4895);
        ((GeneralPath) shape).lineTo(15384, 4196);
        ((GeneralPath) shape).lineTo(11647, 4196);
        ((GeneralPath) shape).curveTo(10507, 4196, 9488, 3774, 8682, 2968);
        ((GeneralPath) shape).lineTo(7522, 1807);
        ((GeneralPath) shape).curveTo(7240, 1525, 6932, 1399, 6534, 1399);
        ((GeneralPath) shape).lineTo(1401, 1399);
        ((GeneralPath) shape).curveTo(1399, 1399, 1399, 1399, 1399, 1401);
        ((GeneralPath) shape).lineTo(1399, 14685);
        ((GeneralPath) shape).curveTo(1399, 15070, 1713, 15384, 2098, 15384);
        ((GeneralPath) shape).curveTo(2482, 15384, 2797, 15070, 2797, 14685);
        ((GeneralPath) shape).curveTo(2797, 12122, 2797, 9556, 2797, 6993);
        ((GeneralPath) shape).curveTo(2797, 6221, 3424, 5594, 4196, 5594);
        ((GeneralPath) shape).lineTo(15384, 5594);
        ((GeneralPath) shape).lineTo(16783, 5594);
        ((GeneralPath) shape).lineTo(16783, 5594);
        ((GeneralPath) shape).curveTo(17554, 5594, 18181, 6221, 18181, 6993);
        ((GeneralPath) shape).curveTo(18181, 9325, 18181, 11654, 18181, 13986);
        ((GeneralPath) shape).curveTo(18181, 15526, 16925, 16783, 15384, 16783);
        ((GeneralPath) shape).lineTo(2098, 16783);
        ((GeneralPath) shape).curveTo(942, 16783, 0, 15841, 0, 14685);
        ((GeneralPath) shape).curveTo(0, 10255, 0, 5828, 0, 1399);
        ((GeneralPath) shape).curveTo(0, 627, 627, 0, 1399, 0);
        ((GeneralPath) shape).curveTo(3110, 0, 4823, 0, 6534, 0);
        ((GeneralPath) shape).lineTo(6534, 0);
        ((GeneralPath) shape).closePath();
        
        // Decoded per render, as in the open variant. Both methods share the #3355ff fallback, so
        // an unreadable string shows the same colour in either state.
        Color fillColor = null;
        try {
            // Same decoding rule as in the open folder: the string must be a number form that
            // Integer.decode accepts, such as #RRGGBB.
            fillColor = Color.decode(hexColor);
        } catch (java.lang.Exception ex) {
            // Same fallback as the open folder, so changing one default without the other makes
            // open and closed folders differ for bad input.
            fillColor = Color.decode("#3355ff");
        }
        
        g.setPaint(fillColor);
        // Filled without an outline, as in the open variant. The paint stays set after return,
        // which does not matter to the overlays, because each of them sets its own paint before
        // its first fill or draw.
        g.fill(shape);
        
        // set original settings
        g.setTransform( transformations.poll());
        
    }    
    
    /**
     * Draws the flow overlay in layers, each later one over the earlier ones. The layers are a
     * thick stroked outline of a rounded contour, the same contour filled, and a dark band along
     * that contour's edge. Then come a filled ellipse, a ring around it, and vertical sides, a
     * lower arc and a rectangle that extend the ellipse downward. Colours come from int constants
     * passed to Color(int), which makes them fully opaque. The transform is restored on exit, but
     * the wide stroke is left on g, which affects only later draw calls, not fills.
     */
    private void paintExsoFlowIcon(Graphics2D g)
    {
        Shape shape = null;
        float origAlpha = 1.0f;
        
        // Remember original settings
        LinkedList<AffineTransform> transformations = new LinkedList<AffineTransform>();
        // Saved before the scale, as in the folder methods, so that the folder's transform and the
        // overlay's transform stay independent.
        transformations.offer( g.getTransform());

        // Same factor as the folder methods, so the overlay's coordinates line up with the
        // folder's. Its extent of 6615 to 19978 by 8356 to 19984 path units maps to about 250 to
        // 755 by 316 to 755 in paintIcon's units.
        g.transform(new AffineTransform(0.03779528f, 0.0f, 0.0f, 0.03779528f, 0.0f,
                0.0f));

        // Open path that returns to its starting point (14008, 9099) without closePath. It is only
        // stroked, so draw treats that point as two butt ends rather than a join. Its bounds run
        // from about x 7300 to 19250 and y 9099 to 19272, including a lower lobe down to y 19272
        // that the filled contour after it does not have.
        shape = new GeneralPath();
        ((GeneralPath) shape).moveTo(14008, 9099);
        ((GeneralPath) shape).curveTo(12727, 9099, 11587, 9652, 10859, 10510);
        ((GeneralPath) shape).curveTo(10639, 10424, 10399, 10377, 10148, 10377);
        ((GeneralPath) shape).curveTo(9075, 10377, 8205, 11236, 8205, 12295);
        ((GeneralPath) shape).curveTo(8205, 12597, 8276, 12883, 8403, 13138);
        ((GeneralPath) shape).curveTo(7745, 13451, 7344, 13812, 7320, 14499);
        ((GeneralPath) shape).curveTo(7297, 15186, 7910, 16338, 9026, 16401);
        ((GeneralPath) shape).curveTo(9368, 16421, 9768, 16429, 10196, 16430);
        ((GeneralPath) shape).lineTo(10196, 16419);
        ((GeneralPath) shape).lineTo(10196, 17149);
        ((GeneralPath) shape).curveTo(10196, 18321, 11939, 19272, 14089, 19272);
        ((GeneralPath) shape).curveTo(16238, 19272, 17982, 18321, 17982, 17149);
        ((GeneralPath) shape).curveTo(17982, 16895, 17982, 16641, 17982, 16388);
        ((GeneralPath) shape).curveTo(17982, 16388, 19166, 16181, 19220, 14754);
        ((GeneralPath) shape).curveTo(19251, 13949, 18684, 13276, 17969, 13117);
        ((GeneralPath) shape).curveTo(17984, 12993, 17991, 12866, 17991, 12738);
        ((GeneralPath) shape).curveTo(17991, 10728, 16207, 9099, 14008, 9099);
        // Color(int) takes only the low 24 bits as red, green and blue, and sets alpha to fully
        // opaque.
        g.setPaint(new Color(16711422));
        // Width 1086.37 path units, which is about 41 in paintIcon's units and about 0.68 pixels
        // in a 16 x 16 icon. The stroke is centred on the path, so about 543 units fall on each
        // side. Round joins soften the corners, and the miter limit of 4 has no effect with
        // JOIN_ROUND.
        g.setStroke(new BasicStroke(1086.3700f,
                BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_ROUND,
                4.0f));
                // Drawn first so that the fill and band that follow can cover its inner part.
                // Reversing the order would put the stroke over them.
                g.draw(shape);

        // Closed contour of the same form, shifted about 26 units right and 12 up against the
        // stroked one, and filled so that it covers the stroke's inner half. It has no lower lobe:
        // its lowest edge runs at about y 16365 to 16414.
        shape = new GeneralPath();
        ((GeneralPath) shape).moveTo(14034, 9087);
        ((GeneralPath) shape).curveTo(16234, 9087, 18017, 10717, 18017, 12726);
        ((GeneralPath) shape).curveTo(18017, 12854, 18010, 12981, 17996, 13106);
        ((GeneralPath) shape).curveTo(18710, 13264, 19247, 13937, 19247, 14742);
        ((GeneralPath) shape).curveTo(19247, 15665, 18542, 16414, 17673, 16414);
        ((GeneralPath) shape).curveTo(16396, 16414, 15556, 16365, 14034, 16365);
        ((GeneralPath) shape).curveTo(12687, 16365, 10412, 16467, 9053, 16390);
        ((GeneralPath) shape).curveTo(7937, 16326, 7323, 15175, 7347, 14488);
        ((GeneralPath) shape).curveTo(7370, 13800, 7771, 13439, 8429, 13126);
        ((GeneralPath) shape).curveTo(8303, 12872, 8232, 12586, 8232, 12284);
        ((GeneralPath) shape).curveTo(8232, 11225, 9102, 10366, 10174, 10366);
        ((GeneralPath) shape).curveTo(10425, 10366, 10665, 10413, 10885, 10498);
        ((GeneralPath) shape).curveTo(11614, 9640, 12753, 9087, 14034, 9087);
        ((GeneralPath) shape).closePath();
        // Fill colour of the contour, again an opaque Color(int) constant. Any change here alters
        // only this one layer.
        g.setPaint(new Color(12961478));
        g.fill(shape);

        // Builds the edge band as one shape of many subpaths. Each section of the contour becomes
        // a strip 1463 units wide, made of short straight segments and centred on the filled
        // contour's edge: 17286 to 18749 around the edge at 18017, and 8356 to 9819 around the top
        // at 9087. Small subpaths of curves and triangles fill the joints between strips. The band
        // is about 55 units wide in paintIcon's space, close to 0.9 pixels in a 16 x 16 icon.
        shape = new GeneralPath();
        ((GeneralPath) shape).moveTo(18749, 12726);
        ((GeneralPath) shape).lineTo(17286, 12726);
        ((GeneralPath) shape).lineTo(17286, 12726);
        ((GeneralPath) shape).lineTo(17281, 12579);
        ((GeneralPath) shape).lineTo(17269, 12435);
        ((GeneralPath) shape).lineTo(17250, 12293);
        ((GeneralPath) shape).lineTo(17222, 12153);
        ((GeneralPath) shape).lineTo(17187, 12015);
        ((GeneralPath) shape).lineTo(17145, 11880);
        ((GeneralPath) shape).lineTo(17096, 11747);
        ((GeneralPath) shape).lineTo(17040, 11617);
        ((GeneralPath) shape).lineTo(16977, 11490);
        ((GeneralPath) shape).lineTo(16907, 11366);
        ((GeneralPath) shape).lineTo(16831, 11245);
        ((GeneralPath) shape).lineTo(16749, 11127);
        ((GeneralPath) shape).lineTo(16660, 11013);
        ((GeneralPath) shape).lineTo(16565, 10902);
        ((GeneralPath) shape).lineTo(16464, 10796);
        ((GeneralPath) shape).lineTo(16357, 10693);
        ((GeneralPath) shape).lineTo(16245, 10596);
        ((GeneralPath) shape).lineTo(16127, 10503);
        ((GeneralPath) shape).lineTo(16004, 10414);
        ((GeneralPath) shape).lineTo(15877, 10331);
        ((GeneralPath) shape).lineTo(15744, 10254);
        ((GeneralPath) shape).lineTo(15607, 10182);
        ((GeneralPath) shape).lineTo(15466, 10116);
        ((GeneralPath) shape).lineTo(15321, 10056);
        ((GeneralPath) shape).lineTo(15171, 10002);
        ((GeneralPath) shape).lineTo(15019, 9955);
        ((GeneralPath) shape).lineTo(14862, 9914);
        ((GeneralPath) shape).lineTo(14702, 9880);
        ((GeneralPath) shape).lineTo(14540, 9854);
        ((GeneralPath) shape).lineTo(14374, 9835);
        ((GeneralPath) shape).lineTo(14205, 9823);
        ((GeneralPath) shape).lineTo(14034, 9819);
        ((GeneralPath) shape).lineTo(14034, 8356);
        ((GeneralPath) shape).lineTo(14273, 8361);
        ((GeneralPath) shape).lineTo(14509, 8378);
        ((GeneralPath) shape).lineTo(14742, 8405);
        ((GeneralPath) shape).lineTo(14971, 8442);
        ((GeneralPath) shape).lineTo(15197, 8490);
        ((GeneralPath) shape).lineTo(15418, 8547);
        ((GeneralPath) shape).lineTo(15636, 8614);
        ((GeneralPath) shape).lineTo(15848, 8691);
        ((GeneralPath) shape).lineTo(16056, 8776);
        ((GeneralPath) shape).lineTo(16258, 8871);
        ((GeneralPath) shape).lineTo(16454, 8974);
        ((GeneralPath) shape).lineTo(16645, 9086);
        ((GeneralPath) shape).lineTo(16830, 9206);
        ((GeneralPath) shape).lineTo(17008, 9334);
        ((GeneralPath) shape).lineTo(17180, 9470);
        ((GeneralPath) shape).lineTo(17344, 9613);
        ((GeneralPath) shape).lineTo(17501, 9764);
        ((GeneralPath) shape).lineTo(17650, 9921);
        ((GeneralPath) shape).lineTo(17792, 10086);
        ((GeneralPath) shape).lineTo(17925, 10257);
        ((GeneralPath) shape).lineTo(18050, 10434);
        ((GeneralPath) shape).lineTo(18165, 10618);
        ((GeneralPath) shape).lineTo(18272, 10807);
        ((GeneralPath) shape).lineTo(18368, 11002);
        ((GeneralPath) shape).lineTo(18455, 11203);
        ((GeneralPath) shape).lineTo(18531, 11408);
        ((GeneralPath) shape).lineTo(18596, 11619);
        ((GeneralPath) shape).lineTo(18650, 11833);
        ((GeneralPath) shape).lineTo(18693, 12051);
        ((GeneralPath) shape).lineTo(18724, 12273);
        ((GeneralPath) shape).lineTo(18743, 12498);
        ((GeneralPath) shape).lineTo(18749, 12726);
        ((GeneralPath) shape).lineTo(18749, 12726);
        ((GeneralPath) shape).closePath();
        ((GeneralPath) shape).moveTo(18154, 12391);
        ((GeneralPath) shape).lineTo(17837, 13820);
        ((GeneralPath) shape).lineTo(17269, 13023);
        ((GeneralPath) shape).lineTo(17270, 13014);
        ((GeneralPath) shape).lineTo(17271, 13005);
        ((GeneralPath) shape).lineTo(17272, 12996);
        ((GeneralPath) shape).lineTo(17273, 12986);
        ((GeneralPath) shape).lineTo(17274, 12977);
        ((GeneralPath) shape).lineTo(17274, 12968);
        ((GeneralPath) shape).lineTo(17275, 12959);
        ((GeneralPath) shape).lineTo(17276, 12949);
        ((GeneralPath) shape).lineTo(17277, 12940);
        ((GeneralPath) shape).lineTo(17278, 12931);
        ((GeneralPath) shape).lineTo(17278, 12922);
        ((GeneralPath) shape).lineTo(17279, 12913);
        ((GeneralPath) shape).lineTo(17280, 12903);
        ((GeneralPath) shape).lineTo(17280, 12894);
        ((GeneralPath) shape).lineTo(17281, 12885);
        ((GeneralPath) shape).lineTo(17281, 12876);
        ((GeneralPath) shape).lineTo(17282, 12866);
        ((GeneralPath) shape).lineTo(17282, 12857);
        ((GeneralPath) shape).lineTo(17283, 12847);
        ((GeneralPath) shape).lineTo(17283, 12838);
        ((GeneralPath) shape).lineTo(17284, 12829);
        ((GeneralPath) shape).lineTo(17284, 12820);
        ((GeneralPath) shape).lineTo(17284, 12810);
        ((GeneralPath) shape).lineTo(17284, 12801);
        ((GeneralPath) shape).lineTo(17285, 12792);
        ((GeneralPath) shape).lineTo(17285, 12782);
        ((GeneralPath) shape).lineTo(17285, 12773);
        ((GeneralPath) shape).lineTo(17285, 12763);
        ((GeneralPath) shape).lineTo(17285, 12754);
        ((GeneralPath) shape).lineTo(17285, 12745);
        ((GeneralPath) shape).lineTo(17286, 12735);
        ((GeneralPath) shape).lineTo(17286, 12726);
        ((GeneralPath) shape).lineTo(18749, 12726);
        ((GeneralPath) shape).lineTo(18749, 12741);
        ((GeneralPath) shape).lineTo(18749, 12755);
        ((GeneralPath) shape).lineTo(18749, 12770);
        ((GeneralPath) shape).lineTo(18748, 12785);
        ((GeneralPath) shape).lineTo(18748, 12799);
        ((GeneralPath) shape).lineTo(18748, 12814);
        ((GeneralPath) shape).lineTo(18748, 12828);
        ((GeneralPath) shape).lineTo(18747, 12843);
        ((GeneralPath) shape).lineTo(18747, 12857);
        ((GeneralPath) shape).lineTo(18746, 12872);
        ((GeneralPath) shape).lineTo(18746, 12886);
        ((GeneralPath) shape).lineTo(18745, 12901);
        ((GeneralPath) shape).lineTo(18744, 12916);
        ((GeneralPath) shape).lineTo(18744, 12930);
        ((GeneralPath) shape).lineTo(18743, 12944);
        ((GeneralPath) shape).lineTo(18742, 12959);
        ((GeneralPath) shape).lineTo(18741, 12973);
        ((GeneralPath) shape).lineTo(18740, 12988);
        ((GeneralPath) shape).lineTo(18740, 13002);
        ((GeneralPath) shape).lineTo(18739, 13016);
        ((GeneralPath) shape).lineTo(18737, 13031);
        ((GeneralPath) shape).lineTo(18736, 13045);
        ((GeneralPath) shape).lineTo(18735, 13060);
        ((GeneralPath) shape).lineTo(18734, 13074);
        ((GeneralPath) shape).lineTo(18733, 13088);
        ((GeneralPath) shape).lineTo(18731, 13102);
        ((GeneralPath) shape).lineTo(18730, 13117);
        ((GeneralPath) shape).lineTo(18729, 13131);
        ((GeneralPath) shape).lineTo(18727, 13145);
        ((GeneralPath) shape).lineTo(18726, 13159);
        ((GeneralPath) shape).lineTo(18724, 13174);
        ((GeneralPath) shape).lineTo(18723, 13188);
        ((GeneralPath) shape).lineTo(18154, 12391);
        ((GeneralPath) shape).closePath();
        ((GeneralPath) shape).moveTo(18723, 13188);
        ((GeneralPath) shape).curveTo(18677, 13590, 18315, 13878, 17913, 13833);
        ((GeneralPath) shape).curveTo(17512, 13787, 17223, 13425, 17269, 13023);
        ((GeneralPath) shape).lineTo(18723, 13188);
        ((GeneralPath) shape).closePath();
        ((GeneralPath) shape).moveTo(19978, 14742);
        ((GeneralPath) shape).lineTo(18515, 14742);
        ((GeneralPath) shape).lineTo(18515, 14742);
        ((GeneralPath) shape).lineTo(18514, 14697);
        ((GeneralPath) shape).lineTo(18511, 14654);
        ((GeneralPath) shape).lineTo(18507, 14610);
        ((GeneralPath) shape).lineTo(18500, 14568);
        ((GeneralPath) shape).lineTo(18493, 14526);
        ((GeneralPath) shape).lineTo(18483, 14486);
        ((GeneralPath) shape).lineTo(18472, 14446);
        ((GeneralPath) shape).lineTo(18460, 14407);
        ((GeneralPath) shape).lineTo(18446, 14368);
        ((GeneralPath) shape).lineTo(18430, 14331);
        ((GeneralPath) shape).lineTo(18413, 14295);
        ((GeneralPath) shape).lineTo(18395, 14259);
        ((GeneralPath) shape).lineTo(18376, 14225);
        ((GeneralPath) shape).lineTo(18355, 14192);
        ((GeneralPath) shape).lineTo(18333, 14160);
        ((GeneralPath) shape).lineTo(18310, 14129);
        ((GeneralPath) shape).lineTo(18286, 14099);
        ((GeneralPath) shape).lineTo(18261, 14071);
        ((GeneralPath) shape).lineTo(18235, 14044);
        ((GeneralPath) shape).lineTo(18209, 14018);
        ((GeneralPath) shape).lineTo(18181, 13993);
        ((GeneralPath) shape).lineTo(18153, 13970);
        ((GeneralPath) shape).lineTo(18124, 13949);
        ((GeneralPath) shape).lineTo(18094, 13928);
        ((GeneralPath) shape).lineTo(18064, 13910);
        ((GeneralPath) shape).lineTo(18033, 13892);
        ((GeneralPath) shape).lineTo(18001, 13877);
        ((GeneralPath) shape).lineTo(17970, 13862);
        ((GeneralPath) shape).lineTo(17937, 13849);
        ((GeneralPath) shape).lineTo(17904, 13838);
        ((GeneralPath) shape).lineTo(17871, 13828);
        ((GeneralPath) shape).lineTo(17837, 13820);
        ((GeneralPath) shape).lineTo(18154, 12391);
        ((GeneralPath) shape).lineTo(18253, 12416);
        ((GeneralPath) shape).lineTo(18350, 12444);
        ((GeneralPath) shape).lineTo(18446, 12477);
        ((GeneralPath) shape).lineTo(18539, 12514);
        ((GeneralPath) shape).lineTo(18631, 12555);
        ((GeneralPath) shape).lineTo(18720, 12600);
        ((GeneralPath) shape).lineTo(18807, 12649);
        ((GeneralPath) shape).lineTo(18891, 12701);
        ((GeneralPath) shape).lineTo(18973, 12757);
        ((GeneralPath) shape).lineTo(19052, 12816);
        ((GeneralPath) shape).lineTo(19128, 12878);
        ((GeneralPath) shape).lineTo(19202, 12943);
        ((GeneralPath) shape).lineTo(19273, 13012);
        ((GeneralPath) shape).lineTo(19341, 13083);
        ((GeneralPath) shape).lineTo(19406, 13157);
        ((GeneralPath) shape).lineTo(19468, 13233);
        ((GeneralPath) shape).lineTo(19526, 13312);
        ((GeneralPath) shape).lineTo(19582, 13394);
        ((GeneralPath) shape).lineTo(19634, 13478);
        ((GeneralPath) shape).lineTo(19683, 13565);
        ((GeneralPath) shape).lineTo(19728, 13653);
        ((GeneralPath) shape).lineTo(19770, 13744);
        ((GeneralPath) shape).lineTo(19809, 13837);
        ((GeneralPath) shape).lineTo(19843, 13931);
        ((GeneralPath) shape).lineTo(19874, 14027);
        ((GeneralPath) shape).lineTo(19901, 14125);
        ((GeneralPath) shape).lineTo(19925, 14225);
        ((GeneralPath) shape).lineTo(19944, 14326);
        ((GeneralPath) shape).lineTo(19959, 14428);
        ((GeneralPath) shape).lineTo(19969, 14532);
        ((GeneralPath) shape).lineTo(19976, 14637);
        ((GeneralPath) shape).lineTo(19978, 14742);
        ((GeneralPath) shape).lineTo(19978, 14742);
        ((GeneralPath) shape).closePath();
        ((GeneralPath) shape).moveTo(17673, 17146);
        ((GeneralPath) shape).lineTo(17673, 15682);
        ((GeneralPath) shape).lineTo(17673, 15682);
        ((GeneralPath) shape).lineTo(17715, 15681);
        ((GeneralPath) shape).lineTo(17755, 15678);
        ((GeneralPath) shape).lineTo(17795, 15673);
        ((GeneralPath) shape).lineTo(17835, 15665);
        ((GeneralPath) shape).lineTo(17873, 15656);
        ((GeneralPath) shape).lineTo(17911, 15644);
        ((GeneralPath) shape).lineTo(17949, 15631);
        ((GeneralPath) shape).lineTo(17986, 15615);
        ((GeneralPath) shape).lineTo(18022, 15598);
        ((GeneralPath) shape).lineTo(18057, 15579);
        ((GeneralPath) shape).lineTo(18092, 15557);
        ((GeneralPath) shape).lineTo(18126, 15534);
        ((GeneralPath) shape).lineTo(18159, 15509);
        ((GeneralPath) shape).lineTo(18191, 15482);
        ((GeneralPath) shape).lineTo(18223, 15453);
        ((GeneralPath) shape).lineTo(18253, 15423);
        ((GeneralPath) shape).lineTo(18282, 15391);
        ((GeneralPath) shape).lineTo(18309, 15357);
        ((GeneralPath) shape).lineTo(18336, 15321);
        ((GeneralPath) shape).lineTo(18360, 15284);
        ((GeneralPath) shape).lineTo(18384, 15246);
        ((GeneralPath) shape).lineTo(18405, 15206);
        ((GeneralPath) shape).lineTo(18425, 15165);
        ((GeneralPath) shape).lineTo(18443, 15122);
        ((GeneralPath) shape).lineTo(18459, 15079);
        ((GeneralPath) shape).lineTo(18474, 15034);
        ((GeneralPath) shape).lineTo(18486, 14988);
        ((GeneralPath) shape).lineTo(18496, 14941);
        ((GeneralPath) shape).lineTo(18504, 14893);
        ((GeneralPath) shape).lineTo(18510, 14844);
        ((GeneralPath) shape).lineTo(18514, 14793);
        ((GeneralPath) shape).lineTo(18515, 14742);
        ((GeneralPath) shape).lineTo(19978, 14742);
        ((GeneralPath) shape).lineTo(19975, 14863);
        ((GeneralPath) shape).lineTo(19967, 14983);
        ((GeneralPath) shape).lineTo(19953, 15101);
        ((GeneralPath) shape).lineTo(19933, 15217);
        ((GeneralPath) shape).lineTo(19908, 15332);
        ((GeneralPath) shape).lineTo(19878, 15445);
        ((GeneralPath) shape).lineTo(19843, 15555);
        ((GeneralPath) shape).lineTo(19803, 15663);
        ((GeneralPath) shape).lineTo(19758, 15769);
        ((GeneralPath) shape).lineTo(19708, 15872);
        ((GeneralPath) shape).lineTo(19654, 15972);
        ((GeneralPath) shape).lineTo(19595, 16069);
        ((GeneralPath) shape).lineTo(19532, 16164);
        ((GeneralPath) shape).lineTo(19465, 16254);
        ((GeneralPath) shape).lineTo(19394, 16342);
        ((GeneralPath) shape).lineTo(19318, 16426);
        ((GeneralPath) shape).lineTo(19239, 16506);
        ((GeneralPath) shape).lineTo(19156, 16582);
        ((GeneralPath) shape).lineTo(19070, 16655);
        ((GeneralPath) shape).lineTo(18979, 16723);
        ((GeneralPath) shape).lineTo(18886, 16787);
        ((GeneralPath) shape).lineTo(18789, 16846);
        ((GeneralPath) shape).lineTo(18688, 16900);
        ((GeneralPath) shape).lineTo(18585, 16950);
        ((GeneralPath) shape).lineTo(18479, 16995);
        ((GeneralPath) shape).lineTo(18370, 17034);
        ((GeneralPath) shape).lineTo(18259, 17067);
        ((GeneralPath) shape).lineTo(18145, 17095);
        ((GeneralPath) shape).lineTo(18030, 17117);
        ((GeneralPath) shape).lineTo(17912, 17133);
        ((GeneralPath) shape).lineTo(17793, 17143);
        ((GeneralPath) shape).lineTo(17673, 17146);
        ((GeneralPath) shape).lineTo(17673, 17146);
        ((GeneralPath) shape).closePath();
        ((GeneralPath) shape).moveTo(14034, 17097);
        ((GeneralPath) shape).lineTo(14034, 15633);
        ((GeneralPath) shape).lineTo(14034, 15633);
        ((GeneralPath) shape).lineTo(14176, 15633);
        ((GeneralPath) shape).lineTo(14315, 15634);
        ((GeneralPath) shape).lineTo(14450, 15634);
        ((GeneralPath) shape).lineTo(14581, 15635);
        ((GeneralPath) shape).lineTo(14709, 15637);
        ((GeneralPath) shape).lineTo(14834, 15638);
        ((GeneralPath) shape).lineTo(14956, 15639);
        ((GeneralPath) shape).lineTo(15076, 15641);
        ((GeneralPath) shape).lineTo(15193, 15643);
        ((GeneralPath) shape).lineTo(15308, 15645);
        ((GeneralPath) shape).lineTo(15421, 15647);
        ((GeneralPath) shape).lineTo(15532, 15649);
        ((GeneralPath) shape).lineTo(15642, 15651);
        ((GeneralPath) shape).lineTo(15749, 15653);
        ((GeneralPath) shape).lineTo(15856, 15656);
        ((GeneralPath) shape).lineTo(15962, 15658);
        ((GeneralPath) shape).lineTo(16066, 15660);
        ((GeneralPath) shape).lineTo(16170, 15663);
        ((GeneralPath) shape).lineTo(16274, 15665);
        ((GeneralPath) shape).lineTo(16377, 15667);
        ((GeneralPath) shape).lineTo(16480, 15669);
        ((GeneralPath) shape).lineTo(16584, 15671);
        ((GeneralPath) shape).lineTo(16687, 15673);
        ((GeneralPath) shape).lineTo(16792, 15675);
        ((GeneralPath) shape).lineTo(16897, 15676);
        ((GeneralPath) shape).lineTo(17003, 15678);
        ((GeneralPath) shape).lineTo(17110, 15679);
        ((GeneralPath) shape).lineTo(17219, 15680);
        ((GeneralPath) shape).lineTo(17329, 15681);
        ((GeneralPath) shape).lineTo(17442, 15682);
        ((GeneralPath) shape).lineTo(17556, 15682);
        ((GeneralPath) shape).lineTo(17673, 15682);
        ((GeneralPath) shape).lineTo(17673, 17146);
        ((GeneralPath) shape).lineTo(17553, 17146);
        ((GeneralPath) shape).lineTo(17435, 17145);
        ((GeneralPath) shape).lineTo(17319, 17145);
        ((GeneralPath) shape).lineTo(17206, 17144);
        ((GeneralPath) shape).lineTo(17094, 17142);
        ((GeneralPath) shape).lineTo(16984, 17141);
        ((GeneralPath) shape).lineTo(16875, 17140);
        ((GeneralPath) shape).lineTo(16768, 17138);
        ((GeneralPath) shape).lineTo(16661, 17136);
        ((GeneralPath) shape).lineTo(16556, 17134);
        ((GeneralPath) shape).lineTo(16451, 17132);
        ((GeneralPath) shape).lineTo(16347, 17130);
        ((GeneralPath) shape).lineTo(16242, 17128);
        ((GeneralPath) shape).lineTo(16138, 17126);
        ((GeneralPath) shape).lineTo(16034, 17123);
        ((GeneralPath) shape).lineTo(15929, 17121);
        ((GeneralPath) shape).lineTo(15824, 17119);
        ((GeneralPath) shape).lineTo(15718, 17116);
        ((GeneralPath) shape).lineTo(15611, 17114);
        ((GeneralPath) shape).lineTo(15503, 17112);
        ((GeneralPath) shape).lineTo(15394, 17110);
        ((GeneralPath) shape).lineTo(15283, 17108);
        ((GeneralPath) shape).lineTo(15170, 17106);
        ((GeneralPath) shape).lineTo(15055, 17104);
        ((GeneralPath) shape).lineTo(14937, 17103);
        ((GeneralPath) shape).lineTo(14817, 17101);
        ((GeneralPath) shape).lineTo(14695, 17100);
        ((GeneralPath) shape).lineTo(14569, 17099);
        ((GeneralPath) shape).lineTo(14441, 17098);
        ((GeneralPath) shape).lineTo(14309, 17097);
        ((GeneralPath) shape).lineTo(14173, 17097);
        ((GeneralPath) shape).lineTo(14034, 17097);
        ((GeneralPath) shape).lineTo(14034, 17097);
        ((GeneralPath) shape).closePath();
        ((GeneralPath) shape).moveTo(9011, 17120);
        ((GeneralPath) shape).lineTo(9094, 15659);
        ((GeneralPath) shape).lineTo(9094, 15659);
        ((GeneralPath) shape).lineTo(9217, 15665);
        ((GeneralPath) shape).lineTo(9346, 15671);
        ((GeneralPath) shape).lineTo(9480, 15675);
        ((GeneralPath) shape).lineTo(9619, 15679);
        ((GeneralPath) shape).lineTo(9763, 15682);
        ((GeneralPath) shape).lineTo(9911, 15684);
        ((GeneralPath) shape).lineTo(10062, 15686);
        ((GeneralPath) shape).lineTo(10217, 15687);
        ((GeneralPath) shape).lineTo(10375, 15687);
        ((GeneralPath) shape).lineTo(10536, 15686);
        ((GeneralPath) shape).lineTo(10699, 15685);
        ((GeneralPath) shape).lineTo(10864, 15684);
        ((GeneralPath) shape).lineTo(11030, 15682);
        ((GeneralPath) shape).lineTo(11198, 15680);
        ((GeneralPath) shape).lineTo(11366, 15677);
        ((GeneralPath) shape).lineTo(11535, 15675);
        ((GeneralPath) shape).lineTo(11704, 15672);
        ((GeneralPath) shape).lineTo(11873, 15668);
        ((GeneralPath) shape).lineTo(12042, 15665);
        ((GeneralPath) shape).lineTo(12209, 15662);
        ((GeneralPath) shape).lineTo(12376, 15658);
        ((GeneralPath) shape).lineTo(12540, 15655);
        ((GeneralPath) shape).lineTo(12703, 15651);
        ((GeneralPath) shape).lineTo(12864, 15648);
        ((GeneralPath) shape).lineTo(13022, 15645);
        ((GeneralPath) shape).lineTo(13178, 15642);
        ((GeneralPath) shape).lineTo(13330, 15640);
        ((GeneralPath) shape).lineTo(13479, 15638);
        ((GeneralPath) shape).lineTo(13624, 15636);
        ((GeneralPath) shape).lineTo(13765, 15634);
        ((GeneralPath) shape).lineTo(13902, 15634);
        ((GeneralPath) shape).lineTo(14034, 15633);
        ((GeneralPath) shape).lineTo(14034, 17097);
        ((GeneralPath) shape).lineTo(13908, 17097);
        ((GeneralPath) shape).lineTo(13777, 17098);
        ((GeneralPath) shape).lineTo(13640, 17099);
        ((GeneralPath) shape).lineTo(13499, 17101);
        ((GeneralPath) shape).lineTo(13353, 17103);
        ((GeneralPath) shape).lineTo(13203, 17105);
        ((GeneralPath) shape).lineTo(13050, 17108);
        ((GeneralPath) shape).lineTo(12893, 17111);
        ((GeneralPath) shape).lineTo(12733, 17114);
        ((GeneralPath) shape).lineTo(12571, 17118);
        ((GeneralPath) shape).lineTo(12406, 17121);
        ((GeneralPath) shape).lineTo(12239, 17125);
        ((GeneralPath) shape).lineTo(12071, 17128);
        ((GeneralPath) shape).lineTo(11902, 17131);
        ((GeneralPath) shape).lineTo(11731, 17135);
        ((GeneralPath) shape).lineTo(11561, 17138);
        ((GeneralPath) shape).lineTo(11390, 17141);
        ((GeneralPath) shape).lineTo(11219, 17143);
        ((GeneralPath) shape).lineTo(11048, 17145);
        ((GeneralPath) shape).lineTo(10878, 17147);
        ((GeneralPath) shape).lineTo(10709, 17149);
        ((GeneralPath) shape).lineTo(10542, 17150);
        ((GeneralPath) shape).lineTo(10376, 17150);
        ((GeneralPath) shape).lineTo(10213, 17150);
        ((GeneralPath) shape).lineTo(10051, 17149);
        ((GeneralPath) shape).lineTo(9893, 17147);
        ((GeneralPath) shape).lineTo(9737, 17145);
        ((GeneralPath) shape).lineTo(9584, 17142);
        ((GeneralPath) shape).lineTo(9435, 17138);
        ((GeneralPath) shape).lineTo(9290, 17133);
        ((GeneralPath) shape).lineTo(9148, 17127);
        ((GeneralPath) shape).lineTo(9011, 17120);
        ((GeneralPath) shape).lineTo(9011, 17120);
        ((GeneralPath) shape).closePath();
        ((GeneralPath) shape).moveTo(6615, 14462);
        ((GeneralPath) shape).lineTo(8078, 14513);
        ((GeneralPath) shape).lineTo(8078, 14513);
        ((GeneralPath) shape).lineTo(8078, 14537);
        ((GeneralPath) shape).lineTo(8079, 14567);
        ((GeneralPath) shape).lineTo(8083, 14601);
        ((GeneralPath) shape).lineTo(8088, 14640);
        ((GeneralPath) shape).lineTo(8097, 14683);
        ((GeneralPath) shape).lineTo(8108, 14728);
        ((GeneralPath) shape).lineTo(8121, 14776);
        ((GeneralPath) shape).lineTo(8137, 14825);
        ((GeneralPath) shape).lineTo(8156, 14876);
        ((GeneralPath) shape).lineTo(8177, 14927);
        ((GeneralPath) shape).lineTo(8201, 14979);
        ((GeneralPath) shape).lineTo(8227, 15031);
        ((GeneralPath) shape).lineTo(8256, 15082);
        ((GeneralPath) shape).lineTo(8287, 15132);
        ((GeneralPath) shape).lineTo(8320, 15182);
        ((GeneralPath) shape).lineTo(8355, 15230);
        ((GeneralPath) shape).lineTo(8391, 15276);
        ((GeneralPath) shape).lineTo(8430, 15320);
        ((GeneralPath) shape).lineTo(8470, 15362);
        ((GeneralPath) shape).lineTo(8511, 15402);
        ((GeneralPath) shape).lineTo(8553, 15439);
        ((GeneralPath) shape).lineTo(8596, 15473);
        ((GeneralPath) shape).lineTo(8641, 15505);
        ((GeneralPath) shape).lineTo(8686, 15534);
        ((GeneralPath) shape).lineTo(8732, 15560);
        ((GeneralPath) shape).lineTo(8780, 15583);
        ((GeneralPath) shape).lineTo(8828, 15603);
        ((GeneralPath) shape).lineTo(8877, 15620);
        ((GeneralPath) shape).lineTo(8928, 15634);
        ((GeneralPath) shape).lineTo(8981, 15646);
        ((GeneralPath) shape).lineTo(9036, 15654);
        ((GeneralPath) shape).lineTo(9094, 15659);
        ((GeneralPath) shape).lineTo(9011, 17120);
        ((GeneralPath) shape).lineTo(8863, 17107);
        ((GeneralPath) shape).lineTo(8717, 17085);
        ((GeneralPath) shape).lineTo(8576, 17054);
        ((GeneralPath) shape).lineTo(8438, 17016);
        ((GeneralPath) shape).lineTo(8306, 16970);
        ((GeneralPath) shape).lineTo(8178, 16916);
        ((GeneralPath) shape).lineTo(8055, 16857);
        ((GeneralPath) shape).lineTo(7938, 16791);
        ((GeneralPath) shape).lineTo(7825, 16720);
        ((GeneralPath) shape).lineTo(7719, 16644);
        ((GeneralPath) shape).lineTo(7617, 16564);
        ((GeneralPath) shape).lineTo(7522, 16480);
        ((GeneralPath) shape).lineTo(7431, 16393);
        ((GeneralPath) shape).lineTo(7345, 16303);
        ((GeneralPath) shape).lineTo(7265, 16210);
        ((GeneralPath) shape).lineTo(7190, 16115);
        ((GeneralPath) shape).lineTo(7119, 16018);
        ((GeneralPath) shape).lineTo(7053, 15920);
        ((GeneralPath) shape).lineTo(6992, 15820);
        ((GeneralPath) shape).lineTo(6936, 15719);
        ((GeneralPath) shape).lineTo(6884, 15617);
        ((GeneralPath) shape).lineTo(6837, 15514);
        ((GeneralPath) shape).lineTo(6794, 15411);
        ((GeneralPath) shape).lineTo(6755, 15307);
        ((GeneralPath) shape).lineTo(6721, 15202);
        ((GeneralPath) shape).lineTo(6692, 15098);
        ((GeneralPath) shape).lineTo(6667, 14993);
        ((GeneralPath) shape).lineTo(6646, 14888);
        ((GeneralPath) shape).lineTo(6631, 14782);
        ((GeneralPath) shape).lineTo(6620, 14676);
        ((GeneralPath) shape).lineTo(6615, 14570);
        ((GeneralPath) shape).lineTo(6615, 14462);
        ((GeneralPath) shape).lineTo(6615, 14462);
        ((GeneralPath) shape).closePath();
        ((GeneralPath) shape).moveTo(7774, 13451);
        ((GeneralPath) shape).lineTo(9084, 12801);
        ((GeneralPath) shape).lineTo(8743, 13787);
        ((GeneralPath) shape).lineTo(8692, 13812);
        ((GeneralPath) shape).lineTo(8642, 13837);
        ((GeneralPath) shape).lineTo(8595, 13861);
        ((GeneralPath) shape).lineTo(8551, 13885);
        ((GeneralPath) shape).lineTo(8508, 13909);
        ((GeneralPath) shape).lineTo(8469, 13933);
        ((GeneralPath) shape).lineTo(8432, 13956);
        ((GeneralPath) shape).lineTo(8397, 13979);
        ((GeneralPath) shape).lineTo(8365, 14002);
        ((GeneralPath) shape).lineTo(8335, 14024);
        ((GeneralPath) shape).lineTo(8308, 14045);
        ((GeneralPath) shape).lineTo(8283, 14066);
        ((GeneralPath) shape).lineTo(8260, 14086);
        ((GeneralPath) shape).lineTo(8240, 14106);
        ((GeneralPath) shape).lineTo(8221, 14125);
        ((GeneralPath) shape).lineTo(8205, 14144);
        ((GeneralPath) shape).lineTo(8190, 14162);
        ((GeneralPath) shape).lineTo(8176, 14179);
        ((GeneralPath) shape).lineTo(8164, 14197);
        ((GeneralPath) shape).lineTo(8153, 14214);
        ((GeneralPath) shape).lineTo(8143, 14232);
        ((GeneralPath) shape).lineTo(8134, 14250);
        ((GeneralPath) shape).lineTo(8126, 14268);
        ((GeneralPath) shape).lineTo(8118, 14288);
        ((GeneralPath) shape).lineTo(8110, 14308);
        ((GeneralPath) shape).lineTo(8104, 14331);
        ((GeneralPath) shape).lineTo(8097, 14355);
        ((GeneralPath) shape).lineTo(8092, 14381);
        ((GeneralPath) shape).lineTo(8087, 14410);
        ((GeneralPath) shape).lineTo(8083, 14441);
        ((GeneralPath) shape).lineTo(8080, 14476);
        ((GeneralPath) shape).lineTo(8078, 14513);
        ((GeneralPath) shape).lineTo(6615, 14462);
        ((GeneralPath) shape).lineTo(6620, 14373);
        ((GeneralPath) shape).lineTo(6628, 14283);
        ((GeneralPath) shape).lineTo(6639, 14195);
        ((GeneralPath) shape).lineTo(6654, 14108);
        ((GeneralPath) shape).lineTo(6672, 14022);
        ((GeneralPath) shape).lineTo(6694, 13936);
        ((GeneralPath) shape).lineTo(6720, 13853);
        ((GeneralPath) shape).lineTo(6749, 13770);
        ((GeneralPath) shape).lineTo(6781, 13690);
        ((GeneralPath) shape).lineTo(6817, 13611);
        ((GeneralPath) shape).lineTo(6857, 13535);
        ((GeneralPath) shape).lineTo(6899, 13460);
        ((GeneralPath) shape).lineTo(6944, 13389);
        ((GeneralPath) shape).lineTo(6992, 13320);
        ((GeneralPath) shape).lineTo(7043, 13253);
        ((GeneralPath) shape).lineTo(7095, 13189);
        ((GeneralPath) shape).lineTo(7150, 13128);
        ((GeneralPath) shape).lineTo(7207, 13070);
        ((GeneralPath) shape).lineTo(7265, 13014);
        ((GeneralPath) shape).lineTo(7324, 12960);
        ((GeneralPath) shape).lineTo(7385, 12909);
        ((GeneralPath) shape).lineTo(7447, 12860);
        ((GeneralPath) shape).lineTo(7510, 12814);
        ((GeneralPath) shape).lineTo(7574, 12769);
        ((GeneralPath) shape).lineTo(7639, 12726);
        ((GeneralPath) shape).lineTo(7705, 12685);
        ((GeneralPath) shape).lineTo(7771, 12645);
        ((GeneralPath) shape).lineTo(7839, 12607);
        ((GeneralPath) shape).lineTo(7906, 12570);
        ((GeneralPath) shape).lineTo(7975, 12534);
        ((GeneralPath) shape).lineTo(8044, 12499);
        ((GeneralPath) shape).lineTo(8115, 12465);
        ((GeneralPath) shape).lineTo(7774, 13451);
        ((GeneralPath) shape).closePath();
        ((GeneralPath) shape).moveTo(8115, 12465);
        ((GeneralPath) shape).curveTo(8480, 12292, 8916, 12447, 9090, 12812);
        ((GeneralPath) shape).curveTo(9263, 13177, 9108, 13613, 8743, 13787);
        ((GeneralPath) shape).lineTo(8115, 12465);
        ((GeneralPath) shape).closePath();
        ((GeneralPath) shape).moveTo(7500, 12284);
        ((GeneralPath) shape).lineTo(8963, 12284);
        ((GeneralPath) shape).lineTo(8963, 12284);
        ((GeneralPath) shape).lineTo(8964, 12301);
        ((GeneralPath) shape).lineTo(8964, 12319);
        ((GeneralPath) shape).lineTo(8965, 12336);
        ((GeneralPath) shape).lineTo(8965, 12353);
        ((GeneralPath) shape).lineTo(8967, 12370);
        ((GeneralPath) shape).lineTo(8968, 12388);
        ((GeneralPath) shape).lineTo(8970, 12404);
        ((GeneralPath) shape).lineTo(8971, 12421);
        ((GeneralPath) shape).lineTo(8974, 12438);
        ((GeneralPath) shape).lineTo(8976, 12455);
        ((GeneralPath) shape).lineTo(8978, 12472);
        ((GeneralPath) shape).lineTo(8981, 12488);
        ((GeneralPath) shape).lineTo(8984, 12505);
        ((GeneralPath) shape).lineTo(8988, 12521);
        ((GeneralPath) shape).lineTo(8991, 12537);
        ((GeneralPath) shape).lineTo(8995, 12554);
        ((GeneralPath) shape).lineTo(8999, 12570);
        ((GeneralPath) shape).lineTo(9003, 12586);
        ((GeneralPath) shape).lineTo(9007, 12602);
        ((GeneralPath) shape).lineTo(9012, 12617);
        ((GeneralPath) shape).lineTo(9017, 12633);
        ((GeneralPath) shape).lineTo(9022, 12649);
        ((GeneralPath) shape).lineTo(9027, 12665);
        ((GeneralPath) shape).lineTo(9033, 12680);
        ((GeneralPath) shape).lineTo(9038, 12696);
        ((GeneralPath) shape).lineTo(9044, 12711);
        ((GeneralPath) shape).lineTo(9050, 12726);
        ((GeneralPath) shape).lineTo(9057, 12741);
        ((GeneralPath) shape).lineTo(9063, 12756);
        ((GeneralPath) shape).lineTo(9070, 12771);
        ((GeneralPath) shape).lineTo(9077, 12786);
        ((GeneralPath) shape).lineTo(9084, 12801);
        ((GeneralPath) shape).lineTo(7774, 13451);
        ((GeneralPath) shape).lineTo(7757, 13418);
        ((GeneralPath) shape).lineTo(7742, 13385);
        ((GeneralPath) shape).lineTo(7726, 13351);
        ((GeneralPath) shape).lineTo(7712, 13317);
        ((GeneralPath) shape).lineTo(7697, 13283);
        ((GeneralPath) shape).lineTo(7683, 13249);
        ((GeneralPath) shape).lineTo(7670, 13214);
        ((GeneralPath) shape).lineTo(7657, 13179);
        ((GeneralPath) shape).lineTo(7645, 13144);
        ((GeneralPath) shape).lineTo(7633, 13109);
        ((GeneralPath) shape).lineTo(7621, 13073);
        ((GeneralPath) shape).lineTo(7610, 13037);
        ((GeneralPath) shape).lineTo(7600, 13001);
        ((GeneralPath) shape).lineTo(7590, 12965);
        ((GeneralPath) shape).lineTo(7580, 12928);
        ((GeneralPath) shape).lineTo(7571, 12892);
        ((GeneralPath) shape).lineTo(7563, 12855);
        ((GeneralPath) shape).lineTo(7555, 12818);
        ((GeneralPath) shape).lineTo(7547, 12781);
        ((GeneralPath) shape).lineTo(7540, 12743);
        ((GeneralPath) shape).lineTo(7534, 12706);
        ((GeneralPath) shape).lineTo(7528, 12668);
        ((GeneralPath) shape).lineTo(7523, 12630);
        ((GeneralPath) shape).lineTo(7518, 12592);
        ((GeneralPath) shape).lineTo(7514, 12554);
        ((GeneralPath) shape).lineTo(7510, 12516);
        ((GeneralPath) shape).lineTo(7507, 12477);
        ((GeneralPath) shape).lineTo(7505, 12439);
        ((GeneralPath) shape).lineTo(7503, 12400);
        ((GeneralPath) shape).lineTo(7501, 12361);
        ((GeneralPath) shape).lineTo(7500, 12323);
        ((GeneralPath) shape).lineTo(7500, 12284);
        ((GeneralPath) shape).lineTo(7500, 12284);
        ((GeneralPath) shape).closePath();
        ((GeneralPath) shape).moveTo(10174, 9634);
        ((GeneralPath) shape).lineTo(10174, 11097);
        ((GeneralPath) shape).lineTo(10174, 11097);
        ((GeneralPath) shape).lineTo(10111, 11099);
        ((GeneralPath) shape).lineTo(10048, 11104);
        ((GeneralPath) shape).lineTo(9987, 11111);
        ((GeneralPath) shape).lineTo(9927, 11122);
        ((GeneralPath) shape).lineTo(9869, 11135);
        ((GeneralPath) shape).lineTo(9811, 11151);
        ((GeneralPath) shape).lineTo(9755, 11170);
        ((GeneralPath) shape).lineTo(9700, 11192);
        ((GeneralPath) shape).lineTo(9646, 11216);
        ((GeneralPath) shape).lineTo(9594, 11242);
        ((GeneralPath) shape).lineTo(9543, 11271);
        ((GeneralPath) shape).lineTo(9494, 11302);
        ((GeneralPath) shape).lineTo(9447, 11335);
        ((GeneralPath) shape).lineTo(9401, 11371);
        ((GeneralPath) shape).lineTo(9357, 11409);
        ((GeneralPath) shape).lineTo(9315, 11448);
        ((GeneralPath) shape).lineTo(9275, 11490);
        ((GeneralPath) shape).lineTo(9237, 11533);
        ((GeneralPath) shape).lineTo(9201, 11578);
        ((GeneralPath) shape).lineTo(9167, 11625);
        ((GeneralPath) shape).lineTo(9136, 11673);
        ((GeneralPath) shape).lineTo(9107, 11722);
        ((GeneralPath) shape).lineTo(9081, 11773);
        ((GeneralPath) shape).lineTo(9057, 11825);
        ((GeneralPath) shape).lineTo(9036, 11879);
        ((GeneralPath) shape).lineTo(9017, 11933);
        ((GeneralPath) shape).lineTo(9001, 11989);
        ((GeneralPath) shape).lineTo(8988, 12045);
        ((GeneralPath) shape).lineTo(8977, 12103);
        ((GeneralPath) shape).lineTo(8970, 12162);
        ((GeneralPath) shape).lineTo(8965, 12222);
        ((GeneralPath) shape).lineTo(8963, 12284);
        ((GeneralPath) shape).lineTo(7500, 12284);
        ((GeneralPath) shape).lineTo(7504, 12147);
        ((GeneralPath) shape).lineTo(7514, 12013);
        ((GeneralPath) shape).lineTo(7531, 11880);
        ((GeneralPath) shape).lineTo(7555, 11749);
        ((GeneralPath) shape).lineTo(7585, 11620);
        ((GeneralPath) shape).lineTo(7621, 11494);
        ((GeneralPath) shape).lineTo(7664, 11370);
        ((GeneralPath) shape).lineTo(7712, 11249);
        ((GeneralPath) shape).lineTo(7766, 11131);
        ((GeneralPath) shape).lineTo(7825, 11017);
        ((GeneralPath) shape).lineTo(7890, 10906);
        ((GeneralPath) shape).lineTo(7960, 10798);
        ((GeneralPath) shape).lineTo(8034, 10694);
        ((GeneralPath) shape).lineTo(8114, 10595);
        ((GeneralPath) shape).lineTo(8198, 10499);
        ((GeneralPath) shape).lineTo(8287, 10407);
        ((GeneralPath) shape).lineTo(8379, 10319);
        ((GeneralPath) shape).lineTo(8476, 10237);
        ((GeneralPath) shape).lineTo(8577, 10158);
        ((GeneralPath) shape).lineTo(8682, 10085);
        ((GeneralPath) shape).lineTo(8791, 10016);
        ((GeneralPath) shape).lineTo(8903, 9952);
        ((GeneralPath) shape).lineTo(9018, 9894);
        ((GeneralPath) shape).lineTo(9136, 9841);
        ((GeneralPath) shape).lineTo(9258, 9794);
        ((GeneralPath) shape).lineTo(9382, 9753);
        ((GeneralPath) shape).lineTo(9509, 9717);
        ((GeneralPath) shape).lineTo(9638, 9688);
        ((GeneralPath) shape).lineTo(9769, 9664);
        ((GeneralPath) shape).lineTo(9903, 9648);
        ((GeneralPath) shape).lineTo(10038, 9638);
        ((GeneralPath) shape).lineTo(10174, 9634);
        ((GeneralPath) shape).lineTo(10174, 9634);
        ((GeneralPath) shape).closePath();
        ((GeneralPath) shape).moveTo(10327, 10025);
        ((GeneralPath) shape).lineTo(11443, 10972);
        ((GeneralPath) shape).lineTo(10620, 11180);
        ((GeneralPath) shape).lineTo(10607, 11175);
        ((GeneralPath) shape).lineTo(10594, 11171);
        ((GeneralPath) shape).lineTo(10581, 11166);
        ((GeneralPath) shape).lineTo(10568, 11161);
        ((GeneralPath) shape).lineTo(10555, 11157);
        ((GeneralPath) shape).lineTo(10541, 11153);
        ((GeneralPath) shape).lineTo(10528, 11149);
        ((GeneralPath) shape).lineTo(10515, 11145);
        ((GeneralPath) shape).lineTo(10501, 11141);
        ((GeneralPath) shape).lineTo(10488, 11137);
        ((GeneralPath) shape).lineTo(10474, 11134);
        ((GeneralPath) shape).lineTo(10461, 11131);
        ((GeneralPath) shape).lineTo(10447, 11127);
        ((GeneralPath) shape).lineTo(10433, 11124);
        ((GeneralPath) shape).lineTo(10419, 11122);
        ((GeneralPath) shape).lineTo(10405, 11119);
        ((GeneralPath) shape).lineTo(10391, 11116);
        ((GeneralPath) shape).lineTo(10377, 11114);
        ((GeneralPath) shape).lineTo(10363, 11112);
        ((GeneralPath) shape).lineTo(10349, 11110);
        ((GeneralPath) shape).lineTo(10335, 11108);
        ((GeneralPath) shape).lineTo(10320, 11106);
        ((GeneralPath) shape).lineTo(10306, 11104);
        ((GeneralPath) shape).lineTo(10292, 11103);
        ((GeneralPath) shape).lineTo(10277, 11102);
        ((GeneralPath) shape).lineTo(10263, 11101);
        ((GeneralPath) shape).lineTo(10248, 11100);
        ((GeneralPath) shape).lineTo(10233, 11099);
        ((GeneralPath) shape).lineTo(10219, 11098);
        ((GeneralPath) shape).lineTo(10204, 11098);
        ((GeneralPath) shape).lineTo(10189, 11098);
        ((GeneralPath) shape).lineTo(10174, 11097);
        ((GeneralPath) shape).lineTo(10174, 9634);
        ((GeneralPath) shape).lineTo(10206, 9634);
        ((GeneralPath) shape).lineTo(10238, 9635);
        ((GeneralPath) shape).lineTo(10270, 9636);
        ((GeneralPath) shape).lineTo(10302, 9637);
        ((GeneralPath) shape).lineTo(10334, 9639);
        ((GeneralPath) shape).lineTo(10365, 9641);
        ((GeneralPath) shape).lineTo(10397, 9643);
        ((GeneralPath) shape).lineTo(10428, 9646);
        ((GeneralPath) shape).lineTo(10460, 9649);
        ((GeneralPath) shape).lineTo(10491, 9653);
        ((GeneralPath) shape).lineTo(10522, 9656);
        ((GeneralPath) shape).lineTo(10554, 9661);
        ((GeneralPath) shape).lineTo(10585, 9665);
        ((GeneralPath) shape).lineTo(10615, 9670);
        ((GeneralPath) shape).lineTo(10646, 9675);
        ((GeneralPath) shape).lineTo(10677, 9681);
        ((GeneralPath) shape).lineTo(10707, 9687);
        ((GeneralPath) shape).lineTo(10738, 9693);
        ((GeneralPath) shape).lineTo(10768, 9700);
        ((GeneralPath) shape).lineTo(10798, 9707);
        ((GeneralPath) shape).lineTo(10828, 9714);
        ((GeneralPath) shape).lineTo(10858, 9722);
        ((GeneralPath) shape).lineTo(10888, 9730);
        ((GeneralPath) shape).lineTo(10918, 9738);
        ((GeneralPath) shape).lineTo(10948, 9747);
        ((GeneralPath) shape).lineTo(10977, 9756);
        ((GeneralPath) shape).lineTo(11006, 9765);
        ((GeneralPath) shape).lineTo(11035, 9775);
        ((GeneralPath) shape).lineTo(11064, 9785);
        ((GeneralPath) shape).lineTo(11093, 9795);
        ((GeneralPath) shape).lineTo(11122, 9806);
        ((GeneralPath) shape).lineTo(11150, 9816);
        ((GeneralPath) shape).lineTo(10327, 10025);
        ((GeneralPath) shape).closePath();
        ((GeneralPath) shape).moveTo(11150, 9816);
        ((GeneralPath) shape).curveTo(11527, 9963, 11713, 10387, 11567, 10763);
        ((GeneralPath) shape).curveTo(11421, 11140, 10997, 11327, 10620, 11180);
        ((GeneralPath) shape).lineTo(11150, 9816);
        ((GeneralPath) shape).closePath();
        ((GeneralPath) shape).moveTo(14034, 8356);
        ((GeneralPath) shape).lineTo(14034, 9819);
        ((GeneralPath) shape).lineTo(14034, 9819);
        ((GeneralPath) shape).lineTo(13934, 9820);
        ((GeneralPath) shape).lineTo(13835, 9824);
        ((GeneralPath) shape).lineTo(13737, 9831);
        ((GeneralPath) shape).lineTo(13640, 9840);
        ((GeneralPath) shape).lineTo(13543, 9852);
        ((GeneralPath) shape).lineTo(13448, 9866);
        ((GeneralPath) shape).lineTo(13354, 9883);
        ((GeneralPath) shape).lineTo(13261, 9902);
        ((GeneralPath) shape).lineTo(13168, 9923);
        ((GeneralPath) shape).lineTo(13077, 9947);
        ((GeneralPath) shape).lineTo(12987, 9973);
        ((GeneralPath) shape).lineTo(12899, 10001);
        ((GeneralPath) shape).lineTo(12811, 10032);
        ((GeneralPath) shape).lineTo(12725, 10065);
        ((GeneralPath) shape).lineTo(12641, 10099);
        ((GeneralPath) shape).lineTo(12557, 10136);
        ((GeneralPath) shape).lineTo(12475, 10175);
        ((GeneralPath) shape).lineTo(12395, 10216);
        ((GeneralPath) shape).lineTo(12316, 10259);
        ((GeneralPath) shape).lineTo(12238, 10303);
        ((GeneralPath) shape).lineTo(12162, 10350);
        ((GeneralPath) shape).lineTo(12088, 10398);
        ((GeneralPath) shape).lineTo(12015, 10449);
        ((GeneralPath) shape).lineTo(11944, 10500);
        ((GeneralPath) shape).lineTo(11875, 10554);
        ((GeneralPath) shape).lineTo(11808, 10609);
        ((GeneralPath) shape).lineTo(11742, 10666);
        ((GeneralPath) shape).lineTo(11678, 10724);
        ((GeneralPath) shape).lineTo(11617, 10784);
        ((GeneralPath) shape).lineTo(11557, 10845);
        ((GeneralPath) shape).lineTo(11499, 10908);
        ((GeneralPath) shape).lineTo(11443, 10972);
        ((GeneralPath) shape).lineTo(10327, 10025);
        ((GeneralPath) shape).lineTo(10410, 9930);
        ((GeneralPath) shape).lineTo(10496, 9837);
        ((GeneralPath) shape).lineTo(10585, 9746);
        ((GeneralPath) shape).lineTo(10676, 9658);
        ((GeneralPath) shape).lineTo(10769, 9573);
        ((GeneralPath) shape).lineTo(10865, 9490);
        ((GeneralPath) shape).lineTo(10964, 9409);
        ((GeneralPath) shape).lineTo(11065, 9331);
        ((GeneralPath) shape).lineTo(11168, 9256);
        ((GeneralPath) shape).lineTo(11273, 9183);
        ((GeneralPath) shape).lineTo(11380, 9113);
        ((GeneralPath) shape).lineTo(11490, 9046);
        ((GeneralPath) shape).lineTo(11601, 8982);
        ((GeneralPath) shape).lineTo(11715, 8920);
        ((GeneralPath) shape).lineTo(11831, 8861);
        ((GeneralPath) shape).lineTo(11948, 8806);
        ((GeneralPath) shape).lineTo(12067, 8753);
        ((GeneralPath) shape).lineTo(12188, 8703);
        ((GeneralPath) shape).lineTo(12311, 8657);
        ((GeneralPath) shape).lineTo(12435, 8613);
        ((GeneralPath) shape).lineTo(12561, 8573);
        ((GeneralPath) shape).lineTo(12689, 8536);
        ((GeneralPath) shape).lineTo(12818, 8503);
        ((GeneralPath) shape).lineTo(12948, 8472);
        ((GeneralPath) shape).lineTo(13080, 8445);
        ((GeneralPath) shape).lineTo(13213, 8422);
        ((GeneralPath) shape).lineTo(13347, 8402);
        ((GeneralPath) shape).lineTo(13482, 8385);
        ((GeneralPath) shape).lineTo(13619, 8372);
        ((GeneralPath) shape).lineTo(13756, 8363);
        ((GeneralPath) shape).lineTo(13895, 8357);
        ((GeneralPath) shape).lineTo(14034, 8356);
        ((GeneralPath) shape).lineTo(14034, 8356);
        ((GeneralPath) shape).closePath();
        // Band colour. It is set once for every strip and joint piece in the shape above, so the
        // band takes a single colour.
        g.setPaint(new Color(5066061));
        // Filled after the contour, so the outer half of the band shows beyond the contour and the
        // inner half lies over the contour's rim.
        g.fill(shape);

        // Ellipse centred at (14115, 14983) with half-axes of 3893 across and 2123 down, built
        // from four curves. In a 16 x 16 icon it is about 4.9 by 2.7 pixels.
        shape = new GeneralPath();
        ((GeneralPath) shape).moveTo(18008, 14983);
        ((GeneralPath) shape).curveTo(18008, 16155, 16265, 17106, 14115, 17106);
        ((GeneralPath) shape).curveTo(11966, 17106, 10222, 16155, 10222, 14983);
        ((GeneralPath) shape).curveTo(10222, 13810, 11966, 12859, 14115, 12859);
        ((GeneralPath) shape).curveTo(16265, 12859, 18008, 13810, 18008, 14983);
        ((GeneralPath) shape).closePath();
        // Fill colour for the ellipse, drawn over the band and the contour, so it hides their
        // parts inside its area.
        g.setPaint(new Color(15461612));
        g.fill(shape);

        // Ring around the ellipse made of four quarter strips, each about 1445 to 1460 units wide
        // and centred on the ellipse's edge. Examples are 17278 to 18738 around the right end at
        // 18008, and 16384 to 17829 around the bottom at 17106. Because it is drawn after the
        // ellipse fill, the ring's inner half covers the ellipse's rim.
        shape = new GeneralPath();
        ((GeneralPath) shape).moveTo(14115, 17829);
        ((GeneralPath) shape).lineTo(14115, 16384);
        ((GeneralPath) shape).lineTo(14115, 16384);
        ((GeneralPath) shape).lineTo(14295, 16381);
        ((GeneralPath) shape).lineTo(14472, 16374);
        ((GeneralPath) shape).lineTo(14647, 16362);
        ((GeneralPath) shape).lineTo(14818, 16345);
        ((GeneralPath) shape).lineTo(14985, 16324);
        ((GeneralPath) shape).lineTo(15149, 16298);
        ((GeneralPath) shape).lineTo(15309, 16269);
        ((GeneralPath) shape).lineTo(15464, 16235);
        ((GeneralPath) shape).lineTo(15615, 16198);
        ((GeneralPath) shape).lineTo(15761, 16158);
        ((GeneralPath) shape).lineTo(15902, 16113);
        ((GeneralPath) shape).lineTo(16037, 16066);
        ((GeneralPath) shape).lineTo(16166, 16016);
        ((GeneralPath) shape).lineTo(16289, 15963);
        ((GeneralPath) shape).lineTo(16405, 15908);
        ((GeneralPath) shape).lineTo(16515, 15851);
        ((GeneralPath) shape).lineTo(16618, 15792);
        ((GeneralPath) shape).lineTo(16713, 15732);
        ((GeneralPath) shape).lineTo(16801, 15671);
        ((GeneralPath) shape).lineTo(16882, 15610);
        ((GeneralPath) shape).lineTo(16954, 15548);
        ((GeneralPath) shape).lineTo(17018, 15487);
        ((GeneralPath) shape).lineTo(17074, 15427);
        ((GeneralPath) shape).lineTo(17123, 15369);
        ((GeneralPath) shape).lineTo(17164, 15313);
        ((GeneralPath) shape).lineTo(17197, 15259);
        ((GeneralPath) shape).lineTo(17224, 15208);
        ((GeneralPath) shape).lineTo(17244, 15159);
        ((GeneralPath) shape).lineTo(17259, 15113);
        ((GeneralPath) shape).lineTo(17270, 15069);
        ((GeneralPath) shape).lineTo(17276, 15026);
        ((GeneralPath) shape).lineTo(17278, 14983);
        ((GeneralPath) shape).lineTo(18738, 14983);
        ((GeneralPath) shape).lineTo(18730, 15158);
        ((GeneralPath) shape).lineTo(18706, 15331);
        ((GeneralPath) shape).lineTo(18667, 15499);
        ((GeneralPath) shape).lineTo(18614, 15662);
        ((GeneralPath) shape).lineTo(18547, 15819);
        ((GeneralPath) shape).lineTo(18469, 15969);
        ((GeneralPath) shape).lineTo(18380, 16113);
        ((GeneralPath) shape).lineTo(18281, 16249);
        ((GeneralPath) shape).lineTo(18174, 16379);
        ((GeneralPath) shape).lineTo(18058, 16502);
        ((GeneralPath) shape).lineTo(17935, 16619);
        ((GeneralPath) shape).lineTo(17805, 16730);
        ((GeneralPath) shape).lineTo(17668, 16835);
        ((GeneralPath) shape).lineTo(17524, 16935);
        ((GeneralPath) shape).lineTo(17375, 17029);
        ((GeneralPath) shape).lineTo(17220, 17118);
        ((GeneralPath) shape).lineTo(17059, 17201);
        ((GeneralPath) shape).lineTo(16893, 17280);
        ((GeneralPath) shape).lineTo(16722, 17353);
        ((GeneralPath) shape).lineTo(16546, 17421);
        ((GeneralPath) shape).lineTo(16365, 17484);
        ((GeneralPath) shape).lineTo(16180, 17543);
        ((GeneralPath) shape).lineTo(15990, 17596);
        ((GeneralPath) shape).lineTo(15796, 17644);
        ((GeneralPath) shape).lineTo(15598, 17686);
        ((GeneralPath) shape).lineTo(15396, 17724);
        ((GeneralPath) shape).lineTo(15190, 17755);
        ((GeneralPath) shape).lineTo(14981, 17782);
        ((GeneralPath) shape).lineTo(14769, 17802);
        ((GeneralPath) shape).lineTo(14554, 17817);
        ((GeneralPath) shape).lineTo(14336, 17826);
        ((GeneralPath) shape).lineTo(14115, 17829);
        ((GeneralPath) shape).lineTo(14115, 17829);
        ((GeneralPath) shape).closePath();
        ((GeneralPath) shape).moveTo(9492, 14983);
        ((GeneralPath) shape).lineTo(10952, 14983);
        ((GeneralPath) shape).lineTo(10952, 14983);
        ((GeneralPath) shape).lineTo(10954, 15026);
        ((GeneralPath) shape).lineTo(10961, 15069);
        ((GeneralPath) shape).lineTo(10971, 15113);
        ((GeneralPath) shape).lineTo(10986, 15159);
        ((GeneralPath) shape).lineTo(11007, 15208);
        ((GeneralPath) shape).lineTo(11033, 15259);
        ((GeneralPath) shape).lineTo(11067, 15313);
        ((GeneralPath) shape).lineTo(11108, 15369);
        ((GeneralPath) shape).lineTo(11156, 15427);
        ((GeneralPath) shape).lineTo(11212, 15487);
        ((GeneralPath) shape).lineTo(11277, 15548);
        ((GeneralPath) shape).lineTo(11349, 15610);
        ((GeneralPath) shape).lineTo(11429, 15671);
        ((GeneralPath) shape).lineTo(11517, 15732);
        ((GeneralPath) shape).lineTo(11612, 15792);
        ((GeneralPath) shape).lineTo(11715, 15851);
        ((GeneralPath) shape).lineTo(11825, 15908);
        ((GeneralPath) shape).lineTo(11941, 15963);
        ((GeneralPath) shape).lineTo(12064, 16016);
        ((GeneralPath) shape).lineTo(12194, 16066);
        ((GeneralPath) shape).lineTo(12329, 16113);
        ((GeneralPath) shape).lineTo(12469, 16158);
        ((GeneralPath) shape).lineTo(12615, 16198);
        ((GeneralPath) shape).lineTo(12766, 16235);
        ((GeneralPath) shape).lineTo(12921, 16269);
        ((GeneralPath) shape).lineTo(13081, 16298);
        ((GeneralPath) shape).lineTo(13245, 16324);
        ((GeneralPath) shape).lineTo(13413, 16345);
        ((GeneralPath) shape).lineTo(13584, 16362);
        ((GeneralPath) shape).lineTo(13758, 16374);
        ((GeneralPath) shape).lineTo(13935, 16381);
        ((GeneralPath) shape).lineTo(14115, 16384);
        ((GeneralPath) shape).lineTo(14115, 17829);
        ((GeneralPath) shape).lineTo(13895, 17826);
        ((GeneralPath) shape).lineTo(13676, 17817);
        ((GeneralPath) shape).lineTo(13461, 17802);
        ((GeneralPath) shape).lineTo(13249, 17782);
        ((GeneralPath) shape).lineTo(13040, 17755);
        ((GeneralPath) shape).lineTo(12834, 17724);
        ((GeneralPath) shape).lineTo(12632, 17686);
        ((GeneralPath) shape).lineTo(12434, 17644);
        ((GeneralPath) shape).lineTo(12240, 17596);
        ((GeneralPath) shape).lineTo(12050, 17543);
        ((GeneralPath) shape).lineTo(11865, 17484);
        ((GeneralPath) shape).lineTo(11684, 17421);
        ((GeneralPath) shape).lineTo(11508, 17353);
        ((GeneralPath) shape).lineTo(11337, 17280);
        ((GeneralPath) shape).lineTo(11171, 17201);
        ((GeneralPath) shape).lineTo(11010, 17118);
        ((GeneralPath) shape).lineTo(10855, 17029);
        ((GeneralPath) shape).lineTo(10706, 16935);
        ((GeneralPath) shape).lineTo(10563, 16835);
        ((GeneralPath) shape).lineTo(10426, 16730);
        ((GeneralPath) shape).lineTo(10295, 16619);
        ((GeneralPath) shape).lineTo(10172, 16502);
        ((GeneralPath) shape).lineTo(10056, 16379);
        ((GeneralPath) shape).lineTo(9949, 16249);
        ((GeneralPath) shape).lineTo(9850, 16113);
        ((GeneralPath) shape).lineTo(9761, 15969);
        ((GeneralPath) shape).lineTo(9683, 15819);
        ((GeneralPath) shape).lineTo(9617, 15662);
        ((GeneralPath) shape).lineTo(9563, 15499);
        ((GeneralPath) shape).lineTo(9524, 15331);
        ((GeneralPath) shape).lineTo(9500, 15158);
        ((GeneralPath) shape).lineTo(9492, 14983);
        ((GeneralPath) shape).lineTo(9492, 14983);
        ((GeneralPath) shape).closePath();
        ((GeneralPath) shape).moveTo(14115, 12136);
        ((GeneralPath) shape).lineTo(14115, 13582);
        ((GeneralPath) shape).lineTo(14115, 13582);
        ((GeneralPath) shape).lineTo(13935, 13584);
        ((GeneralPath) shape).lineTo(13758, 13592);
        ((GeneralPath) shape).lineTo(13584, 13604);
        ((GeneralPath) shape).lineTo(13413, 13621);
        ((GeneralPath) shape).lineTo(13245, 13642);
        ((GeneralPath) shape).lineTo(13081, 13667);
        ((GeneralPath) shape).lineTo(12921, 13697);
        ((GeneralPath) shape).lineTo(12766, 13730);
        ((GeneralPath) shape).lineTo(12615, 13767);
        ((GeneralPath) shape).lineTo(12469, 13808);
        ((GeneralPath) shape).lineTo(12329, 13852);
        ((GeneralPath) shape).lineTo(12194, 13899);
        ((GeneralPath) shape).lineTo(12064, 13949);
        ((GeneralPath) shape).lineTo(11941, 14002);
        ((GeneralPath) shape).lineTo(11825, 14057);
        ((GeneralPath) shape).lineTo(11715, 14114);
        ((GeneralPath) shape).lineTo(11612, 14173);
        ((GeneralPath) shape).lineTo(11517, 14233);
        ((GeneralPath) shape).lineTo(11429, 14294);
        ((GeneralPath) shape).lineTo(11349, 14356);
        ((GeneralPath) shape).lineTo(11277, 14417);
        ((GeneralPath) shape).lineTo(11212, 14478);
        ((GeneralPath) shape).lineTo(11156, 14538);
        ((GeneralPath) shape).lineTo(11108, 14596);
        ((GeneralPath) shape).lineTo(11067, 14653);
        ((GeneralPath) shape).lineTo(11033, 14707);
        ((GeneralPath) shape).lineTo(11007, 14758);
        ((GeneralPath) shape).lineTo(10986, 14806);
        ((GeneralPath) shape).lineTo(10971, 14852);
        ((GeneralPath) shape).lineTo(10961, 14896);
        ((GeneralPath) shape).lineTo(10954, 14939);
        ((GeneralPath) shape).lineTo(10952, 14983);
        ((GeneralPath) shape).lineTo(9492, 14983);
        ((GeneralPath) shape).lineTo(9500, 14807);
        ((GeneralPath) shape).lineTo(9524, 14635);
        ((GeneralPath) shape).lineTo(9563, 14466);
        ((GeneralPath) shape).lineTo(9617, 14303);
        ((GeneralPath) shape).lineTo(9683, 14146);
        ((GeneralPath) shape).lineTo(9761, 13996);
        ((GeneralPath) shape).lineTo(9850, 13853);
        ((GeneralPath) shape).lineTo(9949, 13716);
        ((GeneralPath) shape).lineTo(10056, 13586);
        ((GeneralPath) shape).lineTo(10172, 13463);
        ((GeneralPath) shape).lineTo(10295, 13346);
        ((GeneralPath) shape).lineTo(10426, 13235);
        ((GeneralPath) shape).lineTo(10563, 13130);
        ((GeneralPath) shape).lineTo(10706, 13031);
        ((GeneralPath) shape).lineTo(10855, 12937);
        ((GeneralPath) shape).lineTo(11010, 12848);
        ((GeneralPath) shape).lineTo(11171, 12764);
        ((GeneralPath) shape).lineTo(11337, 12686);
        ((GeneralPath) shape).lineTo(11508, 12613);
        ((GeneralPath) shape).lineTo(11684, 12544);
        ((GeneralPath) shape).lineTo(11865, 12481);
        ((GeneralPath) shape).lineTo(12050, 12423);
        ((GeneralPath) shape).lineTo(12240, 12370);
        ((GeneralPath) shape).lineTo(12434, 12322);
        ((GeneralPath) shape).lineTo(12632, 12279);
        ((GeneralPath) shape).lineTo(12834, 12242);
        ((GeneralPath) shape).lineTo(13040, 12210);
        ((GeneralPath) shape).lineTo(13249, 12184);
        ((GeneralPath) shape).lineTo(13461, 12163);
        ((GeneralPath) shape).lineTo(13676, 12148);
        ((GeneralPath) shape).lineTo(13895, 12139);
        ((GeneralPath) shape).lineTo(14115, 12136);
        ((GeneralPath) shape).lineTo(14115, 12136);
        ((GeneralPath) shape).closePath();
        ((GeneralPath) shape).moveTo(18738, 14983);
        ((GeneralPath) shape).lineTo(17278, 14983);
        ((GeneralPath) shape).lineTo(17278, 14983);
        ((GeneralPath) shape).lineTo(17276, 14939);
        ((GeneralPath) shape).lineTo(17270, 14896);
        ((GeneralPath) shape).lineTo(17259, 14852);
        ((GeneralPath) shape).lineTo(17244, 14806);
        ((GeneralPath) shape).lineTo(17224, 14758);
        ((GeneralPath) shape).lineTo(17197, 14707);
        ((GeneralPath) shape).lineTo(17164, 14653);
        ((GeneralPath) shape).lineTo(17123, 14596);
        ((GeneralPath) shape).lineTo(17074, 14538);
        ((GeneralPath) shape).lineTo(17018, 14478);
        ((GeneralPath) shape).lineTo(16954, 14417);
        ((GeneralPath) shape).lineTo(16882, 14356);
        ((GeneralPath) shape).lineTo(16801, 14294);
        ((GeneralPath) shape).lineTo(16713, 14233);
        ((GeneralPath) shape).lineTo(16618, 14173);
        ((GeneralPath) shape).lineTo(16515, 14114);
        ((GeneralPath) shape).lineTo(16405, 14057);
        ((GeneralPath) shape).lineTo(16289, 14002);
        ((GeneralPath) shape).lineTo(16166, 13949);
        ((GeneralPath) shape).lineTo(16037, 13899);
        ((GeneralPath) shape).lineTo(15902, 13852);
        ((GeneralPath) shape).lineTo(15761, 13808);
        ((GeneralPath) shape).lineTo(15615, 13767);
        ((GeneralPath) shape).lineTo(15464, 13730);
        ((GeneralPath) shape).lineTo(15309, 13697);
        ((GeneralPath) shape).lineTo(15149, 13667);
        ((GeneralPath) shape).lineTo(14985, 13642);
        ((GeneralPath) shape).lineTo(14818, 13621);
        ((GeneralPath) shape).lineTo(14647, 13604);
        ((GeneralPath) shape).lineTo(14472, 13592);
        ((GeneralPath) shape).lineTo(14295, 13584);
        ((GeneralPath) shape).lineTo(14115, 13582);
        ((GeneralPath) shape).lineTo(14115, 12136);
        ((GeneralPath) shape).lineTo(14336, 12139);
        ((GeneralPath) shape).lineTo(14554, 12148);
        ((GeneralPath) shape).lineTo(14769, 12163);
        ((GeneralPath) shape).lineTo(14981, 12184);
        ((GeneralPath) shape).lineTo(15190, 12210);
        ((GeneralPath) shape).lineTo(15396, 12242);
        ((GeneralPath) shape).lineTo(15598, 12279);
        ((GeneralPath) shape).lineTo(15796, 12322);
        ((GeneralPath) shape).lineTo(15990, 12370);
        ((GeneralPath) shape).lineTo(16180, 12423);
        ((GeneralPath) shape).lineTo(16365, 12481);
        ((GeneralPath) shape).lineTo(16546, 12544);
        ((GeneralPath) shape).lineTo(16722, 12613);
        ((GeneralPath) shape).lineTo(16893, 12686);
        ((GeneralPath) shape).lineTo(17059, 12764);
        ((GeneralPath) shape).lineTo(17220, 12848);
        ((GeneralPath) shape).lineTo(17375, 12937);
        ((GeneralPath) shape).lineTo(17524, 13031);
        ((GeneralPath) shape).lineTo(17668, 13130);
        ((GeneralPath) shape).lineTo(17805, 13235);
        ((GeneralPath) shape).lineTo(17935, 13346);
        ((GeneralPath) shape).lineTo(18058, 13463);
        ((GeneralPath) shape).lineTo(18174, 13586);
        ((GeneralPath) shape).lineTo(18281, 13716);
        ((GeneralPath) shape).lineTo(18380, 13853);
        ((GeneralPath) shape).lineTo(18469, 13996);
        ((GeneralPath) shape).lineTo(18547, 14146);
        ((GeneralPath) shape).lineTo(18614, 14303);
        ((GeneralPath) shape).lineTo(18667, 14466);
        ((GeneralPath) shape).lineTo(18706, 14635);
        ((GeneralPath) shape).lineTo(18730, 14807);
        ((GeneralPath) shape).lineTo(18738, 14983);
        ((GeneralPath) shape).lineTo(18738, 14983);
        ((GeneralPath) shape).closePath();
        // This paint stays in force for the ring fill and the two fills after it, none of which
        // sets its own colour. Inserting a setPaint between them would split the colours of the
        // lower body.
        g.setPaint(new Color(13209));
        // Ring fill. It is the first of three fills sharing this colour.
        g.fill(shape);

        // Extends the ellipse downward with two vertical strips, 9492 to 10952 on the left and
        // 17278 to 18738 on the right, running from y 14983 to 17137. Two lower quarter rings,
        // each the matching ring above shifted down by 2154 units, meet the bottoms of the strips.
        // The right strip and both quarter rings are drawn from short segments, and the left strip
        // is the final rectangular subpath.
        shape = new GeneralPath();
        ((GeneralPath) shape).moveTo(18738, 17137);
        ((GeneralPath) shape).lineTo(17278, 17137);
        ((GeneralPath) shape).lineTo(17278, 17137);
        ((GeneralPath) shape).lineTo(17278, 17070);
        ((GeneralPath) shape).lineTo(17278, 17002);
        ((GeneralPath) shape).lineTo(17278, 16935);
        ((GeneralPath) shape).lineTo(17278, 16868);
        ((GeneralPath) shape).lineTo(17278, 16800);
        ((GeneralPath) shape).lineTo(17278, 16733);
        ((GeneralPath) shape).lineTo(17278, 16666);
        ((GeneralPath) shape).lineTo(17278, 16598);
        ((GeneralPath) shape).lineTo(17278, 16531);
        ((GeneralPath) shape).lineTo(17278, 16464);
        ((GeneralPath) shape).lineTo(17278, 16396);
        ((GeneralPath) shape).lineTo(17278, 16329);
        ((GeneralPath) shape).lineTo(17278, 16262);
        ((GeneralPath) shape).lineTo(17278, 16194);
        ((GeneralPath) shape).lineTo(17278, 16127);
        ((GeneralPath) shape).lineTo(17278, 16060);
        ((GeneralPath) shape).lineTo(17278, 15992);
        ((GeneralPath) shape).lineTo(17278, 15925);
        ((GeneralPath) shape).lineTo(17278, 15858);
        ((GeneralPath) shape).lineTo(17278, 15791);
        ((GeneralPath) shape).lineTo(17278, 15723);
        ((GeneralPath) shape).lineTo(17278, 15656);
        ((GeneralPath) shape).lineTo(17278, 15589);
        ((GeneralPath) shape).lineTo(17278, 15521);
        ((GeneralPath) shape).lineTo(17278, 15454);
        ((GeneralPath) shape).lineTo(17278, 15387);
        ((GeneralPath) shape).lineTo(17278, 15319);
        ((GeneralPath) shape).lineTo(17278, 15252);
        ((GeneralPath) shape).lineTo(17278, 15185);
        ((GeneralPath) shape).lineTo(17278, 15117);
        ((GeneralPath) shape).lineTo(17278, 15050);
        ((GeneralPath) shape).lineTo(17278, 14983);
        ((GeneralPath) shape).lineTo(18738, 14983);
        ((GeneralPath) shape).lineTo(18738, 15050);
        ((GeneralPath) shape).lineTo(18738, 15117);
        ((GeneralPath) shape).lineTo(18738, 15185);
        ((GeneralPath) shape).lineTo(18738, 15252);
        ((GeneralPath) shape).lineTo(18738, 15319);
        ((GeneralPath) shape).lineTo(18738, 15387);
        ((GeneralPath) shape).lineTo(18738, 15454);
        ((GeneralPath) shape).lineTo(18738, 15521);
        ((GeneralPath) shape).lineTo(18738, 15589);
        ((GeneralPath) shape).lineTo(18738, 15656);
        ((GeneralPath) shape).lineTo(18738, 15723);
        ((GeneralPath) shape).lineTo(18738, 15791);
        ((GeneralPath) shape).lineTo(18738, 15858);
        ((GeneralPath) shape).lineTo(18738, 15925);
        ((GeneralPath) shape).lineTo(18738, 15992);
        ((GeneralPath) shape).lineTo(18738, 16060);
        ((GeneralPath) shape).lineTo(18738, 16127);
        ((GeneralPath) shape).lineTo(18738, 16194);
        ((GeneralPath) shape).lineTo(18738, 16262);
        ((GeneralPath) shape).lineTo(18738, 16329);
        ((GeneralPath) shape).lineTo(18738, 16396);
        ((GeneralPath) shape).lineTo(18738, 16464);
        ((GeneralPath) shape).lineTo(18738, 16531);
        ((GeneralPath) shape).lineTo(18738, 16598);
        ((GeneralPath) shape).lineTo(18738, 16666);
        ((GeneralPath) shape).lineTo(18738, 16733);
        ((GeneralPath) shape).lineTo(18738, 16800);
        ((GeneralPath) shape).lineTo(18738, 16868);
        ((GeneralPath) shape).lineTo(18738, 16935);
        ((GeneralPath) shape).lineTo(18738, 17002);
        ((GeneralPath) shape).lineTo(18738, 17070);
        ((GeneralPath) shape).lineTo(18738, 17137);
        ((GeneralPath) shape).lineTo(18738, 17137);
        ((GeneralPath) shape).closePath();
        ((GeneralPath) shape).moveTo(14115, 19984);
        ((GeneralPath) shape).lineTo(14115, 18538);
        ((GeneralPath) shape).lineTo(14115, 18538);
        ((GeneralPath) shape).lineTo(14295, 18535);
        ((GeneralPath) shape).lineTo(14472, 18528);
        ((GeneralPath) shape).lineTo(14647, 18516);
        ((GeneralPath) shape).lineTo(14818, 18499);
        ((GeneralPath) shape).lineTo(14985, 18478);
        ((GeneralPath) shape).lineTo(15149, 18453);
        ((GeneralPath) shape).lineTo(15309, 18423);
        ((GeneralPath) shape).lineTo(15464, 18390);
        ((GeneralPath) shape).lineTo(15615, 18352);
        ((GeneralPath) shape).lineTo(15761, 18312);
        ((GeneralPath) shape).lineTo(15902, 18268);
        ((GeneralPath) shape).lineTo(16037, 18220);
        ((GeneralPath) shape).lineTo(16166, 18170);
        ((GeneralPath) shape).lineTo(16289, 18117);
        ((GeneralPath) shape).lineTo(16405, 18062);
        ((GeneralPath) shape).lineTo(16515, 18005);
        ((GeneralPath) shape).lineTo(16618, 17946);
        ((GeneralPath) shape).lineTo(16713, 17886);
        ((GeneralPath) shape).lineTo(16801, 17825);
        ((GeneralPath) shape).lineTo(16881, 17764);
        ((GeneralPath) shape).lineTo(16954, 17702);
        ((GeneralPath) shape).lineTo(17018, 17641);
        ((GeneralPath) shape).lineTo(17074, 17582);
        ((GeneralPath) shape).lineTo(17123, 17523);
        ((GeneralPath) shape).lineTo(17164, 17467);
        ((GeneralPath) shape).lineTo(17197, 17413);
        ((GeneralPath) shape).lineTo(17224, 17362);
        ((GeneralPath) shape).lineTo(17244, 17313);
        ((GeneralPath) shape).lineTo(17259, 17267);
        ((GeneralPath) shape).lineTo(17270, 17223);
        ((GeneralPath) shape).lineTo(17276, 17180);
        ((GeneralPath) shape).lineTo(17278, 17137);
        ((GeneralPath) shape).lineTo(18738, 17137);
        ((GeneralPath) shape).lineTo(18730, 17312);
        ((GeneralPath) shape).lineTo(18706, 17485);
        ((GeneralPath) shape).lineTo(18667, 17653);
        ((GeneralPath) shape).lineTo(18614, 17816);
        ((GeneralPath) shape).lineTo(18547, 17973);
        ((GeneralPath) shape).lineTo(18469, 18124);
        ((GeneralPath) shape).lineTo(18380, 18267);
        ((GeneralPath) shape).lineTo(18281, 18404);
        ((GeneralPath) shape).lineTo(18174, 18533);
        ((GeneralPath) shape).lineTo(18058, 18657);
        ((GeneralPath) shape).lineTo(17935, 18773);
        ((GeneralPath) shape).lineTo(17805, 18884);
        ((GeneralPath) shape).lineTo(17668, 18989);
        ((GeneralPath) shape).lineTo(17524, 19089);
        ((GeneralPath) shape).lineTo(17375, 19183);
        ((GeneralPath) shape).lineTo(17220, 19272);
        ((GeneralPath) shape).lineTo(17059, 19355);
        ((GeneralPath) shape).lineTo(16893, 19434);
        ((GeneralPath) shape).lineTo(16722, 19507);
        ((GeneralPath) shape).lineTo(16546, 19575);
        ((GeneralPath) shape).lineTo(16365, 19639);
        ((GeneralPath) shape).lineTo(16180, 19697);
        ((GeneralPath) shape).lineTo(15990, 19750);
        ((GeneralPath) shape).lineTo(15796, 19798);
        ((GeneralPath) shape).lineTo(15598, 19840);
        ((GeneralPath) shape).lineTo(15396, 19878);
        ((GeneralPath) shape).lineTo(15190, 19910);
        ((GeneralPath) shape).lineTo(14981, 19936);
        ((GeneralPath) shape).lineTo(14769, 19957);
        ((GeneralPath) shape).lineTo(14554, 19971);
        ((GeneralPath) shape).lineTo(14336, 19981);
        ((GeneralPath) shape).lineTo(14115, 19984);
        ((GeneralPath) shape).lineTo(14115, 19984);
        ((GeneralPath) shape).closePath();
        ((GeneralPath) shape).moveTo(9492, 17137);
        ((GeneralPath) shape).lineTo(10952, 17137);
        ((GeneralPath) shape).lineTo(10952, 17137);
        ((GeneralPath) shape).lineTo(10954, 17180);
        ((GeneralPath) shape).lineTo(10961, 17223);
        ((GeneralPath) shape).lineTo(10971, 17267);
        ((GeneralPath) shape).lineTo(10986, 17313);
        ((GeneralPath) shape).lineTo(11007, 17362);
        ((GeneralPath) shape).lineTo(11033, 17413);
        ((GeneralPath) shape).lineTo(11067, 17467);
        ((GeneralPath) shape).lineTo(11108, 17523);
        ((GeneralPath) shape).lineTo(11156, 17582);
        ((GeneralPath) shape).lineTo(11212, 17641);
        ((GeneralPath) shape).lineTo(11277, 17702);
        ((GeneralPath) shape).lineTo(11349, 17764);
        ((GeneralPath) shape).lineTo(11429, 17825);
        ((GeneralPath) shape).lineTo(11517, 17886);
        ((GeneralPath) shape).lineTo(11612, 17946);
        ((GeneralPath) shape).lineTo(11715, 18005);
        ((GeneralPath) shape).lineTo(11825, 18062);
        ((GeneralPath) shape).lineTo(11941, 18117);
        ((GeneralPath) shape).lineTo(12064, 18170);
        ((GeneralPath) shape).lineTo(12194, 18220);
        ((GeneralPath) shape).lineTo(12329, 18268);
        ((GeneralPath) shape).lineTo(12469, 18312);
        ((GeneralPath) shape).lineTo(12615, 18352);
        ((GeneralPath) shape).lineTo(12766, 18390);
        ((GeneralPath) shape).lineTo(12921, 18423);
        ((GeneralPath) shape).lineTo(13081, 18453);
        ((GeneralPath) shape).lineTo(13245, 18478);
        ((GeneralPath) shape).lineTo(13413, 18499);
        ((GeneralPath) shape).lineTo(13584, 18516);
        ((GeneralPath) shape).lineTo(13758, 18528);
        ((GeneralPath) shape).lineTo(13935, 18535);
        ((GeneralPath) shape).lineTo(14115, 18538);
        ((GeneralPath) shape).lineTo(14115, 19984);
        ((GeneralPath) shape).lineTo(13895, 19981);
        ((GeneralPath) shape).lineTo(13676, 19971);
        ((GeneralPath) shape).lineTo(13461, 19957);
        ((GeneralPath) shape).lineTo(13249, 19936);
        ((GeneralPath) shape).lineTo(13040, 19910);
        ((GeneralPath) shape).lineTo(12834, 19878);
        ((GeneralPath) shape).lineTo(12632, 19840);
        ((GeneralPath) shape).lineTo(12434, 19798);
        ((GeneralPath) shape).lineTo(12240, 19750);
        ((GeneralPath) shape).lineTo(12050, 19697);
        ((GeneralPath) shape).lineTo(11865, 19639);
        ((GeneralPath) shape).lineTo(11684, 19575);
        ((GeneralPath) shape).lineTo(11508, 19507);
        ((GeneralPath) shape).lineTo(11337, 19434);
        ((GeneralPath) shape).lineTo(11171, 19355);
        ((GeneralPath) shape).lineTo(11010, 19272);
        ((GeneralPath) shape).lineTo(10855, 19183);
        ((GeneralPath) shape).lineTo(10706, 19089);
        ((GeneralPath) shape).lineTo(10563, 18989);
        ((GeneralPath) shape).lineTo(10426, 18884);
        ((GeneralPath) shape).lineTo(10295, 18773);
        ((GeneralPath) shape).lineTo(10172, 18657);
        ((GeneralPath) shape).lineTo(10056, 18533);
        ((GeneralPath) shape).lineTo(9949, 18404);
        ((GeneralPath) shape).lineTo(9850, 18267);
        ((GeneralPath) shape).lineTo(9761, 18124);
        ((GeneralPath) shape).lineTo(9683, 17973);
        ((GeneralPath) shape).lineTo(9617, 17816);
        ((GeneralPath) shape).lineTo(9563, 17653);
        ((GeneralPath) shape).lineTo(9524, 17485);
        ((GeneralPath) shape).lineTo(9500, 17312);
        ((GeneralPath) shape).lineTo(9492, 17137);
        ((GeneralPath) shape).lineTo(9492, 17137);
        ((GeneralPath) shape).closePath();
        ((GeneralPath) shape).moveTo(9492, 14983);
        ((GeneralPath) shape).lineTo(10952, 14983);
        ((GeneralPath) shape).lineTo(10952, 15050);
        ((GeneralPath) shape).lineTo(10952, 15117);
        ((GeneralPath) shape).lineTo(10952, 15185);
        ((GeneralPath) shape).lineTo(10952, 15252);
        ((GeneralPath) shape).lineTo(10952, 15319);
        ((GeneralPath) shape).lineTo(10952, 15387);
        ((GeneralPath) shape).lineTo(10952, 15454);
        ((GeneralPath) shape).lineTo(10952, 15521);
        ((GeneralPath) shape).lineTo(10952, 15589);
        ((GeneralPath) shape).lineTo(10952, 15656);
        ((GeneralPath) shape).lineTo(10952, 15723);
        ((GeneralPath) shape).lineTo(10952, 15791);
        ((GeneralPath) shape).lineTo(10952, 15858);
        ((GeneralPath) shape).lineTo(10952, 15925);
        ((GeneralPath) shape).lineTo(10952, 15992);
        ((GeneralPath) shape).lineTo(10952, 16060);
        ((GeneralPath) shape).lineTo(10952, 16127);
        ((GeneralPath) shape).lineTo(10952, 16194);
        ((GeneralPath) shape).lineTo(10952, 16262);
        ((GeneralPath) shape).lineTo(10952, 16329);
        ((GeneralPath) shape).lineTo(10952, 16396);
        ((GeneralPath) shape).lineTo(10952, 16464);
        ((GeneralPath) shape).lineTo(10952, 16531);
        ((GeneralPath) shape).lineTo(10952, 16598);
        ((GeneralPath) shape).lineTo(10952, 16666);
        ((GeneralPath) shape).lineTo(10952, 16733);
        ((GeneralPath) shape).lineTo(10952, 16800);
        ((GeneralPath) shape).lineTo(10952, 16868);
        ((GeneralPath) shape).lineTo(10952, 16935);
        ((GeneralPath) shape).lineTo(10952, 17002);
        ((GeneralPath) shape).lineTo(10952, 17070);
        ((GeneralPath) shape).lineTo(10952, 17137);
        ((GeneralPath) shape).lineTo(9492, 17137);
        ((GeneralPath) shape).lineTo(9492, 17070);
        ((GeneralPath) shape).lineTo(9492, 17002);
        ((GeneralPath) shape).lineTo(9492, 16935);
        ((GeneralPath) shape).lineTo(9492, 16868);
        ((GeneralPath) shape).lineTo(9492, 16800);
        ((GeneralPath) shape).lineTo(9492, 16733);
        ((GeneralPath) shape).lineTo(9492, 16666);
        ((GeneralPath) shape).lineTo(9492, 16598);
        ((GeneralPath) shape).lineTo(9492, 16531);
        ((GeneralPath) shape).lineTo(9492, 16464);
        ((GeneralPath) shape).lineTo(9492, 16396);
        ((GeneralPath) shape).lineTo(9492, 16329);
        ((GeneralPath) shape).lineTo(9492, 16262);
        ((GeneralPath) shape).lineTo(9492, 16194);
        ((GeneralPath) shape).lineTo(9492, 16127);
        ((GeneralPath) shape).lineTo(9492, 16060);
        ((GeneralPath) shape).lineTo(9492, 15992);
        ((GeneralPath) shape).lineTo(9492, 15925);
        ((GeneralPath) shape).lineTo(9492, 15858);
        ((GeneralPath) shape).lineTo(9492, 15791);
        ((GeneralPath) shape).lineTo(9492, 15723);
        ((GeneralPath) shape).lineTo(9492, 15656);
        ((GeneralPath) shape).lineTo(9492, 15589);
        ((GeneralPath) shape).lineTo(9492, 15521);
        ((GeneralPath) shape).lineTo(9492, 15454);
        ((GeneralPath) shape).lineTo(9492, 15387);
        ((GeneralPath) shape).lineTo(9492, 15319);
        ((GeneralPath) shape).lineTo(9492, 15252);
        ((GeneralPath) shape).lineTo(9492, 15185);
        ((GeneralPath) shape).lineTo(9492, 15117);
        ((GeneralPath) shape).lineTo(9492, 15050);
        ((GeneralPath) shape).lineTo(9492, 14983);
        ((GeneralPath) shape).closePath();
        // Filled in the paint set before the ring, since no setPaint comes in between.
        g.fill(shape);

        // Rectangle from x 10838 to 17376 and y 16895 to 18608. It reaches about 100 units into
        // each vertical strip and fills the area the strips and lower ring enclose. Its top edge
        // at 16895 lies inside the ring around the ellipse's lower rim.
        shape =
                new Rectangle2D.Double(10838, 16895, 6538, 1713);
        // Same colour as the ring and strips, so the overlapping pieces merge into one area of
        // that colour.
        g.fill(shape);

        // set original settings
        g.setTransform( transformations.poll());

    }

    /**
     * Draws two grey shapes: a wide rounded shape at the bottom and a circle above it, both in
     * Color.GRAY. The paint set for the first shape is reused for the second. Like the other
     * methods, it saves the transform, scales and restores it before returning.
     */
    private void paintUserIcon(Graphics2D g)
    {
        Shape shape = null;
        float origAlpha = 1.0f;

        // Remember original settings
        LinkedList<AffineTransform> transformations = new LinkedList<AffineTransform>();
        // Single-entry save of the caller's transform, restored by poll at the end so that the
        // scale does not pile onto the folder's.
        transformations.offer( g.getTransform());

        // Same factor again. The overlay's bounds of 10732 to 19971 by 6978 to 19913 path units
        // become about 406 to 755 by 264 to 753 in paintIcon's units.
        g.transform(new AffineTransform(0.03779528f, 0.0f, 0.0f, 0.03779528f, 0.0f,
                0.0f));
        // Lower shape. Its bottom is a curve down to y 19913 across x 10732 to 19971, its sides
        // rise to about y 14190, and its top edge dips to y 14831 at the centre x 15351, below the
        // circle drawn next. It starts and ends at (19971, 18282), with a final zero-length lineTo
        // before closePath.
        shape = new GeneralPath();
        ((GeneralPath) shape).moveTo(19971.0, 18282.0);
        ((GeneralPath) shape).curveTo(19971.0, 19451.0, 17199.0, 19913.0, 15351.0, 19913.0);
        ((GeneralPath) shape).curveTo(13503.0, 19913.0, 10732.0, 19451.0, 10732.0, 18283.0);
        ((GeneralPath) shape).curveTo(10732.0, 15742.0, 11572.0, 15354.0, 13132.0, 14190.0);
        ((GeneralPath) shape).curveTo(13775.0, 14596.0, 14536.0, 14831.0, 15351.0, 14831.0);
        ((GeneralPath) shape).curveTo(16167.0, 14831.0, 16928.0, 14596.0, 17570.0, 14190.0);
        ((GeneralPath) shape).curveTo(19132.0, 15355.0, 19971.0, 15741.0, 19971.0, 18282.0);
        ((GeneralPath) shape).lineTo(19971.0, 18282.0);
        ((GeneralPath) shape).closePath();
        // Color.GRAY is a fixed grey not taken from hexColor. The transform restore at the end
        // leaves this paint set on g.
        g.setPaint(Color.GRAY);
        g.fill(shape);

        // Circle centred at (15351, 10674) with a radius of about 3696, made from four curves. Its
        // lowest point at y 14369 sits 462 units above the dip in the lower shape's top, so the
        // two do not touch at the centre. In a 16 x 16 icon the circle is about 4.6 pixels across.
        shape = new GeneralPath();
        ((GeneralPath) shape).moveTo(15351.0, 6978.0);
        ((GeneralPath) shape).curveTo(17392.0, 6978.0, 19047.0, 8632.0, 19047.0, 10674.0);
        ((GeneralPath) shape).curveTo(19047.0, 12715.0, 17392.0, 14369.0, 15351.0, 14369.0);
        ((GeneralPath) shape).curveTo(13310.0, 14369.0, 11655.0, 12715.0, 11655.0, 10674.0);
        ((GeneralPath) shape).curveTo(11655.0, 8632.0, 13310.0, 6978.0, 15351.0, 6978.0);
        ((GeneralPath) shape).closePath();
        // Filled with the grey still set from the lower shape.
        g.fill(shape);

        // set original settings
        g.setTransform( transformations.poll());

    }
    
    /**
     * Maps a short name ending in .png to a colour string by the last character before the
     * extension. For "folder_o.png" it strips ".png" to get "folder_o", keeps "o" and returns
     * #f7a76e. Names that do not end in .png skip the switch and return translatedColor as it was
     * created at the start of the method.
     */
    private String translateColor(String hexColor) {
        //Anfangszeichen und Punkte-Datei-Ende entfernen
        String translatedColor = new String();
        // endsWith is case-sensitive, so a name ending in ".PNG" skips the switch.
        if (hexColor.endsWith(".png")) {
            // Drops the four characters of ".png", so a name must have at least one character
            // before the extension. For exactly ".png", the next line computes index -1 and
            // substring throws StringIndexOutOfBoundsException, which neither this method nor the
            // constructor catches.
            hexColor = hexColor.substring(0, hexColor.length() - 4);
            // Keeps only the final character, so a longer name is matched by its last letter
            // alone. "abc_y.png" yields "y" and #edd17d, and "blue.png" yields "e" and falls to
            // the default.
            String start = hexColor.substring(hexColor.length() - 1);
            hexColor = start;
            // A switch on a String compares with equals, so matching is case-sensitive: "B" is not
            // "b" and goes to the default.
            switch (hexColor) {
                case "g":
                    // Same value that the constructor forces for personal folders.
                    translatedColor = "#A1C057";
                    break;
                case "o":
                    translatedColor = "#f7a76e";
                    break;
                case "gr":
                    translatedColor = "#c7c7c7";
                    break;
                case "b":
                    // Same value as the default below, so "b" and any unlisted character give the
                    // same colour.
                    translatedColor = "#3E9BD5";
                    break;
                case "r":
                    translatedColor = "#FF6666";
                    break;
                case "y":
                    translatedColor = "#edd17d";
                    break;
                default:
                    // Default for every character without its own case, so a .png name always
                    // yields a #-prefixed colour string.
                    translatedColor = "#3E9BD5";
            }
        }
        // Returns the result to the constructor, which stores it without further checks. Whether
        // it is a usable colour is only found out at paint time by Color.decode.
        return translatedColor;
    }
}
