/*
 * Once the guide popup is dismissed by any means, a false sp_learn_guide flag is saved and the
 * translate and vocabulary layouts accept clicks again.
 */
package com.vivo.accessibility.hear.activity

import android.widget.PopupWindow
import com.vivo.accessibility.lib.util.SPUtils

/**
 * 学手语首页引导关闭后：不再显示引导，两张卡片恢复点击
 */
class GuideDismissListener(private val activity: LearnMainActivity, private val type: Int) : PopupWindow.OnDismissListener {
    override fun onDismiss() {
        SPUtils.putApply("sp_learn_guide", false)
        activity.translateLayout.isClickable = true
        activity.vocabularyLayout.isClickable = true
    }
}
