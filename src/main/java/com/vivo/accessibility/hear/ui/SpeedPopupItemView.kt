/*
 * A drop-down item holding one speed label, inflated through SpeedItemViewInflateCallback.
 */
package com.vivo.accessibility.hear.ui

import com.torviria.widget.popup.VDropDownListItem

class SpeedPopupItemView(title: String): VDropDownListItem(title) {
    init {
        setItemViewInflateCallback(SpeedItemViewInflateCallback(this))
    }
}
