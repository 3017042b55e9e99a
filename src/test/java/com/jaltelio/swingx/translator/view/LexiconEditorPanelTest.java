/*
 * Checks that the lexicon editor saves edits to a lexicon of a language other than the one the
 * program runs in. The working directory is moved to a temporary folder and the language is set to
 * English. A German lexicon with one entry is then written beside the English one. The translation
 * is changed in the editor's table and saved with Ok, and the German lexicon is loaded again from
 * disk.
 */
package com.jaltelio.swingx.translator.view;

import static com.jaltelio.swingx.ribbon.tools.RibbonFactoriesTest.find;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.jaltelio.swingx.translator.Translator;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class LexiconEditorPanelTest {

    @Test
    void okSavesTheEditsToALexiconOfAnotherLanguageThanTheProgramRunsIn() throws Exception {
        File dir = Files.createTempDirectory("lexicon").toFile();
        // These system properties change for the whole JVM, and they are set before
        // Translator.getInstance is first called here.
        System.setProperty("user.dir", dir.getPath());
        System.setProperty("user.language", "en");
        Translator translator = Translator.getInstance();
        translator.translate("Ok");
        // the German lexicon lies beside the English one the program translates with
        File lexicon = new File(dir, "lex/" + EXSOSystemFunctions.getApplicationName() + "_de.xml");
        // A lexicon in its XML form, with one entry under the key "null" that maps Farbschema to
        // itself, written as ISO-8859-1.
        Files.writeString(lexicon.toPath(), "<com.jaltelio.swingx.translator.Lexicon><htReferringObjects><entry>"
                + "<string>null</string><hashtable><entry><string>Farbschema</string><string>Farbschema</string>"
                + "</entry></hashtable></entry></htReferringObjects></com.jaltelio.swingx.translator.Lexicon>",
                StandardCharsets.ISO_8859_1);

        SwingUtilities.invokeAndWait(() -> {
            JFrame frame = new JFrame();
            LexiconEditorPanel editor = new LexiconEditorPanel(frame, translator, "de");
            // Column 2 of the only row receives the new text.
            find(editor, JTable.class).get(0).setValueAt("Farbpalette", 0, 2);
            find(editor, JButton.class).stream().filter(b -> "Ok".equals(b.getText())).findFirst().get().doClick();
        });

        // loadLexicon reads the German lexicon again, so the value checked is the one Ok wrote.
        assertEquals("Farbpalette", translator.loadLexicon("de").getText("null", "Farbschema"));
    }
}
