/*
 * Resets AvatarActivity's message text helper through its static method on every touch of the view
 * it is attached to, then returns false, so the touch is not consumed and the view still handles
 * it.
 */
package com.vivo.accessibility.hear.activity;

import android.view.MotionEvent;
import android.view.View;

public class MsgRecyclerTouchListener implements View.OnTouchListener {
    public final AvatarActivity activity;

    public MsgRecyclerTouchListener(AvatarActivity avatarActivity) {
        this.activity = avatarActivity;
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent motionEvent) {
        AvatarActivity.resetMsgTextHelperStatic(this.activity);
        return false;
    }
}
