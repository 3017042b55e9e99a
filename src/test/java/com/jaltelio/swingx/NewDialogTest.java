/*
 * Checks that closing the new-table dialog through its window-closing event leaves getOk false, so
 * closing the window is not taken as a confirmation.
 */
package com.jaltelio.swingx;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.event.WindowEvent;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class NewDialogTest {

    @Test
    void closingTheWindowIsNoConfirmation() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            NewDialog dialog = new NewDialog(null, "Neue Tabelle", false);
            dialog.setVisible(true);
            // Sends the same event that the window's close button would send, on the event thread.
            dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
            dialog.dispose();
            assertFalse(dialog.getOk());
        });
    }
}
