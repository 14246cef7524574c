/*
 * Confirms deleting the long-pressed message through the message model, with DeleteMsgCallback
 * updating the list afterwards.
 */
package com.vivo.accessibility.hear.activity;

import android.content.DialogInterface;

    public class DeleteMsgDialogListener implements DialogInterface.OnClickListener {

        public final AvatarActivity activity;

        public DeleteMsgDialogListener(AvatarActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (activity.longClickMsg != null && activity.messageModel != null) {
                activity.messageModel.delMsg(activity.longClickMsg, new DeleteMsgCallback(activity));
            }

            // The dialog closes even when no message or model is set, so the deletion is simply
            // skipped.
            activity.deleteConfirmDialog.dismiss();
        }
    }
