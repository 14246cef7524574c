/*
 * A Runnable whose type chooses between selecting VocabularyActivity's default tab and re-syncing
 * the tab layout with the pager.
 */
package com.vivo.accessibility.hear.activity

import androidx.viewpager2.widget.ViewPager2
import com.torviria.widget.tabs.VTabLayout
import com.vivo.accessibility.hear.R

/**
 * 0：配置变化后按当前页重新选中tab（指示器重新布局）；1：状态恢复后选中默认tab
 */
class ActivityRunnable(private val activity: VocabularyActivity, private val type: Int) : Runnable {
    override fun run() {
        // Any type other than 1 takes the re-sync path.
        if (type == 1) {
            activity.selectDefaultTab()
            return
        }
        // If either view is missing, the run does nothing.
        val viewPager = activity.findViewById<ViewPager2>(R.id.viewpager) ?: return
        // Selects the tab at the pager's current page.
        activity.findViewById<VTabLayout>(R.id.tab_layout)?.setSelectTab(viewPager.currentItem, false)
    }
}
