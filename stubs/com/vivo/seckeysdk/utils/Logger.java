/*
 * Stand-in for the device maker's security-key SDK (com.vivo.seckeysdk.utils.Logger): logs through
 * android.util.Log. Only app.util.StringUtil calls it here.
 */
package com.vivo.seckeysdk.utils;

import android.util.Log;

import com.vivo.seckeysdk.platform.utils.CipherState;

public class Logger {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, CipherState state, String msg) {
        Log.d(tag, state + ": " + msg);
    }
}
