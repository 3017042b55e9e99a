/*
 * Checks validated text fields, the validation set that collects them, a validated cell editor and
 * the variables editor window. Each field is filled by clearing its validated flag, setting text
 * and calling checkIt. The set then reports error text prefixed by each field's name and returns
 * values grouped per field.
 */
package com.jaltelio.swingx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ValidationSetTest {

    @Test
    void fieldsAndCellEditorAcceptAndRefuseInputByTheirSet() throws Exception {
        // date fields read dates in the format of the user's locale; the program's users are German
        Locale locale = Locale.getDefault();
        // The default locale is swapped for the test and restored in finally, so other tests keep
        // their own locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            checkFieldsAndCellEditor();
        } finally {
            Locale.setDefault(locale);
        }
    }

    private void checkFieldsAndCellEditor() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JValidatedTextField number = new JValidatedTextField(JValidatedTextField.TYPE_NUMBER);
            number.setName("Menge");
            number.setMaxValue(100);
            JValidatedTextField date = new JValidatedTextField(JValidatedTextField.TYPE_DATE);
            date.setName("Datum");
            ValidationSet set = new ValidationSet();
            // Fields are added in this order, and getAllValues keeps it, so index 0 is the number
            // field.
            set.addJValidatedTextField(number);
            set.addJValidatedTextField(date);

            enter(number, "42");
            enter(date, "24.12.2024");
            assertEquals("", set.getErrorText());
            Vector values = set.getAllValues();
            // Each entry is a vector named after its field whose first element holds the parsed
            // value; the number 42 comes back as the Long 42L.
            assertEquals(42L, ((ValidatedValue) ((VariablesVector) values.get(0)).get(0)).getValue());
            assertEquals("Menge", ((VariablesVector) values.get(0)).getName());

            // Both inputs are malformed, so the error text must carry one "name: " entry for each
            // field.
            enter(number, "4x2");
            enter(date, "24.xx.2024");
            String errors = set.getErrorText();
            assertTrue(errors.contains("Menge: "), errors);
            assertTrue(errors.contains("Datum: "), errors);

            // 101 must be refused because setMaxValue(100) bounds the number field.
            enter(number, "101");
            assertTrue(set.getErrorText().contains("Menge: "));

            JValidatedCellEditor editor = new JValidatedCellEditor(new JValidatedTextField(JValidatedTextField.TYPE_NUMBER));
            // check returns false for acceptable input and true for input it refuses, which also
            // fills getErrorText.
            assertFalse(editor.check("17"));
            assertTrue(editor.check("siebzehn"));
            assertFalse(editor.getErrorText().isEmpty());
        });
    }

    @Test
    void variablesEditorReturnsTheEnteredValueOnlyWhenTakenOver() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            VariablesEditorWindow editor = new VariablesEditorWindow();
            editor.validatedTextField.setText("Hauptstraße 1");
            editor.jB_Cancel.doClick();
            assertFalse(editor.getOk());

            // A fresh window, so the cancelled state of the first one cannot carry into the
            // take-over case.
            editor = new VariablesEditorWindow();
            editor.validatedTextField.setText("Hauptstraße 1");
            editor.jB_Ok.doClick();
            assertTrue(editor.getOk());
            assertEquals("Hauptstraße 1", editor.getValue().getValue());
        });
    }

    private static void enter(JValidatedTextField field, String text) {
        // The flag is cleared before each entry so that every checkIt call checks the text just
        // set.
        field.setValidated(false);
        field.setText(text);
        field.checkIt(field);
    }
}
