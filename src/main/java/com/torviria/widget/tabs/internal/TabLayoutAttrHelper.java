/*
 * Holds the two padding sets for one VTabLayoutInternal and chooses between them by the layout's
 * tab mode on every read.
 */
package com.torviria.widget.tabs.internal;

/**
 * 固定模式与滚动模式各自的 tab 内边距（xml 中设置的值优先）
 */
class TabLayoutAttrHelper {
    public final VTabLayoutInternal tabLayout;
    public PaddingVal fixedPadding;
    public PaddingVal scrollablePadding;

    TabLayoutAttrHelper(VTabLayoutInternal tabLayout) {
        this.tabLayout = tabLayout;
    }

    /**
     * index 0..3 依次为 start、top、end、bottom；当前模式没有设置该边时返回 def
     */
    public int getPadding(int index, int def) {
        // Any mode other than MODE_SCROLLABLE reads fixedPadding.
        PaddingVal padding = tabLayout.getTabMode() == VTabLayoutInternal.MODE_SCROLLABLE ? scrollablePadding : fixedPadding;
        // Zero or negative entries count as unset, so 0 can never override def. For example,
        // values {8,0,8,0} give 8 at index 0 and def at index 1.
        return padding != null && padding.values[index] > 0 ? padding.values[index] : def;
    }

    static class PaddingVal {
        public final int[] values = new int[4];
    }
}
