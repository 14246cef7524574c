/*
 * Keeps an Animatable2 drawable running in a loop by restarting it each time an animation pass
 * ends.
 */
package com.vivo.accessibility.hear.activity;

import android.graphics.drawable.Animatable2;
import android.graphics.drawable.Drawable;

    public class ProgressAnimationCallback extends Animatable2.AnimationCallback {

        /**
         * The drawable that is restarted; it is normally the one this callback is registered on.
         */
        public final Animatable2 animatable;

        /**
         * The activity argument is not stored.
         */
        public ProgressAnimationCallback(AvatarActivity activity, Animatable2 animatable) {
            super();
            this.animatable = animatable;
        }

        @Override
        public void onAnimationStart(Drawable drawable) {
            super.onAnimationStart(drawable);
        }

        @Override
        public void onAnimationEnd(Drawable drawable) {
            super.onAnimationEnd(drawable);
            // Restart so the animation loops
            animatable.start();
        }
    }
