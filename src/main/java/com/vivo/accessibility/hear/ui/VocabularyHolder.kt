/*
 * Holds one row of a plain string list, showing the bound string and passing it to onItemClick on
 * a debounced tap.
 */
package com.vivo.accessibility.hear.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vivo.accessibility.hear.R
import com.vivo.accessibility.hear.util.ClickUtils

class VocabularyHolder(view: View, private val onItemClick: (String) -> Unit) :
    RecyclerView.ViewHolder(view) {

    companion object {
        const val DEFAULT_VALUE = 0
    }


    private val nameView: TextView =view.findViewById(R.id.name)
    /**
     * Stays null until fillData runs, and a tap before that returns without calling onItemClick.
     */
    private var boundData: String? = null

    init {
        ClickUtils.applyGlobalDebouncing(itemView) {
            onItemClick.invoke(boundData ?: return@applyGlobalDebouncing)
        }
    }

    fun fillData(data: String) {
        boundData = data
        nameView.text = data
    }
}
