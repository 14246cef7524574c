/*
 * Shows a themed dropdown menu as a ListPopupWindow, with rows built from VDropDownListItem data
 * by the inner MenuAdapter or supplied by a caller's adapter. show() does most of the work: it
 * checks the anchor and activity, refreshes the responsive state and night-mode colors, rebuilds
 * the item list, measures the adapter to size the popup, computes offsets and an animation style
 * from the anchor or finger position, then calls the platform show and styles the list and its
 * container. The VThemeIconUtils color callbacks recolor the background, dividers and checked
 * colors, while configuration, focus and window-attach callbacks either re-run show() or refresh
 * the adapter. Every dismissal passes through one dispatcher, which clears the anchor's selected
 * state and notifies the registered listeners.
 */
package com.torviria.widget.popup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.torviria.core.utils.VCollectionUtils;
import com.torviria.core.utils.VDeviceUtils;
import com.torviria.core.utils.VDisplayUtils;
import com.torviria.core.utils.VFontSizeLimitUtils;
import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VNightModeUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VStringUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.VViewUtils;
import com.torviria.widget.responsive.ResponsiveCalculate;
import com.torviria.widget.responsive.ResponsiveState;
import com.torviria.widget.vclickdrawable.VListItemSelectorDrawable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * popwindow
 */
public class VListPopupWindow extends ListPopupWindow implements VThemeIconUtils.ISystemColorRom14, ViewTreeObserver.OnWindowFocusChangeListener, ComponentCallbacks, ViewTreeObserver.OnWindowAttachListener {
    /**
     * Key passed to VThemeIconUtils.getThemeColor in updateThemeColors to look up the item theme
     * text color; the theme main color is the fallback when the lookup yields nothing.
     */
    public static final String TORVIRIA_VLISTPOPUPWINDOW_TEXT_COLOR = "torviria.vlistpopupwindow.item_text_color";
    /**
     * Values for animationStyle, set through setAnimation. applyAnimationStyle and the offset code
     * in show() branch on 0 to 3; any other value leads to style resource -1.
     */
    public static final int TO_DOWN_LEFT = 0;
    public static final int TO_UP_LEFT = 1;
    public static final int TO_DOWN_CENTER = 2;
    public static final int TO_UP_CENTER = 3;
    @IntDef(value = {TO_DOWN_LEFT, TO_UP_LEFT, TO_DOWN_CENTER, TO_UP_CENTER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface AnimationDiraction {
    }

    /**
     * Context from the constructor; every resource lookup, inflation and configuration read in
     * this class goes through it, and getContext returns it.
     */
    private final Context context;
    /**
     * Internal adapter, created lazily by the first show() while no custom adapter is set; it
     * holds its own copy of itemDataList, refreshed by updateItems.
     */
    private MenuAdapter menuAdapter;
    /**
     * Adapter given through setAdapter. When non-null, getAdapter prefers it and show() skips
     * building the internal item data.
     */
    private ListAdapter customMenuAdapter;
    /**
     * Inputs from the deprecated setters. On each show() they are turned into fresh
     * VDropDownListItem objects and appended to itemDataList.
     */
    private String[] textItems;
    private List<Drawable> leftIcons;
    private Boolean[] showDotFlags, showDividerFlags;
    /**
     * Stays true until setDropDownItemMaxWidth is called; while true, updateResponsiveState
     * overwrites maxItemWidth with the responsive value on every show.
     */
    private boolean autoMaxWidth = true;
    private boolean autoMinWidth = true;
    /**
     * A value of -1 means no bound, and show() skips the matching clamp on popupWidth.
     */
    private int maxItemWidth = -1;
    private int minItemWidth = -1;
    /**
     * Height last returned by measureAdapterSize; the vertical offset code in show() reads it to
     * decide whether the popup fits above or below.
     */
    private int popupHeight = 0;
    /**
     * Width after show() clamps the measured width to the min and max item widths; the horizontal
     * offset code uses it.
     */
    private int popupWidth;
    /**
     * When non-null, getView builds each row's selector from this tint instead of from theme
     * colors.
     */
    private ColorStateList costumItemColorSelectorTint = null;
    /**
     * Set only through setBackgroundDrawable. When non-null, the theme color callbacks apply it
     * unchanged instead of tinting the default background.
     */
    private Drawable backgroundDrawable;
    //是否跟随系统取色
    private boolean followSystemColor = VThemeIconUtils.getFollowSystemColor();
    private int animationStyle = 0;
    /**
     * Layout inflated into each row's ViewStub when getView creates the row; recycled rows keep
     * the content they were inflated with, so set this before the first show.
     */
    private int itemContentLayoutResId = R.layout.torviria_vlistpopupwindow_item_merge_content_rom13_0;
    /**
     * Parent of the list view, captured right after the platform show; it carries the background,
     * the corner radius and the elevation listener.
     */
    private View popupContainerView;
    /**
     * Fetched lazily by getAnchorOrScreenHeight the first time a full-screen height is needed.
     */
    private WindowManager windowManager;

    /**
     * Delegates down the constructor chain to the four-argument form with the default widget
     * style.
     */
    public VListPopupWindow(Context context) {
        this(context, null);
    }

    /**
     * Color resource for the menu background, resolved in updateThemeColors and used to tint the
     * default background drawable.
     */
    private int menuBackgroundColorRes = 0;
    /**
     * defaultTextColor is the normal item text color; themeTextColor is the accent used for
     * checked rows and as the default highlight.
     */
    private int defaultTextColor;
    private int themeTextColor;

    //是否使用默认主题颜色
    private boolean useCustomColors = true;
    /**
     * State lists applied in updateItemHolderColors: plain text, plain icon, and the checked
     * variant that uses the accent color.
     */
    private ColorStateList itemTextColorList = null;
    private ColorStateList itemIconColorList = null;
    private ColorStateList checkedColorList = null;
    /**
     * These three fields use -1 to mean not set, and getView leaves the title unchanged for each
     * one at -1.
     */
    private int itemTextAppearance = -1;
    private int itemTextSize = -1;
    private int maxFontLevel = -1;
    /**
     * Weak reference to the anchor that setAnchorView replaced, so updateAnchorSelected can clear
     * that view's selected state once without keeping it alive.
     */
    private WeakReference<View> anchorViewRef;
    /**
     * Null until the first updateResponsiveState call, which show() makes; onConfigurationChanged
     * reads it.
     */
    private ResponsiveState responsiveState;//响应式状态模型
    /**
     * Window status recorded at show(). onConfigurationChanged compares it with the fresh state
     * and calls show() again when the two differ.
     */
    public int mCurWindowStatus;//当前窗口状态
    /**
     * Night bits of uiMode seen at the last check; a change triggers a scrollbar and color refresh
     * in show() and in onConfigurationChanged.
     */
    private int nightModeBits;
    private boolean isGlobalTheme;
    private boolean updateAnchorViewSelector = true;//点击时是否改变anchorview状态
    /**
     * Sets, so registering the same listener twice still fires it only once per event; the order
     * of calls is not defined.
     */
    private final HashSet<OnDismissListener> dismissListeners = new HashSet<>();//消失监听
    private final HashSet<OnShowListener> showListeners = new HashSet<>();//展示监听

    /**
     * Set by dismiss() before super.dismiss so the dispatcher can tell a dismissal made through
     * this class from one started by the platform, such as an outside touch.
     */
    private boolean isDismissing;
    /**
     * False right after show(). The first focus gain only sets it to true; each later gain re-runs
     * onConfigurationChanged.
     */
    private boolean isRegainFocus = false;
    private boolean clickDismissPending = false;
    //===================anchorview选中状态动画===================
    private Animator.AnimatorListener upAnimatorListener;
    private ValueAnimator upAnimator;
    private Animator.AnimatorListener downAnimatorListener;
    private ValueAnimator downAnimator;
    //===================anchorview选中状态动画===================
    private float maxShowCount;//最大展示几个
    /**
     * Once setMaxShowCount changes the count, updateResponsiveState stops replacing it with the
     * responsive default.
     */
    private boolean isMaxShowCountSet = false;
    private int lastOrientation = Configuration.ORIENTATION_UNDEFINED;//上次的横竖屏
    /**
     * Set by updateResponsiveState; when true, getView uses the landscape min-height and padding
     * dimens for every row.
     */
    private boolean isLandscape = false;//只有特定设备横屏时为true

    /**
     * Runs on each layout of the container. Through reflection it calls setLightSourceGeometry and
     * setLightSourceAlpha on the view and sets the elevation to 13 * 16 = 208 px. If either method
     * is missing or the call throws, it falls back to the elevation dimen and the shadow color
     * resource and logs the error.
     */
    private final View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {

        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            try {
                Class viewClass = Class.forName("android.view.View");
                Method LightSourceGeometry_method = viewClass.getMethod("setLightSourceGeometry", float.class, float.class, float.class, float.class);
                Method f2al_method = viewClass.getMethod("setLightSourceAlpha", float.class, float.class);
                view.setElevation(13 * 16);
                LightSourceGeometry_method.setAccessible(true);
                LightSourceGeometry_method.invoke(view, 0f, 0f, 10000f, 2650f);
                f2al_method.setAccessible(true);
                f2al_method.invoke(view, 0.0f, 0.13f);
                view.invalidate();//刷新当前view
            } catch (Exception e) {
                view.setElevation(VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vlistpopupwindow_elevation_rom13_5));
                view.setOutlineSpotShadowColor(context.getResources().getColor(R.color.torviria_vlistpopupwindow_popup_background_shadow_color_rom13_0));
                VLogUtils.e("VListPopupWindow", "setLightSourceGeometry: " + e);
            }
        }
    };

    /**
     * Installed by show() through super.setOnDismissListener, so it runs for every dismissal of
     * the platform popup, whatever started it.
     */
    private final OnDismissListener dismissListenerDispatcher = new OnDismissListener() {

        @Override
        public void onDismiss() {
            // A dismissal started by the platform still runs this class's dismiss(); the flag is
            // then cleared so the next show begins fresh.
            if (!isDismissing) {
                VListPopupWindow.this.dismiss();
            }
            isDismissing = false;
            clickDismissPending = false;
            // Clears the anchor's selected state and stops listening for focus on the container,
            // undoing what show() set up.
            updateAnchorSelected(false);
            if (getListView() != null && getListView().getParent() instanceof View) {
                ((View) getListView().getParent()).getViewTreeObserver().removeOnWindowFocusChangeListener(VListPopupWindow.this);
            }
            // Iterates over a copy, so a listener that adds or removes listeners during onDismiss
            // cannot disturb the loop.
            HashSet<OnDismissListener> onDismissListeners = new HashSet<>();
            VCollectionUtils.addAll(onDismissListeners, dismissListeners);
            for (OnDismissListener onDismissListener : onDismissListeners) {
                if (onDismissListener == null) {
                    continue;
                }
                onDismissListener.onDismiss();
            }

        }
    };

    /**
     * show() calls onPreShow before the platform show and onAftShow after styling; each call fans
     * out to a snapshot of showListeners, skipping nulls.
     */
    private final OnShowListener showListenerDispatcher = new OnShowListener() {

        @Override
        public void onAftShow(@NonNull VListPopupWindow listPopupWindow) {
            HashSet<OnShowListener> onshowListeners = new HashSet<>();
            VCollectionUtils.addAll(onshowListeners, showListeners);
            for (OnShowListener onshowListener : onshowListeners) {
                if (onshowListener == null) {
                    continue;
                }
                onshowListener.onAftShow(listPopupWindow);
            }
        }

        @Override
        public void onPreShow(@NonNull VListPopupWindow listPopupWindow) {
            HashSet<OnShowListener> onshowListeners = new HashSet<>();
            VCollectionUtils.addAll(onshowListeners, showListeners);
            for (OnShowListener onshowListener : onshowListeners) {
                if (onshowListener == null) {
                    continue;
                }
                onshowListener.onPreShow(listPopupWindow);
            }

        }
    };


