/*
 * Forwards each network broadcast to the main handler as a code-1 message carrying the intent,
 * which AvatarMainHandler passes to handleNetChangeMessage.
 */
package com.vivo.accessibility.hear.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

    public class NetworkChangeReceiver extends BroadcastReceiver {

        public final AvatarActivity activity;
        public NetworkChangeReceiver(AvatarActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts arriving before the handler exists are dropped.
            if (activity.mainHandler == null) {
                return;
            }

            // Only the newest pending broadcast is kept.
            activity.mainHandler.removeMessages(1);
            Message message = activity.mainHandler.obtainMessage();
            message.what = 1;
            message.obj = intent;
            activity.mainHandler.sendMessage(message);
        }
    }
