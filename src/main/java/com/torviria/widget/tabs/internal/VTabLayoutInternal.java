/*
 * Implements a horizontally scrolling tab bar. Tab model objects live in the tabs list, and each
 * is paired with a TabView inside the SlidingTabIndicator strip, which is the scroll view's child
 * and also paints one shared selection indicator drawable. Selection flows through selectTab: it
 * moves the indicator and the scroll offset (jumping or animating), flags the chosen TabView, and
 * then calls the registered listeners, while TabView.setSelected animates text colour and vertical
 * offset. When linked to a ViewPager, TabLayoutOnPageChangeListener feeds page offsets into
 * setScrollPosition and the pager state into scrollState and previousScrollState; that state pair
 * decides whether text scale, colour and translation follow the finger or animate on their own. A
 * Tab must come from newTab before addTab, because addTab rejects tabs owned by another layout,
 * and removed tabs and views are reset and returned to their pools.
 */
package com.torviria.widget.tabs.internal;


import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.PointerIcon;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.util.Pools;
import androidx.core.view.GravityCompat;
import androidx.core.view.PointerIconCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityViewCommand;
import androidx.core.view.animation.PathInterpolatorCompat;
import androidx.core.widget.TextViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torviria.core.utils.VDeviceUtils;
import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VPixelUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VStringUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.widget.tabs.R;
import com.torviria.widget.tabs.VSpringEffectUtil;
import com.torviria.widget.tabs.VTabItem;
import com.torviria.widget.tabs.VTabItemStartOverImpl;
import com.torviria.widget.tabs.animation.VAnimationUtils;
import com.vivo.widget.hover.HoverEffect;
import com.vivo.widget.hover.scene.SegmentScene;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import vivo.util.VLog;

/**
 * TabLayout 是一个可以展示tab的水平滚动布局，可与 {@link ViewPager} 联动。
 * <p>通过 {@link #addTab(Tab)} 或 {@link #addTab(Tab, boolean)} 添加tab，
 * {@link #addOnTabSelectedListener(BaseOnTabSelectedListener)} 用于监听tab选中事件。</p>
 */
@ViewPager.DecorView
public class VTabLayoutInternal extends HorizontalScrollView {
    /**
     * Tab gravity values held in tabGravity. updateTabLayout maps them to the strip's horizontal
     * gravity, and FILL combined with MODE_FIXED gives every tab zero width and weight 1 so the
     * tabs share the width equally.
     */
    public static final int GRAVITY_CENTER = 1;
    public static final int GRAVITY_FILL = 0;
    public static final int GRAVITY_START = 2;
    /**
     * Indicator animation modes. setTabIndicatorAnimationMode creates a different interpolator
     * object for each of these two values and throws IllegalArgumentException for any other value.
     */
    public static final int INDICATOR_ANIMATION_MODE_ELASTIC = 1;
    public static final int INDICATOR_ANIMATION_MODE_LINEAR = 0;
    /**
     * Vertical placement of the indicator, read on every SlidingTabIndicator.draw: BOTTOM sits
     * under the text (or at the strip's bottom edge), CENTER is centred, TOP hugs the top and
     * STRETCH covers the full height.
     */
    public static final int INDICATOR_GRAVITY_BOTTOM = 0;
    public static final int INDICATOR_GRAVITY_CENTER = 1;
    public static final int INDICATOR_GRAVITY_STRETCH = 3;
    public static final int INDICATOR_GRAVITY_TOP = 2;
    /**
     * Display modes. SCROLLABLE and AUTO are treated alike for strip padding, minimum tab width
     * and scroll offset; only FIXED returns 0 from calculateScrollXForTab and makes tabs share the
     * width.
     */
    public static final int MODE_AUTO = 2;
    public static final int MODE_FIXED = 1;
    public static final int MODE_SCROLLABLE = 0;
    /**
     * Values for Tab.labelVisibility; bindContent hides the default text view unless the tab is
     * LABELED.
     */
    public static final int TAB_LABEL_VISIBILITY_LABELED = 1;
    public static final int TAB_LABEL_VISIBILITY_UNLABELED = 0;
    public static final int DEF_STYLE_RES = R.style.Vigour_Widget_VTabLayout;
    /**
     * Static pool shared by every instance, holding up to 16 recycled Tab objects. newTab acquires
     * from it, and removeTabAt and removeAllTabs clear every field of a tab before releasing it,
     * so a reused tab starts empty.
     */
    public static final Pools.SynchronizedPool<Tab> TAB_POOL = new Pools.SynchronizedPool<>(16);
    /**
     * Static one-shot flag shared by all instances: the next indicator animation created by
     * animateIndicatorToPosition starts 80 ms late and resets the flag to false, so only that one
     * animation is delayed.
     */
    public static boolean isCustomStyle = false;

    private static final String TAG = "VTabLayoutInternal";
    /**
     * Default bar heights in dp, converted to pixels in onMeasure. 72 is used when a tab has both
     * an icon and text and labels are stacked rather than inline.
     */
    private static final int DEFAULT_HEIGHT = 48;
    private static final int DEFAULT_HEIGHT_WITH_TEXT_ICON = 72;
    /**
     * Sentinel for "not set", shared by tabMinWidth, requestedTabMaxWidth and
     * selectedIndicatorHeight.
     */
    private static final int INVALID_WIDTH = -1;
    /**
     * Default indicator animation length in ms. The scroll animator adds 60 ms to whatever
     * indicatorAnimationDuration holds when it is first created.
     */
    private static final int ANIMATION_DURATION = 300;

    public boolean tabIndicatorFullWidth;
    public int indicatorAnimationMode;
    public VTabIndicatorInterpolatorInternal indicatorInterpolator;
    public BaseOnTabSelectedListener selectedListener;
    public ViewPagerOnTabSelectedListener currentVpSelectedListener;
    public ValueAnimator scrollAnimator;
    public ViewPager viewPager;
    public PagerAdapter pagerAdapter;
    public DataSetObserver adapterObserver;
    public TabLayoutOnPageChangeListener pageChangeListener;
    public AdapterChangeListener adapterChangeListener;
    public boolean linkedToPager;
    public Tab selectedTab;
    public TabConfigurationStrategy requestedTabConfigurationStrategy;
    public boolean restoreFixedMode;
    public AccessibilityNodeInfoCompat.AccessibilityActionCompat accessibilityAction;
    /**
     * Normal and selected text sizes. Their ratio mSelectSize / mNormalSize is the enlargement
     * factor used by animateToTab, setScrollPosition and the strip's measure pass; for example, 15
     * and 18 give 1.2.
     */
    public float mNormalSize;
    public float mSelectSize;
    public CharSequence accessibilityLabel;
    public AccessibilityViewCommand accessibilityCommand;
    public float tabTextSize;
    public int contentInsetEnd;
    public HoverEffect hoverEffect;
    public int indicatorGravity;
    /**
     * Height in dp returned by getDefaultHeight when no tab needs the taller stacked icon-and-text
     * layout; setDefaultHeight replaces it.
     */
    public int defaultHeight = DEFAULT_HEIGHT;
    public final ArrayList<Tab> tabs = new ArrayList<>();
    /**
     * One drawable shared by all tabs. Its left and right bounds carry the indicator's horizontal
     * position between frames, while draw rewrites its top and bottom each time from
     * indicatorGravity.
     */
    public Drawable selectedIndicator = new GradientDrawable();
    /**
     * Tint applied in draw. 0 means no tint, and the drawable's tint list is cleared instead.
     */
    public int selectedIndicatorColor = 0;
    // 测量时计算出的tab最大宽度
    public int tabMaxWidth = Integer.MAX_VALUE;
    /**
     * Indicator thickness in pixels. -1 makes setSelectedTabIndicator fall back to the drawable's
     * intrinsic height.
     */
    public int selectedIndicatorHeight = INVALID_WIDTH;
    public final ArrayList<BaseOnTabSelectedListener> selectedListeners = new ArrayList<>();
    /**
     * Pool of up to 12 detached TabViews. removeTabView releases into it and newTab reuses from
     * it, so inflated children survive tab rebuilds.
     */
    public final Pools.SimplePool<TabView> tabViewPool = new Pools.SimplePool<>(12);
    // 指示器顶部位置，由TabView布局时计算，-1表示未计算
    public int indicatorTop = -1;
    /**
     * Extra pixels added below the text when TabView.onLayout computes indicatorTop, and added as
     * a shift in CENTER gravity; currently 0.
     */
    public int indicatorPadding = VPixelUtils.dp2Px(0.0F);
    /**
     * When true, a relayout during a running indicator animation does not rebind the animation to
     * fresh tab positions.
     */
    public boolean suppressLayoutAnimation;
    /**
     * One-shot flag: the next custom view that TabView.updateViews attaches gets explicit
     * wrap-content layout params, after which the flag is cleared.
     */
    public boolean customViewLayoutPending;
    /**
     * Last two distinct ViewPager scroll states, kept by updateViewPageScrollState. For example,
     * IDLE then DRAGGING then SETTLING leaves SETTLING here and DRAGGING in previousScrollState,
     * and text effects check that pair.
     */
    public int scrollState;
    public int previousScrollState;
    /**
     * Curves for text colour and translation animations and for the scroll and indicator animators
     * when the merged ROM version is 14 or above.
     */
    public final Interpolator textAnimInterpolator;
    public final Interpolator scrollInterpolator;
    /**
     * Computed once in the constructor from the DEBUG log level (3); it gates the page listener's
     * diagnostic logs.
     */
    public final boolean debugLoggable;
    /**
     * Whether selection changes animate. performClick sets it to true, and
     * populateFromPagerAdapter and TabView.setSelected read it.
     */
    public boolean animateOnSelect;
    /**
     * Bookkeeping for layout style 11. autoScrollable records whether the tabs overflowed at the
     * last TabView layout, and restoreFixedMode records that the switch to scrollable came from
     * fixed, so fixed mode can be restored later.
     */
    public boolean autoScrollable;
    public boolean springKitDisabled;
    /**
     * Style switch with the values 10 and 11 appearing in this code. 10 enables hover effects and
     * the enlarged-width correction in animateToTab; 11 enables automatic fixed/scrollable
     * switching and mode-specific text offsets.
     */
    public int layoutStyle;
    /**
     * Vertical text offsets in pixels for the selected and unselected states. They are
     * interpolated by updateTabTranslationAndColor and animateTranslationY, and layout style 11
     * overwrites them while idle.
     */
    public int selectedTranslationY;
    public int unselectedTranslationY;
    /**
     * Minimum strip end padding in scrollable modes, set by setTabLayoutPaddingEnd and used as the
     * floor in updateTabLayout.
     */
    public int mContentInsetEnd;
    public boolean applyGlobalTheme;
    /**
     * Tri-state flag. Only Boolean.TRUE makes the draw methods set the canvas night mode to 0;
     * null and FALSE leave the canvas untouched.
     */
    public Boolean colorInverseDisabled;
    public final TabLayoutAttrHelper paddingHelper;
    /**
     * Rebuilds hover targets. Callers always removeCallbacks before postDelayed with 1000 ms, so a
     * burst of size changes or detaches causes one rebuild a second after the last event.
     */
    public final Runnable hoverEffectRunnable;
    /**
     * Keeps hover targets aligned while scrolling; it is registered on the view tree only on
     * tablets, in onAttachedToWindow.
     */
    public final ViewTreeObserver.OnScrollChangedListener scrollChangedListener;
    public final ArgbEvaluator argbEvaluator;
    public final SlidingTabIndicator indicator;
    /**
     * The indicator colour chosen from attributes and theme at construction, kept apart from
     * selectedIndicatorColor, which setters can change.
     */
    public int defaultIndicatorColor;
    public int tabPaddingStart;
    public int tabPaddingTop;
    public int tabPaddingEnd;
    public int tabPaddingBottom;
    public final int textAppearance;
    /**
     * Opaque colours used as the two ends of every colour interpolation during drags and
     * animations, separate from tabTextColors, which is applied when idle.
     */
    public int selectedTextColor;
    public int normalTextColor;
    public ColorStateList tabTextColors;
    public ColorStateList tabIconTint;
    /**
     * Blend mode for icon tint, or null to leave the drawable's own mode untouched.
     */
    public final PorterDuff.Mode tabIconTintMode;
    public ColorStateList tabRippleColor;
    public int indicatorAnimationDuration;
    /**
     * Attribute value or -1. getTabMinWidth turns -1 into scrollableMinWidth for scrollable and
     * auto modes and 0 for fixed.
     */
    public final int tabMinWidth;
    // 通过属性或setTabMaxWidth设置的最大宽度
    public int requestedTabMaxWidth;
    public final int tabBackgroundRes;
    public final int tabContentStart;
    public int tabMode;
    public int tabGravity;
    public boolean inlineLabel;
    public boolean unboundedRipple;
    /**
     * Minimum tab width from a dimension resource, used in scrollable and auto modes when no
     * explicit minimum is set.
     */
    public final int scrollableMinWidth;

    public VTabLayoutInternal(Context context) {
        this(context, null);
    }

