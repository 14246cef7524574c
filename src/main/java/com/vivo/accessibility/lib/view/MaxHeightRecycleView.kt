/*
 * Caps a RecyclerView's height at a dimension read from resources at construction. It measures
 * normally, and if the result is taller than the cap it measures again with an exact cap height.
 * For example, with a 300px cap, 500px of content is remeasured to exactly 300px, while 200px of
 * content stays at 200px.
 */
package com.vivo.accessibility.lib.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import com.vivo.accessibility.lib.R

class MaxHeightRecycleView : RecyclerView {
    var listViewHeight = 0

    constructor(context: Context) : super(context) {
        // getDimension returns pixels as a float, and toInt drops the fraction.
        listViewHeight = context.resources.getDimension(R.dimen.privacy_policy_dialog_list_max_height).toInt()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        listViewHeight = context.resources.getDimension(R.dimen.privacy_policy_dialog_list_max_height).toInt()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        listViewHeight = context.resources.getDimension(R.dimen.privacy_policy_dialog_list_max_height).toInt()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val measuredHeight = measuredHeight
        if (measuredHeight > listViewHeight) {
            val heightSpec = MeasureSpec.makeMeasureSpec(listViewHeight, MeasureSpec.EXACTLY)
            measure(widthMeasureSpec, heightSpec)
        }
    }
}
