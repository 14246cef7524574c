/*
 * Plays a bundled guide video in a VideoView with a controller that appears and hides, a seek bar
 * on a 0 to 1000 scale, and a position label. A PlayerHandler on the main looper drives the
 * controller: 1001 shows it, 1002 hides it and 1003 is a once-per-second tick that moves the seek
 * bar and counts played time. Click and seek callbacks pause or resume the video and reschedule
 * these messages, usually showing the controller and posting a 1002 two seconds later so it hides
 * by itself. On exit, the played time and whether the end was reached are reported as trace
 * events.
 */
package com.vivo.accessibility.hear.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.StringUtil;

import com.vivo.accessibility.hear.R;
import com.vivo.accessibility.hear.ui.video.ShadowThumbSeekBar;
import com.vivo.accessibility.hear.util.FlavorUtil;
import com.vivo.accessibility.lib.util.FontsUtil;
import com.vivo.accessibility.lib.util.Logit;
import com.vivo.accessibility.lib.util.NightModeUtil;
import com.vivo.accessibility.lib.vcode.VCodeReportUtil;

import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;

public class AvatarVideoGuideActivity extends AppCompatActivity implements View.OnClickListener, ShadowThumbSeekBar.OnSeekBarChangeListener {
    /**
     * Milliseconds of playback. It grows by 1000 on each tick that finds the video playing, so it
     * approximates watched time in whole seconds.
     */
    public long playDuration = 0L;
    public ShadowThumbSeekBar seekBar;
    public VideoView videoView;
    public View videoBackground;
    public Handler handler;
    public View playController;
    public TextView currentPositionText;
    public View playButton;
    public StringBuilder formatBuilder;
    public Formatter formatter;
    /**
     * True while the user drags the seek bar; ticks then leave the bar alone, and progress changes
     * seek the video instead.
     */
    public volatile boolean seeking = false;
    /**
     * Set once the position comes within one second of the end; it is reported on exit.
     */
    public boolean playedAll = false;
    /**
     * Guards setVideoURI so the video source is set only on the first resume.
     */
    public boolean uriSet = false;
    public TextView titleText;
    public ImageView exitButton;

