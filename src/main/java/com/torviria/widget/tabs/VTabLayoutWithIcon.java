/*
 * Wraps a VTabLayout in a RelativeLayout together with two optional icons at the end edge and a
 * mask view between the tabs and the icons. initView builds all the children once. Showing or
 * hiding an icon goes through the visibility setters, which move the mask, widen the tab strip's
 * end padding and refresh hover targets. The accessibility delegates share hoverStartTime: icons
 * stamp it when they lose accessibility focus, and the tab strip reads it to send focus arriving
 * straight from an icon onto the last tab. A supplied HoverEffect goes to the tab strip and, when
 * VDeviceUtils.isPad() is true, is also registered on visible icons.
 */
package com.torviria.widget.tabs;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torviria.core.utils.VDeviceUtils;
import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.widget.tabs.internal.VTabLayoutInternal;
import com.vivo.widget.hover.HoverEffect;
import com.vivo.widget.hover.scene.SingleScene;

/**
 * 自定义布局
 * 在tabLayout末尾添加两个可选的图标
 */
public class VTabLayoutWithIcon extends RelativeLayout {

    public VTabLayout tabLayout;    // 业务的tabLayout

    public ImageView firstIconView;    // 第一个图标

    public ImageView secondIconView;    // 第二个图标

    public View maskView;    // 中间蒙层

    /**
     * Null until setHoverEffect is called; while it is null, hover registration is skipped and the
     * tab padding gets no extra mask width.
     */
    public HoverEffect hoverEffect;    // 悬浮效果

    public final Context context;

    // 使用全局主题属性
    public boolean applyGlobalTheme = false;

    /**
     * elapsedRealtime in ms from when an icon last lost accessibility focus; 0 when no stamp is
     * pending or an icon has regained focus.
     */
    public long hoverStartTime = 0;

    public VTabLayoutWithIcon(Context context) {
        this(context, null);
    }