    public VTabLayoutInternal(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VTabLayoutInternal(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Order matters here: the strip is created and added before any attribute is applied because
     * the indicator setters call into it, and updateTabLayout runs only after every field it reads
     * has been set.
     */
    public VTabLayoutInternal(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        VPixelUtils.dp2Px(-1.5F);
        suppressLayoutAnimation = false;
        customViewLayoutPending = false;
        scrollState = 0;
        previousScrollState = 0;
        textAnimInterpolator = PathInterpolatorCompat.create(0.68F, 0.6F, 0.2F, 1.0F);
        scrollInterpolator = PathInterpolatorCompat.create(0.28F, 0.4F, 0.2F, 1.0F);
        // Tag checked at level 3, which is the DEBUG priority.
        debugLoggable = VLog.isLoggable(TAG, 3);
        animateOnSelect = true;
        autoScrollable = false;
        springKitDisabled = false;
        layoutStyle = 10;
        selectedTranslationY = 0;
        unselectedTranslationY = 0;
        mContentInsetEnd = 0;
        applyGlobalTheme = false;
        colorInverseDisabled = null;
        // The helper keeps separate start and end paddings for fixed and scrollable modes and is
        // filled at the end of this constructor.
        paddingHelper = new TabLayoutAttrHelper(this);
        hoverEffectRunnable = new Runnable() {
            @Override
            public void run() {
                buildHoverEffect();
            }
        };
        scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                updateHoverTargetsPosition();
            }
        };
        Context viewContext = getContext();
        // When the global theme is active, it overrides both the indicator colour and the text
        // colours below.
        boolean globalTheme = VGlobalThemeUtils.isApplyGlobalTheme(viewContext);
        applyGlobalTheme = globalTheme;
        argbEvaluator = new ArgbEvaluator();
        // The strip is meant to be scrolled by tab selection, not by a visible bar.
        setHorizontalScrollBarEnabled(false);
        indicator = new SlidingTabIndicator(viewContext);
        // super.addView bypasses this class's addView overrides, which accept only tab item views.
        // Wrap-content width lets the strip grow wider than the view so that it can scroll.
        super.addView(indicator, 0, new FrameLayout.LayoutParams(-2, -1));
        // Falls back to the library's default style when the caller gives no style resource.
        TypedArray array = viewContext.obtainStyledAttributes(attrs, R.styleable.VDesignTabLayout, defStyleAttr,
                defStyleRes > 0 ? defStyleRes : DEF_STYLE_RES);
        // A missing attribute passes null, which setSelectedTabIndicator replaces with an empty
        // GradientDrawable.
        setSelectedTabIndicator(array.getDrawable(R.styleable.VDesignTabLayout_vtabIndicator));
        int indicatorColor = array.getColor(R.styleable.VDesignTabLayout_vtabIndicatorColor, 0);
        // An indicator colour equal to the library's stock colour resource is treated as "not
        // customised" and replaced by the theme's main colour.
        if (indicatorColor == VResUtils.getColor(viewContext, R.color.torviria_vtablayout_item_indicator_color_rom13_0)) {
            indicatorColor = VThemeIconUtils.getThemeMainColor(viewContext);
        }
        // A global theme colour overrides both the attribute and the theme colour.
        if (globalTheme) {
            indicatorColor = VResUtils.getColor(viewContext,
                    VGlobalThemeUtils.getGlobalIdentifier(viewContext, "title_btn_text_defualt_normal_light", "color",
                    "vivo"));
        }
        defaultIndicatorColor = indicatorColor;
        setSelectedTabIndicatorColor(indicatorColor);
        selectedIndicatorHeight = array.getDimensionPixelSize(R.styleable.VDesignTabLayout_vtabIndicatorHeight, -1);
        // An explicit positive height is replaced by a version-specific dimension on ROM 14 and
        // above; an unset height (-1) is left alone.
        if (selectedIndicatorHeight > 0 && VRomVersionUtils.getMergedRomVersion(viewContext) >= 14.0F) {
            selectedIndicatorHeight = VResUtils.getDimensionPixelSize(viewContext,
                    R.dimen.torviria_vtablayout_item_indicator_height_rom14_0);
        }
        indicator.setIndicatorHeight(selectedIndicatorHeight);
        setSelectedTabIndicatorGravity(array.getInt(R.styleable.VDesignTabLayout_vtabIndicatorGravity, 0));
        setTabIndicatorAnimationMode(array.getInt(R.styleable.VDesignTabLayout_vtabIndicatorAnimationMode, 0));
        setTabIndicatorFullWidth(array.getBoolean(R.styleable.VDesignTabLayout_vtabIndicatorFullWidth, true));
        // The general padding is the fallback for each side, so a padding of 12 with only
        // paddingStart 20 gives 20, 12, 12, 12.
        int padding = array.getDimensionPixelSize(R.styleable.VDesignTabLayout_vtabPadding, 0);
        tabPaddingStart = array.getDimensionPixelSize(R.styleable.VDesignTabLayout_vtabPaddingStart, padding);
        tabPaddingTop = array.getDimensionPixelSize(R.styleable.VDesignTabLayout_vtabPaddingTop, padding);
        tabPaddingEnd = array.getDimensionPixelSize(R.styleable.VDesignTabLayout_vtabPaddingEnd, padding);
        tabPaddingBottom = array.getDimensionPixelSize(R.styleable.VDesignTabLayout_vtabPaddingBottom, padding);
        // -1 when unset; it is handed to TextViewCompat.setTextAppearance for every default text
        // view.
        this.textAppearance = array.getResourceId(R.styleable.VDesignTabLayout_vtabTextAppearance, -1);
        if (array.hasValue(R.styleable.VDesignTabLayout_vtabTextColor)) {
            if (globalTheme) {
                selectedTextColor = VResUtils.getColor(viewContext,
                        VGlobalThemeUtils.getGlobalIdentifier(viewContext, "text_menu_color", "color", "vivo"));
                normalTextColor = VResUtils.getColor(viewContext,
                        VGlobalThemeUtils.getGlobalIdentifier(viewContext, "vigour_tmbsel_text_color_light", "color",
                        "vivo"));
                tabTextColors = createColorStateList(normalTextColor, selectedTextColor);
            } else {
                tabTextColors = array.getColorStateList(R.styleable.VDesignTabLayout_vtabTextColor);
                // Extracts opaque colours for the selected state and the plain state, with
                // resource fallbacks, so that drag interpolation has fixed end points.
                selectedTextColor = tabTextColors.getColorForState(HorizontalScrollView.SELECTED_STATE_SET,
                        VResUtils.getColor(viewContext, R.color.torviria_vtablayout_item_select_color_rom13_0));
                normalTextColor = tabTextColors.getColorForState(HorizontalScrollView.EMPTY_STATE_SET,
                        VResUtils.getColor(viewContext, R.color.torviria_vtablayout_item_normal_color_rom13_0));
            }
        }
        // Replaces only the selected entry and keeps the default colour of the existing list, so
        // it depends on vtabTextColor having been set in the same style.
        if (array.hasValue(R.styleable.VDesignTabLayout_vtabSelectedTextColor)) {
            int selected = array.getColor(R.styleable.VDesignTabLayout_vtabSelectedTextColor, 0);
            tabTextColors = createColorStateList(tabTextColors.getDefaultColor(), selected);
        }
        tabIconTint = array.getColorStateList(R.styleable.VDesignTabLayout_vtabIconTint);
        PorterDuff.Mode mode;
        // The integers match the platform tintMode attribute enum: 3 src_over, 5 src_in, 9
        // src_atop, 14 multiply, 15 screen, 16 add; anything else means no mode.
        switch (array.getInt(R.styleable.VDesignTabLayout_vtabIconTintMode, -1)) {
            case 3:
                mode = PorterDuff.Mode.SRC_OVER;
                break;
            case 5:
                mode = PorterDuff.Mode.SRC_IN;
                break;
            case 9:
                mode = PorterDuff.Mode.SRC_ATOP;
                break;
            case 14:
                mode = PorterDuff.Mode.MULTIPLY;
                break;
            case 15:
                mode = PorterDuff.Mode.SCREEN;
                break;
            case 16:
                mode = PorterDuff.Mode.ADD;
                break;
            default:
                mode = null;
                break;
        }
        tabIconTintMode = mode;
        tabRippleColor = array.getColorStateList(R.styleable.VDesignTabLayout_vtabRippleColor);
        indicatorAnimationDuration = array.getInt(R.styleable.VDesignTabLayout_vtabIndicatorAnimationDuration,
                ANIMATION_DURATION);
        // -1 means unset for both; onMeasure derives the maximum width from the measured width
        // when none is set.
        tabMinWidth = array.getDimensionPixelSize(R.styleable.VDesignTabLayout_vtabMinWidth, INVALID_WIDTH);
        requestedTabMaxWidth = array.getDimensionPixelSize(R.styleable.VDesignTabLayout_vtabMaxWidth, INVALID_WIDTH);
        tabBackgroundRes = array.getResourceId(R.styleable.VDesignTabLayout_vtabBackground, 0);
        tabContentStart = array.getDimensionPixelSize(R.styleable.VDesignTabLayout_vtabContentStart, 0);
        tabMode = array.getInt(R.styleable.VDesignTabLayout_vtabMode, MODE_FIXED);
        tabGravity = array.getInt(R.styleable.VDesignTabLayout_vtabGravity, GRAVITY_FILL);
        inlineLabel = array.getBoolean(R.styleable.VDesignTabLayout_vtabInlineLabel, false);
        unboundedRipple = array.getBoolean(R.styleable.VDesignTabLayout_vtabUnboundedRipple, false);
        // Recycled before the second read so that two styled arrays are never held at once.
        array.recycle();
        scrollableMinWidth = VResUtils.getDimensionPixelSize(viewContext,
                R.dimen.torviria_vtablayout_tab_scrollable_min_width);
        // Applies mode, gravity and padding to the strip. No tabs exist yet, so only the strip's
        // own padding and gravity change here.
        updateTabLayout();
        // 记录xml中设置的内边距，另一种模式使用默认内边距
        TypedArray paddingArray = viewContext.obtainStyledAttributes(attrs, R.styleable.VDesignTabLayout, defStyleAttr,
                defStyleRes);
        // The second read uses only the given defStyleRes, without the library default, so it sees
        // the padding the layout itself asked for. Only indexes 0 and 2 (start and end) are
        // filled.
        int xmlMode = paddingArray.getInt(R.styleable.VDesignTabLayout_vtabMode, MODE_FIXED);
        TabLayoutAttrHelper.PaddingVal xmlPadding = new TabLayoutAttrHelper.PaddingVal();
        int xmlPaddingAll = paddingArray.getDimensionPixelSize(R.styleable.VDesignTabLayout_vtabPadding, 0);
        xmlPadding.values[0] = paddingArray.getDimensionPixelSize(R.styleable.VDesignTabLayout_vtabPaddingStart,
                xmlPaddingAll);
        xmlPadding.values[2] = paddingArray.getDimensionPixelSize(R.styleable.VDesignTabLayout_vtabPaddingEnd,
                xmlPaddingAll);
        // The XML padding goes to the mode named in XML, and the other mode gets a dimension
        // resource: fixed uses the tab padding, scrollable uses the scrollable padding.
        if (xmlMode == MODE_SCROLLABLE) {
            paddingHelper.scrollablePadding = xmlPadding;
            TabLayoutAttrHelper.PaddingVal otherPadding = new TabLayoutAttrHelper.PaddingVal();
            paddingHelper.fixedPadding = otherPadding;
            int defaultPadding = viewContext.getResources()
                    .getDimensionPixelSize(R.dimen.torviria_vtablayout_4_subtitle_tab_padding);
            int[] values = otherPadding.values;
            values[0] = defaultPadding;
            values[2] = defaultPadding;
        } else {
            paddingHelper.fixedPadding = xmlPadding;
            TabLayoutAttrHelper.PaddingVal otherPadding = new TabLayoutAttrHelper.PaddingVal();
            paddingHelper.scrollablePadding = otherPadding;
            int defaultPadding = viewContext.getResources()
                    .getDimensionPixelSize(R.dimen.torviria_vtablayout_4_subtitle_tab_scrollable_padding);
            int[] values = otherPadding.values;
            values[0] = defaultPadding;
            values[2] = defaultPadding;
        }
        paddingArray.recycle();
        // Starts with the spring effect on; onLayout then recomputes it on every layout from
        // whether the strip overflows.
        setSpringEffect(true);
    }

    public static ColorStateList createColorStateList(int defaultColor, int selectedColor) {
        // The selected entry is listed first because a ColorStateList uses the first matching
        // state set, and EMPTY_STATE_SET matches everything. For example, (gray, blue) yields blue
        // for selected views and gray for all others.
        final int[][] states = new int[2][];
        final int[] colors = new int[2];
        int i = 0;

        states[i] = SELECTED_STATE_SET;
        colors[i] = selectedColor;
        i++;

        // 默认启用状态
        states[i] = EMPTY_STATE_SET;
        colors[i] = defaultColor;
        i++;

        return new ColorStateList(states, colors);
    }

