package com.vivo.accessibility.hear.activity;

import android.animation.ValueAnimator;

    public class AvatarActivity$22 implements ValueAnimator.AnimatorUpdateListener {

        public final AvatarActivity activity;

        public AvatarActivity$22(AvatarActivity activity) {
            this.activity = activity;
        }

        /**
         * Expects Float animated values; each update applies the same factor to X and Y of the
         * fullscreen frame.
         */
        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            float scale = (Float) animator.getAnimatedValue();
            activity.fullscreenCornerFrame.setScaleX(scale);
            activity.fullscreenCornerFrame.setScaleY(scale);
        }
    }
