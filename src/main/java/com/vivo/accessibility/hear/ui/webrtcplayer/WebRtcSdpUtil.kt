/*
 * SDP helpers that align an answer's media sections with the offer's order and derive an HTTP base
 * URL from a WebRTC URL.
 */
package com.vivo.accessibility.hear.ui.webrtcplayer

import android.text.TextUtils
import kotlin.math.max
import kotlin.math.min

object WebRtcSdpUtil {

    /**
     * 调整answer sdp中m=video和m=audio段的顺序, 使其与offer中的顺序一致
     */
    fun convertAnswerSdp(offerSdp: String, rawAnswerSdp: String?): String {
        if (rawAnswerSdp == null) {
            return ""
        }
        // 修改answer中的m=序号顺序, 使其与offer对应
        val vi = offerSdp.indexOf("m=video", 0)
        val ai = offerSdp.indexOf("m=audio", 0)

        if (vi == -1 || ai == -1) {
            return rawAnswerSdp
        }

        val vi2 = rawAnswerSdp.indexOf("m=video", 0)
        val ai2 = rawAnswerSdp.indexOf("m=audio", 0)

        // answer中不存在m=video/audio时原样返回
        if (vi2 == -1 || ai2 == -1) {
            return rawAnswerSdp
        }
        // 如果sdp offer和answer的0,0和1,1已经对应上, 不需要下面的调换
        if (vi < ai == vi2 < ai2) {
            return rawAnswerSdp
        }

        val si = min(vi2, ai2)
        val ei = max(vi2, ai2)

        // Keeps the text before the earlier section, then everything from the later section to the
        // end, then the earlier section, which moves the first media section behind the second.
        val newAnswerSdp = (rawAnswerSdp.substring(0, si)
                + rawAnswerSdp.substring(ei, rawAnswerSdp.length)
                + rawAnswerSdp.substring(si, ei))
        return newAnswerSdp
    }

    fun getSrsServerUrl(webrtcUrl: String) : String? {
        if (TextUtils.isEmpty(webrtcUrl)) {
            return null
        }
        val replace = webrtcUrl.replace("webrtc", "http")
        return replace.substring(0, replace.lastIndex)
    }
}
