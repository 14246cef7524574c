/*
 * Returns Typeface objects for named system font families, and builds typefaces from font files
 * with optional font variation settings. Each weight getter except get65FontWeight calls
 * Typeface.create with a family name, and returns null after logging if that throws.
 * setHanYiTypeface(int, int) turns a weight and a width into a variation string. The String
 * overload picks one of two font files depending on whether that string is empty. setTypeface then
 * builds the typeface and caches it in typefaceCache, keyed by file and settings.
 */
package com.vivo.accessibility.lib.util;

import android.graphics.Typeface;

import app.util.StringUtil;

import java.util.HashMap;

public class FontsUtil {

    /**
     * Holds built typefaces keyed by file path combined with variation settings. Only successful
     * builds are stored, so a file that fails to load is tried again on every call.
     */
    public static HashMap<String, Typeface> typefaceCache = new HashMap<>();

    public static Typeface get50FontWeight() {
        Typeface typeface = null;
        try {
            typeface = Typeface.create("sans-serif-black", Typeface.NORMAL);
        } catch (Exception ex) {
            Logit.e("FontsUtil", ex.toString());
        }
        return typeface;
    }

    public static Typeface get60FontWeight() {
        Typeface typeface = null;
        try {
            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        } catch (Exception ex) {
            Logit.e("FontsUtil", ex.toString());
        }
        return typeface;
    }

    public static Typeface get65FontWeight() {
        // Needs no try block because it returns the platform's ready-made bold constant instead of
        // creating a typeface.
        return Typeface.DEFAULT_BOLD;
    }

    public static Typeface get45FontWeight() {
        Typeface typeface = null;
        try {
            typeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
        } catch (Exception ex) {
            Logit.e("FontsUtil", ex.toString());
        }
        return typeface;
    }

    public static Typeface get40FontWeight() {
        Typeface typeface = null;
        try {
            typeface = Typeface.create("sans-serif-thin", Typeface.NORMAL);
        } catch (Exception ex) {
            Logit.e("FontsUtil", ex.toString());
        }
        return typeface;
    }

    public static Typeface get30FontWeight() {
        Typeface typeface = null;
        try {
            typeface = Typeface.create("sans-serif-30", Typeface.NORMAL);
        } catch (Exception ex) {
            Logit.e("FontsUtil", ex.toString());
        }
        return typeface;
    }

    public static Typeface get35FontWeight() {
        Typeface typeface = null;
        try {
            typeface = Typeface.create("sans-serif-35", Typeface.NORMAL);
        } catch (Exception ex) {
            Logit.e("FontsUtil", ex.toString());
        }
        return typeface;
    }

    public static Typeface setHanYiTypeface(String uri) {
        // An empty string selects the first file with no variation settings; any other string goes
        // to the second file as its settings. A null argument throws a NullPointerException here.
        if (uri.isEmpty()) {
            return setTypeface("system/fonts/HYLiLiangHeiJ.ttf", "");
        } else {
            return setTypeface("system/fonts/DroidSansFallbackMonster.ttf", uri);
        }
    }

    public static Typeface setHanYiTypeface(int weight, int width) {
        // A zero value leaves that axis out of the string. Weight is scaled by 10 and width by
        // 100. For example, (50, 0) gives "'wght' 500", (0, 1) gives "'wdth' 100", and (50, 1)
        // gives "'wght' 500,'wdth' 100".
        if (weight == 0 && width == 0) {
            return setHanYiTypeface("");
        } else if (width == 0) {
            return setHanYiTypeface("'wght' " + weight * 10);
        } else if (weight == 0) {
            return setHanYiTypeface("'wdth' " + width * 100);
        } else {
            return setHanYiTypeface("'wght' " + weight * 10 + ",'wdth' " + width * 100);
        }
    }

    public static Typeface setTypeface(String linesFile, String variableSettings) {
        // The key combines path and settings, so one file used with different settings gets a
        // separate cache entry.
        String cacheKey = StringUtil.concat(linesFile, variableSettings);
        if (typefaceCache.containsKey(cacheKey)) {
            return typefaceCache.get(cacheKey);
        }

        try {
            Typeface typeface;
            // Typeface.Builder exists only from API 26. Older builds use createFromFile, which
            // takes no variation settings, so there different settings still produce separate
            // entries holding the same plain font.
            if (BuildVersionUtils.isOorLater()) {
                if (!variableSettings.isEmpty()) {
                    typeface = new Typeface.Builder(linesFile)
                            .setFontVariationSettings(variableSettings)
                            .build();
                } else {
                    typeface = new Typeface.Builder(linesFile).build();
                }
            } else {
                typeface = Typeface.createFromFile(linesFile);
            }

            typefaceCache.put(cacheKey, typeface);
            return typeface;
        } catch (Exception e) {
            // On failure nothing is cached and the method falls through to return null.
            Logit.e("FontsUtil", StringUtil.newBuilder("getTypeface exception: ").append(e.getMessage()).toString());
        }
        return null;
    }
}
