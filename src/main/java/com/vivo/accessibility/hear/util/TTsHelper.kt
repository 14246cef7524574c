/*
 * Plays text-to-speech for an activity, but first checks on an IO thread whether a phone call is
 * active, the network is invalid, or another app is recording; if any is true, it shows only the
 * matching hint as a toast. Otherwise, on the main thread, it requests transient audio focus,
 * starts the player and forwards each player callback to speakListener. Focus is released on error
 * or when playback completes. Completion also reports the time elapsed since playback began
 * through onPlayTtsCompleted. release clears both callbacks and destroys the player, so it should
 * be the last call.
 */
package com.vivo.accessibility.hear.util

import android.app.Activity
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.widget.Toast
import com.vivo.accessibility.asr.tts.SynthesiseSpeakAdapter
import com.vivo.accessibility.asr.tts.TtsInfomation
import com.vivo.accessibility.hear.R
import com.vivo.accessibility.hear.listener.HearTtsPlayerController
import com.vivo.accessibility.lib.crossBusiness.impl.CrossBusinessManager
import com.vivo.accessibility.lib.entity.TtsEndEntity
import com.vivo.accessibility.lib.util.AppAudioManager
import com.vivo.accessibility.lib.util.BuildVersionUtils
import com.vivo.accessibility.lib.util.Logit
import com.vivo.accessibility.lib.util.NetworkClass
import com.vivo.accessibility.lib.util.ThreadPool
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * TTS助手类
 *
 * @param speakListener TTS透传
 */
