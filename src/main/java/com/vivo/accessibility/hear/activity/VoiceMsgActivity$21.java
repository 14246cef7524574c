/*
 * Handles the result of deleting a single message: when the deleted count passed as t is positive
 * and the adapter exists, the adapter is told that activity.removedMsg is gone and a delete trace
 * event is reported; failures are ignored.
 */
package com.vivo.accessibility.hear.activity;

import com.vivo.accessibility.hear.util.FlavorUtil;
import com.vivo.accessibility.lib.db.DataManager;
import com.vivo.accessibility.lib.vcode.VCodeReportUtil;

public class VoiceMsgActivity$21 implements DataManager.DeletedCallBack {
    public final VoiceMsgActivity activity;

    public VoiceMsgActivity$21(VoiceMsgActivity voiceMsgActivity) {
        this.activity = voiceMsgActivity;
    }

    @Override // com.vivo.accessibility.lib.db.DataManager.DeletedCallBack
    public <T> void onDataDeleted(T t) {
        // t is cast to Integer, so DataManager must deliver a count here; zero rows deleted leaves
        // the list unchanged.
        if (activity.msgAdapter == null || ((Integer) t).intValue() <= 0) {
            return;
        }
        activity.msgAdapter.notifyRemovedMsg(activity.removedMsg);
        // false marks a single delete, whereas the multi-select delete path passes true.
        VCodeReportUtil.getInstance().reportTraceEvent(0, "A678|1|8|10", activity.buildReportParams("delete", false), FlavorUtil.isFlavorVivo());
    }

    @Override // com.vivo.accessibility.lib.db.DataManager.DeletedCallBack
    public void onDataDeleteFail() {
    }
}
