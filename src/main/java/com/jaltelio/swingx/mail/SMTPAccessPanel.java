/*
 * Swing panel for editing outgoing-mail settings and sending a test mail, either through the
 * Windows default mail client via MAPI or directly over SMTP with JavaMail. Callers load and read
 * the settings through the paired setters and getters, which read and write the widgets directly,
 * so the form itself holds all state. The test button leads to testEMail, which branches on the
 * MAPI checkbox; toggling that checkbox switches the SMTP host, sender, user and password fields
 * on or off. The MAPI checkbox starts disabled and becomes usable only after
 * setMAPICheckBoxEnabled(true).
 */
package com.jaltelio.swingx.mail;

import com.jaltelio.sqltools.EXSOSystemFunctions;
import com.jaltelio.swingx.ColorScheme.ColorScheme;
import com.jaltelio.swingx.ColorScheme.SchemeManager;
import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.GUIsettings;
import com.jaltelio.swingx.HeadlineLabel;
import com.jaltelio.swingx.Hinweis;
import com.jaltelio.swingx.JValidatedTextField;
import com.jaltelio.swingx.JXCheckBox;
import com.jaltelio.swingx.JXLabel;
import com.jaltelio.swingx.translator.Translator;
import com.jniwrapper.win32.mapi.MailContact;
import com.jniwrapper.win32.mapi.MapiMessage;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

public class SMTPAccessPanel extends JPanel
{
  protected JPanel auxPanel = new JPanel();
  protected HeadlineLabel headlineLabel = new HeadlineLabel();
  protected JXLabel jL_SMTPHost = new JXLabel();
  protected JXLabel jL_SMTPSender = new JXLabel();
  protected JXLabel jL_SMTPUser = new JXLabel();
  protected JXLabel jL_SMTPPassword = new JXLabel();
  protected JXLabel jL_Recipient = new JXLabel();
  protected JValidatedTextField jTF_SMTPHost = new JValidatedTextField(JValidatedTextField.TYPE_STRING, 0, "");
  protected JValidatedTextField jTF_SMTPSender = new JValidatedTextField(JValidatedTextField.TYPE_STRING, 0, "");
  protected JValidatedTextField jTF_SMTPUser = new JValidatedTextField(JValidatedTextField.TYPE_STRING, 0, "");
  protected JValidatedTextField jTF_Recipient = new JValidatedTextField(JValidatedTextField.TYPE_STRING, 0, "");
  /**
   * The port field is number-typed but its text can still be empty, so getSMTPPort and testEMail
   * each fall back to 25.
   */
  protected JValidatedTextField jTF_SMTPPort = new JValidatedTextField(JValidatedTextField.TYPE_NUMBER, 6, "");
  protected JPasswordField jPF_SMTPPassword = new JPasswordField();
  protected JXCheckBox jChB_ClientEMail = new JXCheckBox();
  protected JButton jB_MailTest = new JButton();
  protected JXCheckBox jChB_Authentification = new JXCheckBox();
  protected JXCheckBox jChB_TLS = new JXCheckBox();

  /**
   * Any failure while building the widgets is shown through ErrorHandler instead of being thrown,
   * so the panel can come back only partly laid out.
   */
  public SMTPAccessPanel()
  {
    try
    {
      jbInit();
    }
    catch(Exception ex)
    {
      new ErrorHandler(ex).show();
    }     
  }

