/*
 * Holds one animated vector drawable, loaded under a theme built from nightModeId, and can make
 * its animation loop. The static factory returns the VCustomAnimatedVectorDrawableCompat subclass
 * when the library AnimatedVectorDrawableCompat class loads, else this platform-based class, or
 * null if both fail. The constructor calls loadDrawable, so the subclass override decides which
 * drawable type is held. clearAnimated and setAnimatorStrokeColorByPathName do nothing here and
 * act only in the subclass.
 */
package com.torviria.widget.components.progress;

import android.content.Context;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;

import androidx.annotation.ColorInt;

import com.torviria.core.utils.VLogUtils;

public class CustomAnimatedVectorDrawableCompat {
    public Context mContext;
    public Drawable mAnimatedVectorDrawable;

    public CustomAnimatedVectorDrawableCompat(Context vtContext, int nightModeId, int drawableResId) {
        this.mContext = vtContext;
        mAnimatedVectorDrawable = loadDrawable(vtContext, nightModeId, drawableResId);
    }

    /**
     * Called from the constructor. The drawable is mutated so later changes to it do not reach
     * other drawables sharing its state. A resource that is not an AnimatedVectorDrawable fails
     * the cast.
     */
    public Drawable loadDrawable(Context vtContext, int nightModeId, int drawableResId) {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(vtContext, nightModeId);
        AnimatedVectorDrawable ret = (AnimatedVectorDrawable) vtContext.getResources().getDrawable(drawableResId, wrapper.getTheme());
        return (AnimatedVectorDrawable) ret.mutate();
    }

    public void clearAnimated(Drawable drawable) {
    }

    public void setAnimatorStrokeColorByPathName(String nameList, @ColorInt int color) {
    }

    public Drawable getAnimatedVectorDrawable() {
        return mAnimatedVectorDrawable;
    }

    public Drawable mutate() {
        return (AnimatedVectorDrawable) mAnimatedVectorDrawable.mutate();
    }

    /**
     * Starts the drawable, drops earlier callbacks, then registers one that restarts it at each
     * end, so the animation repeats until its callbacks are cleared. Other drawable types are
     * ignored.
     */
    public void setAnimatedCallBack(Drawable drawable) {
        VLogUtils.d("CustomAnimatedVectorDrawableCompat", "setAnimatedCallBack drawable=" + drawable);
        if (drawable instanceof AnimatedVectorDrawable) {
            AnimatedVectorDrawable animatable = (AnimatedVectorDrawable)drawable;
            animatable.start();
            animatable.clearAnimationCallbacks(); // avoid stacking callbacks when called more than once
            Animatable2.AnimationCallback oldCallBack = new Animatable2.AnimationCallback() {
                @Override
                public void onAnimationEnd(Drawable drawable) {
                    super.onAnimationEnd(drawable);
                    ((AnimatedVectorDrawable)drawable).start();
                }
            };
            AnimatedVectorDrawable aniDrawable = (AnimatedVectorDrawable)drawable;
            if (drawable != null)
                aniDrawable.registerAnimationCallback(oldCallBack);
        }
    }

    /**
     * Any exception, from the class lookup or from building the subclass, is logged and the
     * platform-based class is tried instead.
     */
    public static CustomAnimatedVectorDrawableCompat createCustomAnimatedVectorDrawableCompat(Context context, int nightModeId, int drawableResId) {
        CustomAnimatedVectorDrawableCompat customAnimatable2 = null;
        try {
            if (!TextUtils.isEmpty(Class.forName("com.torviria.widget.drawable.animated.AnimatedVectorDrawableCompat").getName())) {
                customAnimatable2 = new VCustomAnimatedVectorDrawableCompat(context, nightModeId, drawableResId);
            }
        } catch (Exception e) {
            VLogUtils.e("VCustomAnimatedVectorDrawableCompat createCustomAnimatable2Compat error:" + e);
            try {
                if (!TextUtils.isEmpty(Class.forName("android.graphics.drawable.AnimatedVectorDrawable").getName())) {
                    customAnimatable2 = new CustomAnimatedVectorDrawableCompat(context, nightModeId, drawableResId);
                }
            } catch (Exception e2) {
                VLogUtils.e("CustomAnimatable2Compat createCustomAnimatable2Compat error:" + e2);
            }
        }
        return customAnimatable2;
    }
}
