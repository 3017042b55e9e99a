/*
 * Shows a password prompt and records whether the typed text matched the password given to the
 * constructor or an optional master password. The constructor stores the expected password and
 * builds the whole layout in init. The OK handler checks the expected password first, then the
 * master password, and counts failed attempts. Cancel and the attempt limit both dispose the
 * dialog with a false result. Callers read the outcome from getOk once the dialog has closed.
 */
package com.jaltelio.swingx.common;

import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.JXLabel;
import com.jaltelio.swingx.translator.Translator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

public class JPasswordDialog
	extends JDialog {

	/**
	 * Anonymous listeners use this reference to dispose the dialog, because inside them "this" is
	 * the listener.
	 */
	private	JPasswordDialog	thisDialog = this;
	private	Translator		translator = Translator.getInstance();

	private	InformationPane	infoPane = new InformationPane();
	private	JPanel			buttonsPanel = new JPanel();
	private	JButton			okButton = new JButton();
	private	JButton			cancelButton = new JButton();

	private	JPanel			mainPanel = new JPanel();
	private	JXLabel			passwordLabel = new JXLabel();
	private	JPasswordField	passwordField = new JPasswordField();

	/**
	 * Starts false, so closing the window by any path other than a matching password leaves getOk
	 * false.
	 */
	private	boolean			bOk = false;
	private	char[]			password = null;
	private	char[]			masterPassword = null;
	/**
	 * Counts wrong entries across all OK clicks for the life of the dialog and is never reset.
	 */
	private	int				pwCounter = 0;


	public JPasswordDialog(JFrame frame, String title, boolean modal, char[] password) {
		super(frame, title, modal);

		this.password = password;
		try {
			init();
		}
		catch (Exception e) {
			new ErrorHandler(e).show();
		}
	}

	/**
	 * Can be set any time before the user presses OK; while it is null, only the constructor
	 * password is accepted.
	 */
	public void setMasterPassword(char[] password) {
		this.masterPassword = password;
	}

	private void init()
		throws Exception {

		this.setLayout(new BorderLayout());

		infoPane.setText("<html><body>"
						+"<font face=\"Sans-Serif\" size=4>Bitte geben Sie <b>Ihr Passwort</b> ein"
						+"<font><br></font></body></html>");
		this.add(infoPane, BorderLayout.NORTH);

		buttonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		okButton.setText(translator.translate("Ok"));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// An empty field makes the click do nothing, and it is not counted as a failed
				// attempt.
				if (passwordField.getPassword().length > 0) {
					String sPassword = new String(passwordField.getPassword());
					if (sPassword.equals(new String(password))) {
						bOk = true;
						thisDialog.dispose();
					}
					else if (masterPassword !=null && sPassword.equals(new String(masterPassword))) {
						bOk = true;
						thisDialog.dispose();
					}
					else {
						pwCounter++;
						new Hinweis(translator.translate("Das Passwort ist falsch!")).show();

						// The counter is raised before this test, so the first three wrong entries
						// only show the notice. The fourth wrong entry (pwCounter 4 > 3) also
						// closes the dialog with a false result.
						if (pwCounter > 3) {
							bOk = false;
							thisDialog.dispose();
						}
					}
				}
			}
		});

		cancelButton.setText(translator.translate("Abbrechen"));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				bOk = false;
				thisDialog.dispose();
			}
		});

		buttonsPanel.add(okButton,     null);
		buttonsPanel.add(cancelButton, null);
		this.add(buttonsPanel, BorderLayout.SOUTH);

		// ======== Mitte ===============

		passwordLabel.setText(translator.translate("Passwort"));

		mainPanel.setLayout(new GridBagLayout());
		mainPanel.add(passwordLabel, new GridBagConstraints(0,0,1,1, 0,0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,5), 0,0));
		mainPanel.add(passwordField, new GridBagConstraints(1,0,1,1, 1,0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0,0));

		this.add(mainPanel, BorderLayout.CENTER);

		// Pressing Enter in the password field triggers the OK handler.
		this.getRootPane().setDefaultButton(okButton);

		this.pack();
		// Runs after pack so the size is final, and centres on the default screen: a 1920-wide
		// screen and a 300-wide dialog give x = (1920 - 300) / 2 = 810.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		thisDialog.setLocation((screenSize.width - thisDialog.getSize().width)/2, (screenSize.height - thisDialog.getSize().height)/2);
		thisDialog.toFront();

	}


	/**
	 * True only when a matching password closed the dialog.
	 */
	public boolean getOk() {
		return this.bOk;
	}

}
