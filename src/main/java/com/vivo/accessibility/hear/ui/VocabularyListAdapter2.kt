/*
 * Adapts VocabularyConfig items to VocabularyViewHolder grid cells, and each cell reports its
 * title through onItemClick. The backing ArrayList belongs to the adapter and is refilled in place
 * by setData.
 */
package com.vivo.accessibility.hear.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.vivo.accessibility.hear.R
import com.vivo.accessibility.hear.viewmodel.repo.VocabularyConfig

class VocabularyListAdapter2(
    val dataList: ArrayList<VocabularyConfig>,
    val onItemClick: (String) -> Unit
) : RecyclerView.Adapter<VocabularyViewHolder>(){

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * Clears the list, copies in the given items and calls notifyDataSetChanged, so every visible
     * cell rebinds. Later changes to the caller's list don't reach the grid until setData is
     * called again.
     */
    fun setData(dataList: List<VocabularyConfig>){
        this.dataList.clear()
        this.dataList.addAll(dataList)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: VocabularyViewHolder, position: Int) {
        holder.fillData(dataList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VocabularyViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.hear_app_avatar_vocabulary_category_item_layout, parent, false)
        return VocabularyViewHolder(view, onItemClick)
    }
}
