package com.jaltelio.transport.def;

import com.jaltelio.swingx.mail.MailAccount;

import java.util.Hashtable;

/**
 * Mail-Postfächer auslesen und in ein IMAP-Postfach legen.
 * <p>
 * Das Postfachpaar (Key:MailAccount, Value:MailAccount) wird mit addAccount
 * und clearAccoounts dem JobDef übergeben. 
 * Es wird aus Quellpostfach (POP+IMAP) überschrieben und in Zielpostfach (SMTP+IMAP) übertragen
 * unter 'Gesendet' abgelegt.
 * Auf dem Quellserver werden die Nachrichten in Archiv verschoben.
 * Evt. vorhandenes Verzeichnis bleibt beim Verschieben erhalten,
 * Alte Archivnachrichten (daysToDelayMessageDeleting) werden auf dem Quellserver gelöscht, sofern
 * daysToDelayMessageDeleting > 0
 */
public class MailForwarderJobDef extends JobDef {

	private String postboxProtocol = new String();
	private String postboxServer   = new String();
  /**
   * One target per source: adding the same source again replaces its target. Hashtable rejects
   * null keys and values with a NullPointerException.
   */
  private Hashtable<MailAccount,MailAccount> accounts=new Hashtable<MailAccount, MailAccount>();	
  /**
   * 0 is the default; see the warning on the setter for what 0 means.
   */
  private int daysToDelayMessageDeleting = 0;
  
  public MailForwarderJobDef()
  {
  	
    setIcon("mail_forward.svg");
    setDescription("liest eMail aus POP3/IMAP4 und schreibt nach IMAP4/SMTP");
  	
  }
  
  @Override
  public String toString() 
  {
      
      return JOBDEF_MAILFORWARDER;
      
  }

  /**
   * Löscht alle Konten
   * Wird verwendet, wenn eine Neudefinition der Konten
   * erforderlich wird.
   */
  public void clearAccounts()
  {
      
	    accounts.clear();
	    
  }

  /**
   * @param sourceMailAccount das MailServerTarget das gelesen werden soll (POP3/IMAP4) inkl. Kontodetails
   * @param targetMailAccount das MailServerTarget in das geschrieben werden soll (IMAP4/SMTP) inkl. Kontodetails
   */
  public void addAccount(MailAccount sourceMailAccount, MailAccount targetMailAccount)
  {
      
	    // Lookup depends on MailAccount's equals and hashCode.
	    accounts.put(sourceMailAccount,targetMailAccount);
	    
  }
  
  /**
   * @return die Zuordnungstabelle
   */
  public Hashtable<MailAccount,MailAccount> getAccounts()
  {
      
      return accounts;
      
  }

  /**
   * Setzt die Anzahl der Tage, die vorgehalten werden sollen, bevor
   * altes Mail endgültig gelöscht wird.
   * ACHTUNG: bei daysToDelayMessageDeleting = 0 wird gar nicht übertragen und
   * das Verschieben findet nicht statt !
   * 
   * @param daysToDelayMessageDeleting
   * @see #getDaysToDelayMessageDeleting()
   */
  public void setDaysToDelayMessageDeleting(int daysToDelayMessageDeleting)
  {
	  
	  this.daysToDelayMessageDeleting = daysToDelayMessageDeleting;
	  
  }
  
  /**
   * Liefert die Anzahl der Tage, die vorgehalten werden sollen, bevor
   * altes Mail endgültig gelöscht wird.
   * ACHTUNG: bei daysToDelayMessageDeleting = 0 wird gar nicht übertragen und
   * das Verschieben findet nicht statt !
   * 
   * @return daysToDelayMessageDeleting
   * 
   * @see #setDaysToDelayMessageDeleting(int)
   */
  public int getDaysToDelayMessageDeleting()
  {
	  
	  return daysToDelayMessageDeleting;
	  
  }
}