    public VTabLayoutWithIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VTabLayoutWithIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        applyGlobalTheme = VGlobalThemeUtils.isApplyGlobalTheme(this.context);
        if (attrs != null) {
            // Reads the style attribute with no namespace, defaulting to the title style, and
            // hands its resource id to the inner tab layout.
            int layoutTheme = attrs.getAttributeResourceValue(null, "style", R.style.Vigour_Widget_VTabLayout_Title);
            initView(layoutTheme);
        } else {
            initView(R.style.Vigour_Widget_VTabLayout_Title);
        }
    }

    /**
     * 初始化控件
     *
     * @param layoutTheme 样式主题
     */
    public void initView(int layoutTheme) {
        // The tab strip fills the parent width; the icons and mask, added later, are laid over its
        // end, which is why updateIconPadding gives the strip extra end padding.
        tabLayout = new VTabLayout(context, null, 0, layoutTheme);
        tabLayout.setId(R.id.vigour_tabLayout);
        LayoutParams layoutParamsForTabLayout = new LayoutParams(-1, -2);
        layoutParamsForTabLayout.addRule(ALIGN_PARENT_START);
        addView(tabLayout, layoutParamsForTabLayout);
        // The icons and the mask share this height, the tab layout's height converted from dp to
        // px.
        int layoutHeight = VResUtils.dp2Px(tabLayout.getTabLayoutHeight());
        // 第一个icon
        int iconPadding = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vtablayout_icon_padding);
        int padingEnd = VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vtablayout_first_icon_padding_end);
        firstIconView = new ImageView(context);
        firstIconView.setId(R.id.vigour_first_icon);
        // A single background colour, taken from a theme identifier when the global theme applies,
        // is shared by both icons and the mask gradient so they blend.
        int iconBgColor = VResUtils.getColor(context, VGlobalThemeUtils.getGlobalIdentifier(context, R.color.torviria_vtablayout_icon_bg_color_rom13_0, applyGlobalTheme, "vivo_window_statusbar_bg_color"));
        firstIconView.setBackgroundColor(iconBgColor);
        firstIconView.setPaddingRelative(iconPadding, iconPadding, padingEnd, iconPadding);
        // Icons start hidden; the visibility setters reveal them and update the padding.
        firstIconView.setVisibility(GONE);
        LayoutParams layoutParamsForA = new LayoutParams(VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vtablayout_first_icon_width), layoutHeight);
        layoutParamsForA.addRule(ALIGN_PARENT_END);
        layoutParamsForA.addRule(CENTER_VERTICAL);
        addView(firstIconView, layoutParamsForA);
        // 第二个icon
        secondIconView = new ImageView(context);
        secondIconView.setId(R.id.vigour_second_icon);
        secondIconView.setBackgroundColor(iconBgColor);
        secondIconView.setPaddingRelative(iconPadding, iconPadding, iconPadding, iconPadding);
        secondIconView.setVisibility(GONE);
        LayoutParams layoutParamsForB = new LayoutParams(VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vtablayout_second_icon_width), layoutHeight);
        // The second icon sits directly on the start side of the first, so the first always holds
        // the end edge.
        layoutParamsForB.addRule(START_OF, R.id.vigour_first_icon);
        layoutParamsForB.addRule(CENTER_VERTICAL);
        addView(secondIconView, layoutParamsForB);
        // 无障碍
        firstIconView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
                super.sendAccessibilityEventUnchecked(host, event);
                if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED) {
                    hoverStartTime = SystemClock.elapsedRealtime();
                } else if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
                    hoverStartTime = 0;
                }
            }
        });
        secondIconView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
                super.sendAccessibilityEventUnchecked(host, event);
                if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED) {
                    hoverStartTime = SystemClock.elapsedRealtime();
                } else if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
                    hoverStartTime = 0;
                }
            }
        });
        tabLayout.setAccessibilityDelegate(new AccessibilityDelegate() {
            @Override
            public boolean onRequestSendAccessibilityEvent(final ViewGroup host, final View child, final AccessibilityEvent event) {
                boolean result = super.onRequestSendAccessibilityEvent(host, child, event);
                if (AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED == event.getEventType()) {
                    // When no stamp is pending, hoverStartTime is 0 and the gap equals the whole
                    // uptime, so no redirect happens. Resetting it to 0 means one stamp redirects
                    // focus at most once.
                    final long timeGap = SystemClock.elapsedRealtime() - hoverStartTime;
                    hoverStartTime = 0;
                    // A gap under 20 ms counts as focus moving directly from an icon into the
                    // strip, so focus goes to the last tab; an empty strip gives curTab -1 and is
                    // skipped.
                    if (timeGap < 20) {
                        int curTab = tabLayout.getTabCount() - 1;
                        if (curTab >= 0) {
                            VTabLayoutInternal.Tab selectedTab = tabLayout.getTabAt(curTab);
                            final VTabLayoutInternal.TabView tabView = selectedTab != null ? selectedTab.view : null;
                            if (tabView != null) {
                                // 焦点移到最后一个tab
                                tabLayout.scrollTo(tabLayout.calculateScrollXForTab(curTab, 0.0F), 0);
                                tabView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        tabView.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
                                    }
                                }, 10);
                                VLogUtils.d("vtablayout_4.1.0.8", "requestEndFocus()");
                            }
                        }
                    }
                    VLogUtils.i("VTabLayoutWithIcon", "onRequestSendAccessibilityEvent(), time gap:" + timeGap);
                }
                return result;
            }
        });
        // 中间蒙层
        maskView = new View(context);
        maskView.setId(R.id.vigour_icon_mask);
        if (applyGlobalTheme) {
            // mutate() keeps the recolouring off other users of the drawable's shared state; the
            // gradient runs from the icon colour to the same colour at zero alpha.
            GradientDrawable gradientDrawableTmp = (GradientDrawable) VResUtils.getDrawable(context, R.drawable.torviria_vtablayout_icon_mask_bg_rom13_0).mutate();
            gradientDrawableTmp.setColors(new int[]{iconBgColor, VResUtils.setAlphaComponent(iconBgColor, 0)});
            maskView.setBackground(gradientDrawableTmp);
        } else {
            maskView.setBackgroundResource(R.drawable.torviria_vtablayout_icon_mask_bg_rom13_0);
        }
        // The mask has no horizontal anchor until updateIconPadding adds a START_OF rule.
        LayoutParams layoutParamsForMask = new LayoutParams(VResUtils.getDimensionPixelSize(context, R.dimen.torviria_vtablayout_mask_view_width), layoutHeight);
        addView(maskView, layoutParamsForMask);
        tabLayout.setHoverEffect(hoverEffect);
    }

    /**
     * 设置icon及其描述
     *
     * @param drawable           icon资源
     * @param contentDescription 描述
     */
    public void setFirstIconDrawableAndContentDes(Drawable drawable, String contentDescription) {
        // Goes through the visibility setter so the padding and hover targets update before the
        // drawable is set.
        setFirstIconVisible(VISIBLE);
        firstIconView.setImageDrawable(drawable);
        firstIconView.setContentDescription(contentDescription);
    }

    /**
     * 设置icon及其描述
     *
     * @param drawable           icon资源
     * @param contentDescription 描述
     */
    public void setSecondIconDrawableAndContentDes(Drawable drawable, String contentDescription) {
        setSecondIconVisible(VISIBLE);
        secondIconView.setImageDrawable(drawable);
        secondIconView.setContentDescription(contentDescription);
    }

    public VTabLayout getVTabLayout() {
        return tabLayout;
    }

    public View getMaskView() {
        return maskView;
    }

    public ImageView getFirstIconView() {
        return firstIconView;
    }

    public ImageView getSecondIconView() {
        return secondIconView;
    }

    /**
     * 设置第一个图标监听器
     *
     * @param listener 监听器
     */
    public void setFirstIconListener(View.OnClickListener listener) {
        firstIconView.setOnClickListener(listener);
    }

    /**
     * 设置第二个图标监听器
     *
     * @param listener 监听器
     */
    public void setSecondIconListener(View.OnClickListener listener) {
        secondIconView.setOnClickListener(listener);
    }

    /**
     * 设置第一个icon是否显示
     *
     * @param visible 可见状态
     */
    public void setFirstIconVisible(int visible) {
        int oldVisible = firstIconView.getVisibility();
        // Only a real change of visibility triggers the padding and hover updates.
        if (oldVisible != visible) {
            firstIconView.setVisibility(visible);
            updateIconPadding();
            updateHoverTarget(firstIconView);
        }
    }

    /**
     * 设置第二个icon是否显示
     *
     * @param visible 可见状态
     */
    public void setSecondIconVisible(int visible) {
        int oldVisible = secondIconView.getVisibility();
        if (oldVisible != visible) {
            secondIconView.setVisibility(visible);
            updateIconPadding();
            updateHoverTarget(secondIconView);
        }
    }

    /**
     * 设置动态调整padding距离
     */
    public final void updateIconPadding() {
        boolean a = firstIconView.getVisibility() == VISIBLE;
        boolean b = secondIconView.getVisibility() == VISIBLE;
        //更新蒙层位置
        RelativeLayout.LayoutParams maskParams = (RelativeLayout.LayoutParams) maskView.getLayoutParams();
        // The mask sits against the second icon when that icon is visible, and otherwise against
        // the first.
        maskParams.addRule(START_OF, b ? R.id.vigour_second_icon : R.id.vigour_first_icon);
        maskView.setLayoutParams(maskParams);
        //更新tabLayout的padding
        int paddingEndResId = R.dimen.torviria_vtablayout_padding_no_icon;
        // The end padding follows the icon count: both visible use the two-icon dimension, exactly
        // one uses the one-icon dimension, and none uses the no-icon dimension.
        if (a && b) {
            paddingEndResId = R.dimen.torviria_vtablayout_padding_end_two_icon;
        } else if (a || b) {
            paddingEndResId = R.dimen.torviria_vtablayout_padding_one_icon;
        }
        int focusedEventViewWidth = 0;
        // With a hover effect set, the mask width is added on top, so a 30 px mask and 60 px of
        // padding give the strip 90 px.
        if (hoverEffect != null) {
            focusedEventViewWidth = maskParams.width;
        }
        int paddingEnd = VResUtils.getDimensionPixelSize(context, paddingEndResId);
        getVTabLayout().setTabLayoutPaddingEnd(paddingEnd + focusedEventViewWidth);
    }

    /**
     * 设置悬浮效果
     *
     * @param mHoverEffect 悬浮效果
     */
    public void setHoverEffect(HoverEffect mHoverEffect) {
        this.hoverEffect = mHoverEffect;
        if (tabLayout != null) {
            tabLayout.setHoverEffect(mHoverEffect);
        }
        // Both icons are re-registered so a newly set effect also covers icons that are already
        // visible.
        updateHoverTarget(firstIconView);
        updateHoverTarget(secondIconView);
    }

    public final void updateHoverTarget(ImageView imageView) {
        // Hover targets are managed only on tablets, and only once both an effect and a view
        // exist.
        if (VDeviceUtils.isPad() && hoverEffect != null && imageView != null) {
            if (imageView.getVisibility() == View.VISIBLE) {
                final ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                // Before layout the real size is 0, so a positive fixed size from the layout
                // params is used instead; negative wrap or match values are not used.
                int widthPx = imageView.getWidth();
                if (widthPx < 1 && layoutParams.width > 0) {
                    widthPx = layoutParams.width;
                }
                int heightPx = imageView.getHeight();
                if (heightPx < 1 && layoutParams.height > 0) {
                    heightPx = layoutParams.height;
                }
                // Pixels are converted to dp with the system display density: 48 px at density 3.0
                // gives 16 dp.
                int widthDp = Math.round(widthPx / Resources.getSystem().getDisplayMetrics().density);
                int heightDp = Math.round(heightPx / Resources.getSystem().getDisplayMetrics().density);
                // A size under 1 dp returns early, which also skips the position update below.
                if (widthDp < 1 || heightDp < 1) {
                    return;
                }
                // The smaller side is passed for both size values given to addHoverTarget.
                int radius = Math.min(widthDp, heightDp);
                hoverEffect.addHoverTarget(imageView, new SingleScene(), radius, radius, 8);
            } else {
                // A hidden icon has its targets cleared rather than added.
                hoverEffect.clearTargetsByParent(imageView);
            }
            hoverEffect.updateTargetsPosition(imageView);
        }
    }
}
