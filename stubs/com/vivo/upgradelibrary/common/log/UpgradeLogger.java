/*
 * Stand-in for the device maker's app-update service SDK
 * (com.vivo.upgradelibrary.common.log.UpgradeLogger): logs through android.util.Log.
 */
package com.vivo.upgradelibrary.common.log;

import android.util.Log;

public class UpgradeLogger {

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logException(String tag, String msg, Exception e) {
        Log.e(tag, msg, e);
    }
}
