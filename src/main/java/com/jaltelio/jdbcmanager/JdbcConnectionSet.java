/*
 * Holds the settings of one database connection (type key, server, database, login, password) and
 * opens a JDBC connection from them. The settings come from constructor arguments, from setters,
 * or from an XML document whose root text is the type key and whose children carry the rest, with
 * the password encrypted. getConnection asks JdbcDriverManager for the type's driver class, jar
 * files and URL template, so that manager must have loaded its drivers first. It then loads the
 * jars from the Drivers directory in their own class loader and connects; an empty type uses
 * ConnectionManager's standard connection instead.
 */
package com.jaltelio.jdbcmanager;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.jdom.Document;
import org.jdom.Element;

public class JdbcConnectionSet
{
  private String           sConnectionTemplate = new String();
  private String           sTyp                = new String();
  private String           sServer             = new String();
  private String           sDB                 = new String();
  private String           sLogin              = new String();
  private String           sPassword           = new String();
  
  public JdbcConnectionSet(String sTyp,String sServer,String sDB,String sLogin,String sPassword)
  {
    this.sTyp = sTyp;
    this.sServer = sServer;
    this.sDB = sDB;
    this.sLogin = sLogin;
    this.sPassword = sPassword;  
  }
  
  public JdbcConnectionSet()
  {
    this("","","","","");
  }
  
  public JdbcConnectionSet(Document dConn)
  {
    this(dConn,new StringBuffer());
  }
  
  /**
   * A null document leaves every field at its empty default. JDOM's getChildText returns null for
   * a missing child, so an absent server, database or login element leaves that field null. If
   * decrypt throws, the password stays empty. The log lists each value with the password masked.
   */
  public JdbcConnectionSet(Document dConn,StringBuffer sbLog)
  {
    if (dConn == null)
      return;     
    Element eConn = dConn.getRootElement();
    this.sTyp = eConn.getText();
    this.sServer = eConn.getChildText("server");
    this.sDB = eConn.getChildText("database");
    this.sLogin = eConn.getChildText("login");
    try
    {
      this.sPassword = new Crypter().decrypt(eConn.getChildText("password"));
    }
    catch(Exception ex)
    {
      
    }
    if(sbLog != null)
    {      
      sbLog.append("server: \t"+sServer+"\r\n");
      sbLog.append("database: \t"+sDB+"\r\n");
      sbLog.append("login: \t"+sLogin+"\r\n");
      sbLog.append("password: \t****\r\n");  
    }
  }
  
  public void setTyp(String sTyp)
  {
    this.sTyp = sTyp;
  }
  
  public String getTyp()
  {
    return this.sTyp;
  }
  
  public void setServer(String sServer)
  {
    this.sServer = sServer;
  }
  
  public String getServer()
  {
    return this.sServer;
  }
  
  public void setDB(String sDB)
  {
    this.sDB = sDB;
  }
  
  public String getDB()
  {
    return this.sDB;
  }
  
  public void setLogin(String sLogin)
  {
    this.sLogin = sLogin;
  }
  
  public String getLogin()
  {
    return this.sLogin;
  }
  
  public void setPassword(String sPassword)
  {
    this.sPassword = sPassword;
  }
  
  public String getPasswort()
  {
    return this.sPassword;
  }
  
  /**
   * Gives an empty string for an unknown type or before JdbcDriverManager has loaded its drivers.
   */
  public String getConnectionTemplate()
  {
    return JdbcDriverManager.getConnectionTemplate(this.sTyp,this.sServer,this.sDB);
  }
  
  public Connection getConnection() throws SQLException, ClassNotFoundException, MalformedURLException, InstantiationException, IllegalAccessException, IOException
  {
    // The log buffer is discarded.
    return this.getConnection(new StringBuffer());
  }
  
  /**
   * sbLog must not be null, because the catch block writes to it. Any failure is logged and
   * rethrown as an SQLException that wraps the cause, so the other declared exceptions do not
   * leave this method.
   */
  public Connection getConnection(StringBuffer sbLog) throws SQLException, ClassNotFoundException, MalformedURLException, InstantiationException, IllegalAccessException, IOException
  {
    java.sql.Connection conn = null;
    try
    {
      if(this.getTyp() == null || this.getTyp().length() == 0)
      {
        conn = ConnectionManager.getStandardConnection();   
        return conn;
      }
      else
      {
        String sClassName = JdbcDriverManager.getDriverClass(this.sTyp);
        String[] sFiles = JdbcDriverManager.getFiles(this.sTyp);
        if(sFiles != null && sFiles.length > 0)
        {
          sbLog.append("Files:");
          for(int i = 0; i < sFiles.length; i++)
          {
            sbLog.append("\t"+sFiles[i]+"\r\n");
          }
        }      
        String sConnTemplate = this.getConnectionTemplate();  
        sbLog.append("URL: \t"+sConnTemplate+"\r\n");
        String sSep = System.getProperty("file.separator");
        String sDriverDir = System.getProperty("user.dir")+sSep+"Drivers"+sSep;
        // load the driver jars from the Drivers directory with their own class loader
        URL[] urls = new URL[sFiles.length];
        for(int i = 0; i < sFiles.length; i++)
        {
          // Produces an address of the form "jar:file:/<dir>/Drivers/x.jar!/" for each file.
          String sURL = "jar:"+new File(sDriverDir+sFiles[i]).toURI()+"!/";
          urls[i] = new URL(sURL);
        }
        URLClassLoader ulc = new URLClassLoader(urls);
        sbLog.append("ClassName: \t"+sClassName+"\r\n");
        Driver driver = null;
        // Loading through ulc lets the class come from the driver jars. An empty class name, as
        // returned for an unknown type, fails here.
        driver = (Driver) (Class.forName(sClassName,true,ulc).newInstance()); 
        XDriver xDriver = new XDriver(driver);
        // DriverManager only uses drivers whose class the caller's class loader can see. For that
        // reason the driver from ulc is registered through an XDriver built around it, not
        // directly.
        DriverManager.registerDriver(xDriver);
        try
        {
          // With both login and password empty, only the URL is passed.
          if((sLogin.length()+sPassword.length()) > 0)
            conn = DriverManager.getConnection(sConnTemplate,sLogin,sPassword);
          else
            conn = DriverManager.getConnection(sConnTemplate);
        }
        finally
        {
          // The registration lasts only for this call, so repeated connections do not pile up
          // registered drivers.
          DriverManager.deregisterDriver(xDriver);
        }
        try
        {
          // Connections come back in manual-commit mode, so callers must commit. A driver that
          // refuses the switch is ignored, and its connection is still returned.
          conn.setAutoCommit(false);    
        }
        catch(Exception ex)
        {
            
        }
        return conn;
      }
    }
    catch (Throwable ex)
    {
      sbLog.append(ex);
      try
      {
        // conn is still null when connecting failed; the resulting exception is swallowed here.
        conn.close();
      }
      catch(Throwable th)
      {
        
      }
      throw new java.sql.SQLException(ex);
    }
    
    
  }
}
