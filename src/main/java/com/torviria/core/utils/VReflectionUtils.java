/*
 * Reaches methods, fields and constructors by name through reflection, private ones included, and
 * turns exceptions into a null result, logging most of them. Method and field lookups start at the
 * target's runtime class and climb the superclasses until one declares a match. The two night-mode
 * helpers are thin wrappers over invokeMethod, so on objects without those methods they only log
 * at debug level.
 */
package com.torviria.core.utils;

import android.graphics.Canvas;
import android.view.View;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 反射工具，失败时只记日志
 */
public final class VReflectionUtils {
    private static final String TAG = "VReflectionUtils";

    private VReflectionUtils() {
    }

    /**
     * Null types or args become empty arrays, meaning a no-argument call; a null return can mean a
     * void method, a null result or a failure.
     */
    public static Object invokeMethod(Object target, String name, Class<?>[] types, Object[] args) {
        if (target == null) {
            return null;
        }
        for (Class<?> clazz = target.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                Method method = clazz.getDeclaredMethod(name, types == null ? new Class<?>[0] : types);
                method.setAccessible(true);
                return method.invoke(target, args == null ? new Object[0] : args);
            } catch (NoSuchMethodException e) {
                // 继续在父类中查找
            } catch (Exception e) {
                // Any other error, including an exception thrown by the called method, ends the
                // search instead of trying the superclass.
                VLogUtils.e(TAG, "invokeMethod " + name + " failed", e);
                return null;
            }
        }
        VLogUtils.d(TAG, "invokeMethod no method " + name);
        return null;
    }

    public static Object getDeclaredFieldValue(Object target, String name) {
        if (target == null) {
            return null;
        }
        for (Class<?> clazz = target.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                Field field = clazz.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // 继续在父类中查找
            } catch (Exception e) {
                VLogUtils.e(TAG, "getDeclaredFieldValue " + name + " failed", e);
                return null;
            }
        }
        // Unlike invokeMethod, a field that is absent from the whole hierarchy returns null
        // without logging.
        return null;
    }

    public static Object newInstance(String className, Class<?>[] types, Object[] args) {
        try {
            // Only the named class's own constructor matching types is found; failures are logged
            // at debug level only, so they stay silent unless debug is on.
            Constructor<?> constructor = Class.forName(className).getDeclaredConstructor(types);
            constructor.setAccessible(true);
            return constructor.newInstance(args);
        } catch (Exception e) {
            VLogUtils.d(TAG, "newInstance " + className + " failed: " + e);
            return null;
        }
    }

    /**
     * 系统夜间模式适配开关（仅厂商系统的 View 有此方法）
     */
    public static void setNightMode(View view, int mode) {
        invokeMethod(view, "setNightMode", new Class<?>[]{int.class}, new Object[]{mode});
    }

    public static void setCanvasNightMode(Canvas canvas, int mode) {
        invokeMethod(canvas, "setNightModeUseOf", new Class<?>[]{int.class}, new Object[]{mode});
    }
}
