package com.amazon.redshift.core.jdbc4;

import org.postgresql.Driver;

import java.sql.Connection;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The driver behind com.amazon.redshift.jdbc.Driver. It takes jdbc:redshift: URLs and hands the
 * wire protocol on to the PostgreSQL JDBC driver.
 */
public class PGJDBC4DriverImpl implements java.sql.Driver
{
  private static final String URL_PREFIX = "jdbc:redshift:";
  private static final Driver s_pgDriver = new Driver();

  /**
   * The PostgreSQL driver's URL for a URL of this driver; other URLs stay as they are.
   */
  private String toPostgresURL(String url) {
    return acceptsURL(url) ? "jdbc:postgresql:" + url.substring(URL_PREFIX.length()) : url;
  }

  @Override
  public Connection connect(String url, Properties info) throws SQLException {
    if (!acceptsURL(url))
      return null;
    String pgURL = toPostgresURL(url);
    return s_pgDriver.connect(pgURL, info);
  }

  @Override
  public boolean acceptsURL(String url) {
    return null != url && url.startsWith(URL_PREFIX);
  }

  @Override
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
    return s_pgDriver.getPropertyInfo(toPostgresURL(url), info);
  }

  @Override
  public int getMajorVersion() {
    return 1;
  }

  @Override
  public int getMinorVersion() {
    return 0;
  }

  @Override
  public boolean jdbcCompliant() {
    return s_pgDriver.jdbcCompliant();
  }

  @Override
  public Logger getParentLogger() {
    return s_pgDriver.getParentLogger();
  }
}
