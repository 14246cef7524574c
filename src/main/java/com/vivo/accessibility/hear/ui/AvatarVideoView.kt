/*
 * Compound view that wraps a VideoView with a progress bar, replay and speed buttons and a
 * subtitle area. A caller sets a URL with setVideoUrl and then calls start, which checks the
 * network first. Rendering of the first frame is detected through an info listener installed on
 * prepare. At that point the MediaPlayer is captured and the cached speed is applied to it. The
 * speed popup later changes the rate on that same captured player. Errors, onPause and release
 * return the controls to the idle state.
 */
package com.vivo.accessibility.hear.ui

import android.content.Context
import android.graphics.Color
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView

import androidx.constraintlayout.widget.ConstraintLayout

import com.torviria.widget.components.progress.VProgressBar
import com.vivo.accessibility.BaseApplication
import com.vivo.accessibility.asr.utils.LogUtil
import com.vivo.accessibility.hear.R
import com.vivo.accessibility.hear.data.GlobalCache
import com.vivo.accessibility.hear.util.ClickUtils
import com.vivo.accessibility.lib.util.Logit
import com.vivo.accessibility.lib.util.NetworkClass
import com.vivo.accessibility.lib.util.ThreadManager

import java.util.concurrent.TimeUnit

class AvatarVideoView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0, defStyleRes: Int = 0
) : ConstraintLayout(
    context, attrs, defStyleAttr
) {

    /**
     * Labels are read from resources once per instance. speechData compares GlobalCache.speedText
     * with them by text, so a label that matches neither slow nor medium falls to the fast rate.
     */
    var SLOW_SPEED_TEXT: String = context.getString(R.string.hear_speed_slow)
    var MEDIUM_SPEED_TEXT: String = context.getString(R.string.hear_speed_medium)
    var FAST_SPEED_TEXT: String = context.getString(R.string.hear_speed_fast)

    private val videoPadding = context.resources.getDimensionPixelSize(R.dimen.hear_avatar_video_padding)

    /**
     * Built on the first tap of the speed button; its callback re-reads speechData and pushes it
     * into the captured player.
     */
    private val speedPopupWindow: SpeedPopupWindow by lazy {
        SpeedPopupWindow(context) {
            try {
                // mediaPlayer stays null until the first video frame renders, so a choice made
                // earlier changes nothing here; the speed then takes effect in onMediaInfo.
                mediaPlayer?.let { player ->
                    val playbackParams: PlaybackParams? = player.playbackParams?.setSpeed(speechData)
                    player.playbackParams = playbackParams!!
                }
            } catch (e: IllegalStateException) {
                Logit.e(TAG, e.message ?: "")
            }
        }
    }

    private var videoUrl: String? = null
    /**
     * Set by onPause and release; reStartVideo reads it to decide between rewinding the running
     * video and reloading it.
     */
    private var paused = false
    /**
     * Assigned from the info callback when rendering starts and cleared by release; the speed
     * popup acts on it.
     */
    private var mediaPlayer: MediaPlayer? = null
    var adjustVideoSize = false
    private val videoView: VideoView
    val progress: VProgressBar
        get() = progressBar
    private val progressBar: VProgressBar
    private val speedShowImage: ImageView
    private val replayButton: ImageView
    private val speechButton: ImageView
    private val asrTextBg: ImageView
    private val subtitleText: TextView
    private val contentView: AvatarVideoView = this@AvatarVideoView

    /**
     * Maps the cached speed label to a playback rate: slow gives 1.0, medium gives 1.3, and
     * anything else, including a null label, gives 1.9. For example, a label equal to
     * MEDIUM_SPEED_TEXT yields 1.3f.
     */
    private val speechData: Float
        get() {
            val currentSpeedText = GlobalCache.speedText
            return when {
                TextUtils.equals(currentSpeedText, SLOW_SPEED_TEXT) -> {
                    1.0f
                }
                TextUtils.equals(currentSpeedText, MEDIUM_SPEED_TEXT) -> {
                    1.3f
                }
                else -> {
                    1.9f
                }
            }

        }

    init {
        // Inflated with attachToRoot true, so each findViewById below searches the children just
        // added to this layout.
        LayoutInflater.from(context).inflate(R.layout.hear_avatar_video_view, this, true)
        speedShowImage = findViewById(R.id.speed_show_image)
        asrTextBg = findViewById(R.id.avatar_asr_text_bg)
        subtitleText = findViewById(R.id.avatar_text)
        videoView = findViewById(R.id.avatar_video)
        progressBar = findViewById(R.id.progress)
        replayButton = findViewById(R.id.replay)
        speechButton = findViewById(R.id.speech_iv)
        //点击事件
        val clickViews = arrayOf<View>(replayButton, speechButton)
        // Prepared, error and completion listeners are wired before any URI is set, so they catch
        // the first playback.
        videoView.setOnPreparedListener(PreparedListener(this))
        videoView.setOnErrorListener(SignResultRunnable(context, this))
        videoView.setOnCompletionListener(CompletionListener(this))
        // The replay and speed buttons share one listener, which dispatches by view identity in
        // onControlClick.
        ClickUtils.applyGlobalDebouncing(clickViews, 400L, ClickListener(this))
    }

    private fun onControlClick(v: View) {
        when (v) {
            replayButton -> {
                reStartVideo()
            }
            speechButton -> {
                speedPopupWindow.showSpeedPopup(speechButton, GlobalCache.speedText)
            }
        }
    }

    /**
     * Only connection types 1 and 2 from NetworkClass count as usable. Any other value makes start
     * and reStartVideo show the network error toast and return.
     */
    val isNetValid: Boolean
        get() {
            val connectType = NetworkClass.getConnectionType(BaseApplication.getAppContext())
            return connectType == 2 ||
                    connectType == 1
        }

    fun loading() {
        progressBar.visibility = View.VISIBLE
        speedShowImage.visibility = View.VISIBLE
        replayButton.visibility = View.GONE
        speechButton.visibility = View.GONE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        LogUtil.i(TAG, "subtitlePanel onAttachedToWindow")
    }

    /**
     * Stopping drops the loaded video and sets paused, so a later reStartVideo takes the reload
     * path rather than seekTo.
     */
    fun onPause() {
        videoView.stopPlayback()
        paused = true
        resetPlayStatus()
    }

    fun onResume() {
    }

    /**
     * The reload path dereferences videoUrl with !!, so setVideoUrl must have been called before
     * this.
     */
    fun reStartVideo() {
        if (!isNetValid) {
            Toast.makeText(
                context.applicationContext,
                context.getString(R.string.hear_net_error_tip),
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        // When a video is running and was not paused, rewinding to the start is enough and the
        // stream is not reloaded.
        if (!paused && videoView.isPlaying) {
            videoView.seekTo(0)
            return
        }
        // Reached when paused or not playing; the progress bar stays hidden only if the view still
        // reports playing.
        if (videoView.isPlaying) {
            progressBar.visibility = View.GONE
        } else {
            progressBar.visibility = View.VISIBLE
        }
        setVideoUrl(videoUrl!!)
        start()
    }

    /**
     * The captured player is released and nulled, so the speed popup callback finds no player
     * afterwards.
     */
    fun release() {
        videoView.stopPlayback()
        paused = true
        videoView.suspend()
        if (mediaPlayer != null) {
            mediaPlayer!!.release()
        }
        mediaPlayer = null
    }

    /**
     * Idle state after a pause or playback error: spinner hidden, replay shown, screen allowed to
     * turn off.
     */
    fun resetPlayStatus() {
        videoView.keepScreenOn = false
        progressBar.visibility = View.GONE
        speedShowImage.visibility = View.VISIBLE
        replayButton.visibility = View.VISIBLE
    }

    /**
     * Unlike resetPlayStatus, this also hides the video surface and both buttons, leaving only the
     * speed image visible.
     */
    fun restore() {
        progressBar.visibility = View.GONE
        speedShowImage.visibility = View.VISIBLE
        videoView.visibility = View.GONE
        replayButton.visibility = View.GONE
        speechButton.visibility = View.GONE
    }

    fun setPadding() {
        contentView.setPadding(videoPadding, 0, videoPadding, 0)
    }

    fun setSubtitle(text: String) {
        subtitleText.text = text
    }

    /**
     * Stopping first makes VideoView drop its current player before the new URI is opened.
     */
    fun setVideoUrl(videoUrl: String) {
        this.videoUrl = videoUrl
        videoView.stopPlayback()
        videoView.setVideoURI(Uri.parse(videoUrl))
    }

    fun showSubtitle() {
        asrTextBg.visibility = View.VISIBLE
        subtitleText.visibility = View.VISIBLE
    }

    fun start() {
        if (!isNetValid) {
            Toast.makeText(
                context.applicationContext,
                context.getString(R.string.hear_net_error_tip),
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        // The white background covers the surface until onMediaInfo sees the first rendered frame
        // and makes it transparent.
        speedShowImage.visibility = View.VISIBLE
        progressBar.visibility = View.VISIBLE
        // The screen is kept on during playback; CompletionListener and resetPlayStatus clear the
        // flag.
        videoView.keepScreenOn = true
        videoView.visibility = View.VISIBLE
        videoView.setBackgroundColor(Color.WHITE)
        videoView.requestFocus()
        videoView.start()
    }

    private class PreparedListener internal constructor(private val avatarView: AvatarVideoView) :
        MediaPlayer.OnPreparedListener {
        override fun onPrepared(mediaPlayer: MediaPlayer) {
            // The info listener is attached to the player handed in here and reports every event
            // as not handled by returning false.
            mediaPlayer.setOnInfoListener { player, what, _ ->
                onMediaInfo(avatarView, player, what)
                false
            }
        }

    }

    private class SignResultRunnable internal constructor(context: Context, avatarView: AvatarVideoView) : MediaPlayer.OnErrorListener {
        var context: Context
        var avatarView: AvatarVideoView
        override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
            // Only an I/O error, reported in extra, produces the not-ready toast. Every error
            // resets the controls, and returning true marks it handled so VideoView shows no error
            // dialog of its own.
            if (extra == MediaPlayer.MEDIA_ERROR_IO) {
                Toast.makeText(
                    context.applicationContext, context.getText(R.string.hear_avatar_video_not_ready),
                    Toast.LENGTH_SHORT
                ).show()
            }
            avatarView.resetPlayStatus()
            return true
        }

        init {
            this.context = context
            this.avatarView = avatarView
        }
    }

    private class CompletionListener internal constructor(
            private val avatarView: AvatarVideoView
    ) : MediaPlayer.OnCompletionListener {
        override fun onCompletion(mediaPlayer: MediaPlayer) {
            // Completion only releases the screen-on flag; the replay button and spinner are left
            // as they are.
            avatarView.videoView.keepScreenOn = false
        }

    }

    private class ClickListener internal constructor(private val avatarView: AvatarVideoView) :
        View.OnClickListener {
        override fun onClick(v: View) {
            avatarView.onControlClick(v)
        }

    }

    private class FlingUpdateListener internal constructor(avatarView: AvatarVideoView) : Runnable {
        override fun run() {
        }

    }

    companion object {
        private const val TAG = "AvatarVideoView"

        private fun onMediaInfo(avatarView: AvatarVideoView, mediaPlayer: MediaPlayer, what: Int) {
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) { //video 正式开始
                avatarView.videoView.setBackgroundColor(Color.TRANSPARENT)
                ThreadManager.getInstance().executeOnMainThread(
                    FlingUpdateListener(
                        avatarView
                    ),
                    100,
                    TimeUnit.MILLISECONDS
                )
                // This is the only place mediaPlayer is assigned, so the speed popup has no effect
                // until the first frame renders.
                avatarView.mediaPlayer = mediaPlayer
                // The cached speed is applied each time a video starts rendering; for example, a
                // slow label sets the rate to 1.0.
                mediaPlayer.playbackParams = mediaPlayer.playbackParams.setSpeed(avatarView.speechData)
            }
        }
    }

}
