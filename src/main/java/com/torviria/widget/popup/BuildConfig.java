package com.torviria.widget.popup;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.torviria.widget.popup";
  public static final String BUILD_TYPE = "release";
  public static final String LOG_TAG = "vlistpopupwindow_4.1.0.6";
  public static final String BUILD_TIME = "周四 下午 2024-01-04 19:46:28.739 CST +0800";
}
