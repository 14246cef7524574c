package com.vivo.accessibility.asr.utils;

import android.util.Log;

import com.vivo.accessibility.asr.BuildConfig;

/**
 * Logger of the speech module. DEBUG picks the SDK's log level, and DEBUG together with ISROOT
 * turns on the SDK's debugging.
 */
public class LogUtil {

    public static boolean DEBUG = BuildConfig.DEBUG;
    public static boolean ISROOT = "1".equals(SystemPropertiesUtil.getSystemProperty("ro.debuggable", "0"));

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
