/*
 * A main-thread watchdog with debounced messages. startTimeout removes and re-posts a 500 ms
 * message, so onFrameChanged(false) reaches the callback only after 500 ms without another call.
 * notifyRending likewise delays onFrameChanged(true) by 100 ms. A message with
 * MSG_FRAME_TOAST_TIMEOUT_MILLIS shows the weak-network toast. The callback is held weakly, so
 * every message is dropped once it has been collected.
 */
package com.vivo.accessibility.hear.ui.webrtcplayer

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.vivo.accessibility.hear.R
import com.vivo.accessibility.hear.util.ToastUtils
import java.lang.ref.WeakReference

private const val MSG_FRAME_CHANGED_TIMEOUT_MILLIS = 10098

private const val MSG_NOTIFY_RENDING = 10099

private const val MSG_FRAME_TOAST_TIMEOUT_MILLIS = 11000

class WebRtcRenderFrameTimeoutHandler(private val callback: WeakReference<IWebRtcRenderFrameTimeout>) :
    Handler(Looper.getMainLooper()) {

    override fun handleMessage(msg: Message) {
        val cb = callback.get() ?: return
        when(msg.what){
            MSG_FRAME_CHANGED_TIMEOUT_MILLIS -> {
                cb.onFrameChanged(false)
            }
            MSG_FRAME_TOAST_TIMEOUT_MILLIS -> {
                ToastUtils.showToast(R.string.hear_app_weak_net, 0)
            }
            MSG_NOTIFY_RENDING -> {
                cb.onFrameChanged(true)
            }
        }
    }

    fun notifyRending(){
        removeMessages(MSG_NOTIFY_RENDING)
        sendEmptyMessageDelayed(MSG_NOTIFY_RENDING, 100)
    }

    fun startTimeout(){
        removeMessages(MSG_FRAME_CHANGED_TIMEOUT_MILLIS)
        sendEmptyMessageDelayed(MSG_FRAME_CHANGED_TIMEOUT_MILLIS, 500)
    }

}
