package com.vivo.accessibility.hear.activity;

import android.media.AudioManager;
import android.media.AudioPlaybackConfiguration;

import java.util.List;

    public class AvatarActivity$28 extends AudioManager.AudioPlaybackCallback {

        public final AvatarActivity activity;

        public AvatarActivity$28(AvatarActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onPlaybackConfigChanged(List<AudioPlaybackConfiguration> configs) {
            if (activity.mainHandler != null) {
                if (activity.pendingRunnable != null) {
                    activity.mainHandler.removeCallbacks(activity.pendingRunnable);
                }

                activity.mainHandler.postDelayed(activity.pendingRunnable, 200L);
            }

        }
    }
