/*
 * Base for indicator animations: each subclass builds its animator of type T and reports values
 * through the listener. duration is always stored, and it is also applied to the animator only
 * when that animator is a ValueAnimator.
 */
package com.rd.animation.type;

import android.animation.Animator;
import android.animation.ValueAnimator;

import androidx.annotation.NonNull;

import com.rd.animation.controller.ValueController;

/**
 * Base of the indicator animations: an animator of type T that reports values to listener.
 */
public abstract class BaseAnimation<T extends Animator> {
    public static final int DEFAULT_ANIMATION_TIME = 350;
    public long duration = DEFAULT_ANIMATION_TIME;

    public ValueController.UpdateListener listener;
    public T animator;

    /**
     * createAnimator runs inside this constructor, before any subclass field initializers, so it
     * must not depend on subclass fields.
     */
    public BaseAnimation(@NonNull ValueController.UpdateListener listener) {
        this.listener = listener;
        animator = createAnimator();
    }

    @NonNull
    public abstract T createAnimator();

    public abstract BaseAnimation progress(float progress);

    public BaseAnimation duration(long duration) {
        this.duration = duration;
        if (animator instanceof ValueAnimator) {
            animator.setDuration(duration);
        }
        return this;
    }
}
