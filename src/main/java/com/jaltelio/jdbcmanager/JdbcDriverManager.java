/*
 * Keeps the list of activated JDBC drivers in a static JDOM document and stores it as
 * JDBC_AktDrivers.xml in the directory that getUserDir works out. Each driver is a name element
 * whose own text is the type key, with class, url and files children. Every lookup walks these
 * elements, compares trimmed keys and takes the first match. init loads the file once and converts
 * an older properties file when the XML file cannot be read; lookups before init return empty
 * results. activateDriver changes only memory, while deactivateDriver, clearActivatedDrivers and
 * save write the file.
 */
package com.jaltelio.jdbcmanager;

import com.jaltelio.swingx.ErrorHandler;
import com.jaltelio.swingx.Hinweis;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import org.jdom.Document;
import org.jdom.Element;

public class JdbcDriverManager
{
  /**
   * Null until init, activateDriver or clearActivatedDrivers runs; once it is set, init does
   * nothing.
   */
  static Document dActDriver  = null;
  /**
   * Last directory that getUserDir resolved; only the error message in save reads it.
   */
  static String   sUserDir    = new String();
  
  public static void init()
    throws Exception
  {
    init(false);
  }
  
  public static void init(boolean bLog)
    throws Exception
  {
    if (dActDriver != null)
    {
      if (bLog)
        System.out.println("drivers already initialized, no action required!");
      return;
    }
    // The local sUserDir shadows the static field and gets a trailing separator so that file names
    // can be appended.
    String sUserDir = getUserDir();
    String sSep = System.getProperty("file.separator");
    if (bLog)
      System.out.println("user-dir: " + sUserDir);
    if (!sUserDir.endsWith(sSep))
      sUserDir += sSep;
    File fActDriverFile = new File (sUserDir + "JDBC_AktDrivers.xml");
    // A missing file is first created empty, unless an old properties file is there to be converted.
    if (! fActDriverFile.exists() && ! new File(sUserDir + "JDBC_AktDrivers.properties").exists())
      JdbcDriverManager.clearActivatedDrivers();
    String sActDriverFile = new String();
    try
    {
      sActDriverFile = FileManager.File2String(fActDriverFile);
    }
    catch(Exception ex)
    {
      // fall back to the old properties format and convert it to XML
      System.out.println(ex.getMessage());
      Properties pAkt = new Properties();
      dActDriver = new Document(new Element("ActivatedJDBCDrivers"));
      try
      {
        pAkt.load(new FileInputStream(sUserDir+"JDBC_AktDrivers.properties"));
        // First pass: each key ending in _Name becomes a name element whose text is the property
        // value.
        Enumeration enDriver = pAkt.keys();
        while (enDriver.hasMoreElements())
        {
          String sProp = (String) enDriver.nextElement();
          if (sProp.endsWith("_Name") == true)
          {
            String sValue = pAkt.getProperty(sProp);
            System.out.println("gefunden: " + sValue );
            sProp = sProp.substring(0,sProp.length()-5);
            Element eName = new Element("name");
            eName.setText(sValue);
            dActDriver.getRootElement().addContent(eName);
          }
        }
        // A second pass is needed because Properties enumerates keys in no fixed order, and every
        // name element must exist first. Keys ending in _Driver, _Con and _Files become class, url
        // and files children of the name element whose text equals the key prefix. For example,
        // DB1_Name=DB1 and DB1_Con=u give a name element DB1 holding url u. A prefix with no
        // matching name is dropped.
        enDriver = pAkt.keys();
        nextProperty:
          while (enDriver.hasMoreElements())
          {
            String sProp = (String) enDriver.nextElement();
            String sSearch = new String();
            String sElementName = new String();
            if (sProp.endsWith("_Driver") == true)
            {
              sElementName = "class";
              sSearch = sProp.substring(0,sProp.length()-7);
            }
            else if (sProp.endsWith("_Con") == true)
            {
              sElementName = "url";
              sSearch = sProp.substring(0,sProp.length()-4);
            }
            else if (sProp.endsWith("_Files") == true)
            {
              sElementName = "files";
              sSearch = sProp.substring(0,sProp.length()-6);
            }
            if (sElementName.length() > 0)
            {
              String sValue = pAkt.getProperty(sProp);
              System.out.println("Bearbeite: " + sProp + ", " + sValue);
              Element eNew = new Element(sElementName);
              eNew.setText(sValue);
              List lDriver = dActDriver.getRootElement().getChildren();
              Iterator iDriver = lDriver.iterator();
              while (iDriver.hasNext())
              {
                Element eDriver = (Element) iDriver.next();
                String sName = eDriver.getText();
                if (sName.equals(sSearch))
                {
                  eDriver.addContent(eNew);
                  // Only the first name element with that text receives the child.
                  continue nextProperty;
                }
              }
            }
          }
        // The converted document is written as XML and read back, so the parse below handles both
        // paths the same way.
        save();
        sActDriverFile = FileManager.File2String(fActDriverFile);
      }
      catch(Exception ex1)
      {
        // Without either file, sActDriverFile stays empty and the parse below decides the outcome.
        System.out.println("keine Datei JDBC_AktDrivers.properties vorhanden: "+ex1.getMessage());
      }
    }
    try
    {
      // A failed parse replaces the document with an empty ActivatedJDBCDrivers root and writes
      // that back.
      dActDriver = XMLConverter.string2jdom(sActDriverFile);
    }
    catch (Exception ex)
    {
      System.out.println("Exception reading JDBC_ActDrivers.xml: " + ex.getMessage());
      dActDriver = new Document(new Element("ActivatedJDBCDrivers"));
      save();
    }
  }
  
