/*
 * Looks up the ActivityManagerNative class once at class load and returns the result of its static
 * getDefault() by reflection.
 */
package com.vivo.accessibility.lib.util;

import java.lang.reflect.Method;

public class ActivityManagerNativeCompat {

    public static final Class<?> activityManagerNativeClass;

    static {
        Class<?> activityManagerNative = null;
        try {
            activityManagerNative = Class.forName("android.app.ActivityManagerNative");
        } catch (ClassNotFoundException ignore) {
        }
        // Stays null when the class is absent; getDefault() then throws inside its try block,
        // logs, and returns null.
        activityManagerNativeClass = activityManagerNative;
    }

    public ActivityManagerNativeCompat() {
        throw new AssertionError();
    }

    public static Object getDefault() {
        Object activityManagerNative = null;
        try {
            Method getMethod = activityManagerNativeClass.getMethod("getDefault");
            activityManagerNative = getMethod.invoke(null);
        } catch (Exception e) {
            Logit.e("VA11Y-", "ActivityManagerNativeCompat#getDefault", e);
        }
        return activityManagerNative;
    }

}
