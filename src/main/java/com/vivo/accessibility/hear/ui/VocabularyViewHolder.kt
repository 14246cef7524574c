/*
 * Binds one VocabularyConfig to a grid cell, showing its iconResId image and its title. When the
 * cell is tapped, the holder passes the bound title to the onItemClick callback it was built with.
 */
package com.vivo.accessibility.hear.ui

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.vivo.accessibility.hear.R
import com.vivo.accessibility.hear.util.ClickUtils
import com.vivo.accessibility.hear.viewmodel.repo.VocabularyConfig

class VocabularyViewHolder(itemView: View, private val onItemClick: (String) -> Unit) :
    RecyclerView.ViewHolder(itemView) {

    companion object {
        const val DEFAULT_VALUE = 0
    }


    private val iconView: AppCompatImageView =itemView.findViewById(R.id.ivIcon)
    private val titleView: AppCompatTextView = itemView.findViewById(R.id.tvName)
    private var boundConfig: VocabularyConfig? = null

    /**
     * The listener is set once per holder and reads boundConfig when the tap happens, so after a
     * rebind a tap reports the new item; before any bind it returns without a call.
     */
    init {
        ClickUtils.applyGlobalDebouncing(itemView) {
            onItemClick.invoke(boundConfig?.title ?: return@applyGlobalDebouncing)
        }
    }

    fun fillData(data: VocabularyConfig) {
        boundConfig = data
        iconView.setImageResource(data.iconResId)
        titleView.text = data.title
    }
}
