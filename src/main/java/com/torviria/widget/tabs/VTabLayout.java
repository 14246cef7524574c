/*
 * Extends the internal tab layout with two display modes. In the continuous mode, tab text views
 * are scaled, resized and recoloured between the normal and selected states, and the base layout
 * draws the indicator. In the start-over mode, each tab holds an item view that draws its own
 * indicator, and those items are cached in startOverTabs. Most setters branch on moveType: they
 * write base-layout fields in the continuous mode and forward to every cached item otherwise.
 * Selection changes reach continuous text tabs through onTabSelectedListener, which calls
 * animateTextColor and animateSize; those drive applyTextScale frame by frame. The indicator
 * colour is re-resolved from the system theme through SystemColorCallback whenever the window
 * becomes visible.
 */
package com.torviria.widget.tabs;


import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.core.content.ContextCompat;
import androidx.core.view.animation.PathInterpolatorCompat;

import com.torviria.core.utils.VFontSizeLimitUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VStringUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.VViewUtils;
import com.torviria.widget.tabs.internal.VTabLayoutInternal;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 新特性风格的TabLayout页卡指示器
 */
public class VTabLayout extends VTabLayoutInternal {

    private static final String TAG = "vtablayout_4.1.0.8";
    /**
     * Cubic curve with control points (0.33, 0) and (0.67, 1), shared by the size and colour
     * animators.
     */
    public final static Interpolator animInterpolator = PathInterpolatorCompat.create(0.33f, 0.00f, 0.67f, 1.00f);

    public final Context context;
    /**
     * Cleared by setScroll(false) or setEnabled(false); while it is false, onTouchEvent consumes
     * every touch without scrolling.
     */
    public boolean scrollEnabled = true;// 是否能滑动
    /**
     * Decides which branch every add, configure and styling call takes. Change it through
     * setMoveType so that custom views and startOverTabs stay in step.
     */
    public int moveType = TYPE_MOVE_CONTINUOUS;// 动画类型(续航/单个)
    public int animType = TYPE_SCALE_AND_COLOR;//:0 做字体大小和颜色渐变  1:为仅做字体颜色渐变，不做字体大小渐变动画
    /**
     * Start-over item views in the order they were added. removeTabItem removes entries by tab
     * position, so this order must match the tab order.
     */
    public final ArrayList<VTabItemStartOverImpl> startOverTabs = new ArrayList<>();// 单个tips时m模式下缓存的所有tab(移除时需要有序移除缓存)
    /**
     * Milliseconds for the selection size and colour animations, read each time the selection
     * listener fires.
     */
    public int animationDuration = 250;// 设置 Tab item 动画的时长
    /**
     * Only applied inside setTextWeightAndFontScaleLevel, so a new value affects text views
     * configured after the change, not existing ones.
     */
    public int fontScaleLevel = 7; //字体放大等级
    /**
     * -1 when the style gives no weight. The constructor may swap it for the ROM 14 resource.
     */
    public int tabTextWeight = -1;// 字体粗细
    /**
     * -1 means no height attribute was given, in which case setDefaultHeight is never called.
     */
    public int layoutHeight = -1;// 布局高度
    /**
     * Night-mode bits of the configuration's uiMode, compared in onConfigurationChanged to detect
     * a day/night switch.
     */
    public int uiMode;
    /**
     * Read once from the style, falling back to a dimension resource, and reapplied after each tab
     * is added or configured.
     */
    public final int customIndicatorOffset;
    public boolean followSystemColor = VThemeIconUtils.getFollowSystemColor();
    /**
     * Optional. It receives getScrollDuration() on registration and each time the base layout
     * prepares a scroll animation.
     */
    public ScrollDurationListener scrollDurationListener = null;
    /**
     * Indicator colour and height given by the style or by setIndicatorColor/setIndicatorHeight;
     * the system-colour fallback returns to this colour.
     */
    public int indicatorColor;
    /**
     * Set to 0 when switching to the start-over mode, because the base indicator is collapsed
     * there.
     */
    public int indicatorHeight;


    public VTabLayout(Context context) {
        this(context, null);
    }