    /**
     * 选中态切换时，对文字做Y方向位移动画
     */
    public static void animateTranslationY(VTabLayoutInternal tabLayout, final View view, boolean selected) {
        // Animates over 300 ms between the two offsets, direction chosen by selected. Under layout
        // style 11 in scrollable mode, selecting moves from the pixel value of 1.6 dp to that of
        // -1.5 dp.
        ValueAnimator animator = ValueAnimator.ofFloat(
                selected ? tabLayout.unselectedTranslationY : tabLayout.selectedTranslationY,
                selected ? tabLayout.selectedTranslationY : tabLayout.unselectedTranslationY);
        animator.setDuration(300L);
        animator.setInterpolator(tabLayout.textAnimInterpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setTranslationY((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /**
     * 跟随页面滑动进度缩放前后两个tab的文字
     */
    public static void updateTextScales(VTabLayoutInternal tabLayout, View view, View nextView, float fraction) {
        // Runs only when both tabs use a TextView custom view, the next tab is laid out, the
        // fraction is not negative, and the scroll state pair is drag-from-idle,
        // drag-from-settling or settle-after-drag. The next tab then grows by fraction and the
        // current tab shrinks by 1 - fraction.
        TabView tabView = (TabView) view;
        TabView nextTabView = (TabView) nextView;
        // nextTabView is null at the last tab, so the last tab is never scaled here.
        if (nextTabView != null && nextTabView.getWidth() > 0) {
            View customView = tabView.customView;
            if (customView instanceof TextView) {
                View nextCustomView = nextTabView.customView;
                if (nextCustomView instanceof TextView && !(fraction < 0.0F)) {
                    TextView textView = (TextView) customView;
                    TextView nextTextView = (TextView) nextCustomView;
                    int state = tabLayout.scrollState;
                    int prevState = tabLayout.previousScrollState;
                    if (state == ViewPager.SCROLL_STATE_DRAGGING && prevState == ViewPager.SCROLL_STATE_IDLE
                            || state == ViewPager.SCROLL_STATE_DRAGGING && prevState == ViewPager.SCROLL_STATE_SETTLING
                            || state == ViewPager.SCROLL_STATE_SETTLING && prevState == ViewPager.SCROLL_STATE_DRAGGING) {
                        tabLayout.updateTextScale(nextTextView, fraction, tabLayout.normalTextColor,
                                tabLayout.selectedTextColor, tabLayout.mNormalSize, tabLayout.mSelectSize);
                        tabLayout.updateTextScale(textView, 1.0F - fraction, tabLayout.normalTextColor,
                                tabLayout.selectedTextColor, tabLayout.mNormalSize, tabLayout.mSelectSize);
                    }
                }
            }
        }
    }

    /**
     * 跟随页面滑动进度更新前后两个tab的位移与颜色
     */
    public static void updateTabColors(VTabLayoutInternal tabLayout, View view, View nextView, float fraction) {
        // Same state gate as updateTextScales, but it also covers default text tabs and custom
        // tabs with a secondary text view. With fraction 0.25 the next tab is a quarter of the way
        // to its selected look and the current one three quarters.
        if (!(fraction < 0.0F)) {
            int state = tabLayout.scrollState;
            int prevState = tabLayout.previousScrollState;
            if (state == ViewPager.SCROLL_STATE_DRAGGING && prevState == ViewPager.SCROLL_STATE_IDLE
                    || state == ViewPager.SCROLL_STATE_SETTLING && prevState == ViewPager.SCROLL_STATE_DRAGGING
                    || state == ViewPager.SCROLL_STATE_DRAGGING && prevState == ViewPager.SCROLL_STATE_SETTLING) {
                tabLayout.updateTabTranslationAndColor(nextView, fraction, tabLayout.normalTextColor,
                        tabLayout.selectedTextColor);
                tabLayout.updateTabTranslationAndColor(view, 1.0F - fraction, tabLayout.normalTextColor,
                        tabLayout.selectedTextColor);
            }
        }
    }

    /**
     * 选中态切换时，对文字颜色做渐变动画
     */
    public static void animateTextColor(VTabLayoutInternal tabLayout, final TextView textView, final boolean selected) {
        // Empty text is skipped. Each call starts its own 300 ms animator, and the text view's
        // selected flag changes only in onAnimationEnd.
        if (!TextUtils.isEmpty(textView.getText())) {
            int startColor = selected ? tabLayout.normalTextColor : tabLayout.selectedTextColor;
            int endColor = selected ? tabLayout.selectedTextColor : tabLayout.normalTextColor;
            ValueAnimator animator = ValueAnimator.ofInt(startColor, endColor);
            animator.setDuration(300L);
            // ofInt alone would interpolate the packed integers numerically; ArgbEvaluator blends
            // each channel instead.
            animator.setEvaluator(new ArgbEvaluator());
            animator.setInterpolator(tabLayout.textAnimInterpolator);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    textView.setTextColor((Integer) animation.getAnimatedValue());
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    textView.setSelected(selected);
                }
            });
            animator.start();
        }
    }

    /**
     * 返回文字在选中字号与默认字号下的宽度，依次为选中宽度、默认宽度
     */
    public static float[] measureTextWidths(TextView view, float normalSize, float selectSize) {
        // Measures with the paint at the selected size first, then leaves the paint at normalSize,
        // so enlargement must come from view scaling rather than text size. Returns
        // {selectedWidth, normalWidth}.
        view.getPaint().setTextSize(selectSize);
        float selectWidth = view.getPaint().measureText(view.getText().toString());
        view.getPaint().setTextSize(normalSize);
        return new float[]{selectWidth, view.getPaint().measureText(view.getText().toString())};
    }

    /**
     * Only the first tab with both an icon and text decides the result: stacked labels give 72 dp,
     * and inline labels stop the search and return defaultHeight. Tabs with just one of the two
     * never count.
     */
    private int getDefaultHeight() {
        for (int i = 0, count = tabs.size(); i < count; i++) {
            Tab tab = tabs.get(i);
            if (tab != null && tab.getIcon() != null && !TextUtils.isEmpty(tab.getText())) {
                if (!inlineLabel) {
                    return DEFAULT_HEIGHT_WITH_TEXT_ICON;
                }
                break;
            }
        }
        return defaultHeight;
    }

    private int getTabMinWidth() {
        if (tabMinWidth != INVALID_WIDTH) {
            // 如果设置了上面的最小宽度
            return tabMinWidth;
        }
        return tabMode == MODE_SCROLLABLE || tabMode == MODE_AUTO ? scrollableMinWidth : 0;
    }

    /**
     * Indexes 0 to 3 stand for start, top, end and bottom. The helper receives the field value and
     * returns the padding to use for the current mode.
     */
    private int getTabPaddingStart() {
        int paddingStart = tabPaddingStart;
        paddingStart = paddingHelper.getPadding(0, paddingStart);
        return paddingStart;
    }

    private int getTabPaddingTop() {
        int paddingTop = tabPaddingTop;
        paddingTop = paddingHelper.getPadding(1, paddingTop);
        return paddingTop;
    }

    private int getTabPaddingEnd() {
        int paddingEnd = tabPaddingEnd;
        paddingEnd = paddingHelper.getPadding(2, paddingEnd);
        return paddingEnd;
    }

    private int getTabPaddingBottom() {
        int paddingBottom = tabPaddingBottom;
        paddingBottom = paddingHelper.getPadding(3, paddingBottom);
        return paddingBottom;
    }

    /**
     * How far the strip extends past the visible width, never negative. For example, strip 900,
     * view 720 and padding 0 give 180.
     */
    private int getTabScrollRange() {
        return Math.max(0, indicator.getWidth() - getWidth() - getPaddingLeft() - getPaddingRight());
    }

    private void setCanvasNightMode(Canvas canvas) {
        if (colorInverseDisabled != null && colorInverseDisabled) {
            VReflectionUtils.setCanvasNightMode(canvas, 0);
        }
    }

    /**
     * Exactly one child ends up both selected and activated. A position at or past the child count
     * leaves every child unchanged.
     */
    private void setSelectedTabView(int position) {
        final int tabCount = indicator.getChildCount();
        if (position < tabCount) {
            for (int i = 0; i < tabCount; i++) {
                final View child = indicator.getChildAt(i);
                child.setSelected(i == position);
                child.setActivated(i == position);
            }
        }
    }

    private void setSpringEffect(boolean enable) {
        VSpringEffectUtil.setSpringEffect(getContext(), this, enable);
    }

    /**
     * 通过{@link #addOnTabSelectedListener(OnTabSelectedListener)} 注册监听器来监听tab选中事件
     */
    public void addOnTabSelectedListener(VTabLayoutInternal.OnTabSelectedListener onTabSelectedListener) {
        addOnTabSelectedListener((VTabLayoutInternal.BaseOnTabSelectedListener) onTabSelectedListener);
    }

    /**
     * 将tab监听器 {@link BaseOnTabSelectedListener}增加至监听器列表
     */
    @Deprecated
    public void addOnTabSelectedListener(BaseOnTabSelectedListener listener) {
        // Adding the same listener twice has no effect, so each listener is called once per event.
        if (!selectedListeners.contains(listener)) {
            selectedListeners.add(listener);
        }
    }

    /**
     * 添加tab {@link Tab}，列表为空时选中它
     */
    public void addTab(Tab tab) {
        // The first tab added to an empty layout is selected automatically.
        addTab(tab, tabs.isEmpty());
    }

    /**
     * 添加tab {@link Tab} 并将其添加到指定位置 {@code position}.
     *
     * @param tab      The tab to add
     * @param position The new position of the tab
     */
    public void addTab(Tab tab, int position) {
        addTab(tab, position, tabs.isEmpty());
    }

    /**
     * 添加tab {@link Tab}.
     *
     * @param tab    添加到tab.
     * @param select {@code true}立即选择选项卡，{@code false}保持当前选择
     */
    public void addTab(Tab tab, boolean select) {
        addTab(tab, tabs.size(), select);
    }

    /**
     * 添加 {@link Tab} 并将其添加到指定位置, 和可以选择是否要设置所选.
     *
     * @param tab      The tab to add
     * @param position The new position of the tab
     * @param select   {@code true} 立即选择选项卡，{@code false}保持当前选择
     */
    public void addTab(Tab tab, int position, boolean select) {
        // Positions of the inserted tab and every later tab are renumbered. Inserting at 1 into
        // A0, B1, C2 gives A0, new1, B2, C3. The view is added at the same index, and select runs
        // last so listeners see final positions.
        if (tab.parent != this) {
            throw new IllegalArgumentException("Tab belongs to a different TabLayout.");
        }
        tab.position = position;
        tabs.add(position, tab);
        final int count = tabs.size();
        for (int i = position + 1; i < count; i++) {
            tabs.get(i).position = i;
        }

        final TabView tabView = tab.view;
        // A pooled TabView may still carry the selected state from an earlier tab.
        tabView.setSelected(false);
        tabView.setActivated(false);
        final int tabPosition = tab.getPosition();
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Equal shares of the width are only used for FIXED with FILL; every other combination
        // wraps content. updateTabViews applies the same rule to existing tabs.
        if (tabMode == MODE_FIXED && tabGravity == GRAVITY_FILL) {
            lp.width = 0;
            lp.weight = 1;
        } else {
            lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            lp.weight = 0;
        }
        indicator.addView(tabView, tabPosition, lp);

        if (select) {
            tab.select();
        }
    }

    /**
     * Every addView overload funnels into addViewInternal, which ignores index and params, so XML
     * children become tabs appended in document order.
     */
    @Override
    public void addView(View child) {
        addViewInternal(child);
    }

    @Override
    public void addView(View child, int index) {
        addViewInternal(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        addViewInternal(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        addViewInternal(child);
    }

    /**
     * Attributes on inflated children are ignored; tab items only need a placeholder frame layout
     * param.
     */
    @Override
    public FrameLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return generateDefaultLayoutParams();
    }

    /**
     * Copies text, icon, custom layout and description from the item into a fresh Tab and appends
     * it. The item view itself is never attached.
     */
    public final void addViewInternal(View child) {
        if (!(child instanceof VTabItemInternal)) {
            throw new IllegalArgumentException("Only TabItem instances can be added to TabLayout");
        }
        VTabItemInternal item = (VTabItemInternal) child;
        Tab tab = newTab();
        if (item.text != null) {
            tab.setText(item.text);
        }
        if (item.icon != null) {
            tab.setIcon(item.icon);
        }
        if (item.customLayout != 0) {
            tab.setCustomView(item.customLayout);
        }
        if (!TextUtils.isEmpty(item.getContentDescription())) {
            tab.setContentDescription(item.getContentDescription());
        }
        addTab(tab);
    }

    public void animateToTab(int newPosition) {
        // Scrolls the bar and animates the indicator to a tab, or jumps when that cannot be
        // animated.
        if (newPosition == Tab.INVALID_POSITION) {
            return;
        }

        // Every tab must have a width, because indicator bounds and text scaling are computed from
        // laid-out tab geometry.
        boolean canAnimate = getWindowToken() != null && ViewCompat.isLaidOut(this);
        if (canAnimate) {
            for (int i = 0, count = indicator.getChildCount(); i < count; i++) {
                if (indicator.getChildAt(i).getWidth() <= 0) {
                    canAnimate = false;
                    break;
                }
            }
        }
        // Also jumps when animateOnSelect is false.
        if (!canAnimate || !animateOnSelect) {
            // 未附加到窗口或tab尚未完成布局时，直接重置滚动位置
            setScrollPosition(newPosition, 0f, true);
            return;
        }

        final int startScrollX = getScrollX();
        int targetScrollX = 0;

        int childCount = indicator.getChildCount();
        if (childCount >= 1) {
            // For style 10 the scroll limit is the overflow plus how much the target tab's content
            // grows when enlarged. Example: content width 100, ratio 1.2 and scaleX 1.0 give 120 -
            // 100 = 20, so overflow 300 yields a limit of 320.
            int scrollRange = indicator.getWidth() - this.getWidth();
            if (layoutStyle == 10) {
                View child = null;
                if (childCount > newPosition) {
                    child = indicator.getChildAt(newPosition);
                }
                if (child instanceof TabView) {
                    float middle = mSelectSize / mNormalSize;
                    // 文字放大后tab宽度的变化差值
                    int tabViewDiffWidth = ((TabView) child).getContentWidth();
                    if (!(middle < 0)) {
                        float scaleX = ((TabView) child).customView != null
                                ? ((TabView) child).customView.getScaleX() : 1.0f;
                        // Dividing by the current scaleX removes scaling the content already has,
                        // so a tab that is already enlarged is not counted twice.
                        tabViewDiffWidth = (int) (((float) tabViewDiffWidth) * middle / scaleX);
                    }
                    targetScrollX = tabViewDiffWidth - ((TabView) child).getContentWidth();
                }
                targetScrollX += scrollRange;
            } else {
                targetScrollX = scrollRange;
            }
        }

        // The centred scroll value wins when smaller. HorizontalScrollView.scrollTo clamps
        // out-of-range values, including a negative range from a strip narrower than the view.
        targetScrollX = Math.min(calculateScrollXForTab(newPosition, 0f), targetScrollX);

        int duration = indicatorAnimationDuration;
        if (VRomVersionUtils.getMergedRomVersion(getContext()) >= 14.0f) {
            // 按跨越的tab数量延长动画时长，每跨一个增加50毫秒，最多1000毫秒
            int deltaDuration = Math.max(0, Math.abs(newPosition - this.getSelectedTabPosition()) - 1);
            deltaDuration = deltaDuration * 50;
            duration = Math.min(indicatorAnimationDuration + deltaDuration, 1000);
        }

        // No scroll animation when already in place; the indicator still animates below.
        if (startScrollX != targetScrollX) {
            ensureScrollAnimator();
            if (VRomVersionUtils.getMergedRomVersion(getContext()) >= 14.0f) {
                // Below ROM 14 the animator keeps the duration set when it was created.
                scrollAnimator.setDuration(duration);
            }
            onScrollAnimationPrepared();
            scrollAnimator.setIntValues(startScrollX, targetScrollX);
            scrollAnimator.start();
        }

        // 开始将选中的指示器动画到新位置
        ValueAnimator indicatorAnimator = indicator.indicatorAnimator;
        if (indicatorAnimator != null) {
            // Cancelling fires onAnimationCancel, which records the current indicator edges, so
            // the new animation starts from where the old one stopped.
            indicatorAnimator.cancel();
        }
        indicator.animateIndicatorToPosition(true, newPosition, duration);
    }

    /**
     * 删除所有已注册的tab选择监听器
     */
    public void clearOnTabSelectedListeners() {
        selectedListeners.clear();
    }

    /**
     * Turns off night-mode colour inversion for this view, and the flag makes each draw pass do
     * the same for its canvas.
     */
    public void disableColorInverse() {
        colorInverseDisabled = Boolean.TRUE;
        VReflectionUtils.setNightMode(this, 0);
    }

    /**
     * The spring effect is enabled only when not disabled and the strip is wider than the view;
     * onLayout repeats this check on every layout.
     */
    public void disableSpringKit(boolean disable) {
        if (springKitDisabled != disable) {
            springKitDisabled = disable;
            setSpringEffect(!disable && indicator.getWidth() > getWidth());
        }
    }

    /**
     * 0 until the scroll animator has been created.
     */
    public long getScrollDuration() {
        return scrollAnimator != null ? scrollAnimator.getDuration() : 0L;
    }

    public int getSelectedTabPosition() {
        return selectedTab != null ? selectedTab.getPosition() : Tab.INVALID_POSITION;
    }

    /**
     * 返回 {@link Tab} 位置 {@code index} 或 null 如果不存在。
     */
    public VTabLayoutInternal.Tab getTabAt(int index) {
        // Out-of-range indexes, including negative ones, return null instead of throwing.
        return (index < 0 || index >= getTabCount()) ? null : tabs.get(index);
    }

    /**
     * 返回tab的数量
     */
    public int getTabCount() {
        return tabs.size();
    }

    /**
     * 返回排列方式
     *
     * @return {@link #GRAVITY_CENTER}, {@link #GRAVITY_FILL} 或 {@link #GRAVITY_START}
     */
    public int getTabGravity() {
        return tabGravity;
    }

    /**
     * 获取Tab图标颜色
     *
     * @return tab图标颜色ColorStateList
     */
    public ColorStateList getTabIconTint() {
        return tabIconTint;
    }

    /**
     * 返回选中的指示器的动画类型。
     */
    public int getTabIndicatorAnimationMode() {
        return indicatorAnimationMode;
    }

    /**
     * 返回选中的指示器的Gravity
     */
    public int getTabIndicatorGravity() {
        return indicatorGravity;
    }

    public int getTabMaxWidth() {
        return tabMaxWidth;
    }

    /**
     * Returns the current tab display mode.
     */
    public int getTabMode() {
        return tabMode;
    }

    /**
     * 获取Tab的Ripple颜色
     */
    public ColorStateList getTabRippleColor() {
        return tabRippleColor;
    }

    /**
     * 返回指示器的Drawable
     */
    public Drawable getTabSelectedIndicator() {
        return selectedIndicator;
    }

    /**
     * 获取Tab文字的颜色
     *
     * @return tab文字颜色ColorStateList
     */
    public ColorStateList getTabTextColors() {
        return tabTextColors;
    }

    public boolean hasUnboundedRipple() {
        return unboundedRipple;
    }

    /**
     * @return {@code true} 是否内嵌展示
     */
    public boolean isInlineLabel() {
        return inlineLabel;
    }

    /**
     * 判断tab指示器是否与tab等宽
     */
    public boolean isTabIndicatorFullWidth() {
        return tabIndicatorFullWidth;
    }

    /**
     * 按进度更新tab文字的Y方向位移与颜色
     */
    public final void updateTabTranslationAndColor(View view, float fraction, int startColor, int endColor) {
        // Fraction 0 is the unselected look and 1 the selected look. With selected -3 px,
        // unselected 0 and fraction 0.5, the text moves to -1.5 px with a half-blended colour.
        // Custom views with a secondary text move as a whole, and only the secondary text is
        // recoloured.
        if (!(view instanceof TabView)) {
            return;
        }
        TabView tabView = (TabView) view;
        float range = selectedTranslationY - unselectedTranslationY;
        int color = (Integer) argbEvaluator.evaluate(fraction, startColor, endColor);
        float translationY = fraction * range + unselectedTranslationY;
        if (tabView.textView != null) {
            tabView.textView.setTranslationY(translationY);
            tabView.textView.setTextColor(color);
        } else if (tabView.customView != null && tabView.secondaryTextView != null) {
            tabView.customView.setTranslationY(translationY);
            tabView.secondaryTextView.setTextColor(color);
        }
    }

    /**
     * 按进度缩放文字并更新其宽度与颜色
     */
    public final void updateTextScale(TextView view, float fraction, int startColor, int endColor, float normalSize,
            float selectSize) {
        // Example with normal 15, selected 18 and fraction 0.5: scale = 3/15 × 0.5 + 1 = 1.1. The
        // width is lerped between the two measured widths so the layout reserves room for the
        // enlarged text.
        float scale = (selectSize - normalSize) / normalSize * fraction + 1.0F;
        float[] widths = measureTextWidths(view, normalSize, selectSize);
        // The pivot sits on the start edge (the right edge for RTL text) and the baseline, so the
        // text grows away from its start and stays on its line.
        view.setPivotX(VStringUtils.isTextRtl(view) ? view.getWidth() : 0.0F);
        view.setPivotY(view.getBaseline());
        view.setScaleX(scale);
        view.setScaleY(scale);
        float normalWidth = widths[1];
        view.setWidth((int) ((widths[0] - normalWidth) * fraction + normalWidth));
        view.setTextColor((Integer) argbEvaluator.evaluate(fraction, startColor, endColor));
    }

    /**
     * Reapplies mode-dependent strip padding, strip gravity, per-tab width rules and per-tab
     * padding; called after mode, gravity or inline-label changes.
     */
    public final void updateTabLayout() {
        boolean areTabsScrollable = tabMode == MODE_SCROLLABLE || tabMode == MODE_AUTO;
        // 可滚动时，确保与开始结束边缘对齐
        int paddingStart;
        int paddingEnd;
        if (areTabsScrollable) {
            // Offsets the first tab so its content begins at tabContentStart. Example: content
            // start 24 with tab padding 16 gives strip padding 8.
            paddingStart = Math.max(0, tabContentStart - getTabPaddingStart());
            paddingEnd = Math.max(mContentInsetEnd, contentInsetEnd - getTabPaddingEnd());
        } else {
            paddingStart = 0;
            paddingEnd = 0;
        }
        ViewCompat.setPaddingRelative(indicator, paddingStart, 0, paddingEnd, 0);

        // Fixed and auto always centre the tabs; scrollable honours CENTER or START and falls back
        // to START for FILL.
        switch (tabMode) {
            case MODE_AUTO:
            case MODE_FIXED:
                if (tabGravity == GRAVITY_START) {
                    VLog.w(TAG,
                            "GRAVITY_START is not supported with the current tab mode, GRAVITY_CENTER will be used instead");
                }
                indicator.setGravity(Gravity.CENTER_HORIZONTAL);
                break;
            case MODE_SCROLLABLE:
                switch (tabGravity) {
                    case GRAVITY_CENTER:
                        indicator.setGravity(Gravity.CENTER_HORIZONTAL);
                        break;
                    case GRAVITY_START:
                        indicator.setGravity(GravityCompat.START);
                        break;
                    case GRAVITY_FILL:
                        VLog.w(TAG, "MODE_SCROLLABLE + GRAVITY_FILL is not supported, GRAVITY_START will be used instead");
                        indicator.setGravity(GravityCompat.START);
                        break;
                }
                break;
        }
        // Padding is reapplied after the width rules because the helper's padding depends on the
        // mode that may just have changed.
        updateTabViews(true);
        for (VTabLayoutInternal.Tab tab : tabs) {
            applyTabPadding(tab);
        }
    }

    /**
     * 平板上为各tab构建悬停效果
     */
    public final void buildHoverEffect() {
        // Works only on tablets with a hover effect set. Children smaller than 1 dp in either
        // direction, for example not yet laid out, are skipped, and earlier targets for the strip
        // are cleared before the new ones are added.
        if (VDeviceUtils.isPad() && hoverEffect != null) {
            int childCount = indicator.getChildCount();
            ArrayList<View> targets = new ArrayList<>();
            ArrayList<Integer> widths = new ArrayList<>();
            ArrayList<Integer> heights = new ArrayList<>();
            for (int i = 0; i < childCount; i++) {
                View child = indicator.getChildAt(i);
                // Uses the system display density to turn pixels into dp; for example, 150 px at
                // density 2.0 gives 75.
                int widthDp = Math.round(child.getWidth() / Resources.getSystem().getDisplayMetrics().density);
                int heightDp = Math.round(child.getHeight() / Resources.getSystem().getDisplayMetrics().density);
                if (widthDp >= 1 && heightDp >= 1) {
                    targets.add(child);
                    widths.add(widthDp);
                    heights.add(heightDp);
                    child.setPointerIcon(PointerIcon.getSystemIcon(getContext(), PointerIcon.TYPE_ARROW));
                }
            }
            VLogUtils.i(TAG, "buildHoverEffect(), childCount:" + childCount);
            hoverEffect.clearTargetsByParent(indicator);
            hoverEffect.addHoverTargets(targets, indicator, new SegmentScene(), widths, heights, 8);
            hoverEffect.updateTargetsPosition(indicator);
        }
    }

    /**
     * 创建并返回一个新的 {@link Tab}. 你需要手动把它添加到 {@link VTabLayoutInternal}, 如 {@link #addTab(Tab)}.
     */
    public VTabLayoutInternal.Tab newTab() {
        // Returns a tab bound to this layout with a ready TabView but not added; addTab must
        // follow, or the view never joins the strip. setTab runs updateViews, so a reused view is
        // rebuilt for this tab.
        VTabLayoutInternal.Tab tab = VTabLayoutInternal.TAB_POOL.acquire();
        if (tab == null) {
            tab = new VTabLayoutInternal.Tab();
        }
        tab.parent = this;
        VTabLayoutInternal.TabView tabView = tabViewPool != null ? tabViewPool.acquire() : null;
        if (tabView == null) {
            tabView = new VTabLayoutInternal.TabView(getContext());
        }
        tabView.setTab(tab);
        tabView.setFocusable(true);
        tabView.setMinimumWidth(getTabMinWidth());
        tabView.setLayoutDirection(this.getLayoutDirection());

        // A freshly pooled tab has had its text and description cleared, so this usually sets null
        // until setText supplies a description.
        if (TextUtils.isEmpty(tab.contentDescription)) {
            tabView.setContentDescription(tab.text);
        } else {
            tabView.setContentDescription(tab.contentDescription);
        }
        tab.view = tabView;

        if (tab.id != View.NO_ID) {
            tabView.setId(tab.id);
        }
        applyTabPadding(tab);
        return tab;
    }

    /**
     * Scroll offset that centres a tab, shifted toward the next tab by the page offset; FIXED mode
     * always returns 0. Example: left 400, width 100, view 360 give base 400 + 50 - 180 = 270;
     * with the next tab 140 wide and offset 0.5, 240 × 0.5 × 0.5 = 60, so 330 in LTR and 210 in
     * RTL.
     */
    public final int calculateScrollXForTab(int position, float positionOffset) {
        if (tabMode != MODE_SCROLLABLE && tabMode != MODE_AUTO) {
            return 0;
        }
        final View selectedChild = indicator.getChildAt(position);
        if (selectedChild == null) {
            return 0;
        }
        View nextChild = null;
        if (position + 1 < indicator.getChildCount()) {
            // 保证position+1存在，不越界
            nextChild = indicator.getChildAt(position + 1);
        }
        final int selectedWidth = selectedChild.getWidth();
        final int nextWidth = nextChild != null ? nextChild.getWidth() : 0;

        // base scroll to position the selected tab in the center of the view
        int scrollBase = selectedChild.getLeft() + (selectedWidth / 2) - (getWidth() / 2);

        // 添加我们的偏移量来平滑我们的滚动Tab
        int scrollOffset = (int) ((selectedWidth + nextWidth) * 0.5f * positionOffset);

        // In RTL the next tab lies to the left, so the offset is subtracted.
        return (ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_LTR)
                ? (scrollBase + scrollOffset) : (scrollBase - scrollOffset);
    }

    /**
     * Linking to a parent ViewPager here is marked as implicit (linkedToPager true), which lets
     * onDetachedFromWindow undo only this automatic link.
     */
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager == null) {
            // 父布局是ViewPager时自动与其关联
            ViewParent parent = getParent();
            if (parent instanceof ViewPager) {
                setupWithViewPager((ViewPager) parent, true, true);
            }
        }
        if (VDeviceUtils.isPad()) {
            getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
        }
    }