    /**
     * Main-looper handler handed to every row view in getView; a message with code 100 makes the
     * popup re-run onConfigurationChanged with the current configuration.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 100) {
                VListPopupWindow.this.onConfigurationChanged(context.getResources().getConfiguration());
            }
        }
    };
    /**
     * Created in the constructor with themeTextColor; the theme callbacks later replace its
     * default highlight color.
     */
    private final VListPopupWindowItemHighLightMananger itemHighLightManager;
    /**
     * Main item list edited by the public data methods. MenuAdapter only sees changes after
     * updateItems is called.
     */
    private final ArrayList<VDropDownListItem> itemDataList = new ArrayList<>();
    /**
     * Extra pixels added to the offsets that show() computes; they apply only while the matching
     * default-offset flag is true.
     */
    private int horizontalOffsetPlus;//水平偏移
    private int verticalOffsetPlus;//垂直偏移
    /**
     * setFollowFinger sets this to true and nothing here resets it, so every later show() places
     * the popup relative to the finger point.
     */
    private boolean isFollowFinger = false;
    private int followFingerX;
    private int followFingerY;
    private View followFingerView;
    /**
     * Smallest gap in pixels kept between the popup and the window edges when show() computes
     * offsets; 4 dp unless set.
     */
    private int popupMarginVer = VResUtils.dp2Px(4);
    private int popupMarginHor = VResUtils.dp2Px(4);
    /**
     * While true, show() computes the offset itself; setHorizontalOffset or setVerticalOffset
     * turns the matching flag off so an explicit offset is kept.
     */
    private boolean defaultOffsetHor = true;
    private boolean defaultOffsetVer = true;

    //<editor-fold desc="选中相关">
    public static final int CHOICE_MODE_UI_TYPE_BG = 0;//有背景，颜色变化(本类默认)
    public static final int CHOICE_MODE_UI_TYPE_TICK = 1;//有对错标识区分，图标与文字颜色变化一般都是文字颜色主色
    public static final int CHOICE_MODE_UI_TYPE_TICK_NOT_TINT_ICON = 2;//有对错标识区分，文字变文字颜色主色，图标不随着文字变色
    public static final int CHOICE_MODE_UI_TYPE_TINT_ITEM = 3;//无对错标识区分，图标与文字颜色变化一般都是文字颜色主色
    public static final int CHOICE_MODE_UI_TYPE_TINT_ITEM_NOT_TINT_ICON = 4;//无对错标识区分，文字变文字颜色主色，图标不随着文字变色

    @IntDef(value = {CHOICE_MODE_UI_TYPE_BG, CHOICE_MODE_UI_TYPE_TICK, CHOICE_MODE_UI_TYPE_TICK_NOT_TINT_ICON, CHOICE_MODE_UI_TYPE_TINT_ITEM, CHOICE_MODE_UI_TYPE_TINT_ITEM_NOT_TINT_ICON})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ChoiceModeUIType {
    }

    /**
     * AbsListView choice mode; applyChoiceMode copies it to the list on each show or refresh, and
     * CHOICE_MODE_NONE turns off all selected styling.
     */
    private int itemSelectedChoiceMode = AbsListView.CHOICE_MODE_NONE;
    private int choiceModeUiType = CHOICE_MODE_UI_TYPE_BG;
    //</editor-fold>

    public VListPopupWindow(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VListPopupWindow(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.Torviria_VListPopupWindow_Widget);
    }

    public VListPopupWindow(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        VLogUtils.d("VListPopupWindow", "VListPopupWindow: vlistpopupwindow_4.1.0.6-\u5468\u56db \u4e0b\u5348 2024-01-04 19:46:28.739 CST +0800");
        this.context = context;
        // The global-theme flag and night bits must be read before updateThemeColors, which uses
        // them. themeTextColor must be resolved before the highlight manager is built from it.
        isGlobalTheme = VGlobalThemeUtils.isApplyGlobalTheme(context);
        nightModeBits = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        updateThemeColors();
        itemHighLightManager = new VListPopupWindowItemHighLightMananger(this, context, themeTextColor);
    }

    /**
     * Resolves every theme-dependent color. responsiveState is still null when the constructor
     * calls this, so the text color resource then comes from the null-state choice in
     * VListPopupWindowUtils. The icon list is the same object as the text list, and the checked
     * list differs from the plain one only in the two slots that take themeTextColor.
     */
    private void updateThemeColors() {
        int defaultTextAppearanceResId = VListPopupWindowUtils.romMergeItemTextColorResId(responsiveState);
        int defaultRomTextColorId = VGlobalThemeUtils.getGlobalIdentifier(context, defaultTextAppearanceResId, isGlobalTheme, "text_menu_color");
        defaultTextColor = VResUtils.getColor(context, defaultRomTextColorId);
        int defaultRomDisabledTextColorId = VGlobalThemeUtils.getGlobalIdentifier(context, defaultRomTextColorId, isGlobalTheme, "title_btn_text_defualt_normal_light");
        int defaultDisabledTextColorId = VResUtils.getColor(context, defaultRomDisabledTextColorId);
        itemTextColorList = VViewUtils.generateStateListColors(defaultTextColor, defaultTextColor, defaultTextColor, defaultDisabledTextColorId, defaultTextColor);
        itemIconColorList = itemTextColorList;
        // Under a global theme the accent is looked up through VGlobalThemeUtils, with the tick
        // color resource as fallback; otherwise it comes from the theme color for this class's
        // text-color key.
        if (isGlobalTheme) {
            int defaultRomCheckedTextColorId = R.color.torviria_vspinner_tick_color_rom13_0;
            int romThemeId = VGlobalThemeUtils.getGlobalIdentifier(context, defaultRomCheckedTextColorId, true, "title_btn_text_defualt_normal_light", "color", "vivo");
            themeTextColor = VResUtils.getColor(context, romThemeId);
        } else {
            themeTextColor = VThemeIconUtils.getThemeColor(context, TORVIRIA_VLISTPOPUPWINDOW_TEXT_COLOR, VThemeIconUtils.getThemeMainColor(context));
        }

        checkedColorList = VViewUtils.generateStateListColors(defaultTextColor, defaultTextColor, themeTextColor, themeTextColor, defaultTextColor);
        menuBackgroundColorRes = VGlobalThemeUtils.getGlobalIdentifier(context, R.color.torviria_vlistpopupwindow_menu_background_rom13_0, isGlobalTheme, "vivo_window_statusbar_bg_color");
    }

    /**
     * Chooses one of four radius dimens by the system corner level and applies it to the
     * container; before the first show there is no container, so nothing happens.
     */
    private void applyCornerRadius() {
        if (getListView() == null || popupContainerView == null) {
            return;
        }
        int cornerRadiusId = VThemeIconUtils.getSystemFilletRadiusResIdByLevel(R.dimen.torviria_vlinearmenu_corner_radius_leve0_rom13_5, R.dimen.torviria_vlinearmenu_corner_radius_leve1_rom13_5, R.dimen.torviria_vlinearmenu_corner_radius_leve2_rom13_5, R.dimen.torviria_vlinearmenu_corner_radius_leve3_rom13_5);
        int radius = VResUtils.getDimensionPixelSize(context, cornerRadiusId);
        VViewUtils.setViewRadius(popupContainerView, radius);
    }

    /**
     * 高亮显示某个item
     *
     * @param selectedLocation
     */
    public void highlightBackground(int selectedLocation) {
        itemHighLightManager.highlightBackground(selectedLocation);
    }

    /**
     * 高亮显示某个item
     *
     * @param selectedLocation
     */
    public void highlightBackground(int selectedLocation, long duration) {
        itemHighLightManager.highlightBackground(selectedLocation, duration);
    }

    /**
     * 高亮显示某个item
     *
     * @param selectedLocation
     */
    public void highlightBackground(int selectedLocation, long duration, @ColorInt int color) {
        itemHighLightManager.highlightBackground(selectedLocation, duration, color);
    }

    //<editor-fold desc="setAnimationStyle">
    public void setAnimation(int specialAnimationStyle) {
        // Takes effect on the next show(), where applyAnimationStyle and the offset code read it.
        animationStyle = specialAnimationStyle;
    }

    /**
     * The list's own background is cleared so only the container draws one, giving a single
     * rounded background. Before the first show this does nothing.
     */
    private void setPopupBackground(Drawable drawable) {
        if (getListView() == null || popupContainerView == null) {
            return;
        }
        getListView().setBackground(null);
        popupContainerView.setBackground(drawable);
    }

    /**
     * Applies colors and the tick icon to one row according to the choice mode and UI type. TICK
     * types show the tick only on selected rows; TINT types never show it. The *_NOT_TINT_ICON
     * variants keep icons on the plain icon list while the text uses the checked list.
     */
    private void updateItemHolderColors(ListMenuHolder holder, VDropDownListItem menuItem) {
        // With no choice mode the row is forced unselected and drawn in plain colors, and the
        // method returns before the selected state is copied from the item.
        if (itemSelectedChoiceMode == AbsListView.CHOICE_MODE_NONE) {
            holder.itemView.setSelected(false);
            holder.itemView.setActivated(false);
            VViewUtils.setVisibility(holder.rightSelectedIconView, View.GONE);
            VViewUtils.setTextColor(holder.titleView, itemTextColorList);
            setIconTintIfNeeded(holder.leftIconView, itemIconColorList, menuItem.getLeftIcon());
            setIconTintIfNeeded(holder.rightIconView, itemIconColorList, menuItem.getRightIcon());
            return;
        }
        if (choiceModeUiType == CHOICE_MODE_UI_TYPE_TICK) {//图标与文字颜色变化一般都是文字颜色主色,对错
            VViewUtils.setVisibility(holder.rightSelectedIconView, menuItem.isItemSelected() ? View.VISIBLE : View.GONE);
            VViewUtils.setImageTintList(holder.rightSelectedIconView, checkedColorList);
            VViewUtils.setTextColor(holder.titleView, checkedColorList);
            setIconTintIfNeeded(holder.leftIconView, checkedColorList, menuItem.getLeftIcon());
            setIconTintIfNeeded(holder.rightIconView, checkedColorList, menuItem.getRightIcon());
        } else if (choiceModeUiType == CHOICE_MODE_UI_TYPE_TICK_NOT_TINT_ICON) {//文字变文字颜色主色,图标不随着文字变色,对错
            VViewUtils.setVisibility(holder.rightSelectedIconView, menuItem.isItemSelected() ? View.VISIBLE : View.GONE);
            VViewUtils.setImageTintList(holder.rightSelectedIconView, checkedColorList);
            VViewUtils.setTextColor(holder.titleView, checkedColorList);
            setIconTintIfNeeded(holder.leftIconView, itemIconColorList, menuItem.getLeftIcon());
            setIconTintIfNeeded(holder.rightIconView, itemIconColorList, menuItem.getRightIcon());
        } else if (choiceModeUiType == CHOICE_MODE_UI_TYPE_TINT_ITEM) {//图标与文字颜色变化一般都是文字颜色主色,无对错
            VViewUtils.setVisibility(holder.rightSelectedIconView, View.GONE);
            VViewUtils.setTextColor(holder.titleView, checkedColorList);
            setIconTintIfNeeded(holder.leftIconView, checkedColorList, menuItem.getLeftIcon());
            setIconTintIfNeeded(holder.rightIconView, checkedColorList, menuItem.getRightIcon());
        } else if (choiceModeUiType == CHOICE_MODE_UI_TYPE_TINT_ITEM_NOT_TINT_ICON) {//文字变文字颜色主色,图标不随着文字变色，无对错
            VViewUtils.setVisibility(holder.rightSelectedIconView, View.GONE);
            VViewUtils.setTextColor(holder.titleView, checkedColorList);
            setIconTintIfNeeded(holder.leftIconView, itemIconColorList, menuItem.getLeftIcon());
            setIconTintIfNeeded(holder.rightIconView, itemIconColorList, menuItem.getRightIcon());
        } else if (choiceModeUiType == CHOICE_MODE_UI_TYPE_BG) {//有背景，颜色变化(本类默认)
            VViewUtils.setVisibility(holder.rightSelectedIconView, View.GONE);
            VViewUtils.setTextColor(holder.titleView, itemTextColorList);
            setIconTintIfNeeded(holder.leftIconView, itemIconColorList, menuItem.getLeftIcon());
            setIconTintIfNeeded(holder.rightIconView, itemIconColorList, menuItem.getRightIcon());
        }
        // Selected and activated drive both the checked color state and the selector background,
        // so each must match the item's flag.
        holder.itemView.setSelected(menuItem.isItemSelected());
        holder.itemView.setActivated(menuItem.isItemSelected());
    }

