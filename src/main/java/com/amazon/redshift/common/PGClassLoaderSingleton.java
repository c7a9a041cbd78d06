package com.amazon.redshift.common;

/**
 * Holds the one class loader through which the implementation is loaded when the driver runs from
 * its jar: the loader of that jar.
 */
public final class PGClassLoaderSingleton
{
  private static final ClassLoader s_instance = PGClassLoaderSingleton.class.getClassLoader();

  private PGClassLoaderSingleton() {
  }

  public static ClassLoader getInstance() {
    return s_instance;
  }
}
