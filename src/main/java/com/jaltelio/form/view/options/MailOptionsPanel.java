/*
 * Edits how mail is sent, either through the local mail client (MAPI) or through an SMTP server,
 * using an embedded SMTPAccessPanel. loadSettings reads system properties into that panel, and
 * persistSettings writes them back under the same keys. The SMTP password gets an "@" put in front
 * and is then stored encrypted with Crypter; loadSettings removes that first character again after
 * decrypting.
 */
package com.jaltelio.form.view.options;

import com.jaltelio.form.ExsoFormSession;
import com.jaltelio.jdbcmanager.Crypter;
import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.mail.SMTPAccessPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class MailOptionsPanel extends BasicOptionsPanel {
	
//----------global variables
	private ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());
	private OptionsFrame optionsFrame = null;
	private SMTPAccessPanel smtpAccessPanel = new SMTPAccessPanel();
	
//----------constructor
	public MailOptionsPanel(OptionsFrame optionsFrame) {
		super();
		
		this.optionsFrame=optionsFrame;
		
		try {
			init();
		} catch (Exception ex) {
			new ErrorHandler(ex).show();
		}
	}
	
//----------private methods
	private void init()
	throws Exception
	{
		setLayout(new BorderLayout());
		// Only the access panel is shown, anchored to the top.
		add(smtpAccessPanel, BorderLayout.NORTH);		
		// the program sends through MAPI as well as SMTP, so MAPI is offered
		smtpAccessPanel.setMAPICheckBoxEnabled(true);
	}
	
	@Override
	public void loadSettings() {
		super.loadSettings();
		
		// A missing MailSendMethod counts as MAPI, and the check ignores case, so "mapi" also
		// selects the mail client.
		String sMailSendMethod = EXSOSystemFunctions.getProperty("MailSendMethod", "MAPI");		
		if ( sMailSendMethod.toUpperCase().equals("MAPI") ) {
			smtpAccessPanel.setClientEMail(true);
        } else {
			smtpAccessPanel.setClientEMail(false);
			smtpAccessPanel.setSMTPSender(EXSOSystemFunctions.getProperty("SMTPSender"));
			smtpAccessPanel.setSMTPHost(EXSOSystemFunctions.getProperty("SMTPHost"));
			smtpAccessPanel.setSMTPUser(EXSOSystemFunctions.getProperty("SMTPUser"));
			// The port falls back to 25 when the property is unset.
			smtpAccessPanel.setSMTPPort(Integer.parseInt(EXSOSystemFunctions.getProperty("SMTPPort", "25")));
			// Only "true", in any letter case, turns TLS on; any other text turns it off.
			smtpAccessPanel.setTLS(Boolean.parseBoolean(EXSOSystemFunctions.getProperty("SMTPTLS", "false")));
			
    		String sAuthentication = EXSOSystemFunctions.getProperty ("SMTPAuthentication", "false");
    		// Any value other than "false" (in any case) turns authentication on, for example
    		// "yes" or "1".
    		if (sAuthentication.toLowerCase().equals("false")) {
    			smtpAccessPanel.setSMTPAuthentification(false);
    		} else {
    			smtpAccessPanel.setSMTPAuthentification(true);
    		}
    		
			String password = EXSOSystemFunctions.getProperty("SMTPPassword");
			// A missing or empty stored password leaves the password field untouched.
			if (password != null && password.length() > 0) {
				try {
					password = new Crypter().decrypt(password);
				} catch (Exception ex) {
					new ErrorHandler (ex).show();
				}
				// Removes the marker added before encryption: decrypting gives "@secret", so
				// "secret" reaches the field.
				password = password.substring(1);
				smtpAccessPanel.setPassword(password);
			}
		}	
	}
	
	@Override
	public String toString() {
		return ExsoFormSession.translator.translate(this, "Mail");
	}
	
	@Override
	public Icon getIcon() {
		return new ImageIcon(colorScheme.getSynchronousLoadingSvgImage("mail2.svg", new Dimension (32, 32)));
	}
	
	@Override
	public void persistSettings() {
		//Speichere eingegebene Daten
		String sMailSendMethod = "SMTP";
		String sSMTPSender = new String();
		String sSMTPServer = new String();
		String sSMTPUser = new String();
		char cSMTPPassword[] = {};
		boolean useAuthentication = false;
		int nSMTPPort = 25;
		boolean useTLS = false;
		
		// In MAPI mode the SMTP fields are saved as empty strings, authentication and TLS as false
		// and the port as 25, clearing earlier SMTP settings.
		if (smtpAccessPanel.getClientEMail()) {
			sMailSendMethod = "MAPI";
		} else {
			sSMTPSender = smtpAccessPanel.getSMTPSender();
			sSMTPServer = smtpAccessPanel.getSMTPHost();
			sSMTPUser = smtpAccessPanel.getSMTPUser();
			// The password comes back as a char array, which String.valueOf below turns into text;
			// an empty array becomes an empty string.
			cSMTPPassword = smtpAccessPanel.getPassword();
			useAuthentication = smtpAccessPanel.getSMTPAuthentification();
			nSMTPPort = smtpAccessPanel.getSMTPPort();
			useTLS = smtpAccessPanel.getTLS();
		}
		
		EXSOSystemFunctions.setProperty("MailSendMethod", sMailSendMethod);
		EXSOSystemFunctions.setProperty("SMTPSender", sSMTPSender);
		EXSOSystemFunctions.setProperty("SMTPHost", sSMTPServer);
		EXSOSystemFunctions.setProperty("SMTPUser", sSMTPUser);
		EXSOSystemFunctions.setProperty("SMTPPort", String.valueOf(nSMTPPort));
		EXSOSystemFunctions.setProperty("SMTPTLS", String.valueOf(useTLS));
		
		String password = String.valueOf(cSMTPPassword);
		// With the marker, even an empty password becomes a non-empty stored value: "secret" turns
		// into "@secret" before encryption, and "" into "@".
		password = new StringBuilder("@").append(password).toString();
		try {
			password = new Crypter().encrypt(password);
		} catch (Exception ex) {
			// An encryption error is shown, and saving goes on with the remaining properties.
			new ErrorHandler (ex).show();
		}
		EXSOSystemFunctions.setProperty("SMTPPassword", password);
		
		String sAuthentication = String.valueOf(useAuthentication);
		// Authentication is written as "true" or "false", which loadSettings reads back with its
		// not-"false" test.
		EXSOSystemFunctions.setProperty("SMTPAuthentication", sAuthentication);
	}
}