    /**
     * 是否更新锚点点击状态
     *
     * @param updateAnchorViewSelector
     */
    public void setUpdateAnchorViewSelector(boolean updateAnchorViewSelector) {
        this.updateAnchorViewSelector = updateAnchorViewSelector;
    }

    /**
     * Syncs the anchor's selected look with the popup being open or closed. It reuses the press
     * animators stored as tags on the anchor, so the selected state changes at the end of the
     * animation instead of cutting it short. It does nothing while updateAnchorViewSelector is
     * false or there is no anchor.
     */
    private void updateAnchorSelected(boolean selected) {
        if (!updateAnchorViewSelector || getAnchorView() == null) {
            return;
        }
        // The anchor replaced by setAnchorView loses its selected state here once, and the
        // reference is then dropped.
        if (anchorViewRef != null && anchorViewRef.get() != null) {
            View anchorView = anchorViewRef.get();
            if (anchorView != null) {
                anchorView.setSelected(false);
                anchorViewRef = null;
            }
        }
        if (!selected) {
            // Closing: with no up animator tag, the anchor is deselected at once; otherwise
            // deselection is tied to the end of the up animation.
            Object upTag = VViewUtils.getTag(getAnchorView(), com.torviria.core.R.id.torviria_vcore_viewtouchlistener_up_animator_rom14);
            if (!(upTag instanceof ValueAnimator)) {
                getAnchorView().setSelected(false);
            } else {
                upAnimator = (ValueAnimator) upTag;
                if (upAnimatorListener != null) {
                    upAnimator.removeListener(upAnimatorListener);
                }
                // An up animation already running is not restarted, so the anchor is deselected
                // now and again by the end listener.
                if (upAnimator.isRunning()) {
                    getAnchorView().setSelected(false);
                }
                upAnimatorListener = new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        getAnchorView().setSelected(false);
                    }
                };
                upAnimator.addListener(upAnimatorListener);

                VViewUtils.setTag(getAnchorView(), com.torviria.core.R.id.torviria_vcore_viewtouchlistener_up_animator_duration_time_rom14, null);
                // The down listener is removed so a down animation that ends late cannot select
                // the anchor again after the popup has closed.
                if (downAnimator != null && downAnimatorListener != null) {
                    downAnimator.removeListener(downAnimatorListener);
                    downAnimatorListener = null;
                    downAnimator = null;
                }
                // If the up animator is idle, it is started with a 250 ms duration so the release
                // effect plays.
                if (!upAnimator.isRunning()) {
                    upAnimator.setDuration(250);
                    upAnimator.start();
                }
            }
        } else {
            // Opening: the anchor is selected at once if it has no down animator tag; otherwise it
            // is selected when the down animation ends, or now if that animation is not running or
            // never started.
            Object downTag = VViewUtils.getTag(getAnchorView(), com.torviria.core.R.id.torviria_vcore_viewtouchlistener_down_animator_rom14);
            if (!(downTag instanceof ValueAnimator)) {
                getAnchorView().setSelected(true);
            } else {
                downAnimator = (ValueAnimator) downTag;
                if (downAnimatorListener != null) {
                    downAnimator.removeListener(downAnimatorListener);
                }
                downAnimatorListener = new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        getAnchorView().setSelected(true);
                    }
                };
                downAnimator.addListener(downAnimatorListener);
                if (!downAnimator.isRunning()) {
                    getAnchorView().setSelected(true);
                }
                if (!downAnimator.isStarted() && downAnimator.getAnimatedFraction() == 0) {
                    getAnchorView().setSelected(true);
                }
                // A duration tag of 0 is stored on the anchor for the up animation while the popup
                // is open; closing clears this tag to null.
                VViewUtils.setTag(getAnchorView(), com.torviria.core.R.id.torviria_vcore_viewtouchlistener_up_animator_duration_time_rom14, 0);
            }
        }

        // The delegate is installed only when the anchor has none yet, so a delegate set by
        // someone else is never replaced.
        if (ViewCompat.getAccessibilityDelegate(getAnchorView()) != null) {
            return;
        }
        ViewCompat.setAccessibilityDelegate(getAnchorView(), new AccessibilityDelegateCompat() {

            @Override
            public boolean performAccessibilityAction(View v, int action, Bundle args) {
                if (action == AccessibilityNodeInfoCompat.ACTION_CLICK && v != null) {
                    try {
                        ValueAnimator valueAnimatorUp = VListPopupWindow.this.upAnimator;
                        ValueAnimator valueAnimatorDown = VListPopupWindow.this.downAnimator;
                        if (valueAnimatorUp != null && valueAnimatorUp.isRunning()) {
                            valueAnimatorUp.cancel();
                            v.setSelected(false);
                        } else if (valueAnimatorDown != null && valueAnimatorDown.isRunning()) {
                            valueAnimatorDown.cancel();
                            v.setSelected(true);
                        }
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                }
                return super.performAccessibilityAction(v, action, args);
            }
        });
    }

    /**
     * Picks the window animation. Style 2 uses only showTop and style 3 only topAnchor; styles 0
     * and 1 also mirror by rightAlign and isRtl. Note that showTop true maps to a DOWN style,
     * because the popup opens downward. Example: style 0, LTR, rightAlign true, showTop true gives
     * DOWN_LEFT. Anchor mode always passes rightAlign true, and finger mode always passes isRtl
     * false.
     */
    private void applyAnimationStyle(boolean showTop, boolean topAnchor, boolean rightAlign, boolean isRtl) {
        int animationStyleResId;
        if (2 == animationStyle) {
            animationStyleResId = showTop ? R.style.Torviria_VListPopupWindow_Animation_DOWN_Center : R.style.Torviria_VListPopupWindow_Animation_UP_Center;
        } else if (3 == animationStyle) {
            animationStyleResId = topAnchor ? R.style.Torviria_VListPopupWindow_Animation_UP_Center : R.style.Torviria_VListPopupWindow_Animation_DOWN_Center;
        } else if (animationStyle == 0) {
            if (rightAlign) {
                if (isRtl) {
                    animationStyleResId = showTop ? R.style.Torviria_VListPopupWindow_Animation_DOWN_RIGHT : R.style.Torviria_VListPopupWindow_Animation_UP_RIGHT;
                } else {
                    animationStyleResId = showTop ? R.style.Torviria_VListPopupWindow_Animation_DOWN_LEFT : R.style.Torviria_VListPopupWindow_Animation_UP_LEFT;
                }
            } else {
                if (isRtl) {
                    animationStyleResId = showTop ? R.style.Torviria_VListPopupWindow_Animation_DOWN_LEFT : R.style.Torviria_VListPopupWindow_Animation_UP_LEFT;
                } else {
                    animationStyleResId = showTop ? R.style.Torviria_VListPopupWindow_Animation_DOWN_RIGHT : R.style.Torviria_VListPopupWindow_Animation_UP_RIGHT;
                }
            }
        } else if (1 == animationStyle) {
            if (rightAlign) {
                if (isRtl) {
                    animationStyleResId = topAnchor ? R.style.Torviria_VListPopupWindow_Animation_UP_RIGHT : R.style.Torviria_VListPopupWindow_Animation_DOWN_RIGHT;
                } else {
                    animationStyleResId = topAnchor ? R.style.Torviria_VListPopupWindow_Animation_UP_LEFT : R.style.Torviria_VListPopupWindow_Animation_DOWN_LEFT;
                }
            } else {
                if (isRtl) {
                    animationStyleResId = topAnchor ? R.style.Torviria_VListPopupWindow_Animation_UP_LEFT : R.style.Torviria_VListPopupWindow_Animation_DOWN_LEFT;
                } else {
                    animationStyleResId = topAnchor ? R.style.Torviria_VListPopupWindow_Animation_UP_RIGHT : R.style.Torviria_VListPopupWindow_Animation_DOWN_RIGHT;
                }
            }
        } else {
            animationStyleResId = -1;
        }
        setAnimationStyle(animationStyleResId);
    }
    //</editor-fold>

    //<editor-fold desc="数据">

    /**
     * 设置数据
     *
     * @param list
     */
    public void setItemDataInfos(List<VDropDownListItem> list) {
        if (VCollectionUtils.isEmpty(list)) {
            VLogUtils.w("VListPopupWindow", "setItemInfo: data should not be null!");
        }
        VCollectionUtils.clearAndAddAll(itemDataList, list);
    }

    /**
     * 获取数据
     *
     * @return
     */
    public List<VDropDownListItem> getItemDataInfos() {
        List<VDropDownListItem> itemInfoListClone = new ArrayList();
        VCollectionUtils.addAll(itemInfoListClone, itemDataList);
        return itemInfoListClone;
    }

    /**
     * 添加item
     *
     * @param addedItem
     * @param position:item将在此位置添加
     */
    public void addItemMenuDynamic(VDropDownListItem addedItem, int position) {
        if (addedItem == null) {
            return;
        }
        VCollectionUtils.addItem(itemDataList, position, addedItem);
        if (menuAdapter == null) {
            return;
        }

        menuAdapter.updateItems(itemDataList);
        VListPopupWindow.this.setHeight(measureAdapterSize(getAdapter())[1]);
        menuAdapter.notifyDataSetChanged();
        if (VCollectionUtils.isEmpty(itemDataList)) {
            dismiss();
        }
        ListView vListView = getListView();
        if (vListView != null) {
            vListView.post(new Runnable() {

                @Override
                public void run() {
                    vListView.smoothScrollToPosition(0);
                }
            });
        }
    }

    /**
     * 删除item
     *
     * @param position
     */
    public void removeItemMenuDynamic(int position) {
        VDropDownListItem removedItem = VCollectionUtils.getItem(itemDataList, position);
        if (removedItem == null) {
            return;
        }
        itemDataList.remove(position);
        if (menuAdapter == null) {
            return;
        }
        menuAdapter.updateItems(itemDataList);
        VListPopupWindow.this.setHeight(measureAdapterSize(getAdapter())[1]);
        menuAdapter.notifyDataSetChanged();
        if (VCollectionUtils.isEmpty(itemDataList)) {
            dismiss();
        }
        ListView vListView = getListView();
        if (vListView != null) {
            vListView.post(new Runnable() {

                @Override
                public void run() {
                    vListView.smoothScrollToPosition(0);
                }
            });
        }
    }

    /**
     * 更新item选中状态
     * 仅选中模式可用{@link #setItemSelectedChoiceMode(int)}
     *
     * @param index
     * @param selected
     */
    public void updateItemSelected(int index, boolean selected) {
        if (itemSelectedChoiceMode != AbsListView.CHOICE_MODE_MULTIPLE && itemSelectedChoiceMode != AbsListView.CHOICE_MODE_MULTIPLE_MODAL) {//非多选，选一个其余全部未选
            for (int i = 0; i < VCollectionUtils.size(itemDataList); i++) {
                VDropDownListItem item = VCollectionUtils.getItem(itemDataList, i);
                if (item != null) {
                    item.setItemSelected(false);
                }
            }
        }
        if (itemSelectedChoiceMode == AbsListView.CHOICE_MODE_NONE) {
            return;
        }
        VDropDownListItem selectListItem = VCollectionUtils.getItem(itemDataList, index);
        if (selectListItem == null) {
            return;
        }
        selectListItem.setItemSelected(selected);

        if (getListView() != null) {
            // The list's checked state is kept in step with the item so restoreCheckedItems and
            // the list agree.
            getListView().setItemChecked(index, selectListItem.isItemSelected());
            int firstPosition = getListView().getFirstVisiblePosition();
            int lastPosition = getListView().getLastVisiblePosition();
            if (index > lastPosition || index < firstPosition) {
                return;
            }
            // Every visible row is recolored, not just index, because in single mode the row that
            // was selected before also changes.
            for (int i = 0; i <= lastPosition - firstPosition; i++) {
                View child = this.getListView().getChildAt(i);
                if (child.getTag() instanceof ListMenuHolder) {
                    ListMenuHolder selectItemholder = (ListMenuHolder) child.getTag();
                    updateItemHolderColors(selectItemholder, VCollectionUtils.getItem(itemDataList, firstPosition + i));
                }
            }
        }
    }

    /**
     * 修改item是否可用
     *
     * @param position 要修改的下标
     */
    public void updateItemEnable(int position, boolean enable) {
        VDropDownListItem item = VCollectionUtils.getItem(itemDataList, position);
        if (item == null) {
            return;
        }
        item.setItemEnable(enable);
        if (menuAdapter == null) {
            return;
        }
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * 修改item是否展示分割线
     *
     * @param position 要修改的下标
     */
    public void updateItemShowDivider(int position, boolean showDivider) {
        VDropDownListItem item = VCollectionUtils.getItem(itemDataList, position);

        if (item == null) {
            return;
        }
        item.setShowDivider(showDivider);
    }

    /**
     * 修改item是否展示红点
     *
     * @param position 要修改的下标
     */
    public void updateItemShowDot(int position, boolean showDot) {
        VDropDownListItem item = VCollectionUtils.getItem(itemDataList, position);

        if (item == null) {
            return;
        }
        item.setShowDot(showDot);
    }

    /**
     * 指定item替换左图标
     *
     * @param position
     * @param drawable
     */
    public void updateItemLeftDrawable(int position, Drawable drawable) {
        VDropDownListItem item = VCollectionUtils.getItem(itemDataList, position);
        if (item == null) {
            return;
        }
        item.setLeftIcon(drawable);
        item.setRightIcon(null);
    }

    /**
     * 指定item替换右图标
     *
     * @param position
     * @param drawable
     */
    public void updateItemRightDrawable(int position, Drawable drawable) {
        VDropDownListItem item = VCollectionUtils.getItem(itemDataList, position);

        if (item == null) {
            return;
        }
        item.setLeftIcon(null);
        item.setRightIcon(drawable);
    }
    //</editor-fold>

    //<editor-fold desc="选中相关">
    public void updateCostumItemColorSelectorTint(ColorStateList colorStateList) {
        costumItemColorSelectorTint = colorStateList;
        if (menuAdapter == null) {
            return;
        }
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * 设置选中模式
     *
     * @param itemSelectedChoiceMode {@link AbsListView#CHOICE_MODE_SINGLE},单选,{@link AbsListView#CHOICE_MODE_MULTIPLE},多选
     */
    public void setItemSelectedChoiceMode(int itemSelectedChoiceMode) {
        this.itemSelectedChoiceMode = itemSelectedChoiceMode;
    }

    /**
     * 设置选中颜色，
     *
     * @param choiceModeUiType {@link #CHOICE_MODE_UI_TYPE_BG},有背景，颜色变化(本类默认)
     *                         {@link #CHOICE_MODE_UI_TYPE_TICK},有对错标识区分，图标与文字颜色变化一般都是文字颜色主色
     *                         {@link #CHOICE_MODE_UI_TYPE_TICK_NOT_TINT_ICON},有对错标识区分，文字变文字颜色主色，图标不随着文字变色
     *                         {@link #CHOICE_MODE_UI_TYPE_TINT_ITEM},无对错标识区分，图标与文字颜色变化一般都是文字颜色主色
     *                         {@link #CHOICE_MODE_UI_TYPE_TINT_ITEM_NOT_TINT_ICON},无对错标识区分，文字变文字颜色主色，图标不随着文字变色
     */
    public void setItemSelectedChoiceModeUIType(int choiceModeUiType) {
        this.choiceModeUiType = choiceModeUiType;
    }
    //</editor-fold>

    //<editor-fold desc="其他公共方法">
    public void setMaxFontLevel(int maxFontLevel) {
        this.maxFontLevel = maxFontLevel;
    }

    /**
     * Passing the count already held changes nothing and leaves isMaxShowCountSet as it was, so
     * the responsive default stays in charge.
     */
    public void setMaxShowCount(float maxShowCount) {
        if (this.maxShowCount == maxShowCount) {
            return;
        }
        this.maxShowCount = maxShowCount;
        isMaxShowCountSet = true;
    }

    /**
     * Prefers the caller's adapter; measureAdapterSize and the height updates use whichever this
     * returns.
     */
    public ListAdapter getAdapter() {
        return getCustomMenuAdapter() != null ? getCustomMenuAdapter() : getMenuAdapter();
    }

    public ListAdapter getCustomMenuAdapter() {
        return customMenuAdapter;
    }

    /**
     * Unchecked cast; the caller's type argument must match MenuAdapter or the assignment fails at
     * runtime.
     */
    public <T extends ListAdapter> T getMenuAdapter() {
        return menuAdapter == null ? null : (T) menuAdapter;
    }

    /**
     * 用于获取响应式状态模型，例如获取当前设备、窗口状态等
     *
     * @return
     */
    public ResponsiveState getResponsiveState() {
        return responsiveState;
    }


    private Integer leftIconSize;
    private Integer rightIconSize;

    /**
     * Null sizes, the default, leave the icon views at their layout size; a set size applies as
     * both width and height in getView.
     */
    public void setLeftIconViewWidthHeight(int leftIconWidthHeight) {
        this.leftIconSize = leftIconWidthHeight;
    }

    public void setRightIconViewWidthHeight(Integer rightIconSize) {
        this.rightIconSize = rightIconSize;
    }


    public void setItemTextAppearance(int itemTextAppearance) {
        this.itemTextAppearance = itemTextAppearance;
    }

    public void setItemTextSize(int size) {
        itemTextSize = size;
    }

    public Context getContext() {
        return context;
    }

    public ColorStateList getCostumItemColorSelectorTint() {
        return costumItemColorSelectorTint;
    }

    public int getItemSelectedChoiceMode() {
        return itemSelectedChoiceMode;
    }

    /**
     * These color setters mark the colors as custom, which stops theme refreshes from replacing
     * them. The text setters do not rebind, so rows show the new color on their next bind.
     */
    public void setItemTextColor(@ColorInt int itemTextColor) {
        itemTextColorList = ColorStateList.valueOf(itemTextColor);
        useCustomColors = false;
    }

    public void setItemTextColor(ColorStateList itemTextColorList) {
        this.itemTextColorList = itemTextColorList;
        useCustomColors = false;
    }

    public void setItemIconColor(@ColorInt int itemIconColor) {
        itemIconColorList = ColorStateList.valueOf(itemIconColor);
        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
        useCustomColors = false;
    }

    public void setItemIconColor(ColorStateList itemIconColorList) {
        this.itemIconColorList = itemIconColorList;
        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
        useCustomColors = false;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void setAnchorPopShowRange(View windowViewItem) {

    }

    /**
     * 设置之前要先设置anchorView
     *
     * @param windowViewItem follow finger显示区域 如在组件view中，可以设置窗口区域view,从窗口view来定位
     */
    public void setFollowFingerPopShowRange(View windowViewItem) {
        followFingerView = windowViewItem;
    }

    /**
     * 设置相对边框外边距
     *
     * @param popupWindowMarginScreen 单位像素
     */
    public void setPopupWindowMarginScreen(int popupWindowMarginScreen) {
        setPopupWindowMarginScreenHor(popupWindowMarginScreen);
        setPopupWindowMarginScreenVer(popupWindowMarginScreen);
    }

    /**
     * 设置左右边距，单位px
     *
     * @param popupWindowMarginScreenHor
     */
    public void setPopupWindowMarginScreenHor(int popupWindowMarginScreenHor) {
        this.popupMarginHor = popupWindowMarginScreenHor;
    }

    /**
     * 设置上下边距，单位px
     */
    public void setPopupWindowMarginScreenVer(int popupWindowMarginScreenVer) {
        this.popupMarginVer = popupWindowMarginScreenVer;
    }
    //</editor-fold>

    /**
     * 自定义手指当前位置
     *
     * @param fingerX 相对与window
     * @param fingerY 相对与window
     */
    public void setFollowFinger(int fingerX, int fingerY) {
        isFollowFinger = true;
        followFingerX = fingerX;
        followFingerY = fingerY;
    }

    @Override
    @Deprecated
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        customMenuAdapter = adapter;
    }

    @Override
    public void setAnchorView(View anchorView) {
        anchorViewRef = new WeakReference<>(getAnchorView());
        super.setAnchorView(anchorView);
    }

    /**
     * Clears itemDataList so the next show() rebuilds the items from the arrays; an empty input
     * only logs.
     */
    @Deprecated
    public void setTextItems(String[] textItems) {
        if (VCollectionUtils.isEmpty(textItems)) {
            VLogUtils.d("data should not be null!");
        }
        this.textItems = textItems;
        itemDataList.clear();
    }

    @Deprecated
    public void setTextItems(List<String> dataStringLists) {
        if (VCollectionUtils.isEmpty(dataStringLists)) {
            VLogUtils.d("data should not be null!");
        }
        setTextItems(dataStringLists.toArray(new String[0]));
    }

    @Deprecated
    public void showLeftIcon(List<Drawable> leftIcons) {
        if (VCollectionUtils.isEmpty(leftIcons)) {
            VLogUtils.d("lefticon should not be null!");
        }
        this.leftIcons = leftIcons;
        itemDataList.clear();
    }

    @Deprecated
    public void showDots(Boolean[] showDots) {
        if (VCollectionUtils.isEmpty(showDots)) {
            VLogUtils.d("showDots should not be null!");
        }
        showDotFlags = showDots;
        itemDataList.clear();
    }

    @Deprecated
    public void showDividers(Boolean[] showDividers) {
        if (VCollectionUtils.isEmpty(showDividers)) {
            VLogUtils.d("showDividers should not be null!");
        }
        showDividerFlags = showDividers;
        itemDataList.clear();
    }

    /**
     * Sets a fixed pixel bound that show() clamps the popup width to, and stops the responsive
     * value from replacing it.
     */
    public void setDropDownItemMaxWidth(int dropDownItemMaxWidth) {
        maxItemWidth = dropDownItemMaxWidth;
        autoMaxWidth = false;
    }

    public void setDropDownItemMinWidth(int dropDownItemMinWidth) {
        minItemWidth = dropDownItemMinWidth;
        autoMinWidth = false;
    }

    /**
     * An explicit offset turns off automatic positioning on that axis.
     */
    @Override
    public void setVerticalOffset(int v) {
        super.setVerticalOffset(v);
        defaultOffsetVer = false;
    }

    @Override
    public void setHorizontalOffset(int v) {
        super.setHorizontalOffset(v);
        defaultOffsetHor = false;
    }

    public void setDefaultDropDownOffsetVer(boolean defaultOffsetVer) {
        this.defaultOffsetVer = defaultOffsetVer;
    }

    public void setDefaultDropDownOffsetHor(boolean defaultOffsetHor) {
        this.defaultOffsetHor = defaultOffsetHor;
    }

    /**
     * Turns automatic positioning back on for both axes; any plus-offsets already set stay in
     * place.
     */
    public void setDefaultDropDownOffset() {
        defaultOffsetVer = true;
        defaultOffsetHor = true;
    }

    @Deprecated
    public void setDefaultDropDownOffset(View anchorView) {
        setAnchorView(anchorView);
        setDefaultDropDownOffset();
    }

    //默认vertical偏移量，用于toolbarmenu
    public void setDefaultDropDownOffsetVToolBarMenu() {
        setDefaultDropDownOffset();
        setDefaultDropDownOffsetVerPlusOffset(VResUtils.dp2Px(4));
    }

    public void setDefaultDropDownOffsetVerPlusOffset(int verticalOffsetPlus) {
        this.verticalOffsetPlus = verticalOffsetPlus;
    }

    public void setDefaultDropDownOffsetHorPlusOffset(int horizontalOffsetPlus) {
        this.horizontalOffsetPlus = horizontalOffsetPlus;
    }

    @Override
    public void show() {
        // A detached anchor has no window token, and showing would fail, so the call returns
        // quietly.
        if (getAnchorView() == null || getAnchorView().getWindowToken() == null) {
            VLogUtils.w("VListPopupWindow", "isContextValidByCheckActivity: anchorView is invalide!!!");
            return;
        }
        Activity activity = VViewUtils.getActivityFromContext(context);
        VLogUtils.i("VListPopupWindow", "show: activityFromContext = " + activity);
        // A finishing or destroyed activity cannot host a window, so nothing is shown.
        if (activity != null && !VViewUtils.isActivityValid(activity)) {
            return;
        }
        //矫正锚点状态
        updateAnchorSelected(true);

        // The responsive state must be fresh before measuring, because it supplies the max row
        // count and the min and max widths.
        updateResponsiveState();
        mCurWindowStatus = responsiveState.mWindowStatus;
        Configuration newConfig = context.getResources().getConfiguration();
        if (newConfig != null) {
            int newNightModeBits = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
            // A night-mode change since the last show reloads the scrollbar thumb and, unless
            // colors are custom, the theme colors.
            if (nightModeBits != newNightModeBits) {
                nightModeBits = newNightModeBits;
                if (getListView() != null) {
                    getListView().setVerticalScrollbarThumbDrawable(VResUtils.getDrawable(context, R.drawable.torviria_vlistpopupwindow_scroller_handle_vertical_rom13_0));
                }
                if (useCustomColors) {
                    updateThemeColors();
                }
            }
        }
        setModal(true);
        // Use our own adapter
        if (customMenuAdapter == null) {
            // The first show creates the adapter and records the orientation, so the orientation
            // check below does not rebind it at once.
            if (menuAdapter == null) {
                menuAdapter = new MenuAdapter();
                lastOrientation = context.getResources().getConfiguration().orientation;
                super.setAdapter(menuAdapter);
            }

            String[] textItemsArray;
            ArrayList<VDropDownListItem> menuItemList;
            List<Drawable> leftIL;
            Boolean[] ShowDotArray;
            Boolean[] ShowDividerArray;
            textItemsArray = this.textItems;
            leftIL = this.leftIcons;
            ShowDotArray = this.showDotFlags;
            ShowDividerArray = this.showDividerFlags;
            // Builds one item per text entry, pairing it with the icon, dot and divider values at
            // the same index.
            menuItemList = new ArrayList<>();
            //据上述内容设置数据
            for (int i = 0; i < VCollectionUtils.size(textItemsArray); i++) {
                VDropDownListItem listItem = new VDropDownListItem();
                listItem.setTitle(VCollectionUtils.getItem(textItemsArray, i));
                listItem.setShowDivider(VStringUtils.safeUnbox(VCollectionUtils.getItem(ShowDividerArray, i)));
                listItem.setLeftIcon(VCollectionUtils.getItem(leftIL, i));
                listItem.setShowDot(VStringUtils.safeUnbox(VCollectionUtils.getItem(ShowDotArray, i)));
                menuItemList.add(listItem);
            }

            // The items from the arrays are appended to what is already there, then duplicates are
            // dropped by equals. The order of first occurrence is kept.
            VCollectionUtils.addAll(itemDataList, menuItemList);
            //重复的对象删除
            LinkedHashSet<VDropDownListItem> set = new LinkedHashSet<>(itemDataList);
            itemDataList.clear();
            itemDataList.addAll(set);
            //保证itempos为正常位置
            for (int i = 0; i < VCollectionUtils.size(itemDataList); i++) {
                // itemPos is set to each item's index after deduping, so positions stay
                // contiguous.
                VDropDownListItem item = VCollectionUtils.getItem(itemDataList, i);
                if (item != null) {
                    item.itemPos = i;
                }
            }
            // With nothing to show, the popup is dismissed and the rest of the layout is skipped.
            if (VCollectionUtils.isEmpty(itemDataList)) {
                dismiss();
                return;
            }
            menuAdapter.updateItems(itemDataList);
        }

        //横竖屏切换时刷新adapter
        int orientation = context.getResources().getConfiguration().orientation;
        // After a rotation the adapter is set again instead of notified, so the list rebuilds its
        // rows.
        if (orientation != lastOrientation) {
            lastOrientation = orientation;
            refreshAdapter(false);
        }
        // Example: a measured width of 300 with max 280 and min 120 gives 280; with max 400 and
        // min 320 it gives 320.
        int[] sizeWithAdapter = measureAdapterSize(getAdapter());
        VListPopupWindow.this.setHeight(sizeWithAdapter[1]);
        popupWidth = sizeWithAdapter[0];
        if (maxItemWidth != -1) {
            popupWidth = Math.min(maxItemWidth, popupWidth);//设置了最大item，则对最大item进行处理
        }
        if (minItemWidth != -1) {
            popupWidth = Math.max(popupWidth, minItemWidth);//设置了最小item，则对最小item进行处理
        }
        VListPopupWindow.this.setWidth(popupWidth);
        if (isFollowFinger) {
            if (getAnchorView() != null) {
                int[] location = new int[2];
                View pv = followFingerView;
                // Offsets are worked out in the coordinates of followFingerView when one is set,
                // otherwise in the anchor's window.
                getAnchorView().getLocationInWindow(location);
                if (pv != null) {
                    int[] windowLocation = new int[2];
                    pv.getLocationInWindow(windowLocation);
                    location[0] -= windowLocation[0];
                    location[1] -= windowLocation[1];
                }
                int subsequentOffsetH = getHorizontalOffset();
                int subsequentOffsetV = getVerticalOffset();
                boolean showTop = true;
                boolean topAnchor = true;
                boolean showRight = true;
                // Styles 0 and 2 open downward from the finger point while the popup plus margin
                // fits below it. Otherwise the popup is lifted so its bottom edge lands on the
                // finger point, or it is pinned a margin above the bottom when the finger is too
                // near that edge.
                if (defaultOffsetVer) {
                    int popupHeight = this.popupHeight;
                    final int anchorViewHeight = getAnchorView().getMeasuredHeight();
                    int sh = getAnchorOrScreenHeight(context, followFingerView);
                    if (2 == animationStyle || animationStyle == 0) {
                        int bottomSpace = location[1] + followFingerY + popupHeight + popupMarginVer;//popupview底部+margin位置，所占的空间
                        showTop = bottomSpace < sh;
                        if (showTop) {
                            subsequentOffsetV = (location[1] + followFingerY < popupMarginVer) ? popupMarginVer : (followFingerY - anchorViewHeight);
                        } else {
                            int remainDownSpace = sh - location[1];
                            subsequentOffsetV = remainDownSpace - followFingerY < popupMarginVer ? (remainDownSpace - popupMarginVer) : (-(anchorViewHeight - followFingerY) - popupHeight);
                        }
                    } else if (3 == animationStyle || 1 == animationStyle) {
                        // Styles 1 and 3 open upward while the space above the finger exceeds the
                        // popup height plus margin; otherwise they open downward from the finger.
                        int fingerPosInWindow = location[1] + followFingerY;//锚点距离窗体上边界的空间=finger位置
                        topAnchor = fingerPosInWindow > popupMarginVer + popupHeight;
                        if (topAnchor) {//如果上边的空间大于margin显示在上，更改偏移量
                            int remainSpace = sh - fingerPosInWindow;
                            subsequentOffsetV = followFingerY - anchorViewHeight - popupHeight;
                        } else {
                            //如果上边的空间小于margin显示在下方，更改偏移量,
                            subsequentOffsetV = followFingerY < popupMarginVer ? popupMarginVer - anchorViewHeight : followFingerY - anchorViewHeight;
                        }
                    }
                    VListPopupWindow.super.setVerticalOffset(subsequentOffsetV + verticalOffsetPlus);
                }
                if (defaultOffsetHor) {
                    int popupWidth = this.popupWidth;
                    int screenWidth = followFingerView == null ? VDeviceUtils.getScreenWidth(context) : followFingerView.getMeasuredWidth();
                    int anchorViewWidth = getAnchorView().getWidth();
                    if (animationStyle == 0 || 1 == animationStyle) {
                        // Styles 0 and 1 extend the popup leftward, so it ends at the finger, when
                        // there is room on the left; otherwise it starts at the finger, kept at
                        // least a margin in from the edge.
                        showRight = location[0] + followFingerX > popupWidth + popupMarginHor;
                        if (showRight) {
                            int remainSpace = location[0] + followFingerX + popupMarginHor;//锚点距离窗体左边界的空间
                            subsequentOffsetH = remainSpace > screenWidth ? (anchorViewWidth - popupMarginHor - popupWidth) : (followFingerX - popupWidth);
                        } else {
                            subsequentOffsetH = followFingerX < popupMarginHor ? popupMarginHor : followFingerX;
                        }
                    } else if (2 == animationStyle || 3 == animationStyle) {
                        // Styles 2 and 3 center the popup on the finger when half its width fits
                        // to the left. Near the right edge it is pinned a margin from that edge,
                        // and near the left edge it starts at the margin.
                        int fingerPosInWindow = location[0] + followFingerX;//锚点距离窗体左边界的空间=finger位置
                        boolean showCenter = fingerPosInWindow >= popupWidth / 2 + popupMarginHor;
                        if (showCenter) {//足够popup宽度的一半，则居中弹出
                            int remainSpace = screenWidth - fingerPosInWindow;//锚点距离窗体右边界的空间=finger位置
                            subsequentOffsetH = remainSpace < popupWidth / 2 + popupMarginHor ? (-popupWidth - popupMarginHor + screenWidth) : (followFingerX - popupWidth / 2);
                        } else {
                            subsequentOffsetH = popupMarginHor;
                        }
                    }
                    VListPopupWindow.super.setHorizontalOffset(subsequentOffsetH + horizontalOffsetPlus);
                }
                applyAnimationStyle(showTop, topAnchor, showRight, false);
            }
        } else {
            // Anchor mode: offsets are relative to the anchor's bottom-left corner in its window,
            // the platform's dropdown origin.
            if (getAnchorView() != null) {
                int[] location = new int[2];
                getAnchorView().getLocationInWindow(location);
                int subsequentOffsetH = getHorizontalOffset();
                int subsequentOffsetV = getVerticalOffset();
                boolean showTop = true;
                boolean topAnchor = true;
                boolean isRtl = VDisplayUtils.isRtl(context);
                if (defaultOffsetVer) {
                    int popupHeight = this.popupHeight;
                    //通过上下边界剩余空间大小来计算y轴偏移量
                    final int anchorViewHeight = getAnchorView().getMeasuredHeight();
                    int sh = getAnchorOrScreenHeight(context, null);
                    if (2 == animationStyle || animationStyle == 0) {
                        // Opens below when the anchor top, anchor height, popup height and margin
                        // together stay under the screen height; otherwise the offset is left at 0
                        // unless the anchor sits within a margin of the bottom.
                        int bottomSpace = location[1] + popupHeight + popupMarginVer + anchorViewHeight;//底部剩余的空间所占空间
                        showTop = bottomSpace < sh;
                        if (showTop) {//如果底部足够空间容纳弹出菜单
                            int remainSpace = location[1]; //锚点距离窗体上边界的空间
                            subsequentOffsetV = (remainSpace < popupMarginVer) ? popupMarginVer : 0;
                        } else {
                            int remainSpace = sh - location[1];//锚点距离窗体底边界的空间
                            subsequentOffsetV = remainSpace < popupMarginVer ? (remainSpace - popupMarginVer) : 0;
                        }
                    } else if (3 == animationStyle || 1 == animationStyle) {
                        // Opens above when the space above the anchor exceeds the popup height
                        // plus margin; -anchorHeight - popupHeight lifts the popup so its bottom
                        // meets the anchor's top.
                        int upSpace = location[1];//锚点距离窗体上边界的空间
                        topAnchor = upSpace > popupMarginVer + popupHeight;
                        if (topAnchor) {//如果上边的空间大于margin显示在上，更改偏移量
                            int remainSpace = sh - upSpace;//锚点距离窗体下边界的空间
                            subsequentOffsetV = -anchorViewHeight - popupHeight;
                        } else {//如果上边的空间小于margin显示在下方，更改偏移量
                            subsequentOffsetV = popupMarginVer > 0 ? 0 : -anchorViewHeight;
                        }
                    }
                    VListPopupWindow.super.setVerticalOffset(subsequentOffsetV + verticalOffsetPlus);
                }

                if (defaultOffsetHor) {
                    int popupWidth = this.popupWidth;
                    int screenWidth = VDeviceUtils.getScreenWidth(context);
                    int anchorViewWidth = getAnchorView().getWidth();
                    if (animationStyle == 0 || 1 == animationStyle) {
                        // LTR places the popup's right edge at 4/5 of the anchor width; e.g.
                        // anchor 100 and popup 300 give -300 + 80 = -220. RTL shifts right by
                        // 1.5/5 of the anchor width, here 30.
                        if (isRtl) {
                            double percent = 1.5d;
                            subsequentOffsetH = (int) (anchorViewWidth / 5 * percent);
                        } else {
                            subsequentOffsetH = -popupWidth + anchorViewWidth / 5 * 4;   // 往左边offone -4/5 anchor宽度
                        }
                        int reLeftPosition = subsequentOffsetH + location[0];
                        int rightLeftPosition = screenWidth - reLeftPosition - popupWidth;
                        // The result is then clamped into the margins. Example: anchor x 100,
                        // offset -220 and margin 12 give a left edge of -120, so the offset
                        // becomes 12 - 100 = -88.
                        if (reLeftPosition < popupMarginHor || rightLeftPosition < popupMarginHor) {
                            if (reLeftPosition < popupMarginHor) {
                                subsequentOffsetH = popupMarginHor - location[0];
                            } else {
                                subsequentOffsetH = screenWidth - popupWidth - popupMarginHor - location[0];
                            }
                        }
                    } else if (2 == animationStyle || 3 == animationStyle) {
                        // Centers the popup under the anchor when half its width fits on both
                        // sides, e.g. popup 300 and anchor 100 give -100; otherwise it is pinned
                        // to the left or right margin.
                        boolean rightAlign = location[0] + anchorViewWidth / 2 < popupWidth / 2 + popupMarginHor;
                        if (rightAlign) {
                            subsequentOffsetH = -location[0] + popupMarginHor;
                        } else {
                            boolean leftAlign = screenWidth - location[0] - anchorViewWidth / 2 < popupWidth / 2 + popupMarginHor;
                            if (leftAlign) {
                                subsequentOffsetH = -popupWidth + screenWidth - location[0] - popupMarginHor;
                            } else {
                                subsequentOffsetH = -(popupWidth - anchorViewWidth) / 2;
                            }
                        }
                    }
                    VListPopupWindow.super.setHorizontalOffset(subsequentOffsetH + horizontalOffsetPlus);
                }
                applyAnimationStyle(showTop, topAnchor, true, isRtl);
            }
        }
        // Listeners run before the platform show, so they can still change the popup.
        showListenerDispatcher.onPreShow(VListPopupWindow.this);
        VListPopupWindow.super.show();
        // The container only exists after the platform show, so every styling step below must
        // follow it.
        popupContainerView = (View) this.getListView().getParent();
        if (getListView() == null || getListView().getParent() == null) {
            dismiss();
            return;
        }
        //禁用item之间的分割线
        getListView().setDividerHeight(0);
        // Row dividers and the list selector are turned off; each row draws its own divider view
        // and its own selector background.
        getListView().setDivider(null);
        getListView().setSelector(new ColorDrawable(Color.TRANSPARENT));
        popupContainerView.addOnLayoutChangeListener(layoutChangeListener);
        VReflectionUtils.setNightMode(popupContainerView, 0);
        // Remove then add, so showing again while attached never registers this object twice.
        popupContainerView.getViewTreeObserver().removeOnWindowAttachListener(this);
        popupContainerView.getViewTreeObserver().addOnWindowAttachListener(this);
        applyChoiceMode();
        // Triggers one of the setSystemColor* callbacks, which color the background, dividers and
        // checked state; corner radius and scrollbar follow.
        VThemeIconUtils.setSystemColorOS4(context, followSystemColor, this);
        applyCornerRadius();
        if (getListView() != null) {
            getListView().setVerticalScrollbarThumbDrawable(VResUtils.getDrawable(context, R.drawable.torviria_vlistpopupwindow_scroller_handle_vertical_rom13_0));
        }
        // Reset so the first focus gain after this show only arms the flag and does not
        // reconfigure.
        isRegainFocus = false;
        // The dispatcher is installed through super, because this class's setOnDismissListener
        // only adds to the listener set.
        super.setOnDismissListener(dismissListenerDispatcher);
        showListenerDispatcher.onAftShow(VListPopupWindow.this);
    }

    /**
     * Strips the view's vertical margins and padding from a height. Example: 120 with margins 8 +
     * 8 and padding 6 + 6 gives 92. A null view returns the height unchanged.
     */
    private static int getHeightWithoutMargins(int height, View view) {
        if (view == null) {
            return height;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            final ViewGroup.MarginLayoutParams marginLP = (ViewGroup.MarginLayoutParams) lp;
            height -= (marginLP.topMargin + marginLP.bottomMargin);
        }
        return height - view.getPaddingTop() - view.getPaddingBottom();
    }

    /**
     * With a finger range view, its height is the limit; otherwise the default display's real
     * height, system bars included, is used.
     */
    private int getAnchorOrScreenHeight(Context context, View followFingerView) {
        if (null != followFingerView) {
            return followFingerView.getHeight();
        } else {//没有跟随手指的view，表示以全屏作为参照view
            if (windowManager == null) {
                windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            }
            DisplayMetrics outMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getRealMetrics(outMetrics);
            return outMetrics.heightPixels;
        }
    }

    /**
     * With the mode unchanged, the checked rows are restored at once. Otherwise the mode is set,
     * old choices are cleared, and restoring is posted so it runs after the list has handled the
     * mode change.
     */
    private void applyChoiceMode() {
        if (getListView() == null) {
            return;
        }
        if (itemSelectedChoiceMode == getListView().getChoiceMode()) {
            restoreCheckedItems();
        } else {
            getListView().setChoiceMode(itemSelectedChoiceMode);
            getListView().clearChoices();
            getListView().post(new Runnable() {

                @Override
                public void run() {
                    restoreCheckedItems();
                }
            });
        }
    }

    /**
     * Only marks selected items as checked; unselected rows are not unchecked here, which relies
     * on the earlier clearChoices or on updateItemSelected.
     */
    private void restoreCheckedItems() {
        if (getListView() == null) {
            return;
        }
        for (int i = 0; i < VCollectionUtils.size(itemDataList); i++) {
            VDropDownListItem item = VCollectionUtils.getItem(itemDataList, i);
            if (item == null) {
                continue;
            }
            if (item.isItemSelected()) {
                getListView().setItemChecked(i, item.isItemSelected());
            }
        }
    }

    /**
     * Only the tick and tint UI types use the checked list, so BG mode and custom colors leave it
     * unchanged.
     */
    private void updateCheckedColor(int color) {
        if (!useCustomColors) {
            return;
        }

        // 已选中 + 未选中颜色
        if (choiceModeUiType == CHOICE_MODE_UI_TYPE_TICK || choiceModeUiType == CHOICE_MODE_UI_TYPE_TICK_NOT_TINT_ICON || choiceModeUiType == CHOICE_MODE_UI_TYPE_TINT_ITEM || choiceModeUiType == CHOICE_MODE_UI_TYPE_TINT_ITEM_NOT_TINT_ICON) {
            checkedColorList = VViewUtils.generateStateListColors(defaultTextColor, defaultTextColor, color, color, defaultTextColor);
        }
    }

    /**
     * Inflates and measures each row unconstrained to find the widest row and to sum row heights
     * up to maxShowCount. Example: count 3.5 with five 48 px rows gives 144 + 24 = 168; when the
     * fractional row is the last row, its margins and padding are removed first. The total then
     * goes through VListPopupWindowUtils, and the result is cached in popupHeight.
     */
    private int[] measureAdapterSize(ListAdapter adapter) {
        if (adapter == null) {
            return new int[2];
        }
        FrameLayout listItem = null;
        View listItemView = null;
        int groupHeight = 0;
        int cnt = adapter.getCount();
        int type = 0;
        int maxWidth = 0;
        float maxShowCountTem = 0;
        for (int i = 0; i < cnt; i++) {
            final int newType = adapter.getItemViewType(i);
            if (newType != type) {
                type = newType;
                listItemView = null;
            }
            // One FrameLayout parent is reused for inflation, and a row view is reused until the
            // view type changes, as the list itself would do.
            listItem = listItem == null ? new FrameLayout(context) : listItem;
            listItemView = adapter.getView(i, listItemView, listItem);
            int[] itemSize = new int[2];

            ViewGroup.LayoutParams _ViewLayoutParams = listItemView.getLayoutParams();
            if (_ViewLayoutParams == null) {
                _ViewLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            listItemView.setLayoutParams(_ViewLayoutParams);
            final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            //===测量一次
            listItemView.measure(widthSpec, heightSpec);
            //===判断测量的宽度是否超出最大值
            int maxShowWidth = maxItemWidth;
            int measuredWidth = listItemView.getMeasuredWidth();
            if (measuredWidth > maxShowWidth) {
                int itemNeed = View.MeasureSpec.makeMeasureSpec(maxShowWidth, View.MeasureSpec.AT_MOST);
                listItemView.measure(itemNeed, heightSpec);
            }
            itemSize[0] = listItemView.getMeasuredWidth();
            itemSize[1] = listItemView.getMeasuredHeight();

            if (itemSize[0] > maxWidth) {
                maxWidth = itemSize[0];
            }

            // Full rows add their whole height while at least one full row remains in the count;
            // the next row adds only the fractional part, and rows after that add nothing.
            if ((maxShowCount - maxShowCountTem) >= 1) {
                groupHeight += itemSize[1];
                maxShowCountTem++;
            } else if ((maxShowCount - maxShowCountTem) > 0) {

                if (i == cnt - 1) {//如果是最后一个，则减去margin
                    int h2 = getHeightWithoutMargins(itemSize[1], listItemView);
                    View contentWithDotView = listItemView.findViewById(R.id.item_content_with_dot);
                    itemSize[1] = getHeightWithoutMargins(h2, contentWithDotView);
                }
                groupHeight += itemSize[1] * (maxShowCount - maxShowCountTem);
                maxShowCountTem++;
            }
        }
        popupHeight = VListPopupWindowUtils.romMergeItemsTotlalHeight(context, maxShowCount, groupHeight, responsiveState);
        return new int[]{maxWidth, popupHeight};
    }

    /**
     * Resets colors to the defaults: divider tint, a background tinted with the menu color unless
     * a custom drawable is set, and the accent for checked rows and highlight.
     */
    @Override
    public void setViewDefaultColor() {
        //避免列表中其他颜色没有切换过来，只在menuAdapter存在的时候切换
        if (menuAdapter != null) {
            menuAdapter.setDividerColorStateTinit(VResUtils.getColorStateList(context, R.color.torviria_vlistpopupwindow_group_divider_color_rom13_0));
        }
        //避免背景颜色没有切换过来
        if (backgroundDrawable == null) {
            int backgroundColor = VResUtils.getColor(context, menuBackgroundColorRes);
            ColorStateList backgroundTintList = ColorStateList.valueOf(backgroundColor);
            Drawable popupBackgroundDrawable = getBackground();
            Drawable tintedBackground = VViewUtils.tintDrawableColor(popupBackgroundDrawable, backgroundTintList, PorterDuff.Mode.SRC_IN);
            setPopupBackground(tintedBackground);
        } else {
            setPopupBackground(backgroundDrawable);
        }

        updateCheckedColor(themeTextColor);
        itemHighLightManager.setDefaultHightColor(themeTextColor);
    }


    /**
     * 设置图标的染色列表。
     *
     * @param leftIconView 图标
     */
    private static void setIconTintIfNeeded(ImageView leftIconView, ColorStateList itemIconColorList, Drawable drawable) {
        if (leftIconView instanceof VListPopupWindowImageView && drawable != null) {
            ((VListPopupWindowImageView) leftIconView).setImageTintListTorviRia(itemIconColorList);
        }
    }

    /**
     * The focus listener exists only while the container is attached; remove-then-add keeps it
     * from being registered twice.
     */
    @Override
    public void onWindowAttached() {
        VLogUtils.i("VListPopupWindow", "onWindowAttached: ");
        popupContainerView.getViewTreeObserver().removeOnWindowFocusChangeListener(this);
        popupContainerView.getViewTreeObserver().addOnWindowFocusChangeListener(this);
    }

    @Override
    public void onWindowDetached() {
        VLogUtils.i("VListPopupWindow", "onWindowDetached: ");
        popupContainerView.getViewTreeObserver().removeOnWindowFocusChangeListener(this);
    }

    /**
     * Each focus gain scrolls the list to the top on the next frame. Gains after the first re-run
     * onConfigurationChanged, picking up changes made while the popup lacked focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        VLogUtils.i("VListPopupWindow", "onWindowFocusChanged: hasFocus = " + hasFocus + ";isPopWindowRegetFocus = " + isRegainFocus);
        if (!hasFocus || getListView() == null) {
            return;
        }

        ListView vListView = getListView();
        if (vListView != null) {
            vListView.post(new Runnable() {

                @Override
                public void run() {
                    vListView.smoothScrollToPosition(0);
                }
            });
        }
        if (!isRegainFocus) {
            isRegainFocus = true;
        } else {
            //再次获得焦点时手动刷新配置
            onConfigurationChanged(context.getResources().getConfiguration());
        }
    }

    /**
     * Returns unless the popup is showing. Otherwise it refreshes the responsive state, colors on
     * a night change, theme and radius. A changed window status calls show() again to redo size
     * and position; otherwise rows are only rebound.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        StringBuffer sb = new StringBuffer();
        sb.append(new StringBuilder("orien  = ").append(lastOrientation == newConfig.orientation).append(";").toString());
        sb.append(new StringBuilder("status  = ").append(mCurWindowStatus == responsiveState.mWindowStatus).append(";").toString());
        sb.append(new StringBuilder("isNightMode  = ").append(VNightModeUtils.isNightMode(context)).append(";").toString());
        VLogUtils.i("VListPopupWindow", "onConfigurationChanged: sb = " + sb);
        if (getListView() == null || !isShowing()) {
            return;
        }
        updateResponsiveState();
        int newNightModeBits = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (nightModeBits != newNightModeBits) {
            nightModeBits = newNightModeBits;
            //color重新获取
            if (getListView() != null) {
                getListView().setVerticalScrollbarThumbDrawable(VResUtils.getDrawable(context, R.drawable.torviria_vlistpopupwindow_scroller_handle_vertical_rom13_0));
            }
            if (useCustomColors) {
                updateThemeColors();
            }
        }
        VThemeIconUtils.setSystemColorOS4(context, followSystemColor, this);
        applyCornerRadius();
        if (mCurWindowStatus != responsiveState.mWindowStatus && isShowing()) {
            mCurWindowStatus = responsiveState.mWindowStatus;
            show();
        } else {
            refreshAdapter(true);
        }


    }

    /**
     * A caller's adapter can only be notified when it is a BaseAdapter, otherwise it is set again;
     * the internal one follows the flag. Choice mode is reapplied afterwards so the checked rows
     * survive the rebind.
     */
    private void refreshAdapter(boolean useNotifyDataSetChange) {
        if (customMenuAdapter != null) {
            // We can only notify that data has changed when we have an internal
            // adapter. Otherwise we can only recreate the list view in this case.
            if (useNotifyDataSetChange && customMenuAdapter instanceof android.widget.BaseAdapter) {
                ((android.widget.BaseAdapter) customMenuAdapter).notifyDataSetChanged();
            } else {
                super.setAdapter(customMenuAdapter);
            }
        } else if (menuAdapter != null) {
            if (useNotifyDataSetChange) {
                menuAdapter.notifyDataSetChanged();
            } else {
                super.setAdapter(menuAdapter);
            }
        }
        applyChoiceMode();
    }

    @Override
    public void onLowMemory() {

    }

    /**
     * Keeps the drawable so theme callbacks apply it as is instead of tinting the default.
     */
    @Override
    public void setBackgroundDrawable(Drawable d) {
        super.setBackgroundDrawable(d);
        backgroundDrawable = d;
    }

    /**
     * Binds VDropDownListItem rows; its item list is a copy refreshed by updateItems, and getView
     * reads the enclosing popup's style fields on every bind.
     */
    public class MenuAdapter extends BaseAdapter {

        private final ArrayList<VDropDownListItem> items = new ArrayList<>();
        private final LayoutInflater inflater = LayoutInflater.from(context);
        private ColorStateList dividerColorTinit;

        /**
         * Copies the list; the caller must still notify for rows to rebind.
         */
        public void updateItems(List<VDropDownListItem> items) {
            VCollectionUtils.clearAndAddAll(this.items, items);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return VCollectionUtils.getItem(items, position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The first and last rows get distinct types so each gets its own padding layout.
         * Examples: one item is ALONE; three items are TOP, MID, BOTTOM. Four types keep recycling
         * within the same layout.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return getCount() == 1 ? ALONE_ITEM : TOP_ITEM;
            } else if (position == getCount() - 1) {
                return BOTTOM_ITEM;
            }
            return MID_ITEM;
        }

        @Override
        public int getViewTypeCount() {
            return 4;
        }

        /**
         * A missing item falls back to BaseAdapter's answer; otherwise the item's enable flag
         * decides whether the row is clickable.
         */
        @Override
        public boolean isEnabled(int position) {
            VDropDownListItem item = VCollectionUtils.getItem(items, position);
            if (item == null) {
                return super.isEnabled(position);
            }
            return item.isItemEnable();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            ListMenuHolder holder;
            // New rows inflate the padding layout for their type, then the item content into the
            // ViewStub, and keep a holder as the tag; recycled rows reuse that holder.
            if (convertView == null) {
                switch (type) {
                    case TOP_ITEM:
                        convertView = inflater.inflate(R.layout.torviria_vlistpopupwindow_item_top_padding_rom13_0, null);
                        break;
                    case BOTTOM_ITEM:
                        convertView = inflater.inflate(R.layout.torviria_vlistpopupwindow_item_bottom_padding_rom13_0, null);
                        break;
                    case ALONE_ITEM:
                        convertView = inflater.inflate(R.layout.torviria_vlistpopupwindow_item_top_bottom_padding_rom13_0, null);
                        break;
                    default:
                        convertView = inflater.inflate(R.layout.torviria_vlistpopupwindow_item_no_padding_rom13_0, null);
                        break;
                }
                VListPopupWindowUtils.inflateVS(convertView, R.id.vlistpopupwindow_vs_item_merge_content, itemContentLayoutResId);
                holder = new ListMenuHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ListMenuHolder) convertView.getTag();
            }

            int minHeightRes, paddingTop, paddingBottom;
            // Landscape uses fixed dimens; portrait takes the padding from the responsive state,
            // except a single row, which uses the one-item padding.
            if (isLandscape) {
                minHeightRes = R.dimen.torviria_vlistpopupwindow_item_minHeight_landstyle_rom13_5;
                paddingTop = R.dimen.torviria_vlistpopupwindow_item_padding_top_bottom_landstyle_rom13_5;
                paddingBottom = R.dimen.torviria_vlistpopupwindow_item_padding_top_bottom_landstyle_rom13_5;
            } else {
                minHeightRes = R.dimen.torviria_vlistpopupwindow_item_minHeight_rom13_5;
                if (type != ALONE_ITEM) {
                    paddingTop = VListPopupWindowUtils.romMergeTopBottomMarginDimenResId(responsiveState);
                    paddingBottom = VListPopupWindowUtils.romMergeTopBottomMarginDimenResId(responsiveState);
                } else {
                    paddingTop = R.dimen.torviria_vlistpopupwindow_one_item_padding_rom13_5;
                    paddingBottom = R.dimen.torviria_vlistpopupwindow_one_item_padding_rom13_5;
                }
            }
            VViewUtils.setMinimumHeight(holder.contentView, VResUtils.getDimensionPixelSize(context, minHeightRes));
            View contentWithDotView = holder.contentWithDotView;
            // Only the outer edges get padding: top for TOP, bottom for BOTTOM, both for ALONE;
            // MID rows keep the layout's padding.
            if (type == TOP_ITEM) {
                VViewUtils.setPaddingTop(contentWithDotView, VResUtils.getDimensionPixelSize(context, paddingTop));
            } else if (type == BOTTOM_ITEM) {
                VViewUtils.setPaddingBottom(contentWithDotView, VResUtils.getDimensionPixelSize(context, paddingBottom));
            } else if (type == ALONE_ITEM) {
                VViewUtils.setPaddingTop(contentWithDotView, VResUtils.getDimensionPixelSize(context, paddingBottom));
                VViewUtils.setPaddingBottom(contentWithDotView, VResUtils.getDimensionPixelSize(context, paddingBottom));
            }

            // The row root must be a VListItemView, which receives the handler that can trigger a
            // configuration refresh.
            View itemView = holder.itemView;
            ((VListItemView) itemView).setHandler(handler);
            VDropDownListItem item = VCollectionUtils.getItem(items, position);
            //title
            TextView titleView = holder.titleView;
            String titleStr = item.getTitle();
            VViewUtils.setText(titleView, titleStr);
            // Text appearance goes first, then the explicit size, then the font-level cap, so each
            // later step overrides the one before.
            if (itemTextAppearance != -1) {
                titleView.setTextAppearance(context, itemTextAppearance);
            }
            if (itemTextSize != -1) {
                VViewUtils.setTextSize(titleView, TypedValue.COMPLEX_UNIT_PX, itemTextSize);
            }
            if (maxFontLevel != -1) {
                VFontSizeLimitUtils.resetFontsizeIfneeded(context, titleView, maxFontLevel);
            }
            VTextWeightUtils.setTextWeight60(titleView);
            //left icon
            ImageView leftIconView = holder.leftIconView;
            Drawable leftDrawable = item.getLeftIcon();
            VViewUtils.setVisibility(leftIconView, leftDrawable == null ? View.GONE : View.VISIBLE);
            ImageView rightIconView = holder.rightIconView;
            Drawable rightDrawable = item.getRightIcon();
            VViewUtils.setVisibility(rightIconView, rightDrawable == null ? View.GONE : View.VISIBLE);
            VViewUtils.setImageDrawable(leftIconView, item.getLeftIcon());
            VViewUtils.setImageDrawable(rightIconView, item.getRightIcon());
            // Explicit icon sizes are applied on every bind, so recycled rows cannot keep another
            // row's size.
            if (leftIconSize != null) {
                VViewUtils.setWidthHeight(leftIconView, leftIconSize, leftIconSize);
            }
            if (rightIconSize != null) {
                VViewUtils.setWidthHeight(rightIconView, rightIconSize, rightIconSize);
            }

            updateItemHolderColors(holder, item);

            //dot
            ImageView dotView = holder.dotView;
            // Showing the dot also widens the content's end margin, using a separate dimen so the
            // text does not run under the dot.
            dotView.setVisibility(item.getShowDot() ? View.VISIBLE : View.GONE);
            int contentMargin = VResUtils.getDimensionPixelSize(context, item.getShowDot() ? R.dimen.torviria_vlistpopupwindow_item_margin_end_showdot_rom13_5 : R.dimen.torviria_vlistpopupwindow_item_margin_end_rom13_5);
            View contentView = holder.contentView;
            VViewUtils.setMarginEnd(contentView, contentMargin);
            //divider
            int dividerVisibility = item.getShowDivider() ? View.VISIBLE : View.GONE;
            View dividerView = holder.dividerView;
            VViewUtils.setVisibility(dividerView, dividerVisibility);
            if (VViewUtils.isVisibility(dividerView)) {
                VViewUtils.setBackgroundTintList(dividerView, dividerColorTinit);
            }

            // Disabled rows are drawn at 30% alpha and also disabled as views.
            itemView.setAlpha(item.isItemEnable() ? 1.0f : 0.3f);
            itemView.setEnabled(item.isItemEnable());
            VListItemSelectorDrawable listItemSelector;
            // Selector color order: custom tint, then under a global theme the themed color,
            // replaced by black at alpha 51 (255 * 0.2) when it equals the non-global color, then
            // the default color.
            if (costumItemColorSelectorTint != null) {
                listItemSelector = new VListItemSelectorDrawable(context);
                listItemSelector.setColor(costumItemColorSelectorTint);
            } else if (isGlobalTheme) {
                int color = VResUtils.getColor(context, R.color.torviria_vlistpopupwindow_item_background_selector_color_rom13_0);
                int comparedColor = VResUtils.getColor(context, R.color.torviria_vlistpopupwindow_item_background_selector_color_noglobaltheme_rom13_0);
                if (color == comparedColor) {
                    color = VResUtils.setAlphaComponent(Color.BLACK, (int) (255 * 0.2));
                }
                listItemSelector = new VListItemSelectorDrawable(context);
                listItemSelector.setColor(ColorStateList.valueOf(color));
            } else {
                listItemSelector = new VListItemSelectorDrawable(context, VResUtils.getColor(context, R.color.torviria_vlistpopupwindow_item_background_selector_color_rom13_0));
            }
            // The selector fills selected rows only in BG mode; the other modes mark selection
            // through colors or the tick.
            listItemSelector.setNeedSelectorStateBg(choiceModeUiType == CHOICE_MODE_UI_TYPE_BG);
            VViewUtils.setBackground(contentWithDotView, listItemSelector);

            // Hover enter and move set hovered, and exit clears it; returning false lets other
            // handling go on.
            contentWithDotView.setOnHoverListener(new View.OnHoverListener() {

                @Override
                public boolean onHover(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                        v.setHovered(true);
                    } else if (event.getAction() == MotionEvent.ACTION_HOVER_MOVE) {
                        v.setHovered(true);
                    } else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                        v.setHovered(false);
                    }
                    return false;
                }
            });
            //可自定义icon，title,content,itemRootView颜色，注意事先找到对应id
            item.menuLefticon = leftIconView;
            // The item gets references to this row's views so its inflate callback can restyle
            // them; with recycling these point to whichever row bound the item last.
            item.menuTitle = titleView;
            item.itemContent = contentView;
            item.itemRootView = itemView;
            if (item.itemViewInflateCallback != null) {
                item.itemViewInflateCallback.itemViewInflateCallback(item);
            }
            return convertView;
        }

        public void setDividerColorStateTinit(ColorStateList dividerColorTinit) {
            this.dividerColorTinit = dividerColorTinit;
        }
    }

    /**
     * Caches the child views of a row, looked up once by id when the row is inflated.
     */
    public static class ListMenuHolder {

        final View itemView;
        final View contentView, contentWithDotView;
        final TextView titleView;
        final ImageView leftIconView, rightIconView, rightSelectedIconView;
        final ImageView dotView;
        final View dividerView;

        public ListMenuHolder(View itemView) {
            this.itemView = itemView;
            contentView = itemView.findViewById(R.id.item_content);
            contentWithDotView = itemView.findViewById(R.id.item_content_with_dot);
            titleView = itemView.findViewById(R.id.item_title);
            leftIconView = itemView.findViewById(R.id.left_icon);
            rightIconView = itemView.findViewById(R.id.right_icon);
            rightSelectedIconView = itemView.findViewById(R.id.right_selected_icon);
            dotView = itemView.findViewById(R.id.dot);
            dividerView = itemView.findViewById(R.id.item_divider);
        }
    }

    /**
     * View types returned by getItemViewType; they must stay within 0 to getViewTypeCount() - 1.
     */
    private static final int MID_ITEM = 1;
    private static final int TOP_ITEM = 0;
    private static final int BOTTOM_ITEM = 2;
    private static final int ALONE_ITEM = 3;

    /**
     * Refreshes the responsive state and everything derived from it: the max row count unless set,
     * the min and max widths unless fixed, and isLandscape. isLandscape needs landscape
     * orientation plus either device type 16 on the default display or device type 1 or 4.
     */
    private void updateResponsiveState() {
        Context context = this.context;
        Configuration configuration = context.getResources().getConfiguration();
        responsiveState = ResponsiveCalculate.getResponsiveStateByContext(context);
        if (!isMaxShowCountSet) {
            maxShowCount = VListPopupWindowUtils.romMergeMaxShowCount(context, responsiveState);
        }
        isLandscape = responsiveState == null ? false : (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && (responsiveState.mDeviceType == 16 ? responsiveState.mDisplay.getDisplayId() == Display.DEFAULT_DISPLAY : (responsiveState.mDeviceType == 1 || responsiveState.mDeviceType == 4)));
        if (autoMaxWidth) {
            maxItemWidth = VListPopupWindowUtils.romMergeItemMaxWidth(context, responsiveState);
        }
        if (autoMinWidth) {
            minItemWidth = VListPopupWindowUtils.romMergeItemMinWidth(context, responsiveState);
        }
    }

    /**
     * Night callback: index 6 tints dividers, index 5 the background unless a custom drawable is
     * set, and index 1 the checked color and highlight; a value of 0 skips that step.
     */
    @Override
    public void setSystemColorNightModeRom14(int[] colors) {
        int dividerColor = VCollectionUtils.getItem(colors, 6, 0);
        if (dividerColor != 0) {
            if (menuAdapter != null) {
                menuAdapter.setDividerColorStateTinit(ColorStateList.valueOf(dividerColor));
            }
        }
        int popupBgDefaultColor = VCollectionUtils.getItem(colors, 5, 0);
        //backgroundDrawable为null的情况下才修改颜色 ,否则如果用户自定义就不应该被修改颜色
        if (backgroundDrawable == null) {
            //避免背景颜色没有切换过来
            if (popupBgDefaultColor != 0) {
                ColorStateList backgroundTintList = ColorStateList.valueOf(popupBgDefaultColor);
                Drawable popupBackgroundDrawable = getBackground();
                Drawable tintedBackground = VViewUtils.tintDrawableColor(popupBackgroundDrawable, backgroundTintList, PorterDuff.Mode.SRC_IN);
                setPopupBackground(tintedBackground);
            }
        }

        int highLightColor = VCollectionUtils.getItem(colors, 1, 0);
        if (highLightColor != 0) {
            updateCheckedColor(highLightColor);//设置选中颜色
            itemHighLightManager.setDefaultHightColor(highLightColor);
        }
    }

    /**
     * Resets to defaults first. From version flag 13 on, when the system color mode is enabled,
     * the system primary color replaces the accent unless it is opaque white (0xFFFFFFFF) or 0.
     */
    @Override
    public void setSystemColorRom13AndLess(float versionFlag) {
        setViewDefaultColor();
        if (versionFlag >= 13) {
            int themeColor = VThemeIconUtils.getSystemPrimaryColor();
            if (VThemeIconUtils.isSystemColorModeEnable() && themeColor != 0xFFFFFFFF && themeColor != 0) {
                updateCheckedColor(themeColor);//设置选中颜色
                itemHighLightManager.setDefaultHightColor(themeColor);
            }
        }
    }

    /**
     * Day callback: index 12 tints dividers, the background always uses the menu color resource
     * unless a custom drawable is set, and index 2 sets the checked color and highlight; zeros are
     * skipped.
     */
    @Override
    public void setSystemColorByDayModeRom14(int[] colors) {
        int dividerColor = VCollectionUtils.getItem(colors, 12, 0);
        if (dividerColor != 0) {
            if (menuAdapter != null) {
                menuAdapter.setDividerColorStateTinit(ColorStateList.valueOf(dividerColor));
            }
        }
        //backgroundDrawable为null的情况下才修改颜色 ,否则如果用户自定义就不应该被修改颜色
        if (backgroundDrawable == null) {
            //避免背景颜色没有切换过来
            int popupBgDefaultColor = VResUtils.getColor(context, menuBackgroundColorRes);
            ColorStateList backgroundTintList = ColorStateList.valueOf(popupBgDefaultColor);
            Drawable popupBackgroundDrawable = getBackground();
            Drawable tintedBackground = VViewUtils.tintDrawableColor(popupBackgroundDrawable, backgroundTintList, PorterDuff.Mode.SRC_IN);
            setPopupBackground(tintedBackground);
        }

        int colorHighlight = VCollectionUtils.getItem(colors, 2, 0);
        if (colorHighlight != 0) {
            updateCheckedColor(colorHighlight);//设置选中颜色
            itemHighLightManager.setDefaultHightColor(colorHighlight);
        }
    }

    /**
     * Passing the same value does nothing; otherwise the system color callbacks run again with the
     * new setting.
     */
    public void setFollowSystemColor(boolean followSystemColor) {
        if (this.followSystemColor == followSystemColor) {
            return;
        }
        this.followSystemColor = followSystemColor;
        VThemeIconUtils.setSystemColorOS4(context, followSystemColor, this);
    }

    public void setItemContentLayoutResId(int itemContentLayoutResId) {
        this.itemContentLayoutResId = itemContentLayoutResId;
    }

    /**
     * @param listener Listener that will be called when the {@link PopupWindow} showed
     */
    public synchronized void addOnShowlistener(VListPopupWindow.OnShowListener listener) {
        if (listener == null) {
            return;
        }
        showListeners.add(listener);
    }

    /**
     * @param listener Listener that will be called when the {@link PopupWindow} showed
     */
    public synchronized void removeOnShowlistener(VListPopupWindow.OnShowListener listener) {
        if (listener == null) {
            return;
        }
        showListeners.remove(listener);
    }

    /**
     * remove all show listeners
     */
    public synchronized void removeAllOnShowlistener() {
        showListeners.clear();
    }

    //==================消失监听===============================
    /**
     * @param listener Listener that will be called when the {@link PopupWindow} is dismiss
     */
    public synchronized void addOnDimisslistener(OnDismissListener listener) {
        if (listener == null) {
            return;
        }
        dismissListeners.add(listener);
    }

    /**
     * @param listener Listener that will be called when the {@link PopupWindow} is dismiss
     */
    public synchronized void removeOnDimisslistener(OnDismissListener listener) {
        if (listener == null) {
            return;
        }
        dismissListeners.remove(listener);
    }

    /**
     * remove all dissmiss listeners
     */
    public synchronized void removeAllOnDimisslistener() {
        dismissListeners.clear();
    }

    /**
     * Adds rather than replaces, so earlier listeners keep firing; passing null removes every
     * dismiss listener.
     */
    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        addOnDimisslistener(listener);
        if (listener == null) {
            dismissListeners.clear();
        }
    }

    /**
     * Reads the platform popup from ListPopupWindow's private mPopup field through reflection and
     * sets outside-touch, focusable and touchable on it directly.
     */
    @SuppressLint({"SoonBlockedPrivateApi", "BlockedPrivateApi"})
    public void setTouchOutsideDimiss(boolean isTouchOutside_Dimiss, boolean isKeyDown_Dimiss, boolean isTouch_Dimiss) {
        Object popupwindow = VReflectionUtils.getDeclaredFieldValue(this, "mPopup");
        VReflectionUtils.invokeMethod(popupwindow, "setOutsideTouchable", new Class[]{boolean.class}, new Object[]{isTouchOutside_Dimiss});
        VReflectionUtils.invokeMethod(popupwindow, "setFocusable", new Class[]{boolean.class}, new Object[]{isKeyDown_Dimiss});
        VReflectionUtils.invokeMethod(popupwindow, "setTouchable", new Class[]{boolean.class}, new Object[]{isTouch_Dimiss});
    }

    /**
     * Marks the dismissal as coming from this class, so the dispatcher does not call dismiss
     * again.
     */
    @Override
    public void dismiss() {
        isDismissing = true;
        super.dismiss();
    }

    /**
     * Posts the dismissal on the anchor's queue. Without an anchor it dismisses at once through
     * super, so the dispatcher then runs this class's dismiss().
     */
    public void dimissDelay(long delayMillis) {
        View anchorView = getAnchorView();
        if (anchorView == null) {
            super.dismiss();
            return;
        }
        anchorView.postDelayed(new Runnable() {

            @Override
            public void run() {
                VListPopupWindow.this.dismiss();
            }
        }, delayMillis);
    }

    /**
     * 点击item消失
     */
    public void dimissByItemClick() {
        long dismissDelay = (itemSelectedChoiceMode == AbsListView.CHOICE_MODE_SINGLE || itemSelectedChoiceMode == AbsListView.CHOICE_MODE_MULTIPLE_MODAL || itemSelectedChoiceMode == AbsListView.CHOICE_MODE_MULTIPLE) && choiceModeUiType == CHOICE_MODE_UI_TYPE_BG ? 250 : 60;
        dimissDelay(dismissDelay);
    }

    /**
     * Both methods default to doing nothing, so a listener overrides only the phase it needs;
     * show() calls them from the main thread.
     */
    public interface OnShowListener {

        /**
         * Listener called before {@link PopupWindow#showAsDropDown(View)} is called
         *
         * @see VListPopupWindow#addOnShowlistener(VListPopupWindow.OnShowListener)
         */
        default void onPreShow(@NonNull VListPopupWindow listPopupWindow) {
        }

        /**
         * Listener called after {@link PopupWindow#showAsDropDown(View)} is called
         *
         * @see VListPopupWindow#addOnShowlistener(VListPopupWindow.OnShowListener)
         */
        default void onAftShow(@NonNull VListPopupWindow listPopupWindow) {
        }

    }

}
