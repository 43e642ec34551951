package com.calreza.location.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.calreza.location.android";
  public static final String BUILD_TYPE = "release";
  public static final String Build_Time = "20230830_154841";
}
