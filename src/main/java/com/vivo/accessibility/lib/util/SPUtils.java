/*
 * Every read and write opens the named preferences file through the application context; the forms
 * without a file name use FILE_NAME. Reads choose the typed getter from the runtime type of the
 * default. Writes choose the typed putter from the value's type through the private put helper,
 * then finish with apply or commit. Because of this, a key must always be read with a default of
 * the same type it was written with.
 */
package com.vivo.accessibility.lib.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.vivo.accessibility.BaseApplication;

/**
 * Typed access to the app's SharedPreferences. Values go in and come out boxed; the type of the
 * default picks the getter, so callers cast the result to the default's type.
 */
public class SPUtils {

    /**
     * The file PreferenceManager uses by default for this package, which SettingsFragment listens to.
     */
    public static final String FILE_NAME = "com.vivo.accessibility_preferences";

    public static SharedPreferences getSp(String fileName) {
        return BaseApplication.getAppContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static Object get(String key, Object defaultObject) {
        return get(FILE_NAME, key, defaultObject);
    }

    /**
     * If the stored value has a different type from the default, the SharedPreferences getter
     * throws ClassCastException. Any other default type, and null, falls through to a String read.
     */
    public static Object get(String fileName, String key, Object defaultObject) {
        SharedPreferences sp = getSp(fileName);
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // For example, a Double default of 1.5 reads the key as a String with the default "1.5",
        // so the caller gets a String back, not a Double.
        return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
    }

    public static void putApply(String key, Object value) {
        putApply(FILE_NAME, key, value);
    }

    public static void putApply(String fileName, String key, Object value) {
        // apply updates memory at once and writes to disk in the background. It reports no result.
        put(getSp(fileName).edit(), key, value).apply();
    }

    public static void putCommit(String key, Object value) {
        // commit writes to disk synchronously on the calling thread. Its success flag is dropped
        // here.
        put(getSp(FILE_NAME).edit(), key, value).commit();
    }

    public static boolean contains(String key) {
        return getSp(FILE_NAME).contains(key);
    }

    public static void registerChangeListener(String fileName, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getSp(fileName).registerOnSharedPreferenceChangeListener(listener);
    }

    private static SharedPreferences.Editor put(SharedPreferences.Editor editor, String key, Object value) {
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Any other type is stored as its toString text. A null value goes to putString as
            // null, which SharedPreferences treats as removing the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // Returning the same editor lets each caller finish with either apply or commit.
        return editor;
    }
}
