package com.mellebex.cmisdk;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.mellebex.cmisdk";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "prd";
  public static final boolean LOG_DEBUG = true;
  public static final String API_HOST = "https://api.example";
  public static final boolean NET_LOG_DEBUG = false;
  public static final String MD5_SALT = "YOUR_MD5_SALT";
}
