/*
 * When the spacer animation that follows the soft keyboard opening ends, resizes the avatar to the
 * screen height minus the keyboard height and pins its top to the parent's top through a cloned
 * ConstraintSet. The caller sets both public fields before starting the animator, and this
 * callback reads them as they are.
 */
package com.vivo.accessibility.hear.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintSet;

import com.vivo.accessibility.lib.util.ScreenUtils;

public class AvatarPadActivity$6 extends AnimatorListenerAdapter {
    public int keyboardHeight;
    public AvatarPadActivity activity;

    @Override
    public void onAnimationEnd(Animator animator){
        // Example: a 2400 px screen and an 900 px keyboard give the avatar a height of 1500 px.
        int avatarViewNewHeight = ScreenUtils.getScreenHeight(this.activity) - this.keyboardHeight;
        ViewGroup.LayoutParams avatarParams = activity.avatarView.getLayoutParams();
        avatarParams.height = avatarViewNewHeight;
        activity.avatarView.setLayoutParams(avatarParams);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(activity.rootView);
        constraintSet.connect(activity.avatarView.getId(), ConstraintSet.TOP,
                ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.applyTo(activity.rootView);
    }
}
