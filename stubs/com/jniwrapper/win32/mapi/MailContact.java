// Stand-in for the Windows JNI wrapper's MAPI mail contact (a Windows host API that is not to be
// had here): holds the type, name and address of a recipient for MapiMessage.
package com.jniwrapper.win32.mapi;

public class MailContact
{
  public enum Type { RECIPIENT }

  private Type   type;
  private String name = "";
  private String address = "";

  public MailContact(Type type)
  {
    this.type = type;
  }

  public MailContact(Type type, String address)
  {
    this.type = type;
    this.address = address;
  }

  /**
   * Unlike MAPI, the name is kept but never sent.
   */
  public void setName(String name)
  {
    this.name = name;
  }

  public void setAddress(String address)
  {
    this.address = address;
  }

  String getAddress()
  {
    return address;
  }
}
