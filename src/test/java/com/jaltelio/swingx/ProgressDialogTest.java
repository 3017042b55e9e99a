/*
 * Checks that a modal progress dialog built on a thread other than the event thread does not block
 * that thread in its constructor. A daemon thread builds it and the test waits up to five seconds.
 */
package com.jaltelio.swingx;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Window;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ProgressDialogTest {

    @Test
    void modalDialogReturnsFromItsConstructor() throws Exception {
        Thread caller = new Thread(() -> new ProgressDialog(null, "Verbindung testen", true).dispose());
        caller.setDaemon(true);
        caller.start();
        caller.join(5000);
        // The result is taken before cleanup. Any progress dialog still open is then disposed on
        // the event thread, so a failure does not leave windows behind.
        boolean blocked = caller.isAlive();
        SwingUtilities.invokeLater(() -> {
            for (Window window : Window.getWindows())
                if (window instanceof ProgressDialog) window.dispose();
        });
        assertFalse(blocked);
    }
}
