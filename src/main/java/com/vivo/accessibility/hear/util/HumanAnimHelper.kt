/*
 * Drives two animations on an avatar camera frame: an endlessly repeating scale pulse, and a
 * one-shot success sequence that fades a success view in and out while fading the frame away. Both
 * animators are built lazily on first use and cached in fields. They are started only when not
 * already running, so repeated calls do not stack animations. The cached animators keep the views
 * and context from the call that created them. Later calls with other views still animate the
 * first ones until release() cancels both and clears the cache.
 */
package com.vivo.accessibility.hear.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.view.animation.LinearInterpolator
import android.view.animation.PathInterpolator

import com.vivo.accessibility.hear.R
import com.vivo.accessibility.hear.ui.AvatarFrameScaleEvaluator
import com.vivo.accessibility.lib.util.Logit

class HumanAnimHelper {
    private val TAG = "HumanAnimHelper"
    /**
     * Repeating pulse, created by the first startFrameScaleAnim call and bound to that call's
     * frame.
     */
    private var frameScaleAnim: ValueAnimator? = null
    /**
     * Success sequence, created by the first showHumanFrameSuccess call and bound to that call's
     * views and context.
     */
    private var frameSuccessAnim: AnimatorSet? = null
    private val linearInterpolator = LinearInterpolator()
    /**
     * Ease curve shared by all three fades of the success sequence.
     */
    private val fadeInterpolator = PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f)

    /**
     * Stops a running pulse before hiding the frame, and the pulse's cancel listener resets the
     * scale to 1. A null frame skips both steps and leaves any pulse running.
     */
    fun hideHumanFrame(cameraFrame: View?) {
        Logit.d(TAG, "hideHumanFrame")
        cameraFrame?.let {
            frameScaleAnim?.let { anim ->
                if (anim.isRunning) {
                    anim.cancel()
                }
            }
            it.visibility = View.GONE
        }
    }

    /**
     * Cancels whichever animation is running and clears both fields, so the next show or start
     * builds new animators for the views it is given.
     */
    fun release() {
        frameScaleAnim?.let {
            if (it.isRunning) {
                it.cancel()
            }
        }
        frameSuccessAnim?.let {
            if (it.isRunning) {
                it.cancel()
            }
        }
        frameScaleAnim = null
        frameSuccessAnim = null
    }

    fun showHumanFrameSuccess(context: Context, cameraFrame: View, successView: View) {
        // Plays only while the frame is visible. Timeline from start: the success view fades in
        // from 0 to 333 ms; at 833 ms the view and the frame both fade out for 400 ms, finishing
        // at 1233 ms.
        if (cameraFrame.visibility != View.VISIBLE) {
            return
        }
        successView.visibility = View.VISIBLE
        successView.alpha = 1f
        if (frameSuccessAnim == null) {
            val startAnim: ObjectAnimator =
                ObjectAnimator.ofFloat(successView, "alpha", *floatArrayOf(0f, 1f)).apply {
                    duration = 333
                    interpolator = fadeInterpolator
                }

            val endAnim: ObjectAnimator =
                ObjectAnimator.ofFloat(successView, "alpha", *floatArrayOf(1f, 0f)).apply {
                    duration = 400
                    interpolator = fadeInterpolator
                    startDelay = 833
                }

            val frameEndAnim: ObjectAnimator =
                ObjectAnimator.ofFloat(cameraFrame, "alpha", 1f, 0f).apply {
                    duration = 400
                    interpolator = fadeInterpolator
                    startDelay = 833
                }

            frameSuccessAnim = AnimatorSet().apply {
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                        super.onAnimationStart(animation)
                        Logit.d(TAG, "frame success anim start")
                    }

                    // Ending and cancelling both hide the frame and show the same hint toast, so
                    // cancelling through release() while the sequence runs also shows the toast.
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        Logit.d(TAG, "frame success anim end")
                        cameraFrame.visibility = View.GONE
                        ToastUtils.showToast(context.getString(R.string.hear_avatar_hand_down_tips), 1)
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        super.onAnimationCancel(animation)
                        Logit.d(TAG, "frame success anim cancel")
                        cameraFrame.visibility = View.GONE

                        ToastUtils.showToast(context.getString(R.string.hear_avatar_hand_down_tips), 1)
                    }
                })
                // All three fades start together; the 833 ms start delay on the two fade-outs
                // provides the pause after the fade-in.
                playTogether(startAnim, endAnim, frameEndAnim)
            }
        }
        frameSuccessAnim?.let {
            if (!it.isRunning) {
                it.start()
            }
        }
    }

    fun startFrameScaleAnim(frame: View) {
        // Has no effect on a hidden frame. Each cycle lasts 2000 ms and restarts from the
        // beginning indefinitely, so the pulse stops only when hideHumanFrame or release cancels
        // it.
        if (frame.visibility != View.VISIBLE) {
            return
        }
        if (frameScaleAnim == null) {
            // Each frame's value comes from AvatarFrameScaleEvaluator, and every update is passed
            // to a FrameScaleUpdateListener created for this frame.
            frameScaleAnim = ValueAnimator.ofObject(AvatarFrameScaleEvaluator(), frame).apply {
                interpolator = linearInterpolator
                duration = 2_000
                repeatMode = ValueAnimator.RESTART
                repeatCount = ValueAnimator.INFINITE
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                        super.onAnimationStart(animation)
                        Logit.d(TAG, "mFrameScaleAnim start")
                    }

                    // End and cancel both reset the scale, so a stopped pulse never leaves the
                    // frame enlarged or shrunk.
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        Logit.d(TAG, "mFrameScaleAnim end")
                        frame.scaleX = 1f
                        frame.scaleY = 1f
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        super.onAnimationCancel(animation)
                        Logit.d(TAG, "mFrameScaleAnim cancel")
                        frame.scaleX = 1f
                        frame.scaleY = 1f
                    }
                })
                addUpdateListener(FrameScaleUpdateListener(0, frame))
            }
        }
        frameScaleAnim?.let { anim ->
            if (!anim.isRunning) {
                // Resets the scale before each start, so a restart after a cancel begins from
                // normal size.
                frame.scaleX = 1f
                frame.scaleY = 1f
                anim.start()
            }
        }
    }
}
