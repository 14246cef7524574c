/*
 * Stand-in for the device maker's analytics common library (com.vivo.vcodecommon.logcat.LogUtil):
 * logs through android.util.Log.
 */
package com.vivo.vcodecommon.logcat;

import android.util.Log;

public class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
