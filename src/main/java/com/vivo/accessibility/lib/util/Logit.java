/*
 * Each method passes its tag and message straight to the android.util.Log call of the same level.
 * There is no level filter or tag prefix, so what gets shown is decided by the system's own log
 * settings.
 */
package com.vivo.accessibility.lib.util;

import android.util.Log;

/**
 * The app's logging facade over android.util.Log.
 */
public class Logit {

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text "null", so a null message is still
        // written as text. The other levels below do the same.
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg, Throwable t) {
        Log.d(tag, String.valueOf(msg), t);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg, Throwable t) {
        Log.i(tag, String.valueOf(msg), t);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable t) {
        Log.w(tag, String.valueOf(msg), t);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }
}
