/*
 * Card view that hosts a WebRtcPlayer together with a cover image, a progress spinner, and replay
 * and speed buttons. startConnect stores the server URL, sid and stream URL before connecting.
 * When the player reports a frame timeout, the view calls onDisconnect, which shows the cover and
 * spinner again, and then reconnects with the stored values. The first rendered frame posts a
 * SignResultRunnable after 100 ms. onDestroy clears the replay listener, destroys the player and
 * stops the spinner animation.
 */
package com.vivo.accessibility.hear.ui.webrtcplayer

import android.content.Context
import android.graphics.drawable.Animatable2
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import com.vivo.accessibility.hear.R
import com.vivo.accessibility.hear.data.GlobalCache
import com.vivo.accessibility.hear.ui.SpeedPopupWindow
import com.vivo.accessibility.hear.util.ClickUtils
import com.vivo.accessibility.lib.util.Logit
import com.vivo.accessibility.lib.util.RomVersionUtil
import java.lang.reflect.Method

class TranslatePlayerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : CardView(context, attrs) {
    val logTag = "TranslateModel"
    val webRtcPlayer: WebRtcPlayer
    internal val coverImage: AppCompatImageView

    private val replayButton: AppCompatImageView
    private val speedButton: AppCompatImageView
    internal val progressBar: ProgressBar

    /**
     * Created on the first speed tap. Choosing a speed in the popup calls onReplayClick with a
     * null view, so a speed change goes through the same listener as the replay button.
     */
    private val speedPopupWindow: SpeedPopupWindow by lazy {
        SpeedPopupWindow(context) { text ->
            onReplayClick?.onClick(null)
        }
    }

    /**
     * Together with sid and webrtcUrl, this keeps the last startConnect arguments so the
     * frame-timeout handler can reconnect. All three stay empty until startConnect runs.
     */
    var srsServerUrl = ""
    private var sid = ""
    private var webrtcUrl = ""

    var onReplayClick: OnClickListener? = null
    private var indeterminateAnimation: Animatable2? = null

    // 动画结束后重新启动，使进度动画循环播放
    private val animationCallback = object : Animatable2.AnimationCallback() {
        override fun onAnimationEnd(drawable: Drawable?) {
            super.onAnimationEnd(drawable)
            indeterminateAnimation?.start()
        }

        override fun onAnimationStart(drawable: Drawable?) {
            super.onAnimationStart(drawable)
        }
    }

    init {
        //webrtc数据展示
        LayoutInflater.from(context)
            .inflate(R.layout.hear_avatar_translate_payer_view, this, true)
        webRtcPlayer = findViewById(R.id.webRtcPlayer)
        coverImage = findViewById(R.id.ivCover)
        replayButton = findViewById(R.id.ivReplay)
        speedButton = findViewById(R.id.ivSpeed)
        progressBar = findViewById(R.id.progress)
        progressBar.visibility = View.VISIBLE
        progressBar.progress = 0
        webRtcPlayer.visibility = VISIBLE
        // postDelayed queues the runnable on the view's UI thread 100 ms later instead of running
        // it inside the render callback.
        webRtcPlayer.onFirstFrameRender = {
            postDelayed(SignResultRunnable(this), 100)
        }
        // Reconnects using the fields stored by the last startConnect call, after onDisconnect has
        // torn the connection down and shown the cover and spinner.
        webRtcPlayer.onFrameTimeout = {
            Logit.d(logTag, "startConnect timeout")
            onDisconnect()
            //重开webrtc连接
            startConnect(srsServerUrl, sid, webrtcUrl)
        }
        // On ROM 13 the spinner style is switched through a declared setVigourStyle(boolean)
        // method found by reflection. If lookup or invocation fails, the exception is only logged.
        if (RomVersionUtil.isRom13()) {
            try {
                val setVigourStyle: Method = progressBar.javaClass.getDeclaredMethod(
                    "setVigourStyle",
                    Boolean::class.javaPrimitiveType
                )
                setVigourStyle.invoke(progressBar, true)
            } catch (e: Exception) {
                Logit.e(logTag, e.message)
            }
        } else {
            // Otherwise, if the indeterminate drawable is an Animatable2, the registered callback
            // restarts it on each end so it loops. On ROM 13 indeterminateAnimation stays null, so
            // onDestroy's calls on it do nothing.
            val indeterminateDrawable = progressBar.indeterminateDrawable
            if (indeterminateDrawable is Animatable2) {
                indeterminateAnimation = indeterminateDrawable
                indeterminateAnimation?.registerAnimationCallback(animationCallback)
            }
        }
        // Both buttons share one handler behind ClickUtils debouncing with a 500 ms window. The
        // handler tells the buttons apart by identity.
        ClickUtils.applyGlobalDebouncing(
            arrayOf(speedButton, replayButton),
            500L
        ) { onSpeedOrReplayClick(it) }
    }


    private fun onSpeedOrReplayClick(view: View?) {
        if (view == speedButton) {
            speedPopupWindow.showSpeedPopup(view, GlobalCache.speedText)
        } else if (view == replayButton) {
            onReplayClick?.onClick(view)
        }
    }

    fun onDestroy() {
        // The listener is dropped first, and the loop callback is unregistered before stop() so
        // nothing restarts the animation afterwards.
        onReplayClick = null
        webRtcPlayer.destroy()
        indeterminateAnimation?.unregisterAnimationCallback(animationCallback)
        indeterminateAnimation?.stop()
    }

    fun onDisconnect() {
        // Disconnects but keeps the stored URLs and sid, so startConnect can be called again with
        // the same values.
        webRtcPlayer.disconnect()
        coverImage.visibility = View.VISIBLE
        progressBar.visibility = View.VISIBLE
    }

    fun onReplayAndSpeedVisibleChanged(isVisible: Boolean) {
        //重播和倍速按钮显示/隐藏
        replayButton.visibility = if (isVisible) VISIBLE else GONE
        speedButton.visibility = if (isVisible) VISIBLE else GONE
    }

    //播放webrtc数据
    fun startConnect(srsServerUrl: String, sid: String, webrtcUrl: String) {
        // The values are stored before connecting so that a timeout during this connection
        // reconnects to the same stream.
        this.sid = sid
        this.srsServerUrl = srsServerUrl
        this.webrtcUrl = webrtcUrl
        // The completion callback only logs the remote description it receives.
        webRtcPlayer.connectWebRtc(srsServerUrl, sid, webrtcUrl) { s ->
            Logit.d(logTag, "startConnect remoteDesc:$s")
        }
    }
}
