/*
 * Ignores a click whose parent is null or whose item is not a VDropDownListItem. Otherwise it
 * marks the row selected, stores the title, passes it to onSpeedSet, and only then dismisses the
 * popup.
 */
package com.vivo.accessibility.hear.ui

import android.view.View
import android.widget.AdapterView
import com.torviria.widget.popup.VDropDownListItem
import com.vivo.accessibility.hear.data.GlobalCache

/**
 * 速度弹窗的点击：选中所点的速度项，经 GlobalCache 保存为 other_speed，把它的文字交给弹窗的 onSpeedSet，然后关闭弹窗
 */
class SpeedPopupItemClickListener(private val popupWindow: SpeedPopupWindow) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val item = parent?.getItemAtPosition(position) as? VDropDownListItem ?: return
        popupWindow.updateItemSelected(position, true)
        GlobalCache.updateSpeedText(item.title)
        popupWindow.onSpeedSet(item.title)
        popupWindow.dismiss()
    }
}
