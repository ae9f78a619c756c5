package com.welmeren.android.cc;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.welmeren.android.cc";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "uk";
  public static final int VERSION_CODE = 20;
  public static final String VERSION_NAME = "3.0.3";
}