  public static void save()
    throws Exception
  {
    // Nothing is written before a document exists.
    if (dActDriver == null)
      return;
    try
    {
      String sUserDir = getUserDir();
      String sActDriverFile = XMLConverter.jdom2string(dActDriver,false,"ISO-8859-1","");
      // A failed write is reported through a notice, not an exception. ISO-8859-1 is passed as the
      // encoding.
      if (!FileManager.String2File(sActDriverFile,sUserDir+"JDBC_AktDrivers.xml",false))
        new Hinweis("Problem mit Abspeichern der aktivierten Treiber").show();
    }
    catch (Exception ex)
    {
      // The message uses the static sUserDir, which the getUserDir call above has just set.
      throw new Exception("Exception saving driver settings to "+sUserDir+"JDBC_AktDrivers.xml: \r\n" + ex.getMessage());
    }
  }
  
  public static void clearActivatedDrivers()
  throws Exception
  {
    // Discards all activations in memory and overwrites the file with the empty list.
    dActDriver = new Document(new Element("ActivatedJDBCDrivers"));
    save();
  }
  
  public static LinkedList getActivatedDrivers()
  {
    // Returns the trimmed type keys in document order, or an empty list before init.
    LinkedList lDrivers = new LinkedList();
    if (dActDriver == null)
      return lDrivers;
    Iterator iDrivers = dActDriver.getRootElement().getChildren().iterator();
    while(iDrivers.hasNext())
    {
      String sDriver = ((Element)iDrivers.next()).getText();
      sDriver = sDriver.trim();
      lDrivers.addLast(sDriver);
    }
    return lDrivers;
  }
  
  public static String getDriverClass(String sKey)
    throws Exception
  {
    String sClass = new String("");
    if (dActDriver == null)
    {
      // The first call with no document loads the drivers but still returns an empty class name;
      // only later calls find the class.
      init(true);
      return sClass;
    }
    List lDriver = dActDriver.getRootElement().getChildren();
    Iterator iDriver = lDriver.iterator();
    while (iDriver.hasNext())
    {
      Element eDriver = (Element) iDriver.next();
      String sName = eDriver.getText();
      sKey = sKey.trim();
      sName = sName.trim();
      if (sName.equals(sKey))
      {
        Element eClass = eDriver.getChild("class");
        try
        {
          sClass = eClass.getText();
        }
        catch(Exception ex)
        {
          // A matching driver without a class child makes getChild return null, which ends up
          // here.
          throw new Exception("DriverClass for "+sKey+" not defined in JDBCAktDrivers.xml!");
        }
        return sClass;
      }
    }
    return sClass;
  }
  
  public static String getConnectionTemplate(String sKey)
  {
    String sConn = new String("");
    if (dActDriver == null)
      return sConn;
    List lDriver = dActDriver.getRootElement().getChildren();
    Iterator iDriver = lDriver.iterator();
    while (iDriver.hasNext())
    {
      Element eDriver = (Element) iDriver.next();
      String sName = eDriver.getText();
      sKey = sKey.trim();
      sName = sName.trim();
      if (sName.equals(sKey))
      {
        Element eClass = eDriver.getChild("url");
        sConn = eClass.getText();
        return sConn;
      }
    }
    return sConn;
  }
  
