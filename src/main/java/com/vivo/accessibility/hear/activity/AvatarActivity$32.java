package com.vivo.accessibility.hear.activity;

import android.content.DialogInterface;

    public class AvatarActivity$32 implements DialogInterface.OnClickListener {

        public final AvatarActivity activity;

        public AvatarActivity$32(AvatarActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (activity.longClickedMessage != null && activity.messageModel != null) {
                activity.messageModel.delMsg(activity.longClickedMessage, new AvatarActivity$33(activity));
            }

            activity.deleteDialog.dismiss();
        }
    }
