/*
 * Binds a VTabLayoutInternal to a ViewPager2 and its adapter. attach registers a page callback, a
 * tab-selection listener and an adapter observer, then builds the tabs. Any adapter change
 * rebuilds every tab through the strategy. Page scrolling moves the tab indicator, and a page
 * selection selects its tab. attach must be called once, after the pager has an adapter.
 */
package com.torviria.widget.tabs.internal;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.lang.ref.WeakReference;

/**
 * 让 VTabLayoutInternal 与 ViewPager2 同步：每页一个 tab，选中 tab 翻页，翻页选中 tab
 */
public final class VTabLayoutMediatorInternal {
    private final VTabLayoutInternal tabLayout;
    private final ViewPager2 viewPager;
    private final VTabLayoutInternal.TabConfigurationStrategy strategy;
    /**
     * Captured by attach; the adapter held at that moment stays the one observed, even if the
     * pager gets another adapter later.
     */
    private RecyclerView.Adapter<?> adapter;
    private boolean attached;

    public VTabLayoutMediatorInternal(VTabLayoutInternal tabLayout, ViewPager2 viewPager,
                                      VTabLayoutInternal.TabConfigurationStrategy strategy) {
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
        this.strategy = strategy;
    }

    public void attach() {
        // A second attach would register a second set of callbacks and listeners.
        if (attached) {
            throw new IllegalStateException("VTabLayoutMediatorInternal is already attached");
        }
        adapter = viewPager.getAdapter();
        // Tabs are built from the adapter's item count, so attaching without an adapter fails
        // loudly instead of leaving an empty tab list.
        if (adapter == null) {
            throw new IllegalStateException("VTabLayoutMediatorInternal attached before ViewPager2 has an adapter");
        }
        // Set only after the adapter check, so a failed attach can be retried once an adapter
        // exists.
        attached = true;
        // The page callback reaches the tab layout only through a weak reference.
        viewPager.registerOnPageChangeCallback(new PageChangeCallback(tabLayout));
        tabLayout.addOnTabSelectedListener(new VTabLayoutInternal.OnTabSelectedListener() {
            @Override
            public void onTabSelected(VTabLayoutInternal.Tab tab) {
                // Smooth-scrolls to the tapped tab's page; unselect and reselect do nothing.
                viewPager.setCurrentItem(tab.getPosition(), true);
            }

            @Override
            public void onTabUnselected(VTabLayoutInternal.Tab tab) {
            }

            @Override
            public void onTabReselected(VTabLayoutInternal.Tab tab) {
            }
        });
        // Every kind of change, whatever its range, rebuilds all tabs rather than patching the
        // affected ones.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                populateTabsFromPagerAdapter();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                populateTabsFromPagerAdapter();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                populateTabsFromPagerAdapter();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                populateTabsFromPagerAdapter();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                populateTabsFromPagerAdapter();
            }
        });
        populateTabsFromPagerAdapter();
        // An offset of 0 places the indicator exactly on the tab of the pager's current page.
        tabLayout.setScrollPosition(viewPager.getCurrentItem(), 0f, true);
    }

    /**
     * Clears every tab and recreates one per adapter item, then lines the selection up with the
     * pager.
     */
    void populateTabsFromPagerAdapter() {
        tabLayout.removeAllTabs();
        int count = adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            VTabLayoutInternal.Tab tab = tabLayout.newTab();
            // The strategy configures each tab with its position before the tab is added.
            strategy.onConfigureTab(tab, i);
            tabLayout.addTab(tab, false);
        }
        // With zero items no selection is attempted.
        if (count > 0) {
            // Clamps the pager's page to the last tab: a pager on page 5 with an adapter that now
            // has 3 items selects tab 2.
            int current = Math.min(viewPager.getCurrentItem(), tabLayout.getTabCount() - 1);
            // Skips the call when that tab is already selected.
            if (current != tabLayout.getSelectedTabPosition()) {
                tabLayout.selectTab(tabLayout.getTabAt(current));
            }
        }
    }

    /**
     * Keeps the pager's last two scroll states so scroll and selection events can tell a drag from
     * a page change started in code, which goes from idle straight to settling.
     */
    private static class PageChangeCallback extends ViewPager2.OnPageChangeCallback {
        /**
         * Weak, so the pager's callback does not keep the tab layout alive; each event checks for
         * null.
         */
        private final WeakReference<VTabLayoutInternal> tabLayoutRef;
        private int previousScrollState;
        private int scrollState;

        PageChangeCallback(VTabLayoutInternal tabLayout) {
            tabLayoutRef = new WeakReference<>(tabLayout);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Shifts the old state down: DRAGGING then SETTLING leaves previous=DRAGGING and
            // current=SETTLING.
            previousScrollState = scrollState;
            scrollState = state;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            VTabLayoutInternal tabLayout = tabLayoutRef.get();
            if (tabLayout != null) {
                // 只在拖动（或拖动后回弹）时跟随滑动移动指示器与文字
                boolean updateText = scrollState != ViewPager2.SCROLL_STATE_SETTLING
                        || previousScrollState == ViewPager2.SCROLL_STATE_DRAGGING;
                // Trace: while dragging, both flags are true; after release (SETTLING after
                // DRAGGING), both are true; for a jump from idle (SETTLING after IDLE), nothing is
                // called, and onPageSelected moves the indicator instead.
                boolean updateIndicator = !(scrollState == ViewPager2.SCROLL_STATE_SETTLING
                        && previousScrollState == ViewPager2.SCROLL_STATE_IDLE);
                if (updateIndicator) {
                    tabLayout.setScrollPosition(position, positionOffset, updateText, true);
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            VTabLayoutInternal tabLayout = tabLayoutRef.get();
            // Ignores a page that is already selected and a position that has no tab yet.
            if (tabLayout != null && tabLayout.getSelectedTabPosition() != position
                    && position < tabLayout.getTabCount()) {
                // The selection moves the indicator only when no drag is driving it, that is, when
                // idle or when settling straight from idle. After a drag, the scroll events have
                // already placed the indicator.
                boolean updateIndicator = scrollState == ViewPager2.SCROLL_STATE_IDLE
                        || (scrollState == ViewPager2.SCROLL_STATE_SETTLING
                        && previousScrollState == ViewPager2.SCROLL_STATE_IDLE);
                tabLayout.selectTab(tabLayout.getTabAt(position), updateIndicator);
            }
        }
    }
}
