/*
 * Applies each animated value as a uniform X and Y scale to the activity's fullscreen human corner
 * frame.
 */
package com.vivo.accessibility.hear.activity;

import android.animation.ValueAnimator;

    public class FullscreenHumanFrameScaleUpdateListener implements ValueAnimator.AnimatorUpdateListener {

        public final AvatarActivity activity;

        public FullscreenHumanFrameScaleUpdateListener(AvatarActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            // The animator must produce Float values, as from ValueAnimator.ofFloat; anything else
            // fails this cast.
            float scale = (Float) animator.getAnimatedValue();
            activity.fullscreenHumanCornerFrame.setScaleX(scale);
            activity.fullscreenHumanCornerFrame.setScaleY(scale);
        }
    }
