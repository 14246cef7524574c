/*
 * Answers Android API level questions; the checks from isLOLLIPOPorLater through isMBefore return
 * fixed values, while the last four compare Build.VERSION.SDK_INT.
 */
package com.vivo.accessibility.lib.util;

import android.os.Build;

public class BuildVersionUtils {

    public static boolean isLOLLIPOPorLater() {
        return true;
    }

    public static boolean isPorLater() {
        return true;
    }

    public static boolean isMorLater() {
        return true;
    }

    public static boolean isNorLater() {
        return true;
    }

    public static boolean isOorLater() {
        return true;
    }

    public static boolean isQorLater() {
        return true;
    }

    public static boolean isPBefore() {
        return false;
    }

    public static boolean isMBefore() {
        return false;
    }

    /**
     * Inclusive of Q: on API 29 this and isQ both return true.
     */
    public static boolean isQorBefore() {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q;
    }

    public static boolean isQ() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.Q;
    }

    public static boolean isRorLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    public static boolean isSorLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }
}
