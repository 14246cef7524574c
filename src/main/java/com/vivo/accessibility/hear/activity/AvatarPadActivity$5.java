package com.vivo.accessibility.hear.activity;

import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.vivo.accessibility.lib.util.KeyboardHelper;

/**
 * Keyboard state callbacks for height changes, show and dismiss.
 */
public class AvatarPadActivity$5 implements KeyboardHelper.KeyBoardStateListener {
    public AvatarPadActivity activity;

    /**
     * The common words panel follows the keyboard height as it changes.
     */
    @Override
    public void onHeightChange(int lastH, int currentH){
        activity.keyboardBar.setCommonWordHeight(currentH);
    }

    /**
     * Outside common words mode the spacer goes back to 0 and the screen returns to its resting
     * state.
     */
    @Override
    public void onDismiss(int lastH){
        if (!activity.keyboardBar.isCommonWordsMode()) {
            int from = activity.keyboardAnimView.getHeight();
            activity.onManagerCommonWord();
            animateSpacer(from, 0, new AvatarPadActivity$7());
        }
    }

    /**
     * Outside common words mode the bottom controls give way and the spacer, with the edit bar on
     * it, rises to the keyboard height; the avatar is resized when it gets there.
     */
    @Override
    public void onShow(int shangHeight){
        activity.keyboardBar.setCommonWordHeight(shangHeight);
        if (!activity.keyboardBar.isCommonWordsMode()) {
            activity.bottomControllerGroup.setVisibility(View.GONE);
            AvatarPadActivity$6 endListener = new AvatarPadActivity$6();
            endListener.activity = activity;
            endListener.keyboardHeight = shangHeight;
            animateSpacer(activity.keyboardAnimView.getHeight(), shangHeight, endListener);
        }
    }

    private void animateSpacer(int from, int to, AnimatorListenerAdapter endListener) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(285L);
        animator.setInterpolator(activity.decelerateInterpolator);
        animator.addUpdateListener(animation -> {
            ViewGroup.LayoutParams layoutParams = activity.keyboardAnimView.getLayoutParams();
            layoutParams.height = (Integer) animation.getAnimatedValue();
            activity.keyboardAnimView.setLayoutParams(layoutParams);
        });
        animator.addListener(endListener);
        animator.start();
    }
}
