/*
 * Stand-in for the device maker's vivo.util.VLog (a ROM log class, absent here): logs through
 * android.util.Log.
 */
package vivo.util;

import android.util.Log;

public class VLog {

    public static boolean isLoggable(String tag, int level) {
        return Log.isLoggable(tag, level);
    }

    public static int i(String tag, String msg) {
        return Log.i(tag, msg);
    }

    public static int w(String tag, String msg) {
        return Log.w(tag, msg);
    }

    public static int e(String tag, String msg) {
        return Log.e(tag, msg);
    }

    public static int e(String tag, String msg, Throwable t) {
        return Log.e(tag, msg, t);
    }
}
