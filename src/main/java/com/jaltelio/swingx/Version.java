package com.jaltelio.swingx;

/**
 * description Version.java shows the current version and version date of the program
 */
public class Version
{
  /**
   * Returns a fresh String each call, so callers never share the instance with another caller.
   */
  public static String getVersion()
  {
    return new String("1.90.100");
  }

  public static String getVersionDate()
  {
    return new String("06.06.2017");
  }

}
