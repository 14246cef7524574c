/*
 * A main-thread Handler that turns the delayed first-frame timeout message into a call on the
 * player, holding it weakly so a collected player just drops the message.
 */
package com.vivo.accessibility.hear.ui.webrtcplayer

import android.os.Handler
import android.os.Looper
import android.os.Message
import java.lang.ref.WeakReference

class WebRtcPlayerHandler(private val ref: WeakReference<WebRtcPlayer>) : Handler(Looper.getMainLooper()) {
    override fun handleMessage(msg: Message) {
        val player = ref.get() ?: return
        when(msg.what){
            MSG_FRAME_TIMEOUT_MILLIS -> {
                player.onHandleOnFrameTimeout()
            }
        }
    }
}
