/*
 * Uses one renderer for a selected text cell and then a null cell in the next row. The null value
 * must show as empty text, and the background must go back to the list colour instead of keeping
 * the selection colour.
 */
package com.jaltelio.swingx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

class TextTableCellRendererTest {

    @Test
    void sqlNullCellAfterSelectedCellShowsEmptyOnListBackground() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JTable table = new JTable(new Object[][] { { "Maier" }, { null } }, new Object[] { "NAME" });
            TextTableCellRenderer renderer = new TextTableCellRenderer();
            // The first call leaves the renderer in its selected state; the second must reset both
            // text and background, since the same instance paints every cell.
            renderer.getTableCellRendererComponent(table, "Maier", true, false, 0, 0);
            renderer.getTableCellRendererComponent(table, null, false, false, 1, 0);
            assertEquals("", renderer.getText());
            assertEquals(UIManager.getColor("List.background"), renderer.getBackground());
        });
    }
}
