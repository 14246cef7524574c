/*
 * Asks the category layout, if present, to show its guide; otherwise nothing happens.
 */
package com.vivo.accessibility.hear.activity

/**
 * 分类数据绑定后的下一帧：需要时显示词汇引导
 */
class CategoryAnimRunnable(private val activity: VocabularyCategoryActivity, private val type: Int) : Runnable {
    override fun run() {
        activity.categoryLayout?.showGuideIfNeed()
    }
}
