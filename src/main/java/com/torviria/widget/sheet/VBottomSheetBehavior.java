package com.torviria.widget.sheet;

import static androidx.annotation.RestrictTo.Scope.LIBRARY_GROUP;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Outline;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.FloatRange;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Px;
import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.math.MathUtils;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.customview.view.AbsSavedState;

import com.torviria.core.utils.VDeviceUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.widget.responsive.ResponsiveState;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class VBottomSheetBehavior<V extends View>  extends CoordinatorLayout.Behavior<V> {
    /**
     * Set by the XML constructor or, failing that, on the first measure. needFloat and
     * settleToState read it, so with the no-arg constructor it stays null until the sheet is
     * measured.
     */
    public Context context;
    public ResponsiveState responsiveState;
    /**
     * Together with STATE_HALF_EXPANDED these are the sheet states. COLLAPSED, EXPANDED,
     * HALF_EXPANDED and HIDDEN (only when hideable) count as stable and are copied into
     * lastStableState; DRAGGING and SETTLING are transient.
     */
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;
    public static final int STATE_HIDDEN = 5;

    @RestrictTo(LIBRARY_GROUP)
    @IntDef({
            STATE_EXPANDED,
            STATE_COLLAPSED,
            STATE_DRAGGING,
            STATE_SETTLING,
            STATE_HIDDEN,
            VBottomSheetBehavior.STATE_HALF_EXPANDED
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface State {
    }

    /**
     * Bit flags that choose which settings onRestoreInstanceState copies back. SAVE_ALL (-1) has
     * every bit set; the state itself is restored under any flag value. Example: SAVE_PEEK_HEIGHT
     * | SAVE_HIDEABLE = 5 restores peekHeight and hideable only.
     */
    public static final int SAVE_ALL = -1;
    public static final int SAVE_PEEK_HEIGHT = 1 << 0;
    public static final int SAVE_FIT_TO_CONTENTS = 1 << 1;
    public static final int SAVE_HIDEABLE = 1 << 2;
    public static final int SAVE_SKIP_COLLAPSED = 1 << 3;
    public static final int SAVE_NONE = 0;

    @RestrictTo(LIBRARY_GROUP)
    @IntDef(
            flag = true,
            value = {
                    SAVE_ALL,
                    SAVE_PEEK_HEIGHT,
                    SAVE_FIT_TO_CONTENTS,
                    SAVE_HIDEABLE,
                    SAVE_SKIP_COLLAPSED,
                    SAVE_NONE
            })
    @Retention(RetentionPolicy.SOURCE)
    public @interface SaveFlags {
    }

    public static final int STATE_HALF_EXPANDED = 6;

    /**
     * Passed to setPeekHeight to make the collapsed peek equal the measured child height.
     * getPeekHeight returns this value while auto mode is on.
     */
    public static final int PEEK_HEIGHT_AUTO = -1;

    /**
     * shouldHide hides when the projected distance below collapsedOffset, divided by the peek, is
     * larger than this fraction.
     */
    private static final float HIDE_THRESHOLD = 0.5f;

    /**
     * Turns a fling velocity in px/s into extra projected distance in shouldHide; for example,
     * 2000 px/s adds 200 px.
     */
    private static final float HIDE_FRICTION = 0.1f;

    /**
     * Overscroll allowance in pixels. It is added to the measured height and to
     * fitToContentsOffset, and clampViewPositionVertical uses it as the distance the sheet may be
     * dragged past expanded or collapsed.
     */
    public static final int MAX_SLIDE_BOUND_OFFSET = 35;
    public float halfExpandedRatio = 0.5f;

    /**
     * Width cap used in onMeasureChild; -1 (MATCH_PARENT) turns it off. The XML constructor sets
     * it from a phone or a pad dimension.
     */
    @Px
    public int maxWidth = -1;

    /**
     * Effective height cap, recomputed on every measure as 75% of a display height and lowered to
     * maxHeightSetting when that is set. getExpandedOffset also reads it.
     */
    @Px
    public int maxHeight = -1;

    /**
     * Caller's cap from setMaxHeight; -1 means only the 75% display limit applies.
     */
    @Px
    public int maxHeightSetting = -1;

    /**
     * When not -1, it overrides fixedMode and maxHeight: the child is measured EXACTLY at
     * min(fixedHeight, parent height).
     */
    public int fixedHeight = -1; // 固定高度
    public static final int FIXED_SIZE_MODE_SMALL = 0;
    public static final int FIXED_SIZE_MODE_MIDDLE = 1;
    public static final int FIXED_SIZE_MODE_LARGE = 2;
    public static final int FIXED_SIZE_MODE_AUTO = -1; // 优先级最低，如果fixedHeight存在，则强制使用fixedHeight的值作为固定高度

    @RestrictTo(LIBRARY_GROUP)
    @IntDef(
            value = {
                    FIXED_SIZE_MODE_SMALL,
                    FIXED_SIZE_MODE_MIDDLE,
                    FIXED_SIZE_MODE_LARGE,
                    FIXED_SIZE_MODE_AUTO
            })
    @Retention(RetentionPolicy.SOURCE)
    public @interface FIXED_SIZE_MODE {
    }

    /**
     * Used only when fixedHeight is -1. SMALL gives 150dp, MIDDLE gives halfExpandedMargin, and
     * LARGE or any other non-auto value gives maxHeight, each capped by the parent height; AUTO
     * measures from the layout params under maxHeight.
     */
    public int fixedMode = VBottomSheetBehavior.FIXED_SIZE_MODE_AUTO; // 0 小， 1 中， 2 大，-1 自适应

    /**
     * getExpandedOffset reads it only when fitToContents is false; true adds the floor
     * parentHeight - maxHeight there. The XML constructor turns it on.
     */
    public boolean shouldExtendBottom; // 底部向下延展

    /**
     * Created on the first accepted settle and reused after that. Its posted flag keeps a single
     * instance queued, so later settles only change its target.
     */
    public VBottomSheetBehavior<V>.SettleRunnable settleRunnable = null;

    /**
     * Created in onLayoutChild and dropped when layout params attach or detach; every touch and
     * settle path checks it for null.
     */
    @Nullable public ViewDragHelper viewDragHelper;
    /**
     * Pointer that went down inside the scrolling child, or INVALID_POINTER_ID. tryCaptureView
     * compares it while expanded, and onStopNestedScroll reads velocity for it.
     */
    public int activePointerId;
    /**
     * Y of the last ACTION_DOWN seen by onInterceptTouchEvent; move distances are measured from it
     * against the touch slop.
     */
    public int initialY;
    /**
     * True from a down inside the scrolling child until up or cancel. While it is set,
     * tryCaptureView refuses, so only nested scrolling moves the sheet.
     */
    public boolean touchInScrollingChild;
    /**
     * First nested-scrolling view found depth-first under the sheet; it is refreshed on every
     * layout.
     */
    @Nullable public WeakReference<View> nestedScrollingChildRef;
    /**
     * dy of the last handled onNestedPreScroll: positive means the finger moved up, negative means
     * down, zero means no move. onStopNestedScroll picks its target branch from its sign.
     */
    public int lastNestedDy;
    /**
     * Set when onNestedPreScroll runs to its end for this gesture. onStopNestedScroll settles only
     * when it is set, then clears it.
     */
    public boolean nestedScrollHandled;
    /**
     * Fixed peek in pixels, never negative. It is ignored while peekHeightAuto is true; the
     * measured child height is used then.
     */
    public int peekHeight;
    public boolean peekHeightAuto;
    public int saveFlags = 0;
    /**
     * When true there is no half-expanded stop. Expanded means fitToContentsOffset, and gestures
     * settle between that and collapsedOffset.
     */
    public boolean fitToContents = true;
    public boolean updateImportantOnSiblings = false;
    /**
     * Both are captured in onLayoutChild after the parent has placed the child. childHeight is cut
     * to parentHeight when the child is taller.
     */
    public int childHeight;
    public int parentHeight;
    public boolean hideable;
    /**
     * Makes shouldHide return true whatever the position or velocity. The release path still
     * applies its own velocity and midpoint checks after that.
     */
    public boolean skipCollapsed;
    public boolean gestureInsetBottomIgnored;
    /**
     * Non-null only from an expand until the next non-expanded stable state. It maps each sibling
     * to its importance before the expand, so that value can be put back.
     */
    @Nullable public HashMap hiddenSiblingImportance;
    public boolean draggable = true;
    public boolean childCanScrollUp = false;
    public int state = STATE_COLLAPSED;
    /**
     * Last state passed to setStateInternal, even when nothing changed. startSettlingAnimation
     * slides a hide directly when this is still DRAGGING.
     */
    public int requestedState = STATE_HIDDEN;
    /**
     * When true, clampViewPositionVertical lets the sheet go above the expanded offset by
     * MAX_SLIDE_BOUND_OFFSET, or by 350 px in the non-hideable branch past collapsed.
     */
    public boolean dragRebound = true; // 是否支持越界拖动回弹
    /**
     * Caller's minimum top when not fitting to contents. getExpandedOffset adds topClearance to
     * it.
     */
    public int expandedOffset;
    /**
     * Top of the sheet when fully shown: parentHeight - childHeight - floatMarginOffset + 35, but
     * never above topClearance. Example: parent 2000, child 1200, no margin or clearance gives
     * 835.
     */
    public int fitToContentsOffset;
    public int halfExpandedOffset;
    public int collapsedOffset;
    /**
     * Set when a gesture is left to other views: the sheet cannot be dragged, or the down landed
     * outside both the sheet and the scrolling child. It is cleared on the next up or cancel, and
     * onTouchEvent returns its negation.
     */
    public boolean ignoreTouchEvent;
    /**
     * True from the start of a hide settle until setStateInternal gets a non-SETTLING state. Touch
     * and nested-scroll handling stop while it is set.
     */
    public boolean hiding;
    @Nullable public WeakReference<V> viewRef; // Use WeakReference to avoid strongly referencing the view.

    /**
     * Most recent stable state. startSettlingAnimation compares targets with it, and with
     * dragSwitchStateDisabled every gesture returns to it unless the sheet hides.
     */
    public int lastStableState = STATE_HIDDEN;

    @NonNull
    public final ArrayList<BottomSheetCallback> callbacks = new ArrayList<>();

    @Nullable public VelocityTracker velocityTracker;

    /**
     * Id returned when the custom half-expand action was added, or View.NO_ID (-1) before that, so
     * the next rebuild can remove it.
     */
    public int accessibilityActionId = -1;

    /**
     * Throws IllegalArgumentException when the view is not a direct CoordinatorLayout child or its
     * behavior is of another class; the cast to V is unchecked.
     */
    @NonNull
    public static <V extends View> VBottomSheetBehavior<V> from(@NonNull V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) params;
        CoordinatorLayout.Behavior<?> behavior = layoutParams.getBehavior();
        if (!(behavior instanceof VBottomSheetBehavior)) {
            throw new IllegalArgumentException(
                    "The view is not associated with VBottomSheetBehavior behavior=" + behavior);
        }
        return (VBottomSheetBehavior<V>) behavior;
    }

    /**
     * Gap kept under a floating sheet: 30dp on pads and 12dp otherwise, replaceable through
     * setFloatBottomMargin. It raises the collapsed and half-expanded offsets and shortens the
     * floating outline.
     */
    public int floatBottomMargin = VResUtils.dp2Px(VDeviceUtils.isPad() ? 30 : 12);

    /**
     * Height shown when half-expanded (370dp on pads, 340dp otherwise). It is also the MIDDLE
     * fixed height and the distance that chooses between the two hide slide values.
     */
    public final int halfExpandedMargin = VResUtils.dp2Px(VDeviceUtils.isPad() ? 370 : 340);

    /**
     * Equal to floatBottomMargin while floating and 0 otherwise; it is reset on every measure.
     */
    public int floatMarginOffset = 0; // 悬浮底部菜单offset bar
    public int topClearance = 0; // 弹窗窗口距离顶部距离
    public int rootWindowInsetTop = 0; // 窗口距离顶部insets
    /**
     * Set by setStateFromClick and cleared when a non-immediate slide to a new state starts.
     */
    public boolean stateFromClick = false;
    /**
     * When true, gestures can only return to lastStableState or hide, upward nested scrolls are
     * ignored, and a settling sheet ignores touches.
     */
    public boolean dragSwitchStateDisabled = false; // 是否禁用弹窗状态切换功能
    public boolean fixedFloat = false; // 调用setFixedFloat后，直接以该值决定是否悬浮
    /**
     * Tells needFloat to return fixedFloat instead of applying its automatic rules;
     * removeFixedFloat clears it.
     */
    public boolean fixedFloatSet = false;

    /**
     * Added to the scrolling child's tree observer in onLayoutChild. On any scroll it tells the
     * callbacks whether that child can still scroll up, meaning its content is away from the top.
     */
    public final ViewTreeObserver.OnScrollChangedListener scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            View scrollingView = (null != nestedScrollingChildRef)?nestedScrollingChildRef.get():null;
            if (null != scrollingView) {
                for (int i = 0; i < callbacks.size(); i++) {
                    callbacks.get(i).onDividerShow(scrollingView.canScrollVertically(-1));
                }
            }
        }
    };

    /**
     * onSlide gets the normalised offset from dispatchOnSlide, the raw top and the visible height
     * parentHeight - top. onDividerShow gets canScrollVertically(-1) of the scrolling child.
     */
    public static abstract class BottomSheetCallback {
        public abstract void onStateChanged(@NonNull View bottomSheet, @State int newState);
        public abstract void onSlide(@NonNull View bottomSheet, float slideOffset,int offset, int dragDis);
        public abstract void onDragViewShow(@NonNull View bottomSheet, boolean isShow);
        public abstract void onStartHide();
        public abstract void onDividerShow(boolean isShow);
    }

    public VBottomSheetBehavior() {
    }

    /**
     * Applies defaults through the public setters while viewRef is still null, so none of them
     * recompute offsets or move a view.
     */
    public VBottomSheetBehavior(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        Resources resources = context.getResources();
        resources.getDimensionPixelSize(R.dimen.mtrl_min_touch_target_size);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.windowManager = wm;
        setMaxWidth(VDeviceUtils.isPad() ? resources.getDimensionPixelOffset(R.dimen.bottom_sheet_dialog_max_width_pad) : resources.getDimensionPixelOffset(R.dimen.bottom_sheet_dialog_max_width));
        setMaxHeight(PEEK_HEIGHT_AUTO);
        setPeekHeight(PEEK_HEIGHT_AUTO);
        setHideable(false);
        setGestureInsetBottomIgnored(false);
        setFitToContents(true);
        setSkipCollapsed(false);
        setDraggable(true);
        setSaveFlags(SAVE_NONE);
        setHalfExpandedRatio(0.5f);
        setExpandedOffset(0);

        // followSystemRadius already holds its field default here. Fillet levels 0, 2 and 3 have
        // their own dimensions; any other level, and any ROM below 14, uses the level-1 radius.
        if (this.followSystemRadius && VRomVersionUtils.getMergedRomVersion(context) >= 14.0f) {
            switch (VThemeIconUtils.getSystemFilletLevel()) {
                case 0:
                    this.cornerRadius = resources.getDimensionPixelOffset(R.dimen.torviria_sheet_corner_radius_leve0_rom13_5);
                    break;
                case 2:
                    this.cornerRadius = resources.getDimensionPixelOffset(R.dimen.torviria_sheet_corner_radius_leve2_rom13_5);
                    break;
                case 3:
                    this.cornerRadius = resources.getDimensionPixelOffset(R.dimen.torviria_sheet_corner_radius_leve3_rom13_5);
                    break;
                default:
                    this.cornerRadius = resources.getDimensionPixelOffset(R.dimen.torviria_sheet_corner_radius_leve1_rom13_5);
                    break;
            }
        } else {
            this.cornerRadius = resources.getDimensionPixelOffset(R.dimen.torviria_sheet_corner_radius_leve1_rom13_5);
        }
        shouldExtendBottom = true;
        // Caps the velocity computed in onStopNestedScroll.
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
    }

    @Override
    public void onAttachedToLayoutParams(@NonNull CoordinatorLayout.LayoutParams params) {
        // Release references so we don't run unnecessary codepaths while not attached to a view.
        super.onAttachedToLayoutParams(params);
        viewRef = null;
        viewDragHelper = null;
    }

    @Override
    public void onDetachedFromLayoutParams() {
        // Release references so we don't run unnecessary codepaths while not attached to a view.
        super.onDetachedFromLayoutParams();
        viewRef = null;
        viewDragHelper = null;
    }

    /**
     * Returns false for a hidden view, during a hide, or while settling with switching disabled.
     * Otherwise every event feeds the velocity tracker, and also the drag helper when draggable or
     * dragging.
     */
    @Override
    public boolean onTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull MotionEvent event) {
        if (!child.isShown() || hiding || (state==STATE_SETTLING&&dragSwitchStateDisabled)) {
            return false;
        }
        int action = event.getActionMasked();
        // A second down during a drag is consumed before it can reset the drag helper.
        if (state == STATE_DRAGGING && action == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (viewDragHelper != null && (draggable || state == STATE_DRAGGING)) {
            viewDragHelper.processTouchEvent(event);
        }
        // Record the velocity
        if (action == MotionEvent.ACTION_DOWN) {
            // A new gesture starts a fresh velocity history and forgets the scrolling-child
            // pointer.
            activePointerId = MotionEvent.INVALID_POINTER_ID;
            if (velocityTracker != null) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        // The ViewDragHelper tries to capture only the top-most View.
        if (viewDragHelper != null && (draggable || state == STATE_DRAGGING) && action == MotionEvent.ACTION_MOVE && !ignoreTouchEvent) {
            // A move farther than the slop from initialY captures the sheet directly instead of
            // relying on the helper's own pick.
            if (Math.abs(initialY - event.getY()) > viewDragHelper.getTouchSlop()) {
                viewDragHelper.captureChildView(child, event.getPointerId(event.getActionIndex()));
            }
        }
        return !ignoreTouchEvent;
    }

    /**
     * Decides whether the sheet takes the gesture away from its children.
     */
    @Override
    public boolean onInterceptTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull MotionEvent event) {
        //不可以拖动 不可被拖到显示 已经在动画中 就不参与拖动事件捕获
        if (!child.isShown() || !draggable || hiding || (state==STATE_SETTLING&&dragSwitchStateDisabled)) {
            ignoreTouchEvent = true;
            return false;
        }
        int action = event.getActionMasked();
        // Record the velocity
        if(action == MotionEvent.ACTION_DOWN){
            activePointerId = MotionEvent.INVALID_POINTER_ID;
            if (velocityTracker != null) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                int initialX = (int) event.getX();
                this.initialY = (int) event.getY();

                // While settling, a down is not assigned to the scrolling child, so tryCaptureView
                // may grab the moving sheet.
                if (state != STATE_SETTLING) {
                    View scroll = nestedScrollingChildRef != null ? nestedScrollingChildRef.get() : null;
                    if (scroll != null && parent.isPointInChildBounds(scroll, initialX, initialY)) {
                        this.activePointerId = event.getPointerId(event.getActionIndex());
                        touchInScrollingChild = true;
                    }
                }
                // The gesture is ignored only when it starts outside the sheet and the scrolling
                // child did not claim it; for example, a down above the sheet's top.
                ignoreTouchEvent = activePointerId == MotionEvent.INVALID_POINTER_ID && !parent.isPointInChildBounds(child, initialX, initialY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchInScrollingChild = false;
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                // An ignored gesture ends here and clears the flag, so the next gesture is judged
                // on its own.
                if (ignoreTouchEvent) {
                    ignoreTouchEvent = false;
                    return false;
                }
                break;
            default:
                break;
        }
        if (!ignoreTouchEvent && viewDragHelper != null && viewDragHelper.shouldInterceptTouchEvent(event)) {
            return true;
        }
        // We have to handle cases that the ViewDragHelper does not capture the bottom sheet because it is not the top most View of its parent. This is not necessary when the parent is a CoordinatorLayout since it has a reference to its child.
        View scroll = (nestedScrollingChildRef != null) ? nestedScrollingChildRef.get() : null;
        // Takes a move only when it lies outside the scrolling child, goes past the slop from
        // initialY, and the sheet is not already dragging.
        return action == MotionEvent.ACTION_MOVE && scroll != null && !ignoreTouchEvent && state != STATE_DRAGGING && !parent.isPointInChildBounds(scroll, (int) event.getX(), (int) event.getY()) && viewDragHelper != null && Math.abs(initialY - event.getY()) > viewDragHelper.getTouchSlop();
    }

    /**
     * On the first layout it stores the view, sets up accessibility and creates the drag helper.
     * On every layout it recomputes the resting offsets, reapplies the current state's top and
     * hooks the scroll listener to the current scrolling child.
     */
    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull V child, int layoutDirection) {
        // Copies the parent's fitsSystemWindows to the sheet so it also receives window insets.
        if (ViewCompat.getFitsSystemWindows(parent) && !ViewCompat.getFitsSystemWindows(child)) {
            child.setFitsSystemWindows(true);
        }
        if (viewRef == null) {
            parent.getResources().getDimensionPixelSize(R.dimen.design_bottom_sheet_peek_height_min);
            this.gestureInsetBottomIgnored = isGestureInsetBottomIgnored();
            viewRef = new WeakReference<>((V) child);
            updateAccessibilityActions();
            // AUTO importance is raised to YES so the sheet itself is reported to accessibility
            // services.
            if (ViewCompat.getImportantForAccessibility(child) == ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_AUTO) {
                ViewCompat.setImportantForAccessibility(child, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
        }
        if (viewDragHelper == null) {
            viewDragHelper = ViewDragHelper.create(parent, dragCallback);
        }
        // Top before the parent's layout. For DRAGGING and SETTLING it is restored below, so a
        // relayout during a gesture does not make the sheet jump.
        int savedTop = child.getTop();
        // First let the parent lay it out
        parent.onLayoutChild(child, layoutDirection);
        parent.getWidth();
        parentHeight = parent.getHeight();
        childHeight = child.getHeight();
        // A child taller than the parent is treated as exactly parent-high.
        if(parentHeight - childHeight < 0){
            if (shouldExtendBottom) {
                childHeight = parentHeight;
            }else{
                childHeight = parentHeight;
            }
        }
        // Example: parent 2000, child 1200, floatMarginOffset 36, topClearance 0 gives 2000 - 1200
        // - 36 + 35 = 799.
        fitToContentsOffset = Math.max(topClearance, parentHeight - childHeight - floatMarginOffset + MAX_SLIDE_BOUND_OFFSET);

        // Both calls read the fitToContentsOffset just computed, so they must come after it.
        calculateHalfExpandedOffset();
        calculateCollapsedOffset();
        for(int i = 0;i<callbacks.size() ;i++){
            // The handle is reported visible only when the sheet is draggable and collapsed lies
            // below the fully shown position, so there is room to move.
            callbacks.get(i).onDragViewShow(viewRef.get(), draggable && fitToContentsOffset < collapsedOffset);
        }
        // Offset the bottom sheet
        if (state == STATE_EXPANDED) {
            ViewCompat.offsetTopAndBottom(child, getExpandedOffset());
            updateOutline(getExpandedOffset(), child);
        } else if (state == STATE_HALF_EXPANDED) {
            ViewCompat.offsetTopAndBottom(child, halfExpandedOffset);
            updateOutline(halfExpandedOffset, child);
        } else if (hideable && state == STATE_HIDDEN) {
            // A hidden sheet is pushed down by the full parent height and gets no outline.
            ViewCompat.offsetTopAndBottom(child, parentHeight);
        } else if (state == STATE_COLLAPSED) {
            ViewCompat.offsetTopAndBottom(child, collapsedOffset);
            lastStableState = STATE_COLLAPSED;
            updateOutline(collapsedOffset, child);
        } else if (state == STATE_DRAGGING || state == STATE_SETTLING) {
            // During a gesture the pre-layout top is restored. If the sheet is then above the
            // expanded offset and not floating, its bottom is stretched back to the parent's
            // bottom.
            ViewCompat.offsetTopAndBottom(child, savedTop - child.getTop());
            if (child.getTop() < getExpandedOffset()){
                if(!floating) {
                    child.layout(child.getLeft(), child.getTop(), child.getRight(), parentHeight);
                }
            }
        }
        if (child.getVisibility() == View.VISIBLE) {
            // translationY is included so callbacks see the drawn top.
            dispatchOnSlide(child.getTop() + (int)child.getTranslationY());
        }
        // Looked up again on each layout. Removing the listener before adding it means it is never
        // registered twice on the same observer.
        nestedScrollingChildRef = new WeakReference<>(findScrollingChild(child));
        View scrollView = nestedScrollingChildRef.get();
        if (scrollView != null) {
            scrollView.getViewTreeObserver().removeOnScrollChangedListener(this.scrollChangedListener);
            scrollView.getViewTreeObserver().addOnScrollChangedListener(this.scrollChangedListener);
        }
        return true;
    }

    public boolean followSystemRadius = true;
    public int cornerRadius;
    public float maxFlingVelocity;
    public boolean floating;
    public WindowManager windowManager;

    /**
     * Builds width and height specs under the caps, decides floating mode and derives
     * topClearance. It returns true, which tells the parent the child has been measured here.
     */
    @Override
    public boolean onMeasureChild(@NonNull CoordinatorLayout parent, @NonNull V child, int parentWidthSpec, int widthUsed, int parentHeightSpec, int heightUsed) {
        if(child.getRootWindowInsets() != null){
            this.rootWindowInsetTop = child.getRootWindowInsets().getSystemWindowInsetTop();
        }
        // Floating is checked again on every measure; floatMarginOffset then feeds
        // fitToContentsOffset and getExpandedOffset.
        floating = needFloat();
        if (floating){
            this.floatMarginOffset = floatBottomMargin;
        } else {
            this.floatMarginOffset = 0;
        }
        if(child instanceof VCustomRoundRectLayout){
            // A VCustomRoundRectLayout child supplies its own radius, replacing the one chosen in
            // the constructor.
            this.cornerRadius = ((VCustomRoundRectLayout) child).getSystemRadius();
        }

        if (this.context == null) {
            this.context = parent.getContext();
        }
        if (windowManager == null) {
            windowManager = (WindowManager) parent.getContext().getSystemService(Context.WINDOW_SERVICE);
        }
        DisplayMetrics lastVDisplayMetrics = new DisplayMetrics();
        int diaplayHeight;
        // The reference height depends on the responsive state: one window status uses the app
        // display metrics, certain device types use the real display height, and otherwise the
        // longer real side is used.
        if (responsiveState != null) {
            if (responsiveState.getWindowStatus() == 256) {
                windowManager.getDefaultDisplay().getMetrics(lastVDisplayMetrics);
                diaplayHeight = lastVDisplayMetrics.heightPixels;
            } else if (responsiveState.isResponsiveDeviceType(8) || responsiveState.isResponsiveDeviceType(2)) {
                windowManager.getDefaultDisplay().getRealMetrics(lastVDisplayMetrics);
                diaplayHeight = lastVDisplayMetrics.heightPixels;
            } else {
                windowManager.getDefaultDisplay().getRealMetrics(lastVDisplayMetrics);
                diaplayHeight = Math.max(lastVDisplayMetrics.heightPixels, lastVDisplayMetrics.widthPixels);
            }
        } else {
            windowManager.getDefaultDisplay().getRealMetrics(lastVDisplayMetrics);
            diaplayHeight = Math.max(lastVDisplayMetrics.heightPixels, lastVDisplayMetrics.widthPixels);
        }
        float scale = 0.75f;
        // Example: a reference of 2400 px gives 1800; a maxHeightSetting of 1500 then lowers
        // maxHeight to 1500.
        int displayHeight = (int) (scale * (float) diaplayHeight);
        if (this.maxHeightSetting == -1) {
            this.maxHeight = displayHeight;
        } else {
            this.maxHeight = Math.min(displayHeight, this.maxHeightSetting);
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();

        int childWidthSpec = ViewGroup.getChildMeasureSpec(parentWidthSpec, parent.getPaddingLeft() + parent.getPaddingRight() + lp.leftMargin + lp.rightMargin + widthUsed, lp.width);
        // A non-exact width becomes AT_MOST min(size, maxWidth), or AT_MOST maxWidth when the size
        // is 0. An exact width is clamped but stays EXACTLY; for example, EXACTLY 1080 with
        // maxWidth 900 measures at 900.
        if (maxWidth != ViewGroup.LayoutParams.MATCH_PARENT) {
            int widthMode = View.MeasureSpec.getMode(childWidthSpec);
            int widthSize = View.MeasureSpec.getSize(childWidthSpec);
            if (widthMode != View.MeasureSpec.EXACTLY) {
                if (widthSize != 0) {
                    widthSize = Math.min(widthSize, maxWidth);
                } else {
                    widthSize = maxWidth;
                }

                widthMode = View.MeasureSpec.AT_MOST;
                childWidthSpec = View.MeasureSpec.makeMeasureSpec(widthSize, widthMode);
            } else {
                childWidthSpec = View.MeasureSpec.makeMeasureSpec(Math.min(widthSize, maxWidth), View.MeasureSpec.EXACTLY);
            }
        }
        int heightPadding = parent.getPaddingTop() + parent.getPaddingBottom() + lp.topMargin + lp.bottomMargin + heightUsed;
        int parentHeightSize = View.MeasureSpec.getSize(parentHeightSpec);
        int childHeightSpec;
        if (fixedHeight != -1) {
            // 设置固定高度限制
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(Math.min(fixedHeight, parentHeightSize), View.MeasureSpec.EXACTLY);
        } else if (fixedMode == VBottomSheetBehavior.FIXED_SIZE_MODE_AUTO) {
            childHeightSpec = ViewGroup.getChildMeasureSpec(parentHeightSpec, heightPadding, lp.height);
            // Same capping as width, applied against maxHeight.
            if (maxHeight != -1) {
                int heightMode = View.MeasureSpec.getMode(childHeightSpec);
                int heightSize = View.MeasureSpec.getSize(childHeightSpec);
                if (heightMode != View.MeasureSpec.EXACTLY) {
                    if (heightSize != 0) {
                        heightSize = Math.min(heightSize, maxHeight);
                    } else {
                        heightSize = maxHeight;
                    }

                    heightMode = View.MeasureSpec.AT_MOST;
                    childHeightSpec = View.MeasureSpec.makeMeasureSpec(heightSize, heightMode);
                } else {
                    childHeightSpec = View.MeasureSpec.makeMeasureSpec(Math.min(heightSize, maxHeight), View.MeasureSpec.EXACTLY);
                }
            }
        } else {
            int targetHeight;
            switch (fixedMode) {
                case FIXED_SIZE_MODE_SMALL:
                    targetHeight = VResUtils.dp2Px(150);
                    break;
                case FIXED_SIZE_MODE_MIDDLE:
                    targetHeight = halfExpandedMargin;
                    break;
                default:
                    targetHeight = maxHeight;
                    break;
            }
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(Math.min(targetHeight, parentHeightSize), View.MeasureSpec.EXACTLY);
        }

        // Both values hold sizes taken with getSize: the child's target height and the parent's
        // available height.
        int heightMode = View.MeasureSpec.getSize(childHeightSpec);
        int parentHmode = View.MeasureSpec.getSize(parentHeightSpec);
        // topClearance keeps at least 30dp, or 8dp when there is a top inset, above the sheet.
        // Example with 8dp = 24 px and parent 2000: child 1990 gives 24 - 10 = 14, and child 1900
        // gives 0.
        if(rootWindowInsetTop == 0 ){
            if(heightMode + VResUtils.dp2Px(30) < parentHmode){
                topClearance = 0;
            }else{
                topClearance = VResUtils.dp2Px(30) - (parentHmode - heightMode);
            }
        }else {
            if(heightMode + VResUtils.dp2Px(8) < parentHmode){
                topClearance = 0;
            }else{
                topClearance = VResUtils.dp2Px(8) - (parentHmode - heightMode);
            }
        }
        // The ints are added straight onto the packed spec, which changes its size part. Example:
        // EXACTLY 1800 with clearance 14 and no margin becomes EXACTLY 1821.
        child.measure(childWidthSpec, childHeightSpec - topClearance - floatMarginOffset + MAX_SLIDE_BOUND_OFFSET);
        return true;
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        lastNestedDy = 0;
        nestedScrollHandled = false;
        // Resets the per-gesture nested fields and accepts only vertical scrolls while not hiding
        // and not settling under disabled switching.
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0 && !hiding && !(state==STATE_SETTLING&&dragSwitchStateDisabled);
    }

    /**
     * Moves the sheet before the scrolling child gets the scroll. Upward deltas lift the sheet up
     * to the expanded offset; downward deltas move it only once the content is at its top.
     * consumed[1] reports how much the sheet took.
     */
    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        for(int i = 0;i < callbacks.size(); i++){
            callbacks.get(i).onDividerShow(target.canScrollVertically(-1));
        }
        if (type == ViewCompat.TYPE_NON_TOUCH) {
            // Ignore fling here. The ViewDragHelper handles it.
            return;
        }
        View scrollingChild = nestedScrollingChildRef != null ? nestedScrollingChildRef.get() : null;
        // Scrolls from any view other than the tracked scrolling child are ignored.
        if (isNestedScrollingCheckEnabled() && target != scrollingChild) {
            return;
        }
        int currentTop = child.getTop();
        int newTop = currentTop - dy;
        if (dy > 0) {
            // Handle dragging up. 向上滑动
            if(dragSwitchStateDisabled){
                return;
            }
            // The sheet stops exactly at the expanded offset and consumes only the distance left.
            // Example: top 900, expanded 835, dy 100 consumes 65, and the other 35 stays
            // unconsumed.
            if (newTop < getExpandedOffset()) {
                consumed[1] = currentTop - getExpandedOffset();
                ViewCompat.offsetTopAndBottom(child, -consumed[1]);
                setStateInternal(STATE_EXPANDED);
                // Remembered so that a later downward scroll from expanded scrolls the content
                // first.
                this.childCanScrollUp = target.canScrollVertically(-1);
            } else if (draggable) {
                consumed[1] = dy;
                ViewCompat.offsetTopAndBottom(child, -dy);
                setStateInternal(STATE_DRAGGING);
            } else {
                return;
            }
        } else if (dy < 0) {
            // Handle dragging down. 向下滑动
            if (!target.canScrollVertically(-1)) {
                if (newTop > collapsedOffset && !hideable) {
                    // Not hideable: stop at the collapsed offset.
                    if (dragSwitchStateDisabled) {
                        return;
                    }
                    // Example: top 1380, collapsed 1400, dy -50 consumes -20, and the sheet lands
                    // exactly on 1400.
                    consumed[1] = (currentTop - collapsedOffset);
                    ViewCompat.offsetTopAndBottom(child, -consumed[1]);
                    setStateInternal(STATE_COLLAPSED);
                } else {
                    if (!draggable) {
                        return;
                    }
                    // An expanded sheet whose content could scroll up at the last check stays put.
                    // The flag is refreshed on the upward clamp and on every stop.
                    if (currentTop == getExpandedOffset() && state == STATE_EXPANDED && this.childCanScrollUp){
                        return;
                    }
                    consumed[1] = dy;
                    ViewCompat.offsetTopAndBottom(child, -dy);
                    setStateInternal(STATE_DRAGGING);
                }
            }
        }
        // Reached on every branch that does not return, including downward scrolls left to the
        // content, so such gestures also count as handled.
        int top = child.getTop();
        dispatchOnSlide(top);
        updateFloatingOutline(top,child);
        lastNestedDy = dy;
        nestedScrollHandled = true;
    }

    @Override
    public void onStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View target, int type) {
        // Picks the resting state when the nested gesture ends. A sheet exactly at the expanded
        // offset just becomes EXPANDED; otherwise it settles only when the gesture came from the
        // tracked child and was handled.
        this.childCanScrollUp = target.canScrollVertically(-1);
        for(int i = 0; i < callbacks.size();i++){
            callbacks.get(i).onDividerShow( childCanScrollUp);
        }
        if (child.getTop() == getExpandedOffset()) {
            setStateInternal(STATE_EXPANDED);
            return;
        }
        if ((!isNestedScrollingCheckEnabled() || (null != nestedScrollingChildRef && target == nestedScrollingChildRef.get() && nestedScrollHandled))) {
            float velocity = 0f;
            int top ;
            int targetState;
            // With switching disabled the sheet can only hide or go back to lastStableState.
            if (dragSwitchStateDisabled) {
                if (hideable) {
                    if (null != velocityTracker) {
                        // Velocity in px/s, capped at maxFlingVelocity. It stays 0 when no tracker
                        // exists.
                        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                        velocity = velocityTracker.getYVelocity(activePointerId);
                    }
                    if (shouldHide(child,velocity)) {
                        top = parentHeight;
                        targetState = STATE_HIDDEN;
                        startSettlingAnimation(child,targetState, top, false);
                        nestedScrollHandled = false;
                        return;
                    }
                }
                if (lastStableState==STATE_COLLAPSED){
                    top = collapsedOffset;
                    targetState = STATE_COLLAPSED;
                }else if (lastStableState==STATE_HALF_EXPANDED){
                    top = halfExpandedOffset;
                    targetState = STATE_HALF_EXPANDED;
                }else {
                    top = getExpandedOffset();
                    targetState = STATE_EXPANDED;
                }
            }else{
                // The last move was upward: with fitToContents go to fully shown, otherwise go to
                // half-expanded from below it and to expanded from above it.
                if (this.lastNestedDy > 0) {
                    if (fitToContents) {
                        top = fitToContentsOffset;
                        targetState = STATE_EXPANDED;
                    } else {
                        int currentTop = child.getTop();
                        if (currentTop > halfExpandedOffset) {
                            top = halfExpandedOffset;
                            targetState = STATE_HALF_EXPANDED;
                        } else {
                            top = getExpandedOffset();
                            targetState = STATE_EXPANDED;
                        }
                    }
                } else {
                    if (hideable) {
                        if (null != velocityTracker) {
                            velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                            velocity = velocityTracker.getYVelocity(activePointerId);
                        }
                        if (shouldHide(child,velocity)) {
                            top = parentHeight;
                            targetState = STATE_HIDDEN;
                            startSettlingAnimation(child,targetState, top, false);
                            nestedScrollHandled = false;
                            return;
                        }
                    }

                    // No last move, so the nearer stop wins. Example with fitToContents, expanded
                    // 835, collapsed 1400 and top 1100: the distances are 265 and 300, so
                    // EXPANDED.
                    if(this.lastNestedDy == 0){
                        int currentTop = child.getTop();
                        if (fitToContents) {
                            if (Math.abs(currentTop - fitToContentsOffset) < Math.abs(currentTop - collapsedOffset)) {
                                top = fitToContentsOffset;
                                targetState = STATE_EXPANDED;
                            } else {
                                top = collapsedOffset;
                                targetState = STATE_COLLAPSED;
                            }
                        } else {
                            if (currentTop >= halfExpandedOffset) {
                                if (Math.abs(currentTop - halfExpandedOffset) < Math.abs(currentTop - collapsedOffset)) {
                                    top = halfExpandedOffset;
                                    targetState = STATE_HALF_EXPANDED;
                                } else {
                                    top = collapsedOffset;
                                    targetState = STATE_COLLAPSED;
                                }
                            } else {
                                // The raw top is compared with its distance to collapsed. Example
                                // with collapsed 1400: top 300 picks EXPANDED, and top 800 picks
                                // half-expanded.
                                if (currentTop < Math.abs(currentTop - collapsedOffset)) {
                                    top = getExpandedOffset();
                                    targetState = STATE_EXPANDED;
                                } else {
                                    if (!shouldSkipHalfExpandedStateWhenDragging()) {
                                        top = halfExpandedOffset;
                                        targetState = STATE_HALF_EXPANDED;
                                    }else {
                                        top = collapsedOffset;
                                        targetState = STATE_COLLAPSED;
                                    }
                                }
                            }
                        }
                    }else {
                        // A downward last move collapses when fitting to contents; otherwise the
                        // nearer of half-expanded and collapsed wins.
                        if (fitToContents) {
                            top = collapsedOffset;
                            targetState = STATE_COLLAPSED;
                        } else {
                            int currentTop = child.getTop();
                            // The distance of the top of the sheet to the half expanded offset
                            int currentToHalfExpandedOffsetDistance = Math.abs(currentTop - halfExpandedOffset);
                            if (currentToHalfExpandedOffsetDistance < Math.abs(currentTop - collapsedOffset)) {
                                top = halfExpandedOffset;
                                targetState = STATE_HALF_EXPANDED;
                            } else {
                                top = collapsedOffset;
                                targetState = STATE_COLLAPSED;
                            }
                        }
                    }
                }
            }
            startSettlingAnimation(child,targetState, top, false);
            nestedScrollHandled = false;
        }
    }

    @Override
    public void onNestedScroll(
            @NonNull CoordinatorLayout coordinatorLayout,
            @NonNull V child,
            @NonNull View target,
            int dxConsumed,
            int dyConsumed,
            int dxUnconsumed,
            int dyUnconsumed,
            int type,
            @NonNull int[] consumed) {
        // Intentionally empty.
    }

    @Override
    public void onRestoreInstanceState(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull Parcelable state1) {
        // Settings come back only for the bits set in saveFlags, but the state always does. A
        // saved DRAGGING or SETTLING becomes COLLAPSED, since the gesture it belonged to has
        // ended.
        VBottomSheetBehavior.SavedState ss = (VBottomSheetBehavior.SavedState) state1;
        super.onRestoreInstanceState(parent, child, ss.getSuperState());
        if (saveFlags != SAVE_NONE) {
            if (saveFlags == SAVE_ALL
                    || (saveFlags & SAVE_PEEK_HEIGHT) == SAVE_PEEK_HEIGHT) {
                peekHeight = ss.peekHeight;
            }
            if (saveFlags == SAVE_ALL
                    || (saveFlags & SAVE_FIT_TO_CONTENTS) == SAVE_FIT_TO_CONTENTS) {
                fitToContents = ss.fitToContents;
            }
            if (saveFlags == SAVE_ALL || (saveFlags & SAVE_HIDEABLE) == SAVE_HIDEABLE) {
                hideable = ss.hideable;
            }
            if (saveFlags == SAVE_ALL
                    || (saveFlags & SAVE_SKIP_COLLAPSED) == SAVE_SKIP_COLLAPSED) {
                skipCollapsed = ss.skipCollapsed;
            }
        }
        if (ss.state == STATE_DRAGGING || ss.state == STATE_SETTLING) {
            this.state = STATE_COLLAPSED;
            lastStableState = STATE_COLLAPSED;
        } else {
            this.state = ss.state;
            lastStableState = ss.state;
        }
    }

    @NonNull
    @Override
    public Parcelable onSaveInstanceState(@NonNull CoordinatorLayout parent, @NonNull V child) {
        // SavedState records the state and all four restorable settings, whatever saveFlags holds.
        return new VBottomSheetBehavior.SavedState(super.onSaveInstanceState(parent, child), this);
    }

    @Override
    public boolean onNestedPreFling(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View target, float velocityX, float velocityY) {
        // Consumes a fling from the tracked child whenever the sheet is not expanded; when
        // expanded it defers to the base behavior.
        return isNestedScrollingCheckEnabled() && null != nestedScrollingChildRef && target == nestedScrollingChildRef.get() && (this.state != STATE_EXPANDED || super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY));
    }

    /**
     * collapsedOffset is parentHeight minus the peek (the child height in auto mode), never above
     * fitToContentsOffset. Example: parent 2000, peek 600, fitToContentsOffset 835 gives 1400.
     */
    public void calculateCollapsedOffset() {
        int peek;
        if (peekHeightAuto) {
            peek = childHeight;
        }else{
            peek = peekHeight;
        }
        if(fitToContents){
            // This reads the peekHeight field, not peek, so in auto mode with that field still 0
            // the sheet collapses at fitToContentsOffset.
            if (peekHeight <= 0) {
                collapsedOffset = fitToContentsOffset;
            } else {
                collapsedOffset = Math.max(parentHeight - peek, fitToContentsOffset);
            }
        }else{
            collapsedOffset = Math.max(parentHeight - peek, fitToContentsOffset);
        }
        // Floating with a non-zero dragMode raises the collapsed top by floatBottomMargin.
        if (floating && dragMode != 0) {
            collapsedOffset = Math.max(parentHeight - peek - floatBottomMargin, fitToContentsOffset);
        }

    }

    /**
     * collapsedOffset is recomputed only when a view is attached. A HALF_EXPANDED state becomes
     * EXPANDED when fitting to contents, because that mode has no half stop.
     */
    public void setFitToContents(boolean fitToContents) {
        if (this.fitToContents == fitToContents) {
            return;
        }
        this.fitToContents = fitToContents;

        // If sheet is already laid out, recalculate the collapsed offset based on new setting. Otherwise, let onLayoutChild handle this later.
        if (this.viewRef != null) {
            this.calculateCollapsedOffset();
        }
        // Fix incorrect expanded settings depending on whether or not we are fitting sheet to contents.
        int targetState = (this.fitToContents && this.state == STATE_HALF_EXPANDED) ? STATE_EXPANDED : state;
        setStateInternal(targetState);

        updateAccessibilityActions();
    }

    public boolean isFitToContents() {
        return fitToContents;
    }

    /**
     * Half-expanded sits halfExpandedMargin above the parent bottom but not above topClearance,
     * and is raised by floatBottomMargin when floating. At or above fitToContentsOffset it falls
     * back to that offset. Example: parent 2000, margin 1020, fit 835 gives 980.
     */
    public final void calculateHalfExpandedOffset() {
        halfExpandedOffset = Math.max(Math.max(topClearance,parentHeight - halfExpandedMargin), fitToContentsOffset);
        int expandedPoint = parentHeight - halfExpandedMargin;
        if (Math.max(topClearance,expandedPoint) > this.fitToContentsOffset) {
            halfExpandedOffset = Math.max(topClearance,expandedPoint);
            if (floating) {
                halfExpandedOffset = halfExpandedOffset - floatBottomMargin;
            }
        } else {
            halfExpandedOffset = this.fitToContentsOffset;
        }
    }

    public void setHalfExpandedRatio(@FloatRange(from = 0.0, fromInclusive = false, to = 1.0, toInclusive = false) float ratio) {
        // Rejects 0, 1 and anything outside that range. The offset recomputed afterwards comes
        // from halfExpandedMargin and the current sizes.
        if (ratio <= 0 || ratio >= 1) {
            throw new IllegalArgumentException("ratio must be a float value between 0 and 1");
        }
        this.halfExpandedRatio = ratio;

        // If sheet is already laid out, recalculate the half expanded offset based on new setting. Otherwise, let onLayoutChild handle this later.
        if (this.viewRef != null) {
            this.calculateHalfExpandedOffset();
        }
    }

    @FloatRange(from = 0.0, to = 1.0)
    public float getHalfExpandedRatio() {
        return halfExpandedRatio;
    }

    /**
     * Negative values throw. The value matters only when fitToContents is false and as the target
     * of one upward-release path.
     */
    public void setExpandedOffset(int offset) {
        if (offset >= 0) {
            expandedOffset = offset;
        } else {
            throw new IllegalArgumentException("offset must be greater than or equal to 0");
        }
    }

    /**
     * Top of the expanded sheet. With fitToContents it is fitToContentsOffset; otherwise it is the
     * largest of expandedOffset + topClearance, fitToContentsOffset and, with shouldExtendBottom,
     * parentHeight - maxHeight - floatMarginOffset + topClearance. Example: parent 2000, maxHeight
     * 1800, fit 835 gives 835.
     */
    public int getExpandedOffset() {
        int originExpandedOffset;
        if (fitToContents) {
            originExpandedOffset = fitToContentsOffset;
        }else {
            if (shouldExtendBottom) {
                originExpandedOffset = Math.max(Math.max(expandedOffset + topClearance, parentHeight - maxHeight - floatMarginOffset + topClearance), fitToContentsOffset);
            } else {
                originExpandedOffset = Math.max(expandedOffset + topClearance, fitToContentsOffset);
            }
        }
        return originExpandedOffset;
    }

    @RestrictTo(LIBRARY_GROUP)
    public int getLastStableState() {
        return lastStableState;
    }

    public boolean isHiding() {
        return hiding;
    }

    @RestrictTo(LIBRARY_GROUP)
    public boolean shouldSkipSmoothAnimation() {
        return true;
    }

    @RestrictTo(LIBRARY_GROUP)
    public boolean shouldSkipHalfExpandedStateWhenDragging() {
        return false;
    }

    @RestrictTo(LIBRARY_GROUP)
    public boolean shouldExpandOnUpwardDrag(long duraction,@FloatRange(from = 0f, to = 100f) float yPct) {
        return false;
    }

    /**
     * Turning hiding off while HIDDEN settles the sheet to COLLAPSED. Accessibility actions are
     * rebuilt only when the value changes.
     */
    public void setHideable(boolean hideable) {
        if (this.hideable != hideable) {
            this.hideable = hideable;
            if (!hideable && state == STATE_HIDDEN) {
                setState(STATE_COLLAPSED);
            }
            updateAccessibilityActions();
        }
    }

    @RestrictTo(LIBRARY_GROUP)
    public void setHideableInternal(boolean hideable) {
        this.hideable = hideable;
    }

    public boolean isHideable() {
        return hideable;
    }

    public void setSkipCollapsed(boolean skipCollapsed) {
        this.skipCollapsed = skipCollapsed;
    }

    public boolean getSkipCollapsed() {
        return skipCollapsed;
    }

    public boolean isGestureInsetBottomIgnored() {
        return this.gestureInsetBottomIgnored;
    }

    public void setGestureInsetBottomIgnored(boolean gestureInsetBottomIgnored) {
        this.gestureInsetBottomIgnored = gestureInsetBottomIgnored;
    }

    public void setPeekHeight(int peekHeight) {
        setPeekHeight(peekHeight, false);
    }
    public int getPeekHeight() {
        return peekHeightAuto ? PEEK_HEIGHT_AUTO : peekHeight;
    }

    /**
     * PEEK_HEIGHT_AUTO switches to the child height; other values are floored at 0, so -5 stores
     * 0. Only a real change with an attached view recomputes collapsedOffset, and only a COLLAPSED
     * sheet is moved, by settling or by a relayout.
     */
    public final void setPeekHeight(int peekHeight, boolean animate) {
        boolean layout = false;
        if (peekHeight == PEEK_HEIGHT_AUTO) {
            if (!peekHeightAuto) {
                peekHeightAuto = true;
                layout = true;
            }
        } else if (peekHeightAuto || this.peekHeight != peekHeight) {
            peekHeightAuto = false;
            this.peekHeight = Math.max(0, peekHeight);
            layout = true;
        }
        if (layout && null != viewRef) {
            calculateCollapsedOffset();
            if (state == STATE_COLLAPSED) {
                View view = viewRef.get();
                if (view != null) {
                    if (animate) {
                        settleToStatePendingLayout(state);
                    } else {
                        view.requestLayout();
                    }
                }
            }
        }
    }

    public void setSaveFlags(@SaveFlags int flags) {
        this.saveFlags = flags;
    }

    // 用于多端适配
    public void setMaxWidth(@Px int maxWidth) {
        this.maxWidth = maxWidth;
    }

    @Px
    public int getMaxWidth() {
        return maxWidth;
    }

    // 用于多端适配
    public void setMaxHeight(@Px int maxHeight) {
        // Only the setting is stored; the next measure makes maxHeight the smaller of this and 75%
        // of the display.
        this.maxHeightSetting = maxHeight;
    }

    /**
     * Returns the cap computed at the last measure, not the raw setting.
     */
    @Px
    public int getMaxHeight() {
        return maxHeight;
    }

    /**
     * Takes effect on the next measure; -1 brings back mode-based sizing.
     */
    public void setFixedHeight(@Px int fixedHeight) {
        this.fixedHeight = fixedHeight;
    }

    public void setFixedMode(int mode) {
        this.fixedMode = mode;
    }

    @SaveFlags
    public int getSaveFlags() {
        return this.saveFlags;
    }

    @Deprecated
    public void setBottomSheetCallback(BottomSheetCallback callback) {
        VLogUtils.w("BottomSheetBehavior", "BottomSheetBehavior now supports multiple callbacks. `setBottomSheetCallback()` removes all existing callbacks, including ones set internally by library authors, which may result in unintended behavior. This may change in the future. Please use `addBottomSheetCallback()` and `removeBottomSheetCallback()` instead to set your own callbacks.");
        callbacks.clear();
        if (callback != null) {
            callbacks.add(callback);
        }
    }

    public void addBottomSheetCallback(@NonNull BottomSheetCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeBottomSheetCallback(@NonNull BottomSheetCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * A hide request while settling is dropped. Before layout only stable states are stored
     * (HIDDEN only if hideable), and onLayoutChild places the view by them; after layout the sheet
     * settles to the state.
     */
    public void setState(int state) {
        if (state == STATE_HIDDEN && this.state == STATE_SETTLING) {
            return;
        }

        if (null == this.viewRef) {
            if (state == STATE_COLLAPSED || state == STATE_EXPANDED || state == STATE_HALF_EXPANDED || (hideable && state == STATE_HIDDEN)) {
                this.state = state;
                lastStableState = state;
            }
            return;
        }

        settleToStatePendingLayout(state);
    }

    /**
     * Like setState, but returns early when already in that state and does not drop hides while
     * settling. It marks the request as a click.
     */
    public void setStateFromClick(int state) {
        this.stateFromClick = true;
        if (state == this.state){
            return;
        }

        if (null == this.viewRef) {
            if (state == STATE_COLLAPSED || state == STATE_EXPANDED || state == STATE_HALF_EXPANDED || (hideable && state == STATE_HIDDEN)) {
                this.state = state;
                lastStableState = state;
            }
            return;
        }

        settleToStatePendingLayout(state);
    }

    /**
     * Records a stable state without moving the view or notifying callbacks.
     */
    public void registerState(int state) {
        if (state == STATE_COLLAPSED || state == STATE_EXPANDED || state == STATE_HALF_EXPANDED || (hideable && state == STATE_HIDDEN)) {
            this.state = state;
            lastStableState = state;
        }
    }

    @State
    public int getState() {
        return state;
    }

    // Notifies all callbacks of the current state.
    public final void dispatchStateChanged() {
        if (viewRef == null) {
            return;
        }
        View bottomSheet = viewRef.get();
        if (bottomSheet == null) {
            return;
        }
        for (int i = 0; i < callbacks.size(); i++) {
            callbacks.get(i).onStateChanged(bottomSheet, state);
        }
    }

    /**
     * Callers check viewRef first. When a layout is pending, the settle is posted so it uses the
     * offsets from that layout.
     */
    public final void settleToStatePendingLayout(final int state) {
        final V child = viewRef.get();
        if (child == null) {
            return;
        }
        // Start the animation; wait until a pending layout if there is one.
        ViewParent parent = child.getParent();
        if (parent != null && parent.isLayoutRequested() && ViewCompat.isAttachedToWindow(child)) {
            child.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            settleToState(child, state);
                        }
                    });
        } else {
            settleToState(child, state);
        }
    }

    /**
     * Turns the state into a target top. HALF_EXPANDED at or above fitToContentsOffset with
     * fitToContents becomes EXPANDED. Unknown states, and HIDDEN when not hideable, are only
     * logged.
     */
    public final void settleToState(@NonNull View child, int state) {
        int top;
        if (state == STATE_COLLAPSED) {
            top = collapsedOffset;
        } else if (state == STATE_HALF_EXPANDED) {
            top = halfExpandedOffset;
            if (fitToContents && top <= this.fitToContentsOffset) {
                // Skip to the expanded STATE if we would scroll past the height of the contents.
                state = STATE_EXPANDED;
                top = this.fitToContentsOffset;
            }
        } else if (state == STATE_EXPANDED) {
            top = getExpandedOffset();
        } else if (hideable && state == STATE_HIDDEN) {
            top = parentHeight;
        } else {
            VLogUtils.w("BottomSheetBehavior",  "The bottom sheet may be in an invalid state. Ensure `hideable` is true when using `STATE_HIDDEN`.");
            return;
        }
        // Float.parseFloat(null) also throws, so a missing setting ends in the same catch.
        String animatorValue = Settings.Global.getString(context.getContentResolver(), "animator_duration_scale");
        boolean animatorDisabled;
        try {
            animatorDisabled = Float.parseFloat(animatorValue) == 0f;
        } catch (Exception e) {
            // An unreadable value keeps the animation.
            animatorDisabled = false;
        }
        // With animations scaled to 0 the sheet jumps and callbacks hear the state directly;
        // lastStableState and the accessibility updates of setStateInternal are not run here.
        if (animatorDisabled) {
            ViewCompat.offsetTopAndBottom(child, top - child.getTop());
            updateFloatingOutline(top, child);
            this.state = state;
            for(int i = 0; i < callbacks.size(); i++){
                // Stops notifying once the view has been collected.
                V view = viewRef.get();
                if(view == null){
                    return;
                }
                callbacks.get(i).onStateChanged(view, state);
            }
        }else{
            startSettlingAnimation(child, state, top, false);
        }
    }

    /**
     * isImmediate is true for drag releases and false for nested-scroll stops and settleToState.
     * If the helper accepts the move, the state becomes SETTLING and the runnable is posted;
     * otherwise, or without a helper, the target is committed at once.
     */
    public final void startSettlingAnimation(View child, int state, int top, boolean isImmediate) {
        if (null != viewDragHelper){
            boolean result;
            if (isImmediate) {
                // Every hide sets hiding and, when the view is still alive, fires onStartHide.
                if(state == STATE_HIDDEN){
                    result = viewDragHelper.settleCapturedViewAt(child.getLeft(),top,true);
                    hiding = true;
                    final View view = this.viewRef != null ? this.viewRef.get() : null;
                    if (null != view && !callbacks.isEmpty() ) {
                        for(int i = 0;i < callbacks.size(); i++){
                            callbacks.get(i).onStartHide();
                        }
                    }
                }else if(state != lastStableState){
                    // A release above the expanded offset, while overscrolled, uses its own slide
                    // call; the other immediate releases depend on dragMode.
                    if(child.getTop() < getExpandedOffset()){
                        viewDragHelper.switchInterpolator(1);
                        result = viewDragHelper.smoothSlideViewTo(child,child.getLeft(),top);
                    } else if(dragMode == 2) {
                        result = viewDragHelper.settleCapturedViewAt(child.getLeft(), top, 4000);
                    } else {
                        result = viewDragHelper.settleCapturedViewAt(child.getLeft(), top,6500);
                    }
                }else{
                    result = viewDragHelper.settleCapturedViewAt(child.getLeft(),top, 0);//悬浮状态点击 让回弹只有节奏儿 无变形
                }
            }else{
                if(state == STATE_HIDDEN ){
                    // A hide requested during a drag uses a plain slide. Other hides pass 300 or
                    // 250, depending on whether the distance is larger than halfExpandedMargin.
                    if(requestedState == STATE_DRAGGING) {
                        result = viewDragHelper.smoothSlideViewTo(child,child.getLeft(),top);
                        hiding = true;
                        final View view = this.viewRef != null ? this.viewRef.get() : null;
                        if (null != view && !callbacks.isEmpty() ) {
                            for(int i = 0;i < callbacks.size(); i++){
                                callbacks.get(i).onStartHide();
                            }
                        }
                    }else{
                        viewDragHelper.switchInterpolator(5);
                        if (Math.abs(top - child.getTop()) > halfExpandedMargin) {
                            result = viewDragHelper.smoothSlideViewTo(child, child.getLeft(), top ,300);
                        }else{
                            result = viewDragHelper.smoothSlideViewTo(child, child.getLeft(), top ,250);
                        }
                        hiding = true;
                        final View view = this.viewRef != null ? this.viewRef.get() : null;
                        if (null != view && !callbacks.isEmpty() ) {
                            for(int i = 0;i < callbacks.size(); i++){
                                callbacks.get(i).onStartHide();
                            }
                        }
                    }

                }else if(state != lastStableState){
                    if (stateFromClick){
                        result = viewDragHelper.smoothSlideViewToBySpring(child , child.getLeft() , top);
                        stateFromClick = false;
                    }else{
                        result =  viewDragHelper.smoothSlideViewToBySpring(child , child.getLeft() , top);
                    }

                }else{
                    result =  viewDragHelper.smoothSlideViewToBySpring(child , child.getLeft() , top);
                }
            }
            if(result) {
                setStateInternal(STATE_SETTLING);
                if(null == settleRunnable){
                    settleRunnable = new SettleRunnable(child, state);
                }
                // Only one runnable is queued at a time; a newer target replaces the state it will
                // commit.
                if (settleRunnable.posted) {
                    settleRunnable.targetState = state;
                    return;
                }
                settleRunnable.targetState = state;
                ViewCompat.postOnAnimation(child, settleRunnable);
                settleRunnable.posted = true;
                return;
            }
        }
        setStateInternal(state);
    }

    /**
     * skipCollapsed forces true, and a sheet above collapsed never hides. Otherwise (distance
     * below collapsed + velocity × 0.1) / peek is compared with 0.5. Example: peek 600, 200 px
     * below, 1500 px/s gives 350/600 ≈ 0.58, so the sheet hides.
     */
    public final boolean shouldHide(@NonNull View child, float yvel) {
        if (skipCollapsed) {
            return true;
        }
        if (child.getTop() < collapsedOffset) {
            // It should not hide, but collapse.
            return false;
        }
        int peek = peekHeightAuto ? childHeight : peekHeight;
        return Math.abs(yvel * HIDE_FRICTION + child.getTop() - collapsedOffset) / peek > HIDE_THRESHOLD;
    }

    @VisibleForTesting
    @Nullable
    public final View findScrollingChild(View view) {
        // Depth-first search: it returns the view itself when nested scrolling is enabled on it,
        // else the first such descendant in child order, or null when there is none.
        if (ViewCompat.isNestedScrollingEnabled(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                View scrollingChild = findScrollingChild(group.getChildAt(i));
                if (scrollingChild != null) {
                    return scrollingChild;
                }
            }
        }
        return null;
    }

    /**
     * On expand it records each sibling's importance once (a repeat expand returns early) and,
     * only if updateImportantOnSiblings, hides the siblings and focuses the sheet. On other stable
     * states it puts recorded values back when enabled and drops the record.
     */
    public final void updateImportantForAccessibility(boolean expanded) {
        if (null == viewRef) {
            return;
        }

        ViewParent viewParent = viewRef.get().getParent();
        if (!(viewParent instanceof CoordinatorLayout)) {
            return;
        }

        CoordinatorLayout parent = (CoordinatorLayout) viewParent;

        int childCount = parent.getChildCount();

        if (expanded) {
            if (this.hiddenSiblingImportance != null) {
                return;
            }
            this.hiddenSiblingImportance = new HashMap(childCount);
        }

        for (int j = 0; j < childCount; ++j) {
            View child = parent.getChildAt(j);
            if(child != viewRef.get()){
                if (expanded) {
                    hiddenSiblingImportance.put(child, child.getImportantForAccessibility());

                    if (updateImportantOnSiblings) {
                        ViewCompat.setImportantForAccessibility(child, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                    }
                } else if (updateImportantOnSiblings) {
                    if (null != hiddenSiblingImportance && hiddenSiblingImportance.containsKey(child)) {
                        ViewCompat.setImportantForAccessibility(child, (Integer) hiddenSiblingImportance.get(child));
                    }
                }
            }
        }

        if (!expanded) {
            hiddenSiblingImportance = null;
        } else if (updateImportantOnSiblings) {
            viewRef.get().sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
    }

    /**
     * Rebuilds the sheet's actions from scratch: it removes three fixed action ids and the
     * previous custom action, then adds half-expand when that stop exists and is not the current
     * state, dismiss when hideable and shown, and collapse or expand for the current state.
     */
    public final void updateAccessibilityActions() {
        if (null == viewRef) {
            return;
        }

        V child = viewRef.get();
        if (null == child) {
            return;
        }

        ViewCompat.removeAccessibilityAction(child, 524288);
        ViewCompat.removeAccessibilityAction(child, 262144);
        ViewCompat.removeAccessibilityAction(child, 1048576);
        if (accessibilityActionId != View.NO_ID) {
            ViewCompat.removeAccessibilityAction(child, accessibilityActionId);
        }

        if (!fitToContents && state != STATE_HALF_EXPANDED) {
            accessibilityActionId = ViewCompat.addAccessibilityAction(child,
                    child.getResources().getString(R.string.torviria_sheet_half_expand_roledescription_rom14_0),
                    new AccessibilityStateCommand(this, STATE_HALF_EXPANDED));
        }

        if (hideable && state != STATE_HIDDEN) {
            ViewCompat.replaceAccessibilityAction(
                    child, AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_DISMISS,  null, new AccessibilityStateCommand(this,STATE_HIDDEN));
        }
        switch (this.state) {
            case STATE_EXPANDED:
                // When fitting to contents, expanded and collapsed point at each other; otherwise
                // both point at half-expanded.
                int nextState = fitToContents ? STATE_COLLAPSED : STATE_HALF_EXPANDED;
                ViewCompat.replaceAccessibilityAction(child, AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_COLLAPSE, null, new AccessibilityStateCommand(this, nextState));
                break;
            case STATE_COLLAPSED:
                nextState = fitToContents ? STATE_EXPANDED : STATE_HALF_EXPANDED;
                ViewCompat.replaceAccessibilityAction(child, AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_EXPAND, null, new AccessibilityStateCommand(this, nextState));
                break;
            case STATE_HALF_EXPANDED:
                // Half-expanded offers both directions.
                ViewCompat.replaceAccessibilityAction(child, AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_COLLAPSE, null, new AccessibilityStateCommand(this,STATE_COLLAPSED));
                ViewCompat.replaceAccessibilityAction(child, AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_EXPAND, null, new AccessibilityStateCommand(this,STATE_EXPANDED));
            case STATE_DRAGGING:
            case STATE_HIDDEN:
            case STATE_SETTLING:
                break;
        }
    }

    /**
     * Connects the drag helper to the sheet's rules: which touches may capture it, how far it may
     * move, and where it lands on release.
     */
    public final ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {
        long lastCaptureNanoTime = 0;
        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            // Refuses while already dragging, when the touch belongs to the scrolling child, or
            // when the sheet is expanded and that child's content is away from its top.
            if (state == STATE_DRAGGING) {
                return false;
            }
            if (touchInScrollingChild) {
                return false;
            }
            if (state == STATE_EXPANDED && activePointerId == pointerId) {
                View scrollingChild = (null != nestedScrollingChildRef)?nestedScrollingChildRef.get():null;
                if (null != scrollingChild && scrollingChild.canScrollVertically(-1)) {
                    // Let the content scroll up
                    return false;
                }
            }
            // Holds currentTimeMillis; onViewReleased subtracts it to get the drag duration.
            lastCaptureNanoTime = System.currentTimeMillis();
            // There is a Weak reference to we have to check it's not null to avoid crash with Facebook Litho.
            return viewRef != null && viewRef.get() == child;
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            // Above the expanded offset a floating outline keeps the expanded shape; below it the
            // outline follows the top, except during a hide.
            dispatchOnSlide(top);
            if(top < getExpandedOffset()){
                if(floating) {
                    updateFloatingOutline(getExpandedOffset(), changedView);
                }
            } else{
                if(!hiding) {
                    updateFloatingOutline(top, changedView);
                }
            }
        }

        @Override
        public void onViewDragStateChanged(int state1) {
            // 1: the drag helper is dragging
            if (state1 == 1 && draggable) {
                // setStateInternal ignores a repeat, so callbacks hear DRAGGING once per drag.
                setStateInternal(STATE_DRAGGING);
            }
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            // Chooses a target from velocity (negative yvel means up) and position, then starts an
            // immediate settle. Branches are tried in order: disabled switching, upward fling,
            // hide check, slow or mostly horizontal release, then downward.
            int top;
            int targetState;
            long duration = 0;
            if(dragSwitchStateDisabled){
                if (hideable && shouldHide(releasedChild, yvel)) {
                    top = parentHeight;
                    targetState = STATE_HIDDEN;
                }else{
                    if (lastStableState == STATE_COLLAPSED) {
                        top = collapsedOffset;
                        targetState = STATE_COLLAPSED;
                    } else if (lastStableState == STATE_HALF_EXPANDED) {
                        top = halfExpandedOffset;
                        targetState = STATE_HALF_EXPANDED;
                    }else{
                        top =  getExpandedOffset();
                        targetState = STATE_EXPANDED;
                    }
                }
            } else if (yvel < 0){
                if (fitToContents) {
                    top = fitToContentsOffset;
                    targetState = STATE_EXPANDED;
                } else {
                    int currentTop = releasedChild.getTop();
                    duration = System.currentTimeMillis() - lastCaptureNanoTime;
                    float yPct = currentTop * 100.0f / parentHeight;
                    if (shouldSkipHalfExpandedStateWhenDragging()) {
                        if (shouldExpandOnUpwardDrag(duration, yPct)) {
                            top = expandedOffset;
                            targetState = STATE_EXPANDED;
                        } else {
                            top = collapsedOffset;
                            targetState = STATE_COLLAPSED;
                        }
                    } else {

                        if (currentTop > halfExpandedOffset) {
                            top = halfExpandedOffset;
                            targetState = STATE_HALF_EXPANDED;
                        } else {
                            top = getExpandedOffset();
                            targetState = STATE_EXPANDED;
                        }
                    }
                }
            } else if (hideable && shouldHide(releasedChild, yvel)) {
                // A fast, mostly vertical downward release (over 500 px/s) hides. Otherwise it
                // hides only below the midpoint between expanded and the parent bottom; with
                // expanded 835 and parent 2000 that midpoint is 1417.
                if (Math.abs(xvel) < Math.abs(yvel) && yvel > 500) {
                    top = parentHeight;
                    targetState = STATE_HIDDEN;
                } else {
                    if (releasedChild.getTop() > (parentHeight + getExpandedOffset()) / 2) {
                        top = parentHeight;
                        targetState = STATE_HIDDEN;
                    } else if (fitToContents) {
                        top = fitToContentsOffset;
                        targetState = STATE_EXPANDED;
                    } else {
                        // Settle the sheet into HALF_EXPANDED STATE if it's closer to the half expanded level than to the expanded level.
                        if (Math.abs(releasedChild.getTop() - getExpandedOffset()) >= Math.abs(releasedChild.getTop() - halfExpandedOffset)) {
                            top = halfExpandedOffset;
                            targetState = STATE_HALF_EXPANDED;
                        } else {
                            top = getExpandedOffset();
                            targetState = STATE_EXPANDED;
                        }
                    }
                }
            } else if (yvel == 0.f || Math.abs(xvel) > Math.abs(yvel)) {
                int currentTop = releasedChild.getTop();
                if (fitToContents) {
                    if (Math.abs(currentTop - fitToContentsOffset) < Math.abs(currentTop - collapsedOffset)) {
                        top = fitToContentsOffset;
                        targetState = STATE_EXPANDED;
                    } else {
                        top = collapsedOffset;
                        targetState = STATE_COLLAPSED;
                    }
                } else {
                    if (currentTop >= halfExpandedOffset) {
                        if (Math.abs(currentTop - halfExpandedOffset) < Math.abs(currentTop - collapsedOffset)) {
                            if (!shouldSkipHalfExpandedStateWhenDragging()) {
                                top = halfExpandedOffset;
                                targetState = STATE_HALF_EXPANDED;
                            }else {
                                top = collapsedOffset;
                                targetState = STATE_COLLAPSED;
                            }
                        } else {
                            top = collapsedOffset;
                            targetState = STATE_COLLAPSED;
                        }
                    } else if (currentTop < Math.abs(currentTop - collapsedOffset)) {
                        top = getExpandedOffset();
                        targetState = STATE_EXPANDED;
                    } else if (!shouldSkipHalfExpandedStateWhenDragging()) {
                        top = halfExpandedOffset;
                        targetState = STATE_HALF_EXPANDED;
                    } else {
                        top = collapsedOffset;
                        targetState = STATE_COLLAPSED;
                    }
                }
            } else {
                // Moving down
                if (fitToContents) {
                    top = collapsedOffset;
                    targetState = STATE_COLLAPSED;
                } else {
                    int currentTop = releasedChild.getTop();
                    if (Math.abs(currentTop - halfExpandedOffset) < Math.abs(currentTop - collapsedOffset)) {
                        if (!shouldSkipHalfExpandedStateWhenDragging()) {
                            top = halfExpandedOffset;
                            targetState = STATE_HALF_EXPANDED;
                        } else {
                            top = collapsedOffset;
                            targetState = STATE_COLLAPSED;
                        }
                    } else {
                        top = collapsedOffset;
                        targetState = STATE_COLLAPSED;
                    }
                }
            }

            startSettlingAnimation(releasedChild, targetState, top, shouldSkipSmoothAnimation());
        }

        // Limits the proposed top. At or above the resting top the step is damped to dy / (|rest -
        // top| / 4 + 5). Example: rest 835, top 815, dy -10 gives divisor 10 and step -1, so the
        // new top is 825 - 1 = 824.
        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            int upTop = 0;
            if(dragSwitchStateDisabled){
                if(lastStableState == STATE_COLLAPSED) {
                    if(child.getTop() <= collapsedOffset){
                        // 越界后阻尼拖动
                        upTop = (top - dy) + dy / (Math.abs(collapsedOffset - top) / 4 + 5);
                        // Here the sheet may go 35 px above collapsed, and down to parentHeight
                        // when hideable or to collapsed otherwise.
                        return MathUtils.clamp(upTop, collapsedOffset - MAX_SLIDE_BOUND_OFFSET , hideable ? parentHeight : collapsedOffset);
                    } else {
                        return MathUtils.clamp(top, collapsedOffset - MAX_SLIDE_BOUND_OFFSET , hideable ? parentHeight : collapsedOffset);
                    }
                }else{
                    if (child.getTop() <= getExpandedOffset()) {
                        upTop = (top - dy) + dy / (Math.abs(getExpandedOffset() - top) / 4 + 5);
                        return MathUtils.clamp(upTop, getExpandedOffset() - (dragRebound ? MAX_SLIDE_BOUND_OFFSET : 0), hideable ? parentHeight : collapsedOffset);
                    } else {
                        return MathUtils.clamp(top, getExpandedOffset() - (dragRebound ? MAX_SLIDE_BOUND_OFFSET : 0), hideable ? parentHeight : collapsedOffset);
                    }
                }
            }else{
                if (child.getTop() <= getExpandedOffset()) {
                    // 越界后阻尼拖动
                    upTop = (top - dy) + dy / (Math.abs(getExpandedOffset() - top) / 4 + 5);
                    return MathUtils.clamp(upTop, getExpandedOffset() - (dragRebound ? MAX_SLIDE_BOUND_OFFSET : 0), hideable ? parentHeight : collapsedOffset);
                } else {
                    if (hideable) {
                        return MathUtils.clamp(top, getExpandedOffset() - (dragRebound ? MAX_SLIDE_BOUND_OFFSET : 0), parentHeight);
                    } else {
                        // Past collapsed, a non-hideable sheet moves by 30% of dy, shrinking to
                        // nothing 350 px beyond collapsed. Example: 175 px past with dy 20 moves
                        // (1 - 0.5) × 20 × 0.3 = 3 px.
                        if (child.getTop() >= collapsedOffset) {
                            upTop = top - dy;
                            float downDistance = (float) (child.getTop() - collapsedOffset);

                            float disMax = 350f;
                            float upDostance = 0f;
                            if(downDistance == 0f){
                                upDostance = dy * 0.3f;
                            }else if(Math.abs(downDistance) < disMax) {
                                upDostance = (1 - Math.abs(downDistance) / disMax) * dy * 0.3f;
                            }
                            upTop += (int) upDostance;
                            // This branch allows 350 px of travel on both sides instead of the
                            // usual allowance.
                            return MathUtils.clamp(upTop, getExpandedOffset() - (dragRebound ? 350 : 0), collapsedOffset + 350);
                        } else {
                            return MathUtils.clamp(top, getExpandedOffset() - (dragRebound ? MAX_SLIDE_BOUND_OFFSET : 0), collapsedOffset + MAX_SLIDE_BOUND_OFFSET);
                        }
                    }
                }
            }
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            //此处必须要 为0 0 view 在作宽度偏移  多动拖拽回弹时会有偏移
            return child.getLeft();
        }

        @Override
        public int getViewVerticalDragRange(@NonNull View child) {
            // The range is the parent height when hideable, else collapsedOffset.
            return hideable ? parentHeight : collapsedOffset;
        }
    };

    /**
     * Parcel order is state, peekHeight, then fitToContents, hideable and skipCollapsed as 1/0
     * ints; the reading constructor must follow the same order.
     */
    public static class SavedState extends AbsSavedState {
        final int state;
        int peekHeight;
        boolean fitToContents;
        boolean hideable;
        boolean skipCollapsed;

        public SavedState(@NonNull Parcel source) {
            this(source, null);
        }

        public SavedState(@NonNull Parcel source, ClassLoader loader) {
            super(source, loader);
            state = source.readInt();
            peekHeight = source.readInt();
            fitToContents = source.readInt() == 1;
            hideable = source.readInt() == 1;
            skipCollapsed = source.readInt() == 1;
        }

        public SavedState(Parcelable superState, @NonNull VBottomSheetBehavior<?> behavior) {
            super(superState);
            state = behavior.state;
            peekHeight = behavior.peekHeight;
            fitToContents = behavior.fitToContents;
            hideable = behavior.hideable;
            skipCollapsed = behavior.skipCollapsed;
        }

        @Deprecated
        public SavedState(Parcelable superstate, int state) {
            // Leaves the settings at their field defaults of 0 and false.
            super(superstate);
            this.state = state;
        }

        @Override
        public void writeToParcel(@NonNull Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(state);
            out.writeInt(peekHeight);
            out.writeInt(fitToContents ? 1 : 0);
            out.writeInt(hideable ? 1 : 0);
            out.writeInt(skipCollapsed ? 1 : 0);
        }

        /**
         * A ClassLoaderCreator, so the superclass state can be read with the given loader.
         */
        public static final Creator<VBottomSheetBehavior.SavedState> CREATOR = new ClassLoaderCreator<VBottomSheetBehavior.SavedState>() {
            @NonNull
            @Override
            public VBottomSheetBehavior.SavedState createFromParcel(@NonNull Parcel in, ClassLoader loader) {
                return new VBottomSheetBehavior.SavedState(in, loader);
            }

            @Nullable
            @Override
            public VBottomSheetBehavior.SavedState createFromParcel(@NonNull Parcel in) {
                return new VBottomSheetBehavior.SavedState(in, null);
            }

            @NonNull
            @Override
            public VBottomSheetBehavior.SavedState[] newArray(int size) {
                return new VBottomSheetBehavior.SavedState[size];
            }
        };
    }

    /**
     * slideOffset is 0 at collapsed and 1 at expanded, and below collapsed it falls toward -1 at
     * the parent bottom. Example: collapsed 1400, expanded 835: top 1117 gives 283/565 ≈ 0.50, and
     * top 1700 gives -300/600 = -0.5.
     */
    public final void dispatchOnSlide(int top) {
        V view = null == viewRef ? null : viewRef.get();
        if (view == null) {
            return;
        }
        if (!callbacks.isEmpty()) {
            float slideOffset ;
            if (top <= collapsedOffset && collapsedOffset != getExpandedOffset()) {
                slideOffset = (float) (collapsedOffset - top) / (collapsedOffset - getExpandedOffset());
            }else{
                slideOffset = (float) (collapsedOffset - top) / (parentHeight - collapsedOffset);
            }
            for(int i =0;i<callbacks.size();i++){
                callbacks.get(i).onSlide(view, slideOffset,top, parentHeight - top);
            }
        }
    }
    public final void updateOutline(int top, View child) {
        if (child == null){
            return;
        }
        // Floating: a rounded rect as tall as the part above the float margin, with the top capped
        // at collapsedOffset and the radius fixed now. Otherwise the rect reaches one radius below
        // the view, so its bottom corners fall outside; an empty view gets a plain rect.
        if (this.floating  ) {
            top = top > collapsedOffset ? collapsedOffset : top;
            final int finalTop = top;
            final int finalRadius = cornerRadius;
            child.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), parentHeight - finalTop - floatBottomMargin, finalRadius);
                }
            });
        }else {
            child.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    int width = view.getWidth();
                    int height = view.getHeight();
                    if (width > 0 && height > 0) {
                        int i = cornerRadius;
                        outline.setRoundRect(0, 0, width, height + i, i);
                    } else {
                        outline.setRect(0, 0, width, height);
                    }
                }
            });
        }
    }
    /**
     * Does nothing unless floating, and reads cornerRadius only when the outline is queried.
     */
    public final void updateFloatingOutline(int top, View child) {
        if(child == null){
            return;
        }
        if (this.floating) {
            top = top > collapsedOffset ? collapsedOffset : top;
            final int finalTop = top;
            child.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), parentHeight - finalTop - floatBottomMargin, cornerRadius);
                }
            });
        }
    }

    /**
     * Leaving SETTLING clears hiding, and requestedState records every request. A real change
     * updates lastStableState for stable states, sets sibling accessibility, notifies callbacks
     * and rebuilds actions; without a live view only the fields change.
     */
    public final void setStateInternal(@State int state) {
        if (state != STATE_SETTLING) {
            hiding = false;
        }
        requestedState = state;
        if (this.state == state) {
            return;
        }
        this.state = state;
        if (state == STATE_COLLAPSED || state == STATE_EXPANDED || state == STATE_HALF_EXPANDED || (hideable && state == STATE_HIDDEN)) {
            lastStableState = state;
        }
        View bottomSheet = viewRef == null ? null : viewRef.get();
        if (bottomSheet == null) {
            return;
        }
        if (state == STATE_EXPANDED) {
            updateImportantForAccessibility(true);
        } else if (state == STATE_HALF_EXPANDED || state == STATE_HIDDEN || state == STATE_COLLAPSED) {
            updateImportantForAccessibility(false);
        }
        for(int i = 0; i < callbacks.size();i++){
            callbacks.get(i).onStateChanged(bottomSheet, state);
        }
        updateAccessibilityActions();
    }

    /**
     * Runs once per animation frame while the helper keeps settling, then clears posted and
     * commits targetState. Being an inner class, it reads the behavior's current helper each
     * frame.
     */
    public class SettleRunnable implements Runnable {
        public final View view;
        public int targetState;
        public boolean posted;
        public SettleRunnable(View view, int targetState) {
            this.view = view;
            this.targetState = targetState;
        }

        @Override
        public void run() {
            if (viewDragHelper != null && viewDragHelper.continueSettling(true)) {
                ViewCompat.postOnAnimation(view, this);
            } else {
                this.posted = false;
                setStateInternal(targetState);
            }
        }
    }

    @RestrictTo(LIBRARY_GROUP)
    public boolean isNestedScrollingCheckEnabled() {
        // Returning true limits nested-scroll handling and flings to the tracked scrolling child.
        return true;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void enableDragRebound(boolean state){
        this.dragRebound = state;
    }

    public void setUpdateImportantForAccessibilityOnSiblings(boolean updateImportantForAccessibilityOnSiblings) {
        this.updateImportantOnSiblings = updateImportantForAccessibilityOnSiblings;
    }

    /**
     * A non-zero value raises collapsedOffset by floatBottomMargin when floating; 2 selects a
     * different immediate release settle.
     */
    public int dragMode = 0;

    public void setDragMode(int i) {
        dragMode = i;
    }

    public void setInSplitMode(boolean inSplitMode) {
        this.inSplitMode = inSplitMode;
    }

    public void setFollowSystemRadius(boolean follow){
        this.followSystemRadius = follow;
    }
    /**
     * A value from setFixedFloat wins. Otherwise split mode, a folding device in a multi-landscape
     * configuration with width/height below 0.7 (for example 600/900 ≈ 0.67), or a missing
     * responsive state keep the sheet docked. Floating is chosen only for certain device types and
     * window statuses.
     */
    public boolean needFloat(){
        if (fixedFloatSet) {
            return  fixedFloat;
        } else {
            // 分屏场景下始终吸底
            if (inSplitMode) {
                return false;
            }
            if (VDeviceUtils.isFold()) {
                if(this.context != null){
                    Configuration configuration = this.context.getResources().getConfiguration();
                    String theString = configuration.toString();
                    float varX = configuration.screenWidthDp ;
                    float varY = configuration.screenHeightDp ;
                    float ratio = varX / varY;
                    // 小折分屏，屏幕宽高比小于0.7即认为需要吸底
                    if (theString.contains("multi-landscape") && ratio < 0.7f) {
                        return false;
                    }
                }
            }
            if (responsiveState == null) {
                return false;
            }
            if (responsiveState.isResponsiveDeviceType(2)
                    && ((responsiveState.getWindowStatus() == 1)
                    || (responsiveState.getWindowStatus() == 2)
                    || (responsiveState.getWindowStatus() == 16)
                    || (responsiveState.getWindowStatus() == 32)
                    || (responsiveState.getWindowStatus() == 64))) {
                return true;
            }
            return responsiveState.isResponsiveDeviceType(8)
                    && ((responsiveState.getWindowStatus() == 1)
                    || (responsiveState.getWindowStatus() == 16));
        }
    }

    public void setDragSwitchStateDisable(boolean disabled){
        this.dragSwitchStateDisabled = disabled;
    }
    /**
     * Fixes floating until removeFixedFloat gives control back to the automatic rules; either
     * change shows on the next measure.
     */
    public void setFixedFloat(boolean fixedFloat) {
        this.fixedFloat = fixedFloat;
        this.fixedFloatSet = true;
    }
    public void removeFixedFloat() {
        this.fixedFloatSet = false;
    }
    public void setResponsiveState(@Nullable ResponsiveState responsiveState) {
        this.responsiveState = responsiveState;
    }
    /**
     * Used from the next measure and layout on, since floatMarginOffset and the offsets are
     * recomputed only there.
     */
    public void setFloatBottomMargin(@Px int value) {
        this.floatBottomMargin = value;
    }
    /**
     * Set by setInSplitMode; true keeps the sheet docked in needFloat unless a fixed float is set.
     */
    public boolean inSplitMode = false;

}
