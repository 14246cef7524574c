/*
 * Recolours one button of the activity's alert dialog as it is shown, and only when
 * RomVersionUtil.isRom13() is true; activity.alertDialog must already hold the dialog being shown,
 * since getButton is called on that field.
 */
package com.vivo.accessibility.hear.activity;

import android.content.DialogInterface;

import com.vivo.accessibility.hear.R;
import com.vivo.accessibility.lib.util.RomVersionUtil;

public class VoiceMsgActivity$11 implements DialogInterface.OnShowListener {
    public final VoiceMsgActivity activity;

    public VoiceMsgActivity$11(VoiceMsgActivity voiceMsgActivity) {
        this.activity = voiceMsgActivity;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public void onShow(DialogInterface dialogInterface) {
        if (RomVersionUtil.isRom13()) {
            activity.alertDialog.getButton(-2).setTextColor(activity.getResources().getColorStateList(R.color.vigour_alert_dialog_btn_text_cancel, null));
        }
    }
}