  public static String getConnectionTemplate(String sKey,String sServer,String sDatabase)
  {
    // replace the <SERVER> and <DATENBANK> placeholders of the template
    String sConn = getConnectionTemplate(sKey);
    int nIndex = sConn.toUpperCase().indexOf("<SERVER>");
    if (nIndex > -1)
    {
      String sRest = new String();
      try
      {
        // 8 is the length of <SERVER>, so sRest starts right after the placeholder.
        sRest = sConn.substring(nIndex + 8,sConn.length());
      }
      catch(Exception e)
      {
        
      }
      sConn = sConn.substring(0,nIndex) + sServer + sRest;
    }
    nIndex = sConn.toUpperCase().indexOf("<DATENBANK>");
    if (nIndex > -1)
    {
      String sRest = new String();
      try
      {
        // 11 is the length of <DATENBANK>.
        sRest = sConn.substring(nIndex + 11,sConn.length());   
      }
      catch(Exception e)
      {
        
      }
      sConn = sConn.substring(0,nIndex) + sDatabase+ sRest;
    }
    return sConn;
  }
  
  public static DriverInformationSet getDriverInformationSet(String sKey)
  {
    // Uses the raw template, with the placeholders still in it.
    String sConnectionTemplate = JdbcDriverManager.getConnectionTemplate(sKey);
    return new DriverInformationSet(sConnectionTemplate);
  }
  
  public static String[] getFiles(String sKey)
  {
    // Empty only when nothing is loaded. An unknown key instead yields one empty string, because
    // sFiles stays empty and the split below still makes one element.
    String[] sFile = new String[0];
    if (dActDriver == null)
      return sFile;
    String sFiles = new String("");
    List lDriver = dActDriver.getRootElement().getChildren();
    Iterator iDriver = lDriver.iterator();
    while (iDriver.hasNext())
    {
      Element eDriver = (Element) iDriver.next();
      String sName = eDriver.getText();
      sKey = sKey.trim();
      sName = sName.trim();
      if (sName.equals(sKey))
      {
        Element eClass = eDriver.getChild("files");
        sFiles = eClass.getText();
        break;
      }
    }
    if (sFiles == null)
      return new String[0];
    // the files are stored as a semicolon separated list
    int nCounter = 1;
    // There is one element per semicolon plus one: a.jar;b.jar gives [a.jar, b.jar], and a.jar;
    // gives [a.jar, ""]. checkDrivers skips the empty entries.
    for (int i = 0; i < sFiles.length(); i++)
    {
      if (sFiles.substring(i,i+1).compareTo(";") == 0)
        nCounter = nCounter + 1;
    }
    sFile = new String[nCounter];
    String sFilesNew = sFiles;
    for (int i = 0; i < nCounter; i++)
    {
      int nIndex = sFilesNew.indexOf(";");
      if (nIndex > -1)
      {
        sFile[i] = sFilesNew.substring(0,nIndex);
        sFilesNew = sFilesNew.substring(nIndex+1,sFilesNew.length());
      }
      else
      {
        sFile[i] = sFilesNew;
        // The counter matches the semicolon count, so this break is reached on the last piece and
        // every slot is filled.
        break;
      }
    }
    return sFile;
  }
  
  public static void activateDriver (String sName, String sDriver, String sConnection, String sFiles)
    throws Exception
  {
    // There is no duplicate check: activating a name twice adds a second element that lookups
    // never reach. Nothing is saved here; call save to keep the change.
    if (dActDriver == null)
      dActDriver = new Document(new Element("ActivatedJDBCDrivers"));
    Element eName = new Element("name");
    eName.setText(sName);
    Element eDriver = new Element("class");
    eDriver.setText(sDriver);
    Element eConnection = new Element("url");
    eConnection.setText(sConnection);
    Element eFiles = new Element("files");
    eFiles.setText(sFiles);
    try
    {
      eName.addContent(eDriver);
      eName.addContent(eConnection);
      eName.addContent(eFiles);
      dActDriver.getRootElement().addContent(eName);
    }
    catch(Throwable thr)
    {
      throw new Exception("Exception activating driver "+sName+": \r\n" + thr.getMessage());
    }
  }
  
