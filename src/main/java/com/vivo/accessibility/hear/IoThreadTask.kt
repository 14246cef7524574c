package com.vivo.accessibility.hear

import com.vivo.accessibility.hear.data.GlobalCache

/**
 * The app's one-time start-up work that HearApplicationStarter runs on the IO thread: it loads
 * the saved play speed into GlobalCache.
 */
class IoThreadTask : Runnable {
    override fun run() {
        GlobalCache.initData()
    }
}
