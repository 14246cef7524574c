/*
 * Copies each animated value to humanCornerFrame as an equal X and Y scale.
 */
package com.vivo.accessibility.hear.activity;

import android.animation.ValueAnimator;

    public class HumanFrameScaleUpdateListener implements ValueAnimator.AnimatorUpdateListener {

        public final AvatarActivity activity;

        public HumanFrameScaleUpdateListener(AvatarActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            // Requires a Float-valued animator, such as one made by ofFloat, or this cast throws.
            float scale = (Float) animator.getAnimatedValue();
            activity.humanCornerFrame.setScaleX(scale);
            activity.humanCornerFrame.setScaleY(scale);
        }
    }