  public static void deactivateDriver (String sName)
   throws Exception
  {
    // dActDriver must already be loaded. The stored name is trimmed but sName is not, so callers
    // pass a trimmed key.
    List lDriver = dActDriver.getRootElement().getChildren();
    Iterator iDriver = lDriver.iterator();
    while (iDriver.hasNext())
    {
      Element eDriver = (Element) iDriver.next();
      String sNameFound = eDriver.getText();
      sNameFound = sNameFound.trim();
      if (sNameFound.equals(sName))
      {
        dActDriver.getRootElement().removeContent(eDriver);
        // Only the first match is removed, and iteration ends before the changed child list is
        // read again.
        break;
      }
    }
    save();
  }
  
  public static void copyFile(String sSource,String sTarget)
    throws FileNotFoundException, IOException
  {
    // Copying a file onto itself would truncate it before reading, so the same file is skipped.
    if (new File(sSource.trim()).getCanonicalPath().equals(new File(sTarget.trim()).getCanonicalPath()))
      return;
    InputStream is = null;
    OutputStream os = null;
    try
    {
      is = new FileInputStream(sSource);
      os = new FileOutputStream(sTarget);
      int nCount = 0;
      byte[] b = new byte[8192];
      while ((nCount = is.read(b)) != -1)
      {
        os.write(b,0,nCount);
      }
      is.close();
      os.close();
    }
    catch(Exception ex)
    {
      // Copy errors are shown to the user and not rethrown; only the canonical-path check above
      // can throw.
      new ErrorHandler(ex).show();
    }
    finally
    { 
      // The streams are closed again here for the error path. A second close and a null stream are
      // both absorbed.
      try
      {
        is.close();
      }
      catch(Throwable th)
      {
      }
      try
      {
        os.close();
      }
      catch(Throwable th)
      {
      }
    }
  }
  
  /**
   * Checks that every file of the driver exists in the Drivers directory, where the registration
   * copies them. On the first missing file it shows a notice, deactivates the driver and ends the
   * application.
   */
  public static boolean checkDrivers(String sKey)
  {
    boolean bOk = true;
    String[] sFiles = JdbcDriverManager.getFiles(sKey);
    String sSep = System.getProperty("file.separator");
    String sDriverDir = JdbcDriverManager.getUserDir()+"Drivers"+sSep;
    // false reaches the caller only if deactivateDriver throws, because that skips System.exit and
    // the loop goes on.
    for (int i = 0; i < sFiles.length; i++)
    {
      try
      {
        if (sFiles[i].length() > 0)
        {
          File fDriver = new File (sDriverDir+sFiles[i]);
          if (!fDriver.exists())
          {
            bOk = false;
            new Hinweis("Die für den Datenbanktyp "+sKey+"benötigte Datei \r\n"+
                        fDriver.getAbsolutePath()+"\r\n"+
                        "kann nicht gefunden werden! \r\n"+
                        "Bitte stellen sie sie bereit! \r\n"+
                        "Treiber wird vorerst deaktiviert.").show();
            JdbcDriverManager.deactivateDriver(sKey.trim());
            System.exit(0);
          }
        }
      }
      catch(Exception ex)
      {
        System.out.println(ex);
      }
    }
    return bOk;
  }
  
  public static boolean Comment_checkDrivers(String sKey)
  {
    boolean bOk = true;
    String[] sFiles = JdbcDriverManager.getFiles(sKey);
    String sSep = System.getProperty("file.separator");
    // java.ext.dirs names the extension directory. The lib directory under the application
    // directory holds the copies compared against it.
    String sLocalDir = System.getProperty("java.ext.dirs") + sSep;
    String sDriverDir = JdbcDriverManager.getUserDir()+"lib"+sSep;
    for (int i = 0; i < sFiles.length; i++)
    {
      try
      {
        if (sFiles[i].length() > 0)
        {
          File fCheck = new File (sLocalDir+sFiles[i]);
          File fDriver = new File (sDriverDir+sFiles[i]);
          // lastModified is 0 for a missing file. A missing lib copy therefore never triggers the
          // delete, and a missing extension copy is recreated below.
          long lCheck = fCheck.lastModified();
          long lDriver = fDriver.lastModified();
          // an outdated copy in the extension directory is replaced
          if (lCheck < lDriver)
          {
            fCheck.delete();
          }
          if (!fCheck.exists())
          {
            bOk = false;
            if (!fDriver.exists())
            {
              new Hinweis("Die für den Datenbanktyp "+sKey+"benötigte Datei \r\n"+
                          fDriver.getAbsolutePath()+"\r\n"+
                          "kann nicht gefunden werden! \r\n"+
                          "Bitte stellen sie sie bereit! \r\n"+
                          "Treiber wird vorerst deaktiviert.").show();
              JdbcDriverManager.deactivateDriver(sKey);
              System.exit(0);
            }
            else
            {
              // Copying still leaves bOk false for this call, even though the file is now in
              // place.
              JdbcDriverManager.copyFile(fDriver.getCanonicalPath(),fCheck.getCanonicalPath());
            }
          }
        }
      }
      catch(Exception ex)
      {
        System.out.println(ex);
      }
    }
    return bOk;
  }
  
