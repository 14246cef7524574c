/*
 * Wraps android.util.Log: info, warning and error always print, debug output depends on
 * sIsDebugOn, and the one-argument overloads use the shared tag.
 */
package com.torviria.core.utils;

import android.util.Log;

/**
 * 控件库日志，sIsDebugOn 打开时才输出 debug 日志
 */
public final class VLogUtils {
    private static final String TAG = "TorviRia";
    /**
     * Read once at class load from Log.isLoggable for the tag; it is public, so callers can switch
     * debug output at run time.
     */
    public static boolean sIsDebugOn = Log.isLoggable(TAG, Log.DEBUG);

    private VLogUtils() {
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (sIsDebugOn) {
            Log.d(tag, msg);
        }
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
