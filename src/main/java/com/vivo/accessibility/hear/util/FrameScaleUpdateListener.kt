/*
 * Copies each animation frame's value into both scaleX and scaleY of the target View, so it scales
 * evenly; a frame whose value is not a Float changes nothing.
 */
package com.vivo.accessibility.hear.util

import android.animation.ValueAnimator
import android.view.View

/**
 * 人形框缩放动画：动画的当前值同时设给目标 View 的 scaleX 和 scaleY
 */
class FrameScaleUpdateListener(private val type: Int, private val target: View) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val value = animation.animatedValue as? Float ?: return
        target.scaleX = value
        target.scaleY = value
    }
}
