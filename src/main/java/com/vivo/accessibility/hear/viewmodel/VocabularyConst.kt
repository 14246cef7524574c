/*
 * Holds the category key that VocabularyUtils.queryWords treats as matching every word.
 */
package com.vivo.accessibility.hear.viewmodel

object VocabularyConst {
    /**
     * 未指定分类时练习全部分类的词汇
     */
    const val TAB_ALL = ""
}
