/*
 * A FrameLayout whose measured height is always set from its width and a fixed ratio.
 */
package com.vivo.accessibility.hear.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class RadioFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val aspectRatio: Float = 1.0f

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val modeWidth = MeasureSpec.getSize(widthMeasureSpec)
        if (aspectRatio == 0f) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        val width = modeWidth

        // Height follows the width divided by the aspect ratio
        val height = (width / aspectRatio).toInt()

        // With the ratio 1.0, a width spec of size 720 gives an exact height of 720, so the layout
        // is square.
        super.onMeasure(
            widthMeasureSpec,
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        );
    }

}
