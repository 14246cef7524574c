/*
 * Reads Android system properties by reflection on the hidden SystemProperties class, with a
 * string variant and a float variant that both fall back to a caller default, and reports the
 * default display's refresh rate in whole hertz. getPropertyFloat builds on getPropertyString and
 * passes its default as text, so a lookup failure and a parse failure both end at the same
 * default.
 */
package com.vivo.springkit.utils;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * 系统属性与屏幕刷新率
 */
public final class VivoUtils {
    private static final String TAG = "VivoUtils";

    private VivoUtils() {
    }

    /**
     * 读 android.os.SystemProperties；读不到或为空时返回 defaultValue
     */
    public static String getPropertyString(String key, String defaultValue) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            String value = (String) get.invoke(null, key, defaultValue);
            return value == null || value.isEmpty() ? defaultValue : value;
        } catch (Exception e) {
            LogKit.d(TAG, "getPropertyString " + key + ": " + e);
            return defaultValue;
        }
    }

    public static float getPropertyFloat(String key, float defaultValue) {
        try {
            // Text that is not a float, such as "abc", throws here and the default is returned
            // instead; "1.5" gives 1.5f.
            return Float.parseFloat(getPropertyString(key, String.valueOf(defaultValue)));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * 当前屏幕刷新率（Hz），取不到时为 60
     */
    public static int getRefreshRate(Context context) {
        WindowManager windowManager = context == null ? null : (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager == null ? null : windowManager.getDefaultDisplay();
        // A null context, a missing window service or display, or a rate of zero or less all give
        // 60; otherwise the rate is rounded, so 59.94 gives 60 and 119.9 gives 120.
        if (display == null || display.getRefreshRate() <= 0) {
            return 60;
        }
        return Math.round(display.getRefreshRate());
    }
}
