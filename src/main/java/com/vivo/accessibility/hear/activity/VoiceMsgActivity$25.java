/*
 * Click handler for the settings dialog: it opens the system Settings screen via
 * Settings.ACTION_SETTINGS from the activity and then dismisses activity.settingsDialog, whatever
 * button index is reported.
 */
package com.vivo.accessibility.hear.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

public class VoiceMsgActivity$25 implements DialogInterface.OnClickListener {
    public final VoiceMsgActivity activity;

    public VoiceMsgActivity$25(VoiceMsgActivity voiceMsgActivity) {
        this.activity = voiceMsgActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        intent.setFlags(268435456);
        activity.startActivity(intent);
        activity.settingsDialog.dismiss();
    }
}