    public final String formatTime(long j) {
        // Rounds milliseconds to the nearest second, then splits out hours, minutes and seconds.
        // For 3,725,400 ms: 3,725 s gives 1:02:05. For 65,499 ms: 65 s gives 01:05, because the
        // hour is left out when it is zero.
        long j2 = (j + 500) / 1000;
        long j3 = j2 % 60;
        long j4 = (j2 / 60) % 60;
        long j5 = j2 / 3600;
        // The formatter writes into formatBuilder and its toString returns the whole buffer, so
        // the buffer must be cleared first or earlier results would be prepended.
        this.formatBuilder.setLength(0);
        return j5 > 0 ? this.formatter.format("%d:%02d:%02d", Long.valueOf(j5), Long.valueOf(j4), Long.valueOf(j3)).toString() : this.formatter.format("%02d:%02d", Long.valueOf(j4), Long.valueOf(j3)).toString();
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        int id = view.getId();
        // Exit sends two trace events, first the intent's type with the exit operation and then
        // the play statistics, before closing the screen.
        if (id == R.id.avatar_video_guide_exit_btn) {
            String stringExtra = getIntent().getStringExtra("type");
            Logit.d("Rookieek-AvatarVideoGuideActivity", StringUtil.joinThreeStrings("click exit btn, type: ", stringExtra, ", mAllPlayDuration: ").append(this.playDuration).toString());
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("type", stringExtra);
            hashMap.put("operation", "exit");
            VCodeReportUtil.getInstance().reportTraceEvent(2, "A678|10048", hashMap, FlavorUtil.isFlavorVivo());
            HashMap<String, String> hashMap2 = new HashMap<>();
            hashMap2.put("is_play_all", String.valueOf(this.playedAll));
            hashMap2.put("play_duration", String.valueOf(this.playDuration));
            VCodeReportUtil.getInstance().reportTraceEvent(2, "A678|10049", hashMap2, FlavorUtil.isFlavorVivo());
            finish();
        } else if (id != R.id.video_play_controller && id != R.id.avatar_guide_video_view) {
            if (id == R.id.btn_play) {
                Logit.d("Rookieek-AvatarVideoGuideActivity", StringUtil.newBuilder("click video play or pause btn, isplaying: ").append(this.videoView.isPlaying()).toString());
                // Pausing shows the controller and cancels any pending hide, so it stays on screen
                // while the video is paused.
                if (this.videoView.isPlaying()) {
                    this.playButton.setSelected(false);
                    this.videoView.pause();
                    this.handler.removeMessages(1002);
                    this.handler.sendEmptyMessage(1001);
                    return;
                }
                // Resuming restarts the tick at once instead of waiting a second, shows the
                // controller and schedules it to hide after 2 seconds.
                this.playButton.setSelected(true);
                this.videoView.start();
                this.handler.removeMessages(1003);
                this.handler.sendEmptyMessage(1003);
                this.handler.removeMessages(1002);
                this.handler.sendEmptyMessage(1001);
                this.handler.sendEmptyMessageDelayed(1002, 2000L);
            }
        } else {
            Logit.d("Rookieek-AvatarVideoGuideActivity", "click video view");
            // A tap toggles the controller. If it is visible it hides at once; otherwise it
            // appears and hides again after 2 seconds, with any earlier pending hide removed so
            // the timer starts over.
            if (this.playController.getVisibility() == View.VISIBLE) {
                this.handler.removeMessages(1002);
                this.handler.sendEmptyMessage(1002);
                return;
            }
            this.handler.removeMessages(1002);
            this.handler.sendEmptyMessage(1001);
            this.handler.sendEmptyMessageDelayed(1002, 2000L);
        }
    }

