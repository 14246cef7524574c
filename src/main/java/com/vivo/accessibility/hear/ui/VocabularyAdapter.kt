/*
 * Lists word beans in ViewHolder rows. The details button passes its bean to onSelectedChanged,
 * and a tap on the row passes it to onItemClickListener. A row's look comes only from the bean's
 * onSelected flag, which this adapter never changes, so a caller must update beans and notify for
 * rows to change.
 */
package com.vivo.accessibility.hear.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.vivo.accessibility.hear.R
import com.vivo.accessibility.hear.data.vocabulary.VocabularyWordBean

class VocabularyAdapter(
    val dataList: List<VocabularyWordBean>,
    private val onSelectedChanged: (VocabularyWordBean) -> Unit,
    private val onItemClickListener: (VocabularyWordBean) -> Unit,
) : RecyclerView.Adapter<ViewHolder>() {

    override fun getItemCount() = dataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Each closure captures the bound position and reads dataList only when clicked.
        holder.btDetail.setOnClickListener {
            onSelectedChanged(dataList[position])
        }
        holder.itemView.setOnClickListener {
            onItemClickListener(dataList[position])
        }
        holder.fillData(dataList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.hear_vocabulary_words_item, parent, false)
        )
    }

}
