/*
 * Keeps one OkHttp WebSocket to the translation server and turns its replies into LiveData updates
 * on TranslateViewModel. Callers connect with a url and headers, then use sendInitMessage and
 * send. Text sent while offline is held in pendingMessage, and a reconnect is started. Each
 * incoming JSON frame is parsed to SocketResult and offered first to the interceptors. It then
 * becomes a translateResult list or a numbered status on statusChanged. The listener callbacks
 * share the connecting and connected flags, reconnectCount and two delayed handler messages. Each
 * translation send arms message 2 for 5000 ms, and a reply that reaches result handling clears it.
 * Message 1 is scheduled after errors and cleared before a reconnect.
 */
package com.vivo.accessibility.hear.viewmodel.repo

import android.os.Build

import com.vivo.accessibility.BaseApplication
import com.vivo.accessibility.asr.utils.LogUtil
import com.vivo.accessibility.hear.HearApplicationStarter
import com.vivo.accessibility.hear.data.WebSocketMessage
import com.vivo.accessibility.hear.entity.KeyWords
import com.vivo.accessibility.hear.entity.SocketResult
import com.vivo.accessibility.hear.net.NetParams
import com.vivo.accessibility.hear.networkstate.NetworkStateUtil
import com.vivo.accessibility.hear.ui.webrtcplayer.TranslatePlayerMessageInterceptor
import com.vivo.accessibility.hear.util.GsonUtils
import com.vivo.accessibility.hear.util.ImeiUtils
import com.vivo.accessibility.hear.viewmodel.TranslateViewModel
import com.vivo.accessibility.lib.util.IdentifierUtil
import com.vivo.accessibility.lib.util.Logit

import java.lang.ref.WeakReference
import java.util.Locale
import java.util.concurrent.TimeUnit

import okhttp3.Headers
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

