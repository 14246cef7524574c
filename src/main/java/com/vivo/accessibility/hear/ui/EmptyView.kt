/*
 * A full-screen white panel with a centred tip text that attaches itself to a parent and detaches
 * itself again.
 */
package com.vivo.accessibility.hear.ui

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.vivo.accessibility.hear.R

class EmptyView : LinearLayout {

    val tipView: TextView

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null)
        : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.hear_view_empty, this, true)
        tipView = findViewById(R.id.tvTip)
        orientation = VERTICAL
        gravity = Gravity.CENTER
        setBackgroundColor(Color.WHITE)
    }

    /**
     * The text and visibility are always updated, even when the view is already a child. It
     * attaches itself to fill the parent only when the parent is a ConstraintLayout, and for other
     * parents it stays detached.
     */
    fun attachShow(parent: ViewGroup, tip: String = "") {
        tipView.text = tip
        visibility = View.VISIBLE
        if (parent.indexOfChild(this) != -1) {
            return
        }
        if (parent is ConstraintLayout) {
            parent.addView(this, ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            ))
        }
    }

    fun detachHide(parent: ViewGroup) {
        if (parent.indexOfChild(this) != -1) {
            parent.removeView(this)
        }
    }
}
