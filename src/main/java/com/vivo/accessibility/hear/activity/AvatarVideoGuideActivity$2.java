package com.vivo.accessibility.hear.activity;

import android.media.MediaPlayer;

public class AvatarVideoGuideActivity$2 implements MediaPlayer.OnPreparedListener {
    public final AvatarVideoGuideActivity activity;

    public AvatarVideoGuideActivity$2(AvatarVideoGuideActivity avatarVideoGuideActivity) {
        this.activity = avatarVideoGuideActivity;
    }

    @Override // android.media.MediaPlayer.OnPreparedListener
    public void onPrepared(MediaPlayer mediaPlayer) {
        // The info listener is set only once preparation finishes. Returning true marks every info
        // event as handled.
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override // android.media.MediaPlayer.OnInfoListener
            public boolean onInfo(MediaPlayer mediaPlayer2, int i, int i2) {
                // 3: first video frame rendered
                if (i == 3) {
                    AvatarVideoGuideActivity$2.this.activity.videoBackground.setVisibility(8);
                }
                return true;
            }
        });
    }
}