class TranslateRepository(private val viewModel: TranslateViewModel, private val interceptors: List<IMessageInterceptor>) :
    WebSocketListener() {

    private var socket: WebSocket? = null
    /**
     * Set while a handshake is in flight so reconnect does not open a second socket; connect sets
     * it but does not check it.
     */
    private var connecting = false
    private var connected = false

    fun isConnected(): Boolean = connected
    private var url: String = ""
    /**
     * Counts reconnect attempts since the last onOpen or forced reset; reconnect stops trying once
     * it passes 100.
     */
    private var reconnectCount = 0
    /**
     * Only the latest unsent text is kept, and it is resent only when a
     * TranslatePlayerMessageInterceptor claims an incoming message, not in onOpen.
     */
    private var pendingMessage: String? = null
    private var headers: Map<String, String>? = null
    /**
     * onClosed skips status 8 for 4001, which disconnect and onFailure close with; 4002 is used
     * only for the 999999 server reply.
     */
    private val normalCloseCode = 4001
    private val errorCloseCode = 4002
    private val handler: Lazy<WebsocketHandler> = lazy { WebsocketHandler(WeakReference(this)) }
    private val logTag = "TranslateModel"

    /**
     * Every read builds a new OkHttpClient and opens a new socket with this object as listener, so
     * each access is a fresh connection attempt: 10 s to connect, 15 s read timeout, ping every
     * 1500 ms.
     */
    private val webSocket: WebSocket
        get() {
            val headersBuilder = Headers.Builder()
            headers?.forEach { (key, value) -> headersBuilder.add(key, value) }
            val client = OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .pingInterval(1500, TimeUnit.MILLISECONDS)
                .build()
            val request = Request.Builder().url(url).headers(headersBuilder.build()).build()
            return client.newWebSocket(request, this)
        }

    fun connect(url: String, headers: Map<String, String>) {
        Logit.d(logTag, "connect $url")
        // Url and headers are stored so reconnect can rebuild the same request later.
        this.url = url
        this.headers = headers
        connecting = true
        socket = webSocket
    }

    fun disconnect() {
        // Both delayed messages are dropped before closing, so neither fires after a user
        // disconnect.
        getHandler().removeMessages(1)
        getHandler().removeMessages(2)
        socket?.close(normalCloseCode, "User disconnected")
    }

    override fun onOpen(webSocket: WebSocket, response: Response) {
        Logit.d(logTag, "onOpen: " + response.message())
        connected = true
        connecting = false
        // Resetting here gives each new connection the full budget of reconnect attempts.
        reconnectCount = 0
        viewModel.statusChanged.postValue(viewModel.obtainStatusCode(4))
    }

    /**
     * Does nothing while connected, while a handshake is pending, or with no network. Starting
     * from 0, attempts run while the counter is at most 100, so 101 attempts happen before it
     * stops; clearRecount restores that budget, as send does.
     */
    fun reconnect(clearRecount: Boolean = false) {
        if (clearRecount) {
            reconnectCount = 0
        }
        if (!connected && !connecting) {
            if (NetworkStateUtil.isNetworkAvailable(HearApplicationStarter.getInstance().application!!)) {
                if (reconnectCount <= 100) {
                    reconnectCount++
                    connecting = true
                    try {
                        // Any scheduled message 1 is dropped because this call already starts the
                        // connection; if building the socket throws, connecting is cleared so a
                        // later call can retry.
                        getHandler().removeMessages(1)
                        Logit.d(logTag, "reconnect $reconnectCount")
                        socket = webSocket
                    } catch (e: Exception) {
                        connecting = false
                        Logit.e(logTag, e.message)
                    }
                }
            }
        }
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        Logit.d(logTag, "onMessage: $text")
        try {
            val result = GsonUtils.fromJson(text, SocketResult::class.java)
            // Interceptors are asked in list order and the first returning true ends handling, so
            // no status is posted and message 2 stays armed.
            interceptors.forEach {
                if (it.intercept(result)) {
                    if (it is TranslatePlayerMessageInterceptor) {
                        pendingMessage?.let { s ->
                            if (s.isNotEmpty()) {
                                send(s)
                            }
                        }
                    }
                    return
                }
            }
            // For a success with data, result is parsed again as a KeyWords array; a parse failure
            // lands in the catch below and is only logged.
            if (result.isSuccess() && result.isNorData()) {
                getHandler().removeMessages(2)
                val keyWords: Array<KeyWords> =
                    GsonUtils.fromJson(result.result.toString(), Array<KeyWords>::class.java)
                val keyWordList: List<KeyWords> = keyWords.toList()
                viewModel.translateResult.postValue(keyWordList)
                viewModel.statusChanged.postValue(viewModel.obtainStatusCode(1))
            } else {
                if (result.translateFail()) {
                    getHandler().removeMessages(2)
                    viewModel.statusChanged.postValue(viewModel.obtainStatusCode(2))
                } else if (result.code == "999999") {
                    // Closes with 4002 and schedules message 1 after 1000 ms, shorter than the
                    // 4000 ms used in onFailure.
                    var code = errorCloseCode
                    getHandler().removeMessages(2)
                    Logit.d(logTag, "webSocketMessage.code == 999999 " + result.message + " ")
                    // Status 16 is posted only when it is not already the current value, so
                    // repeated errors do not repost it.
                    if (viewModel.statusChanged.value?.code != 16) {
                        viewModel.statusChanged.postValue(viewModel.obtainStatusCode(16))
                    }
                    webSocket.close(code, "CLOSE_BY_ERROR Start reconnecting")
                    getHandler().removeMessages(1)
                    getHandler().sendEmptyMessageDelayed(
                        1,
                        1000L
                    )
                } else {
                    getHandler().removeMessages(2)
                    if (viewModel.statusChanged.value?.code != 16) {
                        viewModel.statusChanged.postValue(viewModel.obtainStatusCode(16))
                    }
                }
            }
        } catch (ignore: Exception) {
            Logit.e(logTag, ignore.message)
        }
    }

    fun onHandleTranslateTimeout() {
        viewModel.statusChanged.postValue(viewModel.obtainStatusCode(2))
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        LogUtil.d(logTag, "onClosing:  code = $code  reason = $reason")
        connected = false
        connecting = false
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        LogUtil.d(logTag, "onFailure: " + t.message + " code = " + response?.code())
        connecting = false
        connected = false
        // When response is null the code is null, which differs from 4001, so status 16 is posted
        // in that case too.
        if (response?.code() != normalCloseCode) {
            if (viewModel.statusChanged.value?.code != 16) {
                viewModel.statusChanged.postValue(viewModel.obtainStatusCode(16))
            }
        }
        // Closes with 4001 so onClosed posts no status 8, then schedules message 1 after 4000 ms.
        webSocket.close(normalCloseCode, "Start reconnecting")
        getHandler().removeMessages(1)
        getHandler().sendEmptyMessageDelayed(
            1,
            4000L
        )
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        Logit.d(logTag, "onClose $reason")
        connected = false
        connecting = false
        // Any close code other than 4001 posts status 8.
        if (code != normalCloseCode) viewModel.statusChanged.postValue(viewModel.obtainStatusCode(8))
    }

    fun send(text: String?, isTranslateText: Boolean = true) {
        // Null or empty text is ignored.
        if (!text.isNullOrEmpty()) {
            Logit.d(logTag, "ws send: $text")
            if (connected) {
                // When connected, pendingMessage is cleared; translation text also rearms message
                // 2 for 5000 ms and posts status 0 before the frame goes out.
                pendingMessage = null
                if (isTranslateText) {
                    getHandler().removeMessages(2)
                    getHandler().sendEmptyMessageDelayed(
                        2,
                        5000L
                    )
                    viewModel.statusChanged.postValue(viewModel.obtainStatusCode(0))
                }
                socket?.send(text)
            } else {
                // When not connected, the text replaces any earlier pending one and
                // reconnect(true) resets the attempt counter.
                pendingMessage = text
                reconnect(true)
            }
        }
    }

    fun sendInitMessage(playerWidth: Int, playerHeight: Int) {
        val params = HashMap<String, Any?>()
        params["appId"] = NetParams.getAppId(HearApplicationStarter.getInstance().application)
        params["pkgName"] = "com.vivo.accessibility.avatar"
        params["versionCode"] =
            BaseApplication.getApplication().getVersionCode().toString()
        params["vaid"] = IdentifierUtil.getVaid()
        params["brand"] = Build.BRAND.lowercase(Locale.getDefault())
        val audioType = "1001"
        // emmcid is added only when ImeiUtils.isDebugAPP returns true.
        if (ImeiUtils.isDebugAPP(HearApplicationStarter.getInstance().application)) {
            params["emmcid"] = ImeiUtils.getEmmcId(HearApplicationStarter.getInstance().application)
        }
        // 初始化消息体
        var webSocketMessage = WebSocketMessage(
            params,
            0,
            audioType,
            playerWidth,
            playerHeight
        )
        val jsonStr = GsonUtils.toJson(webSocketMessage)
        // Sent with isTranslateText false, so no timeout is armed and no status 0 is posted; if
        // not connected, the JSON becomes pendingMessage like any other text.
        send(jsonStr, false)
    }

    private fun getHandler(): WebsocketHandler {
        // Created on first use; the handler reaches this repository only through a WeakReference.
        return handler.value
    }
}
