/*
 * Sets each tab's text from getTitle for that tab's position. ViewModelProvider gives every call
 * the same activity-scoped VocabularyViewModel.
 */
package com.vivo.accessibility.hear.activity

import androidx.lifecycle.ViewModelProvider
import com.torviria.widget.tabs.internal.VTabLayoutInternal
import com.vivo.accessibility.hear.viewmodel.VocabularyViewModel

/**
 * tab标题：未掌握/已掌握及其数量
 */
class TabTitleConfigurator(private val activity: VocabularyActivity) : VTabLayoutInternal.TabConfigurationStrategy {
    override fun onConfigureTab(tab: VTabLayoutInternal.Tab, position: Int) {
        tab.text = ViewModelProvider(activity).get(VocabularyViewModel::class.java).getTitle(position)
    }
}
