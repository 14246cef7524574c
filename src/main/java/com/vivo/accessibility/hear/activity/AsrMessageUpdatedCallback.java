/*
 * Receives DataManager's update results for ASR data. Both the success and the failure callback
 * only write an info log line, and neither the payload nor the error code is used.
 */
package com.vivo.accessibility.hear.activity;

import com.vivo.accessibility.lib.db.DataManager;
import com.vivo.accessibility.lib.util.Logit;

    public class AsrMessageUpdatedCallback implements DataManager.UpdatedCallBack {
        public AsrMessageUpdatedCallback(AvatarActivity activity) {
        }

        @Override
        public <T> void onDataUpdated(T data) {
            Logit.i("Rookieek-AvatarActivity", "======onAsrDataUpdated===");
        }

        @Override
        public void onDataUpdateFail(int errorCode) {
            Logit.i("Rookieek-AvatarActivity", "======onAsrDataUpdateFail===:");
        }
    }
