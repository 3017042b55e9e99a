/*
 * Opens the confirmation dialog with an empty message on the event thread and checks that its
 * information pane still shows a built-in question containing "Trotzdem".
 */
package com.jaltelio.swingx;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltelio.swingx.common.InformationPane;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class JRUSureTest {

    @Test
    void emptyMessageShowsTheCodedQuestion() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JRUSure dialog = new JRUSure(null, "Frage", false, "");
            InformationPane message = (InformationPane) JCalendarWindowTest.find(dialog.getContentPane(),
                    c -> c instanceof InformationPane);
            String text = message.getText();
            // The text is read before dispose and checked afterwards, so the dialog is released
            // even when the assertion fails.
            dialog.dispose();
            assertTrue(text.contains("Trotzdem"), text);
        });
    }
}
