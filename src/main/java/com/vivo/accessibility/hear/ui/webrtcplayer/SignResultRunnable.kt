/*
 * When run, sets the player view's cover image and progress bar to GONE.
 */
package com.vivo.accessibility.hear.ui.webrtcplayer

import android.view.View

/**
 * 手语视频首帧渲染后：去掉封面和加载进度
 */
class SignResultRunnable(private val playerView: TranslatePlayerView) : Runnable {
    override fun run() {
        playerView.coverImage.visibility = View.GONE
        playerView.progressBar.visibility = View.GONE
    }
}
