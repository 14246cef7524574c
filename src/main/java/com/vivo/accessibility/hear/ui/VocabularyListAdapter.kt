/*
 * Adapts a list of strings to VocabularyHolder rows inflated from hear_vocabulary_list, and gives
 * every holder the same onItemClick callback. The list is taken as a read-only List with no update
 * method here, so its items are fixed when the adapter is built.
 */
package com.vivo.accessibility.hear.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.vivo.accessibility.hear.R

class VocabularyListAdapter(
    val dataList: List<String>,
    val onItemClick: (String) -> Unit
) : RecyclerView.Adapter<VocabularyHolder>(){

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: VocabularyHolder, position: Int) {
        holder.fillData(dataList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VocabularyHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.hear_vocabulary_list, parent, false)
        return VocabularyHolder(view, onItemClick)
    }
}
