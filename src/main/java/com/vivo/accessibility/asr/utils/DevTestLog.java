package com.vivo.accessibility.asr.utils;

import android.os.SystemClock;
import android.util.Log;

/**
 * Developer timing log: each line carries the time since boot in milliseconds.
 */
public class DevTestLog {

    private static final String TAG = "DevTestLog";

    public static void data(String msg) {
        Log.d(TAG, SystemClock.elapsedRealtime() + " " + msg);
    }
}
