package com.calledor.core;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String APPLICATION_ID = "com.dalrania.matrplauncher";
  public static final String FLAVOR = "nornerelGoogleplay";
  public static final int VERSION_CODE = 1198;
  public static final String VERSION_NAME = "6.4.1-12.11-22.17";
  public static final boolean USE_SENTRY = true;
  public static final boolean NO_FLUTTER = false;
}
