/*
 * Reads colors, dimensions, drawables and strings through the context's resources and theme,
 * catching only NotFoundException: it logs an error and returns 0, null or an empty string
 * instead. It also maps a view's id to its entry name for logs and replaces a color's alpha byte.
 */
package com.torviria.core.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

/**
 * 资源读取，资源不存在时返回默认值而不抛异常
 */
public final class VResUtils {
    private static final String TAG = "VResUtils";

    private VResUtils() {
    }

    public static int dp2Px(int dp) {
        return VPixelUtils.dp2Px(dp);
    }

    /**
     * Both 0 and -1 (View.NO_ID) are rejected; any other value counts as usable, even when no such
     * resource exists.
     */
    public static boolean isAvailableResId(int resId) {
        return resId != 0 && resId != -1;
    }

    /**
     * A missing color returns 0, the same int as fully transparent black, so callers cannot tell
     * the failure from that color.
     */
    public static int getColor(Context context, int resId) {
        try {
            return context.getResources().getColor(resId, context.getTheme());
        } catch (Resources.NotFoundException e) {
            VLogUtils.e(TAG, "getColor not found: " + resId);
            return 0;
        }
    }

    public static ColorStateList getColorStateList(Context context, int resId) {
        try {
            return context.getResources().getColorStateList(resId, context.getTheme());
        } catch (Resources.NotFoundException e) {
            VLogUtils.e(TAG, "getColorStateList not found: " + resId);
            return null;
        }
    }

    public static int getDimensionPixelSize(Context context, int resId) {
        try {
            return context.getResources().getDimensionPixelSize(resId);
        } catch (Resources.NotFoundException e) {
            VLogUtils.e(TAG, "getDimensionPixelSize not found: " + resId);
            return 0;
        }
    }

    /**
     * 未乘以屏幕密度的尺寸值
     */
    public static float getDimensionNoMetrics(Context context, int resId) {
        try {
            TypedValue value = new TypedValue();
            // getValue resolves references, then complexToFloat reads the raw number without
            // density, so 16dp gives 16 on any screen.
            context.getResources().getValue(resId, value, true);
            return TypedValue.complexToFloat(value.data);
        } catch (Resources.NotFoundException e) {
            VLogUtils.e(TAG, "getDimensionNoMetrics not found: " + resId);
            return 0;
        }
    }

    public static Drawable getDrawable(Context context, int resId) {
        try {
            return context.getResources().getDrawable(resId, context.getTheme());
        } catch (Resources.NotFoundException e) {
            VLogUtils.e(TAG, "getDrawable not found: " + resId);
            return null;
        }
    }

    public static String getString(Context context, int resId) {
        try {
            return context.getResources().getString(resId);
        } catch (Resources.NotFoundException e) {
            VLogUtils.e(TAG, "getString not found: " + resId);
            return "";
        }
    }

    /**
     * 控件 id 的资源名，用于日志
     */
    public static String getIdResNameByValue(View view) {
        // A null view, or one without a usable id, gives an empty string; if the id has no entry
        // name, its number is returned as text.
        if (view == null || !isAvailableResId(view.getId())) {
            return "";
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return String.valueOf(view.getId());
        }
    }

    public static int setAlphaComponent(int color, int alpha) {
        // Keeps the low 24 RGB bits and puts alpha in the top byte, so alpha must be 0..255; e.g.
        // 0xFF123456 with alpha 0x80 gives 0x80123456.
        return (color & 0x00ffffff) | (alpha << 24);
    }
}
