/*
 * Serves connections by handing one URL and one Properties set to a single shared driver. Every
 * setter writes a fixed key into that set, and a null value removes the key, so named settings and
 * custom properties share one key space and all reach the driver on connect. The overloads that
 * take a user and password copy the URL and properties into a fresh instance, replace the two keys
 * there, and connect through it, so this instance is left unchanged. Pooled connections wrap a
 * newly opened connection, and the log writer is kept apart from the properties.
 */
package com.amazon.redshift.core.jdbc4;

import com.amazon.redshift.common.PGCommonDataSource;

import org.postgresql.ds.PGPooledConnection;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.sql.PooledConnection;

/**
 * The data source behind com.amazon.redshift.jdbc.DataSource. Its settings and custom properties
 * are kept in one set, which becomes the connection properties.
 */
public class PGJDBC4DataSource implements PGCommonDataSource
{
  /**
   * Every instance connects through this one object, and each call passes its own URL and
   * properties.
   */
  private static final PGJDBC4DriverImpl s_driver = new PGJDBC4DriverImpl();
  /**
   * Holds the keys user, password, Language, LogDirectory, LogLevel and loginTimeout, plus any
   * custom key. A custom property with one of those names overwrites the named setting:
   * setCustomProperty("user", "a") makes getUserID() return "a".
   */
  private final Properties m_properties = new Properties();
  private String m_url;
  private PrintWriter m_logWriter;

  /**
   * Sets the property, or removes it when the value is null.
   */
  private void put(String key, String value) {
    // Properties, a Hashtable, throws NullPointerException on a null value, so null clears the key
    // instead.
    if (null == value)
      m_properties.remove(key);
    else
      m_properties.setProperty(key, value);
  }

  @Override
  public Connection getConnection() throws SQLException {
    Connection connection = s_driver.connect(m_url, m_properties);
    // The driver returns null for a URL without the jdbc:redshift: prefix, and also when setURL
    // was never called and the URL is still null. That null becomes an exception here.
    if (null == connection)
      throw new SQLException("The driver does not accept the URL: " + m_url);
    return connection;
  }

  @Override
  public Connection getConnection(String user, String password) throws SQLException {
    PGJDBC4DataSource other = new PGJDBC4DataSource();
    other.m_url = m_url;
    // The copy lets the new credentials override without touching this source. A null user or
    // password removes that key from the copy rather than keeping this source's value.
    other.m_properties.putAll(m_properties);
    other.setUserID(user);
    other.setPassword(password);
    return other.getConnection();
  }

  @Override
  public PooledConnection getPooledConnection() throws SQLException {
    return new PGPooledConnection(getConnection(), true);
  }

  @Override
  public PooledConnection getPooledConnection(String user, String password) throws SQLException {
    return new PGPooledConnection(getConnection(user, password), true);
  }

  @Override
  public String getCustomProperty(String key) {
    return m_properties.getProperty(key);
  }

  @Override
  public void setCustomProperty(String key, String value) {
    put(key, value);
  }

  @Override
  public void removeCustomProperty(String key) {
    m_properties.remove(key);
  }

  @Override
  public String getLanguage() {
    return m_properties.getProperty("Language");
  }

  @Override
  public void setLanguage(String x) {
    put("Language", x);
  }

  @Override
  public String getLogDirectory() {
    return m_properties.getProperty("LogDirectory");
  }

  @Override
  public void setLogDirectory(String x) {
    put("LogDirectory", x);
  }

  @Override
  public String getLogLevelString() {
    return m_properties.getProperty("LogLevel");
  }

  @Override
  public void setLogLevel(String x) {
    put("LogLevel", x);
  }

  @Override
  public String getPassword() {
    return m_properties.getProperty("password");
  }

  @Override
  public void setPassword(String x) {
    put("password", x);
  }

  @Override
  public String getUserID() {
    return m_properties.getProperty("user");
  }

  @Override
  public void setUserID(String x) {
    put("user", x);
  }

  @Override
  public void setURL(String x) {
    m_url = x;
  }

  @Override
  public PrintWriter getLogWriter() {
    return m_logWriter;
  }

  @Override
  public void setLogWriter(PrintWriter out) {
    m_logWriter = out;
  }

  @Override
  public int getLoginTimeout() {
    // A missing key reads as 0. Text stored under loginTimeout through setCustomProperty that is
    // not a number makes parseInt throw NumberFormatException.
    return Integer.parseInt(m_properties.getProperty("loginTimeout", "0"));
  }

  @Override
  public void setLoginTimeout(int seconds) {
    // Stored as text so the timeout travels to the driver with the other connection properties.
    m_properties.setProperty("loginTimeout", Integer.toString(seconds));
  }

  @Override
  public Logger getParentLogger() {
    return s_driver.getParentLogger();
  }

  @Override
  public boolean isWrapperFor(Class<?> iface) {
    // Returns true only for types this object itself implements, such as javax.sql.DataSource.
    // There is no wrapped delegate to look through.
    return iface.isInstance(this);
  }

  @Override
  public <T> T unwrap(Class<T> iface) throws SQLException {
    if (!isWrapperFor(iface))
      throw new SQLException("Not a wrapper for " + iface.getName());
    return iface.cast(this);
  }
}
