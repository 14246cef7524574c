/*
 * Watches message content changes and, for URIs containing delete, schedules main handler message
 * 4, which reloads messages in AvatarMainHandler.
 */
package com.vivo.accessibility.hear.activity;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

    public class MsgContentObserver extends ContentObserver {

        public final AvatarActivity activity;

        public MsgContentObserver(AvatarActivity activity, Handler handler) {
            super(handler);
            this.activity = activity;
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            String uriString = uri.toString();
            if (!TextUtils.isEmpty(uriString) && uriString.contains("delete")) {
                // Removing before re-sending coalesces a burst of deletes: changes at 0 and 200 ms
                // leave one reload at 500 ms.
                activity.mainHandler.removeMessages(4);
                activity.mainHandler.sendEmptyMessageDelayed(4, 300L);
            }

        }
    }
