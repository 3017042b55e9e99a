/*
 * Builds a collapsible form for mailbox access settings and reads and writes its values through
 * getter and setter pairs that work directly on the widgets, so the widgets are the only store of
 * those values. The button at the top right runs a connection test. Its adapter calls
 * jB_Mailtest_actionPerformed, which copies the authentication and SSL flags into mcom. It then
 * passes the form's protocol, server, user, password and domain to checkMailAccess. The returned
 * text is shown in a Hinweis dialog, or any exception is passed to ErrorHandler.
 */
package com.jaltelio.swingx.mail;

import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.HeadlineLabel;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.JValidatedTextField;
import com.jaltelio.swingx.JXCheckBox;
import com.jaltelio.swingx.JXLabel;
import com.jaltelio.swingx.JXRadioButton;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;

public class MailboxAccessPanel extends JPanel {

    protected JPanel auxPanel = new JPanel();
    protected HeadlineLabel headlineLabel = new HeadlineLabel();
    protected JXLabel jL_Protocol = new JXLabel();
    protected JXRadioButton jRB_POP3 = new JXRadioButton("POP3");
    protected JXRadioButton jRB_IMAP = new JXRadioButton("IMAP");
    protected JXLabel jL_Mailserver = new JXLabel();
    protected JValidatedTextField jTF_Mailserver = new JValidatedTextField(JValidatedTextField.TYPE_STRING, 0, "");
    protected ButtonGroup buttonGroup1 = new ButtonGroup();
    protected JXLabel jL_User = new JXLabel();
    protected JValidatedTextField jTF_User = new JValidatedTextField(JValidatedTextField.TYPE_STRING, 0, "");
    protected JXLabel jL_Password = new JXLabel();
    protected JPasswordField jPF_Password = new JPasswordField();
    protected JButton jB_Mailtest = new JButton();
    /**
     * Created once with the panel and reused by every test; its authentication and SSL flags are
     * set again before each call.
     */
    protected MailAccessComm mcom = new MailAccessComm();
    protected JXLabel jL_ExpiringDays = new JXLabel();
    protected JXLabel jL_ExpiringDays2 = new JXLabel();
    protected JSpinner jSp_ExpiringDays = new JSpinner();
    protected JXCheckBox jChB_UseMailbox = new JXCheckBox();
    protected JXCheckBox jChB_Authentification = new JXCheckBox();
    protected JXCheckBox jChB_UseSSL = new JXCheckBox();
    protected JXLabel domainLabel = new JXLabel();
    protected JValidatedTextField domainTextField = new JValidatedTextField();

    /**
     * If jbInit throws, the error is shown through ErrorHandler and the panel keeps whatever
     * components were added before the failure.
     */
    public MailboxAccessPanel() {
        try {
            jbInit();
        } catch (Exception ex) {
            new ErrorHandler(ex).show();
        }
    }

