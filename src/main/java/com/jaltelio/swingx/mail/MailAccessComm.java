/*
 * Holds the settings of one POP3 or IMAP mailbox and uses JavaMail to test a connection, download
 * messages and delete them. The two check methods write host, port, SSL and NTLM entries into the
 * JVM-wide system properties, open a store, list its folders and the newest messages, and return
 * that listing together with the captured JavaMail debug output, or throw it inside the exception
 * text. They also store protocol, server, user and password in the fields, which getMessages and
 * deleteMessages then read, so a check or the setters must run first. Those two methods build
 * their sessions from the same system properties, so they inherit whatever mail entries the last
 * check left there.
 */
package com.jaltelio.swingx.mail;

import com.sun.mail.imap.IMAPSSLStore;
import com.sun.mail.imap.IMAPStore;
import com.sun.mail.pop3.POP3SSLStore;
import com.sun.mail.pop3.POP3Store;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.URLName;
import javax.mail.internet.InternetAddress;

/**
 * Mutable holder of one mailbox's settings; every method works on the fields of this instance plus
 * the shared system properties.
 */
public class MailAccessComm{

/**
 * Compared only by its lower-cased prefix: any value starting with "pop" takes the POP3 path and
 * anything else the IMAP path; getMessages and deleteMessages pass it lower-cased to
 * Session.getStore.
 */
protected String sProtocol=null;
protected String sMailServer=null;
protected String sMailAccount=null;
/**
 * Kept as the caller's array itself, and getMailPassword hands back that same array.
 */
protected char[] cMailPassword=null;
protected String sDomain=null;
/**
 * Read only by deleteMessages; zero or a negative value turns age-based deletion off.
 */
protected int nExpiringDays=0;
/**
 * When true, the check methods give the session a POPAuthenticator built from the user and
 * password passed to them.
 */
protected boolean useAuthentification=false;
/**
 * Setting it does not switch the connection by itself: an SSL connection is made by calling
 * checkMailAccessSSL, and checkMailAccess only prints this flag in its report.
 */
protected boolean useSSL=false;
/**
 * Class name written into mail.pop3.socketFactory.class by checkMailAccessSSL; the IMAP SSL path
 * uses IMAPSSLStore instead of this property.
 */
protected String sSL_Factory="javax.net.ssl.SSLSocketFactory";
/**
 * Used by checkMailAccessSSL as the POP3 port in the properties, the URLName and connect;
 * imapsslPort plays the same role for IMAP.
 */
protected int pop3sslPort=995;
protected int imapsslPort=993;
    
    
    /** call with MailAccount Object
        applies all getter values of MailAccount Object to this object with related set-methods
    */
    public void setMailAccount(MailAccount mailAccount){
        // Domain and expiring days are not copied and keep their previous values.
        setMailProtocol(mailAccount.getProtocol());
        setMailServer(mailAccount.getMailServer());
        setMailAccount(mailAccount.getMailAccount());
        setMailPassword(mailAccount.getMailPassword());
        setUseAuthentification(mailAccount.getUseAuthentification());
        setUseSSL(mailAccount.getUseSSL());
    }
    /** call with mail protocol "pop3" or "imap"
    */
    public void setMailProtocol(String sProtocol){
        this.sProtocol=sProtocol;
    }
    /** returns the mail protocol, e.g. "pop3" or "imap"
    */
    public String getMailProtocol(){
        return sProtocol;
    }
    /** call with ip or dns of mail server
    */
    public void setMailServer(String sMailServer){
        this.sMailServer=sMailServer;
    }
    /** returns ip or dns of mail server
    */
    public String getMailServer(){
        return sMailServer;
    }
    /** call with your userid on mailserver
    */
    public void setMailAccount(String sMailAccount){
        this.sMailAccount=sMailAccount;
    }
    /** returns your userid on mailserver
    */
    public String getMailAccount(){
        return sMailAccount;
    }
    /** call with your mail password on mailserver
    */
    public void setMailPassword(char[] cMailPassword){
        this.cMailPassword=cMailPassword;
    }
    /** returns your mail password on mailserver
    */
    public char[] getMailPassword(){
        return cMailPassword;
    }
    /** call with your mail domain on mailserver, if needed.
    */
    public void setDomain(String sDomain){
        this.sDomain=sDomain;
    }
    /** returns your mail domain on mailserver
    */
    public String getDomain(){
        return sDomain;
    }
    /** call with the number of days for messages to be deleted from the mail server
    */
    public void setExpiringDays(int nExpiringDays){
        this.nExpiringDays=nExpiringDays;
    }
    /** returns the number of days for messages to be deleted from the mail server
    */
    public int getExpiringDays(){
        return nExpiringDays;
    }
    /** defines, if authentification with POPAutheticator will be used when connecting a POP/IMAP-Session
        call with boolean.
    */
    public void setUseAuthentification(boolean useAuthentification){
        this.useAuthentification=useAuthentification;
    }
    /** returns, if authentification with POPAutheticator will be used when connecting a POP/IMAP-Session
    */
    public boolean getUseAuthentification(){
        return useAuthentification;
    }
    /** defines, if SSL (secure sockets layer) will be used to connect to MailServer
        call with boolean.
    */
    public void setUseSSL(boolean useSSL){
        this.useSSL=useSSL;
    }
    /** returns, if SSL (secure sockets layer) will be used to connect to MailServer
    */
    public boolean getUseSSL(){
        return useSSL;
    }


/** (using property settings from MailAccess object)
    returns a String with test-info-text or throws Exception if failed
    scheme: e.g. pop3, imap, username: e.g. user, password: e.g. ****

    NON-SSL!
    **/
    public String checkMailAccess(String sProtocol, String sMailserver,String sUser, String sPassword) throws Exception{
        // Passes a null domain, so no NTLM properties are set for this check.
        return checkMailAccess(sProtocol, sMailserver,sUser, sPassword,null);
    }


