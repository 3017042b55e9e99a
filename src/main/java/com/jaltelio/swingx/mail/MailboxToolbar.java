/*
 * A fixed toolbar with rollover buttons holding one refresh button; errors while building go to
 * ErrorHandler.
 */
package com.jaltelio.swingx.mail;

import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.JToolButton;

import javax.swing.JToolBar;

public class MailboxToolbar extends JToolBar {

    /**
     * The tool tip names alt + a, which matches the mnemonic 'a' passed with it.
     */
    protected JToolButton jB_Refresh = new JToolButton(
            27,
            "aktual.gif",
            'a',
            "Aktualisieren (alt + a)");

    public MailboxToolbar() {
        try {
            jbInit();
        } catch (Exception ex) {
            new ErrorHandler(ex).show();
        }
    }

    private void jbInit() throws Exception {
        this.setRollover(true);
        this.setFloatable(false);
        this.add(jB_Refresh, null);
    }
}
