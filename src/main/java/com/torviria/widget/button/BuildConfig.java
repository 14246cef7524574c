package com.torviria.widget.button;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String BUILD_TYPE = "debug";
    public static final String LOG_TAG = "vbutton_4.1.0.7";
    public static final String LIBRARY_PACKAGE_NAME = "com.torviria.widget.button";
}
