/*
 * Logs the start, end and cancel events of the fullscreen corner-frame scale animation. When the
 * animation ends or is cancelled, it resets that frame to its natural size.
 */
package com.vivo.accessibility.hear.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.vivo.accessibility.lib.util.Logit;

    public class FullscreenHumanFrameAnimListener extends AnimatorListenerAdapter {

        public final AvatarActivity activity;

        public FullscreenHumanFrameAnimListener(AvatarActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onAnimationStart(Animator animator) {
            super.onAnimationStart(animator);
            Logit.d("Rookieek-AvatarActivity", "mFullscreenFrameScaleAnim start");
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            super.onAnimationEnd(animator);
            Logit.d("Rookieek-AvatarActivity", "mFullscreenFrameScaleAnim end");
            // Resetting to 1.0 undoes whatever scale the update listener left, so the frame never
            // keeps a partial size.
            activity.fullscreenHumanCornerFrame.setScaleX(1.0F);
            activity.fullscreenHumanCornerFrame.setScaleY(1.0F);
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            super.onAnimationCancel(animator);
            Logit.d("Rookieek-AvatarActivity", "mFullscreenFrameScaleAnim cancel");
            // A cancel is treated like an end, so an interrupted animation also leaves the frame
            // at full size.
            activity.fullscreenHumanCornerFrame.setScaleX(1.0F);
            activity.fullscreenHumanCornerFrame.setScaleY(1.0F);
        }
    }
