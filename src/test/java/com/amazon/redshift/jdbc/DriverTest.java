/*
 * Checks the driver through DriverManager against a running server: a bound query, the SQLSTATE
 * for a wrong password, and refusal of jdbc:postgresql URLs.
 */
package com.amazon.redshift.jdbc;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import org.junit.Test;

/** Runs against the server that .ci/run starts; its port, user and password come from there. */
public class DriverTest
{
  /**
   * An unset DB_PORT puts the text "null" into the URL.
   */
  static final String URL = "jdbc:redshift://127.0.0.1:" + System.getenv("DB_PORT") + "/postgres";
  static final String USER = System.getenv("DB_USER");
  static final String PASSWORD = System.getenv("DB_PASSWORD");

  @Test
  public void connectionRunsQuery() throws SQLException {
    try (Connection connection = DriverManager.getConnection(URL, USER, PASSWORD);
         PreparedStatement statement = connection.prepareStatement("select ? + 1")) {
      // The server computes 41 + 1 and returns 42.
      statement.setInt(1, 41);
      ResultSet rows = statement.executeQuery();
      assertTrue(rows.next());
      assertEquals(42, rows.getInt(1));
    }
  }

  @Test
  public void wrongPasswordFails() {
    try {
      DriverManager.getConnection(URL, USER, "wrong");
      fail();
    } catch (SQLException e) {
      // 28P01 is the standard SQLSTATE for an invalid password.
      assertEquals("28P01", e.getSQLState());
    }
  }

  @Test
  public void otherSchemeIsNotAccepted() throws SQLException {
    String url = "jdbc:postgresql://127.0.0.1:" + System.getenv("DB_PORT") + "/postgres";
    assertFalse(new Driver().acceptsURL(url));
    // Under the java.sql.Driver contract, a driver returns null for a URL it does not accept, so
    // DriverManager can try other drivers.
    assertNull(new Driver().connect(url, new Properties()));
  }
}
