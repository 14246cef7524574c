/*
 * Watches system audio recording configuration changes so AvatarActivity's speech recognition can
 * react when another app records at the same time. Each accepted callback may stop playing TTS,
 * then stops recognition, resets the record icon and shows a conflict toast naming the other app,
 * or a generic label when no name is known. It shares the activity's lastActionTime,
 * isRecordAfterTts and backRecordingAppName fields with the activity.
 */
package com.vivo.accessibility.hear.activity;

import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;
import android.text.TextUtils;
import android.widget.Toast;

import app.util.StringUtil;

import com.vivo.accessibility.hear.R;
import com.vivo.accessibility.lib.util.CollectionUtils;
import com.vivo.accessibility.lib.util.Logit;
import com.vivo.accessibility.lib.util.VivoUtil;

import java.util.List;

    public class AvatarRecordingCallback extends AudioManager.AudioRecordingCallback {

        public final AvatarActivity activity;

        public AvatarRecordingCallback(AvatarActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onRecordingConfigChanged(List<AudioRecordingConfiguration> configs) {
            super.onRecordingConfigChanged(configs);
            // lastActionTime is measured in wall-clock milliseconds and is shared with the
            // activity.
            long nowTime = System.currentTimeMillis();
            // Ignore callbacks arriving less than 300 ms after the previous one
            if (nowTime - activity.lastActionTime >= 300) {
                activity.lastActionTime = System.currentTimeMillis();
                if (!CollectionUtils.isEmpty(configs)) {
                    Logit.d("Rookieek-AvatarActivity", StringUtil.newBuilder("other app is recording app is recording ").append(configs.size()).toString());
                    // TTS is stopped as an automatic interrupt only while recognition is not idle.
                    if (activity.ttsPlayerController != null && activity.ttsPlayerController.ttsIsSpeaking()
                            && (activity.voiceController != null && !activity.voiceController
                            .isRecognizeIdle())) {
                        // The end entity is filled with the interrupt reason, code, result and
                        // type before stopTts is called.
                        activity.ttsEndEntity.setReason("1");
                        activity.ttsEndEntity.setErrorCode(1);
                        activity.ttsEndEntity.setResult("interrupt");
                        activity.ttsEndEntity.setInterruptType("auto");
                        activity.stopTts(null);
                    }

                    Logit.d("Rookieek-AvatarActivity", StringUtil.newBuilder("isBackRecording: ").append(AvatarActivity.isBackRecording(activity))
                            .append(", mIsUserNeedStart: ").append(activity.isRecordAfterTts).toString());
                    // A background recording takes priority; in that case the more-than-one-config
                    // check below is skipped.
                    if (AvatarActivity.isBackRecording(activity)) {
                        // While isRecordAfterTts is set, the conflict is ignored for this one
                        // callback, because the flag is cleared below.
                        if (!activity.isRecordAfterTts) {
                            // The reason strings are passed through unchanged to the activity's
                            // stop method.
                            activity.stopRecognizeWithReason("异常退出", "4");
                            if (activity.recordIconView != null) {
                                activity.recordIconView.setRecordState(1, false);
                            }

                            String appName = activity.backRecordingAppName;
                            // backRecordingAppName may be empty or null, so a string resource is
                            // used instead in the toast.
                            if (TextUtils.isEmpty(appName)) {
                                appName = activity.getString(R.string.hear_other_record_tip);
                            }

                            Toast.makeText(activity, activity.getString(R.string.hear_record_conflict_tip, appName), Toast.LENGTH_SHORT).show();
                        }
                    } else if (configs.size() > 1 && !VivoUtil.isVivoPhone() && activity.voiceController != null
                            && !activity.voiceController.isRecognizeIdle() && !activity.isRecordAfterTts) {
                        activity.stopRecognizeWithReason("异常退出", "4");
                        if (activity.recordIconView != null) {
                            activity.recordIconView.setRecordState(1, false);
                        }

                        String appName = activity.backRecordingAppName;
                        if (TextUtils.isEmpty(appName)) {
                            appName = activity.getString(R.string.hear_other_record_tip);
                        }
                        Toast.makeText(activity, activity.getString(R.string.hear_record_conflict_tip, appName), Toast.LENGTH_SHORT).show();
                    }
                }
                // Cleared after every accepted callback, even when configs is empty, so the flag
                // shields only one callback.
                activity.isRecordAfterTts = false;
            } else {
                // Ignored callbacks also move lastActionTime forward, so a steady burst stays
                // ignored: handled at 1000 ms, then calls at 1200 and 1400 are both dropped, since
                // each is under 300 ms after the one before.
                activity.lastActionTime = System.currentTimeMillis();
            }

        }
    }
