/*
 * Exercises DataSource against the server at DriverTest's URL with DriverTest's credentials. It
 * checks that custom properties reach the session, that per-call credentials win over stored ones,
 * and that a missing URL fails. It also covers unwrapping, log file output with failure on a
 * missing folder, and loading when classes under ".core." cannot be found.
 */
package com.amazon.redshift.jdbc;

import static org.junit.Assert.*;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.PooledConnection;

import org.junit.Test;

public class DataSourceTest
{
  /**
   * Each test builds its own source, so property changes in one test cannot leak into another.
   */
  private static DataSource dataSource() {
    DataSource dataSource = new DataSource();
    dataSource.setURL(DriverTest.URL);
    dataSource.setUserID(DriverTest.USER);
    dataSource.setPassword(DriverTest.PASSWORD);
    return dataSource;
  }

  /** Runs the query, closes the connection and gives the first column of the first row. */
  private static String queryOne(Connection connection, String sql) throws SQLException {
    // Putting the connection in the resource list closes it even when the assertion fails.
    try (Connection c = connection; ResultSet rows = c.createStatement().executeQuery(sql)) {
      assertTrue(rows.next());
      return rows.getString(1);
    }
  }

  @Test
  public void customPropertyReachesConnection() throws SQLException {
    DataSource dataSource = dataSource();
    // ApplicationName is a PostgreSQL driver property that sets the session's application_name,
    // which the SHOW query reads back.
    dataSource.setCustomProperty("ApplicationName", "custom");
    assertEquals("custom", queryOne(dataSource.getConnection(), "show application_name"));
  }

  @Test
  public void pooledConnectionOverridesUserAndPassword() throws SQLException {
    DataSource dataSource = dataSource();
    // The stored password is wrong, so the query can only succeed if the overload's credentials
    // replace it.
    dataSource.setPassword("wrong");
    PooledConnection pooled = dataSource.getPooledConnection(DriverTest.USER, DriverTest.PASSWORD);
    assertEquals("1", queryOne(pooled.getConnection(), "select 1"));
    pooled.close();
  }

  @Test(expected = SQLException.class)
  public void noURLFails() throws SQLException {
    new DataSource().getConnection();
  }

  @Test
  public void unwraps() throws SQLException {
    DataSource dataSource = new DataSource();
    assertTrue(dataSource.isWrapperFor(javax.sql.DataSource.class));
    assertNotNull(dataSource.unwrap(javax.sql.DataSource.class));
    assertFalse(dataSource.isWrapperFor(Connection.class));
  }

  @Test
  public void logLevelAndDirectoryWriteLog() throws Exception {
    File folder = Files.createTempDirectory("log").toFile();
    DataSource dataSource = dataSource();
    dataSource.setLogLevel("FINE");
    dataSource.setLogDirectory(folder.getPath());
    // Opening one connection with LogLevel and LogDirectory set should create driver.log in the
    // folder, holding FINE messages.
    dataSource.getConnection().close();
    String log = new String(Files.readAllBytes(new File(folder, "driver.log").toPath()), "UTF-8");
    assertTrue(log, log.contains("Connecting with URL"));
    // This folder is never created, so opening the log file there is expected to surface as an
    // SQLException.
    dataSource.setLogDirectory(new File(folder, "missing").getPath());
    try {
      dataSource.getConnection();
      fail();
    } catch (SQLException expected) {
    }
  }

  @Test
  public void missingImplementationFails() throws Exception {
    URL classes = DataSource.class.getProtectionDomain().getCodeSource().getLocation();
    // Its parent is the system loader's parent, so the application classpath is skipped and these
    // classes load through findClass. Any class whose name contains ".core." is reported missing.
    ClassLoader hiding = new URLClassLoader(new URL[] {classes},
        ClassLoader.getSystemClassLoader().getParent()) {
      @Override
      protected Class<?> findClass(String name) throws ClassNotFoundException {
        if (name.contains(".core."))
          throw new ClassNotFoundException(name);
        return super.findClass(name);
      }
    };
    try {
      // Initialising DataSource through this loader is expected to throw a RuntimeException whose
      // cause is the ClassNotFoundException.
      Class.forName(DataSource.class.getName(), true, hiding).newInstance();
      fail();
    } catch (RuntimeException e) {
      assertTrue(e.getCause() instanceof ClassNotFoundException);
    }
  }
}
