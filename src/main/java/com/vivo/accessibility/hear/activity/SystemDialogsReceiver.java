/*
 * Listens for the system's close-dialogs broadcast and reacts only when the home key or the
 * recent-apps key caused it. In that case it flags the avatar screen to restart recognition, but
 * only while its input view is in common-words mode.
 */
package com.vivo.accessibility.hear.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

    public class SystemDialogsReceiver extends BroadcastReceiver {

        public final AvatarActivity activity;
        public SystemDialogsReceiver(AvatarActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            // A missing reason extra is null, matches neither value, and returns here.
            if (!TextUtils.equals("android.intent.action.CLOSE_SYSTEM_DIALOGS", intent.getAction()) || !"homekey".equals(reason) && !"recentapps".equals(reason)) {
                return;
            }

            // Leaving while in common words mode marks recognition to be restarted.
            if (activity.voiceMsgEditView.isCommonWordsMode()) {
                activity.needRestartRecognize = true;
            }

        }
    }
