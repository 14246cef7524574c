package com.vivo.speechsdk.base.utils;

import android.util.Log;

/**
 * The SDK's logger over android.util.Log. The log value set by SpeechSdk.SdkParams#withLogValue
 * is the lowest android.util.Log level written (the app gives 3 = DEBUG, or 7 = ASSERT to keep
 * quiet). Private logging (a larger PCM cache) is on only at VERBOSE.
 */
public class LogUtil {
    private static final String PREFIX = "SpeechSdk_";
    private static volatile int sLogValue = Log.DEBUG;

    public static void setLogValue(int value) {
        sLogValue = value;
    }

    public static boolean isPrivateLog() {
        return sLogValue <= Log.VERBOSE;
    }

    public static void v(String tag, String msg) {
        if (sLogValue > Log.VERBOSE) return;
        Log.v(PREFIX + tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (sLogValue > Log.DEBUG) return;
        Log.d(PREFIX + tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (sLogValue > Log.INFO) return;
        Log.i(PREFIX + tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (sLogValue > Log.WARN) return;
        Log.w(PREFIX + tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (sLogValue > Log.WARN) return;
        Log.w(PREFIX + tag, String.valueOf(msg), tr);
    }

    public static void e(String tag, String msg) {
        if (sLogValue > Log.ERROR) return;
        Log.e(PREFIX + tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (sLogValue > Log.ERROR) return;
        Log.e(PREFIX + tag, String.valueOf(msg), tr);
    }
}
