/*
 * Debounces audio playback changes: each one cancels the pending check and posts
 * checkOtherPlayback 200 ms later, so changes at 0, 100 and 150 ms yield one check at 350 ms.
 */
package com.vivo.accessibility.hear.activity;

import android.media.AudioManager;
import android.media.AudioPlaybackConfiguration;

import java.util.List;

    public class AvatarPlaybackCallback extends AudioManager.AudioPlaybackCallback {

        public final AvatarActivity activity;

        public AvatarPlaybackCallback(AvatarActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onPlaybackConfigChanged(List<AudioPlaybackConfiguration> configs) {
            if (activity.mainHandler != null) {
                if (activity.pendingRunnable != null) {
                    activity.mainHandler.removeCallbacks(activity.pendingRunnable);
                }

                // Stored so the next change can remove this exact runnable instance.
                activity.pendingRunnable = activity::checkOtherPlayback;
                activity.mainHandler.postDelayed(activity.pendingRunnable, 200L);
            }

        }
    }