    /** (using property settings from MailAccess object)
        returns a String with test-info-text or throws Exception if failed
        scheme: e.g. pop3, imap, username: e.g. user, password: e.g. ****

        NON-SSL!
        **/
    public String checkMailAccess(String sProtocol, String sMailserver,String sUser, String sPassword, String sDomain) throws Exception{
        StringBuffer sTest=new StringBuffer();
        Session session=null;
        Store store=null;
        // The credential fields are cleared and then refilled from the parameters before the try,
        // so they change even when the check later fails.
        sMailAccount=null;
        cMailPassword=null;

        // These are the JVM-wide properties, not a copy: every removal and setting here affects
        // each later Session built from System.getProperties(), including those in getMessages and
        // deleteMessages.
        Properties properties = System.getProperties();
            // clean properties first
            properties.remove("mail.pop3.socketFactory.class");
            // Removing the SSL, port, NTLM and host entries first keeps settings from an earlier
            // check, such as the pop3 SSL factory and port 995 written by checkMailAccessSSL, out
            // of this plain connection.
            properties.remove("mail.pop3.socketFactory.fallback");
            properties.remove("mail.pop3.port");
            properties.remove("mail.pop3.socketFactory.port");
            properties.remove("mail.pop3.auth.ntlm.domain");
            properties.remove("mail.imap.auth.ntlm.domain");
            properties.remove("mail.imap.auth.plain.disable");
            properties.remove("mail.imap.auth.ntlm.disable");
            properties.remove("mail.imap.auth.gssapi.disable");
            properties.remove("mail.pop3.host");
            properties.remove("mail.imap.host");

        // redirect java mail debug output
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        // The session's debug output goes into byteOut, which is appended to the report on success
        // and to the exception text on failure.
        PrintStream printStream = new PrintStream(byteOut);

        // Keeps the authentication commands, which carry user name and password, out of the
        // captured debug text.
        properties.setProperty("mail.debug.auth","false");

        // Case-insensitive prefix test: "POP3" or "pop" select POP3, while "imap", "IMAPS" or any
        // other value select IMAP.
        if (sProtocol.toLowerCase().startsWith("pop"))
           properties.setProperty("mail.pop3.host", sMailserver);
        else
          properties.setProperty("mail.imap.host", sMailserver);

            this.sProtocol=sProtocol;
            this.sMailServer=sMailserver;
            // A null or empty user leaves both credential fields null. With a non-empty user
            // sPassword must be non-null: toCharArray runs outside the try, so its
            // NullPointerException would escape without the report.
            if ((sUser!=null)&&(sUser.length()>0)){
                this.sMailAccount=sUser;
                this.setMailPassword(sPassword.toCharArray());
            }
            else{
                this.sMailAccount=null;
                this.cMailPassword=null;
            }

  try{
            // Only the POP3 path sets this entry; checkMailAccessSSL sets the same entry to
            // "true".
            if (sProtocol.toLowerCase().startsWith("pop"))
                properties.setProperty("mail.pop3.ss.enable", "false");

            // With a non-empty domain, POP3 only gets the NTLM domain, while IMAP also gets plain
            // and GSSAPI login switched off and NTLM switched on, which steers IMAP login toward
            // NTLM.
            if ((sDomain!=null)&&(sDomain.length()>0)){
                if (sProtocol.toLowerCase().startsWith("pop"))
                  properties.setProperty("mail.pop3.auth.ntlm.domain", sDomain);
                else {
                    // An empty IMAP password becomes null here; the fields set above still hold
                    // the empty array, and the report then shows the password as null.
                    if ((sPassword!=null)&&(sPassword.length()==0)){
                        sPassword=null;
                    }
                    properties.setProperty("mail.imap.auth.ntlm.domain", sDomain);
                    properties.setProperty("mail.imap.auth.plain.disable", "true");
                    properties.setProperty("mail.imap.auth.ntlm.disable", "false");
                    properties.setProperty("mail.imap.auth.gssapi.disable", "true");
                }
            }

                // use POPAuthenticator ?
                if (useAuthentification){
                    sTest.append("authentication is used, trying to open a session.\r\n");
                    POPAuthenticator authenticator=new POPAuthenticator(sUser,sPassword);
                    // A fresh session with this check's authenticator; the JVM-wide default session
                    // would refuse a later request with another authenticator or none.
                    session=Session.getInstance(properties, authenticator);
                }
                else{
                    sTest.append("trying to execute 'Session.getInstance(..)'\r\n");
                    session=Session.getInstance(properties,null);
                }
                    // Debug is switched on for every check so that byteOut always collects the
                    // protocol exchange.
                    session.setDebug(true);
                    session.setDebugOut(printStream);

                sTest.append("connecting to mailbox using "+sProtocol.toLowerCase()+"\r\n");
                sTest.append("authentication: "+useAuthentification+"\r\n");
                sTest.append("SSL: "+useSSL+"\r\n");

            // Plain ports are fixed at the standard 110 for POP3 and 143 for IMAP; the URLName
            // carries the same host, port and credentials into the store.
            URLName url=null;
            if (sProtocol.toLowerCase().startsWith("pop")){
                url=new URLName(sProtocol.toLowerCase(),sMailserver,110,"",sUser, sPassword);
                store=new POP3Store(session, url);
                // sMailServer is the field, which was set equal to sMailserver above.
                store.connect(sMailServer, 110, sUser, sPassword);

            }
            else{
                url=new URLName(sProtocol.toLowerCase(),sMailserver,143,"",sUser, sPassword);
                store=new IMAPStore(session, url);
                store.connect(sMailserver, 143, sUser, sPassword);            }

              // The password is never printed: the report shows "****", or null when no password
              // is given.
              sTest.append("server: "+sMailserver+", account: "+sUser+", \r\npassword: "+(sPassword==null?null:"****")+"\r\n");
            Folder rootFolder=null;
            // If the default folder cannot be obtained, INBOX becomes the root and the exception
            // is written into the report instead of ending the check.
            try{
                rootFolder=store.getDefaultFolder();
            }
            catch(Exception ex){
                sTest.append("access to rootfolder: "+ex+"\r\n");
                rootFolder=store.getFolder("INBOX");
            }
            Folder currentFolder=null;
            // getType returns a bit mask, so only a folder that holds folders and no messages
            // takes this branch; one holding both is opened directly.
            if (rootFolder.getType() == Folder.HOLDS_FOLDERS){
                sTest.append("available folders: \r\n");
                Folder[] folders = rootFolder.list();
                    for (int i=0; i<folders.length; i++)
                        sTest.append(folders[i].getFullName()+"\r\n");

                // now try to get INBOX/inbox as a default folder
                currentFolder=store.getFolder("inbox");
                // Lookup order is "inbox", then "INBOX", then the first folder listed under the
                // root; an empty list throws ArrayIndexOutOfBoundsException, which ends in the
                // catch below.
                if (!currentFolder.exists()){
                    currentFolder=store.getFolder("INBOX");
                        if (!currentFolder.exists()){
                            currentFolder=rootFolder.list()[0];
                        }
                }


            }
            else
                 currentFolder=rootFolder;
            sTest.append("\r\ncurrentFolder: "+currentFolder.getFullName()+"\r\n\r\n");
            // Read-only, so the check never changes flags on the server.
            currentFolder.open(Folder.READ_ONLY);
            int nMessageCount=currentFolder.getMessageCount();
            sTest.append("connection successful!\r\n");
            sTest.append("total of "+nMessageCount+" messages. \r\n");
            sTest.append("the (100 max) last received messages are:\r\n\r\n");
            // Walks from the newest message number downward. With 250 messages, numbers 250 down
            // to 149 are listed: 149 is the first with 149 < 150, so the loop breaks right after
            // appending it. With 100 or fewer messages, all are listed.
            for(int i = nMessageCount; i>0;i--){
                Message message=currentFolder.getMessage(i);

                String sFromAddress=new String();
                try{
                    // getFrom returns null or an empty array when there is no sender, and indexing
                    // it then throws; that failure, like any other here, gives the ILLEGAL ADDRESS
                    // placeholder.
                    Address address = (message.getFrom()[0]);
                    if(address instanceof InternetAddress){
                        sFromAddress = ((InternetAddress)address).getAddress();
                    }
                    else
                        sFromAddress = address.toString();
                }
                catch(Exception ex){
                    sFromAddress="ILLEGAL ADDRESS";
                }
                String sSubject = message.getSubject();

                SimpleDateFormat  append = new SimpleDateFormat("dd.MM.yyyy HH.mm");
                Date sentDate=message.getSentDate();
                // A missing sent date is shown as the current time; this affects only the report.
                if (sentDate==null){
                    sentDate=new Date(System.currentTimeMillis());
                }
                sTest.append(append.format(sentDate));
                sTest.append(" from "+sFromAddress+": "+sSubject+"\r\n");
                // only last (n)messages if required
                if (i<(nMessageCount-100))
                    break;
            }
  }catch(Exception ex){
            // The debug output is appended before the text is frozen into the new exception, so
            // the caller gets the report, the server dialogue and the original message; the append
            // in finally then only changes the local buffer.
            sTest.append("++++++++++++++++++++++++++++++++\r\n    Mail-Server DEBUG-Output\r\n++++++++++++++++++++++++++++++++\r\n");
            sTest.append (byteOut.toString());
        throw new Exception (sTest.toString()+"\r\n\r\nException checking MailAccount: "+ex.getMessage());
    }
    finally{
            try {
                // If connecting failed before a store existed, store is null and the
                // NullPointerException, like any close error, is absorbed by the empty catch.
                store.close ();
            } catch (Exception closeEx) {}
            // On success this is the only copy of the debug output, appended before the return
            // below builds the result.
            sTest.append("++++++++++++++++++++++++++++++++\r\n    Mail-Server DEBUG-Output\r\n++++++++++++++++++++++++++++++++\r\n");
            sTest.append (byteOut.toString());
    }
    return sTest.toString();	    // if you are here, all was OK
}


/** (using property settings from MailAccess object)
    named like the method above, but added Ssl !
    returns a String with test-info-text or throws Exception if failed
    scheme: e.g. pop3, imap, username: e.g. user, password: e.g. ****

        SSL !

        **/
    public String checkMailAccessSSL(String sProtocol, String sMailserver,String sUser, String sPassword, String sDomain) throws Exception{
        StringBuffer sTest=new StringBuffer();
        Session session=null;
        Store store=null;
        sMailAccount=null;
        cMailPassword=null;

        // The same cleanup of the shared properties as in checkMailAccess; the POP3 SSL entries
        // are then written again below only for POP3.
        Properties properties = System.getProperties();
            // clean properties first
            properties.remove("mail.pop3.socketFactory.class");
            properties.remove("mail.pop3.socketFactory.fallback");
            properties.remove("mail.pop3.port");
            properties.remove("mail.pop3.socketFactory.port");
            properties.remove("mail.pop3.auth.ntlm.domain");
            properties.remove("mail.imap.auth.ntlm.domain");
            properties.remove("mail.imap.auth.plain.disable");
            properties.remove("mail.imap.auth.ntlm.disable");
            properties.remove("mail.imap.auth.gssapi.disable");
            properties.remove("mail.pop3.host");
            properties.remove("mail.imap.host");

        // redirect java mail debug output
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        PrintStream printStream = new PrintStream(byteOut);

        properties.setProperty("mail.debug.auth","false");

        if (sProtocol.toLowerCase().startsWith("pop"))
           properties.setProperty("mail.pop3.host", sMailserver);
        else
          properties.setProperty("mail.imap.host", sMailserver);

            this.sProtocol=sProtocol;
            this.sMailServer=sMailserver;
            if ((sUser!=null)&&(sUser.length()>0)){
                this.sMailAccount=sUser;
                this.setMailPassword(sPassword.toCharArray());
            }
            else{
                this.sMailAccount=null;
                this.cMailPassword=null;
            }

  try{
            // SSL socket factory properties for pop3
            if (sProtocol.toLowerCase().startsWith("pop")){
                // Sets the SSL socket factory from sSL_Factory, fallback to plain sockets off, and
                // pop3sslPort as both port and socket factory port. These entries stay in the
                // system properties until the next check removes them, so getMessages and
                // deleteMessages on POP3 use them too.
                properties.setProperty("mail.pop3.socketFactory.class", this.sSL_Factory);
                properties.setProperty("mail.pop3.socketFactory.fallback", "false");
                properties.setProperty("mail.pop3.port", String.valueOf(this.pop3sslPort));
                properties.setProperty("mail.pop3.socketFactory.port",String.valueOf(this.pop3sslPort));
                properties.setProperty("mail.pop3.ss.enable", "true");
            }
            if ((sDomain!=null)&&(sDomain.length()>0)){
                // Here an empty password becomes null for POP3 as well as IMAP whenever a domain
                // is given.
                if ((sPassword!=null)&&(sPassword.length()==0)){
                    sPassword=null;
                }
                if (sProtocol.toLowerCase().startsWith("pop"))
                  properties.setProperty("mail.pop3.auth.ntlm.domain", sDomain);
                else {
                    // mail.imap.auth.ntlm.disable is not set in this path, so after the removal
                    // above the provider's default applies to it.
                    properties.setProperty("mail.imap.auth.ntlm.domain", sDomain);
                    properties.setProperty("mail.imap.auth.plain.disable", "true");
                    properties.setProperty("mail.imap.auth.gssapi.disable", "true");
                }
            }

                // use POPAuthenticator ?
                if (useAuthentification){
                    sTest.append("authentication is used.\r\n");
                    POPAuthenticator authenticator=new POPAuthenticator(sUser,sPassword);
                    session=Session.getInstance(properties, authenticator);
                }
                else{
                    sTest.append("trying to execute 'Session.getInstance(..)'\r\n");
                    // Both paths build a fresh session from the properties just set.
                    session=Session.getInstance(properties,null);
                }
                    session.setDebug(true);
                    session.setDebugOut(printStream);

                sTest.append("connecting to mailbox using "+sProtocol.toLowerCase()+" with SSL\r\n");

                sTest.append("authentication: "+this.useAuthentification+"\r\n");

            URLName url=null;
            if (sProtocol.toLowerCase().startsWith("pop")){
                // SSL ports come from pop3sslPort and imapsslPort (995 and 993 by default), and
                // POP3SSLStore or IMAPSSLStore opens the SSL connection.
                url=new URLName(sProtocol.toLowerCase(),sMailserver,this.pop3sslPort,"",sUser, sPassword);
                store=new POP3SSLStore(session, url);
                store.connect(sMailServer, this.pop3sslPort, sUser, sPassword);

            }
            else{
                url=new URLName(sProtocol.toLowerCase(),sMailserver,this.imapsslPort,"",sUser, sPassword);
                store=new IMAPSSLStore(session,url);
                store.connect(sMailserver, this.imapsslPort, sUser, sPassword);            }

              sTest.append("server: "+sMailserver+", account: "+sUser+", \r\npassword: "+(sPassword==null?null:"****")+"\r\n");
            Folder rootFolder=null;
            try{
                rootFolder=store.getDefaultFolder();
            }
            catch(Exception ex){
                sTest.append("access to rootfolder: "+ex+"\r\n");
                rootFolder=store.getFolder("INBOX");
            }
            Folder currentFolder=null;
            // Same folder choice as in checkMailAccess: an exact HOLDS_FOLDERS type, then "inbox",
            // "INBOX" or the first listed folder.
            if (rootFolder.getType() == Folder.HOLDS_FOLDERS){
                sTest.append("available folders: \r\n");
                Folder[] folders = rootFolder.list();
                    for (int i=0; i<folders.length; i++)
                        sTest.append(folders[i].getFullName()+"\r\n");

                // now try to get INBOX/inbox as a default folder
                currentFolder=store.getFolder("inbox");
                if (!currentFolder.exists()){
                    currentFolder=store.getFolder("INBOX");
                        if (!currentFolder.exists()){
                            currentFolder=rootFolder.list()[0];
                        }
                }


            }
            else
                 currentFolder=rootFolder;
            sTest.append("\r\ncurrentFolder: "+currentFolder.getFullName()+"\r\n\r\n");
            currentFolder.open(Folder.READ_ONLY);
            int nMessageCount=currentFolder.getMessageCount();
            sTest.append("connection successful!\r\n");
            sTest.append("total of "+nMessageCount+" messages. \r\n");
            sTest.append("the (100 max) last received messages are:\r\n\r\n");
            // Same listing limit as in checkMailAccess: with 250 messages, numbers 250 down to
            // 149.
            for(int i = nMessageCount; i>0;i--){
                Message message=currentFolder.getMessage(i);

                String sFromAddress=new String();
                try{
                    Address address = (message.getFrom()[0]);
                    if(address instanceof InternetAddress){
                        sFromAddress = ((InternetAddress)address).getAddress();
                    }
                    else
                        sFromAddress = address.toString();

                }
                catch(Exception ex){
                    sFromAddress="ILLEGAL ADDRESS";
                }

                String sSubject = message.getSubject();

                SimpleDateFormat  append = new SimpleDateFormat("dd.MM.yyyy HH.mm");
                Date sentDate=message.getSentDate();
                if (sentDate==null){
                    sentDate=new Date(System.currentTimeMillis());
                }
                sTest.append(append.format(sentDate));
                sTest.append(" from "+sFromAddress+": "+sSubject+"\r\n");
                // only last (n)messages if required
                if (i<(nMessageCount-100))
                    break;
            }
  }catch(Exception ex){
            sTest.append("++++++++++++++++++++++++++++++++\r\n    Mail-Server DEBUG-Output\r\n++++++++++++++++++++++++++++++++\r\n");
            sTest.append (byteOut.toString());
        throw new Exception (sTest.toString()+"\r\n\r\nException checking MailAccount: "+ex.getMessage());
    }
    finally{
            try {
                // A null store from a failed connect is absorbed here as in checkMailAccess.
                store.close ();
            } catch (Exception closeEx) {}
            sTest.append("++++++++++++++++++++++++++++++++\r\n    Mail-Server DEBUG-Output\r\n++++++++++++++++++++++++++++++++\r\n");
            sTest.append (byteOut.toString());
    }
    return sTest.toString();	    // if you are here, all was OK
}


/** returns all messages from mailbox as an array of OfflineMessage-Objects
*/
public OfflineMessage[] getMessages() throws Exception {
    OfflineMessage[] offlineMessages=null;
    // Throws before any connection when protocol, server or account is missing. The password is
    // not checked here, but String.valueOf below throws a NullPointerException on a null array,
    // which the catch rewraps.
    if ((sProtocol==null)||(sMailServer==null)||(sMailAccount==null))
        throw new Exception("mail account not configured.");

    Session session = null;
    Store store  = null;
    try{
        // Host and credentials come from the fields through connect; port, SSL factory and NTLM
        // settings are whatever the last check left in the system properties.
        session       = Session.getInstance (System.getProperties (), null);
        session.setDebug(false);
        // Uses the lower-cased protocol as the store name, so "POP3" asks for the "pop3" store.
        store         = session.getStore (this.getMailProtocol ().toLowerCase ());
        store.connect (this.getMailServer (), this.getMailAccount (), String.valueOf(this.getMailPassword ()));
        Folder rootFolder        = store.getDefaultFolder();

        Folder currentFolder=null;
        // When the root holds folders, the INBOX folder is read by name.
        if (rootFolder.getType() == Folder.HOLDS_FOLDERS)
           currentFolder=store.getFolder("INBOX");
        else
             currentFolder=rootFolder;

        currentFolder.open (Folder.READ_ONLY);
        // Fetches every message with no 100 limit; the result array has the same length and order
        // as this message array.
        Message[] messages = currentFolder.getMessages ();
        offlineMessages=new OfflineMessage[messages.length];
        for(int i = 0; i<messages.length;i++){
            String sFromAddress=new String();
            try{
                Address address = (messages[i].getFrom()[0]);
                if(address instanceof InternetAddress){
                    sFromAddress = ((InternetAddress)address).getAddress();
                }
                else
                    sFromAddress = address.toString();
            }
            catch(Exception ex){
                sFromAddress="ILLEGAL ADDRESS";
            }
            offlineMessages[i]=new OfflineMessage();
                offlineMessages[i].setFromAddress(sFromAddress);
                // Unlike in the checks, a missing sent date stays null here.
                offlineMessages[i].setSentDate(messages[i].getSentDate());
                try{
                    offlineMessages[i].setSubject(messages[i].getSubject());
                }catch(Exception ex){
                    offlineMessages[i].setSubject("sorry, unreadable subject.");
                }
                // set content
                try {
                    // If getContent fails after the content type was set, the OfflineMessage keeps
                    // that type with the placeholder text as its content.
                    offlineMessages[i].setContentType(messages[i].getContentType());
                    offlineMessages[i].setContent(messages[i].getContent());

                } catch(Exception ex){
                    offlineMessages[i].setContent("sorry, unreadable content.");
                }
        }
        currentFolder.close(true);
    }
    catch(Exception ex){
        // Failures inside the try are rethrown as a plain Exception carrying only the message
        // text; the "not configured" exception above is thrown before the try and is not
        // rewrapped.
        throw new Exception ("Exception getting mail: "+ex.getMessage());
    }
    finally{
              try {
                  // A null store or a failing close is absorbed by the empty catch.
                  store.close ();
              } catch (Exception ex) {
              }
    }
    return offlineMessages;
}


/** deletes messages from mailbox according to vector-content of OfflineMessage-Objects
*/
    public String deleteMessages(Vector offlineMessages) throws Exception {
        StringBuffer sbMessage=new StringBuffer();
        // A null vector returns null, not an empty string; an empty vector still connects and can
        // delete expired messages.
        if ( offlineMessages==null)
            return null;

        if ((this.sProtocol==null)||(this.sMailServer==null)||(this.sMailAccount==null))
            throw new Exception("mail account not configured.");

        Session session = null;
        Store store  = null;
        try{
            session       = Session.getInstance (System.getProperties (), null);
            session.setDebug(false);
            store         = session.getStore (this.getMailProtocol ().toLowerCase ());
            store.connect (this.getMailServer (), this.getMailAccount (), String.valueOf(this.getMailPassword ()));

            Folder rootFolder        = store.getDefaultFolder();
            Folder currentFolder=null;

            if (rootFolder.getType() == Folder.HOLDS_FOLDERS)
               currentFolder=store.getFolder("INBOX");
            else
                 currentFolder=rootFolder;


            // Read-write, because the DELETED flag is set on server messages below.
            currentFolder.open (Folder.READ_WRITE);
                Message[] messages = currentFolder.getMessages ();


            for(int i = 0; i<messages.length;i++){
                messages[i].getMessageNumber();
                String sFromAddress=new String();
                try{
                    Address address = (messages[i].getFrom()[0]);
                    if(address instanceof InternetAddress){
                        sFromAddress = ((InternetAddress)address).getAddress();
                    }
                    else
                        sFromAddress = address.toString();
                }
                catch(Exception ex){
                    // A message whose sender cannot be read gets the same placeholder sender as in
                    // getMessages for the checks below.
                    sFromAddress="ILLEGAL ADDRESS";
                }
                // A match needs both sender and subject to be equal. Each offline entry must have
                // a non-null address and subject, since equals is called on them, and a server
                // message with a null subject matches none. Several matching entries flag the same
                // message again and add one report entry each.
                Iterator iMessages=offlineMessages.iterator();
                while(iMessages.hasNext()){
                    OfflineMessage offlineMessage=(OfflineMessage)iMessages.next();
                    if ((offlineMessage.getFromAddress().equals(sFromAddress))
                        &&(offlineMessage.getSubject().equals(messages[i].getSubject()))){
                            messages[i].setFlag (Flags.Flag.DELETED, true);
                            // Entries for matches end with "deleted." and no line break, so
                            // consecutive matches run together in the returned text.
                            sbMessage.append("'"+messages[i].getSubject()+"' from "+sFromAddress+" deleted.");
                    }
                }

                // if days are considered, check sent date
                if ((nExpiringDays>0)&&(messages[i].getSentDate()!=null)){
                    java.util.Date sentDate=messages[i].getSentDate();
                    Calendar cSent=GregorianCalendar.getInstance();
                    cSent.setTime(sentDate);
                    cSent.setLenient(true);
                    // Example with nExpiringDays 30: a message sent 31 days ago gives a time one
                    // day in the past and is flagged, while one sent 29 days ago is kept.
                    cSent.add(Calendar.DAY_OF_MONTH,nExpiringDays);
                    // has cSent expired to todays date ?
                    if (cSent.getTimeInMillis()<System.currentTimeMillis()){
                        messages[i].setFlag (Flags.Flag.DELETED, true);
                        sbMessage.append("'"+messages[i].getSubject()+"' from "+sFromAddress+"\r\n");
                    }
                }

            }
            // E-Mail löschen
            try{
                // POP3 folders throw on expunge, hence the empty catch; close(true) below asks the
                // provider to remove the flagged messages, which is how POP3 deletes them.
                currentFolder.expunge ();
            }
            catch(Exception ex){
            }
    currentFolder.close (true);
    }
    catch(Exception ex){
        // Rewraps with only the message text, as in getMessages.
        throw new Exception ("exception deleting messages: "+ex.getMessage());
    }
    finally{
        try {
          store.close ();

        } catch (Exception ex) {
        }
    }
        // Lists the flagged messages; it is an empty string when nothing was flagged.
        return sbMessage.toString();
    }



    /**
     * Gives JavaMail the user and password captured at construction whenever a session asks for
     * credentials; the values stay fixed for the authenticator's lifetime.
     */
    private class POPAuthenticator extends Authenticator{
        private String user=new String();
        private String password=new String();

        public POPAuthenticator(String user, String password){
        this.user=user;
        this.password=password;
    }

    public PasswordAuthentication getPasswordAuthentication()
    {
        // A new PasswordAuthentication on every call; the password can be null when a check turned
        // an empty password into null.
        return new PasswordAuthentication(user, password);
    }
}
}
