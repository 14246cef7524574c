/*
 * Handles the success animation of the non-fullscreen human frame. On either end or cancel it
 * hides humanFrame and shows the long hand-down toast, so both paths leave the same result.
 */
package com.vivo.accessibility.hear.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.Toast;

import com.vivo.accessibility.hear.R;
import com.vivo.accessibility.lib.util.Logit;

    public class HumanFrameSuccessListener extends AnimatorListenerAdapter {

        public final AvatarActivity activity;

        public HumanFrameSuccessListener(AvatarActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onAnimationStart(Animator animator) {
            super.onAnimationStart(animator);
            Logit.d("Rookieek-AvatarActivity", "frame success anim start");
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            super.onAnimationEnd(animator);
            Logit.d("Rookieek-AvatarActivity", "frame success anim end");
            // GONE also frees the frame's layout space.
            activity.humanFrame.setVisibility(View.GONE);
            // The tip is shown only after the frame is hidden.
            Toast.makeText(activity, activity.getString(R.string.hear_avatar_hand_down_tips), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            super.onAnimationCancel(animator);
            Logit.d("Rookieek-AvatarActivity", "frame success anim cancel");
            // Cancel mirrors end, so the tip still appears if the animation is interrupted.
            activity.humanFrame.setVisibility(View.GONE);
            Toast.makeText(activity, activity.getString(R.string.hear_avatar_hand_down_tips), Toast.LENGTH_LONG).show();
        }
    }
