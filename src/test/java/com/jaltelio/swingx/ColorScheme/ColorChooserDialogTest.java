/*
 * Tests for the colour chooser dialog and the scheme manager. Clicking a swatch, found by its
 * tooltip, and then OK must set the ok flag and the colour. Pressing Cancel after OK must clear
 * the flag again. The gray entry in the manager's scheme list must match the scheme the manager
 * returns for the same key.
 */
package com.jaltelio.swingx.ColorScheme;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.jaltelio.swingx.ribbon.tools.RibbonFactoriesTest.find;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;

class ColorChooserDialogTest {

    @Test
    void dialogReturnsThePickedColourAfterOk() {
        // The dialog is built with no owner and never shown, so each click runs at once on the
        // test thread.
        ColorChooserDialog dialog = new ColorChooserDialog(null, "Farbe auswählen", false, true);
        dialog.setColor(PredefinedColors.COLOR_RED);
        // setColor takes a predefined entry, while getColor returns the plain colour inside it.
        assertEquals(PredefinedColors.COLOR_RED.getColor(), dialog.getColor());

        // Collects every button below the content pane and clicks the first one whose tooltip is
        // "hellblau". After OK, that swatch's colour must have replaced the red set above.
        find(dialog.getContentPane(), AbstractButton.class).stream()
                .filter(b -> "hellblau".equals(b.getToolTipText())).findFirst().get().doClick();
        dialog.jB_Ok.doClick();

        assertTrue(dialog.getOk());
        assertEquals(PredefinedColors.COLOR_LIGHTBLUE.getColor(), dialog.getColor());
    }

    @Test
    void cancelLeavesOkUnset() {
        ColorChooserDialog dialog = new ColorChooserDialog(null, "Farbe auswählen", false, true);
        // OK is clicked first, so the false result shows that Cancel resets a flag already set,
        // not one that was never set.
        dialog.jB_Ok.doClick();
        dialog.jB_Cancel.doClick();
        assertFalse(dialog.getOk());
    }

    @Test
    void grayInTheSchemeListHasTheColoursOfTheGrayScheme() {
        // The list is indexed by the same STYLE_GRAY constant that getColorScheme takes as a key,
        // and the two results are compared colour by colour.
        ColorScheme listed = (ColorScheme) SchemeManager.getInstance().getSchemesList().get(SchemeManager.STYLE_GRAY);
        ColorScheme gray = SchemeManager.getInstance().getColorScheme(SchemeManager.STYLE_GRAY);
        assertEquals(gray.getBorderColor(), listed.getBorderColor());
        assertEquals(gray.getDesktopBackground(), listed.getDesktopBackground());
        assertEquals(gray.getMinimizedPanelBackground(), listed.getMinimizedPanelBackground());
    }
}
