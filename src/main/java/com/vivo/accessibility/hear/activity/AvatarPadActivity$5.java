package com.vivo.accessibility.hear.activity;

import com.vivo.accessibility.lib.util.KeyboardHelper;

/**
 * Keyboard state callbacks for height changes, show and dismiss.
 */
public class AvatarPadActivity$5 implements KeyboardHelper.KeyBoardStateListener {
    @Override
    public void onHeightChange(int lastH, int currentH){throw null;}
    @Override
    public void onDismiss(int lastH){throw null;}
    @Override
    public void onShow(int shangHeight){throw null;}
}
