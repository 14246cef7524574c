/*
 * Fills one vocabulary row from a word bean. A selected word shows its pinyin, a highlight color
 * and the details button; an unselected word shows plain black text and hides the button.
 */
package com.vivo.accessibility.hear.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vivo.accessibility.hear.R
import com.vivo.accessibility.hear.data.vocabulary.VocabularyWordBean

class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val wordText: TextView = itemView.findViewById(R.id.word_tv)
    val btDetail: View = itemView.findViewById(R.id.details_bt)

    /**
     * Both colors are resolved once per holder and reused across binds.
     */
    private val selectedTextColor = itemView.context.getColor(R.color.hear_tts_msg_bg_end_corlor)
    private val normalTextColor = itemView.context.getColor(R.color.black)

    fun fillData(data: VocabularyWordBean) {
        if (data.onSelected) {
            // For example, a word with its pinyin renders as the word, two spaces, then the pinyin
            // in square brackets.
            wordText.text = "${data.word}  [${data.pinyin}]"
            wordText.setTextColor(selectedTextColor)
            btDetail.visibility = View.VISIBLE
        } else {
            wordText.text = data.word.toString()
            wordText.setTextColor(normalTextColor)
            // GONE collapses the button's space on unselected rows.
            btDetail.visibility = View.GONE
        }
    }
}
