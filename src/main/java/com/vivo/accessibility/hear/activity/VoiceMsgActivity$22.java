/*
 * Handles the result of deleting the checked messages in multi-select: on a positive deleted count
 * it removes the checked messages from the adapter, refreshes the selection bar from what is still
 * checked, and reports a delete trace event marked as a multi-delete.
 */
package com.vivo.accessibility.hear.activity;

import com.vivo.accessibility.hear.ui.VoiceMsgRecyclerAdapter;
import com.vivo.accessibility.hear.util.FlavorUtil;
import com.vivo.accessibility.lib.db.DataManager;
import com.vivo.accessibility.lib.util.CollectionUtils;
import com.vivo.accessibility.lib.util.Logit;
import com.vivo.accessibility.lib.vcode.VCodeReportUtil;

import java.util.List;

public class VoiceMsgActivity$22 implements DataManager.DeletedCallBack {
    /**
     * The list handed to the delete call; here it is only read for its size in the log line.
     */
    public final List messages;
    public final VoiceMsgActivity activity;

    public VoiceMsgActivity$22(VoiceMsgActivity voiceMsgActivity, List list) {
        this.activity = voiceMsgActivity;
        this.messages = list;
    }

    @Override // com.vivo.accessibility.lib.db.DataManager.DeletedCallBack
    public <T> void onDataDeleted(T t) {
        Logit.i("VoiceMsgActivity", "multiDel:" + t + " msgSize:" + this.messages.size());
        // t must be an Integer count; zero or a missing adapter leaves the list and selection bar
        // untouched.
        if (this.activity.msgAdapter == null || ((Integer) t).intValue() <= 0) {
            return;
        }
        this.activity.msgAdapter.notifyRemovedCheckMsgs();
        VoiceMsgRecyclerAdapter msgAdapter = activity.msgAdapter;
        // Read after notifyRemovedCheckMsgs so the bar reflects the checked set left after
        // removal; a null adapter or null list counts as nothing checked.
        boolean hasCheckedMsgs = !CollectionUtils.isEmpty(msgAdapter != null ? msgAdapter.getmCheckedMsgs() : null);
        activity.selectBar.updateSelect(hasCheckedMsgs);
        VCodeReportUtil.getInstance().reportTraceEvent(0, "A678|1|8|10", activity.buildReportParams("delete", true), FlavorUtil.isFlavorVivo());
    }

    @Override // com.vivo.accessibility.lib.db.DataManager.DeletedCallBack
    public void onDataDeleteFail() {
        Logit.i("VoiceMsgActivity", "multiDelFail");
    }
}
