package com.torviria.widget.components;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String AAR_VERSION = "4.1.0.5";
  public static final String LIBRARY_PACKAGE_NAME = "com.torviria.widget.components";
  public static final String LOG_TAG = "vcomponents_4.1.0.5";
  public static final String AAR_NAME = "vcomponents";
  public static final String BUILD_TYPE = "release";
}
