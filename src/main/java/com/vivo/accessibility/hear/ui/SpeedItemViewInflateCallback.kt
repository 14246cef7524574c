/*
 * Centres the item's title view, falling back to the item view's title when the item has none.
 * With neither, nothing changes.
 */
package com.vivo.accessibility.hear.ui

import android.view.Gravity
import com.torviria.widget.popup.VDropDownListItem

/**
 * 速度弹窗的每一项：文字居中显示
 */
class SpeedItemViewInflateCallback(private val itemView: SpeedPopupItemView) : VDropDownListItem.ItemViewInflateCallback {
    override fun itemViewInflateCallback(item: VDropDownListItem) {
        (item.menuTitle ?: itemView.menuTitle)?.gravity = Gravity.CENTER
    }
}
