/*
 * Supplies vocabulary words through the IVocabularyRepository contract and keeps them in the
 * public vocabularyList. When that list is empty, the request goes to the IO thread through
 * ThreadManager.
 */
package com.vivo.accessibility.hear.viewmodel.repo

import com.vivo.accessibility.hear.data.vocabulary.VocabularyStatus
import com.vivo.accessibility.hear.data.vocabulary.VocabularyWordBean
import com.vivo.accessibility.lib.util.ThreadManager

const val VOCABULARY_LOCAL_KEY = "local_vocabulary_status_key"

class LocalDataRepository : IVocabularyRepository {

    val vocabularyList = arrayListOf<VocabularyWordBean>()
    val statusList = arrayListOf<VocabularyStatus>()

    /**
     * 获取本地全部词汇数据
     * @param type 词汇文件名称~
     * @param onSuccess 成功回调
     */
    override fun getVocabularyList(type: String, onSuccess: (List<VocabularyWordBean>) -> Unit) {
        // A filled list answers at once on the caller's thread, passing vocabularyList itself to
        // the callback.
        if (vocabularyList.isEmpty()) {
            ThreadManager.getInstance().executeOnIoThread(IoThreadTask(this, type, onSuccess, 0))
        } else {
            onSuccess.invoke(vocabularyList)
        }
    }

}
