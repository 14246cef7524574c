package com.torviria.widget.vclickdrawable;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.torviria.widget.vclickdrawable";
  public static final String BUILD_TYPE = "release";
  public static final String BUILD_TIME = "周三 上午 2023-11-29 10:13:29.588 CST +0800";
  public static final String LOG_TAG = "vclickdrawable_4.1.0.1";
}
