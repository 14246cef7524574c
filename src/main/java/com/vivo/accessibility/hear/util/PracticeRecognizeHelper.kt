/*
 * Drives one practice round from speech results: partial results are shown as the user speaks, and
 * a final result is scored by dataHelper, shown in a popup and read back by TTS. The practicing
 * flag is set on a final result and cleared only by the popup's dismiss listener, so each word is
 * scored once. Dismissal happens after 2000 ms, or sooner when the TTS completion value exceeds
 * 2000. Dismissal then either ends study or moves to the next word and restarts recognition, and
 * release detaches that listener before closing the popup.
 */
package com.vivo.accessibility.hear.util

import android.os.SystemClock
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import com.torviria.core.utils.VLogUtils
import com.vivo.accessibility.hear.R
import com.vivo.accessibility.hear.activity.AvatarPracticeActivity
import com.vivo.accessibility.hear.util.tracker.VocabularyTracker
import com.vivo.accessibility.hear.viewmodel.AvatarPracticeViewModel
import com.vivo.accessibility.lib.util.DensityUtils
import com.vivo.accessibility.lib.util.ThreadManager
import java.util.concurrent.TimeUnit

class PracticeRecognizeHelper(
    private val viewModel: AvatarPracticeViewModel,
    private val activity: AvatarPracticeActivity,
    private val speakHelper: TTsHelper,
    private val dataHelper: PracticeDataHelper
) {
    /**
     * The popup and its two views are created together in showTipDialog; release nulls only
     * tipPopup, so the next show inflates a fresh set.
     */
    private var tipPopup: PopupWindow? = null
    private var tipText : TextView? = null
    private var tipIcon : ImageView? = null
    private var ttsPlaying = false
    /**
     * While true, onRecognizeSuccess drops every result until the tip popup is dismissed.
     */
    private var practicing = false

    init {
        // A completion value above 2000 closes the popup early, which runs the dismiss listener
        // that showTipDialog installed.
        speakHelper.onPlayTtsCompleted = {
            ttsPlaying = false
            if (it > 2000) {
                tipPopup?.apply {
                    if (isShowing) {
                        dismiss()
                    }
                }
            }
        }
    }

    private fun showTipDialog(isRight: Boolean) {
        if (tipPopup == null) {
            val inflate = LayoutInflater.from(activity)
                .inflate(R.layout.hear_avatar_practice_toast_layout, null)
            tipText = inflate.findViewById(R.id.toast_text)
            tipIcon = inflate.findViewById(R.id.toast_icon)
            // -2 is WRAP_CONTENT, so the popup takes the size of the inflated layout.
            tipPopup = PopupWindow(inflate, -2, -2).apply {
                this.setBackgroundDrawable(null)
                isOutsideTouchable = false
                isFocusable = true
                isTouchable = true
                this.contentView = inflate
            }
        }
        tipPopup!!.apply {
            // If the popup is already showing, the call does nothing, so no second timer or result
            // is shown.
            if (!isShowing) {
                if (isRight) {
                    tipText!!.setText(R.string.hear_all_right)
                    tipIcon!!.setImageResource(R.drawable.avatar_ic_success)
                } else {
                    tipText!!.setText(R.string.hear_all_error)
                    tipIcon!!.setImageResource(R.drawable.avatar_ic_fail)
                }
                showAtLocation(
                    activity.mHumanCornerFrame, Gravity.CENTER, 0,
                    DensityUtils.dp2px(activity, 150f)
                )

                // Both branches clear practicing; the last word stops recognition and closes the
                // fragment, and any other word advances and restarts recognizing.
                setOnDismissListener{
                    if (viewModel.isCurrentWordEnd()) {
                        viewModel.endStudy()
                        practicing = false
                        activity.cameraUtil.setNeedTranslate(true)
                        viewModel.stopRecognize()
                        activity.dismissPracticeFragment()
                    } else {
                        practicing = false
                        dataHelper.nextWord()
                        activity.startRecognizeIng()
                    }
                }

                // Auto-dismiss after 2000 ms, posted on the main thread.
                ThreadManager.getInstance().executeOnMainThread({
                    dismiss()
                }, 2000L, TimeUnit.MILLISECONDS)
            }
        }
    }

    fun isPracticing(): Boolean = practicing

    fun onRecognizeSuccess(text: String, isFinalStatus: Int) {
        VLogUtils.i("AvatarPracticeActivity", "onRecognizeSuccess text = $text isFinalStatus = $isFinalStatus")
        if (practicing) {
            return
        }
        // Only status 1 counts as final; any other value is handled as a partial result.
        if (isFinalStatus == 1) {
            // A blank final result shows a toast and leaves practicing false, so listening
            // continues for the same word.
            if (text.trim().isEmpty()) {
                ToastUtils.showToast(activity.getString(R.string.hear_no_recognized_word), Toast.LENGTH_SHORT)
                return
            }
            activity.onRecognizeFinish(text.filterSerialNum())
            // Set before the asynchronous check so that results arriving meanwhile are ignored.
            practicing = true
            activity.cameraUtil.setNeedTranslate(false)
            dataHelper.checkFinalResult(text) { isRight : Boolean ->
                VocabularyTracker.trackPracticeRecognizeResult(viewModel.currentForMatchWord, isRight)
                showTipDialog(isRight)
                if (!isRight) {
                    viewModel.onFailed()
                }
                // Digits and circled numbers are removed before speaking, e.g. "①cat2" becomes
                // "cat".
                val ttsContent = text.filter {
                    !it.isDigit()
                }.filterSerialNum()
                speakHelper.playTts(ttsContent, SystemClock.currentThreadTimeMillis())
            }
        } else {
            // Partial results are passed through dataHelper.getWordForShow before display.
            activity.onRecognizeNoFinish()
            val filterContent = dataHelper.getWordForShow(text)
            activity.onRecognizeIng(filterContent)
        }
    }

    fun release() {
        tipPopup?.apply {
            // Cleared first so this dismiss does not end study or advance the word.
            setOnDismissListener(null)
            if (isShowing) {
                dismiss()
            }
        }
        tipPopup = null
    }

    companion object {
        const val TAG = "PracticeRecognizeHelper"
    }
}
