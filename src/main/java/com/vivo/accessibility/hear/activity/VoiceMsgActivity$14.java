/*
 * Callback for a DataManager update that only logs: success and failure each write one info line
 * under the VoiceMsgActivity tag, and neither touches the activity, which the constructor receives
 * but does not keep.
 */
package com.vivo.accessibility.hear.activity;

import com.vivo.accessibility.lib.db.DataManager;
import com.vivo.accessibility.lib.util.Logit;

public class VoiceMsgActivity$14 implements DataManager.UpdatedCallBack {
    public VoiceMsgActivity$14(VoiceMsgActivity voiceMsgActivity) {
    }

    @Override // com.vivo.accessibility.lib.db.DataManager.UpdatedCallBack
    public <T> void onDataUpdated(T t) {
        Logit.i("VoiceMsgActivity", "======onAsrDataUpdated===");
    }

    @Override // com.vivo.accessibility.lib.db.DataManager.UpdatedCallBack
    public void onDataUpdateFail(int i) {
        Logit.i("VoiceMsgActivity", "======onAsrDataUpdateFail===:");
    }
}
