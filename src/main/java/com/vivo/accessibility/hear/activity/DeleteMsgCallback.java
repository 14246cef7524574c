/*
 * Handles the result of deleting the long-pressed message: a positive count removes it from the
 * message adapter, while a failed delete changes nothing.
 */
package com.vivo.accessibility.hear.activity;

import com.vivo.accessibility.lib.db.DataManager;

    public class DeleteMsgCallback implements DataManager.DeletedCallBack {

        public final AvatarActivity activity;

        public DeleteMsgCallback(AvatarActivity activity) {
            this.activity = activity;
        }

        @Override
        public <T> void onDataDeleted(T data) {
            // The result is unboxed as an Integer count.
            if (activity.msgAdapter != null && (Integer) data > 0) {
                activity.msgAdapter.notifyRemovedMsg(activity.longClickMsg);
            }

        }

        @Override
        public void onDataDeleteFail() {
        }
    }
