/*
 * Shared frame-timeout constants, plus a single-method callback that is told whether frames are
 * present.
 */
package com.vivo.accessibility.hear.ui.webrtcplayer

const val FRAME_RESPONSE_TIME_OUT = 11000
const val FRAME_TIMEOUT_CODE = 10098
const val FRAME_ON = 10099
const val FRAME_TIMEOUT = 500L

interface IWebRtcRenderFrameTimeout {
    fun onFrameChanged(haveFrame: Boolean)
}
