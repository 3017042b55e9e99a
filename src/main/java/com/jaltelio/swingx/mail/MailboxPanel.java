/*
 * Shows a JList inside a scroll pane that fills the panel, with the scroll pane's background taken
 * from the current colour scheme. Unlike the other panels here, a failure while building is only
 * printed as a stack trace.
 */
package com.jaltelio.swingx.mail;

import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.GUIsettings;

import java.awt.BorderLayout;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class MailboxPanel extends JPanel {
    protected JScrollPane listScrollPane = new JScrollPane();
    protected JList mailList = new JList();

    public MailboxPanel() {
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());

        this.setLayout(new BorderLayout());
        this.add(listScrollPane,  BorderLayout.CENTER);
        // Adding the list to the viewport makes it the scrolled view.
        listScrollPane.getViewport().add(mailList, null);
        listScrollPane.setBackground(colorScheme.getWindowBackground());
    }
}
