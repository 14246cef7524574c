/*
 * Keeps an in-memory list of the words of every configured category; updateLocalVocabularyData
 * rebuilds it and queryWords filters it. The rebuild reads each category's file through repo
 * IoThreadTask.readWords and tags each word with its category title. It then applies the mastered
 * flags from the saved status JSON and swaps the list contents under a lock that queryWords also
 * takes.
 */
package com.vivo.accessibility.hear.viewmodel

import com.vivo.accessibility.hear.data.vocabulary.VocabularyStatus
import com.vivo.accessibility.hear.data.vocabulary.VocabularyWordBean
import com.vivo.accessibility.hear.util.GsonUtils
import com.vivo.accessibility.hear.viewmodel.repo.IoThreadTask
import com.vivo.accessibility.hear.viewmodel.repo.VOCABULARY_LOCAL_KEY
import com.vivo.accessibility.hear.viewmodel.repo.VocabularyLocalDataConfig
import com.vivo.accessibility.lib.util.SPUtils

/**
 * 全部分类的本地词汇（assets 词汇文件 + 本地掌握状态），供练习页按分类查询。
 */
object VocabularyUtils {
    /**
     * Guarded by its own monitor. queryWords returns a filtered copy, so callers never hold the
     * shared list.
     */
    private val allWords = arrayListOf<VocabularyWordBean>()

    /**
     * 在IO线程调用：重新读取全部分类的词汇并合入本地掌握状态
     */
    @JvmStatic
    fun updateLocalVocabularyData() {
        VocabularyLocalDataConfig.initLocalConfig()
        val words = arrayListOf<VocabularyWordBean>()
        VocabularyLocalDataConfig.LOCAL_CONFIG.forEach { config ->
            IoThreadTask.readWords(config.fileName).forEach {
                it.vocabularyCategory = config.title
                words.add(it)
            }
        }
        // A status whose id matches no word changes nothing. A word listed in several statuses
        // ends up with the flag of the last one.
        val statusJson = SPUtils.get(VOCABULARY_LOCAL_KEY, "") as String
        if (statusJson.isNotEmpty()) {
            GsonUtils.fromJson(statusJson, Array<VocabularyStatus>::class.java)?.forEach { status ->
                words.filter { it.id == status.id }.forEach { it.setMastered(status.getMastered()) }
            }
        }
        synchronized(allWords) {
            allWords.clear()
            allWords.addAll(words)
        }
    }

    /**
     * 按分类标题查询词汇，TAB_ALL 返回全部
     */
    @JvmStatic
    fun queryWords(category: String): List<VocabularyWordBean> {
        synchronized(allWords) {
            return allWords.filter { category == VocabularyConst.TAB_ALL || it.vocabularyCategory == category }
        }
    }
}
