package com.vivo.accessibility.hear.activity;

import android.view.MotionEvent;
import android.view.View;

public class AvatarActivity$9 implements View.OnTouchListener {
    public final AvatarActivity activity;

    public AvatarActivity$9(AvatarActivity avatarActivity) {
        this.activity = avatarActivity;
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent motionEvent) {
        AvatarActivity.resetMsgTextHelperStatic(this.activity);
        // Returns false so the touch is not consumed and the view still handles it normally.
        return false;
    }
}
