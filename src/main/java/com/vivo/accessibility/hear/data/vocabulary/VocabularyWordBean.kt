/*
 * Describes one vocabulary word. Its inherited status fields keep their defaults here and are left
 * out of equals and hashCode.
 */
package com.vivo.accessibility.hear.data.vocabulary

import androidx.annotation.Keep

@Keep
data class VocabularyWordBean(
    var vocabularyCategory: String?,
    val pinyin: String?,
    val sort: Int = 0,
    val url: String?,
    val word: String?,
    var onSelected: Boolean = false
) : VocabularyStatus()
