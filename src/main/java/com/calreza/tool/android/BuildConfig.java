package com.calreza.tool.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.calreza.tool.android";
  public static final String BUILD_TYPE = "release";

  public static final String Build_Time = "20221107_232346";
}
