/*
 * Forwards the test button's action events to MailboxAccessPanel.jB_Mailtest_actionPerformed,
 * which is package-private and reachable here because both classes share a package.
 */
package com.jaltelio.swingx.mail;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MailboxAccessPanel_jB_Mailtest_actionAdapter implements ActionListener {

    MailboxAccessPanel adaptee;

    MailboxAccessPanel_jB_Mailtest_actionAdapter(MailboxAccessPanel adaptee) {
        this.adaptee = adaptee;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        adaptee.jB_Mailtest_actionPerformed(e);
    }
}
