/*
 * Passes the player view's startConnect the SRS server address, the message's sid and the WebRtc
 * stream data, with each null replaced by an empty string.
 */
package com.vivo.accessibility.hear.ui.webrtcplayer

import com.vivo.accessibility.hear.entity.SocketResult

/**
 * 收到 WebRtc 数据后在主线程连接播放：SRS 服务地址、会话 id 和流地址交给播放器
 */
class IoThreadTask(
    private val interceptor: TranslatePlayerMessageInterceptor,
    private val srsServerUrl: String?,
    private val message: SocketResult,
    private val webRtcData: WebRtcData
) : Runnable {
    override fun run() {
        interceptor.playerView.startConnect(srsServerUrl ?: "", message.sid ?: "", webRtcData.data ?: "")
    }
}
