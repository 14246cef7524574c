/*
 * Records that the user left through the home key or the recent-apps key: on a
 * CLOSE_SYSTEM_DIALOGS broadcast with either reason, it sets activity.leftByHomeKey, but only
 * while the mode controller is in common-words mode.
 */
package com.vivo.accessibility.hear.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class VoiceMsgActivity$6 extends BroadcastReceiver {
    public final VoiceMsgActivity activity;

    public VoiceMsgActivity$6(VoiceMsgActivity voiceMsgActivity) {
        this.activity = voiceMsgActivity;
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        // The reason is read before the action check; a missing extra is null and matches neither
        // string.
        String stringExtra = intent.getStringExtra("reason");
        if (TextUtils.equals("android.intent.action.CLOSE_SYSTEM_DIALOGS", intent.getAction())) {
            if ("homekey".equals(stringExtra) || "recentapps".equals(stringExtra)) {
                if (activity.modeController.isCommonWordsMode()) {
                    activity.leftByHomeKey = true;
                }
            }
        }
    }
}
