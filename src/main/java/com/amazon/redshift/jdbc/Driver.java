/*
 * Registers with DriverManager a thin driver that forwards every java.sql.Driver call to one
 * implementation instance built during class initialization. The static block chooses how to build
 * that instance from where this class was loaded, then registers a new wrapper. If anything fails,
 * the message is printed to standard error and the exception is kept. Each forwarding method goes
 * through getInstance, which throws while no instance exists.
 */
package com.amazon.redshift.jdbc;

import com.amazon.redshift.common.PGClassLoaderSingleton;
import com.amazon.redshift.core.jdbc4.PGJDBC4DriverImpl;

import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class Driver implements java.sql.Driver
{
  private static final String DRIVER_IMPL_CLASS
    = "com.amazon.redshift.core.jdbc4.PGJDBC4DriverImpl";
  private static java.sql.Driver s_driver;
  private static Exception s_classLoadExc;

  static {
    try {
      URL codeLocation = Driver.class.getProtectionDomain()
                                     .getCodeSource()
                                     .getLocation();
      String codeJarPath = codeLocation.getPath();

      // When running from a jar file, load the implementation through the
      // driver's own class loader.
      if ("file".equalsIgnoreCase(codeLocation.getProtocol())
          && codeJarPath.toLowerCase().endsWith(".jar")) {
        // Loaded through the shared custom loader when running from a .jar on the file system;
        // asSubclass rejects a class that is not a java.sql.Driver before newInstance runs.
        s_driver = Class.forName(DRIVER_IMPL_CLASS, true,
          PGClassLoaderSingleton.getInstance())
          .asSubclass(java.sql.Driver.class)
          .newInstance();
        DriverManager.registerDriver(new Driver());
      }
      else {
        // Outside a jar, the implementation is built directly from the compile-time reference with
        // this class's loader.
        s_driver = new PGJDBC4DriverImpl();
        DriverManager.registerDriver(new Driver());
      }
    } catch (Exception e) {
      // Registration comes after construction in both branches, so a failed build leaves nothing
      // registered with DriverManager.
      System.err.println(e.getLocalizedMessage());
      s_classLoadExc = e;
    }
  }

  @Override
  public Connection connect(String url, Properties info)
    throws SQLException {
    return getInstance().connect(url, info);
  }

  @Override
  public boolean acceptsURL(String url) throws SQLException {
    return getInstance().acceptsURL(url);
  }

  @Override
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
    throws SQLException {
    return getInstance().getPropertyInfo(url, info);
  }

  @Override
  public int getMajorVersion() {
    return getInstance().getMajorVersion();
  }

  @Override
  public int getMinorVersion() {
    return getInstance().getMinorVersion();
  }

  @Override
  public boolean jdbcCompliant() {
    return getInstance().jdbcCompliant();
  }

  @Override
  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    return getInstance().getParentLogger();
  }

  private static java.sql.Driver getInstance() {
    if (null == s_driver) {
      // Unchecked even in methods that declare SQLException, and carries the stored load failure
      // as its cause.
      throw new RuntimeException(
          "Failed to load Driver class. This error may be caused by "
          + "all-in-one JAR packaging. "
          + "Please try again with the lean package.", s_classLoadExc);
    }
    return s_driver;
  }
}
