/*
 * Works out the selected-tab indicator rectangle for one tab view, in the coordinates of the tab's
 * parent. It keeps no state between calls.
 */
package com.torviria.widget.tabs.internal;

import android.graphics.RectF;
import android.view.View;

/**
 * 选中指示器的位置：铺满 tab，或只覆盖 tab 内容（最小 24dp）
 */
class VTabIndicatorInterpolatorInternal {
    private static final int MIN_INDICATOR_WIDTH_DP = 24;

    /**
     * ratio 大于 0 时按选中/未选中字号之比放大内容宽度
     */
    static RectF calculateIndicatorBounds(VTabLayoutInternal tabLayout, View tab, float ratio) {
        if (tab == null) {
            // A missing tab gives an empty rect at 0,0.
            return new RectF();
        }
        // Content width is used only when full width is off and the view is a TabView; any other
        // view falls through to its full bounds.
        if (!tabLayout.isTabIndicatorFullWidth() && tab instanceof VTabLayoutInternal.TabView) {
            float width = ((VTabLayoutInternal.TabView) tab).getContentWidth();
            if (ratio > 0) {
                width *= ratio;
            }
            // 24dp in pixels: at density 3 the floor is 72px, so content 40px wide with ratio 1.2
            // gives 48px, which is then raised to 72px.
            float minWidth = MIN_INDICATOR_WIDTH_DP * tab.getResources().getDisplayMetrics().density;
            width = Math.max(width, minWidth);
            float center = (tab.getLeft() + tab.getRight()) / 2f;
            // Centred on the tab. Top and bottom are 0 in this branch, unlike the full-bounds
            // branch below.
            return new RectF(center - width / 2, 0, center + width / 2, 0);
        }
        return new RectF(tab.getLeft(), tab.getTop(), tab.getRight(), tab.getBottom());
    }
}
