/*
 * Handles taps on the record icon: it debounces them, checks the privacy dialog and microphone
 * permission, then toggles recognition on AvatarActivity. Before recognition starts on a mobile
 * data connection, it shows a one-time data-usage reminder that is stored in shared preferences.
 */
package com.vivo.accessibility.hear.activity;

import android.widget.Toast;

import com.vivo.accessibility.hear.R;
import com.vivo.accessibility.hear.ui.AvatarRecordIconView;
import com.vivo.accessibility.lib.util.Logit;
import com.vivo.accessibility.lib.util.NetworkClass;
import com.vivo.accessibility.lib.util.PermissionUtil;
import com.vivo.accessibility.lib.util.SPUtils;

    public class RecordIconViewListener implements AvatarRecordIconView.OnRecordViewListener {

        public final AvatarActivity activity;

        public RecordIconViewListener(AvatarActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onStateChanged() {
            Logit.d("Rookieek-AvatarActivity", "onStateChanged!");
            // The tap time is always recorded, but reverseClickTime moves only after a start or
            // stop. With an action at 5000 ms, a tap at 5600 ms (a 600 ms gap) is ignored and a
            // tap at 6200 ms is accepted.
            activity.lastReverseClickTime = System.currentTimeMillis();
            if (Math.abs(activity.lastReverseClickTime - activity.reverseClickTime) > 1000L) {
                // If the privacy dialog check returns false, the tap is consumed without starting
                // or stopping anything.
                if (!activity.checkShowPrivacyDialog(true, activity.recordIconView)) {
                    return false;
                }

                if (!PermissionUtil.hasRecordingPermission()) {
                    // The result comes back through the activity's permission callback with
                    // request code 101; reverseClickTime is not updated here, so the next tap is
                    // not debounced.
                    activity.requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, 101);
                } else {
                    if (activity.isRecording) {
                        activity.stopRecognizeWithReason("手动退出", "");
                    } else {
                        // Remind once about mobile data usage
                        if (NetworkClass.getConnectionType() == 1
                                && !(Boolean) SPUtils.get("sp_avatar_show_network_reminder", false)) {
                            Toast.makeText(activity, activity.getString(R.string.hear_avatar_network_remind), Toast.LENGTH_SHORT).show();
                            SPUtils.putApply("sp_avatar_show_network_reminder", true);
                        }
                        activity.startRecognize();
                    }

                    activity.reverseClickTime = System.currentTimeMillis();
                }
            }

            // Every path returns false.
            return false;
        }
    }
