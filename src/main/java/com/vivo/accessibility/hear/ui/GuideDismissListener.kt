/*
 * Runs however the guide popup closes. It stores sp_word_guide as false, then sets the layout's
 * guideShowing and its isGuideShowChanged listener to false.
 */
package com.vivo.accessibility.hear.ui

import android.widget.PopupWindow
import com.vivo.accessibility.lib.util.SPUtils

/**
 * 词汇分类引导关闭后：不再显示引导，恢复点击
 */
class GuideDismissListener(private val layout: VocabularyCategoryLayout) : PopupWindow.OnDismissListener {
    override fun onDismiss() {
        SPUtils.putApply("sp_word_guide", false)
        layout.guideShowing = false
        layout.isGuideShowChanged.invoke(false)
    }
}
