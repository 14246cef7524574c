/*
 * Thin wrappers that pass a tag and message to android.util.Log at debug, info or error level,
 * with no filtering.
 */
package com.vivo.springkit.utils;

import android.util.Log;

/**
 * springkit 日志
 */
public final class LogKit {

    private LogKit() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
