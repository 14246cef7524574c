package com.torviria.core;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.torviria.core";
    public static final String BUILD_TYPE = "release";
    public static final String BUILD_TIME = "周三 下午 2023-12-27 17:15:44.935 CST +0800";
    public static final String AAR_VERSION = "4.1.0.4";
    public static final String LOG_TAG = "vcore" + "_" + "4.1.0.4";
    public static final String AAR_NAME = "vcore";
}
