/*
 * Reacts to changes in the device's audio recordings while this activity is listening or speaking.
 * After a 300 ms debounce, a non-empty change first stops text-to-speech if it is speaking while
 * recognition is busy. Then, if recognition is busy, it looks for a recording app other than this
 * package and, if one is found, stops recognition and shows a conflict toast naming it. The flag
 * skipRecordConflict suppresses that stop and toast for one processed callback and is cleared at
 * the end of each processed callback.
 */
package com.vivo.accessibility.hear.activity;

import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;
import android.text.TextUtils;

import app.util.StringUtil;

import com.vivo.accessibility.asr.tts.BaseTtsPlayerController;
import com.vivo.accessibility.hear.R;
import com.vivo.accessibility.hear.listener.ListenerVoiceController;
import com.vivo.accessibility.hear.util.ToastUtils;
import com.vivo.accessibility.lib.util.CollectionUtils;
import com.vivo.accessibility.lib.util.Logit;
import com.vivo.accessibility.lib.util.VivoUtil;

import java.util.List;

public class VoiceMsgActivity$18 extends AudioManager.AudioRecordingCallback {
    public final VoiceMsgActivity activity;

    public VoiceMsgActivity$18(VoiceMsgActivity voiceMsgActivity) {
        activity = voiceMsgActivity;
    }

    @Override // android.media.AudioManager.AudioRecordingCallback
    public void onRecordingConfigChanged(List<AudioRecordingConfiguration> configs) {
        super.onRecordingConfigChanged(configs);
        long currentTimeMillis = System.currentTimeMillis();
        VoiceMsgActivity voiceMsgActivity = activity;
        // Callbacks arriving within 300 ms of the previous one are ignored
        if (currentTimeMillis - voiceMsgActivity.lastRecordingChangeTime < 300L) {
            // The timestamp moves even when a callback is dropped, so a steady stream stays
            // dropped: callbacks at 0, 250 and 500 ms leave only the first handled, since 500 is
            // compared with 250.
            voiceMsgActivity.lastRecordingChangeTime = System.currentTimeMillis();
            return;
        }
        voiceMsgActivity.lastRecordingChangeTime = System.currentTimeMillis();
        // Labeled block so that a detected conflict can jump past the fallback check below,
        // straight to the flag reset.
        conflictCheck:
        if (!CollectionUtils.isEmpty(configs)) {
            Logit.d("VoiceMsgActivity", StringUtil.newBuilder("other app is recording app is recording ").append(configs.size()).toString());
            BaseTtsPlayerController ttsController = activity.ttsController;
            if (ttsController != null && ttsController.ttsIsSpeaking()) {
                ListenerVoiceController speakingController = activity.voiceController;
                // A null controller counts as busy here, so TTS is stopped with an automatic
                // interruption recorded in interruptEntity before stopTts.
                if (speakingController == null || !speakingController.isRecognizeIdle()) {
                    activity.interruptEntity.setReason("1");
                    activity.interruptEntity.setErrorCode(1);
                    activity.interruptEntity.setResult("interrupt");
                    activity.interruptEntity.setInterruptType("auto");
                    activity.stopTts(null);
                }
            }
            ListenerVoiceController voiceController = activity.voiceController;
            if (voiceController != null && !voiceController.isRecognizeIdle()) {
                String recordingPackage = "";
                activity.recordingAppLabel = "";
                // Queries the live recording list from AudioManager rather than relying on
                // configs, and caches the manager on the activity.
                List<AudioRecordingConfiguration> activeConfigs = (activity.audioManager = activity.getAudioManager()).getActiveRecordingConfigurations();
                boolean otherAppRecording = (activeConfigs != null ? activeConfigs.size() : 0) > 0;
                if (otherAppRecording) {
                    PackageManager packageManager = activity.getPackageManager();
                    for (AudioRecordingConfiguration configuration : activeConfigs) {
                        String packageName;
                        // A null entry yields an empty name, which is not this package, so the
                        // loop stops there and the empty result later reads as no conflict.
                        if (configuration == null) {
                            packageName = "";
                        } else {
                            packageName = (packageManager == null ? activity.getPackageManager() : packageManager)
                                    .getNameForUid((activity.audioManager = activity.getAudioManager()).getClientUid(configuration));
                        }
                        // The first recorder that is not this app itself is the conflicting one
                        if (!"com.vivo.accessibility.avatar".equals(packageName)) {
                            recordingPackage = packageName;
                            break;
                        }
                    }
                    // Recomputed from the found package: active recordings made only by this app
                    // give an empty name and therefore no conflict.
                    otherAppRecording = !TextUtils.isEmpty(recordingPackage);
                    if (otherAppRecording) {
                        try {
                            // A missing package leaves the label empty, and the toast then falls
                            // back to the generic hear_other_record_tip text.
                            activity.recordingAppLabel = packageManager.getApplicationLabel(packageManager.getApplicationInfo(recordingPackage, 128)).toString();
                        } catch (PackageManager.NameNotFoundException e) {
                            Logit.e("VoiceMsgActivity", e.getMessage());
                        }
                    }
                }
                if (otherAppRecording) {
                    if (!activity.skipRecordConflict) {
                        // Reason "4" is passed to stopRecognize; refreshRecordState then updates
                        // the recording UI before the toast.
                        activity.stopRecognize("4");
                        activity.refreshRecordState();
                        String appLabel = activity.recordingAppLabel;
                        String name = TextUtils.isEmpty(appLabel) ? activity.getString(R.string.hear_other_record_tip) : appLabel;
                        ToastUtils.showToast(activity.getString(R.string.hear_record_conflict_tip, name), 0);
                    }
                    break conflictCheck;
                }
            }
            // Fallback used when no other package was found: where VivoUtil.isVivoPhone() is
            // false, more than one recording in configs while recognition runs counts as a
            // conflict, and the label may then be empty.
            if (configs.size() > 1 && !VivoUtil.isVivoPhone()) {
                ListenerVoiceController recordingController = activity.voiceController;
                if (recordingController != null && !recordingController.isRecognizeIdle()) {
                    if (!activity.skipRecordConflict) {
                        activity.stopRecognize("4");
                        activity.refreshRecordState();
                        String appLabel = activity.recordingAppLabel;
                        String name = TextUtils.isEmpty(appLabel) ? activity.getString(R.string.hear_other_record_tip) : appLabel;
                        ToastUtils.showToast(activity.getString(R.string.hear_record_conflict_tip, name), 0);
                    }
                }
            }
        }
        // Reached after every processed callback, including an empty list, so a skip request
        // covers at most one callback.
        activity.skipRecordConflict = false;
    }
}
