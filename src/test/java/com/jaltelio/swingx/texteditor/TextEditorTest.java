/*
 * Tests for the HTML text editor panel, its ribbon task and its toolbar. Styling buttons are
 * clicked while the text component holds the focus, and the resulting HTML is checked. Either
 * nesting order of the bold or italic tag and the font tag is accepted. Also checked: a centred
 * paragraph comes back as exactly one paragraph, and setting the toolbar's action map again does
 * not duplicate combo items or listeners.
 */
package com.jaltelio.swingx.texteditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltelio.swingx.common.icon.ColorIcon;
import static com.jaltelio.swingx.ribbon.tools.RibbonFactoriesTest.find;

import java.awt.Component;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.text.html.HTMLEditorKit;

import org.junit.jupiter.api.Test;
import org.pushingpixels.flamingo.api.common.AbstractCommandButton;
import org.pushingpixels.flamingo.api.ribbon.RibbonTask;

class TextEditorTest {

    @Test
    void editorPanelMakesSelectedTextBoldAndRedAndReturnsIt() throws Exception {
        TextEditorPanel panel = new TextEditorPanel();
        JTextComponent text = panel.getTextComponent();
        // Set before the frame is shown. The focus is then awaited by showFocused.
        panel.setText("<html><body><p>Hallo Welt</p></body></html>");
        JFrame frame = showFocused(panel, text);
        try {
            SwingUtilities.invokeAndWait(() -> {
                // Document offset 0 comes before the text, so offsets 1 to 6 select "Hallo".
                text.select(1, 6);
                find(panel, AbstractButton.class).stream()
                        .filter(b -> b.getAction() == text.getActionMap().get("font-bold")).findFirst().get().doClick();
                // colour buttons: black, red, green ...
                find(panel, AbstractButton.class).stream()
                        .filter(b -> b.getIcon() instanceof ColorIcon).skip(1).findFirst().get().doClick();
            });
            String html = panel.getText();
            // The colour must appear on "Hallo" only, while "Welt" stays in the text.
            assertTrue(html.contains("<b><font color=\"#b41e1e\">Hallo</font></b>") || html.contains("<font color=\"#b41e1e\"><b>Hallo</b></font>"), html);
            assertTrue(html.contains("Welt"), html);
        }
        finally {
            frame.dispose();
        }
    }

    @Test
    void centredParagraphIsReturnedWithoutAnExtraParagraph() {
        TextEditorPanel panel = new TextEditorPanel();
        panel.setText("<html><body><p align=\"center\">Hallo Welt</p></body></html>");
        String html = panel.getText();
        // Splitting at "<p" gives one more piece than there are occurrences, so the result must be
        // exactly one paragraph tag.
        assertEquals(1, html.split("<p").length - 1, html);
        assertTrue(html.contains("<p align=\"center\">"), html);
    }

    @Test
    void ribbonTaskButtonsStyleTheSelectedText() throws Exception {
        JEditorPane editorPane = new JEditorPane();
        editorPane.setEditorKit(new HTMLEditorKit());
        // The ribbon task is built for this editor pane, with null as the first argument.
        RibbonTask task = new TextEditorRibbonFactory().getRibbonTask(null, editorPane);
        assertEquals(List.of("Zwischenablage", "Zeichen", "Absatz"),
                List.of(task.getBand(0).getTitle(), task.getBand(1).getTitle(), task.getBand(2).getTitle()));

        editorPane.setText("<html><body><p>Hallo Welt</p></body></html>");
        JFrame frame = showFocused(editorPane, editorPane);
        try {
            SwingUtilities.invokeAndWait(() -> {
                // With "Hallo" at 1 to 5 and a space at 6, offsets 7 to 11 select "Welt".
                editorPane.select(7, 11);
                List<AbstractCommandButton> buttons = find(task.getBand(1), AbstractCommandButton.class);
                buttons.stream().filter(b -> "kursiv".equals(b.getText())).findFirst().get().doActionClick();
                // skip(2) passes over the first two colour buttons, so the third one, green per
                // the order noted above, is clicked.
                buttons.stream().filter(b -> b.getIcon() instanceof ColorIcon).skip(2).findFirst().get().doActionClick();
            });
            String html = editorPane.getText();
            assertTrue(html.contains("<i><font color=\"#009b00\">Welt</font></i>") || html.contains("<font color=\"#009b00\"><i>Welt</i></font>"), html);
        }
        finally {
            frame.dispose();
        }
    }

    @Test
    void settingTheActionMapAgainKeepsOneListenerAndOneSetOfItems() throws Exception {
        JEditorPane editorPane = new JEditorPane();
        editorPane.setEditorKit(new HTMLEditorKit());
        TextEditorToolBar toolBar = new TextEditorToolBar(editorPane, TextEditorToolBar.TOOLBAR_STATE_INTEGRATED);
        // After this call the first combo box must still hold 3 items and the first colour button
        // a single action listener, so a repeated call must not add to either.
        toolBar.setEditorPaneActionMap(editorPane.getActionMap());
        assertEquals(3, find(toolBar, JComboBox.class).get(0).getItemCount());
        assertEquals(1, find(toolBar, AbstractButton.class).stream()
                .filter(b -> b.getIcon() instanceof ColorIcon).findFirst().get().getActionListeners().length);
    }

    private JFrame showFocused(Component content, JTextComponent text) throws Exception {
        // The frame is shown and focus is requested on the event thread. The test thread then
        // polls up to 50 times at 100 ms until the text component owns the focus. Swing text
        // actions fired from a button act on the focused text component, so without this wait the
        // clicks could miss the editor.
        JFrame frame = new JFrame();
        SwingUtilities.invokeAndWait(() -> {
            frame.getContentPane().add(content);
            frame.setSize(600, 300);
            frame.setVisible(true);
            text.requestFocus();
        });
        for (int i = 0; i < 50 && !text.isFocusOwner(); i++) Thread.sleep(100);
        assertTrue(text.isFocusOwner());
        return frame;
    }
}
