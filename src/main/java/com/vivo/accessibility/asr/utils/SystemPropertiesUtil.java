/*
 * Reads Android system properties by reflection, with no compile-time reference to
 * android.os.SystemProperties. The static block looks up that class and its get(String, String)
 * method once and keeps both in final fields. Each getter invokes the method only when both
 * lookups succeeded, and otherwise, or on any exception, returns the caller's default. The int and
 * boolean overloads pass both arguments as text and parse the string that comes back.
 */
package com.vivo.accessibility.asr.utils;

import java.lang.reflect.Method;

public class SystemPropertiesUtil {

    public static final Class<?> systemPropertiesClass ;
    public static final Method getSystemPropertyMethod;

    static {
        // Locals hold the lookups so that each final field is assigned exactly once, after the
        // try; a step that fails leaves its result null.
        Class<?> cls = null;
        Method  method = null;
        try {
            cls =  Class.forName("android.os.SystemProperties");
            method = cls.getDeclaredMethod("get", String.class, String.class);
            if (method != null){
                // setAccessible lets invoke reach the method even when it is not public.
                method.setAccessible(true);
            }
        } catch (Exception e) {
        }
        systemPropertiesClass = cls;
        getSystemPropertyMethod = method;
    }

    /**
     * 获取指定的系统属性
     * @param key
     *          需要查询的属性
     * @param def
     *          默认值
     * @return
     *      返回对应属性，查询失败的话，返回设定的默认值。
     */
    public static String getSystemProperty(String key, String def){
        // Starts from def, so a missing method, a failed invoke or any thrown exception all return
        // the caller's default.
        String result = def;
        if (getSystemPropertyMethod != null
                && systemPropertiesClass != null) {
            try {
                result = (String) getSystemPropertyMethod.invoke(systemPropertiesClass, key, def);
            } catch (Exception e) {
            }
        }
        return result;
    }

    public static int getSystemProperty(int key, int def){
        int result = def;
        if (getSystemPropertyMethod != null
                && systemPropertiesClass != null) {
            try {
                // Both ints are passed as decimal text, e.g. key 5 and def 0 become "5" and "0"; a
                // reply that parseInt rejects throws, and def is kept.
                result = Integer.parseInt((String) getSystemPropertyMethod.invoke(systemPropertiesClass,
                        String.valueOf(key), String.valueOf(def)));
            } catch (Exception e) {
            }
        }
        return result;
    }

    public static boolean getSystemProperty(boolean key, boolean def) {
        boolean result = def;
        if (getSystemPropertyMethod != null
                && systemPropertiesClass != null) {
            try {
                // Boolean.parseBoolean gives true only for "true" in any letter case, so any other
                // reply yields false rather than def.
                result = Boolean.parseBoolean((String) getSystemPropertyMethod.invoke(systemPropertiesClass,
                        String.valueOf(key), String.valueOf(def)));
            } catch (Exception e) {
            }
        }
        return result;
    }
}
