package com.vivo.accessibility.hear.ui

import android.animation.ValueAnimator
import com.vivo.accessibility.lib.util.DensityUtils

/**
 * 圆点脉冲：动画值（4..10 dp）作为圆点的宽高。
 * Even indices (0, 2) drive leftView and odd ones (1, 3) rightView, so each dot grows in one phase
 * and shrinks in the other.
 */
class CircleUpdateListener(private val view: CircleAnimationView, private val index: Int) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val target = if (index % 2 == 0) view.leftView else view.rightView
        val size = DensityUtils.dp2px(view.context, animation.animatedValue as Float)
        val params = target.layoutParams
        params.width = size
        params.height = size
        target.layoutParams = params
    }
}
