package com.torviria.widget.responsive;

public final class BuildConfig {
    public static final String AAR_NAME = "responsive";
    public static final String AAR_VERSION = "4.1.0.2";
    public static final String BUILD_TYPE = "debug";
    public static final boolean DEBUG = true;
    public static final String LIBRARY_PACKAGE_NAME = "com.torviria.widget.responsive";
    public static final String LOG_TAG = "responsive_4.1.0.2";
}
