package com.jaltelio.jdbcmanager;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Hülle um einen Treiber aus einem eigenen Class-Loader, damit der DriverManager ihn annimmt
 * (er gibt nur Treiber heraus, die der Class-Loader des Aufrufers sieht).
 */
public class XDriver implements Driver
{
  /**
   * Every method forwards unchanged to this driver, including its exceptions; only the wrapper's
   * own class loader differs for DriverManager.
   */
  private Driver driver;

  /**
   * driver must not be null, or every call fails with a NullPointerException.
   */
  public XDriver(Driver driver)
  {
    this.driver = driver;
  }

  public Connection connect(String url, Properties info) throws SQLException
  {
    return driver.connect(url, info);
  }

  public boolean acceptsURL(String url) throws SQLException
  {
    return driver.acceptsURL(url);
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException
  {
    return driver.getPropertyInfo(url, info);
  }

  public int getMajorVersion()
  {
    return driver.getMajorVersion();
  }

  public int getMinorVersion()
  {
    return driver.getMinorVersion();
  }

  public boolean jdbcCompliant()
  {
    return driver.jdbcCompliant();
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException
  {
    return driver.getParentLogger();
  }
}
