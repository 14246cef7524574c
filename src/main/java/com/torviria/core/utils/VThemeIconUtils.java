/*
 * Keeps process-wide static theme state: an optional fixed main color, a keyed color map, the
 * system palette and the fillet settings, all of which widgets read through static getters.
 * setSystemColorOS4 decides which ISystemColorRom14 callback a widget receives, from the follow
 * flag, whether a palette exists, the ROM version and night mode. A null palette turns system
 * colors off, so the palette getters return null or NO_COLOR.
 */
package com.torviria.core.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import java.util.HashMap;

/**
 * 主题色与系统色：应用主题主色、跟随系统色（ROM14 调色板）、系统圆角等级
 */
public final class VThemeIconUtils {
    private static final String TAG = "VThemeIconUtils";
    /** 没有系统色时的返回值 */
    private static final int NO_COLOR = -1;
    /** 系统未给出圆角等级时使用的等级（控件的基础圆角） */
    private static final int DEFAULT_FILLET_LEVEL = 1;

    public static boolean themeMainColorSet = false;
    private static int themeMainColor = 0;
    private static final HashMap<String, Integer> themeColors = new HashMap<>();
    private static boolean followSystemColor = true;
    private static boolean followSystemFillet = true;
    /**
     * 系统调色板（ROM14），系统没有提供时为 null
     */
    private static int[] systemColors = null;
    private static int systemFilletLevel = DEFAULT_FILLET_LEVEL;
    private static int systemFillet = -1;

    private VThemeIconUtils() {
    }

    /**
     * Implemented by widgets; setSystemColorOS4 calls exactly one of these per call, or none when
     * the callback is null.
     */
    public interface ISystemColorRom14 {
        void setSystemColorByDayModeRom14(int[] colors);

        void setSystemColorNightModeRom14(int[] colors);

        void setSystemColorRom13AndLess(float romVersion);

        void setViewDefaultColor();
    }

    public static boolean getFollowSystemColor() {
        return followSystemColor;
    }

    public static boolean getFollowSystemFillet() {
        return followSystemFillet;
    }

    public static boolean isSystemColorModeEnable() {
        return systemColors != null;
    }

    public static int[] getSystemColorMode() {
        return systemColors;
    }

    public static int getSystemPrimaryColor() {
        // The primary color is palette index 1, so a null palette or a one-entry palette gives
        // NO_COLOR.
        return systemColors != null && systemColors.length > 1 ? systemColors[1] : NO_COLOR;
    }

    public static int getSystemFilletLevel() {
        return systemFilletLevel;
    }

    public static int getSystemFillet() {
        return systemFillet;
    }

    public static int getSystemFilletRadiusResIdByLevel(int level0, int level1, int level2, int level3) {
        // Levels 0, 2 and 3 pick their own argument; level 1 and any other value fall back to
        // level1.
        switch (getSystemFilletLevel()) {
            case 0:
                return level0;
            case 2:
                return level2;
            case 3:
                return level3;
            default:
                return level1;
        }
    }

    public static boolean isNightMode(Context context) {
        return VNightModeUtils.isNightMode(context);
    }

    /**
     * 调色板的主色为黑白灰（无彩色）时为 true
     */
    public static boolean isBlackSystemColor(int[] colors) {
        // Only the first three entries are checked, and alpha is ignored; each one must have equal
        // red, green and blue.
        if (colors == null || colors.length < 3) {
            return false;
        }
        for (int i = 0; i < 3; i++) {
            int c = colors[i];
            if (Color.red(c) != Color.green(c) || Color.green(c) != Color.blue(c)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 夜间模式下的颜色：色相不变，亮色调暗
     */
    public static int changeToNightModeColor(int color) {
        float[] hsl = new float[3];
        ColorUtils.colorToHSL(color, hsl);
        // Lightness above half is mirrored, e.g. 0.8 becomes 0.2; darker colors keep their
        // lightness.
        if (hsl[2] > 0.5f) {
            hsl[2] = 1f - hsl[2];
        }
        // HSLToColor gives an opaque color, so the input alpha is put back.
        return ColorUtils.setAlphaComponent(ColorUtils.HSLToColor(hsl), Color.alpha(color));
    }

    /**
     * 应用主题主色：设置过的主色优先，否则取主题的 colorAccent
     */
    public static int getThemeMainColor(Context context) {
        if (themeMainColorSet) {
            return themeMainColor;
        }
        // Reads colorAccent from the context's theme; the literal is used when the theme lacks it,
        // and the array is recycled after the read.
        TypedArray ta = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        int color = ta.getColor(0, Color.parseColor("#456FFF"));
        ta.recycle();
        return color;
    }

    public static int getThemeColor(Context context, String key, int def) {
        // Absent keys give def; a stored color is unboxed.
        Integer color = themeColors.get(key);
        return color != null ? color : def;
    }

    /**
     * 按系统色状态回调控件：不跟随或系统无调色板时恢复默认色
     */
    public static void setSystemColorOS4(Context context, boolean follow, ISystemColorRom14 callback) {
        if (callback == null) {
            return;
        }
        float romVersion = VRomVersionUtils.getMergedRomVersion(context);
        // The order matters: not following, or having no palette, gives the default color before
        // any ROM or night check; e.g. follow true, a palette and night mode give the night
        // callback with the palette array.
        if (!follow || !isSystemColorModeEnable()) {
            VLogUtils.d(TAG, "setSystemColorOS4 default, follow=" + follow);
            callback.setViewDefaultColor();
        } else if (romVersion >= 14.0f) {
            if (isNightMode(context)) {
                callback.setSystemColorNightModeRom14(systemColors);
            } else {
                callback.setSystemColorByDayModeRom14(systemColors);
            }
        } else {
            callback.setSystemColorRom13AndLess(romVersion);
        }
    }
}
