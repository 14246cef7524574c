/*
 * Dialog click handler that passes the confirmation to VoiceMsgActivity.onDialogConfirmed for the
 * stored activity, whichever button it is attached to.
 */
package com.vivo.accessibility.hear.activity;

import android.content.DialogInterface;

public class VoiceMsgActivity$27 implements DialogInterface.OnClickListener {
    public final VoiceMsgActivity activity;

    public VoiceMsgActivity$27(VoiceMsgActivity voiceMsgActivity) {
        this.activity = voiceMsgActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        VoiceMsgActivity.onDialogConfirmed(activity);
    }
}
