/*
 * Drop-down popup offering slow, medium and fast labels taken from string resources. Item clicks
 * go to a SpeedPopupItemClickListener built with this window, which can reach onSpeedSet.
 * showSpeedPopup anchors the popup, marks the item that matches the current label, then shows it.
 */
package com.vivo.accessibility.hear.ui

import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.content.res.AppCompatResources
import com.torviria.widget.popup.VDropDownListItem
import com.torviria.widget.popup.VListPopupWindow
import com.vivo.accessibility.hear.R
import com.vivo.accessibility.lib.util.DensityUtils

class SpeedPopupWindow(context: Context, internal val onSpeedSet: (String) -> Unit):
    VListPopupWindow(context) {

    companion object {
        private const val DEFAULT_SPEED_INDEX = 0 // 0表示慢速
    }

    private val slowText: String = context.getString(R.string.hear_speed_slow)
    private val mediumText: String = context.getString(R.string.hear_speed_medium)
    private val fastText: String = context.getString(R.string.hear_speed_fast)
    private var currentSpeedText: String = ""

    init {
        // AppCompatDelegate.setDefaultNightMode applies to the whole app's AppCompat components,
        // not only this popup, and runs each time a window is built.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

        // Equal minimum and maximum widths fix every item at 100dp, converted to pixels.
        setDropDownItemMaxWidth(DensityUtils.dp2px(context, 100f))
        setDropDownItemMinWidth(DensityUtils.dp2px(context, 100f))

        // The order of insertion sets indexes 0, 1 and 2, which showSpeedPopup relies on.
        val data = ArrayList<VDropDownListItem>()

        val item1 = SpeedPopupItemView(slowText)
        val item2 = SpeedPopupItemView(mediumText)
        val item3 = SpeedPopupItemView(fastText)

        data.add(item1)
        data.add(item2)
        data.add(item3)

        setItemDataInfos(data)

        setAnimation(1)

        val bg = AppCompatResources.getDrawable(context, R.drawable.hear_app_avatar_round_20)
        // The white tint is skipped if the drawable cannot be loaded.
        bg?.setTint(Color.WHITE)
        setBackgroundDrawable(bg)

        updateCostumItemColorSelectorTint(AppCompatResources.getColorStateList(context, R.color.hear_app_avatar_popup_item_color))

        setItemSelectedChoiceMode(1)
        setItemSelectedChoiceModeUIType(3)
        setOnItemClickListener(SpeedPopupItemClickListener(this))
    }

    fun showSpeedPopup(anchorView: View, speedText: String) {
        setAnchorView(anchorView)
        
        // 根据传入的速度文本设置对应的选中状态
        val selectedIndex = when (speedText) {
            slowText -> 0
            mediumText -> 1
            else -> 2
        }
        updateItemSelected(selectedIndex, true)
        show()
    }
}
