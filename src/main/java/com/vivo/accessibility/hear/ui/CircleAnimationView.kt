/*
 * Draws a repeating pulse by chaining two 300 ms animator sets that run endlessly until cancelled.
 * The first set moves one value from 4 to 10 and another from 10 to 4, and each update goes to a
 * CircleUpdateListener tagged 0 or 1. When it ends, the second set plays the mirrored values with
 * tags 2 and 3, and its end calls startPulse again. A shared pulseCancelled flag breaks the chain.
 * Becoming visible starts the loop, and being hidden cancels it.
 */
package com.vivo.accessibility.hear.ui

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.vivo.accessibility.hear.R

class CircleAnimationView : ConstraintLayout {

    companion object

    /**
     * All six animators are created on the first start and reused on every later cycle, so each
     * keeps its single update listener; destroy sets them to null so the next start builds them
     * again.
     */
    private var expandAnimator: ValueAnimator? = null
    private var shrinkAnimator: ValueAnimator? = null
    private var firstAnimatorSet: AnimatorSet? = null
    private var shrinkAnimator2: ValueAnimator? = null
    private var expandAnimator2: ValueAnimator? = null
    private var secondAnimatorSet: AnimatorSet? = null
    /**
     * Checked by both end listeners because cancelling an AnimatorSet also delivers
     * onAnimationEnd, which would otherwise start the next half of the loop right after a cancel.
     */
    private var pulseCancelled = false
    val rightView: ImageView
    val leftView: ImageView

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : this(context, attrs, defStyleAttr, 0)

    constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr) {
        // The pinned ConstraintLayout has no style-resource constructor; defStyleRes is unused.
        LayoutInflater.from(context).inflate(R.layout.hear_circle_anim_view, this)
        // Both views must exist in the inflated layout, because assigning a missing id to these
        // non-null properties throws during construction.
        rightView = findViewById(R.id.right_view)
        leftView = findViewById(R.id.left_view)
    }

    /**
     * Second half of the cycle, the mirror of startPulse, using update listener tags 2 and 3.
     */
    private fun startSecondAnimation() {
        if (null == shrinkAnimator2) {
            shrinkAnimator2 = ValueAnimator.ofFloat(10f, 4f)
            shrinkAnimator2?.addUpdateListener(CircleUpdateListener(this, 2))
        }
        if (null == expandAnimator2) {
            expandAnimator2 = ValueAnimator.ofFloat(4f, 10f)
            expandAnimator2?.addUpdateListener(CircleUpdateListener(this, 3))
        }
        // The set listener is added only inside this null check, so reusing the set never stacks
        // duplicate listeners that would each restart the loop.
        if (null == secondAnimatorSet) {
            secondAnimatorSet = AnimatorSet()
            secondAnimatorSet?.playTogether(shrinkAnimator2, expandAnimator2)
            secondAnimatorSet?.duration = 300
            secondAnimatorSet?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    if (!pulseCancelled) {
                        startPulse()
                    }
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }

            })
        }
        secondAnimatorSet?.start()
    }

    fun startPulse() {
        // Cleared first so that a start after cancelAnimations resumes the chain instead of
        // stopping after one half.
        pulseCancelled = false

        if (null == expandAnimator) {
            expandAnimator = ValueAnimator.ofFloat(4f, 10f)
            expandAnimator?.addUpdateListener(CircleUpdateListener(this, 0))
        }

        if (null == shrinkAnimator) {
            shrinkAnimator = ValueAnimator.ofFloat(10f, 4f)
            shrinkAnimator?.addUpdateListener(CircleUpdateListener(this, 1))
        }

        if (firstAnimatorSet == null) {
            firstAnimatorSet = AnimatorSet()
            firstAnimatorSet?.playTogether(expandAnimator, shrinkAnimator)
            firstAnimatorSet?.duration = 300
            firstAnimatorSet?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    if (!pulseCancelled) {
                        startSecondAnimation()
                    }
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }

            })
        }
        firstAnimatorSet?.start()
    }

    /**
     * The flag is set before cancelling because the cancel synchronously fires onAnimationEnd, and
     * the listener must already see it set.
     */
    fun cancelAnimations() {
        pulseCancelled = true
        if (null != firstAnimatorSet && firstAnimatorSet?.isRunning == true) {
            firstAnimatorSet?.cancel()
        }

        if (null != secondAnimatorSet && secondAnimatorSet?.isRunning == true) {
            secondAnimatorSet?.cancel()
        }
    }

    /**
     * After this, startPulse still works, since every animator and set is rebuilt from null along
     * with its listeners.
     */
    fun destroy() {
        cancelAnimations()
        firstAnimatorSet?.removeAllListeners()
        secondAnimatorSet?.removeAllListeners()
        shrinkAnimator?.removeAllListeners()
        expandAnimator2?.removeAllListeners()
        expandAnimator?.removeAllListeners()
        shrinkAnimator2?.removeAllListeners()

        shrinkAnimator = null
        expandAnimator2 = null
        expandAnimator = null
        shrinkAnimator2 = null
        firstAnimatorSet = null
        secondAnimatorSet = null
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (visibility == View.VISIBLE) {
            startPulse()
        } else {
            cancelAnimations()
        }
    }
}
