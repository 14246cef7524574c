package com.vivo.springkit.utils;

import android.util.Log;

/**
 * springkit 日志；vd 为逐帧的详细日志，只在 sIsDebug 打开时输出
 */
public final class LogKit {
    public static boolean sIsDebug = false;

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

    /**
     * 始终输出的关键信息
     */
    public static void se(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void vd(String tag, String msg) {
        if (sIsDebug) {
            Log.d(tag, msg);
        }
    }
}
