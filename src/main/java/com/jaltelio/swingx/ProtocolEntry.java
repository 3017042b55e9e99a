package com.jaltelio.swingx;

/**
 * One line of an execution protocol: its message and whether it reports an error.
 */
public class ProtocolEntry
{
  private String  message;
  private boolean error;

  /**
   * Both values are fixed here and have only getters, so an entry never changes.
   */
  public ProtocolEntry(String message, boolean error)
  {
    this.message = message;
    this.error = error;
  }

  public String getMessage()
  {
    return message;
  }

  public boolean getError()
  {
    return error;
  }
}