  private void jbInit() throws Exception
  {
    // Colours come from the scheme selected in the global GUI settings, so the headline follows
    // the application's theme.
    ColorScheme colorScheme = SchemeManager.getInstance().getColorScheme(GUIsettings.getColorScheme());

    this.setLayout(new BorderLayout());
    this.setOpaque(false);
    this.add(headlineLabel, BorderLayout.NORTH);
    this.add(auxPanel, BorderLayout.CENTER);
    auxPanel.setLayout(new GridBagLayout());
    headlineLabel.setText("eMail-Versand (SMTP/MAPI)");
    headlineLabel.setPanelToMinimize(auxPanel);
    headlineLabel.setComponentToValidate(this);
    headlineLabel.setBackground(colorScheme.getBackgroundColor1());
    headlineLabel.setForeground(colorScheme.getForegroundColor1());

    jL_SMTPHost.setText("SMTP-Host/-Port");
    jL_SMTPSender.setText("SMTP-Absender (Mail)");
    jL_SMTPUser.setText("SMTP-Benutzer");
    jL_SMTPPassword.setText("SMTP-Passwort");
    jChB_ClientEMail.addActionListener(new JChB_ClientEMailActionListener());
    jChB_ClientEMail.setMnemonic('M');
    jChB_ClientEMail.setText("eMail über Standard-eMail-Client (MAPI, nur Windows)");
    jChB_Authentification.setMnemonic('U');
    jChB_Authentification.setText("Authentifikation benutzen");
    jChB_TLS.setText("TLS benutzen");
    jB_MailTest.setFont(GUIsettings.getSystemFont());
    jB_MailTest.addActionListener(new JB_MailTestActionListener());
    jB_MailTest.setFocusPainted(false);
    jB_MailTest.setMnemonic('T');
    jB_MailTest.setText("Mail testen");
    jL_Recipient.setText("Test-Empfänger");

    // The MAPI option stays disabled until a caller enables it with setMAPICheckBoxEnabled.
    jChB_ClientEMail.setEnabled(false);
    // Grid rows: row 2 holds the MAPI checkbox, the test recipient and the test button; row 3 host
    // and port; row 4 sender; row 5 user and password; row 6 the authentication and TLS
    // checkboxes.
    auxPanel.add(jChB_ClientEMail, new GridBagConstraints(0, 2, 2, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));

    auxPanel.add(jL_Recipient, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
    auxPanel.add(jTF_Recipient, new GridBagConstraints(3, 2, 2, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));
    auxPanel.add(jB_MailTest, new GridBagConstraints(5, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));

    auxPanel.add(jL_SMTPHost, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
    // The host spans columns 1 to 3 and the port sits in column 5, lining up with the test button
    // above it.
    auxPanel.add(jTF_SMTPHost, new GridBagConstraints(1, 3, 3, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));
    auxPanel.add(jTF_SMTPPort, new GridBagConstraints(5, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));

    auxPanel.add(jL_SMTPSender, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
    auxPanel.add(jTF_SMTPSender, new GridBagConstraints(1, 4, 3, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));

    auxPanel.add(jL_SMTPUser, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
    auxPanel.add(jTF_SMTPUser, new GridBagConstraints(1, 5, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));
    auxPanel.add(jL_SMTPPassword, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
    auxPanel.add(jPF_SMTPPassword, new GridBagConstraints(3, 5, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));

    auxPanel.add(jChB_Authentification, new GridBagConstraints(0, 6, 2, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
    auxPanel.add(jChB_TLS, new GridBagConstraints(2, 6, 2, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
  }

  /**
   * setSelected does not fire an ActionEvent, so calling this does not run
   * jChB_ClientEMail_actionPerformed and the SMTP fields keep their current enabled state.
   */
  public void setClientEMail(boolean useClientEMail)
  {
    jChB_ClientEMail.setSelected(useClientEMail);
  }

  public boolean getClientEMail()
  {
    return jChB_ClientEMail.isSelected();
  }

  public void setSMTPHost(String smtpHost)
  {
    jTF_SMTPHost.setText(smtpHost);
  }

  public String getSMTPHost()
  {
    return jTF_SMTPHost.getText();
  }

  public void setSMTPSender(String smtpSender)
  {
    jTF_SMTPSender.setText(smtpSender);
  }

  public String getSMTPSender()
  {
    return jTF_SMTPSender.getText();
  }

  public void setSMTPUser(String smtpUser)
  {
    jTF_SMTPUser.setText(smtpUser);
  }

  public String getSMTPUser()
  {
    return jTF_SMTPUser.getText();
  }

  public void setPassword(String sPassword)
  {
    jPF_SMTPPassword.setText(sPassword);
  }

  /**
   * Returns the raw characters from the password field; testEMail turns them into a String only
   * when it builds the SMTP session.
   */
  public char[] getPassword()
  {
    return jPF_SMTPPassword.getPassword();
  }

  public void setSMTPAuthentification(boolean useSMTPAuthentification)
  {
    jChB_Authentification.setSelected(useSMTPAuthentification);
  }

  public boolean getSMTPAuthentification()
  {
    return jChB_Authentification.isSelected();
  }

  /**
   * Stores the port as decimal text, for example 587 becomes "587".
   */
  public void setSMTPPort(int smtpPort)
  {
    jTF_SMTPPort.setText(String.valueOf(smtpPort));
  }

  /**
   * Falls back to 25 whenever the text is not a valid int, for example "" or "abc" give 25 while
   * "587" gives 587.
   */
  public int getSMTPPort()
  {
    int nReturn = 25;
    try
    {
      nReturn = Integer.parseInt(jTF_SMTPPort.getText());
    }
    catch (Exception ex)
    {
      nReturn = 25;
    }
    return nReturn;
  }

  public void setTLS(boolean useTLS)
  {
    jChB_TLS.setSelected(useTLS);
  }

  public boolean getTLS()
  {
    return jChB_TLS.isSelected();
  }

  /**
   * Forwards the click to the protected handler, which subclasses can override.
   */
  private class JB_MailTestActionListener implements ActionListener
  {
    @Override
    public void actionPerformed(ActionEvent e)
    {
      SMTPAccessPanel.this.jB_MailTest_actionPerformed(e);
    }
  }

  private class JChB_ClientEMailActionListener implements ActionListener
  {
    @Override
    public void actionPerformed(ActionEvent e)
    {
      SMTPAccessPanel.this.jChB_ClientEMail_actionPerformed(e);
    }
  }

  /**
   * Any failure from the test send, including the wrapped messages built in testEMail, ends up in
   * an ErrorHandler dialog.
   */
  protected void jB_MailTest_actionPerformed(ActionEvent e)
  {
    try
    {
      testEMail(jChB_ClientEMail.isSelected());
    }
    catch (Exception ex)
    {
      new ErrorHandler(ex).show();
    }
  }

  private void testEMail(boolean bClientEMail) throws Exception
  {
    // The route is chosen from the checkbox's current state: MAPI when it is ticked, SMTP
    // otherwise.
    if(jChB_ClientEMail.isSelected()) // use standard mail client
    {
      try
      {
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        // create a message with specifying its recipient
        MailContact to = new MailContact(MailContact.Type.RECIPIENT);
        to.setName("Contoso Support-Team");
        String sMail = "smtp:" + jTF_Recipient.getText();
        to.setAddress(sMail);
        MapiMessage message = new MapiMessage(to);

        // set the message properties
        message.setSubject( EXSOSystemFunctions.getApplicationName() + " Test-Mail");
        message.setText("Dies ist eine automatisch generierte Test-Mail aus "
                                  + EXSOSystemFunctions.getApplicationName() + " (via MAPI).");
        // send the message
        message.send(true);
      }
      catch (Throwable ex)
      {
        // Any Throwable from the MAPI path, including native errors, is turned into a plain
        // Exception whose text is an explanatory note run through the translator plus the original
        // error message.
        Translator translator = Translator.getInstance();

        String eMailMessage = translator.translate("An dieser Stelle sollte sich "
                                + "der eMail-Versand-Dialog Ihrer eMail-Software öffnen. "
                                + "\r\n"
                                + "Bitte prüfen Sie, ob ein externer Zugriff über die "
                                + "Sicherheitseinstellungen möglicherweise deaktiviert ist. "
                                + "\r\n"
                                + "Die Fehlermeldung beim Zugriffsversuch lautet ");
        throw new Exception(eMailMessage + "\r\n" + ex.getMessage());
      }
      finally
      {
        // Resetting the cursor in finally restores it whether the send worked or failed.
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      }
    }
    else // use SMTP
    {
      Properties props = new Properties();
      // Every value is read from the form once here, so the session, the explicit connect and the
      // error report all use the same snapshot.
      final String user = jTF_SMTPUser.getText();
      final String password = String.valueOf(jPF_SMTPPassword.getPassword());
      String host = jTF_SMTPHost.getText();
      String port = jTF_SMTPPort.getText();
      String sender = jTF_SMTPSender.getText();

      try
      {
        setCursor(new Cursor(Cursor.WAIT_CURSOR));

        // An empty port text becomes "25" before it goes into the properties.
        if (port.length() == 0) // port must be set
          port = "25";

        // Set property values
        props.put("mail.smtp.port", port);

        // SMTP authentication is requested only when a user name is given and the checkbox is
        // ticked; with no user it is switched off whatever the checkbox says.
        if (user.length() > 0)
        {
          if (getSMTPAuthentification())
            props.put("mail.smtp.auth", "true");
          else
            props.put("mail.smtp.auth", "false");
        }
        else
        {
          props.put("mail.smtp.auth", false);
        }

        props.put("mail.smtp.host", host);
        // STARTTLS is enabled only when the TLS box is ticked; otherwise the property is left
        // unset.
        if (getTLS())
        {
          props.put("mail.smtp.starttls.enable","true");
        }

        // Create the Session
        Session session = null;
        // An Authenticator is attached whenever a password is present, whether or not
        // authentication is ticked; it serves the stored user and password to the session.
        if (password.length() > 0)
        {
          // set authentification values (name, password)
          Authenticator authInfo = new Authenticator()
          {
            protected PasswordAuthentication getPasswordAuthentication()
            {
              return new PasswordAuthentication(user, password);
            }
          };
          session = Session.getInstance(props, authInfo);
        }
        else
        { // no authentification
          session = Session.getInstance(props);
        }
        session.setDebug(false);

        // Create messages
        MimeMessage msg = new MimeMessage(session);
        // Strict parsing makes a malformed sender or recipient fail here with an address
        // exception, before any connection is tried.
        msg.setFrom(new InternetAddress(sender, true));
        msg.setSubject(EXSOSystemFunctions.getApplicationName() + " Test-Mail");
        InternetAddress iA = new InternetAddress(jTF_Recipient.getText(), true);
        // The display name is the literal prefix followed by the recipient address itself.
        iA.setPersonal("Testadresse " + jTF_Recipient.getText());
        msg.setRecipient(Message.RecipientType.TO,iA);
        msg.setText("Dies ist eine automatisch generierte Test-Mail aus "
                                  + EXSOSystemFunctions.getApplicationName() + " (via SMTP).");
        // try to send message with direct transport (explicit connect)
        try
        {
          // saveChanges updates the message headers, which is needed because sendMessage, unlike
          // Transport.send, does not do it.
          msg.saveChanges();
          Transport transport = session.getTransport("smtp");
          // The explicit connect passes host, user and password directly; if connecting or sending
          // fails, the static Transport.send below retries using only the session properties and
          // its authenticator.
          transport.connect(host,user,password);
          transport.sendMessage(msg, msg.getAllRecipients());
          transport.close();
        }
        catch(Exception exc) // fallback to send message
        {
          Transport.send(msg);
        }
        // The notice appears only when one of the two send attempts returned without an exception.
        new Hinweis("Mailversand via SMTP ohne Fehlermeldungen ausgeführt.").show();
      }
      catch (Exception ex)
      {
        // The report lists the connection settings but shows the password only as "***" when one
        // was entered, or as an empty value otherwise.
        String message = "Exception sending SMTP-Mail\r\n"
                + "host = " + host + "\r\n"
                + "sender = " + sender + "\r\n"
                + "user = " + user + "\r\n"
                + "passwort = " + (password.length() > 0 ? "***" : "") + "\r\n"
                + "port = " + port + "\r\n";
        
        // Appending the properties shows the exact port, auth, host and TLS values the session was
        // built with.
        throw new Exception(message + ex + "\r\n" + props.toString());
      }
      finally
      {
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      }
    }
  }

  /**
   * Ticking MAPI disables the host, sender, user and password fields and unticking enables them
   * again; the port, authentication and TLS controls stay as they are.
   */
  protected void jChB_ClientEMail_actionPerformed(ActionEvent e)
  {
    jTF_SMTPHost.setEnabled(!jChB_ClientEMail.isSelected());
    jTF_SMTPSender.setEnabled(!jChB_ClientEMail.isSelected());
    jTF_SMTPUser.setEnabled(!jChB_ClientEMail.isSelected());
    jPF_SMTPPassword.setEnabled(!jChB_ClientEMail.isSelected());
  }

  /**
   * This is the only way the MAPI checkbox becomes usable, since it starts disabled.
   */
  public void setMAPICheckBoxEnabled(boolean mapiEnabled)
  {
    jChB_ClientEMail.setEnabled(mapiEnabled);
  }
}
