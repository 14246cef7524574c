/*
 * Reads a system property through the hidden SystemProperties class by reflection; its static get
 * takes a null receiver, and any failure is logged and returns def.
 */
package com.torviria.core.utils;

public final class VSystemPropertiesUtils {
    private VSystemPropertiesUtils() {
    }

    /**
     * 通过反射读取 android.os.SystemProperties，失败时返回默认值
     */
    public static String get(String key, String def) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            return (String) clazz.getMethod("get", String.class, String.class).invoke(null, key, def);
        } catch (Exception e) {
            VLogUtils.e("VSystemPropertiesUtils", "get " + key + " failed", e);
            return def;
        }
    }
}
