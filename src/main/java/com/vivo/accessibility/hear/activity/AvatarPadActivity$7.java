/*
 * An animator end listener that does nothing, passed when the spacer collapses.
 */
package com.vivo.accessibility.hear.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class AvatarPadActivity$7 extends AnimatorListenerAdapter {
    @Override
    public void onAnimationEnd(Animator animator){
    }
}
