package com.belnovel.pms;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.belnovel.pms";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "cjia";
  public static final int VERSION_CODE = 15;
  public static final String VERSION_NAME = "2.3.1";
  // Fields from build type: release
  public static final boolean IS_DEBUG = false;
}
