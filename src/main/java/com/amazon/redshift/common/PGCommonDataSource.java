package com.amazon.redshift.common;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.DataSource;

/**
 * What com.amazon.redshift.jdbc.DataSource forwards to: a data source and a pooled connection
 * source in one, with the driver's own settings.
 */
public interface PGCommonDataSource extends DataSource, ConnectionPoolDataSource
{
  String getCustomProperty(String key);

  void setCustomProperty(String key, String value);

  void removeCustomProperty(String key);

  String getLanguage();

  void setLanguage(String x);

  String getLogDirectory();

  void setLogDirectory(String x);

  String getLogLevelString();

  void setLogLevel(String x);

  String getPassword();

  void setPassword(String x);

  String getUserID();

  void setUserID(String x);

  void setURL(String x);
}
