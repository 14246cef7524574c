/*
 * Screen that turns typed text, at most 50 characters, into a sign-language video played by the
 * avatar player. It also lists the keywords found in the text. Input goes through translate() into
 * the view model. Status codes come back through statusChanged to onStatusChanged, which drives
 * the player and toasts. Keyword lists come back through translateResult into the adapter. Network
 * loss disconnects the player, and recovery asks the view model to reconnect.
 */
package com.vivo.accessibility.hear.activity

import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vivo.accessibility.BaseApplication
import com.vivo.accessibility.hear.R
import com.vivo.accessibility.hear.entity.KeyWords
import com.vivo.accessibility.hear.networkstate.NetworkStateManager
import com.vivo.accessibility.hear.ui.KeyWordAdapter
import com.vivo.accessibility.hear.ui.webrtcplayer.TranslatePlayerMessageInterceptor
import com.vivo.accessibility.hear.ui.webrtcplayer.TranslatePlayerView
import com.vivo.accessibility.hear.util.EmojiUtils
import com.vivo.accessibility.hear.util.MaxLengthFilter
import com.vivo.accessibility.hear.util.ToastUtils
import com.vivo.accessibility.hear.util.tracker.VocabularyTracker
import com.vivo.accessibility.hear.viewmodel.TranslateViewModel
import com.vivo.accessibility.hear.viewmodel.repo.TranslateRepository

/**
 * 文字翻译手语：输入文字，数字人播放手语视频，下方列出关键词及拼音
 */
class TranslateActivity : BaseVigourCompactActivity() {
    /**
     * Scoped to this activity, so the same view model instance serves every use in this class.
     */
    private val viewModel by lazy { ViewModelProvider(this).get(TranslateViewModel::class.java) }
    private lateinit var playerView: TranslatePlayerView
    private lateinit var inputView: EditText
    private lateinit var remainView: TextView
    private lateinit var adapter: KeyWordAdapter

    companion object {
        const val MAX_INPUT_LENGTH = 50
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarColor()
        setContentLayout(View.inflate(BaseApplication.getAppContext(), R.layout.hear_activity_translate, null))
        setCenterTitle(getString(R.string.hear_learn_translate))
        playerView = findViewById(R.id.translate_player)
        inputView = findViewById(R.id.translate_edit)
        remainView = findViewById(R.id.translate_remain)
        val wordsView = findViewById<RecyclerView>(R.id.translate_words)
        // Starts empty; translateResult replaces its contents after each translation.
        adapter = KeyWordAdapter(this, ArrayList(), KeyWordAdapter.MODE_KEY_TRANSLATE)
        wordsView.layoutManager = LinearLayoutManager(this)
        wordsView.adapter = adapter
        // A keyword's button signs that keyword alone, as a word's button in the vocabulary plays its sign
        adapter.setOnItemClickListener { _, keyWord -> viewModel.sendTranslate(keyWord.word) }
        // The filter reports the remaining character count; a negative value is shown as 0.
        inputView.filters = arrayOf<InputFilter>(MaxLengthFilter(MAX_INPUT_LENGTH) { remain ->
            remainView.text = maxOf(remain, 0).toString()
        })
        findViewById<View>(R.id.translate_btn).setOnClickListener { translate() }
        // Replay asks the view model to translate again rather than rewinding the player locally.
        playerView.onReplayClick = View.OnClickListener { viewModel.reTranslate() }

        // The repository gets an interceptor holding playerView, which ties the player to the
        // repository's message flow.
        viewModel.repo = TranslateRepository(viewModel, listOf(TranslatePlayerMessageInterceptor(playerView)))
        viewModel.statusChanged.observe(this) { onStatusChanged(it.code, it.message) }
        viewModel.translateResult.observe(this) { adapter.updateTranslateWords(ArrayList<KeyWords>(it)) }
        NetworkStateManager.instance.networkStateCallback.observe(this) {
            if (it.isSuccess) {
                viewModel.reconnect()
            } else {
                playerView.onDisconnect()
                ToastUtils.showToast(getString(R.string.hear_app_weak_net), Toast.LENGTH_SHORT)
            }
        }
        // Runs last, after the repository and all observers are in place.
        viewModel.initData()
    }

    /**
     * Example: "  " trims to empty and gets the same "no support" toast as a failed translation;
     * nothing is sent.
     */
    private fun translate() {
        val text = inputView.text.toString().trim()
        if (text.isEmpty() || EmojiUtils.containsEmoji(text)) {
            ToastUtils.showToast(getString(R.string.hear_app_translate_no_support), Toast.LENGTH_SHORT)
            return
        }
        // Replay and speed stay hidden until STATUS_TRANSLATE_SUCCESS shows them again.
        playerView.onReplayAndSpeedVisibleChanged(false)
        viewModel.sendTranslate(text)
    }

    /**
     * STATUS_OPEN starts the player at the view model's fixed size. A server error shows the
     * server's message, or the generic network tip when that message is empty. Codes not listed
     * here are ignored.
     */
    private fun onStatusChanged(code: Int, message: String) {
        when (code) {
            TranslateViewModel.STATUS_OPEN -> viewModel.senInitPlayer(TranslateViewModel.PLAY_WIDTH, TranslateViewModel.PLAY_HEIGHT)
            // The translation plays: replay and speed apply to it now
            TranslateViewModel.STATUS_TRANSLATE_SUCCESS -> playerView.onReplayAndSpeedVisibleChanged(true)
            TranslateViewModel.STATUS_TRANSLATE_FAIL -> {
                VocabularyTracker.trackTranslateFailed(viewModel.translateText)
                ToastUtils.showToast(getString(R.string.hear_app_translate_no_support), Toast.LENGTH_SHORT)
            }
            TranslateViewModel.STATUS_SEVER_ERROR -> {
                playerView.onDisconnect()
                ToastUtils.showToast(message.ifEmpty { getString(R.string.hear_net_error_tip) }, Toast.LENGTH_SHORT)
            }
            TranslateViewModel.STATUS_CLOSE -> playerView.onDisconnect()
        }
    }

    /**
     * The view model is released before the player view is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        viewModel.release()
        playerView.onDestroy()
    }
}
