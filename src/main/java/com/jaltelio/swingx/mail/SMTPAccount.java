/*
 * Plain holder for SMTP account settings with no logic of its own: server and account start null,
 * the port starts at 25, and authentication and TLS start off until a setter changes them.
 */
package com.jaltelio.swingx.mail;

public class SMTPAccount
{
  private String sSMTPServer = null;
  private String sSMTPAccount = null;
  private char[] cSMTPPassword = null;
  private boolean useAuthentification = false;
  private int smtpPort = 25;
  private boolean useTLS = false;
  
  public SMTPAccount()
  {
  }

  public void setSMTPServer(String sSMTPServer)
  {
    this.sSMTPServer = sSMTPServer;
  }

  public String getSMTPServer()
  {
    return sSMTPServer;
  }

  public void setSMTPAccount(String sSMTPAccount)
  {
    this.sSMTPAccount = sSMTPAccount;
  }

  public String getSMTPAccount()
  {
    return sSMTPAccount;
  }

  /**
   * Keeps the caller's array itself rather than a copy, so clearing that array later also clears
   * the stored password.
   */
  public void setSMTPPassword(char[] cSMTPPassword)
  {
    this.cSMTPPassword = cSMTPPassword;
  }

  public char[] getSMTPPassword()
  {
    return cSMTPPassword;
  }

  public void setUseAuthentification(boolean useAuthentification)
  {
    this.useAuthentification = useAuthentification;
  }

  public boolean getUseAuthentification()
  {
    return useAuthentification;
  }

  public void setSmtpPort(int smtpPort)
  {
    this.smtpPort = smtpPort;
  }

  public int getSmtpPort()
  {
    return smtpPort;
  }

  public void setUseTLS(boolean useTLS)
  {
    this.useTLS = useTLS;
  }

  public boolean getUseTLS()
  {
    return useTLS;
  }
}
