/*
 * A SurfaceViewRenderer that shows the stream received by its WebRtcEngin and reports two kinds of
 * timeout. connectWebRtc arms a 7000 ms first-frame timer through WebRtcPlayerHandler, and
 * onFrameTimeout runs if no frame arrived by then. Every frame restarts a 500 ms render watchdog
 * in WebRtcRenderFrameTimeoutHandler, which calls back into onFrameChanged. Call connectWebRtc to
 * start, disconnect to drop the stream and allow reconnecting, and destroy last.
 */
package com.vivo.accessibility.hear.ui.webrtcplayer

import android.content.Context
import android.graphics.Color
import android.graphics.PixelFormat
import android.util.AttributeSet
import com.vivo.accessibility.lib.util.Logit
import org.webrtc.RendererCommon
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoFrame
import java.lang.ref.WeakReference

/**
 * Used as Message.what for the first-frame timeout posted by connectWebRtc and dispatched by
 * WebRtcPlayerHandler.
 */
const val MSG_FRAME_TIMEOUT_MILLIS = 109

class WebRtcPlayer : SurfaceViewRenderer, IWebRtcRenderFrameTimeout {

    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    private val logTag = "TranslateModel"
    private var firstFrameRendered = false

    /**
     * Declared before the init block because Kotlin runs initializers in order and init reads
     * engine.eglBaseContext.
     */
    private val engine = WebRtcEngin(this)

    var onFirstFrameRender : (() -> Unit)? = null
    var onFrameTimeout : (() -> Unit)? = null

    init {
        setKeepScreenOn(true)
        setBackgroundColor(Color.WHITE)
        setZOrderMediaOverlay(true)
        holder.setFormat(PixelFormat.TRANSLUCENT)     //设置背景透明
        init(engine.eglBaseContext, object : RendererCommon.RendererEvents{
            override fun onFirstFrameRendered() {
                Logit.d(logTag, "onFirstFrameRendered")
            }

            override fun onFrameResolutionChanged(p0: Int, p1: Int, p2: Int) {
            }
        })
    }

    /**
     * Handler holds the player weakly, so a pending delayed message does not keep the view alive.
     */
    private val frameTimeoutHandlerLazy = lazy {
        WebRtcPlayerHandler(WeakReference(this))
    }
    private val frameTimeoutHandler : WebRtcPlayerHandler by frameTimeoutHandlerLazy
    // Frames that stop for FRAME_TIMEOUT ms show the weak-network toast
    private val renderTimeoutHandler by lazy { WebRtcRenderFrameTimeoutHandler(WeakReference(this)) }

    /**
     * onRemoteSetSuc 远端sdp回调
     */
    fun connectWebRtc(srsServerUrl: String, sid: String, webrtcUrl: String, onRemoteSetSuc:((remoteSdp: String) -> Unit)? = null){
        Logit.d(logTag, "connectWebRtc")
        firstFrameRendered = false
        engine.onRemoteSetSuc = onRemoteSetSuc
        engine.initEngine(srsServerUrl, sid, webrtcUrl)
        // Clearing first means a reconnect replaces the previous 7000 ms timer instead of adding a
        // second one.
        frameTimeoutHandler.removeMessages(MSG_FRAME_TIMEOUT_MILLIS)
        frameTimeoutHandler.sendEmptyMessageDelayed(MSG_FRAME_TIMEOUT_MILLIS, 7000)
    }

    /**
     * Callbacks are cleared first so a still-pending timeout message finds nothing to invoke. The
     * renderer is released before the engine, and the EGL context is freed last because both of
     * them used it.
     */
    fun destroy(){
        onFrameTimeout = null
        onFirstFrameRender = null
        release()
        disconnect()
        engine.releaseEgl()
    }

    fun disconnect(){
        Logit.d(logTag,"disconnect")
        engine.release()
        renderTimeoutHandler.removeMessages(FRAME_TIMEOUT_CODE)
        firstFrameRendered = false
    }

    override fun onFrame(frame: VideoFrame?) {
        super.onFrame(frame)
        // Each frame pushes the 500 ms watchdog back, so it only expires after 500 ms with no
        // frame.
        renderTimeoutHandler.startTimeout()
        //第一帧到了,取消背景颜色
        if(!firstFrameRendered){
            setBackgroundColor(Color.TRANSPARENT)
            firstFrameRendered = true
            frameTimeoutHandler.removeMessages(MSG_FRAME_TIMEOUT_MILLIS)
            onFirstFrameRender?.invoke()
        }
    }
    /**
     * haveFrame is false when the 500 ms watchdog expires and true after notifyRending's 100 ms
     * delay; only the false case is acted on.
     */
    override fun onFrameChanged(haveFrame: Boolean) {
        if (!haveFrame) renderTimeoutHandler.sendEmptyMessage(FRAME_RESPONSE_TIME_OUT)
    }

    fun onHandleOnFrameTimeout(){
        Logit.d(logTag, "onHandleOnFrameTimeout " + firstFrameRendered)
        // A late timeout message after the first frame is ignored.
        if(firstFrameRendered){
            return
        }
        onFrameTimeout?.invoke()
    }

}