class TTsHelper(
    private val activity: Activity,
    private var speakListener: SynthesiseSpeakAdapter?
) {

    /**
     * Filled with the not-connected failure details only when the network hint is chosen in
     * playTts.
     */
    private val ttsEndEntity by lazy { TtsEndEntity() }

    /**
     * 音频管理器
     */
    private val audioManager: AppAudioManager by lazy { AppAudioManager(activity) }

    /**
     * 回调播放完成耗时
     */
    var onPlayTtsCompleted: ((Long) -> Unit)? = {}
    /**
     * Set in onPlayBegin and never reset, so each completion measures from the most recent begin;
     * it stays -1 until the first begin.
     */
    private var playBeginTime = -1L

    /**
     * 音频焦点请求器
     */
    private val audioFocusRequest by lazy {
        // Built lazily once, so the same request object is passed to both request and abandon,
        // which AudioManager needs to match them. Forced ducking is turned on only when
        // BuildVersionUtils.isPorLater returns true.
        val builder = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
            .setForceDucking(BuildVersionUtils.isPorLater())
        builder.build()
    }

    /**
     * ttsPlayer
     */
    private val ttsPlayer by lazy { HearTtsPlayerController(activity.applicationContext) }


    /**
     * 放弃焦点
     */
    private fun abandonAudioFocus() {
        audioManager.abandonAudioFocus(audioFocusRequest)
    }

    /**
     * 请求焦点
     */
    private fun requestAudioFocus() {
        audioManager.requestAudioFocus(audioFocusRequest)
    }

    /**
     * 是否处于后台声音录音中
     */
    private fun isBackRecording(): Boolean {
        // Checks only the first recording that is not exempt: the loop returns as soon as a client
        // package other than the two exempt names is found. For example, configs resolving to
        // ["android.uid.system:1000", "com.other"] skip the first and return true on the second.
        // An unresolvable entry gives "" and returns false at once.
        val recordConfigList = audioManager.activeRecordingConfigurations
        val isRecording = recordConfigList != null && recordConfigList.isNotEmpty()
        if (isRecording) {
            val pkgManger = activity.packageManager
            var targetPkg: String?
            for (config in recordConfigList!!) {
                targetPkg = config?.let { pkgManger.getNameForUid(audioManager.getClientUid(it)) }
                // A null config or an unknown UID becomes "", so the comparisons and the emptiness
                // test below need no null handling.
                targetPkg = if (targetPkg == null) "" else targetPkg
                if ("com.vivo.accessibility.avatar" == targetPkg
                    || "android.uid.system:1000" == targetPkg
                ) {
                    continue
                }
                return !TextUtils.isEmpty(targetPkg)
            }
            // 录音均来自本应用或系统
            return false
        }
        // Reached only when there are no active recordings, so this is always false.
        return isRecording
    }


    /**
     * 播放TTS文本,通话中、无网络或后台录音时仅提示
     */
    fun playTts(
        text: String,
        timeout: Long
    ): Disposable {
        // The dummy item only triggers the chain; because of subscribeOn, the map step, including
        // the phone, network and recording queries, runs on the IO pool.
        return Single.just(0)
            .map {
                Logit.d(
                    "PracticeRecognizeHelper",
                    "playTts text: $text, volume: ${audioManager.maxVolumeIndex}"
                )
                val curVolume = audioManager.volumeIndex.toFloat()
                val maxVolume = audioManager.maxVolumeIndex.toFloat()
                // The order sets priority: a call hint wins over the network hint, which wins over
                // the recording hint. An empty string means nothing blocks playback.
                when {
                    CrossBusinessManager.getInstance().accessibilityPhoneState -> {
                        activity.getString(R.string.hear_dialing_tts_notify)
                    }
                    !NetworkClass.isNetValid() -> activity.getString(R.string.hear_net_error_tip)
                    isBackRecording() -> activity.getString(R.string.hear_background_record_hint)
                    else -> ""
                }
            }
            .subscribeOn(ThreadPool.IO())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    when {
                        // Playback happens for an empty result or for the volume-lower hint; that
                        // hint is also shown as a toast before playback starts.
                        TextUtils.isEmpty(it) ||
                                TextUtils.equals(it, activity.getString(R.string.hear_volume_lower_hint)) -> {
                            // Focus is taken before the player starts, and every path that ends
                            // playback here (onError, onPlayCompleted) gives it back.
                            requestAudioFocus()
                            if (!TextUtils.isEmpty(it)) {
                                Toast.makeText(activity.applicationContext, it, Toast.LENGTH_SHORT).show()
                            }
                            ttsPlayer.playTts(
                                text,
                                timeout,
                                object : SynthesiseSpeakAdapter() {
                                    override fun onBufferProgress(
                                        ttsType: Int,
                                        progress: Int,
                                        begPos: Int,
                                        endPos: Int,
                                        info: String?
                                    ) {
                                        // Each override only relays to speakListener; the safe
                                        // call drops the event once release has set the listener
                                        // to null.
                                        speakListener?.onBufferProgress(
                                            ttsType,
                                            progress,
                                            begPos,
                                            endPos,
                                            info
                                        )
                                    }

                                    override fun onEnd(ttsType: Int) {
                                        speakListener?.onEnd(ttsType)
                                    }

                                    override fun onError(
                                        ttsType: Int,
                                        code: Int,
                                        reason: String?,
                                        timeout: Long
                                    ) {
                                        // Forwards first and then abandons focus, so the listener
                                        // hears the error while focus is still held.
                                        speakListener?.onError(
                                            ttsType,
                                            code,
                                            reason,
                                            timeout
                                        )
                                        /**
                                         * 放弃焦点
                                         */
                                        abandonAudioFocus()
                                    }

                                    override fun onEvent(
                                        ttsType: Int,
                                        eventType: Int,
                                        bundle: Bundle?
                                    ) {
                                        speakListener?.onEvent(
                                            ttsType,
                                            eventType,
                                            bundle
                                        )
                                    }

                                    override fun onPlayBegin(ttsType: Int, timeout: Long) {
                                        // Monotonic clock, so the measured duration is not
                                        // affected by wall-clock changes.
                                        playBeginTime = SystemClock.elapsedRealtime()
                                        speakListener?.onPlayBegin(ttsType, timeout)
                                    }

                                    override fun onPlayCompleted(ttsType: Int, timeout: Long) {
                                        // For example, begin at 10,000 ms and completion at 13,500
                                        // ms gives 3,500 ms, which is passed to onPlayTtsCompleted
                                        // after the listener is told.
                                        var t = SystemClock.elapsedRealtime() - playBeginTime
                                        speakListener?.onPlayCompleted(ttsType, timeout)
                                        onPlayTtsCompleted?.invoke(t)
                                        /**
                                         * 放弃焦点
                                         */
                                        abandonAudioFocus()

                                    }

                                    override fun onPlayProgress(
                                        ttsType: Int,
                                        timeout: Long,
                                        bufPos: Int,
                                        begPos: Int,
                                        endPos: Int
                                    ) {
                                        speakListener?.onPlayProgress(
                                            ttsType,
                                            timeout,
                                            bufPos,
                                            begPos,
                                            endPos
                                        )
                                    }

                                    override fun onSpeakPaused(ttsType: Int) {
                                        speakListener?.onSpeakPaused(ttsType)
                                    }

                                    override fun onSpeakResumed(ttsType: Int) {
                                        speakListener?.onSpeakResumed(ttsType)
                                    }

                                    override fun onTtsData(
                                        ttsType: Int,
                                        timeout: Long,
                                        ttsInfo: TtsInfomation?
                                    ) {
                                        speakListener?.onTtsData(
                                            ttsType,
                                            timeout,
                                            ttsInfo
                                        )
                                    }

                                }
                            )
                        }
                        else -> {

                            // Only the network hint records failure details; the call and
                            // recording hints just show the toast.
                            if (TextUtils.equals(
                                    activity.getString(R.string.hear_net_error_tip),
                                    it
                                )
                            ) {
                                ttsEndEntity.run {
                                    setReason("not connect net")
                                    setErrorCode(1)
                                    setResult("fail")
                                    setInterruptType("auto")
                                }
                            }


                            // Shown for every hint that blocks playback; in these cases no focus
                            // is requested and the player is not started.
                            Toast.makeText(
                                activity.applicationContext,
                                it,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                },
                {
                    // Errors thrown in the map step (resource lookups or state checks) are only
                    // logged; no toast is shown and nothing is played.
                    Logit.e("PracticeRecognizeHelper", "error is ", it)
                }
            )
    }


    /**
     * Clears the callbacks before destroying the player, so any late player callbacks forward
     * nothing. Because ttsPlayer is lazy, calling this before any playTts creates the player only
     * to destroy it.
     */
    fun release() {
        onPlayTtsCompleted = null
        speakListener = null
        ttsPlayer.destroy()
    }
}
