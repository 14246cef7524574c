/*
 * Watches a content URI and, when the changed URI's text contains "delete", schedules handler
 * message 4 after 300 ms; other changes are ignored.
 */
package com.vivo.accessibility.hear.activity;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

public class VoiceMsgActivity$26 extends ContentObserver {
    public final VoiceMsgActivity activity;

    public VoiceMsgActivity$26(VoiceMsgActivity voiceMsgActivity, Handler handler) {
        super(handler);
        this.activity = voiceMsgActivity;
    }

    @Override // android.database.ContentObserver
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        String string = uri.toString();
        if (TextUtils.isEmpty(string) || !string.contains("delete")) {
            return;
        }
        // Removing a pending message 4 first collapses several deletes less than 300 ms apart into
        // one message, sent 300 ms after the last.
        activity.handler.removeMessages(4);
        activity.handler.sendEmptyMessageDelayed(4, 300L);
    }
}