    public VTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public VTabLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        // Keep only the night bits, so later configurations can be compared on day/night alone.
        uiMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VTabLayout, 0, defStyleRes);
        layoutStyle = typedArray.getInt(R.styleable.VTabLayout_tabLayoutType, 0xA);
        // Attribute values win over the dimension resources, except for the size override below.
        customIndicatorOffset = typedArray.getDimensionPixelSize(R.styleable.VTabLayout_customIndicatorOffset, VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vtablayout_item_indicator_offset));
        mNormalSize = typedArray.getDimensionPixelSize(R.styleable.VTabLayout_tabNormalTextSize, VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vtablayout_item_normal_text_size));
        mSelectSize = typedArray.getDimensionPixelSize(R.styleable.VTabLayout_tabSelectedTextSize, VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vtablayout_item_select_text_size));
        boolean romJOrHigher = VRomVersionUtils.getMergedRomVersion(context) >= 14.0f;
        // With a merged ROM version of 14 or higher and the style value 0xA (also the default when
        // the attribute is absent), both text sizes are replaced by the ROM 14 dimensions, even
        // when attributes set them.
        if (romJOrHigher && layoutStyle == 0xA) {
            mSelectSize = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vtablayout_item_title_select_text_size_rom14_0);
            mNormalSize = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vtablayout_item_title_normal_text_size_rom14_0);
        }
        tabTextWeight = typedArray.getInt(R.styleable.VTabLayout_tabTextWeight, -1);
        // getResourceId shows whether the weight came from a resource. Only the ROM 13 main weight
        // resource is upgraded to its ROM 14 counterpart; literal values and other resources are
        // kept.
        int tabTextWeightFromResId = typedArray.getResourceId(R.styleable.VTabLayout_tabTextWeight, 0);
        if (romJOrHigher && layoutStyle == 0xA && tabTextWeightFromResId == R.integer.tab_main_text_weight_rom13_0) {
            tabTextWeight = getResources().getInteger(R.integer.tab_main_text_weight_rom14_0);
        }
        // -1 when the attribute is missing; setContentInsetEnd receives it unchanged.
        setContentInsetEnd(typedArray.getDimensionPixelSize(R.styleable.VTabLayout_tabContentEnd, -1));
        layoutHeight = typedArray.getInt(R.styleable.VTabLayout_layoutHeight, -1);
        // Snapshot the base layout's indicator colour and height, so setViewDefaultColor can
        // restore the colour and getIndicatorHeight can report the height later.
        indicatorColor = selectedIndicatorColor;
        indicatorHeight = selectedIndicatorHeight;
        // Recycle after the last read; the TypedArray must not be used afterwards.
        typedArray.recycle();
        if (layoutHeight != -1) {
            setDefaultHeight(layoutHeight);
        }

        // Registered only for continuous custom text tabs (addCustomTabItem and
        // onConfigureCustomTab); start-over items are not styled through it.
        onTabSelectedListener = new OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                // skipAnimator is one-shot. A flagged tab skips all styling for this change and
                // has its flag cleared, so its next change is styled again.
                if (!tab.getSkipAnimator()) {
                    if (animateOnSelect) {
                        animateTextColor(tab.getCustomView(), true, animationDuration);
                        animateSize(tab.getCustomView(), true);
                    } else if (tab.getCustomView() instanceof TextView) {
                        TextView tabItem = (TextView) tab.getCustomView();
                        applyTabTextState(tabItem, true);
                    }
                } else {
                    tab.setSkipAnimator(false);
                }
            }

            @Override
            public void onTabUnselected(Tab tab) {
                if (!tab.getSkipAnimator()) {
                    if (animateOnSelect) {
                        animateTextColor(tab.getCustomView(), false, animationDuration);
                        animateSize(tab.getCustomView(), false);
                    } else if (tab.getCustomView() instanceof TextView) {
                        TextView tabItem = (TextView) tab.getCustomView();
                        applyTabTextState(tabItem, false);
                    }
                } else {
                    tab.setSkipAnimator(false);
                }
            }

            @Override
            public void onTabReselected(Tab tab) {
            }
        };
        VLogUtils.d(TAG, "init end");
    }

    /**
     * Picks the weight routine by the same ROM-and-style test as the constructor, then limits the
     * font size using the current fontScaleLevel.
     */
    private void setTextWeightAndFontScaleLevel(TextView textView) {
        boolean romJOrHigher = VRomVersionUtils.getMergedRomVersion(context) >= 14.0f;
        if (romJOrHigher && layoutStyle == 0xA) {
            VTextWeightUtils.setTextWeightRom14(textView, tabTextWeight);
        } else {
            VTextWeightUtils.setTextWeightCustom(textView, tabTextWeight);
        }
        VFontSizeLimitUtils.resetFontsizeIfneeded(context, textView, fontScaleLevel);
    }

    @Override
    public final void onScrollAnimationPrepared() {
        if (scrollDurationListener != null) {
            scrollDurationListener.onDurationChange(getScrollDuration());
        }
    }

    public void setScrollDurationChangeListener(ScrollDurationListener scrollDurationListener) {
        // Reports the current duration at once, so a new listener does not wait for the next
        // scroll. Passing null just clears the listener.
        this.scrollDurationListener = scrollDurationListener;
        if (scrollDurationListener != null) {
            scrollDurationListener.onDurationChange(getScrollDuration());
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int tempNightMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // Only a day/night switch reloads colours; other configuration changes only reach the base
        // class.
        if (uiMode != tempNightMode) {
            uiMode = tempNightMode;
            // Colours return to the resource defaults only when the global theme is not applied
            // and system colours are followed.
            if (!applyGlobalTheme && followSystemColor) {
                selectedTextColor = ContextCompat.getColor(getContext(), R.color.torviria_vtablayout_item_select_color_rom13_0); //选中标签文字颜色高亮
                normalTextColor = ContextCompat.getColor(getContext(), R.color.torviria_vtablayout_item_normal_color_rom13_0); //未选中标签文字颜色
                ColorStateList colorStateList = VTabLayoutInternal.createColorStateList(normalTextColor, selectedTextColor);
                // Goes through setTabItemColors so the recorded selected and normal colours, which
                // animateTextColor tweens between, are refreshed too.
                setTabItemColors(colorStateList);
            }
        }
    }

    @Override
    public final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Re-resolves the system indicator colour every time the window becomes visible, so theme
        // changes made while it was hidden are picked up.
        if (visibility == View.VISIBLE) {
            boolean isFollowSystemColorByUser = followSystemColor;
            VThemeIconUtils.setSystemColorOS4(context, isFollowSystemColorByUser, new SystemColorCallback(this));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When scrolling is off, every touch is consumed here without reaching the base class, so
        // the strip cannot be dragged.
        if (scrollEnabled) {
            try {
                return super.onTouchEvent(event);
            } catch (Exception e) {
                return true;
            }
        }
        return true;
    }

    //<editor-fold defaultstate="collapsed" desc="跟随系统主题色设置">
    public final void applyIndicatorColor(int indicatorColor) {
        // Does not write indicatorColor, so a system colour can be applied and later undone by
        // setViewDefaultColor. In the start-over mode, each cached item draws its own indicator
        // and receives the colour too.
        setSelectedTabIndicatorColor(indicatorColor);
        if (moveType == TYPE_START_OVER) {
            for (VTabItemStartOverImpl vTabItemStartOverImpl : startOverTabs) {
                vTabItemStartOverImpl.setIndicatorColor(indicatorColor);
            }
        }
    }
    //</editor-fold>

    /**
     * 添加自定义TabItem
     *
     * @param item 设置的TabItem
     */

    public void addCustomSubTitleTabItem(VTabItem item, boolean isAnim) {
        // animateOnSelect is layout-wide: the most recent add or configure call decides whether
        // later selection changes animate.
        this.animateOnSelect = isAnim;
        customViewLayoutPending = true;
        Tab tab = newTab();
        // The item must be a View, or this cast throws ClassCastException.
        tab.setCustomView((View) item);
        if (item.getTextView() != null) {
            setTextWeightAndFontScaleLevel(item.getTextView());
        }
        // Only the first tab is selected on add, and only when animation is requested.
        addTab(tab, getTabCount() == 0 && isAnim);

    }

    /**
     * 添加文本Tab(新增)
     *
     * @param text          Tab控件标题文本
     * @param defaultAction 是否使用默认动画
     */
    public void addCustomTabItem(CharSequence text, boolean defaultAction) {

        this.animateOnSelect = defaultAction;
        customViewLayoutPending = true;
        Context context = this.context;
        if (moveType == TYPE_MOVE_CONTINUOUS) {
            Tab tab = newTab();
            // Inflating against the tab view without attaching gives the text view layout params
            // from that parent.
            TextView tabTextView = (TextView) LayoutInflater.from(context).inflate(R.layout.torviria_vtablayout_move_continuous_tab_item_rom13_5, tab.view, false);
            disableFLayout2(tabTextView);
            tabTextView.setText(text);
            setTextWeightAndFontScaleLevel(tabTextView);
            tabTextView.setLayoutDirection(getLayoutDirection());
            // The count is read before addTab, so the first tab added starts in the selected state
            // and every later one in the normal state.
            boolean isFirstTabSelected = getTabCount() == 0;
            applyTabTextState(tabTextView, isFirstTabSelected);
            if (isFirstTabSelected && defaultAction) {
                // A 25 ms size animation for the first tab. applyTabTextState already reached the
                // selected scale, so this replays progress from 0 to 1.
                animateTextSize(tabTextView, true, 25);
            }
            tab.setCustomView(tabTextView);
            addTab(tab, isFirstTabSelected);
            suppressLayoutAnimation = true;
            addOnTabSelectedListener(onTabSelectedListener);
        } else {
            Tab tab = newTab();
            VTabItemStartOverImpl tabItem = ((VTabItemStartOverImpl) LayoutInflater.from(context).inflate(R.layout.torviria_vtablayout_start_over_tab_item_rom13_5, tab.view, false));
            tabItem.setLayoutDirection(getLayoutDirection());
            tabItem.setText(text);
            // The item takes the base indicator colour current at creation; later colour changes
            // reach it through applyIndicatorColor.
            tabItem.setIndicatorColor(selectedIndicatorColor);
            setTextWeightAndFontScaleLevel(tabItem.getTextView());
            // Start-over items hold their own size pair; mNormalSize and mSelectSize are only
            // copied in.
            tabItem.setSize(mNormalSize, mSelectSize);
            tabItem.setAnimType(animType);
            tab.setCustomView(tabItem);
            addTab(tab, getTabCount() == 0);
            // Appended after addTab, so while tabs are only appended, the cache index matches the
            // tab's position.
            startOverTabs.add(tabItem);
        }
        // Called after caching so that, in the start-over mode, the new item receives the offset
        // along with all earlier ones.
        setIndicatorOffsetY(customIndicatorOffset);
        // Stores the level only; this tab's text view was already adjusted above.
        setFontScaleLevel(fontScaleLevel);

    }

    /**
     * 添加文本Tab(新增)
     *
     * @param text Tab控件标题文本
     */

    public void addCustomTabItem(CharSequence text) {
        addCustomTabItem(text, true);
    }


    /**
     * Same styling as addCustomTabItem, but for a tab the caller adds itself. The first-tab test
     * uses getTabCount(), so the first tab starts selected only if this runs before any tab is
     * added. Unlike addCustomTabItem, it neither sets customViewLayoutPending nor calls
     * setFontScaleLevel.
     */
    public void onConfigureCustomTab(Tab tab, CharSequence text, boolean defaultAction) {

        this.animateOnSelect = defaultAction;
        Context context = this.context;
        if (moveType == TYPE_MOVE_CONTINUOUS) {
            TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.torviria_vtablayout_move_continuous_tab_item_rom13_5, tab.view, false);
            disableFLayout2(textView);
            textView.setText(text);
            textView.setLayoutDirection(getLayoutDirection());
            setTextWeightAndFontScaleLevel(textView);
            boolean isFirstTabSelected = getTabCount() == 0;
            applyTabTextState(textView, isFirstTabSelected);
            if (isFirstTabSelected && defaultAction) {
                animateTextSize(textView, true, 25);
            }
            tab.setCustomView(textView);
            suppressLayoutAnimation = true;
            addOnTabSelectedListener(onTabSelectedListener);
        } else {
            VTabItemStartOverImpl tabItem = ((VTabItemStartOverImpl) LayoutInflater.from(context).inflate(R.layout.torviria_vtablayout_start_over_tab_item_rom13_5, tab.view, false));
            tabItem.setLayoutDirection(getLayoutDirection());
            tabItem.setText(text);
            setTextWeightAndFontScaleLevel(tabItem.getTextView());
            tabItem.setIndicatorColor(selectedIndicatorColor);
            tabItem.setSize(mNormalSize, mSelectSize);
            tabItem.setAnimType(animType);
            tab.setCustomView(tabItem);
            startOverTabs.add(tabItem);
        }
        setIndicatorOffsetY(customIndicatorOffset);
    }

    public void onConfigureCustomTab(Tab tab, String text) {
        onConfigureCustomTab(tab, text, true);
    }

    /**
     * 生成Tabs
     *
     * @param tab        创建 Tab
     * @param text       内部默认TextView标题文本
     * @param defaultAction 是否使用默认动画
     */

    public void onConfigureTab(Tab tab, CharSequence text, boolean defaultAction) {

        // Uses the tab's built-in text view, so no custom view is created and
        // onTabSelectedListener is not registered here.
        this.animateOnSelect = defaultAction;
        tab.setText(text);
        TextView textView = tab.view.getTextView();
        setTextWeightAndFontScaleLevel(textView);
        setIndicatorOffsetY(customIndicatorOffset);
    }

    public void onConfigureTab(Tab tab, CharSequence text) {
        onConfigureTab(tab, text, true);
    }


    /**
     * 添加普通TabItem
     *
     * @param text 普通tab文案
     */

    public void addTabItem(CharSequence text, boolean isAnim) {

        // Plain tab with the built-in text view; only the first tab is selected on add, and only
        // when isAnim is true.
        this.animateOnSelect = isAnim;
        Tab tab = newTab();
        tab.setText(text);
        TextView textView = tab.view.getTextView();
        setTextWeightAndFontScaleLevel(textView);
        addTab(tab, getTabCount() == 0 && isAnim);
        setFontScaleLevel(fontScaleLevel);
        setIndicatorOffsetY(customIndicatorOffset);
    }

    
    public void addTabItem(CharSequence text) {
        addTabItem(text, true);
    }

    /**
     * 修改选中TabItem
     *
     * @param position 要选中的条目
     * @param isAnim   Tab的选中是否有动画效果
     */

    public void setSelectTab(final int position, boolean isAnim) {
        final int tabCount = getTabCount();
        // Out-of-range positions are ignored: nothing is selected or restyled.
        if (position < 0 || position >= tabCount) {
            return;
        }

        final Tab target = getTabAt(position);
        if (target != null) {
            // Animated requests and position 0 select at once; other non-animated requests wait
            // for the next layout pass.
            if (isAnim || position == 0) {
                selectTab(target);
                // Later selection changes animate from here on.
                animateOnSelect = true;
                // Position 0 is also snapped to the selected colour and size with zero duration
                // after the next layout pass.
                if (position == 0) {
                    getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // 移除监听，防止重复回调
                            getViewTreeObserver().removeOnGlobalLayoutListener(this);

                            // 再次检查 Tab 是否仍然有效
                            if (target != getTabAt(position)) {
                                // Skips the styling if the tab at this position changed before
                                // layout ran, for example after a removal.
                                return;
                            }

                            // 查找对应的 TextView 并应用动画
                            if (target.getCustomView() != null) {
                                animateTextColor(target.getCustomView(), true, 0);
                                animateTextSize(target.getCustomView(), true, 0);
                            }
                        }
                    });

                }
            } else {
                // Deferred selection: after the next layout pass the tab is selected, the strip
                // jumps to it with zero offset, and its size snaps to selected.
                getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // 移除监听，防止重复回调
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        // 再次检查 Tab 是否仍然有效
                        if (target != getTabAt(position)) {
                            return;
                        }

                        selectTab(target);
                        setScrollPosition(position, 0.0f, false, false);

                        if (target.getCustomView() != null) {
                            // 查找对应的 TextView 并应用动画
                            animateTextSize(target.getCustomView(), true, 0);
                        }

                        animateOnSelect = true;
                    }
                });

            }
        }
        // For non-animated requests, every other TextView tab is reset to the normal state at
        // once, without waiting for layout.
        if (!isAnim) {
            for (int i = 0; i < getTabCount(); i++) {
                if (i != position) {
                    Tab tabAt = getTabAt(i);
                    TextView textView = null;
                    if (tabAt.getCustomView() instanceof TextView) {
                        textView = (TextView) tabAt.getCustomView();
                    }
                    if (textView != null) {
                        applyTabTextState(textView, false);
                    }
                }
            }
        }
    }

    public void setSelectTab(final int index) {
        setSelectTab(index, true);
    }

    /**
     * animateTextSize with the layout-wide animationDuration, as used by the selection listener.
     */
    public void animateSize(View view, boolean isSelect) {
        animateTextSize(view, isSelect, animationDuration);
    }


    /**
     * Animates a progress value from 0 to 1 when selecting or from 1 to 0 when deselecting.
     * TextScaleUpdateListener turns each frame's value into a scale and a width through
     * applyTextScale. Views that are not TextViews are ignored, and a duration of 0 jumps straight
     * to the end value.
     */
    public final void animateTextSize(View view, final boolean isSelect, long duration) {
        if (!(view instanceof TextView)) {
            return;
        }
        // A static field, so setting it here affects every layout instance.
        VTabLayoutInternal.isCustomStyle = true;
        TextView textView = (TextView) view;
        float startScale = isSelect ? 0 : 1;
        float endScale = isSelect ? 1 : 0;
        // Equal sizes need no scaling: the text is set to that size directly and no animator runs.
        if (mNormalSize == mSelectSize) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mNormalSize);
            return;
        }
        // Widths for the normal and selected sizes, measured once and reused by every animation
        // frame.
        float[] baseTextWidths = VTabLayoutInternal.measureTextWidths(textView, mNormalSize, mSelectSize);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(startScale, endScale);
        valueAnimator.setDuration(duration);
        valueAnimator.setInterpolator(animInterpolator);
        valueAnimator.addUpdateListener(new TextScaleUpdateListener(this, textView, baseTextWidths));
        valueAnimator.start();
    }

    /**
     * Applies the final look without animation. The text size is reset to the normal size, and the
     * selected state is reached by scaling (progress 1), not by a larger text size.
     */
    public final void applyTabTextState(TextView view, boolean isSelect) {
        if (mNormalSize == mSelectSize) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, mNormalSize);
            return;
        }

        // Scale factors in applyTextScale assume text drawn at the normal size, so the size is
        // reset before scaling.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, mNormalSize);
        float[] baseTextWidths = VTabLayoutInternal.measureTextWidths(view, mNormalSize, mSelectSize);
        applyTextScale(view, baseTextWidths[1], baseTextWidths[0], isSelect ? 1f : 0f);
        // The whole state list is applied, so the view's own state, not isSelect, picks the
        // colour.
        view.setTextColor(getTabTextColors());
    }

    /**
     * Progress 0 is normal and 1 is selected. Example: with normal 40 px and selected 50 px,
     * progress 0.5 gives scale 10 / 40 × 0.5 + 1 = 1.125. With startWidth 100 and endWidth 125,
     * the width is 25 × 0.5 + 100 = 112.5, set as 112.
     */
    public final void applyTextScale(TextView view, float startWidth, float endWidth, float progress) {
        float scale = (mSelectSize - mNormalSize) / mNormalSize * progress + 1.0F;
        float currentWidth = (endWidth - startWidth) * progress + startWidth;
        // Pivot at the text's leading edge (0 for left-to-right, the current width for
        // right-to-left), so the text grows toward its trailing side.
        view.setPivotX(VStringUtils.isTextRtl(view) ? currentWidth : 0);

        // Scaling about the baseline keeps it fixed. Before layout the baseline may be 0 or less,
        // so a pre-draw listener sets the pivot later.
        int baseline = view.getBaseline();
        if (baseline > 0) {
            view.setPivotY(baseline);
        } else {
            VViewUtils.watchPreDrawOnce(view, new BaselinePreDrawListener(view));
        }

        view.setScaleX(scale);
        view.setScaleY(scale);
        // The width is truncated to whole pixels.
        view.setWidth((int) currentWidth);
    }

    /**
     * Tweens the textColor property from normal to selected, or back. ArgbEvaluator blends each
     * colour channel instead of the raw int, and the tween is skipped when both colours are equal.
     */
    public final void animateTextColor(View view, final boolean isSelect, long duration) {
        if (normalTextColor == selectedTextColor) {
            return;
        }
        if (view instanceof TextView) {
            TextView tempTextView = (TextView) view;
            ValueAnimator objectAnimator = ObjectAnimator.ofInt(tempTextView, "textColor"
                    , new int[]{isSelect ? normalTextColor : selectedTextColor, isSelect ? selectedTextColor : normalTextColor});
            objectAnimator.setEvaluator(new ArgbEvaluator());
            objectAnimator.setDuration(duration);
            objectAnimator.setInterpolator(animInterpolator);
            objectAnimator.start();
        }
    }


    // <editor-fold defaultstate="collapsed" desc="对外的方法">
    // <editor-fold defaultstate="collapsed" desc="设置动画样式">

    /**
     * moveType
     * 该属性控制TabLayout的内容模块。
     * TYPE_MOVE_CONTINUOUS（续航，此时内容模块为TextView）
     * TYPE_START_OVER（单个tips，此时内容模块为tips）
     *
     * @param moveType 控制TabLayout的内容模块
     */

    public void setMoveType(int moveType) {
        // Passing the current mode again is a no-op, so cached items are not duplicated.
        if (this.moveType == moveType) {
            return;
        }
        this.moveType = moveType;
        int tabCount = getTabCount();
        if (this.moveType == TYPE_START_OVER) {
            // Start-over items draw their own indicator, so the base one is collapsed to 0 height.
            indicatorHeight = 0;
            setSelectedTabIndicatorHeight(0);
            for (int i = 0; i < tabCount; i++) {
                Tab tab = getTabAt(i);
                if (tab == null) {
                    continue;
                }
                // Inflated with no parent, so the XML root's layout attributes are not applied.
                VTabItemStartOverImpl tabItem = ((VTabItemStartOverImpl) LayoutInflater.from(context).inflate(R.layout.torviria_vtablayout_start_over_tab_item_rom13_5, null));
                tabItem.setLayoutDirection(getLayoutDirection());
                // The tab's current text moves into the new item.
                CharSequence text = tab.getText();
                tabItem.setText(text);
                tabItem.setAnimType(animType);
                tab.setCustomView(tabItem);
                startOverTabs.add(tabItem);
            }
        } else {
            for (int i = 0; i < tabCount; i++) {
                Tab tab = getTabAt(i);
                if (tab == null) {
                    continue;
                }
                View customView = tab.getCustomView();
                // Only start-over items are converted back: their text returns to the tab, the
                // custom view is dropped, and the item leaves the cache.
                if (customView instanceof VTabItemStartOverImpl) {
                    VTabItemStartOverImpl item = (VTabItemStartOverImpl) customView;
                    CharSequence text = item.getTextView().getText();
                    tab.setText(text);
                    tab.setCustomView(null);
                    startOverTabs.remove(item);
                }
            }
        }
    }
    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="设置各种属性">

    /**
     * 设置布局方向，并同步到各个Tab
     *
     * @param layoutDirection 控制tablayout排列方向
     */

    @Override
    public void setLayoutDirection(int layoutDirection) {
        super.setLayoutDirection(layoutDirection);
        // Each tab receives the same direction as the strip.
        for (int i = 0; i < getTabCount(); i++) {
            Tab tab = this.getTabAt(i);
            if (tab == null) {
                continue;
            }
            tab.setLayoutDirection(layoutDirection);
        }
    }


    /**
     * 设置是否可以滑动
     *
     * @param enable 是否可以滑动
     */

    public void setScroll(boolean enable) {
        // Toggles touch scrolling only; setEnabled also overwrites this flag.
        scrollEnabled = enable;
    }

    /**
     * 设置滑动条颜色
     *
     * @param color 滑动条颜色
     */

    public void setIndicatorColor(int color) {
        // Recorded first, so setViewDefaultColor returns to this colour after a system-colour
        // fallback.
        indicatorColor = color;
        applyIndicatorColor(color);
    }


    /**
     * 设置滑动条高度
     *
     * @param height 滑动条高度
     */

    public void setIndicatorHeight(int height) {
        indicatorHeight = height;
        // The continuous mode sizes the base indicator; the start-over mode forwards the height to
        // each cached item and leaves the base indicator as it is.
        if (moveType == TYPE_MOVE_CONTINUOUS) {
            setSelectedTabIndicatorHeight(height);
        } else {
            for (VTabItemStartOverImpl startOverTab : startOverTabs) {
                startOverTab.setIndicatorHeight(height);
            }
        }
    }

    /**
     * 获取当前indicator的高度
     */
    public int getIndicatorHeight() {
        // The last requested height; it is 0 after switching to the start-over mode.
        return indicatorHeight;
    }

    /**
     * 获取当前 VTabLayout 的默认高度
     */
    public int getTabLayoutHeight() {
        // The raw layoutHeight attribute value, or -1 when unset.
        return layoutHeight;
    }

    /**
     * 设置滑动条与文字偏移Y
     *
     * @param offsetY 滑动条与文字偏移Y
     */

    public void setIndicatorOffsetY(int offsetY) {
        if (moveType == TYPE_MOVE_CONTINUOUS) {
            // Stored in indicatorPadding, and a layout is requested so the indicator is placed
            // again.
            indicatorPadding = offsetY;
            requestLayout();
        } else {
            for (VTabItemStartOverImpl startOverTab : startOverTabs) {
                startOverTab.setIndicatorOffsetY(offsetY);
            }
        }
    }


    /**
     * 设置字体大小（normal：未选中状态的字号大小；select：选中状态的字号大小）
     *
     * @param normal 未选中状态字号
     * @param select 选中状态字号
     */

    public void setTabItemSize(float normal, float select) {

        // Only the continuous mode updates mNormalSize and mSelectSize. Every tab is then restyled
        // with zero duration, and the selected one gets the selected scale.
        if (moveType == TYPE_MOVE_CONTINUOUS) {
            mNormalSize = normal;
            mSelectSize = select;
            int tabCount = getTabCount();
            for (int i = 0; i < tabCount; i++) {
                Tab tab = getTabAt(i);
                if (tab == null) {
                    return;
                }
                View customView = tab.getCustomView();
                animateTextSize(customView, i == getSelectedTabPosition(), 0);
            }
        } else {
            // Start-over items keep their own sizes; the layout's size fields stay unchanged.
            for (VTabItemStartOverImpl startOverTab : startOverTabs) {
                startOverTab.setSize(normal, select);
            }
        }
    }


    /**
     * 动画类型设置
     *
     * @param animType (0 默认为字体大小和颜色的渐变  1：仅颜色渐变，不做字号变化动画)
     */

    public void setAnimationType(@AnimType int animType) {
        // The type is stored even in the continuous mode, so items created by a later setMoveType
        // pick it up.
        if (moveType != TYPE_MOVE_CONTINUOUS) {
            for (VTabItemStartOverImpl startOverTab : startOverTabs) {
                startOverTab.setAnimType(animType);
            }
        }
        this.animType = animType;
    }


    /**
     * 动画时间设置
     *
     * @param duration 默认250ms
     */

    public void setAnimationDuration(int duration) {
        if (moveType == TYPE_MOVE_CONTINUOUS) {
            // The continuous mode changes the base indicator's slide duration; the start-over mode
            // forwards it to each item.
            indicatorAnimationDuration = duration;
        } else {
            for (VTabItemStartOverImpl startOverTab : startOverTabs) {
                startOverTab.setAnimationDuration(duration);
            }
        }
        // Always stored for the text animations run by the selection listener.
        this.animationDuration = duration;
    }

    /**
     * 是否支持跟随系统切换颜色
     *
     * @param followSystemColor true:跟随
     */

    public void setFollowSystemColor(boolean followSystemColor) {
        // Only an actual change re-runs the system-colour lookup.
        if (this.followSystemColor != followSystemColor) {
            this.followSystemColor = followSystemColor;
            VThemeIconUtils.setSystemColorOS4(context, followSystemColor, new SystemColorCallback(this));
        }
    }

    /**
     * 设置Tab文字颜色，并记录选中与未选中的颜色
     *
     * @param textColor 文字颜色
     */
    public void setTabItemColors(ColorStateList textColor) {
        if (moveType == TYPE_MOVE_CONTINUOUS) {
            setTabTextColors(textColor);
        } else {
            for (VTabItemStartOverImpl startOverTab : startOverTabs) {
                startOverTab.setColors(textColor);
            }
        }

        // Record the colours for the enabled-and-selected and enabled states; the resource colours
        // are the fallback when the list has no match. animateTextColor tweens between these two.
        selectedTextColor = textColor.getColorForState(HorizontalScrollView.ENABLED_SELECTED_STATE_SET, ContextCompat.getColor(context, R.color.torviria_vtablayout_item_select_color_rom13_0));
        normalTextColor = textColor.getColorForState(HorizontalScrollView.ENABLED_STATE_SET, ContextCompat.getColor(context, R.color.torviria_vtablayout_item_normal_color_rom13_0));
    }

    /**
     * 设置整体字号 (影响Tab字号大小(不论是通过默认适配还是主动设置字号大小), 以及字号大小的范围)
     *
     * @param fontScaleLevel 用户设置的字体大小会以 配置大小的fontScaleLevel 为基础兼容放大
     */

    public void setFontScaleLevel(int fontScaleLevel) {
        // Stored only; it applies to text views configured after this call.
        this.fontScaleLevel = fontScaleLevel;
    }


    /**
     * @param enabled tablayout的Enabled。false为整体区域处于不可选择的状态。
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        int tabCount = getTabCount();
        for (int i = 0; i < tabCount; i++) {
            Tab tab = getTabAt(i);
            if (tab == null) {
                return;
            }
            tab.view.setEnabled(enabled);
        }//遍历

        // Enabling or disabling also turns touch scrolling on or off, replacing any value set by
        // setScroll.
        this.scrollEnabled = enabled; // 标记当前是否可以滑动。
        // Disabled alpha is 0.4 in night mode and 0.3 otherwise. It applies to the whole view,
        // including the indicator.
        if (VThemeIconUtils.isNightMode(context)) {
            setAlpha(enabled ? 1.0f : 0.4f);
        } else {
            setAlpha(enabled ? 1.0f : 0.3f);//这里的透明度影响指示器指示。
        }
    }


    @Override
    public void setTabLayoutPaddingEnd(int contentInsetEnd) {
        super.setTabLayoutPaddingEnd(contentInsetEnd);
    }
    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="TabItem操作">

    /**
     * 修改对应条目的文本
     *
     * @param position 需要被修改的条目
     * @param text     条目修改后的文本
     */

    public void setTabText(int position, CharSequence text) {
        int tabCount = getTabCount();
        // Invalid positions are ignored.
        if (position < 0 || position >= tabCount) {
            return;
        }
        Tab tab = getTabAt(position);
        if (tab == null) {
            return;
        }
        tab.setText(text);
    }

    /**
     * 删除对应条目
     *
     * @param position 需要被删除的条目
     */

    public void removeTabItem(int position) {
        // Assumes startOverTabs holds items in tab order; positions past its end remove only the
        // tab.
        removeTabAt(position);
        if (position < startOverTabs.size()) {
            startOverTabs.remove(position);
        }
    }


    /**
     * 清空tab
     */
    @Override
    public void removeAllTabs() {
        // The cache is emptied along with the tabs, so later adds start again at index 0.
        super.removeAllTabs();
        startOverTabs.clear();
    }



    /**
     * Values for moveType: continuous styles text tabs and uses the base indicator, and start-over
     * uses item views with their own indicators.
     */
    public static final int TYPE_MOVE_CONTINUOUS = 0;//续航
    public static final int TYPE_START_OVER = 1;//单个
    @IntDef({TYPE_MOVE_CONTINUOUS, TYPE_START_OVER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface MoveType {
    }

    /**
     * Values for animType, handed to start-over items and stored for later ones.
     */
    public static final int TYPE_SCALE_AND_COLOR = 0;//字体大小和颜色渐变
    public static final int TYPE_COLOR = 1;//颜色无渐变
    @IntDef({TYPE_SCALE_AND_COLOR, TYPE_COLOR})
    @Retention(RetentionPolicy.SOURCE)
    public @interface AnimType {
    }
    // </editor-fold>


    public final OnTabSelectedListener onTabSelectedListener;

    // <editor-fold defaultstate="collapsed" desc="反射实现">
    public static Method disableFLayoutMethod;

    /**
     * Runs only above API 33. It looks up setEnableFLayout declared on the text view's exact
     * runtime class, caches the Method in a static field for later calls, and invokes it with
     * false. Any failure, such as a missing method, is logged and ignored.
     */
    public static void disableFLayout2(TextView textView) {
        if (Build.VERSION.SDK_INT > 33) {
            try {
                if (disableFLayoutMethod == null) {
                    disableFLayoutMethod = textView.getClass().getDeclaredMethod("setEnableFLayout", boolean.class);
                    disableFLayoutMethod.setAccessible(true);
                }
                disableFLayoutMethod.invoke(textView, false);
            } catch (Exception e) {
                VLogUtils.e(TAG, "disableFLayout() error:" + e.getMessage());
            }
        }
    }
    // </editor-fold>

    public interface ScrollDurationListener {
        /**
         * Receives the value of getScrollDuration() on registration and before each scroll
         * animation.
         */
        void onDurationChange(long duration);
    }
}
