/*
 * Forwards each received broadcast to the activity's handler as message 1 carrying the Intent, so
 * the real handling runs on the handler's thread.
 */
package com.vivo.accessibility.hear.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

public class VoiceMsgActivity$17 extends BroadcastReceiver {
    public final VoiceMsgActivity activity;

    public VoiceMsgActivity$17(VoiceMsgActivity voiceMsgActivity) {
        this.activity = voiceMsgActivity;
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        // With no handler the broadcast is dropped.
        if (activity.handler == null) {
            return;
        }
        // Removing a still-queued message 1 first means a burst of broadcasts leaves only the
        // latest Intent pending.
        activity.handler.removeMessages(1);
        Message messageObtainMessage = activity.handler.obtainMessage();
        messageObtainMessage.what = 1;
        messageObtainMessage.obj = intent;
        activity.handler.sendMessage(messageObtainMessage);
    }
}
