/*
 * Tests for the on-screen keyboard. Its keys are found by their shown labels and clicked. They
 * must type into the attached text field across a caps toggle and a switch of key set, and the
 * backspace key must delete at the caret. setKeyAction must add a key labelled with the given
 * text. The key helper only sees keys that are currently in the component tree.
 */
package com.jaltelio.swingx.keyboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class KeyboardPanelTest {

    @Test
    void keysTypeIntoTheFieldInBothCasesAndBothKeySets() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            KeyboardPanel keyboard = new KeyboardPanel();
            JTextField field = new JTextField();
            keyboard.setTextComponent(field);

            // Trace: "h" gives "h"; CAPS shows capitals, so "Ö" gives "hÖ"; CAPS again returns to
            // lower case; "____" types a space; "123" switches to the set with digits and symbols,
            // where "7" and "€" follow. That gives "hÖ 7€".
            key(keyboard, "h").doClick();
            key(keyboard, "CAPS").doClick();
            key(keyboard, "Ö").doClick();
            key(keyboard, "CAPS").doClick();
            key(keyboard, "____").doClick();
            key(keyboard, "123").doClick();
            key(keyboard, "7").doClick();
            key(keyboard, "€").doClick();
            assertEquals("hÖ 7€", field.getText());

            // The caret sits after "hÖ ", so the backspace key removes that space and leaves
            // "hÖ7€".
            field.setCaretPosition(3);
            key(keyboard, "<-").doClick();
            assertEquals("hÖ7€", field.getText());
        });
    }

    @Test
    void actionKeyShowsTheGivenLabel() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            KeyboardPanel keyboard = new KeyboardPanel();
            // The key is looked up by "Ok", the first argument, not by the action's own name "OK".
            keyboard.setKeyAction("Ok", new AbstractAction("OK") {
                @Override
                public void actionPerformed(ActionEvent e) {
                }
            });
            assertNotNull(key(keyboard, "Ok"));
        });
    }

    /** The key with the text among the keys shown now. */
    private static AbstractButton key(Container root, String text) {
        // Searches depth first and returns the first button whose text matches, or null if none
        // does. A key of a key set that is not shown cannot be found.
        for (Component child : root.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
                return (AbstractButton) child;
            }
            if (child instanceof Container) {
                AbstractButton found = key((Container) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
