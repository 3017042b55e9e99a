/*
 * Builds a closable tabbed pane with two tabs and paints it into an image so the close icons are
 * drawn. It then sends mouse releases along the middle of the second tab header until a tab
 * closes. Finally it checks that a release at the same spot, now blank header space, closes
 * nothing further.
 */
package com.jaltelio.swingx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class TabCloseIconTest {

    @Test
    void closeIconClosesItsTabAndItsOldPlaceClosesNothingMore() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            ClosableTabbedPane pane = new ClosableTabbedPane();
            pane.addClosableTab("Kunden", null, new JPanel());
            pane.addClosableTab("Artikel", null, new JPanel());
            pane.setSize(600, 300);
            pane.doLayout();
            // Painted into an off-screen image so the close icons are drawn and placed before any
            // click is tried.
            paint(pane);

            // A click on the close icon of the second tab closes that tab.
            pane.setSelectedIndex(1);
            Rectangle tab = pane.getBoundsAt(1);
            int y = tab.y + tab.height / 2;
            int x = tab.x;
            // Moves x right one pixel at a time; the loop stops at the first release that closes a
            // tab or at the tab's right edge, leaving x on the icon.
            while (pane.getTabCount() == 2 && x < tab.x + tab.width) {
                release(pane, ++x, y);
            }
            assertEquals(1, pane.getTabCount());

            // Where that icon was is now empty header: a click there leaves the first tab open.
            paint(pane);
            pane.setSelectedIndex(0);
            release(pane, x, y);
            assertEquals(1, pane.getTabCount());
        });
    }

    private static void paint(ClosableTabbedPane pane) {
        BufferedImage image = new BufferedImage(pane.getWidth(), pane.getHeight(), BufferedImage.TYPE_INT_RGB);
        pane.paint(image.getGraphics());
    }

    private static void release(ClosableTabbedPane pane, int x, int y) {
        // Only a release is sent, with no press before it, so the pane must act on MOUSE_RELEASED
        // alone.
        pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, x, y, 1,
                false, MouseEvent.BUTTON1));
    }
}
