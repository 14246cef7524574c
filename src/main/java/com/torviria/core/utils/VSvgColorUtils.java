/*
 * Loads vector drawables with a style applied as a theme overlay, and recolors their named paths
 * by calling, through reflection, the drawable's getTargetByName and the path's setFillColor. An
 * AnimatedVectorDrawable is first unwrapped to its inner vector through private fields, with a
 * fallback to the drawable itself. A reflective failure leaves the colors unchanged and is at most
 * logged.
 */
package com.torviria.core.utils;

import android.content.Context;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.ContextThemeWrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * 按样式加载矢量图，并按路径名改填充色
 */
public final class VSvgColorUtils {
    private VSvgColorUtils() {
    }

    public static Drawable getVectorDrawableByStyle(Context context, int styleRes, int drawableRes) {
        // Wrapping the context in the style makes theme attribute references in the drawable
        // resolve against styleRes; a missing resource gives null.
        return VResUtils.getDrawable(new ContextThemeWrapper(context, styleRes), drawableRes);
    }

    public static Drawable getAnimVectorDrawableByStyle(Context context, int styleRes, int drawableRes) {
        return getVectorDrawableByStyle(context, styleRes, drawableRes);
    }

    public static Drawable copyDrawableAndSetAlpha(Drawable drawable, int alpha) {
        // Without constant state the same instance comes back and alpha is not applied; otherwise
        // mutate gives the copy its own state, so the alpha does not reach other drawables from
        // the same resource.
        if (drawable == null || drawable.getConstantState() == null) {
            return drawable;
        }
        Drawable copy = drawable.getConstantState().newDrawable().mutate();
        copy.setAlpha(alpha);
        return copy;
    }

    /**
     * 矢量图中名为 key 的路径改用对应颜色填充
     */
    public static Drawable getVectorDrawableAfterFillColor(Drawable drawable, HashMap<String, Integer> colors) {
        // Recolors the given instance in place, then invalidates it so that it redraws.
        if (drawable != null && colors != null) {
            for (Map.Entry<String, Integer> entry : colors.entrySet()) {
                fillPath(drawable, entry.getKey(), entry.getValue());
            }
            drawable.invalidateSelf();
        }
        return drawable;
    }

    public static Drawable getAnimVectorDrawableAfterFillColorByPathName(Drawable drawable, HashMap<String, Integer> colors) {
        // Fills the inner vector but returns the original drawable, or null when drawable is null.
        return getVectorDrawableAfterFillColor(vectorOf(drawable), colors) == null ? null : drawable;
    }

    /**
     * 动画目标路径以起始颜色填充
     */
    public static Drawable getAnimVectorDrawableAfterFillColorByTargetName(Drawable drawable, HashMap<String, Pair<Integer, Integer>> colors) {
        if (drawable != null && colors != null) {
            Drawable vector = vectorOf(drawable);
            for (Map.Entry<String, Pair<Integer, Integer>> entry : colors.entrySet()) {
                // Only the first color of each pair is filled, and no invalidateSelf follows.
                fillPath(vector, entry.getKey(), entry.getValue().first);
            }
        }
        return drawable;
    }

    private static Drawable vectorOf(Drawable drawable) {
        if (drawable instanceof AnimatedVectorDrawable) {
            Object state = VReflectionUtils.getDeclaredFieldValue(drawable, "mAnimatedVectorState");
            Object vector = VReflectionUtils.getDeclaredFieldValue(state, "mVectorDrawable");
            if (vector instanceof Drawable) {
                return (Drawable) vector;
            }
        }
        return drawable;
    }

    private static void fillPath(Drawable drawable, String name, Integer color) {
        if (drawable == null || color == null) {
            return;
        }
        // A name that matches no path yields null, and invokeMethod on a null target returns at
        // once, so unknown names are skipped.
        Object path = VReflectionUtils.invokeMethod(drawable, "getTargetByName", new Class<?>[]{String.class}, new Object[]{name});
        VReflectionUtils.invokeMethod(path, "setFillColor", new Class<?>[]{int.class}, new Object[]{color});
    }
}
