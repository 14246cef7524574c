/*
 * Serializable record of a vocabulary entry's id, with mastered and collected flags stored as
 * integers and reached through getters and setters.
 */
package com.vivo.accessibility.hear.data.vocabulary

import androidx.annotation.Keep
import java.io.Serializable

@Keep
open class VocabularyStatus(
    open val id: String = "",
    private var mastered: Int = 0,
    private var collected: Int = 0
) : Serializable{

    fun getCollected() = collected

    fun getMastered() = mastered

    /**
     * Only the value 1 counts as mastered.
     */
    fun isMastered() = mastered == 1

    fun setCollected(collected: Int){
        this.collected = collected
    }

    fun setMastered(mastered: Int) {
        this.mastered = mastered
    }
}