    /**
     * Links made by callers through setupWithViewPager survive detaching; only the automatic link
     * to a parent pager is dropped.
     */
    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (linkedToPager) {
            setupWithViewPager(null);
            linkedToPager = false;
        }
        if (VDeviceUtils.isPad()) {
            getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
        }
    }

    /**
     * Tab background drawables are not set as view backgrounds (the ripple is), so they are
     * painted here at each tab's own bounds before super draws the children on top.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        setCanvasNightMode(canvas);
        for (int i = 0; i < indicator.getChildCount(); i++) {
            View child = indicator.getChildAt(i);
            if (child instanceof TabView) {
                TabView tabView = (TabView) child;
                setCanvasNightMode(canvas);
                if (tabView.backgroundDrawable != null) {
                    tabView.backgroundDrawable.setBounds(tabView.getLeft(), tabView.getTop(), tabView.getRight(),
                            tabView.getBottom());
                    tabView.backgroundDrawable.draw(canvas);
                }
            }
        }
        super.onDraw(canvas);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        AccessibilityNodeInfoCompat.wrap(info);
    }

    /**
     * updateTabViews marks the strip as needing layout after layout params changed without a
     * request; here it gets a fresh layout pass. The spring effect is recomputed from whether the
     * strip overflows.
     */
    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (indicator.layoutPending) {
            indicator.requestLayout();
        }
        setSpringEffect(!springKitDisabled && indicator.getWidth() > getWidth());
    }

    /**
     * AT_MOST only raises the strip's minimum height when the limit allows the ideal height;
     * UNSPECIFIED makes the height exactly ideal plus vertical padding. Without a requested
     * maximum, the tab maximum is the width minus 56 dp: 1080 px at density 3 gives 1080 - 168 =
     * 912.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int idealHeight = Math.round(VResUtils.dp2Px(getDefaultHeight()));
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == View.MeasureSpec.AT_MOST) {
            if (getChildCount() == 1 && View.MeasureSpec.getSize(heightMeasureSpec) >= idealHeight) {
                getChildAt(0).setMinimumHeight(idealHeight);
            }
        } else if (heightMode == View.MeasureSpec.UNSPECIFIED) {
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                    getPaddingTop() + idealHeight + getPaddingBottom(), View.MeasureSpec.EXACTLY);
        }
        int specWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        if (View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.UNSPECIFIED) {
            tabMaxWidth = requestedTabMaxWidth <= 0 ? specWidth - VResUtils.dp2Px(56) : requestedTabMaxWidth;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A scrollable strip narrower than the view is stretched to the view width, while a fixed
        // strip is forced to exactly the view width when it differs in either direction.
        if (getChildCount() == 1) {
            View child = getChildAt(0);
            boolean remeasure;
            switch (tabMode) {
                case MODE_AUTO:
                case MODE_SCROLLABLE:
                    remeasure = child.getMeasuredWidth() < getMeasuredWidth();
                    break;
                case MODE_FIXED:
                    remeasure = child.getMeasuredWidth() != getMeasuredWidth();
                    break;
                default:
                    remeasure = false;
                    break;
            }
            if (remeasure) {
                int childHeightMeasureSpec = ViewGroup.getChildMeasureSpec(heightMeasureSpec,
                        getPaddingTop() + getPaddingBottom(), child.getLayoutParams().height);
                child.measure(View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                        childHeightMeasureSpec);
            }
        }
    }

    /**
     * 滚动动画启动前回调，子类可覆盖
     */
    public void onScrollAnimationPrepared() {
    }

    /**
     * Created lazily and reused for every scroll animation. The duration starts as
     * indicatorAnimationDuration + 60, for example 360 ms, and each frame calls scrollTo with the
     * animated value.
     */
    public final void ensureScrollAnimator() {
        if (scrollAnimator == null) {
            scrollAnimator = new ValueAnimator();
            if (VRomVersionUtils.getMergedRomVersion(getContext()) >= 14.0f) {
                scrollAnimator.setInterpolator(scrollInterpolator);
            } else {
                scrollAnimator.setInterpolator(VAnimationUtils.FAST_OUT_SLOW_IN_INTERPOLATOR);
            }
            scrollAnimator.setDuration(indicatorAnimationDuration + 60);
            onScrollAnimationPrepared();
            scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    scrollTo((int) animator.getAnimatedValue(), 0);
                }
            });
        }
    }

    /**
     * 移除所有的tabs
     */
    public void removeAllTabs() {
        // Views are removed from the last index down so lower indexes stay valid during the loop.
        // Each tab is cleared before going back to the pool, and selectedTab is reset without any
        // listener callbacks.
        for (int i = indicator.getChildCount() - 1; i >= 0; i--) {
            removeTabView(i);
        }

        for (Iterator<Tab> i = tabs.iterator(); i.hasNext(); ) {
            final Tab tab = i.next();
            i.remove();
            tab.parent = null;
            tab.view = null;
            tab.tag = null;
            tab.icon = null;
            tab.id = View.NO_ID;
            tab.text = null;
            tab.contentDescription = null;
            tab.position = Tab.INVALID_POSITION;
            tab.customView = null;
            TAB_POOL.release(tab);
        }

        selectedTab = null;
    }

    /**
     * 从tab监听器列表移除指定的监听器 {@link OnTabSelectedListener}.
     *
     * @param listener The listener to remove.
     */
    public void removeOnTabSelectedListener(VTabLayoutInternal.OnTabSelectedListener listener) {
        removeOnTabSelectedListener((VTabLayoutInternal.BaseOnTabSelectedListener) listener);
    }

    /**
     * 将指定的监听器从tab监听器列表删除{@link BaseOnTabSelectedListener}.
     */
    @Deprecated
    public void removeOnTabSelectedListener(BaseOnTabSelectedListener listener) {
        selectedListeners.remove(listener);
    }

    public void removeTab(Tab tab) {
        // Only tabs owned by this layout can be removed; others throw IllegalArgumentException.
        if (tab.parent != this) {
            throw new IllegalArgumentException("Tab does not belong to this TabLayout.");
        }
        removeTabAt(tab.getPosition());
    }

    public void removeTabAt(int position) {
        // With no selection this defaults to 0, so removing tab 0 then runs the reselection branch
        // below.
        final int selectedTabPosition = selectedTab != null ? selectedTab.getPosition() : 0;
        removeTabView(position);

        // tabs.remove throws for an out-of-range position, but only after removeTabView has
        // already run.
        final Tab removedTab = tabs.remove(position);
        if (removedTab != null) {
            removedTab.parent = null;
            removedTab.view = null;
            removedTab.tag = null;
            removedTab.icon = null;
            removedTab.id = View.NO_ID;
            removedTab.text = null;
            removedTab.contentDescription = null;
            removedTab.position = Tab.INVALID_POSITION;
            removedTab.customView = null;
            TAB_POOL.release(removedTab);
        }

        final int newTabCount = tabs.size();
        for (int i = position; i < newTabCount; i++) {
            tabs.get(i).position = i;
        }

        // A removed selected tab hands selection to its left neighbour, or to the new first tab
        // when it was at 0. Removing tab 2 of five selects old tab 1, and removing the only tab
        // selects null.
        if (selectedTabPosition == position) {
            selectTab(tabs.isEmpty() ? null : tabs.get(Math.max(0, position - 1)));
        }
    }

    /**
     * The stored action, label and command are applied by
     * TabView.onInitializeAccessibilityNodeInfo to unselected tabs only, and only when a label or
     * command is present.
     */
    public void replaceVTabLayoutAccessibilityAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat action,
            CharSequence label, AccessibilityViewCommand command) {
        this.accessibilityAction = action;
        this.accessibilityLabel = label;
        this.accessibilityCommand = command;
    }

    public final void updateHoverTargetsPosition() {
        if (VDeviceUtils.isPad() && hoverEffect != null) {
            hoverEffect.updateTargetsPosition(indicator);
        }
    }

    public void selectTab(Tab tab) {
        selectTab(tab, true);
    }

    /**
     * Reselecting the current tab notifies onTabReselected and re-animates to it. A new tab either
     * jumps (nothing selected before) or animates, and is marked on its view before listeners run.
     * selectedTab is assigned before listeners run, onTabUnselected comes before onTabSelected,
     * and listeners are called from last registered to first.
     */
    public void selectTab(Tab tab, boolean updateIndicator) {
        final Tab currentTab = selectedTab;
        if (currentTab == tab) {
            if (currentTab != null) {
                for (int i = selectedListeners.size() - 1; i >= 0; i--) {
                    selectedListeners.get(i).onTabReselected(tab);
                }
                animateToTab(tab.getPosition());
            }
        } else {
            // Selecting null yields INVALID_POSITION, which animateToTab ignores, so only
            // onTabUnselected listeners are notified.
            final int newPosition = tab != null ? tab.getPosition() : Tab.INVALID_POSITION;
            if (updateIndicator) {
                if ((currentTab == null || currentTab.getPosition() == Tab.INVALID_POSITION)
                        && newPosition != Tab.INVALID_POSITION) {
                    // 之前没有选中tab时直接跳到新位置
                    setScrollPosition(newPosition, 0f, true);
                } else {
                    animateToTab(newPosition);
                }
                if (newPosition != Tab.INVALID_POSITION) {
                    setSelectedTabView(newPosition);
                }
            }
            selectedTab = tab;
            if (currentTab != null) {
                for (int i = selectedListeners.size() - 1; i >= 0; i--) {
                    selectedListeners.get(i).onTabUnselected(currentTab);
                }
            }
            if (tab != null) {
                for (int i = selectedListeners.size() - 1; i >= 0; i--) {
                    selectedListeners.get(i).onTabSelected(tab);
                }
            }
        }
    }

    /**
     * 设置Tab内容距离容器结尾的像素
     *
     * @param insetPixels 距离结尾的像素
     */
    public void setContentInsetEnd(int insetPixels) {
        // Example: inset 40 with tab end padding 16 gives strip end padding 24 in scrollable modes
        // and 0 in fixed mode; the strip's start padding is kept.
        contentInsetEnd = insetPixels;
        int paddingEnd;
        if (tabMode == MODE_SCROLLABLE || tabMode == MODE_AUTO) {
            paddingEnd = Math.max(0, insetPixels - getTabPaddingEnd());
        } else {
            paddingEnd = 0;
        }
        ViewCompat.setPaddingRelative(indicator, indicator.getPaddingStart(), 0, paddingEnd, 0);
    }

    /**
     * 设置默认高度
     *
     * @param pxHeight 默认高度值
     */
    public void setDefaultHeight(int pxHeight) {
        defaultHeight = pxHeight;
    }

    @Override
    public void setElevation(float elevation) {
        super.setElevation(elevation);
    }

    /**
     * Only layout style 10 stores the hover effect and builds targets at once; for other styles
     * the call is ignored.
     */
    public void setHoverEffect(HoverEffect hoverEffect) {
        if (10 == layoutStyle) {
            this.hoverEffect = hoverEffect;
            buildHoverEffect();
        }
    }

    /**
     * 指定tab的标签是否与图标并排显示
     *
     * @param inline {@code true} if this layout should have the labels inline with any icons
     */
    public void setInlineLabel(boolean inline) {
        // Switches every tab between a horizontal and a vertical arrangement. Only tabs without
        // secondary views are rebound, and updateTabLayout then reapplies width rules and padding.
        if (inlineLabel != inline) {
            inlineLabel = inline;
            for (int i = 0; i < indicator.getChildCount(); i++) {
                View child = indicator.getChildAt(i);
                if (child instanceof TabView) {
                    TabView tabView = ((TabView) child);
                    tabView.setOrientation(inlineLabel ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
                    if (tabView.secondaryTextView == null && tabView.secondaryIconView == null) {
                        tabView.bindContent(tabView.textView, tabView.iconView);
                    }
                }
            }
            updateTabLayout();
        }
    }

    public void setInlineLabelResource(int inlineResourceId) {
        setInlineLabel(getResources().getBoolean(inlineResourceId));
    }

    @Deprecated
    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        setOnTabSelectedListener((BaseOnTabSelectedListener) listener);
    }

    /**
     * 用 {@link BaseOnTabSelectedListener}替换之前通过此方法设置的监听器
     *
     * @param listener listener 新增的 {@link BaseOnTabSelectedListener}.
     */
    @Deprecated
    public void setOnTabSelectedListener(BaseOnTabSelectedListener listener) {
        // Replaces only the listener set through this method, while listeners added with
        // addOnTabSelectedListener stay registered.
        if (selectedListener != null) {
            removeOnTabSelectedListener(selectedListener);
        }
        selectedListener = listener;
        if (listener != null) {
            addOnTabSelectedListener(listener);
        }
    }

    /**
     * Sets an animator listener to be called when the scroll animation is active
     *
     * @param listener Listener that will get notified of animation events.
     */
    public void setScrollAnimatorListener(Animator.AnimatorListener listener) {
        // Creating the animator first lets a listener be attached before any scroll animation has
        // run.
        ensureScrollAnimator();
        scrollAnimator.addListener(listener);
    }

    public void setScrollPosition(int position, float positionOffset, boolean updateText) {
        setScrollPosition(position, positionOffset, updateText, true);
    }

    /**
     * Positions the indicator and scroll for a fractional page position. Math.round decides which
     * tab counts as current: 1 + 0.49 gives 1 and 1 + 0.5 gives 2, and that index must be a real
     * child or nothing happens.
     */
    public void setScrollPosition(int position, float positionOffset, boolean updateText,
            boolean updateIndicatorPosition) {
        final int roundedPosition = Math.round(position + positionOffset);
        if (roundedPosition < 0 || roundedPosition >= indicator.getChildCount()) {
            return;
        }

        // Set the indicator position, if enabled
        if (updateIndicatorPosition) {
            ValueAnimator indicatorAnimator = indicator.indicatorAnimator;
            // A drag overrides any running selection animation so the indicator follows the finger
            // directly.
            if (indicatorAnimator != null && indicatorAnimator.isRunning()) {
                indicator.indicatorAnimator.cancel();
            }
            indicator.selectedPosition = position;
            indicator.selectionOffset = positionOffset;
            View selectedView = indicator.getChildAt(position);
            View nextView = indicator.getChildAt(indicator.selectedPosition + 1);
            float fraction = indicator.selectionOffset;
            // Bounds lerp from the current tab toward the next one. Unmeasured tabs hide the
            // indicator with left and right set to -1, a zero width that draw skips.
            if (selectedView != null && selectedView.getWidth() > 0) {
                float ratio = mSelectSize / mNormalSize;
                RectF startBounds = VTabIndicatorInterpolatorInternal.calculateIndicatorBounds(this, selectedView, ratio);
                RectF endBounds = VTabIndicatorInterpolatorInternal.calculateIndicatorBounds(this, nextView, ratio);
                selectedIndicator.setBounds(
                        VAnimationUtils.lerp((int) startBounds.left, (int) endBounds.left, fraction),
                        selectedIndicator.getBounds().top,
                        VAnimationUtils.lerp((int) startBounds.right, (int) endBounds.right, fraction),
                        selectedIndicator.getBounds().bottom);
                updateTextScales(this, selectedView, nextView, fraction);
                updateTabColors(this, selectedView, nextView, fraction);
            } else {
                selectedIndicator.setBounds(-1, selectedIndicator.getBounds().top, -1,
                        selectedIndicator.getBounds().bottom);
            }
            ViewCompat.postInvalidateOnAnimation(indicator);
        }

        // Now update the scroll position, canceling any running animation
        if (scrollAnimator != null && scrollAnimator.isRunning()) {
            scrollAnimator.cancel();
        }
        // A negative position can pass the rounding check (-1 + 0.6 rounds to 0), and then
        // scrolling goes to 0.
        scrollTo(position < 0 ? 0 : calculateScrollXForTab(position, positionOffset), 0);

        // 更新选中的tab
        if (updateText) {
            setSelectedTabView(roundedPosition);
        }
    }

    /**
     * 设置指示器的Drawable
     *
     * @param drawable 指示器
     */
    public void setSelectedTabIndicator(Drawable drawable) {
        // The same drawable is a no-op, and null becomes an empty GradientDrawable. The strip
        // receives the stored height, or the drawable's intrinsic height when none is set.
        if (selectedIndicator != drawable) {
            if (drawable == null) {
                drawable = new GradientDrawable();
            }
            selectedIndicator = drawable;
            int height = selectedIndicatorHeight;
            if (height == INVALID_WIDTH) {
                height = selectedIndicator.getIntrinsicHeight();
            }
            indicator.setIndicatorHeight(height);
        }
    }

    /**
     * 设置指示器的Drawable
     *
     * @param tabSelectedIndicatorResourceId 资源ID，为0时使用默认指示器
     */
    public void setSelectedTabIndicator(int tabSelectedIndicatorResourceId) {
        if (tabSelectedIndicatorResourceId != 0) {
            setSelectedTabIndicator(VResUtils.getDrawable(getContext(), tabSelectedIndicatorResourceId));
        } else {
            setSelectedTabIndicator(null);
        }
    }

    /**
     * 设置指示器颜色
     *
     * @param color 颜色，为0时不着色
     */
    public void setSelectedTabIndicatorColor(int color) {
        // The colour is read on every draw; updateTabViews(false) only updates tab widths and
        // marks the strip pending without requesting child layouts.
        this.selectedIndicatorColor = color;
        updateTabViews(false);
    }

    /**
     * 设置选中的指示器的Gravity
     * @param indicatorGravity 使用 {@link #INDICATOR_GRAVITY_BOTTOM}, {@link #INDICATOR_GRAVITY_CENTER},
     *                         {@link #INDICATOR_GRAVITY_TOP} 或 {@link #INDICATOR_GRAVITY_STRETCH}.
     */
    public void setSelectedTabIndicatorGravity(int indicatorGravity) {
        // Redraws only when the value changes; draw reads the gravity fresh each time.
        if (this.indicatorGravity != indicatorGravity) {
            this.indicatorGravity = indicatorGravity;
            ViewCompat.postInvalidateOnAnimation(indicator);
        }
    }

    /**
     * 设置选中的指示器高度
     *
     * @param indicatorHeight 选中的指示器高度
     */
    @Deprecated
    public void setSelectedTabIndicatorHeight(int indicatorHeight) {
        // Unlike setSelectedTabIndicator, -1 is not turned into the intrinsic height here.
        this.selectedIndicatorHeight = indicatorHeight;
        indicator.setIndicatorHeight(indicatorHeight);
    }

    /**
     * Only affects tabs built by the next populateFromPagerAdapter; existing tabs are untouched.
     */
    public void setTabConfigurationStrategy(VTabLayoutInternal.TabConfigurationStrategy strategy) {
        requestedTabConfigurationStrategy = strategy;
    }

    /**
     * 设置Tab的排列方式
     *
     * @param gravity {@link #GRAVITY_CENTER}, {@link #GRAVITY_FILL} 或 {@link #GRAVITY_START}.
     */
    public void setTabGravity(int gravity) {
        if (tabGravity != gravity) {
            tabGravity = gravity;
            updateTabLayout();
        }
    }

    /**
     * 设置Tab图标的着色
     *
     * @param tintList 颜色资源之一 {@link ColorStateList}.
     */
    public void setTabIconTint(ColorStateList tintList) {
        if (tabIconTint != tintList) {
            tabIconTint = tintList;
            updateAllTabViews();
        }
    }

    /**
     * 设置Tab图标的着色
     *
     * @param tabIconTintResourceId 图标的颜色资源
     */
    public void setTabIconTintResource(int tabIconTintResourceId) {
        setTabIconTint(VResUtils.getColorStateList(getContext(), tabIconTintResourceId));
    }

    /**
     * 选中的指示器动画的动画类型。
     *
     * @param indicatorAnimationMode The indicator animation type. Accepted values are
     *     {@link #INDICATOR_ANIMATION_MODE_LINEAR} or {@link #INDICATOR_ANIMATION_MODE_ELASTIC}.
     */
    public void setTabIndicatorAnimationMode(int indicatorAnimationMode) {
        // LINEAR and ELASTIC each get a fresh interpolator instance; any other value throws.
        this.indicatorAnimationMode = indicatorAnimationMode;
        switch (indicatorAnimationMode) {
            case INDICATOR_ANIMATION_MODE_LINEAR:
                indicatorInterpolator = new VTabIndicatorInterpolatorInternal();
                break;
            case INDICATOR_ANIMATION_MODE_ELASTIC:
                indicatorInterpolator = new VElasticTabIndicatorInterpolatorInternal();
                break;
            default:
                throw new IllegalArgumentException(indicatorAnimationMode + " is not a valid TabIndicatorAnimationMode");
        }
    }

    /**
     * 设置tab的指示器是否与tab等宽
     */
    public void setTabIndicatorFullWidth(boolean tabIndicatorFullWidth) {
        // Recomputes the bounds for the current selection right away so the width change shows
        // without waiting for a layout.
        this.tabIndicatorFullWidth = tabIndicatorFullWidth;
        indicator.updateIndicatorBounds();
        ViewCompat.postInvalidateOnAnimation(indicator);
    }

    public void setTabLayoutPaddingEnd(int paddingEnd) {
        // Also becomes the floor that updateTabLayout uses for the strip's end padding in
        // scrollable modes.
        this.mContentInsetEnd = paddingEnd;
        ViewCompat.setPaddingRelative(indicator, indicator.getPaddingStart(), 0, paddingEnd, 0);
    }

    /**
     * Takes effect on the next measure; 0 or less lets onMeasure derive the maximum from the
     * available width.
     */
    public void setTabMaxWidth(int maxWidth) {
        this.requestedTabMaxWidth = maxWidth;
    }

    /**
     * 设置Tab的显示模式
     *
     * @param mode {@link #MODE_SCROLLABLE}, {@link #MODE_FIXED} 或 {@link #MODE_AUTO}.
     */
    public void setTabMode(int mode) {
        // Entering fixed mode clears the automatic-switch flags, so TabView.onLayout will not
        // switch back on its own.
        if (mode != tabMode) {
            if (mode == MODE_FIXED) {
                restoreFixedMode = false;
                autoScrollable = false;
            }
            tabMode = mode;
            updateTabLayout();
        }
    }

    /**
     * 设置Tab的内边距
     */
    public void setTabPaddingBottom(int paddingBottom) {
        // Zeroes this side's value in the helper's padding for the current mode before storing the
        // field, then reapplies padding to every tab; the other mode's stored value is kept.
        if (paddingBottom != tabPaddingBottom) {
            TabLayoutAttrHelper.PaddingVal paddingVal = paddingHelper.tabLayout.getTabMode() == MODE_SCROLLABLE
                    ? paddingHelper.scrollablePadding : paddingHelper.fixedPadding;
            if (paddingVal != null) {
                paddingVal.values[3] = 0;
            }
            tabPaddingBottom = paddingBottom;
            for (Tab tab : tabs) {
                applyTabPadding(tab);
            }
        }
    }

    /**
     * 设置Tab的内边距
     */
    public void setTabPaddingEnd(int paddingEnd) {
        if (paddingEnd != tabPaddingEnd) {
            TabLayoutAttrHelper.PaddingVal paddingVal = paddingHelper.tabLayout.getTabMode() == MODE_SCROLLABLE
                    ? paddingHelper.scrollablePadding : paddingHelper.fixedPadding;
            if (paddingVal != null) {
                paddingVal.values[2] = 0;
            }
            tabPaddingEnd = paddingEnd;
            for (Tab tab : tabs) {
                applyTabPadding(tab);
            }
        }
    }

    /**
     * 设置Tab的内边距
     */
    public void setTabPaddingStart(int paddingStart) {
        if (paddingStart != tabPaddingStart) {
            TabLayoutAttrHelper.PaddingVal paddingVal = paddingHelper.tabLayout.getTabMode() == MODE_SCROLLABLE
                    ? paddingHelper.scrollablePadding : paddingHelper.fixedPadding;
            if (paddingVal != null) {
                paddingVal.values[0] = 0;
            }
            tabPaddingStart = paddingStart;
            for (Tab tab : tabs) {
                applyTabPadding(tab);
            }
        }
    }

    /**
     * 设置Tab的内边距
     */
    public void setTabPaddingTop(int paddingTop) {
        if (paddingTop != tabPaddingTop) {
            TabLayoutAttrHelper.PaddingVal paddingVal = paddingHelper.tabLayout.getTabMode() == MODE_SCROLLABLE
                    ? paddingHelper.scrollablePadding : paddingHelper.fixedPadding;
            if (paddingVal != null) {
                paddingVal.values[1] = 0;
            }
            tabPaddingTop = paddingTop;
            for (Tab tab : tabs) {
                applyTabPadding(tab);
            }
        }
    }

    /**
     * 设置Tab的Ripple颜色
     *
     * @param color ColorStateList
     */
    public void setTabRippleColor(ColorStateList color) {
        // Every TabView rebuilds its ripple background from the new colour.
        if (tabRippleColor != color) {
            tabRippleColor = color;
            for (int i = 0; i < indicator.getChildCount(); i++) {
                View child = indicator.getChildAt(i);
                if (child instanceof TabView) {
                    ((TabView) child).applyRippleBackground(getContext());
                }
            }
        }
    }

    /**
     * 设置Tab的Ripple颜色
     *
     * @param tabRippleColorResourceId 颜色资源
     */
    public void setTabRippleColorResource(int tabRippleColorResourceId) {
        setTabRippleColor(VResUtils.getColorStateList(getContext(), tabRippleColorResourceId));
    }

    /**
     * 设置TabLayout中所有Tab的文字颜色
     *
     * @param textColor 颜色 ColorStateList
     */
    public void setTabTextColors(ColorStateList textColor) {
        // Identity comparison, so an equal but new list still refreshes every tab view.
        if (tabTextColors != textColor) {
            tabTextColors = textColor;
            updateAllTabViews();
        }
    }

    /**
     * 设置TabLayout中所有Tab的文字颜色
     *
     * @param normalColor 默认状态的颜色
     * @param selectedColor 选中时的颜色
     */
    public void setTabTextColors(int normalColor, int selectedColor) {
        setTabTextColors(createColorStateList(normalColor, selectedColor));
    }

    /**
     * Stores the size and rebuilds every tab view through updateViews.
     */
    public void setTabTextSize(float textSize) {
        if (tabTextSize != textSize) {
            tabTextSize = textSize;
            updateAllTabViews();
        }
    }

    /**
     * 从给定的{@link PagerAdapter}来填充tabs
     * @deprecated 使用此方法 {@link #setupWithViewPager(ViewPager)}
     */
    @Deprecated
    public void setTabsFromPagerAdapter(final PagerAdapter adapter) {
        // Fills tabs from the adapter without registering a data observer, so later adapter
        // changes are not mirrored.
        setPagerAdapter(adapter, false);
    }

    /**
     * 设置Ripple效果是否无边界
     *
     * @param unboundedRipple Ripple效果,默认false
     */
    public void setUnboundedRipple(boolean unboundedRipple) {
        // Changing it rebuilds every tab's ripple, since unbounded ripples are built without
        // content or mask layers.
        if (this.unboundedRipple != unboundedRipple) {
            this.unboundedRipple = unboundedRipple;
            for (int i = 0; i < indicator.getChildCount(); i++) {
                View child = indicator.getChildAt(i);
                if (child instanceof TabView) {
                    ((TabView) child).applyRippleBackground(getContext());
                }
            }
        }
    }

    /**
     * 设置Ripple效果是否无边界
     *
     * @param unboundedRippleResourceId Ripple效果,默认false
     */
    public void setUnboundedRippleResource(int unboundedRippleResourceId) {
        setUnboundedRipple(getResources().getBoolean(unboundedRippleResourceId));
    }

    public void setupWithViewPager(ViewPager viewPager) {
        setupWithViewPager(viewPager, true);
    }

    public void setupWithViewPager(ViewPager viewPager, boolean autoRefresh) {
        setupWithViewPager(viewPager, autoRefresh, false);
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        // Only delay the pressed state if the tabs can scroll
        return getTabScrollRange() > 0;
    }

    /**
     * 根据当前 {@link PagerAdapter} 重新生成所有tab
     */
    public final void populateFromPagerAdapter() {
        // Rebuilds every tab from the adapter: all tabs are cleared, one unselected tab is added
        // per page, and then the pager's current item is selected. After the clear nothing is
        // selected (-1), so a current item of 0 always gets selected.
        removeAllTabs();
        if (pagerAdapter != null) {
            final int adapterCount = pagerAdapter.getCount();
            for (int i = 0; i < adapterCount; i++) {
                // Without a strategy, each tab takes the page title; with one, the strategy
                // configures a blank tab.
                if (requestedTabConfigurationStrategy == null) {
                    addTab(newTab().setText(pagerAdapter.getPageTitle(i)), false);
                } else {
                    VTabLayoutInternal.Tab tab = newTab();
                    requestedTabConfigurationStrategy.onConfigureTab(tab, i);
                    addTab(tab, false);
                }
            }

            // 确保反映ViewPager的当前项目
            if (viewPager != null && adapterCount > 0) {
                final int curItem = viewPager.getCurrentItem();
                if (curItem != getSelectedTabPosition() && curItem < getTabCount()) {
                    // Animates only when animateOnSelect allows it; otherwise the jump path is
                    // taken.
                    selectTab(getTabAt(curItem), animateOnSelect);
                }
            }
        }
    }

    /**
     * Detaches the tab from its view, clears the selected state and returns the view to the pool.
     * A full pool simply drops the view.
     */
    public final void removeTabView(int position) {
        TabView tabView = (TabView) indicator.getChildAt(position);
        indicator.removeViewAt(position);
        if (tabView != null) {
            tabView.setTab(null);
            tabView.setSelected(false);
            tabViewPool.release(tabView);
        }
        requestLayout();
    }

    /**
     * Applies min width and the fixed-fill or wrap-content width rule to every child.
     * layoutPending makes the next outer onLayout request a strip layout.
     */
    public void updateTabViews(boolean requestLayout) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            View child = indicator.getChildAt(i);
            child.setMinimumWidth(getTabMinWidth());
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) child.getLayoutParams();
            if (tabMode == MODE_FIXED && tabGravity == GRAVITY_FILL) {
                layoutParams.width = 0;
                layoutParams.weight = 1;
            } else {
                layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                layoutParams.weight = 0;
            }
            if (requestLayout) {
                child.requestLayout();
            }
        }
        indicator.layoutPending = true;
    }

    /**
     * Records only real changes, so previousScrollState always holds the last different state
     * rather than a repeat of the current one.
     */
    public void updateViewPageScrollState(int newState) {
        if (scrollState != newState) {
            previousScrollState = scrollState;
            scrollState = newState;
        }
    }

    /**
     * Unregisters from the previous adapter, registers on the new one only when addObserver is
     * true (reusing one observer), and always repopulates. A null adapter just removes every tab.
     */
    public final void setPagerAdapter(final PagerAdapter adapter, final boolean addObserver) {
        if (pagerAdapter != null && adapterObserver != null) {
            // 如果已经有了adapter和观测器，解注册
            pagerAdapter.unregisterDataSetObserver(adapterObserver);
        }

        pagerAdapter = adapter;

        if (addObserver && adapter != null) {
            // Register our observer on the new adapter
            if (adapterObserver == null) {
                adapterObserver = new PagerAdapterObserver();
            }
            adapter.registerDataSetObserver(adapterObserver);
        }

        // 最后更新所有的内容
        populateFromPagerAdapter();
    }

    /**
     * Detaches from the old pager and removes the tab listener that drove it before linking the
     * new one. The page listener is reused with its states reset to idle, adapter changes are
     * followed with the same autoRefresh choice, and the indicator jumps to the pager's current
     * page.
     */
    public final void setupWithViewPager(ViewPager viewPager, boolean autoRefresh, boolean implicitSetup) {
        if (this.viewPager != null) {
            // 移除旧ViewPager上的监听
            if (pageChangeListener != null) {
                this.viewPager.removeOnPageChangeListener(pageChangeListener);
            }
            if (adapterChangeListener != null) {
                this.viewPager.removeOnAdapterChangeListener(adapterChangeListener);
            }
        }
        if (currentVpSelectedListener != null) {
            removeOnTabSelectedListener((BaseOnTabSelectedListener) currentVpSelectedListener);
            currentVpSelectedListener = null;
        }
        if (viewPager != null) {
            this.viewPager = viewPager;
            if (pageChangeListener == null) {
                pageChangeListener = new TabLayoutOnPageChangeListener(this);
            }
            pageChangeListener.scrollState = ViewPager.SCROLL_STATE_IDLE;
            pageChangeListener.previousScrollState = ViewPager.SCROLL_STATE_IDLE;
            viewPager.addOnPageChangeListener(pageChangeListener);
            currentVpSelectedListener = new ViewPagerOnTabSelectedListener(viewPager);
            addOnTabSelectedListener((BaseOnTabSelectedListener) currentVpSelectedListener);
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter != null) {
                setPagerAdapter(adapter, autoRefresh);
            }
            if (adapterChangeListener == null) {
                adapterChangeListener = new AdapterChangeListener();
            }
            adapterChangeListener.mAutoRefresh = autoRefresh;
            viewPager.addOnAdapterChangeListener(adapterChangeListener);
            setScrollPosition(viewPager.getCurrentItem(), 0.0F, true);
        } else {
            // Unlinking also removes all tabs through setPagerAdapter(null, false).
            this.viewPager = null;
            setPagerAdapter(null, false);
        }
        // Records whether the link was automatic, which decides whether detaching from the window
        // undoes it.
        linkedToPager = implicitSetup;
    }

    public final void updateAllTabViews() {
        for (int i = 0; i < tabs.size(); i++) {
            VTabLayoutInternal.Tab tab = tabs.get(i);
            tab.updateView();
        }
    }

    /**
     * Each side goes through the padding helper, so the result depends on the current mode.
     */
    public final void applyTabPadding(Tab tab) {
        ViewCompat.setPaddingRelative(tab.view, getTabPaddingStart(), getTabPaddingTop(), getTabPaddingEnd(),
                getTabPaddingBottom());
    }

    /**
     * A tab in this layout. Instances can be created via
     * {@link VTabLayoutInternal#newTab()}.
     */
    public static class Tab {
        /**
         * Sentinel for a tab that is not in any layout; selection code treats it as "nothing
         * selected".
         */
        public static final int INVALID_POSITION = -1;

        public Object tag;
        public Drawable icon;
        // Private, so that Kotlin's tab.text goes through setText(), which updates the tab's view.
        private CharSequence text;
        public CharSequence contentDescription;
        public View customView;
        /**
         * Set on both the new and the old tab by onPageSelected when a drag settles onto another
         * page.
         */
        public boolean skipAnimator;
        public VTabLayoutInternal parent;
        public VTabLayoutInternal.TabView view;
        /**
         * Kept in step with the list index by addTab and removeTabAt; reset to -1 when the tab is
         * released.
         */
        public int position = INVALID_POSITION;
        @LabelVisibility
        public int labelVisibility = TAB_LABEL_VISIBILITY_LABELED;
        public int id = View.NO_ID;

        /**
         * 更新选项卡视图
         */
        public final void updateView() {
            if (view != null) {
                view.updateViews();
            }
        }

        /**
         * 返回TabView关联的可访问性描述。
         */
        public CharSequence getContentDescription() {
            // Reads the view's description, not the field, so it is null while the tab has no
            // view.
            return view == null ? null : view.getContentDescription();
        }

        /**
         * 返回自定义视图
         *
         * @see #setCustomView(View)
         */
        public View getCustomView() {
            return customView;
        }

        public Drawable getIcon() {
            return icon;
        }

        /**
         * 返回这个tab的ID。
         *
         * @see #setId(int)
         */
        public int getId() {
            return id;
        }

        /**
         * 返回tab的位置
         */
        public int getPosition() {
            return position;
        }

        public boolean getSkipAnimator() {
            return skipAnimator;
        }

        /**
         * 返回此标签的标签可见性模式
         */
        @LabelVisibility
        public int getTabLabelVisibility() {
            return labelVisibility;
        }

        /**
         * 与此tab关联的对象。
         */
        public Object getTag() {
            return tag;
        }

        /**
         * 返回tab的文字
         */
        public CharSequence getText() {
            return text;
        }

        /**
         * 如果tab被选中，则返回 {@code true}，否则为{@code false}。
         */
        public boolean isSelected() {
            // A detached tab throws. A tab in a layout with nothing selected returns false even at
            // position -1.
            if (parent == null) {
                throw new IllegalArgumentException("Tab not attached to a TabLayout");
            }
            int selectedPosition = parent.getSelectedTabPosition();
            return selectedPosition != INVALID_POSITION && selectedPosition == this.position;
        }

        /**
         * 选择此标签。
         * 等同于调用 {@link VTabLayoutInternal#selectTab(VTabLayoutInternal.Tab)}
         * @see #isSelected()
         */
        public void select() {
            if (parent == null) {
                throw new IllegalArgumentException("Tab not attached to a TabLayout");
            }
            parent.selectTab(this);
        }

        /**
         * 通过字符串资源设置tab的辅助描述
         */
        public VTabLayoutInternal.Tab setContentDescription(int contentDesc) {
            if (parent == null) {
                throw new IllegalArgumentException("Tab not attached to a TabLayout");
            }
            return setContentDescription(parent.getResources().getText(contentDesc));
        }

        /**
         * 设置tab的辅助描述，用于替代tab文字
         */
        public VTabLayoutInternal.Tab setContentDescription(CharSequence contentDesc) {
            // updateViews copies a non-empty description onto the view; an empty one leaves the
            // view's previous description.
            contentDescription = contentDesc;
            updateView();
            return this;
        }

        /**
         * 设置此标签的自定义视图
         * @param view The tab自定义View
         */
        public VTabLayoutInternal.Tab setCustomView(View view) {
            customView = view;
            updateView();
            return this;
        }

        /**
         * 从布局资源设置此标签的自定义视图
         * @param resId A layout resource to inflate and add as a custom view
         */
        public VTabLayoutInternal.Tab setCustomView(int resId) {
            // Inflates with the tab's view as the parent for layout params without attaching, so
            // the tab must already have a view from newTab.
            return setCustomView(LayoutInflater.from(view.getContext()).inflate(resId, view, false));
        }

        /**
         * 设置标签的图标
         *
         * @param icon Drawable for this tab
         */
        public VTabLayoutInternal.Tab setIcon(Drawable icon) {
            // Icons change tab widths, which the equal-width pass in CENTER and AUTO depends on,
            // so the tab views are re-laid out.
            this.icon = icon;
            if (parent.tabGravity == GRAVITY_CENTER || parent.tabMode == MODE_AUTO) {
                parent.updateTabViews(true);
            }
            updateView();
            return this;
        }

        /**
         * 设置标签的图标
         *
         * @param resId A resource ID referring to the icon that should be displayed for this tab
         */
        public VTabLayoutInternal.Tab setIcon(int resId) {
            if (parent == null) {
                throw new IllegalArgumentException("Tab not attached to a TabLayout");
            }
            return setIcon(VResUtils.getDrawable(parent.getContext(), resId));
        }

        /**
         * 设置tab的ID，之后可以通过 {@link View#findViewById(int)}找到tab的View。
         *
         * @param id A unique tab ID used to find the tab View
         */
        public VTabLayoutInternal.Tab setId(int id) {
            this.id = id;
            if (view != null) {
                view.setId(id);
            }
            return this;
        }

        /**
         * 设置此标签自定义视图的布局方向。
         *
         * @see View#setLayoutDirection(int)
         */
        public void setLayoutDirection(int layoutDirection) {
            // Only a custom view is affected; default text and icon follow the TabView, which
            // newTab sets to the layout's direction.
            if (customView != null) {
                customView.setLayoutDirection(layoutDirection);
            }
        }

        public void setSkipAnimator(boolean skipAnimator) {
            this.skipAnimator = skipAnimator;
        }

        /**
         * 设置此标签的标签可见性模式。
         * {@link #TAB_LABEL_VISIBILITY_UNLABELED} 或 {@link #TAB_LABEL_VISIBILITY_LABELED},
         */
        public VTabLayoutInternal.Tab setTabLabelVisibility(@LabelVisibility int mode) {
            this.labelVisibility = mode;
            if (parent.tabGravity == GRAVITY_CENTER || parent.tabMode == MODE_AUTO) {
                parent.updateTabViews(true);
            }
            updateView();
            return this;
        }

        /**
         * 设置一个和tab关联的Object， 你可以由此标识tab
         *
         * @param tag Object tab的Object
         * @return 用于链接
         */
        public VTabLayoutInternal.Tab setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        /**
         * 为标签设置文字
         *
         * @param text The text to display as a label for this tab.
         */
        public VTabLayoutInternal.Tab setText(CharSequence text) {
            // The text becomes the view's description only while no explicit description exists
            // and the text is non-empty; this needs the tab's view.
            if (TextUtils.isEmpty(contentDescription) && !TextUtils.isEmpty(text)) {
                view.setContentDescription(text);
            }
            this.text = text;
            updateView();
            return this;
        }

        /**
         * 为标签设置文字的字符串资源ID {@link #setText(CharSequence)}.
         *
         * @param resId A resource ID referring to the text that should be displayed as the label
         *              for this tab
         */
        public VTabLayoutInternal.Tab setText(int resId) {
            if (parent == null) {
                throw new IllegalArgumentException("Tab not attached to a TabLayout");
            }
            return setText(parent.getResources().getText(resId));
        }
    }

    /**
     * Holds the TabViews side by side, tracks the index the indicator belongs to, and animates and
     * paints the shared indicator drawable behind the tabs.
     */
    public class SlidingTabIndicator extends LinearLayout {
        public ValueAnimator indicatorAnimator;
        // 页面偏移量
        public float selectionOffset;
        /**
         * Indicator edges recorded at the last start, end or cancel; they are the start point of
         * the next animation.
         */
        public int indicatorLeft = 0;
        public int indicatorRight = 0;
        /**
         * True from the start of an animation until it ends or is cancelled; it keeps onLayout
         * from snapping the indicator mid-animation.
         */
        public boolean animating = false;
        public int selectedPosition = -1;
        public boolean layoutPending = false;

        public SlidingTabIndicator(Context context) {
            super(context);
            // A LinearLayout without a background is skipped by its parent's draw path, so the
            // overridden draw would never paint the indicator.
            setWillNotDraw(false);
        }

        /**
         * Snaps the indicator to the tab at selectedPosition, keeping its current top and bottom.
         */
        public final void updateIndicatorBounds() {
            final View currentView = getChildAt(selectedPosition);
            RectF bounds = VTabIndicatorInterpolatorInternal.calculateIndicatorBounds(VTabLayoutInternal.this,
                    currentView, -1.0F);
            selectedIndicator.setBounds((int) bounds.left, selectedIndicator.getBounds().top, (int) bounds.right,
                    selectedIndicator.getBounds().bottom);
        }

        /**
         * Stores the height as bounds from 0 to height; draw later reads that height and rewrites
         * the vertical bounds.
         */
        public final void setIndicatorHeight(int height) {
            Rect rect = selectedIndicator.getBounds();
            selectedIndicator.setBounds(rect.left, 0, rect.right, height);
            this.requestLayout();
        }

        /**
         * 记录指示器当前的左右边界，作为下次动画的起点
         */
        public final void recordIndicatorBounds() {
            // Called at start, end and cancel, so an interrupted animation leaves its last drawn
            // position as the next start.
            if (selectedIndicator != null && (indicatorLeft != selectedIndicator.getBounds().left
                    || indicatorRight != selectedIndicator.getBounds().right)) {
                indicatorLeft = selectedIndicator.getBounds().left;
                indicatorRight = selectedIndicator.getBounds().right;
            }
        }

        /**
         * 将指示器动画到指定位置
         *
         * @param recreateAnimation 是否新建动画，否则只替换正在运行动画的更新监听
         * @param position          目标位置
         * @param duration          动画持续时间
         */
        public final void animateIndicatorToPosition(boolean recreateAnimation, final int position, int duration) {
            // startTab is captured at call time, before onAnimationStart moves selectedPosition.
            // With no target view, the indicator snaps to the current selection.
            final View startTab = getChildAt(selectedPosition);
            final View endTab = getChildAt(position);

            if (endTab == null) {
                // 没有终点时直接更新指示器
                updateIndicatorBounds();
                return;
            }

            ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    final float fraction = valueAnimator.getAnimatedFraction();
                    if (startTab != null && startTab.getWidth() > 0) {
                        int startLeft = indicatorLeft;
                        int startRight = indicatorRight;
                        // End bounds are recomputed every frame, so a relayout during the
                        // animation still lands on the tab's current place.
                        RectF endBounds = VTabIndicatorInterpolatorInternal.calculateIndicatorBounds(
                                VTabLayoutInternal.this, endTab, -1.0F);
                        selectedIndicator.setBounds(VAnimationUtils.lerp(startLeft, (int) endBounds.left, fraction),
                                selectedIndicator.getBounds().top,
                                VAnimationUtils.lerp(startRight, (int) endBounds.right, fraction),
                                selectedIndicator.getBounds().bottom);
                        updateTextScales(VTabLayoutInternal.this, startTab, endTab, fraction);
                        updateTabColors(VTabLayoutInternal.this, startTab, endTab, fraction);
                    } else {
                        selectedIndicator.setBounds(-1, selectedIndicator.getBounds().top, -1,
                                selectedIndicator.getBounds().bottom);
                    }
                    ViewCompat.postInvalidateOnAnimation(SlidingTabIndicator.this);
                }
            };

            // false rebinds the running animator to the new listener and keeps its timing;
            // onLayout uses this with a duration of -1 that is never applied.
            if (recreateAnimation) {
                ValueAnimator animator = new ValueAnimator();
                indicatorAnimator = animator;
                if (VRomVersionUtils.getMergedRomVersion(getContext()) >= 14.0f) {
                    animator.setInterpolator(scrollInterpolator);
                } else {
                    animator.setInterpolator(VAnimationUtils.FAST_OUT_SLOW_IN_INTERPOLATOR);
                }
                animator.setDuration(duration);
                animator.setFloatValues(0, 1);
                animator.addUpdateListener(updateListener);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        recordIndicatorBounds();
                        animating = false;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        selectedPosition = position;
                        recordIndicatorBounds();
                        animating = false;
                    }

                    // Moving selectedPosition at start lets a layout pass during the animation
                    // target the destination tab.
                    @Override
                    public void onAnimationStart(Animator animation) {
                        selectedPosition = position;
                    }
                });
                // 只在开始设置延迟
                if (VTabLayoutInternal.isCustomStyle) {
                    animator.setStartDelay(80L);
                    VTabLayoutInternal.isCustomStyle = false;
                }
                animating = true;
                recordIndicatorBounds();
                animator.start();
            } else {
                indicatorAnimator.removeAllUpdateListeners();
                indicatorAnimator.addUpdateListener(updateListener);
            }
        }

        @Override
        public void draw(Canvas canvas) {
            setCanvasNightMode(canvas);
            int indicatorHeight = selectedIndicator.getBounds().height();
            if (indicatorHeight < 0) {
                indicatorHeight = selectedIndicator.getIntrinsicHeight();
            }
            int top;
            int bottom;
            switch (indicatorGravity) {
                case INDICATOR_GRAVITY_BOTTOM:
                    top = VTabLayoutInternal.this.indicatorTop;
                    if (top != -1) {
                        bottom = indicatorHeight + top;
                    } else {
                        top = getHeight() - indicatorHeight;
                        bottom = getHeight();
                    }
                    break;
                case INDICATOR_GRAVITY_CENTER:
                    top = (getHeight() - indicatorHeight) / 2 + indicatorPadding;
                    bottom = (getHeight() + indicatorHeight) / 2 + indicatorPadding;
                    break;
                case INDICATOR_GRAVITY_TOP:
                    top = 0;
                    bottom = indicatorHeight;
                    break;
                case INDICATOR_GRAVITY_STRETCH:
                    top = 0;
                    bottom = getHeight();
                    break;
                default:
                    top = 0;
                    bottom = 0;
                    break;
            }
            // A hidden indicator has left and right both at -1, so its zero width skips painting.
            if (selectedIndicator.getBounds().width() > 0) {
                Rect bounds = selectedIndicator.getBounds();
                selectedIndicator.setBounds(bounds.left, top, bounds.right, bottom);
                Drawable indicatorDrawable = selectedIndicator;
                if (selectedIndicatorColor != 0) {
                    // Wrapping leaves the original drawable for setTintList(null) in the other
                    // branch and for later bounds updates.
                    indicatorDrawable = DrawableCompat.wrap(indicatorDrawable);
                    DrawableCompat.setTint(indicatorDrawable, selectedIndicatorColor);
                } else {
                    DrawableCompat.setTintList(indicatorDrawable, null);
                }
                indicatorDrawable.draw(canvas);
            }
            super.draw(canvas);
        }

        @Override
        public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
            layoutPending = false;
            super.onLayout(changed, left, top, right, bottom);

            if (indicatorAnimator != null && indicatorAnimator.isRunning()) {
                if (!suppressLayoutAnimation) {
                    // 动画过程中重新布局时，只替换更新监听
                    animateIndicatorToPosition(false, selectedPosition, -1);
                }
            } else if (scrollState == ViewPager.SCROLL_STATE_IDLE && !animating) {
                updateIndicatorBounds();
            }
        }

        @Override
        public final void onMeasure(final int origWidthMeasureSpec, final int origHeightMeasureSpec) {
            super.onMeasure(origWidthMeasureSpec, origHeightMeasureSpec);
            if (MeasureSpec.getMode(origWidthMeasureSpec) != MeasureSpec.EXACTLY) {
                return;
            }
            if (tabGravity == GRAVITY_CENTER || tabMode == MODE_AUTO) {
                int count = getChildCount();
                float middle = mSelectSize / mNormalSize;
                boolean needMultiply = Math.abs(middle - 1.0f) > 1e-06;

                // 获得最大宽度值，计入文字放大后的宽度
                int largestTabWidth = 0;
                for (int i = 0; i < count; i++) {
                    View child = getChildAt(i);
                    if (child.getVisibility() == View.VISIBLE) {
                        int childWidth;
                        if (child instanceof TabView && needMultiply) {
                            TabView tabView = (TabView) child;
                            if (tabView.customView != null && tabView.customView.getVisibility() == View.VISIBLE) {
                                float scaleX = tabView.customView.getScaleX();
                                // Extra width for a custom view not yet at full enlargement. Ratio
                                // 1.2, scaleX 1.0 and measured width 100 give 0.2 × 100 = 20 more
                                // pixels.
                                int extraWidth = middle > scaleX
                                        ? (int) ((middle - scaleX) / scaleX * tabView.customView.getMeasuredWidth())
                                        : 0;
                                childWidth = tabView.getMeasuredWidth() + extraWidth;
                            } else {
                                childWidth = tabView.getMeasuredWidth();
                            }
                        } else {
                            childWidth = child.getMeasuredWidth();
                        }
                        largestTabWidth = Math.max(largestTabWidth, childWidth);
                    }
                }

                if (largestTabWidth <= 0) {
                    return;
                }

                int gutter = VResUtils.dp2Px(16);
                // Example: 4 tabs with the widest at 150, width 720 and a 16 dp gutter at density
                // 2 (32 px) give 720 - 64 = 656 ≥ 600, so each tab becomes 150 wide.
                if (largestTabWidth * count <= getMeasuredWidth() - gutter * 2) {
                    boolean remeasure = false;

                    for (int i = 0; i < count; i++) {
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getChildAt(i).getLayoutParams();
                        if (lp.width != largestTabWidth || lp.weight != 0) {
                            lp.width = largestTabWidth;
                            lp.weight = 0;
                            remeasure = true;
                        }
                    }

                    if (!remeasure) {
                        return;
                    }
                } else {
                    // Tab总宽度超出当前布局空间，改为填满
                    tabGravity = VTabLayoutInternal.GRAVITY_FILL;
                    // The gravity switch is permanent until setTabGravity is called again; it is
                    // set before updateTabViews so the tabs get weight 1 and zero width.
                    updateTabViews(false);
                }
                super.onMeasure(origWidthMeasureSpec, origHeightMeasureSpec);
            }
        }

        @Override
        public void onRtlPropertiesChanged(int layoutDirection) {
            super.onRtlPropertiesChanged(layoutDirection);
        }
    }

    /**
     * One tab's view: either the inflated default icon and text, or the tab's custom view, with
     * secondaryTextView and secondaryIconView pointing inside the custom view.
     */
    public final class TabView extends LinearLayout {
        public VTabLayoutInternal.Tab tab;
        public TextView textView;
        public ImageView iconView;
        public View customView;
        public TextView secondaryTextView;
        public ImageView secondaryIconView;
        public Drawable backgroundDrawable;
        public CharSequence badgeContentDescription;

        /**
         * Padding, orientation and ripple are taken from the layout's current settings; newTab
         * later reapplies padding through applyTabPadding.
         */
        public TabView(Context context) {
            super(context);
            applyRippleBackground(context);

            ViewCompat.setPaddingRelative(this, getTabPaddingStart(), getTabPaddingTop(), getTabPaddingEnd(),
                    getTabPaddingBottom());
            setGravity(Gravity.CENTER);
            setOrientation(inlineLabel ? HORIZONTAL : VERTICAL);
            setClickable(true);
            if (context.getApplicationContext() != null) {
                ViewCompat.setPointerIcon(this,
                        PointerIconCompat.getSystemIcon(context.getApplicationContext(), PointerIcon.TYPE_HAND));
            }
        }

        /**
         * Rebuilds the view from its tab. A custom view is moved here from any other parent and
         * may overwrite the tab's text and description with its own text; otherwise the default
         * views are inflated once and rebound. It ends by syncing the description and selected
         * state.
         */
        public final void updateViews() {
            VTabLayoutInternal.Tab tab = this.tab;
            View custom = tab != null ? tab.getCustomView() : null;
            if (custom != null) {
                ViewParent customParent = custom.getParent();
                if (customParent != this) {
                    if (customParent != null) {
                        ((ViewGroup) customParent).removeView(custom);
                    }
                    if (VTabLayoutInternal.this.customViewLayoutPending) {
                        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        addView(custom, param);
                        VTabLayoutInternal.this.customViewLayoutPending = false;
                    } else {
                        addView(custom);
                    }
                }
                customView = custom;
                if (textView != null) {
                    textView = null;
                }
                if (iconView != null) {
                    iconView = null;
                }

                if (customView instanceof TextView) {
                    TextView textView = (TextView) custom;
                    if (VTabLayoutInternal.this.tabTextColors != null) {
                        textView.setTextColor(tabTextColors);
                    }
                    // A TextView custom view becomes the tab's text and description; an unselected
                    // one is reset to scale 1 so earlier drag scaling does not linger.
                    tab.contentDescription = tab.text = textView.getText();
                    if (!tab.isSelected()) {
                        textView.setScaleX(1.0f);
                        textView.setScaleY(1.0f);
                    }
                }
                if (customView instanceof VTabItem) {
                    secondaryTextView = ((VTabItem) customView).getTextView();
                    if (secondaryTextView != null) {
                        tab.contentDescription = tab.text = ((VTabItem) customView).getTextView().getText();
                        if (tabTextColors != null) {
                            secondaryTextView.setTextColor(tabTextColors);
                        }
                    }
                    secondaryIconView = ((VTabItem) customView).getIconView();
                } else {
                    // Generic custom layouts expose their label and icon through the platform
                    // text1 and icon ids.
                    secondaryTextView = (TextView) customView.findViewById(android.R.id.text1);
                    if (secondaryTextView != null) {
                        TextViewCompat.getMaxLines(secondaryTextView);
                    }
                    secondaryIconView = (ImageView) customView.findViewById(android.R.id.icon);
                }
            } else {
                if (customView != null) {
                    removeView(customView);
                    customView = null;
                }
                secondaryTextView = null;
                secondaryIconView = null;
            }

            if (customView == null) {
                if (iconView == null) {
                    iconView = (ImageView) LayoutInflater.from(getContext())
                            .inflate(R.layout.torviria_vtablayout_layout_tab_icon, this, false);
                    addView(iconView, 0);
                }
                if (textView == null) {
                    textView = (TextView) LayoutInflater.from(getContext())
                            .inflate(R.layout.torviria_vtablayout_layout_tab_text, this, false);
                    textView.setMaxLines(1); //默认为单行
                    textView.setSingleLine(true);
                    textView.setEllipsize(null);
                    addView(textView);
                    TextViewCompat.getMaxLines(textView);
                }
                // The text appearance also sets a colour, so tabTextColors is applied after it to
                // win.
                TextViewCompat.setTextAppearance(textView, textAppearance);
                if (tabTextColors != null) {
                    textView.setTextColor(tabTextColors);
                }
                bindContent(textView, iconView);
            }

            if (tab != null && !TextUtils.isEmpty(tab.contentDescription)) {
                setContentDescription(tab.contentDescription);
            }
            setSelected(tab != null && tab.isSelected());
        }

        /**
         * 应用波纹背景
         */
        public final void applyRippleBackground(Context context) {
            // The resource background is kept in backgroundDrawable and painted by the layout's
            // onDraw, while the view's own background is a ripple over transparent content.
            // Unbounded ripples have no content or mask and so are not clipped to the tab.
            if (tabBackgroundRes != 0) {
                backgroundDrawable = VResUtils.getDrawable(context, tabBackgroundRes);
                if (backgroundDrawable != null && backgroundDrawable.isStateful()) {
                    backgroundDrawable.setState(getDrawableState());
                }
            } else {
                backgroundDrawable = null;
            }

            GradientDrawable contentDrawable = new GradientDrawable();
            contentDrawable.setColor(Color.TRANSPARENT);
            Drawable rippleDrawable = contentDrawable;
            if (tabRippleColor != null) {
                final GradientDrawable maskDrawable = new GradientDrawable();
                maskDrawable.setCornerRadius(0.00001F);
                maskDrawable.setColor(Color.WHITE);
                ColorStateList rippleColor = VRippleUtils.convertToRippleDrawableColor(tabRippleColor);
                // 无边界时不设置内容与遮罩
                rippleDrawable = new RippleDrawable(rippleColor, unboundedRipple ? null : contentDrawable,
                        unboundedRipple ? null : maskDrawable);
            }
            ViewCompat.setBackground(this, rippleDrawable);
            // The layout draws backgroundDrawable itself, so the layout must redraw, not just this
            // view.
            VTabLayoutInternal.this.invalidate();
        }

        /**
         * The icon is wrapped and mutated so the tint stays on this copy and does not spread to
         * other users of the same drawable. A tab with neither icon nor text keeps its current
         * visibility.
         */
        public final void bindContent(TextView textView, ImageView iconView) {
            Drawable icon = tab != null && tab.getIcon() != null
                    ? DrawableCompat.wrap(tab.getIcon()).mutate()
                    : null;

            if (icon != null) {
                DrawableCompat.setTintList(icon, tabIconTint);
                if (tabIconTintMode != null) {
                    DrawableCompat.setTintMode(icon, tabIconTintMode);
                }
            }
            CharSequence text = tab != null ? tab.getText() : null;

            if (iconView != null) {
                if (icon != null) {
                    iconView.setImageDrawable(icon);
                    iconView.setVisibility(View.VISIBLE);
                    this.setVisibility(View.VISIBLE);
                } else {
                    iconView.setVisibility(View.GONE);
                    iconView.setImageDrawable(null);
                }
            }
            final boolean hasText = !TextUtils.isEmpty(text);

            if (textView != null) {
                if (hasText) {
                    textView.setText(text);
                    if (tab.labelVisibility == TAB_LABEL_VISIBILITY_LABELED) {
                        textView.setVisibility(VISIBLE);
                    } else {
                        textView.setVisibility(View.GONE);
                    }
                    this.setVisibility(View.VISIBLE);
                } else {
                    textView.setVisibility(View.GONE);
                    textView.setText(null);
                }
            }
        }

        @Override
        public final void drawableStateChanged() {
            super.drawableStateChanged();
            int[] state = getDrawableState();
            boolean changed = false;
            if (backgroundDrawable != null && backgroundDrawable.isStateful()) {
                changed |= backgroundDrawable.setState(state);
            }

            if (changed) {
                invalidate();
                VTabLayoutInternal.this.invalidate();
            }
        }

        /**
         * Height of the union of the visible default text, icon and custom view, or 0 when none is
         * visible. Text 10 to 40 with an icon 5 to 30 gives 40 - 5 = 35.
         */
        public int getContentHeight() {
            View[] views = {this.textView, this.iconView, this.customView};
            int top = 0;
            int bottom = 0;
            boolean initialized = false;

            for (View view : views) {
                if (view != null && view.getVisibility() == View.VISIBLE) {
                    top = initialized ? Math.min(top, view.getTop()) : view.getTop();
                    bottom = initialized ? Math.max(bottom, view.getBottom()) : view.getBottom();
                    initialized = true;
                }
            }
            return bottom - top;
        }

        /**
         * Same union along the horizontal axis; animateToTab uses it to estimate how much the tab
         * grows when enlarged.
         */
        public int getContentWidth() {
            View[] views = {this.textView, this.iconView, this.customView};
            int left = 0;
            int right = 0;
            boolean initialized = false;

            for (View view : views) {
                if (view != null && view.getVisibility() == View.VISIBLE) {
                    left = initialized ? Math.min(left, view.getLeft()) : view.getLeft();
                    right = initialized ? Math.max(right, view.getRight()) : view.getRight();
                    initialized = true;
                }
            }
            return right - left;
        }

        public VTabLayoutInternal.Tab getTab() {
            return tab;
        }

        /**
         * First visible TextView among custom, default and secondary views. A tab item's text view
         * is returned even when hidden, and null otherwise.
         */
        public TextView getTextView() {
            View customView = this.customView;
            View[] views = {customView, this.textView, this.secondaryTextView};

            for (View view : views) {
                if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
                    return (TextView) view;
                }
            }

            if (customView instanceof VTabItem) {
                TextView textView = ((VTabItem) customView).getTextView();
                return textView;
            }
            return null;
        }

        /**
         * The tab's departure changes the hover targets, so a rebuild is scheduled a second later.
         */
        @Override
        public final void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            if (VDeviceUtils.isPad() && hoverEffect != null) {
                VTabLayoutInternal.this.removeCallbacks(hoverEffectRunnable);
                VTabLayoutInternal.this.postDelayed(hoverEffectRunnable, 1000L);
            }
        }

        /**
         * A custom accessibility delegate takes over completely. A selected tab is announced as
         * not clickable. An unselected one gets the "unselected" prefix, for example "unselected,
         * Music, 3 new" with a badge, and the replaced click action when configured.
         */
        @Override
        public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
            super.onInitializeAccessibilityNodeInfo(info);
            if (this.getAccessibilityDelegate() != null) {
                return;
            }
            CharSequence contentDesc = this.getContentDescription();
            if (!TextUtils.isEmpty(this.badgeContentDescription)) {
                contentDesc = contentDesc + ", " + this.badgeContentDescription;
            }
            AccessibilityNodeInfoCompat compat = AccessibilityNodeInfoCompat.wrap(info);
            if (this.isSelected()) {
                compat.setClickable(false);
                compat.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
            } else {
                // 未选中时，在辅助描述前加上未选中提示，并按需替换点击动作
                contentDesc = VResUtils.getString(getContext(), R.string.torviria_vtablayout_item_unselect)
                        + ", " + contentDesc;

                if (!TextUtils.isEmpty(accessibilityLabel) || accessibilityCommand != null) {
                    ViewCompat.replaceAccessibilityAction(TabView.this, accessibilityAction, accessibilityLabel,
                            accessibilityCommand);
                }
            }
            compat.setContentDescription(contentDesc);
        }

        /**
         * Computes indicatorTop just below the label, in strip coordinates. Text top 12 and height
         * 20 in a tab at top 0 give 32. The field is shared, so the last tab laid out sets it for
         * all.
         */
        @Override
        public final void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            VTabLayoutInternal tabLayout = VTabLayoutInternal.this;
            if (textView != null && customView == null) {
                indicatorTop = (((ViewGroup) textView.getParent()).getTop() + textView.getTop()) + textView.getHeight()
                        + indicatorPadding;
            } else if (customView != null && customView instanceof TextView) {
                View measureView = customView;
                indicatorTop = (((ViewGroup) measureView.getParent()).getTop() + measureView.getTop())
                        + measureView.getHeight() + indicatorPadding;
            } else if (customView != null && customView instanceof VTabItem) {
                View tvView = ((VTabItem) customView).getTextView();
                View ivView = ((VTabItem) customView).getIconView();
                ViewGroup parent = (ViewGroup) customView.getParent();
                if (tvView != null && tvView.getVisibility() == View.VISIBLE) {
                    // A tab item nests its text inside the custom view, so the custom view's own
                    // top is added as well.
                    indicatorTop = ((((parent.getTop() + tvView.getTop()) + customView.getTop()) + tvView.getHeight()))
                            + indicatorPadding;
                } else if (ivView != null && ivView.getVisibility() == View.VISIBLE) {
                    indicatorTop = ((parent.getTop() + ivView.getTop()) + customView.getTop() + ivView.getHeight())
                            + indicatorPadding;
                }
            }

            // Layout style 11 only: switches to scrollable when the strip is wider than the
            // available width, or when any tab's text is wider than an equal share minus padding.
            // Available 700 with 4 tabs gives 175, minus 16 + 16 gives 143, so a 150 px label
            // triggers the switch.
            if (layoutStyle == 11 && tabLayout.getChildCount() == 1) {
                int childWidth = tabLayout.getChildAt(0).getMeasuredWidth();
                int targetWidth = tabLayout.getMeasuredWidth() - tabLayout.getPaddingStart()
                        - tabLayout.getPaddingEnd();
                boolean needAutoScrollable = false;
                boolean textNeedAutoScrollable = false;
                if (childWidth > targetWidth) {
                    needAutoScrollable = true;
                }

                // 长文本适配：文字超出均分宽度时切换为可滚动
                int tabCount = getTabCount();
                int widthPerTab = targetWidth / getTabCount();
                TabLayoutAttrHelper.PaddingVal startPaddingVal = tabPaddingStart == 0
                        ? paddingHelper.scrollablePadding : paddingHelper.fixedPadding;
                // A missing or zero helper padding counts as 1 px.
                int leftPadding = 1;
                if (startPaddingVal != null && startPaddingVal.values[0] > 0) {
                    leftPadding = startPaddingVal.values[0];
                }
                TabLayoutAttrHelper.PaddingVal endPaddingVal = tabPaddingStart == 0
                        ? paddingHelper.scrollablePadding : paddingHelper.fixedPadding;
                int rightPadding = 1;
                if (endPaddingVal != null && endPaddingVal.values[2] > 0) {
                    rightPadding = endPaddingVal.values[2];
                }

                for (int i = 0; i < tabCount; i++) {
                    Tab tab = getTabAt(i);
                    TabView tabView = tab.view;
                    TextView textView = tabView.textView;
                    if (textView != null || tabView.secondaryTextView != null) {
                        if (textView == null) {
                            textView = tabView.secondaryTextView;
                        }
                        int textLength = (int) textView.getPaint().measureText(textView.getText().toString());
                        if (textLength > (widthPerTab - leftPadding - rightPadding)) {
                            textNeedAutoScrollable = true;
                            break;
                        }
                    }
                }

                boolean needAutoScrollable2 = needAutoScrollable;
                if (textNeedAutoScrollable) {
                    needAutoScrollable2 = true;
                }

                // Acts only on a change of need. Scrollable is entered only from fixed, and fixed
                // is restored only when this code made the earlier switch.
                if (autoScrollable != needAutoScrollable2) {
                    autoScrollable = !autoScrollable;
                    if (autoScrollable) {
                        if (getTabMode() == MODE_FIXED) {
                            setTabMode(MODE_SCROLLABLE);
                            restoreFixedMode = true;
                        }
                    } else if (restoreFixedMode) {
                        setTabMode(MODE_FIXED);
                        restoreFixedMode = false;
                    }
                }
            }
        }

        /**
         * Caps the tab at tabMaxWidth when the parent allows more or sets no limit. An exact 1000
         * with a maximum of 912 becomes AT_MOST 912.
         */
        @Override
        public void onMeasure(final int origWidthMeasureSpec, final int origHeightMeasureSpec) {
            final int specWidthSize = MeasureSpec.getSize(origWidthMeasureSpec);
            final int specWidthMode = MeasureSpec.getMode(origWidthMeasureSpec);
            final int maxWidth = getTabMaxWidth();

            int widthMeasureSpec = origWidthMeasureSpec;
            // 宽度不超过tab最大宽度
            if (maxWidth > 0 && (specWidthMode == MeasureSpec.UNSPECIFIED || specWidthSize > maxWidth)) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(tabMaxWidth, MeasureSpec.AT_MOST);
            }
            super.onMeasure(widthMeasureSpec, origHeightMeasureSpec);
        }

        /**
         * A size change moves the hover target, so the same one-second rebuild is scheduled.
         */
        @Override
        public final void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            if (VDeviceUtils.isPad() && hoverEffect != null) {
                VTabLayoutInternal.this.removeCallbacks(hoverEffectRunnable);
                VTabLayoutInternal.this.postDelayed(hoverEffectRunnable, 1000L);
            }
        }

        /**
         * Clicks always re-enable selection animation. A disabled tab does nothing further, and
         * the click sound plays only when no click listener already handled it, which avoids a
         * double sound.
         */
        @Override
        public boolean performClick() {
            final boolean handled = super.performClick();
            // 点击选中TAB时启用动画
            animateOnSelect = true;

            if (tab != null) {
                if (!tab.view.isEnabled()) {
                    VLogUtils.i(TAG, "tab view disabled");
                    return handled;
                }
                if (!handled) {
                    playSoundEffect(SoundEffectConstants.CLICK);
                }
                tab.select();
                return true;
            }
            return handled;
        }

        public void setBadgeContentDescription(CharSequence contentDescription) {
            this.badgeContentDescription = contentDescription;
        }

        /**
         * Animates only when the state really changes, some tab was selected before, and animation
         * is on. notDragging holds when neither of the two states is DRAGGING, or when a drag has
         * just ended in IDLE; during drags the page scroll code drives colour and offset instead.
         */
        @Override
        public void setSelected(final boolean selected) {
            final boolean changed = isSelected() != selected;
            boolean animate = changed && selectedTab != null && animateOnSelect;

            if (customView instanceof VTabItem) {
                // 允许选中动画
                ((VTabItem) customView).enableSelectAni(animate);
            }
            super.setSelected(selected);

            TextView textView = this.textView != null && this.textView.getVisibility() == View.VISIBLE ? this.textView
                    : this.secondaryTextView != null && secondaryTextView.getVisibility() == View.VISIBLE
                    ? secondaryTextView : null;

            if (textView != null) {
                // 非拖动状态（或拖动后回到空闲）时才做选中动画
                boolean notDragging = scrollState != ViewPager.SCROLL_STATE_DRAGGING
                        && previousScrollState != ViewPager.SCROLL_STATE_DRAGGING
                        || scrollState == ViewPager.SCROLL_STATE_IDLE
                        && previousScrollState == ViewPager.SCROLL_STATE_DRAGGING;
                if (animate) {
                    // Start-over tab items do their own colour handling, so only the translation
                    // animation runs for them.
                    if (notDragging && !(customView instanceof VTabItemStartOverImpl)) {
                        animateTextColor(VTabLayoutInternal.this, textView, selected);
                    }
                } else {
                    textView.setSelected(selected);
                    // When idle, the state-list colours replace any plain colour left by
                    // interpolation or animation.
                    if (scrollState == ViewPager.SCROLL_STATE_IDLE && tabTextColors != null
                            && tabTextColors != textView.getTextColors()) {
                        textView.setTextColor(tabTextColors);
                    }
                }

                if (animate) {
                    if (notDragging) {
                        animateTranslationY(VTabLayoutInternal.this, customView != null
                                ? ((secondaryTextView != null && secondaryTextView.getVisibility() == View.VISIBLE)
                                ? customView : textView)
                                : textView, selected);
                    }
                } else if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                    // Style 11 resets the offsets in pixels from dp values each idle pass: -1 and
                    // 0 dp in fixed mode, -1.5 and 1.6 dp otherwise.
                    if (layoutStyle == 11) {
                        if (tabMode == MODE_FIXED) {
                            selectedTranslationY = VPixelUtils.dp2Px(-1f);
                            unselectedTranslationY = VPixelUtils.dp2Px(0f);
                        } else {
                            selectedTranslationY = VPixelUtils.dp2Px(-1.5f);
                            unselectedTranslationY = VPixelUtils.dp2Px(1.6f);
                        }
                    }
                    if (customView != null) {
                        if (secondaryTextView != null && secondaryTextView.getVisibility() == View.VISIBLE) {
                            customView.setTranslationY(selected ? selectedTranslationY : unselectedTranslationY);
                        } else {
                            textView.setTranslationY(selected ? selectedTranslationY : unselectedTranslationY);
                        }
                    } else {
                        textView.setTranslationY(selected ? selectedTranslationY : unselectedTranslationY);
                    }
                }
            }

            if (iconView != null) {
                iconView.setSelected(selected);
            }

            if (customView != null) {
                customView.setSelected(selected);
            }
        }

        /**
         * Rebuilds only when the tab actually changes; setTab(null) from removeTabView also
         * detaches any custom view.
         */
        public void setTab(VTabLayoutInternal.Tab tab) {
            if (tab != this.tab) {
                this.tab = tab;
                updateViews();
            }
        }
    }

    /**
     * Callbacks for selection changes. selectTab calls every registered listener from last
     * registered to first, with unselect before select.
     */
    @Deprecated
    public interface BaseOnTabSelectedListener<T extends Tab> {
        /**
         * 当tab被选中时调用
         *
         * @param tab The tab that was selected
         */
        void onTabSelected(T tab);

        /**
         * 当tab取消选中时调用
         *
         * @param tab The tab that was unselected
         */
        void onTabUnselected(T tab);

        /**
         * 当已选中的tab再次被选中时调用
         *
         * @param tab The tab that was reselected.
         */
        void onTabReselected(T tab);
    }

    /**
     * 监听ViewPager的滑动，同步tab的选中状态与指示器位置
     */
    public static class TabLayoutOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Its own copy of the pager's last two scroll states, updated after forwarding each change
         * to the layout; the layout itself is held weakly so the pager does not keep it reachable.
         */
        public int previousScrollState;
        public int scrollState;
        public final WeakReference<VTabLayoutInternal> tabLayoutRef;

        public TabLayoutOnPageChangeListener(VTabLayoutInternal tabLayout) {
            tabLayoutRef = new WeakReference<>(tabLayout);
        }

        @Override
        public void onPageScrollStateChanged(final int state) {
            final VTabLayoutInternal tabLayout = tabLayoutRef.get();
            if (tabLayout != null) {
                if (tabLayout.debugLoggable) {
                    VLogUtils.d(TAG,
                            "onPageScrollStateChanged(), scrollState:" + scrollState + ", prevState:"
                                    + previousScrollState);
                }
                tabLayout.updateViewPageScrollState(state);
            }
            previousScrollState = scrollState;
            scrollState = state;
        }

        @Override
        public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            final VTabLayoutInternal tabLayout = tabLayoutRef.get();
            if (tabLayout != null) {
                // 只有在拖动后松手回弹时才更新文字
                boolean updateText = scrollState != ViewPager.SCROLL_STATE_SETTLING
                        || previousScrollState == ViewPager.SCROLL_STATE_DRAGGING;
                // 从空闲直接进入回弹（如代码切页）时不移动指示器
                boolean updateIndicator = !(scrollState == ViewPager.SCROLL_STATE_SETTLING
                        && previousScrollState == ViewPager.SCROLL_STATE_IDLE);
                if (tabLayout.debugLoggable) {
                    VLogUtils.d(TAG, "onPageScrolled(): scrollState:" + scrollState + ", prevState:"
                            + previousScrollState + ", position:" + position + ", positionOffset:" + positionOffset
                            + ", updateText:" + updateText + ", updateIndicator:" + updateIndicator);
                }
                if (updateIndicator) {
                    tabLayout.setScrollPosition(position, positionOffset, updateText, updateIndicator);
                }
            }
        }

        @Override
        public void onPageSelected(final int position) {
            final VTabLayoutInternal tabLayout = tabLayoutRef.get();
            if (tabLayout != null && tabLayout.getSelectedTabPosition() != position
                    && position < tabLayout.getTabCount()) {
                // 空闲或从空闲进入回弹时，用动画更新指示器
                final boolean updateIndicator = scrollState == ViewPager.SCROLL_STATE_IDLE
                        || (scrollState == ViewPager.SCROLL_STATE_SETTLING
                        && previousScrollState == ViewPager.SCROLL_STATE_IDLE);

                Tab currentTab = tabLayout.getTabAt(position);
                Tab previousTab = tabLayout.getTabAt(tabLayout.getSelectedTabPosition());
                // When a drag settles onto a new page, both tabs are flagged to skip their own
                // animation.
                if (scrollState == ViewPager.SCROLL_STATE_SETTLING
                        && previousScrollState == ViewPager.SCROLL_STATE_DRAGGING) {
                    if (currentTab != null) {
                        currentTab.setSkipAnimator(true);
                    }
                    if (previousTab != null) {
                        previousTab.setSkipAnimator(true);
                    }
                }
                if (tabLayout.debugLoggable) {
                    VLogUtils.d(TAG,
                            "onPageSelected(): scrollState:" + scrollState + ", prevState:" + previousScrollState
                                    + ", position:" + position + ", skipAni:"
                                    + (currentTab != null ? currentTab.getSkipAnimator() : null));
                }
                tabLayout.selectTab(currentTab, updateIndicator);
            }
        }
    }

    /**
     * Reacts only to the pager this layout is linked to, and re-registers the data observer
     * according to the autoRefresh choice made at link time.
     */
    public class AdapterChangeListener implements ViewPager.OnAdapterChangeListener {
        public boolean mAutoRefresh;

        @Override
        public void onAdapterChanged(ViewPager viewPager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
            if (VTabLayoutInternal.this.viewPager == viewPager) {
                setPagerAdapter(newAdapter, mAutoRefresh);
            }
        }
    }

    /**
     * tab选中时切换 {@link ViewPager} 的当前页
     */
    public static class ViewPagerOnTabSelectedListener implements VTabLayoutInternal.OnTabSelectedListener {
        /**
         * The current-item check stops a loop: setCurrentItem triggers onPageSelected, which calls
         * selectTab, which calls back here with a page that already matches.
         */
        public final ViewPager viewPager;

        public ViewPagerOnTabSelectedListener(ViewPager viewPager) {
            this.viewPager = viewPager;
        }

        @Override
        public void onTabReselected(VTabLayoutInternal.Tab tab) {
            // No-op
        }

        @Override
        public void onTabSelected(VTabLayoutInternal.Tab tab) {
            if (viewPager.getCurrentItem() != tab.getPosition()) {
                viewPager.setCurrentItem(tab.getPosition());
            }
        }

        @Override
        public void onTabUnselected(VTabLayoutInternal.Tab tab) {
            // No-op
        }
    }

    /**
     * Any adapter change or invalidation rebuilds every tab, so tab objects and custom views do
     * not survive adapter updates.
     */
    public class PagerAdapterObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            populateFromPagerAdapter();
        }

        @Override
        public void onInvalidated() {
            populateFromPagerAdapter();
        }
    }

    /**
     * 从 {@link PagerAdapter} 生成tab时配置每个tab
     */
    public interface TabConfigurationStrategy {

        /**
         * 配置指定位置的tab
         *
         * @param tab 待配置的Tab
         * @param position tab的位置
         */
        void onConfigureTab(Tab tab, int position);
    }

    /**
     * tab选中、取消选中与重新选中的监听器
     */
    public interface OnTabSelectedListener extends BaseOnTabSelectedListener<VTabLayoutInternal.Tab> {}

    /**
     * Source-only marker annotations for the int constants of this class; they add no runtime
     * checks.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TabIndicatorAnimationMode {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface TabIndicatorGravity {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface TabGravity {}

    /**
     * Declared without a retention policy, so it falls back to the language default, class-file
     * retention.
     */
    public @interface LabelVisibility {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface Mode {}
}
