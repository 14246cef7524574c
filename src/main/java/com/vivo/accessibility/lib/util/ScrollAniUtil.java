/*
 * Calls optional scroll effect methods by reflection and keeps each Method in a static field after
 * its first lookup, so later calls skip the lookup. Any failure is logged and otherwise ignored.
 */
package com.vivo.accessibility.lib.util;

import android.view.View;
import android.widget.ScrollView;

import app.util.StringUtil;

import java.lang.reflect.Method;

public class ScrollAniUtil {
    public static Method scrollTopBackMethod = null;
    public static Method edgeEffectMethod = null;
    public static Method springEffectMethod = null;

    public static void scrollTopBack(ScrollView scrollView) {
        try {
            if (scrollTopBackMethod == null) {
                // The lookup uses the runtime class of the first view passed in, and that Method
                // is reused for every later view. A view of an unrelated class makes invoke throw,
                // which is logged. getMethod sees only public methods, inherited ones included.
                scrollTopBackMethod = scrollView.getClass().getMethod("scrollTopBack");
            }
            scrollTopBackMethod.invoke(scrollView);
        } catch (Exception e) {
            Logit.e("ScrollAniUtil", "error is ", e);
        }
    }

    public static void setScrollEdgeEffect(View scrollView, boolean isEdgeEffect) {
        try {
            if (edgeEffectMethod == null) {
                // Looked up on ScrollView itself, so passing a View that is not a ScrollView makes
                // invoke throw, and the error is logged.
                edgeEffectMethod = ScrollView.class.getMethod("setEdgeEffect", boolean.class);
            }
            edgeEffectMethod.invoke(scrollView, isEdgeEffect);
        } catch (Exception e) {
            Logit.e("ScrollAniUtil", StringUtil.newBuilder("setScrollEdgeEffect error :").append(e.getMessage()).toString());
        }
    }

    public static void setScrollSpringEffect(View scrollView, boolean isSpringEffect) {
        try {
            if (springEffectMethod == null) {
                // Same caching as the edge effect: one lookup on ScrollView, after which every
                // later call reuses the Method.
                springEffectMethod = ScrollView.class.getMethod("setSpringEffect", boolean.class);
            }
            springEffectMethod.invoke(scrollView, isSpringEffect);
        } catch (Exception e) {
            Logit.e("ScrollAniUtil", StringUtil.newBuilder("setScrollSpringEffect error :").append(e.getMessage()).toString());
        }
    }
}
