/*
 * Asks for a password in a small dialog with OK and Cancel. A caller creates it, shows it and then
 * reads getOk and getPassword; with modal set to true, showing it blocks until either button
 * disposes the dialog. The buttons only set the bOk flag and close the dialog, so the entered
 * characters stay readable from the field afterwards.
 */
package com.jaltelio.form.view;

import com.jaltelio.form.ExsoFormSession;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.JXLabel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

public class PasswordDialog extends JDialog {

    private JPanel mainPanel = new JPanel();
    private JXLabel passwordLabel = new JXLabel();
    private JPasswordField passwordField = new JPasswordField();
    private JPanel buttonsPanel = new JPanel();
    private JButton okButton = new JButton();
    private JButton cancelButton = new JButton();

    /**
     * Starts false, so closing the dialog through the window frame instead of a button also counts
     * as cancelled.
     */
    private boolean bOk = false;

    public PasswordDialog( JFrame frame, String title, boolean modal) {
        super( frame, title, modal);
        try {
            init();
        } catch ( Exception ex) {
            new ErrorHandler( ex).show();
        }
    }

    private void init() throws Exception {
        this.setLayout( new BorderLayout());

        this.add( mainPanel, BorderLayout.CENTER);
        this.add( buttonsPanel, BorderLayout.SOUTH);

        buttonsPanel.setLayout( new FlowLayout());

        okButton.setPreferredSize( new Dimension(94,21));
        okButton.setText( ExsoFormSession.translator.translate("Ok"));
        okButton.setFocusPainted( false);
        okButton.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Set before dispose, so a caller blocked on a modal dialog already sees true when
                // control returns.
                bOk = true;
                dispose();
                Runtime.getRuntime().gc();
            }
        });
        buttonsPanel.add( okButton);

        cancelButton.setPreferredSize( new Dimension(94,21));
        cancelButton.setText( ExsoFormSession.translator.translate("Abbrechen"));
        cancelButton.setFocusPainted( false);
        cancelButton.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                bOk = false;
                dispose();
            }
        });
        buttonsPanel.add( cancelButton);

        passwordLabel.setText( ExsoFormSession.translator.translate("Passwort"));
        passwordField.setPreferredSize( new Dimension(200,19));

        mainPanel.add( passwordLabel);
        mainPanel.add( passwordField);

        // Pressing Enter in the dialog acts as the OK button.
        this.getRootPane().setDefaultButton( okButton);

        this.pack();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres the packed dialog, for example a 320 x 90 dialog on a 1920 x 1080 screen goes to
        // (800, 495).
        this.setLocation( (screenSize.width-this.getWidth()) /2, (screenSize.height-this.getHeight()) /2);
    }

    public boolean getOk() {
        return bOk;
    }

    public char[] getPassword() {
        // Still works after the dialog is disposed, since dispose does not clear the field.
        return passwordField.getPassword();
    }

    public void setPassword( char[] password) {
        passwordField.setText( String.valueOf( password));
    }
}
