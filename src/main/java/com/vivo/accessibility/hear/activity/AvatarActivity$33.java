package com.vivo.accessibility.hear.activity;

import com.vivo.accessibility.lib.db.DataManager;

    public class AvatarActivity$33 implements DataManager.DeletedCallBack {

        public final AvatarActivity activity;

        public AvatarActivity$33(AvatarActivity activity) {
            this.activity = activity;
        }

        @Override
        public <T> void onDataDeleted(T data) {
            if (activity.msgAdapter != null && (Integer) data > 0) {
                activity.msgAdapter.notifyRemovedMsg(activity.longClickedMessage);
            }

        }

        @Override
        public void onDataDeleteFail() {
        }
    }