    @Override // androidx.fragment.app.FragmentActivity, androidx.activity.ComponentActivity, androidx.core.app.ComponentActivity, android.app.Activity
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (!FlavorUtil.isFlavorVivo()) {
            getWindow().setNavigationBarColor(getColor(R.color.hear_voice_msg_navigation_color));
        }
        if (NightModeUtil.isNightMode() && FlavorUtil.isFlavorVivo()) {
            getWindow().getDecorView().setSystemUiVisibility(0);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(8192);
        }
        // setTheme and requestWindowFeature come before setContentView; Android applies window
        // features only if they are requested before the content is set.
        setTheme(R.style.Hear_VigourTheme);
        requestWindowFeature(1);
        getWindow().setStatusBarColor(getColor(R.color.hear_feed_back_status_bar_color));
        setContentView(R.layout.activity_avatar_video_guide);
        // The handler exists before onResume and the listeners registered below post to it.
        this.handler = new PlayerHandler(this, getMainLooper());
        this.formatBuilder = new StringBuilder();
        this.formatter = new Formatter(this.formatBuilder, Locale.getDefault());
        this.titleText = (TextView) findViewById(R.id.avatar_video_guide_title);
        this.titleText.setTypeface(FontsUtil.setHanYiTypeface(75, 0));
        this.exitButton = (ImageView) findViewById(R.id.avatar_video_guide_exit_btn);
        this.exitButton.setOnClickListener(this);
        this.videoView = (VideoView) findViewById(R.id.avatar_guide_video_view);
        this.videoBackground = findViewById(R.id.video_background);
        // The background cover stays visible until the player reports the first rendered frame.
        this.videoBackground.setVisibility(View.VISIBLE);
        this.videoView.setKeepScreenOn(true);
        this.videoView.setOnClickListener(this);
        this.videoView.setOnPreparedListener(new VideoPreparedListener(this));
        this.playController = findViewById(R.id.video_play_controller);
        this.playController.setOnClickListener(this);
        this.playButton = this.playController.findViewById(R.id.btn_play);
        this.playButton.setOnClickListener(this);
        this.currentPositionText = (TextView) this.playController.findViewById(R.id.current_play_position);
        this.seekBar = (ShadowThumbSeekBar) this.playController.findViewById(R.id.shadowThumbSeekBar);
        this.seekBar.addOnSeekBarChangeListener(this);
        // Progress is kept per mille of the duration, so 1000 means the end of the video.
        this.seekBar.setMax(1000.0f);
        this.playedAll = false;
        this.playDuration = 0L;
    }

    @Override // com.vivo.accessibility.hear.ui.video.ShadowThumbSeekBar.OnSeekBarChangeListener
    public void onProgressChanged(float progress) {
        long duration = this.videoView.getDuration();
        long currentPosition = this.videoView.getCurrentPosition();
        // Only a user drag moves the video. A progress p maps to p × duration / 1000 ms, so p =
        // 250 on an 80,000 ms video seeks to 20,000 ms.
        if (this.videoView != null && this.seeking) {
            this.videoView.seekTo((int) ((this.seekBar.getProgress() * duration) / 1000.0f));
        }
        // Less than one second remaining counts as finished: the play button shows paused, the
        // controller is shown with its hide cancelled, ticks stop and playedAll is set.
        if (duration - currentPosition < 1000) {
            Logit.d("Rookieek-AvatarVideoGuideActivity", "PLAY OVER");
            this.playButton.setSelected(false);
            this.handler.removeMessages(1002);
            this.handler.sendEmptyMessage(1001);
            this.handler.removeMessages(1003);
            this.playedAll = true;
        }
        Logit.d("Rookieek-AvatarVideoGuideActivity", StringUtil.newBuilder("onProgressChanged progress: ").append((int) ((this.seekBar.getProgress() * duration) / 1000.0f)).append(", duration: ").append(this.videoView.getDuration()).append(", position: ").append(this.videoView.getCurrentPosition()).toString());
        TextView textView = this.currentPositionText;
        if (textView != null) {
            // Shows position and length together, for example 01:05/02:00.
            textView.setText(formatTime(currentPosition) + "/" + formatTime(duration));
        }
    }

    @Override // androidx.fragment.app.FragmentActivity, android.app.Activity
    public void onResume() {
        super.onResume();
        VideoView videoView = this.videoView;
        // Playback setup runs on every resume while the video view is visible, and shows the cover
        // again until a frame renders.
        if (videoView != null && videoView.getVisibility() == View.VISIBLE) {
            this.videoBackground.setVisibility(View.VISIBLE);
            if (!this.uriSet) {
                this.uriSet = true;
                Logit.d("Rookieek-AvatarVideoGuideActivity", "set uri");
                this.videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.test));
            }
            this.videoView.start();
            this.playButton.setSelected(true);
            // The bar restarts at 0, the first tick is posted after one second, and the controller
            // is hidden at once.
            this.seekBar.setProgress(0.0f);
            this.handler.removeMessages(1003);
            this.handler.sendEmptyMessageDelayed(1003, 1000L);
            this.handler.removeMessages(1002);
            this.handler.sendEmptyMessage(1002);
        }
    }

    @Override // com.vivo.accessibility.hear.ui.video.ShadowThumbSeekBar.OnSeekBarChangeListener
    public void onStartTrackingTouch(ShadowThumbSeekBar shadowThumbSeekBar) {
        if (this.videoView != null) {
            Logit.d("Rookieek-AvatarVideoGuideActivity", "onStartTrackingTouch");
            // Setting seeking keeps ticks from overwriting the dragged position. Playback pauses,
            // the position label appears, and the controller is shown with its auto-hide cancelled
            // for the whole drag.
            this.seeking = true;
            this.playButton.setSelected(false);
            this.videoView.pause();
            this.currentPositionText.setVisibility(View.VISIBLE);
            this.handler.removeMessages(1002);
            this.handler.sendEmptyMessage(1001);
        }
    }

    @Override // com.vivo.accessibility.hear.ui.video.ShadowThumbSeekBar.OnSeekBarChangeListener
    public void onStopTrackingTouch(ShadowThumbSeekBar shadowThumbSeekBar) {
        if (this.videoView != null) {
            Logit.d("Rookieek-AvatarVideoGuideActivity", "onStopTrackingTouch");
            this.seeking = false;
            // The play button shows playing only if at least 1000 ms remain, which matches the end
            // threshold in onProgressChanged; playback restarts either way.
            if ((long) this.videoView.getDuration() - this.videoView.getCurrentPosition() >= 1000) {
                this.playButton.setSelected(true);
            }
            this.videoView.start();
            // Ticks resume immediately, the position label is hidden again, and the controller
            // hides 2 seconds after the drag ends.
            this.handler.removeMessages(1003);
            this.handler.sendEmptyMessage(1003);
            this.currentPositionText.setVisibility(View.GONE);
            this.handler.removeMessages(1002);
            this.handler.sendEmptyMessageDelayed(1002, 2000L);
        }
    }

    public static class PlayerHandler extends Handler {
        public final AvatarVideoGuideActivity activity;

        public PlayerHandler(AvatarVideoGuideActivity avatarVideoGuideActivity, Looper looper) {
            super(looper);
            this.activity = avatarVideoGuideActivity;
        }

        @Override // android.os.Handler
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // 1001 and 1002 only change the controller's visibility; 1003 updates progress and
            // posts itself again.
            switch (message.what) {
                case 1001:
                    if (this.activity.playController != null) {
                        this.activity.playController.setVisibility(View.VISIBLE);
                        return;
                    }
                    return;
                case 1002:
                    if (this.activity.playController != null) {
                        this.activity.playController.setVisibility(View.GONE);
                        return;
                    }
                    return;
                case 1003:
                    long duration = this.activity.videoView.getDuration();
                    long currentPosition = this.activity.videoView.getCurrentPosition();
                    Logit.d("Rookieek-AvatarVideoGuideActivity", StringUtil.newBuilder("updateProgress,  duration: ").append(this.activity.videoView.getDuration()).append(", position: ").append(this.activity.videoView.getCurrentPosition()).toString());
                    if (this.activity.seekBar != null && !this.activity.seeking) {
                        // Position as per mille of duration: 30,000 ms of 120,000 ms sets 250.
                        // Skipped while seeking, so the tick does not fight the drag.
                        this.activity.seekBar.setProgress(currentPosition * 1000L / duration);
                        if (this.activity.videoView.isPlaying()) {
                            // Counts one full second per tick while playing, on the assumption
                            // that ticks come one second apart.
                            this.activity.playDuration += 1000L;
                        }
                    }
                    // Removing before re-posting keeps at most one tick pending, even if 1003 was also
                    // sent from elsewhere.
                    this.activity.handler.removeMessages(1003);
                    // Rescheduling stops once the activity is finishing, which ends the tick loop.
                    if (!this.activity.isFinishing()) {
                        this.activity.handler.sendEmptyMessageDelayed(1003, 1000L);
                    }
                    return;
                default:
                    return;
            }
        }
    }

    public static class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
        public final AvatarVideoGuideActivity activity;

        public VideoPreparedListener(AvatarVideoGuideActivity avatarVideoGuideActivity) {
            this.activity = avatarVideoGuideActivity;
        }

        @Override // android.media.MediaPlayer.OnPreparedListener
        public void onPrepared(MediaPlayer mediaPlayer) {
            // The info listener is installed once the player is prepared. It hides the background
            // cover when the first video frame is rendered and returns true for every info event.
            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override // android.media.MediaPlayer.OnInfoListener
                public boolean onInfo(MediaPlayer player, int what, int extra) {
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        VideoPreparedListener.this.activity.videoBackground.setVisibility(View.GONE);
                    }
                    return true;
                }
            });
        }
    }
}
