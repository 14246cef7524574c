/*
 * Parsed socket message. Its type number sorts the payload, and its code or message decides
 * success or a specific failure. The result is kept as raw JSON for callers.
 */
package com.vivo.accessibility.hear.entity

import androidx.annotation.Keep
import com.google.gson.JsonElement

@Keep
data class SocketResult(
    val sid: String?,
    val type: Int?,
    val code: String?,
    val message: String?,
    val result: JsonElement?
) {

    /**
     * A null or unknown type makes all three type checks false.
     */
    fun isWebRtcData(): Boolean {
        return type == 0
    }

    fun isNorData(): Boolean {
        return type == 1
    }

    fun isVideoData(): Boolean {
        return type == 2
    }

    /**
     * Any single match is enough: either success code, or the message in lower or upper case.
     */
    fun isSuccess(): Boolean {
        return code == "0000" || message == "success" || message == "SUCCESS" || code == "000000"
    }

    fun translateFail(): Boolean {
        return code == "202001"
    }

    fun webrtcVideoError(): Boolean{
        return code == "301004"
    }
}
