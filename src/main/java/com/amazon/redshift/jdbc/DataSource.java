/*
 * Gives callers a DataSource whose work is done by an implementation class that is found by
 * reflection once, when this class is initialized. The static block picks a class loader based on
 * where Driver was loaded from. It then stores either the no-argument constructor or the exception
 * raised while looking it up. Each construction rethrows that stored failure or builds a fresh
 * delegate, and every public method forwards to the delegate, so URL, credentials and log settings
 * live only there.
 */
package com.amazon.redshift.jdbc;

import com.amazon.redshift.common.PGClassLoaderSingleton;
import com.amazon.redshift.common.PGCommonDataSource;

import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.PooledConnection;

public class DataSource implements PGCommonDataSource 
{
  private static final String DATASOURCE_CLASS
    = "com.amazon.redshift.core.jdbc4.PGJDBC4DataSource";

  /**
   * Set only when the static block succeeds; it stays null when lookup failed, and in that case
   * the constructor throws before reading it.
   */
  private static Constructor<? extends PGCommonDataSource> s_dataSourceCtor;
    static {
    try {
      // For example, file:/opt/lib/driver.jar has protocol file and a path ending in .jar, so the
      // custom loader is used; a directory such as file:/work/target/classes/ takes the plain
      // Class.forName branch, which uses this class's own loader. Lowercasing the path lets a .JAR
      // suffix match too.
      URL codeLocation = Driver.class.getProtectionDomain()
                                     .getCodeSource()
                                     .getLocation();
      String codeJarPath = codeLocation.getPath();

      // When running from a jar file, load the implementation through the
      // driver's own class loader.
      if ("file".equalsIgnoreCase(codeLocation.getProtocol())
          && codeJarPath.toLowerCase().endsWith(".jar"))
        s_dataSourceCtor = Class.forName(DATASOURCE_CLASS, true,
                                         PGClassLoaderSingleton.getInstance())
                                .asSubclass(PGCommonDataSource.class)
                                .getConstructor();
      else
        s_dataSourceCtor = Class.forName(DATASOURCE_CLASS)
                                .asSubclass(PGCommonDataSource.class)
                                .getConstructor();

    } catch (Exception e) {
      // Any failure is kept rather than thrown, so class initialization still completes. Failures
      // include a missing class, a type rejected by asSubclass, no public no-argument constructor,
      // or a null code source.
      s_classLoadExc = e;
    }
  }
  private final PGCommonDataSource m_dataSource;
    /**
     * Has no initializer, so the value assigned by the earlier static block is kept; an
     * initializer here would run after that block and overwrite it.
     */
    private static Exception s_classLoadExc;

    public DataSource() {
    // Checked first so each construction after a failed load throws with the original cause
    // instead of a NullPointerException from the null constructor.
    if (s_classLoadExc != null)
      throw new RuntimeException(
          "Failed to load DataSource class. This error may be caused by "
          + "all-in-one JAR packaging. "
          + "Please try again with the lean package.", s_classLoadExc);

    // Runtime exceptions from the delegate's constructor pass through unchanged, while checked
    // reflection exceptions such as InvocationTargetException are wrapped.
    try {
      m_dataSource = s_dataSourceCtor.newInstance();
    } catch (RuntimeException e) {
      throw e;
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

    @Override
    public PrintWriter getLogWriter() throws SQLException {return m_dataSource.getLogWriter();}

    @Override
    public PooledConnection getPooledConnection() throws SQLException {
        return m_dataSource.getPooledConnection();
    }

    @Override
    public String getCustomProperty(String key) {
        return m_dataSource.getCustomProperty(key);
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        return m_dataSource.unwrap(iface);
    }

    @Override
    public PooledConnection getPooledConnection(String user, String password) throws SQLException {
        return m_dataSource.getPooledConnection(user, password);
    }

    @Override
    public String getLanguage() {
        return m_dataSource.getLanguage();
    }

    @Override
    public String getLogDirectory() {
        return m_dataSource.getLogDirectory();
    }

    @Override
    public String getLogLevelString() {
        return m_dataSource.getLogLevelString();
    }

    @Override
    public String getPassword() {
        return m_dataSource.getPassword();
    }

    @Override
    public void setLogWriter(PrintWriter logWriter) throws SQLException {
m_dataSource.setLogWriter(logWriter);
    }

    @Override
    public String getUserID() {
        return m_dataSource.getUserID();
    }

    @Override
    public void removeCustomProperty(String key) {
m_dataSource.removeCustomProperty(key);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return m_dataSource.isWrapperFor(iface);
    }

    @Override
    public void setCustomProperty(String key, String value) {
m_dataSource.setCustomProperty(key, value);
    }

    @Override
    public Connection getConnection() throws SQLException {
        return m_dataSource.getConnection();
    }

    @Override
    public void setLoginTimeout(int seconds) throws SQLException {
m_dataSource.setLoginTimeout(seconds);
    }

    @Override
    public void setLanguage(String x) {
m_dataSource.setLanguage(x);
    }

    @Override
    public void setLogDirectory(String x) {
m_dataSource.setLogDirectory(x);
    }

    @Override
    public void setLogLevel(String x) {
m_dataSource.setLogLevel(x);
    }

    @Override
    public Connection getConnection(String user, String password) throws SQLException {
        return m_dataSource.getConnection(user, password);
    }

    @Override
    public void setPassword(String x) {
m_dataSource.setPassword(x);
    }

    @Override
    public int getLoginTimeout() throws SQLException {
        return m_dataSource.getLoginTimeout();
    }

    @Override
    public void setURL(String x) {
        m_dataSource.setURL(x);
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        return m_dataSource.getParentLogger();
    }

    @Override
    public void setUserID(String x) {
        m_dataSource.setUserID(x);
    }
}
