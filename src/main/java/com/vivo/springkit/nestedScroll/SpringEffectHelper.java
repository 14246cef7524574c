/*
 * Turns a view's spring effect on or off by calling a public setSpringEffect(boolean) that
 * reflection finds on the view's runtime class.
 */
package com.vivo.springkit.nestedScroll;

import android.content.Context;
import android.util.Log;
import android.view.View;

import java.lang.reflect.Method;

/**
 * 打开/关闭系统滚动控件的回弹效果；系统控件没有此能力时返回 false
 */
public final class SpringEffectHelper {
    private static final String TAG = "SpringEffectHelper";

    private SpringEffectHelper() {
    }

    public static boolean setSpringEffect(Context context, View view, boolean enable) {
        if (view == null) {
            return false;
        }
        try {
            // Any failure, such as a missing method or an exception thrown inside it, is logged
            // and returns false.
            Method method = view.getClass().getMethod("setSpringEffect", boolean.class);
            method.invoke(view, enable);
            return true;
        } catch (Exception e) {
            Log.d(TAG, "setSpringEffect unsupported: " + e);
            return false;
        }
    }
}
