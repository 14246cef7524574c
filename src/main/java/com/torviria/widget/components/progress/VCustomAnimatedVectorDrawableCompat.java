/*
 * Subclass that loads and drives the drawable through the library AnimatedVectorDrawableCompat
 * instead of the platform class; the factory in CustomAnimatedVectorDrawableCompat picks it when
 * that class can be loaded.
 */
package com.torviria.widget.components.progress;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;

import androidx.annotation.ColorInt;

import com.torviria.core.utils.VLogUtils;
import com.torviria.widget.drawable.animated.Animatable2Compat;
import com.torviria.widget.drawable.animated.AnimatedVectorDrawableCompat;

class VCustomAnimatedVectorDrawableCompat extends CustomAnimatedVectorDrawableCompat {

    public VCustomAnimatedVectorDrawableCompat(Context vtContext, int nightModeId, int drawableResId) {
        super(vtContext, nightModeId, drawableResId);
    }

    @Override
    public final Drawable loadDrawable(Context vtContext, int nightModeId, int drawableResId) {
        AnimatedVectorDrawableCompat ret = (AnimatedVectorDrawableCompat) AnimatedVectorDrawableCompat.create(new ContextThemeWrapper(vtContext, nightModeId), drawableResId);
        return (AnimatedVectorDrawableCompat) ret.mutate();
    }

    @Override
    public void clearAnimated(Drawable drawable) {
        if (drawable instanceof AnimatedVectorDrawableCompat) {
            AnimatedVectorDrawableCompat animSuccess = (AnimatedVectorDrawableCompat) drawable;
            animSuccess.stop();
            animSuccess.clearAnimationCallbacks();
        }
    }

    @Override
    public void setAnimatorStrokeColorByPathName(String nameList, @ColorInt int color) {
        // Recolors strokes of the held drawable by path name; does nothing when it is null or of
        // another type.
        if (mAnimatedVectorDrawable != null && mAnimatedVectorDrawable instanceof AnimatedVectorDrawableCompat) {
            AnimatedVectorDrawableCompat animSuccess = (AnimatedVectorDrawableCompat) mAnimatedVectorDrawable;
            animSuccess.setAnimatorStrokeColorByPathName(nameList, color);
        }
    }

    @Override
    public Drawable mutate() {
        return (AnimatedVectorDrawableCompat) mAnimatedVectorDrawable.mutate();
    }

    @Override
    public void setAnimatedCallBack(Drawable drawable) {
        VLogUtils.d("VCustomAnimatedVectorDrawableCompat", "setAnimatedCallBack drawable=" + drawable);
        if (drawable instanceof AnimatedVectorDrawableCompat) {
            AnimatedVectorDrawableCompat animatable = (AnimatedVectorDrawableCompat)drawable;
            animatable.start();
            animatable.clearAnimationCallbacks(); // avoid stacking callbacks when called more than once
            Animatable2Compat.AnimationCallback oldCallBack = new Animatable2Compat.AnimationCallback() {
                @Override
                public void onAnimationEnd(Drawable drawable) {
                    super.onAnimationEnd(drawable);
                    ((AnimatedVectorDrawableCompat)drawable).start();
                    VLogUtils.d("VCustomAnimatedVectorDrawableCompat", "onAnimationEnd drawable=" + drawable);
                }
            };
            AnimatedVectorDrawableCompat aniDrawable = (AnimatedVectorDrawableCompat)drawable;
            if (drawable != null)
                aniDrawable.registerAnimationCallback(oldCallBack);
        }
    }
}
