/*
 * Loads one category's words on a background thread and applies the mastered flags saved in shared
 * preferences. It then refills the repository's status and vocabulary lists and hands the
 * vocabulary list to onSuccess. The static readWords does the file reading and is also used by
 * VocabularyUtils for every category.
 */
package com.vivo.accessibility.hear.viewmodel.repo

import com.vivo.accessibility.BaseApplication
import com.vivo.accessibility.hear.data.vocabulary.VocabularyStatus
import com.vivo.accessibility.hear.data.vocabulary.VocabularyWordBean
import com.vivo.accessibility.hear.util.GsonUtils
import com.vivo.accessibility.lib.util.Logit
import com.vivo.accessibility.lib.util.SPUtils

/**
 * 在IO线程读取词汇数据：type 为分类标题（或词汇文件名），读取 assets 中的词汇文件，
 * 合入本地保存的掌握状态（VOCABULARY_LOCAL_KEY），填充仓库缓存后回调。
 */
class IoThreadTask(
    private val repository: LocalDataRepository,
    private val type: String,
    private val onSuccess: (List<VocabularyWordBean>) -> Unit,
    private val mode: Int
) : Runnable {

    override fun run() {
        val words = readWords(type)
        val statusJson = SPUtils.get(VOCABULARY_LOCAL_KEY, "") as String
        // If no JSON is saved, or the JSON parses to null, statuses stays empty and every word
        // keeps the flag from its file.
        val statuses = if (statusJson.isEmpty()) emptyArray()
        else GsonUtils.fromJson(statusJson, Array<VocabularyStatus>::class.java) ?: emptyArray()
        statuses.forEach { status ->
            words.filter { it.id == status.id }.forEach { it.setMastered(status.getMastered()) }
        }
        // The repository lists are cleared and refilled on this thread. onSuccess receives the
        // repository's own list, not the local words list.
        repository.statusList.clear()
        repository.statusList.addAll(statuses)
        repository.vocabularyList.clear()
        repository.vocabularyList.addAll(words)
        onSuccess.invoke(repository.vocabularyList)
    }

    companion object {
        private const val TAG = "IoThreadTask"

        /**
         * 按分类标题查找配置中的文件名，找不到时把 type 当作文件名。
         */
        @JvmStatic
        fun readWords(type: String): List<VocabularyWordBean> {
            VocabularyLocalDataConfig.initLocalConfig()
            // A type that matches a config title is mapped to that config's file; otherwise type
            // is used directly as the asset file name.
            val fileName = VocabularyLocalDataConfig.LOCAL_CONFIG.firstOrNull { it.title == type }?.fileName ?: type
            return try {
                val json = BaseApplication.getAppContext().assets.open(fileName).bufferedReader().use { it.readText() }
                GsonUtils.fromJson(json, Array<VocabularyWordBean>::class.java)?.toList() ?: emptyList()
            } catch (e: Exception) {
                Logit.e(TAG, "read $fileName fail", e)
                emptyList()
            }
        }
    }
}
