/*
 * Wraps one tab view's accessibility-focus request as a Runnable, so the request can run later. It
 * performs the focus action with no extra arguments.
 */
package com.torviria.widget.tabs;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.torviria.widget.tabs.internal.VTabLayoutInternal;

class TabFocusRunnable implements Runnable {

    public final VTabLayoutInternal.TabView tabView;

    public TabFocusRunnable(VTabLayoutInternal.TabView tabView) {
        this.tabView = tabView;
    }

    @Override
    public void run() {
        tabView.performAccessibilityAction(AccessibilityNodeInfoCompat.ACTION_ACCESSIBILITY_FOCUS, null);
    }
}
