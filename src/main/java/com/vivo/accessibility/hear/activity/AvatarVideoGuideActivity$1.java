package com.vivo.accessibility.hear.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.util.StringUtil;

import com.vivo.accessibility.lib.util.Logit;

/**
 * Runs on the main looper. It only reads and changes views of the owning activity.
 */
public class AvatarVideoGuideActivity$1 extends Handler {
    public final AvatarVideoGuideActivity activity;

    public AvatarVideoGuideActivity$1(AvatarVideoGuideActivity avatarVideoGuideActivity, Looper looper) {
        super(looper);
        this.activity = avatarVideoGuideActivity;
    }

    @Override // android.os.Handler
    public void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            case 1001:
                if (this.activity.playController != null) {
                    this.activity.playController.setVisibility(0);
                    return;
                }
                return;
            case 1002:
                if (this.activity.playController != null) {
                    this.activity.playController.setVisibility(8);
                    return;
                }
                return;
            case 1003:
                long duration = this.activity.videoView.getDuration();
                long currentPosition = this.activity.videoView.getCurrentPosition();
                Logit.d("Rookieek-AvatarVideoGuideActivity", StringUtil.newBuilder("updateProgress,  duration: ").append(this.activity.videoView.getDuration()).append(", position: ").append(this.activity.videoView.getCurrentPosition()).toString());
                if (this.activity.seekBar != null && !this.activity.seeking) {
                    // Converts position to per-mille. Example: 12,000 ms of 48,000 ms gives 250.
                    this.activity.seekBar.setProgress(currentPosition * 1000L / duration);
                    if (this.activity.videoView.isPlaying()) {
                        // Adds 1000 ms per tick while playing, so playDuration counts ticks rather
                        // than measured time.
                        this.activity.playDuration += 1000L;
                    }
                }
                // Removing before re-posting keeps at most one tick pending, even if 1003 was also
                // sent from elsewhere.
                this.activity.handler.removeMessages(1003);
                if (!this.activity.isFinishing()) {
                    this.activity.handler.sendEmptyMessageDelayed(1003, 1000L);
                }
                return;
            default:
                return;
        }
    }
}