  public static void reinitActivatedDrivers()
  {
    // Deletes each activated driver's jars from the extension directory. A file that cannot be
    // deleted now is scheduled for deletion when the JVM exits.
    LinkedList lAkt = JdbcDriverManager.getActivatedDrivers();
    Iterator iAkt = lAkt.iterator();
    while(iAkt.hasNext())
    {
      String sKey = iAkt.next().toString();
      String[] sFiles = JdbcDriverManager.getFiles(sKey);
      String sSep = System.getProperty("file.separator");
      String sLocalDir = System.getProperty("java.ext.dirs") + sSep;
      for (int i = 0; i < sFiles.length; i++)
      {
        try
        {
          File f = new File(sLocalDir+sFiles[i]);
          System.out.println("versuche, "+f.getAbsolutePath()+" zu löschen.");
          if(!f.delete())
          {
            System.out.println("Löschen hat nicht geklappt!");
            f.deleteOnExit();
          }
        }
        catch(Exception ex)
        {
          new ErrorHandler(ex).show();
        }
      }
    }
  }
  
  public static String getUserDir()
  {
    // Works out the application directory from user.dir and the class path, and stores it in the
    // static field.
    String sUserDir = System.getProperty("user.dir");
    String sSep = System.getProperty("file.separator");
    String sPSep = System.getProperty("path.separator");
    String sPath = System.getProperty("java.class.path");
    // A class path pointing at an .exe keeps only the part before its last separator.
    int nIndex = sPath.indexOf(".exe");
    if (nIndex > -1 && sPath.lastIndexOf(sSep) > -1)
      sPath = sPath.substring(0,sPath.lastIndexOf(sSep));
    if (!sUserDir.endsWith(sSep))
      sUserDir += sSep;
    String sFile = sUserDir;
    // When the class path ends in a jar, sFile is user.dir plus that jar's name. Otherwise it is
    // user.dir itself, which normally exists, so user.dir is kept.
    if (sPath.endsWith(".jar"))
      sFile += sPath.substring(sPath.lastIndexOf(sSep)+1,sPath.length());
    // if the application jar is not in user.dir, derive the directory from the class path
    if (!(new File(sFile)).exists())
    {
      // Example: user.dir is /home/u and the class path is /app/lib/main.jar. /home/u/main.jar is
      // missing, so the first class path entry resolves to /app/lib, the trailing lib folder is
      // dropped, and /app/ becomes the result.
      nIndex = sPath.indexOf(sPSep);
      if (nIndex > -1)
        sPath = sPath.substring(0,nIndex);
      // a jar named without a folder (e.g. "exsoform.jar") is resolved against user.dir
      if (sPath.endsWith(".jar"))
        sPath = new File(sUserDir).toPath().resolve(sPath).getParent().toString();
      if (sPath.toUpperCase().endsWith("LIB") || sPath.toUpperCase().endsWith("LIB"+sSep))
        sPath = sPath.substring(0,sPath.lastIndexOf(sSep));
      if (!sPath.endsWith(sSep))
        sPath += sSep;
      // user.dir is overwritten for the whole JVM, so later reads of that property, such as the
      // Drivers path in JdbcConnectionSet, see the new directory.
      System.setProperty("user.dir",sPath);
      sUserDir = sPath;
    }
    JdbcDriverManager.setUserDir(sUserDir);
    return sUserDir;
  }
  
  public static void setUserDir(String sNewUserDir)
  {
    sUserDir = sNewUserDir;
  }
}
