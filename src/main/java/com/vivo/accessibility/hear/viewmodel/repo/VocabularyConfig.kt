package com.vivo.accessibility.hear.viewmodel.repo

import androidx.annotation.Keep

import java.io.Serializable

/**
 * Description: 词汇本地配置数据
 */
@Keep
data class VocabularyConfig(
    /**
     * 词汇文件路径
     */
    var fileName: String = "",
    /**
     * 词汇名称
     */
    var title: String = "",
    /**
     * 词汇图标资源ID
     */
    var iconResId: Int = 0,
) : Serializable
