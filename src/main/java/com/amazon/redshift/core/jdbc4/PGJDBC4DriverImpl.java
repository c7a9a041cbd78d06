package com.amazon.redshift.core.jdbc4;

import org.postgresql.Driver;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * The driver behind com.amazon.redshift.jdbc.Driver. It takes jdbc:redshift: URLs and hands the
 * wire protocol on to the PostgreSQL JDBC driver.
 */
public class PGJDBC4DriverImpl implements java.sql.Driver
{
  private static final String URL_PREFIX = "jdbc:redshift:";
  private static final Driver s_pgDriver = new Driver();
  private static FileHandler s_logHandler;
  private static String s_logDirectory;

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
    // The URL's query parameters count as connection properties too.
    Properties properties = Driver.parseURL(pgURL, info);
    if (null != properties && null != properties.getProperty("LogLevel"))
      setUpLog(properties.getProperty("LogLevel"), properties.getProperty("LogDirectory"));
    return s_pgDriver.connect(pgURL, info);
  }

  /**
   * Sets the level of the PostgreSQL driver's logger and, given a directory, moves its log file
   * there.
   */
  private static synchronized void setUpLog(String level, String directory) throws SQLException {
    Logger logger = s_pgDriver.getParentLogger();
    logger.setLevel(Level.parse(level));
    if (null == directory || directory.equals(s_logDirectory))
      return;
    try {
      FileHandler handler = new FileHandler(directory + "/driver.log", true);
      handler.setFormatter(new SimpleFormatter());
      if (null != s_logHandler) {
        logger.removeHandler(s_logHandler);
        s_logHandler.close();
      }
      logger.addHandler(handler);
      s_logHandler = handler;
      s_logDirectory = directory;
    } catch (IOException e) {
      throw new SQLException("Cannot write the log in " + directory, e);
    }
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
