/*
 * Gson-parsed holder for the WebRTC payload; @Keep preserves its field name.
 */
package com.vivo.accessibility.hear.ui.webrtcplayer

import androidx.annotation.Keep

@Keep
data class WebRtcData(val data: String?)
