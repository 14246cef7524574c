/*
 * Holds the client side of a translation socket session. initData builds an authorization header,
 * marks it as version 2.0 and asks the repository to connect. sendTranslate and reTranslate
 * serialise a WebSocketMessage to JSON and send it through repo, and the remaining methods pass
 * connection control on to repo. repo has to be assigned before these calls, because while it is
 * null every call on it is skipped. One WebSocketMessage and one TranslateStatus are created
 * lazily and then reused, so each build or obtain overwrites what an earlier call returned.
 */
package com.vivo.accessibility.hear.viewmodel

import androidx.lifecycle.ViewModel
import com.vivo.accessibility.hear.HearApplicationStarter
import com.vivo.accessibility.hear.data.GlobalCache
import com.vivo.accessibility.hear.data.WebSocketMessage
import com.vivo.accessibility.hear.entity.KeyWords
import com.vivo.accessibility.hear.net.NetParams
import com.vivo.accessibility.hear.util.GsonUtils
import com.vivo.accessibility.hear.viewmodel.repo.TranslateRepository
import com.vivo.accessibility.hear.viewmodel.unpeeklivedate.message.MutableResult
import com.vivo.accessibility.lib.util.ThreadManager
import java.util.concurrent.TimeUnit

class TranslateViewModel : ViewModel() {


    var statusChanged = MutableResult<TranslateStatus>()
    var translateResult = MutableResult<List<KeyWords>>()
    /**
     * Remembers the last non-empty text sent, so reTranslate can send it again.
     */
    var translateText = ""
    var repo: TranslateRepository? = null
    var isReplay = false
    private val webSocketMessageLazy: Lazy<WebSocketMessage> = lazy {
        WebSocketMessage(
            HashMap<String, String>().apply {
                put(
                    "appId",
                    NetParams.getAppId(HearApplicationStarter.getInstance().application)
                )
            }, 1, "1001", PLAY_WIDTH, PLAY_HEIGHT,
            HashMap(), GlobalCache.speedForWebRtc
        )
    }

    private val statusCodeLazy = lazy {
        TranslateStatus(STATUS_OPEN, "")
    }


    companion object {
        const val PLAY_WIDTH = 720
        const val PLAY_HEIGHT = 830

        /**
         * The status codes are distinct values, with every code except STATUS_TRANSLATE being a
         * single bit.
         */
        const val STATUS_TRANSLATE = 0x0
        const val STATUS_TRANSLATE_SUCCESS = 0x1
        const val STATUS_TRANSLATE_FAIL = 0x2
        const val STATUS_OPEN = 0x4
        const val STATUS_CLOSE = 0x8
        const val STATUS_SEVER_ERROR = 0x10

    }

    fun initData() {
        repo?.apply {
            val url = NetParams.getTranslateUrl()
            val translateUrl = NetParams.getTranslateUrl()
            val authorizationHeader = NetParams.buildAuthorizationHeader(
                translateUrl, NetParams.getAppId(
                    HearApplicationStarter.getInstance().application
                ), NetParams.getAppKey(
                    HearApplicationStarter.getInstance().application
                )
            )
            authorizationHeader["version"] = "2.0"
            connect(url, authorizationHeader)
        }
    }


    @Synchronized
    fun sendTranslate(text: String) {
        // An empty text is ignored and leaves translateText and isReplay unchanged.
        if (text.isEmpty()) {
            return
        }
        isReplay = false
        translateText = text
        val json = GsonUtils.toJson(buildWebSocketMessage(text))
        repo?.send(json)
    }

    /**
     * Sends a message of type -1 with data "-1", then resends the saved text 100 ms later on an IO
     * thread. The delayed task locks the same monitor as the synchronized methods. If
     * sendTranslate runs in between, isReplay becomes false and the resend is skipped, and it is
     * also skipped while the repository is not connected.
     */
    @Synchronized
    fun reTranslate() {
        if (translateText.isEmpty()) {
            return
        }
        isReplay = true
        val webSocketMessage = buildWebSocketMessage("-1")
        webSocketMessage.type = -1
        val json = GsonUtils.toJson(webSocketMessage)
        repo?.send(json)

        ThreadManager.getInstance().executeOnIoThread({
            synchronized(this@TranslateViewModel) {
                if (isReplay && repo?.isConnected() == true) {
                    sendTranslate(translateText)
                }
            }
        }, 100L, TimeUnit.MILLISECONDS)
    }

    fun release() {
        repo?.disconnect()
    }

    fun disConnected() {
        repo?.disconnect()
    }

    /**
     * The shared message is reset on each call, so the text map holds only the new data entry and
     * speed is read again from GlobalCache.
     */
    private fun buildWebSocketMessage(text: String): WebSocketMessage {
        val webSocketMessage = webSocketMessageLazy.value
        webSocketMessage.type = 1
        webSocketMessage.text.clear()
        webSocketMessage.text["data"] = text
        webSocketMessage.speed = GlobalCache.speedForWebRtc
        return webSocketMessage
    }

    fun senInitPlayer(playerWidth: Int, playerHeight: Int) {
        repo?.sendInitMessage(PLAY_WIDTH, PLAY_HEIGHT)
    }

    /**
     * Each call mutates and returns the same instance, so a status held from an earlier call
     * changes as well.
     */
    fun obtainStatusCode(status: Int, message: String = ""): TranslateStatus {
        val tmp = statusCodeLazy.value
        tmp.code = status
        tmp.message = message
        return tmp
    }

    fun reconnect() {
        repo?.reconnect(true)
    }
}
