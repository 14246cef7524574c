/*
 * Turns the spring over-scroll effect on or off for a view, with an extra step for standard scroll
 * views. When enabling on a HorizontalScrollView or ScrollView, it reads the private edge glow
 * field by reflection, and a missing glow object means the effect is reapplied after forcing
 * over-scroll on. Reflected fields and failure flags are static, so the lookup, and any failure,
 * happens once per process for all views.
 */
package com.torviria.widget.tabs;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import com.vivo.springkit.nestedScroll.SpringEffectHelper;

import java.lang.reflect.Field;

public class VSpringEffectUtil {
    /**
     * Null until a reflective failure sets it to true, after which ScrollView calls skip the glow
     * check and return the first helper result; it is never set back to false.
     */
    public static Boolean scrollViewUnsupported;
    public static Boolean horizontalScrollViewUnsupported;
    public static Field edgeGlowLeftField;
    public static Field edgeGlowTopField;

    public static boolean setSpringEffect(Context context, View view, boolean z) {
        if (z) {
            boolean springEffect = SpringEffectHelper.setSpringEffect(context, view, true);
            // HorizontalScrollView and ScrollView are separate classes, so at most one branch
            // runs; any other view returns the first helper result unchanged.
            if (view instanceof HorizontalScrollView) {
                HorizontalScrollView horizontalScrollView = (HorizontalScrollView) view;
                Boolean bool = horizontalScrollViewUnsupported;
                if (bool == null || !bool.booleanValue()) {
                    try {
                        Field field = edgeGlowLeftField;
                        if (field == null) {
                            edgeGlowLeftField = HorizontalScrollView.class.getDeclaredField("mEdgeGlowLeft");
                            field = edgeGlowLeftField;
                            field.setAccessible(true);
                        }
                        if (field.get(horizontalScrollView) != null) {
                            return springEffect;
                        }
                        // No edge glow on this view: re-apply the spring effect with over-scroll enabled
                        SpringEffectHelper.setSpringEffect(view.getContext(), view, false);
                        // Zero is View.OVER_SCROLL_ALWAYS, and the result of the second enable
                        // call below is what the caller receives.
                        view.setOverScrollMode(0);
                        return SpringEffectHelper.setSpringEffect(view.getContext(), view, true);
                    } catch (Exception unused) {
                        horizontalScrollViewUnsupported = true;
                        return springEffect;
                    }
                }
            } else if (view instanceof ScrollView) {
                ScrollView scrollView = (ScrollView) view;
                Boolean bool2 = scrollViewUnsupported;
                if (bool2 == null || !bool2.booleanValue()) {
                    try {
                        Field field2 = edgeGlowTopField;
                        if (field2 == null) {
                            edgeGlowTopField = ScrollView.class.getDeclaredField("mEdgeGlowTop");
                            field2 = edgeGlowTopField;
                            field2.setAccessible(true);
                        }
                        if (field2.get(scrollView) != null) {
                            return springEffect;
                        }
                        SpringEffectHelper.setSpringEffect(view.getContext(), view, false);
                        view.setOverScrollMode(0);
                        return SpringEffectHelper.setSpringEffect(view.getContext(), view, true);
                    } catch (Exception unused2) {
                        scrollViewUnsupported = true;
                        return springEffect;
                    }
                }
            }
            return springEffect;
        }
        // Disabling uses the view's own context rather than the one passed in, and does no
        // reflection.
        return SpringEffectHelper.setSpringEffect(view.getContext(), view, false);
    }
}
