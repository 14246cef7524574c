/*
 * Logs the start, end and cancel events of the non-fullscreen corner-frame scale animation. When
 * the animation ends or is cancelled, it restores humanCornerFrame to scale 1.0.
 */
package com.vivo.accessibility.hear.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.vivo.accessibility.lib.util.Logit;

    public class HumanFrameAnimListener extends AnimatorListenerAdapter {

        public final AvatarActivity activity;

        public HumanFrameAnimListener(AvatarActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onAnimationStart(Animator animator) {
            super.onAnimationStart(animator);
            Logit.d("Rookieek-AvatarActivity", "mFrameScaleAnim start");
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            super.onAnimationEnd(animator);
            Logit.d("Rookieek-AvatarActivity", "mFrameScaleAnim end");
            // Resetting both axes to 1.0 clears the last scale the update listener applied.
            activity.humanCornerFrame.setScaleX(1.0F);
            activity.humanCornerFrame.setScaleY(1.0F);
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            super.onAnimationCancel(animator);
            Logit.d("Rookieek-AvatarActivity", "mFrameScaleAnim cancel");
            // A cancel gets the same reset, so an interrupted animation never leaves the frame
            // shrunk or enlarged.
            activity.humanCornerFrame.setScaleX(1.0F);
            activity.humanCornerFrame.setScaleY(1.0F);
        }
    }
