/*
 * Shows a JEditorPane in the system font inside a scroll pane that fills the panel. Any exception
 * while building it goes to ErrorHandler, and the constructor still returns.
 */
package com.jaltelio.swingx.mail;

import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;

import java.awt.BorderLayout;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class MailContentPanel extends JPanel {

    protected JScrollPane scrollPane = new JScrollPane();
    protected JEditorPane editorPane = new JEditorPane();

    public MailContentPanel() {
        try {
            jbInit();
        } catch (Exception ex) {
            new ErrorHandler(ex).show();
        }
    }

    private void jbInit() throws Exception {
        setLayout(new BorderLayout());
        add(scrollPane, BorderLayout.CENTER);
        editorPane.setFont(GUIsettings.getSystemFont());
        // Adding the editor to the viewport makes it the scrolled view.
        scrollPane.getViewport().add(editorPane, null);
    }
}