    private void jbInit() throws Exception {
        // The headline colours come from the scheme named in GUIsettings, looked up once here
        // while the panel is built.
        ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
        setLayout(new BorderLayout());
        setOpaque(false);
        // The button is wired through a separate adapter class that calls back into
        // jB_Mailtest_actionPerformed.
        jB_Mailtest.addActionListener(new MailboxAccessPanel_jB_Mailtest_actionAdapter(this));
        add(headlineLabel, BorderLayout.NORTH);
        add(auxPanel, BorderLayout.CENTER);
        auxPanel.setLayout(new GridBagLayout());
        jRB_IMAP.setMnemonic('i');
        jRB_POP3.setMnemonic('3');
        // One ButtonGroup makes the two radio buttons mutually exclusive. POP3 is preselected, so
        // getProtocol returns "POP3" until the user or setProtocol chooses IMAP.
        buttonGroup1.add(jRB_IMAP);
        buttonGroup1.add(jRB_POP3);
        jRB_POP3.setSelected(true);
        headlineLabel.setText("Mailbox Zugriff");
        headlineLabel.setPanelToMinimize(auxPanel);
        headlineLabel.setComponentToValidate(this);
        headlineLabel.setBackground(colorScheme.getBackgroundColor2());
        headlineLabel.setForeground(colorScheme.getForegroundColor2());
        jL_Protocol.setText("Protokoll");
        jL_Mailserver.setText("Server");
        jL_Mailserver.setDisplayedMnemonic('s');
        jL_User.setText("User");
        jL_User.setDisplayedMnemonic('u');
        jL_Password.setText("Passwort");
        jB_Mailtest.setText("Mailbox zeigen");
        jB_Mailtest.setMnemonic('z');
        jB_Mailtest.setFont(GUIsettings.getSystemFont());
        jL_ExpiringDays.setText("Löschen nach");
        jL_ExpiringDays2.setText("Tagen (0 = nie)");
        jSp_ExpiringDays.setFont(GUIsettings.getSystemFont());
        // A JSpinner built with no arguments uses a number model holding Integer values, and
        // starting it at Integer 0 keeps the cast in getExpiringDays valid. The label beside it
        // states that 0 means never.
        jSp_ExpiringDays.setValue(new Integer(0));
        jChB_UseMailbox.setText("Mailabfrage in Servermodus verwenden");
        jChB_UseMailbox.setMnemonic('V');
        jChB_Authentification.setText("Authentifikation benutzen");
        jChB_Authentification.setMnemonic('H');
        jChB_UseSSL.setText("SSL verwenden");
        jChB_UseSSL.setMnemonic('S');
        domainLabel.setText("Domäne (NTLM-Authentification)");
        // auxPanel grid by row: row 0 has the use-mailbox check box across columns 0 to 2 and the
        // test button in column 3. Row 1 has the protocol label and both radio buttons, row 2 the
        // server, and row 3 user and password side by side. Row 4 has the domain, row 5 the
        // authentication and SSL check boxes, and row 7 the expiry spinner with its two labels.
        // Row 6 holds no component, so GridBagLayout gives it no height.
        auxPanel.add(jChB_UseMailbox, new GridBagConstraints(0, 0, 3, 1, 1.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        auxPanel.add(jB_Mailtest, new GridBagConstraints(3, 0, 1, 1, 0.5, 0.0
                , GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        auxPanel.add(jL_Protocol, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        auxPanel.add(jRB_IMAP, new GridBagConstraints(1, 1, 1, 1, 0.5, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        auxPanel.add(jRB_POP3, new GridBagConstraints(2, 1, 1, 1, 0.5, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        auxPanel.add(jL_Mailserver, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        // The server field spans columns 1 to 3 with full horizontal weight, so it widens with the
        // panel.
        auxPanel.add(jTF_Mailserver, new GridBagConstraints(1, 2, 3, 1, 1.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        auxPanel.add(jL_User, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        auxPanel.add(jTF_User, new GridBagConstraints(1, 3, 1, 1, 0.5, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        auxPanel.add(jL_Password, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        auxPanel.add(jPF_Password, new GridBagConstraints(3, 3, 1, 1, 0.5, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        auxPanel.add(domainLabel, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        auxPanel.add(domainTextField, new GridBagConstraints(1, 4, 2, 1, 1.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        auxPanel.add(jChB_Authentification, new GridBagConstraints(0, 5, 2, 1, 1.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        auxPanel.add(jChB_UseSSL, new GridBagConstraints(2, 5, 1, 1, 1.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        auxPanel.add(jL_ExpiringDays, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        auxPanel.add(jSp_ExpiringDays, new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        auxPanel.add(jL_ExpiringDays2, new GridBagConstraints(2, 7, 2, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
    }

    /**
     * Only sets the check box; within this panel the flag is read back solely through
     * getUseMailbox.
     */
    public void setUseMailbox(boolean bTrue) {
        jChB_UseMailbox.setSelected(bTrue);
    }

    public boolean getUseMailbox() {
        return jChB_UseMailbox.isSelected();
    }

    public void setProtocol(String sProtocol) {
        // Matching ignores case, and anything other than POP3 selects IMAP: "pop3" selects POP3,
        // while "imap" or "smtp" both select IMAP. A null argument throws NullPointerException at
        // toUpperCase.
        if (sProtocol.toUpperCase().equals("POP3")) {
            jRB_POP3.setSelected(true);
            jRB_IMAP.setSelected(false);
        } else {
            jRB_IMAP.setSelected(true);
            jRB_POP3.setSelected(false);
        }
    }

    public String getProtocol() {
        // The result is always one of the two upper-case names, so a value read here and passed
        // back to setProtocol selects the same button.
        if (jRB_IMAP.isSelected()) {
            return "IMAP";
        }
        return "POP3";
    }

    public void setMailserver(String sMailserver) {
        jTF_Mailserver.setText(sMailserver);
    }

    public String getMailserver() {
        return jTF_Mailserver.getText();
    }

    public void setUser(String sUser) {
        jTF_User.setText(sUser);
    }

    public String getUser() {
        return jTF_User.getText();
    }

    public void setPassword(String sPassword) {
        jPF_Password.setText(sPassword);
    }

    /**
     * JPasswordField.getPassword returns a new array on each call, so the caller owns the returned
     * characters.
     */
    public char[] getPassword() {
        return jPF_Password.getPassword();
    }

    public void setDomain(String sDomain) {
        domainTextField.setText(sDomain);
    }

    public String getDomain() {
        return domainTextField.getText();
    }

    public void setExpiringDays(int nDays) {
        // The default spinner model has no minimum or maximum, so any int, including a negative
        // one, is accepted here.
        jSp_ExpiringDays.setValue(new Integer(nDays));
    }

    public int getExpiringDays() {
        // Unboxing relies on the spinner value being an Integer, which holds while the default
        // number model set up in jbInit is in place.
        return (Integer) jSp_ExpiringDays.getValue();
    }

    public void setAuthentification(boolean useAuthentification) {
        jChB_Authentification.setSelected(useAuthentification);
    }

    public boolean getAuthentification() {
        return jChB_Authentification.isSelected();
    }

    public void setUseSSL(boolean useSSL) {
        jChB_UseSSL.setSelected(useSSL);
    }

    public boolean getUseSSL() {
        return jChB_UseSSL.isSelected();
    }

    void jB_Mailtest_actionPerformed(ActionEvent e) {
        // Runs on the Swing event dispatch thread, so the whole interface is blocked for the call
        // to checkMailAccess; the wait cursor marks that time.
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        String sMail = new String();
        try {
            // The flags are read straight from the check boxes, which gives the same values as
            // getAuthentification and getUseSSL.
            mcom.setUseAuthentification(jChB_Authentification.isSelected());
            mcom.setUseSSL(jChB_UseSSL.isSelected());
            sMail = mcom.checkMailAccess(getProtocol(),
                    getMailserver(),
                    getUser(),
                    String.valueOf(getPassword()),
                    getDomain());
            // The cursor is reset before the dialog opens in both branches, so it returns to
            // normal whether the check succeeds or throws.
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            new Hinweis(sMail).show();
        } catch (Exception ex) {
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            new ErrorHandler(ex).show();
        }
    }
}
