/*
 * Checks at runtime that the libraries read through four version classes are new enough, and
 * builds a German message for each one that is not. Each block reads a version string, removes all
 * dots, parses the remaining digits with decVersion and compares that number with a fixed minimum;
 * the release date is added to the text when it can be read. The blocks run one after another and
 * append to one shared result, so an empty string means every check passed.
 */
package com.jaltelio.form.utilities;

import java.text.DecimalFormat;

/**
 * Prueft die Versionen und Release-Daten der benoetigten Libraries und liefert
 * gegebenenfalls einen Fehlertext fuer den Benutzer.
 */
public class VersionChecker {
  /**
   * Turns the dot-free digit string into a Number for the minimum-version comparisons; all four
   * checks share it.
   */
  private static DecimalFormat decVersion = new DecimalFormat("######");

  /**
   * Each library is checked in its own try block, so a failure for one still lets the later checks
   * run; the messages contain CRLF line breaks for display.
   */
  public String checkLibVersions() {
    String sError = new String();
    String sVersion = new String();
    String sReleaseDate = new String();
    int nSepIndex = 0;
    String sVersionTemp = null;
    String sVersionVisible = null; // Version for visible display to the user.
    long lVersion = 0;

    try
    {
      // The enclosing block catches Throwable rather than Exception. Linkage errors such as
      // NoClassDefFoundError or NoSuchMethodError, raised when the library or this method is
      // absent, are turned into the "could not be determined" message instead of propagating.
      sVersion = com.jaltelio.jdbcmanager.Version.getVersion();
      try
      {
        // The release date is optional: if its method is missing or fails, sReleaseDate stays
        // empty and the " vom <date>" part is left out below.
        sReleaseDate = com.jaltelio.jdbcmanager.Version.getReleaseDate();
      }
      catch (Throwable t)
      {
    }
      // Soll nur zur Anzeige dienen
      sVersionTemp = sVersion;
      // Punkte aus dem String loeschen
      while (sVersion.indexOf(".") > -1)
      {
        // Cuts out one dot per pass until none remain, e.g. "1.21.102" becomes "121102".
        nSepIndex = sVersion.indexOf(".");
        sVersion = sVersion.substring(0,nSepIndex) + sVersion.substring(nSepIndex + 1);
      }
      // In long umwandeln
      try
      {
        // Input without leading digits throws ParseException, which is swallowed; in this first
        // block lVersion then stays 0 and counts as too old.
        lVersion = decVersion.parse(sVersion).longValue();
      }
      catch (Exception eXso)
      {
      }
      // The comparison is numeric on the joined digits: "1.21.102" gives 121102 and passes, while
      // "1.20.500" gives 120500 and produces the message.
      if (lVersion < 121102)
      {
        sError += "Die Library jdbcmgr.jar liegt nicht \r\n" +
                  "in der erforderlichen Version 1.21.102 sondern in \r\n" +
                  "Version " + sVersionTemp;
        if (sReleaseDate.length() > 0)
        {
          sError += " vom " + sReleaseDate;
        }
        sError += " vor. Bitte verwenden Sie die \r\n" +
                  " korrekte Version, es kann sonst zu Fehlern kommen. \r\n";
      }
    }
    catch (Throwable e)
    {
      sError += "Version der Library jdbcmgr.jar konnte nicht ermittelt werden \r\n" +
                "Die vorhandene Version ist zu alt. \r\n";
    }

    try
    {
      sVersion = com.jaltelio.swingx.Version.getVersion();
      // Reset so that a date read for the previous library is not shown in this library's message.
      sReleaseDate = "";
      try
      {
        sReleaseDate = com.jaltelio.swingx.Version.getVersionDate();
      }
      catch (Throwable t)
      {
      }
      // Kept with its dots for the message, because sVersion is stripped of them below.
      sVersionVisible = com.jaltelio.swingx.Version.getVersion();
      // Punkte aus dem String loeschen
      while (sVersion.indexOf(".") > -1)
      {
        nSepIndex = sVersion.indexOf(".");
        sVersion = sVersion.substring(0,nSepIndex) + sVersion.substring(nSepIndex + 1);
      }
      // In long umwandeln
      try
      {
        lVersion = decVersion.parse(sVersion).longValue();
      }
      catch (Exception eXso)
      {
      }
      if (lVersion < 130100)
      {
        sError += "Die Library EXSOSwing.jar liegt nicht \r\n" +
                  " in der erforderlichen Version 1.30.100 sondern in \r\n" +
                  " Version " + sVersionVisible;
        if (sReleaseDate.length() > 0)
        {
          sError += " vom " + sReleaseDate;
        }
        sError += " vor. Bitte verwenden Sie die \r\n" +
                  " korrekte Version, es wird sonst zu Fehlern kommen. \r\n";
      }
    }
    catch (Throwable e)
    {
      sError += "Version der Library EXSOSwing.jar konnte nicht ermittelt werden \r\n" +
                "Die vorhandene Version ist zu alt. \r\n";
    }

    // -----------------------------------------------------------------------------

    try
    {
      sVersion = com.jaltelio.form.model.ExsoFormModelVersion.getVersion();
      sReleaseDate = "";
      try
      {
        sReleaseDate = com.jaltelio.form.model.ExsoFormModelVersion.getReleaseDate();
      }
      catch (Throwable t)
      {
      }
      sVersionVisible = sVersion;
      // Punkte aus dem String loeschen
      while (sVersion.indexOf(".") > -1)
      {
        nSepIndex = sVersion.indexOf(".");
        sVersion = sVersion.substring(0,nSepIndex) + sVersion.substring(nSepIndex + 1);
      }
      // In long umwandeln
      try
      {
        lVersion = decVersion.parse(sVersion).longValue();
      }
      catch (Exception eXso)
      {
      }
      // Minimum 1.80.000 in digit form: "1.80.000" gives "180000", i.e. 180000, which passes.
      if (lVersion < 180000)
      {
        sError += "Die Library exsoformCommons.jar liegt nicht \r\n" +
                  " in der erforderlichen Version 1.80.000 sondern in \r\n" +
                  " Version " + sVersionVisible;
        if (sReleaseDate.length() > 0)
        {
          sError += " vom " + sReleaseDate;
        }
        sError += " vor. Bitte verwenden Sie die \r\n" +
                  " korrekte Version, es wird sonst zu Fehlern kommen. \r\n";
      }
    }
    catch (Throwable e)
    {
      sError += "Version der Library exsoformCommons.jar konnte nicht ermittelt werden \r\n" +
                "Die vorhandene Version ist zu alt. \r\n";
    }


    // -----------------------------------------------------------------------------

    try
    {
      sVersion = com.jaltelio.flow.utilities.Version.getVersion();
      sReleaseDate = "";
      try
      {
        sReleaseDate = com.jaltelio.flow.utilities.Version.getReleaseDate();
      }
      catch (Throwable t)
      {
      }
      sVersionVisible = sVersion;
      // Punkte aus dem String loeschen
      while (sVersion.indexOf(".") > -1)
      {
        nSepIndex = sVersion.indexOf(".");
        sVersion = sVersion.substring(0,nSepIndex) + sVersion.substring(nSepIndex + 1);
      }
      // In long umwandeln
      try
      {
        lVersion = decVersion.parse(sVersion).longValue();
      }
      catch (Exception eXso)
      {
      }
      // Minimum 1.50.002 for the flow utilities version: "1.50.002" gives 150002 and passes, while
      // "1.49.900" gives 149900 and is reported.
      if (lVersion < 150002)
      {
        sError += "Die Library exsoformCommons.jar liegt nicht \r\n" +
                  " in der erforderlichen Version 1.50.002 sondern in \r\n" +
                  " Version " + sVersionVisible;
        if (sReleaseDate.length() > 0)
        {
          sError += " vom " + sReleaseDate;
        }
        sError += " vor. Bitte verwenden Sie die \r\n" +
                  " korrekte Version, es wird sonst zu Fehlern kommen. \r\n";
      }
    }
    catch (Throwable e)
    {
      sError += "Version der Library exsoformCommons.jar konnte nicht ermittelt werden \r\n" +
                "Die vorhandene Version ist zu alt. \r\n";
    }



    // Empty when every check passed, otherwise the messages in the order the checks ran.
    return sError;

  }

}
