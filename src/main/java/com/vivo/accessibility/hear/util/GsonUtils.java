/*
 * Wraps one static Gson instance that turns JSON text into an object of a given class and turns
 * objects back into JSON.
 */
package com.vivo.accessibility.hear.util;

import com.google.gson.Gson;

/**
 * One Gson instance shared by the app.
 */
public class GsonUtils {

    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
