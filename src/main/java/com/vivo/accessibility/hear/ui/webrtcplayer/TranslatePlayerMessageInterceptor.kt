/*
 * Intercepts socket messages that are successful WebRTC data before other handlers see them. It
 * parses the result as WebRtcData, derives a server URL from the payload, and posts an
 * IoThreadTask to the main thread with the message and parsed data. Returning true marks the
 * message as consumed, while false passes it on.
 */
package com.vivo.accessibility.hear.ui.webrtcplayer

import com.vivo.accessibility.hear.entity.SocketResult
import com.vivo.accessibility.hear.util.GsonUtils
import com.vivo.accessibility.hear.viewmodel.repo.IMessageInterceptor
import com.vivo.accessibility.lib.util.Logit
import com.vivo.accessibility.lib.util.ThreadManager

class TranslatePlayerMessageInterceptor(val playerView: TranslatePlayerView) :
    IMessageInterceptor {
    private val logTag: String = "TranslatePlayerMessageInterceptor"
    override fun intercept(message: SocketResult): Boolean {
        if (message.isWebRtcData() && message.isSuccess()) {
            // WebRtc数据消息预处理
            try {
                val webRtcData = GsonUtils.fromJson<WebRtcData>(message.result.toString(), WebRtcData::class.java)
                // If the payload or the session id is missing, the message is left for the other
                // handlers.
                if (webRtcData.data.isNullOrEmpty() || message.sid.isNullOrEmpty()) return false
                val srsServerUrl: String? = WebRtcSdpUtil.getSrsServerUrl(webRtcData.data)
                ThreadManager.getInstance()
                    .executeOnMainThread(IoThreadTask(this, srsServerUrl, message, webRtcData))
                return true // 处理掉消息，不交给上层处理（播放器自己管理）
            } catch (e: Exception) {
                Logit.e(logTag, "TranslatePlayerMessageInterceptor error ${e.message}")
            }
        }
        return false
    }

}
