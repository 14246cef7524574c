/*
 * Maps the system font scale to a 1-based level in a table of scale steps, and tells whether the
 * display-size setting is at its top step. It can then shrink text views so their text is no
 * larger than a chosen level allows. The level table comes from a system property, is read once by
 * getSysLevel and is cached in sysLevels, and getCurFontLevel and resetFontsizeIfneeded index into
 * it. Each view's capped size is kept in a weak map, so calling the reset again on an
 * already-capped view does nothing.
 */
package com.vivo.vivotitleview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class FontSizeLimitUtils {
    /**
     * Cache for getSysLevel; it stays null until the first call, then holds the parsed or fallback
     * table.
     */
    public static float[] sysLevels = null;
    // Size last applied to each view, so a view that is already capped is not reduced again.
    private static final Map<TextView, Float> sLimitedSizes = new WeakHashMap<>();
    public static int getCurFontLevel(Context context) {
        float fontScale = context.getResources().getConfiguration().fontScale;
        float[] levels = getSysLevel();
        // Finds the first step at or above the current scale, with a 0.001 tolerance for float
        // error. With the fallback table and fontScale 1.12, i=3 matches and 4 is returned.
        for (int i = 0; i < levels.length; i++) {
            if (fontScale < levels[i] + 0.001f) {
                return (i + 1);
            }
        }
        // Reached only when fontScale is above every step in the table.
        return 3;
    }

    public static float getDisplayDensityFactor() {
        float defaultDensity = 0f;
        try {
            Class<?> clz = Class.forName("com.android.settingslib.display.DisplayDensityUtils");
            @SuppressLint("SoonBlockedPrivateApi") Method method =
                    clz.getDeclaredMethod("getDefaultDisplayDensity", int.class);
            method.setAccessible(true);
            // On success this is the default density of display 0; if any reflective step fails it
            // stays 0.
            defaultDensity = (int) method.invoke(null, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A zero default density would make the division below meaningless, so a factor of 1 is
        // used instead.
        if (defaultDensity == 0f) {
            return 1f;
        }
        // Rounds the current density to a whole multiple of the default. For example, 480/440
        // rounds to 1.
        return Math.round(Resources.getSystem().getConfiguration().densityDpi / defaultDensity);
    }

    public static int getDisplayLevel(Context context) {
        try {
            return Settings.Secure.getInt(
                    context.getContentResolver(),
                    "vivo_settings_density_index");
        } catch (Settings.SettingNotFoundException e) {
            Log.e("FontSizeUtils", "getDisplayLevel exception, e = " + e.getMessage());
            // -1 marks a missing setting, and isDisplayMaxLevel never treats it as a maximum.
            return -1;
        }
    }

    public static float[] getSysLevel() {
        if (sysLevels != null) {
            return sysLevels;
        }
        try {
            String value = getSystemProperties("persist.vivo.font_size_level");
            Log.d("FontSizeUtils", "getSysLevel: " + value);
            if (value != null) {
                // The property is expected to be a ';'-separated list of scale values. Any parse
                // error skips to the fallback table, which replaces a partly filled array.
                String[] levels = value.split(";");
                sysLevels = new float[levels.length];
                for (int i = 0; i < levels.length; i++) {
                    sysLevels[i] = Float.parseFloat(levels[i]);
                }
                return sysLevels;
            }
        } catch (Exception e) {
            Log.e("FontSizeUtils", "getSysLevel error=" + e.getMessage());
        }
        sysLevels = new float[]{0.8f, 0.9f, 1f, 1.12f, 1.25f, 1.54f, 1.88f};
        return sysLevels;
    }
    @SuppressLint({"PrivateApi", "BlockedPrivateApi"})
    public static String getSystemProperties(String key) {
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method method = clz.getDeclaredMethod("get", String.class);
            method.setAccessible(true);
            // Returns null on any reflection failure, and getSysLevel treats null as "use the
            // fallback table".
            return (String) method.invoke(null, key);

        } catch (Exception e) {
            Log.e("FontSizeUtils", "getSystemProperties exception, e = " + e.getMessage());
        }
        return null;
    }
    public static boolean isDisplayMaxLevel(Context context) {
        int level = getDisplayLevel(context);
        boolean isFold = false;
        try {
            Class<?> clz = Class.forName("android.util.FtDeviceInfo");
            Method method = clz.getDeclaredMethod("getDeviceType");
            method.setAccessible(true);
            isFold = "foldable".equals((String) method.invoke(null));
        } catch (Exception e) {
            Log.e("FontSizeUtils", "isFold exception, e = " + e.getMessage());
        }
        // Foldable devices count as maximum from level 3; other devices from level 4.
        if (isFold) {
            return level >= 3;
        } else {
            return level >= 4;
        }
    }
    public static boolean isMaxDisplay(Context context, int limitLevel) {
        boolean isMaxDisplay = isDisplayMaxLevel(context);
        int curFontLevel = getCurFontLevel(context);
        return isMaxDisplay && (curFontLevel >= limitLevel);
    }
    public static boolean resetFontsizeIfneeded(Context context, TextView textView, int limitLevel) {
        if (textView != null) {
            List<TextView> viewList = new ArrayList<>();
            viewList.add(textView);
            return resetFontsizeIfneeded(context, viewList, limitLevel);
        }
        return false;
    }
    /**
     * The cap applies only when the current level is above limitLevel and inside the table, so
     * levels[limitLevel - 1] is always a valid index. Returns true whenever that holds, even if
     * every view was skipped. Returns false if the cap does not apply or an exception occurs.
     */
    public static boolean resetFontsizeIfneeded(Context context, List<TextView> textViews, int limitLevel) {
        try {
            int curFontLevel = getCurFontLevel(context);
            float[] levels = getSysLevel();
            if (limitLevel > 0 && curFontLevel > limitLevel&& curFontLevel > 0 && curFontLevel <= levels.length && textViews != null) {
                for (TextView textView : textViews) {
                    Float applied = sLimitedSizes.get(textView);
                    // Skips a view whose size has not changed since this method last set it, so
                    // repeated calls do not shrink it again.
                    if (applied != null && applied == textView.getTextSize()) {
                        continue;
                    }
                    //fontScale = currentTextSize/ (rawSize * densityRatio)
                    // limitSize = limitFontScale * rawSize * densityRatio
                    //           = limitFontScale * currentTextSize / fontScale
                    float limitSize = (textView.getTextSize() / context.getResources().getConfiguration().fontScale) * levels[limitLevel - 1];
                    Log.d("FontSizeUtils", "need limt font size, current sys level="
                            + curFontLevel + ", limit level=" + limitLevel
                            + ", current size="+textView.getTextSize()
                            + ", limit size="+limitSize);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, limitSize);
                    // Stores the size as read back from the view, so the comparison above matches
                    // what getTextSize returns next time.
                    sLimitedSizes.put(textView, textView.getTextSize());
                }
                return true;
            }
        } catch (Exception e) {
            Log.e("FontSizeUtils", "resetFontsizeIfneeded error=" + e.getMessage());
        }
        return false;
    }
}
