package com.vivo.accessibility.hear.viewmodel.repo

import com.vivo.accessibility.hear.data.vocabulary.VocabularyWordBean

/**
 * Description: 获取词汇数据的接口
 */
interface IVocabularyRepository {

    /**
     * 获取数据主体~
     * @param type 文件名
     * @param onSuccess 成功回调
     */
    fun getVocabularyList(type: String, onSuccess: (List<VocabularyWordBean>) -> Unit)
}
