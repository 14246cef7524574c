/*
 * Runs queued messages on the main thread against a TranslateRepository it holds only weakly, so a
 * pending reconnect or translate-timeout message does not keep the repository alive.
 */
package com.vivo.accessibility.hear.viewmodel.repo

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.vivo.accessibility.lib.util.Logit
import java.lang.ref.WeakReference

/**
 * WebSocket重连Handler (使用弱引用避免内存泄漏)
 */
class WebsocketHandler(
    private val ref: WeakReference<TranslateRepository>
) : Handler(Looper.getMainLooper()) {

    companion object {
        const val MSG_RECONNECT = 1
        const val MAX_RECONNECT_TIMES = 100

        const val MSG_TRANSLATE_TIMEOUT = 2
        const val TRANSLATE_TIME_OUT = 5000L  // 翻译超时（5秒）
    }

    override fun handleMessage(msg: Message) {
        // Once the repository has been garbage-collected, every message is dropped without doing
        // anything.
        val manager = ref.get() ?: return

        // Messages with any other what value are ignored.
        when (msg.what) {
            MSG_RECONNECT -> {
                // WebSocket重连逻辑
                Logit.d("TranslateModel", "reconnect")
                manager.reconnect()
            }
            MSG_TRANSLATE_TIMEOUT -> {
                // 翻译超时
                manager.onHandleTranslateTimeout()
            }
        }
    }
}
