// Stand-in for the Windows JNI wrapper's MAPI message (a Windows host API that is not to be had
// here). send(true) hands the message to the desktop's mail program as a mailto: link, the way
// MAPI opens the mail client's send dialog; without a desktop mail program it throws.
package com.jniwrapper.win32.mapi;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class MapiMessage
{
  private List<MailContact> recipients = new ArrayList<MailContact>();
  private String subject = "";
  private String text = "";

  public MapiMessage()
  {
  }

  public MapiMessage(MailContact recipient)
  {
    addRecipient(recipient);
  }

  public void addRecipient(MailContact recipient)
  {
    recipients.add(recipient);
  }

  public void setSubject(String subject)
  {
    this.subject = subject;
  }

  public void setText(String text)
  {
    this.text = text;
  }

  /**
   * showDialog is ignored: send(false) also opens the mail program, where MAPI sends without a
   * dialog.
   */
  public void send(boolean showDialog) throws IOException
  {
    if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.MAIL))
      throw new IOException("Kein E-Mail-Programm (MAPI) verfügbar.");
    StringBuilder to = new StringBuilder();
    for (MailContact recipient : recipients)
    {
      String address = recipient.getAddress();
      if (address.startsWith("smtp:"))
        address = address.substring(5);
      if (to.length() > 0)
        to.append(',');
      to.append(address);
    }
    Desktop.getDesktop().mail(URI.create("mailto:" + to + "?subject=" + encode(subject) + "&body=" + encode(text)));
  }

  private static String encode(String s)
  {
    return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
  }
}
