/*
 * Debounces playback-configuration changes: each callback cancels the pending task and posts a new
 * one that passes the latest list to VoiceMsgActivity.handlePlaybackConfigs after 200 ms, so only
 * the last change of a burst is handled.
 */
package com.vivo.accessibility.hear.activity;

import android.media.AudioManager;
import android.media.AudioPlaybackConfiguration;
import android.os.Handler;

import java.util.List;

public class VoiceMsgActivity$19 extends AudioManager.AudioPlaybackCallback {
    public final VoiceMsgActivity activity;

    public VoiceMsgActivity$19(VoiceMsgActivity voiceMsgActivity) {
        this.activity = voiceMsgActivity;
    }

    @Override // android.media.AudioManager.AudioPlaybackCallback
    public void onPlaybackConfigChanged(List<AudioPlaybackConfiguration> list) {
        VoiceMsgActivity voiceMsgActivity = activity;
        Handler handler = voiceMsgActivity.handler;
        if (handler == null) {
            return;
        }
        // Kept in activity.playbackRunnable so the next callback can cancel it; with changes at 0,
        // 100 and 250 ms, only the 250 ms list is handled, at 450 ms.
        Runnable runnable = voiceMsgActivity.playbackRunnable;
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
        voiceMsgActivity.playbackRunnable = () -> VoiceMsgActivity.handlePlaybackConfigs(this.activity, list);
        VoiceMsgActivity voiceMsgActivity2 = activity;
        voiceMsgActivity2.handler.postDelayed(voiceMsgActivity2.playbackRunnable, 200L);
    }
}
