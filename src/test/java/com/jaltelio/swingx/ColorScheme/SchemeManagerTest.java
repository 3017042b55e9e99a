package com.jaltelio.swingx.ColorScheme;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.jaltelio.swingx.svg.SvgBatikResizableIcon;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class SchemeManagerTest {

    @Test
    void everySchemeIsFoundAgainByItsNameAndHasItsColours() {
        SchemeManager manager = SchemeManager.getInstance();
        Vector schemes = manager.getSchemesList();
        assertEquals(7, schemes.size());
        for (int i = 0; i < schemes.size(); i++) {
            ColorScheme scheme = manager.getColorScheme(i);
            assertEquals(((ColorScheme)schemes.get(i)).getName(), scheme.getName());
            assertEquals(i, scheme.getNumber());
            assertEquals(i, manager.resolveStyleByName(scheme.getName()));
            assertNotNull(scheme.getTableCellSelectionBackground(), scheme.getName());
            assertNotNull(scheme.getDesktopBackground(), scheme.getName());
        }
        assertEquals(-1, manager.resolveStyleByName("Unbekannt"));
        assertEquals(new Color(204, 224, 255), manager.getColorScheme(SchemeManager.STYLE_ICE).getMinimizedPanelBackground());
    }

    @Test
    void schemeDrawsItsIconsAtTheAskedSize() throws Exception {
        ColorScheme scheme = SchemeManager.getInstance().getColorScheme(SchemeManager.STYLE_ICE);

        SvgBatikResizableIcon icon = scheme.getSvgIcon("test_square.svg", new Dimension(24, 24));
        assertEquals(24, icon.getIconWidth());
        assertEquals(Color.red.getRGB(), paint(icon).getRGB(12, 12));
        icon.setDimension(new Dimension(48, 48));
        assertEquals(48, icon.getIconHeight());
        assertEquals(Color.red.getRGB(), paint(icon).getRGB(40, 40));

        // missing art falls back to the blank placeholder
        SvgBatikResizableIcon missing = scheme.getSvgIcon("fehlt.svg", new Dimension(16, 16));
        assertEquals(16, missing.getIconWidth());
        assertEquals(0, paint(missing).getRGB(8, 8));

        BufferedImage image = scheme.getSynchronousLoadingSvgImage("test_square.svg", new Dimension(20, 10));
        assertEquals(20, image.getWidth());
        assertEquals(Color.red.getRGB(), image.getRGB(10, 5));
        assertEquals(0, image.getRGB(2, 5));
    }

    private BufferedImage paint(SvgBatikResizableIcon icon) {
        BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        icon.paintIcon(null, g, 0, 0);
        g.dispose();
        return image;
    }
}
