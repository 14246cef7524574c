/*
 * A RecyclerView that keeps its parent from intercepting touches unless a clearly horizontal drag
 * passes a 60 dp threshold. It lets the parent intercept again when the gesture ends.
 */
package com.vivo.accessibility.hear.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.recyclerview.widget.RecyclerView

import com.vivo.accessibility.lib.util.DensityUtils

import kotlin.math.abs

class PRecyclerView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {
    /**
     * A distance threshold in pixels; at density 3 it is 180 px.
     */
    private val touchSlop: Int = DensityUtils.dp2px(context, 60F)
    private var downX: Int = 0
    private var downY: Int = 0

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x.toInt()
                downY = ev.y.toInt()
                parent.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                val moveX = ev.x.toInt()
                val moveY = ev.y.toInt()
                val dx = abs(moveX - downX)
                val dy = abs(moveY - downY)
                // Only a drag that is mostly horizontal and longer than touchSlop releases the
                // parent. For example, dx 200 and dy 50 against a 180 px threshold releases it. A
                // tie or a mostly vertical drag keeps the parent blocked.
                if (dx > dy) {
                    if (dx > touchSlop) {
                        parent.requestDisallowInterceptTouchEvent(false)
                    }
                } else {
                    parent.requestDisallowInterceptTouchEvent(true)
                }
            }
            MotionEvent.ACTION_UP -> {
                parent.requestDisallowInterceptTouchEvent(false)
            }
            MotionEvent.ACTION_CANCEL -> {
                parent.requestDisallowInterceptTouchEvent(false)
            }
        }
        return super.dispatchTouchEvent(ev)
    }
}
