/*
 * Lets a single child be dragged past its scroll edge as a nested-scrolling parent, translating
 * the child with growing resistance and springing it back. Unconsumed nested scroll from the child
 * reaches handleDrag, which damps it and calls transContent to set the child's translation and
 * record it in moveDistance. onNestedPreScroll lets scroll in the opposite direction use up that
 * translation before the child scrolls. When the nested scroll stops, or a fling hits an edge the
 * child cannot pass, springScroller starts and computeScroll copies its position onto the child
 * each frame until it finishes. A drag beyond dragCallDistance on the side chosen by dragCallMode
 * fires the callback once and moves status off 0.
 */
package com.vivo.springkit.nestedScroll;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.view.NestedScrollingParent;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.springkit.R;
import com.vivo.springkit.scorller.ReboundOverScroller;
import com.vivo.springkit.utils.LogKit;

/**
 * @deprecated 此控件不应该再使用!!!
 */
@Deprecated
public class NestedDragLayout extends LinearLayout implements NestedScrollingParent {

    /**
     * Values for dragCallMode. TOP and LEFT match a positive translation and BOTTOM and RIGHT a
     * negative one, as checked in handleDrag.
     */
    public static final int DRAG_BEYOND_TOP = 1;
    public static final int DRAG_BEYOND_BOTTOM = 2;
    public static final int DRAG_BEYOND_LEFT = 3;
    public static final int DRAG_BEYOND_RIGHT = 4;

    public NestedDragCallback dragCallback;

    /**
     * These four constants form the damping in handleDrag: divisor = resistanceScale *
     * ratio^exponentScale + baseResistance * (1 + ratio)^powerBase, where ratio is the current
     * translation divided by the side's maximum.
     */
    public final float resistanceScale = 2.5F;
    public final float exponentScale = 1.0F;
    public final float baseResistance = 1.0F;
    public final float powerBase = 1.2F;
    /**
     * Absolute translation in pixels at which handleDrag fires the callback while status is 0.
     */
    public float dragCallDistance = 600;

    public View contentView;
    public ReboundOverScroller springScroller;
    public int lastScrollX;
    public int lastScrollY;
    /**
     * Multiplies each damped step in handleDrag; with the default of -1, a positive unconsumed
     * scroll (moving past the bottom or right edge) lowers the translation and moves the content
     * up or left.
     */
    public float scrollFactor = -1;
    /**
     * Set while springScroller is driving the translation; computeScroll then applies the scroller
     * position directly instead of checking for edge overscroll.
     */
    public boolean isOverScrolling = false;

    public boolean topOverScrollEnabled = true;
    public boolean bottomOverScrollEnabled = true;
    public boolean leftOverScrollEnabled = true;
    public boolean rightOverScrollEnabled = true;

    /**
     * Current translation of contentView, written only by transContent; 0 means the content is at
     * rest.
     */
    public float moveDistance;
    public float downRawX = 0;
    public float downRawY = 0;
    /**
     * A move is treated as confirmed after the third ACTION_MOVE of a gesture; until then
     * dispatchTouchEvent may still change the parent's interception.
     */
    public boolean isMoveConfirmed = false;
    public int moveCount = 0;
    public boolean touchEnabled = true;
    public boolean disallowInterceptEnabled = false;

    /**
     * Per-side translation limits, set to the window height or width when that side is enabled and
     * 0 otherwise; a side with 0 makes handleDrag ignore scroll toward it.
     */
    public int maxTopDistance;
    public int maxBottomDistance;
    public int maxLeftDistance;
    public int maxRightDistance;

    public int maxDistance;

    /**
     * Armed on ACTION_DOWN so that only the first ACTION_MOVE stops a running spring; a tap with
     * no movement leaves the animation going.
     */
    public boolean needAbortAnimation = false;


    /**
     * Negative statuses belong to refreshing and positive ones to loading more, as the names in
     * getStatusName show, so any status above 0 counts as load-more.
     */
    public static final class STATUS {
        public static boolean isLoadMoreStatus(int status) {
            return status > 0;
        }
    }

    // 0 is the default status
    public int status = 0;

    // 回调方式控制
    public int dragCallMode = DRAG_BEYOND_TOP;

    /**
     * Every status change goes through here so that the old value, the new value and its name are
     * logged.
     */
    private void setStatus(int status) {
        LogKit.d("NestedDragLayout", "setStatus from:" + this.status + " to:" + status);
        this.status = status;
        LogKit.i("STATUS", "printStatus:" + getStatusName());
    }

    /**
     * Maps the codes 0, -1 to -4 and 1 to 4 to names; any other value gives "status_illegal!".
     */
    private String getStatusName() {
        String result = "status_illegal!";

        switch (status) {
            case 0:
                result = "status_default";
                break;

            case -1:
                result = "status_swiping_to_refresh";
                break;

            case -2:
                result = "status_release_to_refresh";
                break;

            case -3:
                result = "status_refreshing";
                break;

            case -4:
                result = "status_refresh_returning";
                break;

            case 1:
                result = "status_swiping_to_load_more";
                break;

            case 2:
                result = "status_release_to_load_more";
                break;

            case 3:
                result = "status_loading_more";
                break;

            case 4:
                result = "status_load_more_returning";
                break;
        }

        return result;
    }

    /**
     * Does nothing without a callback. Otherwise it sets status to 1, so handleDrag's status == 0
     * check stops further calls until the status is reset to 0.
     */
    public final void doDragCall() {
        if (dragCallback != null) {
            dragCallback.onCallback();
            LogKit.d("NestedDragLayout", "doDragCall : STATUS_SWIPING_TO_LOAD_MORE");
            setStatus(1);
        }
    }

    public interface NestedDragCallback {
        void onCallback();
    }

    public void addDragCallback(NestedDragCallback callback) {
        this.dragCallback = callback;
    }

    public void addDragCallback(NestedDragCallback dragCallback, float dragCallDistance) {
        this.dragCallback = dragCallback;
        this.dragCallDistance = dragCallDistance;
    }

    /**
     * Damps an unconsumed scroll delta and applies it as a translation. Example with a maximum of
     * 2000 and moveDistance 500: the ratio is 0.25, the divisor is 2.5*0.25 + 1.25^1.2 ≈ 0.625 +
     * 1.307 = 1.932, a span of 40 becomes (int)(20.7) = 20, and the new distance is 500 + 20*(-1)
     * = 480.
     */
    public final void handleDrag(float dragDeltaSpan){
        if (dragDeltaSpan == 0) {
            return;
        }
        // The limit is taken from the side the delta pushes toward: a positive delta uses the
        // bottom or right limit, and a negative one uses the top or left limit.
        float maxDistance;
        if (getOrientation() == VERTICAL) {
            maxDistance = dragDeltaSpan > 0 ? maxBottomDistance : maxTopDistance;
        } else {
            maxDistance = dragDeltaSpan > 0 ? maxRightDistance : maxLeftDistance;
        }
        // A disabled side has a limit of 0; returning here also keeps the ratio below from
        // dividing by zero.
        if (maxDistance == 0) {
            return;
        }

        float overScrollRatio = Math.abs(moveDistance) / maxDistance;
        float powResult = (float) Math.pow(1 + overScrollRatio, powerBase);
        float resistance1 = resistanceScale * (float) Math.pow(overScrollRatio, exponentScale);
        float resistance2 = baseResistance * powResult;
        // At rest the ratio is 0 and the divisor is exactly 1, so the first step passes through
        // undamped; the cast drops the fraction before the delta is scaled.
        float dragDelta = (int) (dragDeltaSpan / (resistance1 + resistance2));
        float distance = moveDistance + dragDelta * scrollFactor;

        // The callback check is skipped when the translation points toward a disabled side; for a
        // positive distance, both left and top must be enabled.
        if (null != dragCallback
                && ((leftOverScrollEnabled && topOverScrollEnabled) || !(distance > 0))
                && ((rightOverScrollEnabled && bottomOverScrollEnabled) || !(distance < 0))
        ) {
            // Fires only on the side that dragCallMode selects for the current orientation, so
            // with DRAG_BEYOND_TOP a vertical drag fires only at a distance of +dragCallDistance
            // or more.
            if (status == 0 && Math.abs(distance) >= dragCallDistance) {
                LogKit.d("NestedDragLayout", "drag distance : " + distance);
                if (getOrientation() == VERTICAL) {
                    if (distance > 0 && dragCallMode == DRAG_BEYOND_TOP) {
                        doDragCall();
                    } else if (distance < 0 && dragCallMode == DRAG_BEYOND_BOTTOM) {
                        doDragCall();
                    }
                } else {
                    if (distance > 0 && dragCallMode == DRAG_BEYOND_LEFT) {
                        doDragCall();
                    } else if (distance < 0 && dragCallMode == DRAG_BEYOND_RIGHT) {
                        doDragCall();
                    }
                }

            }
        }

        // The distance is computed again from the unchanged fields, giving the same value, and
        // passed to transContent, which can still reject it.
        distance = moveDistance + dragDelta * scrollFactor;
        transContent(distance);
    }

    /**
     * Unboxes the argument, so passing null throws NullPointerException.
     */
    public void setScrollFactor( Float value){
        scrollFactor = value;
    }

    public float getScrollFactor() {
        return  scrollFactor;
    }

    // orientation: 0 down, 1 up, 2 right, 3 left
    public final void doSpringBack(int orientation, int dragDeltaSpan) {
        // The offset is only logged; the spring starts from the scroller's current velocity
        // reversed, and every orientation code on an axis makes the same call.
        LogKit.d("NestedDragLayout", "overScroll, orientation = " + orientation + ", offset = " + dragDeltaSpan);

        // Set before the spring starts so that computeScroll switches from edge detection to
        // applying the scroller position.
        isOverScrolling = true;

        float moveDistance = dragDeltaSpan;
        LogKit.d("NestedDragLayout", "doSpringBack orientation=" + orientation + " , offset = " + moveDistance);

        if (getOrientation() == VERTICAL) {
            int velocity = (int) springScroller.getCurrVelocityY();
            if (orientation == 1) {
                springScroller.springBackBoundToEndY(0, 0, -velocity);
            } else if (orientation == 0) {
                springScroller.springBackBoundToEndY(0, 0, -velocity);
            }
        } else if (getOrientation() == HORIZONTAL) {
            int velocity = (int) springScroller.getCurrVelocityX();
            if (orientation == 2) {
                springScroller.springBackBoundToEndX(0, 0, -velocity);
            } else if (orientation == 3){
                springScroller.springBackBoundToEndX(0, 0, -velocity);
            }
        }
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        // Runs while springScroller has frames left. The displacement since the last frame,
        // together with the child's ability to scroll, decides whether a fling has just hit an
        // edge; once the scroller finishes, the status is reset to 0 and overscrolling ends.
        if (springScroller != null && !springScroller.isFinished() && springScroller.computeScrollOffset()) {
            if (getOrientation() == VERTICAL) {
                int currY = springScroller.getCurrY();
                // lastScrollY is reset to 0 when a fling starts, so the first frame's displacement
                // is measured from the fling origin.
                int dispalacement = currY - lastScrollY;
                lastScrollY = currY;
                // A fling counts as hitting an edge only when no spring is running, the
                // translation is not already on the opposite side, and ScrollUtils reports that
                // the child cannot scroll further that way; the spring then takes over with the
                // fling's velocity.
                if (!isOverScrolling && dispalacement < 0 && moveDistance >= 0 && !ScrollUtils.canChildScrollDown(contentView)) {
                    LogKit.d("NestedDragLayout", "ORIENTATION_DOWN overScroll");
                    doSpringBack(0, dispalacement);
                } else if(!isOverScrolling && dispalacement > 0 &&  moveDistance <= 0 && !ScrollUtils.canChildScrollUp(contentView)) {
                    LogKit.d("NestedDragLayout", "ORIENTATION_UP overScroll");
                    doSpringBack(1, dispalacement);
                } else {
                    // While a spring runs, the scroller position itself becomes the translation,
                    // and transContent still rejects values past the limits or toward disabled
                    // sides.
                    if(isOverScrolling){
                        android.util.Log.d("test>>>", "currY=" + currY);
                        transContent(currY);
                    }
                }
            } else {
                int currX = springScroller.getCurrX();
                int dispalacement = currX - lastScrollX;
                lastScrollX = currX;
                if (!isOverScrolling && dispalacement < 0 && moveDistance >= 0 && !ScrollUtils.canChildScrollRight(contentView)) {
                    LogKit.d("NestedDragLayout", "ORIENTATION_RIGHT overScroll");
                    doSpringBack(2, dispalacement);
                } else if (!isOverScrolling && dispalacement > 0 && moveDistance <= 0 && !ScrollUtils.canChildScrollLeft(contentView)) {
                    LogKit.d("NestedDragLayout", "ORIENTATION_LEFT overScroll");
                    doSpringBack(3, dispalacement);
                } else {
                    if (isOverScrolling){
                        android.util.Log.d("test>>>", "currX=" + currX);
                        transContent(currX);
                    }
                }
            }
            // invalidate triggers another draw pass, which calls computeScroll again for the next
            // frame.
            invalidate();
        } else {
            // The finished branch is the only place besides ACTION_DOWN that returns status to 0,
            // which re-arms the drag callback.
            if (status != 0) {
                setStatus(0);
            }
            LogKit.d("NestedDragLayout", "computeScroll finish!");
            isOverScrolling = false;
        }
    }

    /**
     * Keeps the larger limit of the current axis; the same value is computed inline in
     * transContent and not read from this field there.
     */
    public final void updateMaxDistance() {
        if (getOrientation() == VERTICAL) {
            maxDistance = Math.max(maxTopDistance, maxBottomDistance);
        } else {
            maxDistance = Math.max(maxRightDistance, maxLeftDistance);
        }
        LogKit.d("NestedDragLayout", "mMaxDistance=" + maxDistance);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // With touch disabled, every event is reported as handled and none reaches the children,
        // so no nested scroll can start.
        if (touchEnabled == false) {
            return true;
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                needAbortAnimation = true;

                moveCount = 0;
                isMoveConfirmed = false;
                downRawX = ev.getRawX();
                downRawY = ev.getRawY();

                // A new touch with the content at rest clears any left-over status, so the drag
                // callback can fire again.
                if (moveDistance == 0 && status != 0) {
                    setStatus(0);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Stops a running spring on the first move, so the finger takes over from the
                // animation at its current translation.
                if (needAbortAnimation) {
                    if (springScroller != null && !springScroller.isFinished()) {
                        springScroller.abortAnimation();
                    }
                    needAbortAnimation = false;
                }

                float deltaX = ev.getRawX() - downRawX;
                float deltaY = ev.getRawY() - downRawY;

                // For the first moves of a gesture, asks the parent not to intercept when the
                // movement runs mainly along this layout's axis. For example, a horizontal layout
                // with deltaX 30 and deltaY 10 disallows interception, while deltaX 10 and deltaY
                // 30 allows it.
                if (!isMoveConfirmed && disallowInterceptEnabled) {
                    ViewParent nestedScrollParent = this.getParent();
                    if (getOrientation() == HORIZONTAL) {
                        if (Math.abs(deltaX) >= Math.abs(deltaY)) {
                            nestedScrollParent.requestDisallowInterceptTouchEvent(true);
                        } else {
                            nestedScrollParent.requestDisallowInterceptTouchEvent(false);
                        }
                    } else {
                        if (Math.abs(deltaX) < Math.abs(deltaY)) {
                            nestedScrollParent.requestDisallowInterceptTouchEvent(true);
                        } else {
                            nestedScrollParent.requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }

                moveCount++;
                if (moveCount > 2) {
                    isMoveConfirmed = true;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Hands interception back to the parent at the end of the gesture so that the next
                // gesture starts undecided.
                if (disallowInterceptEnabled) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;

            default:
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    public final void transContent(float distance) {
        LogKit.d("test>>>", "transContent : distance = " + distance);
        boolean vertical = getOrientation() == VERTICAL;
        // A positive distance points toward the top or left side and a negative one toward the
        // bottom or right, and neither is accepted if its side is disabled. For example, with the
        // top disabled, a vertical distance of 15 is dropped, while -15 is applied if the bottom
        // is enabled.
        if(((vertical ? topOverScrollEnabled : leftOverScrollEnabled) || !(distance > 0)) &&
        ((vertical ? bottomOverScrollEnabled : rightOverScrollEnabled) || !(distance < 0))) {
            if (getOrientation() == VERTICAL) {
                // A distance beyond the larger limit of the axis is dropped entirely rather than
                // clamped, so moveDistance keeps its previous value.
                if (Math.abs(distance) > Math.max(maxTopDistance, maxBottomDistance)) {
                    return;
                }
            } else {
                if (Math.abs(distance) > Math.max(maxRightDistance, maxLeftDistance)) {
                    return;
                }
            }

            moveDistance = distance;
            // moveDistance is updated even without a content view, so the nested-scroll logic
            // still tracks the translation.
            if (contentView != null) {
                if (getOrientation() == VERTICAL) {
                    contentView.setTranslationY(moveDistance);
                } else {
                    contentView.setTranslationX(moveDistance);
                }
            }
        }
    }

    /**
     * Written by both setMultiplier and setVelocityMultiplier.
     */
    public float multiplier = 1.0f;

    public float getMultiplier(){
        return this.multiplier;
    }

    public NestedDragLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public final NestedScrollingParentHelper scrollingParentHelper;

    public NestedDragLayout(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.scrollingParentHelper = new NestedScrollingParentHelper(this);
        setNestedScrollingEnabled(true);
        // Only the disallowintercept_enable and touch_enable attributes are read; all other
        // indices in the NestedScrollLayout styleable are ignored.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.NestedScrollLayout, defStyle, 0);
        try {
            int n = array.getIndexCount();
            for (int i = 0; i < n; i++) {
                int attr = array.getIndex(i);
                if (attr == R.styleable.NestedScrollLayout_disallowintercept_enable) {
                    setDisallowInterceptEnable(array.getBoolean(attr, false));
                } else if (attr == R.styleable.NestedScrollLayout_touch_enable) {
                    setTouchEnable(array.getBoolean(attr, true));
                }
            }
        } finally {
            array.recycle();
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops a running spring so that it does not keep going after the view leaves the window.
        if (this.springScroller != null && !this.springScroller.isFinished()) {
            this.springScroller.abortAnimation();
        }
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        // Only the first child is treated as content: it alone is translated and laid out, and
        // inflating with no child throws.
        this.contentView = this.getChildAt(0);
        if (this.contentView == null) {
            throw new RuntimeException("NestedScrollLayout must have at least one child!");
        } else {
            // enable the fling effect, falling back to the spring effect
            if (contentView instanceof RecyclerView || contentView instanceof NestedScrollView) {
                // If the fling effect cannot be enabled, the spring effect is tried instead; other
                // child types get neither.
                boolean success  = FlingEffectHelper.setFlingEffect(getContext(), contentView, true);
                if (!success) {
                    SpringEffectHelper.setSpringEffect(getContext(), contentView, true);
                }
            }

            // The scroller is created once, and it must exist before the nested-scroll and config
            // methods that use it are called.
            if (this.springScroller == null) {
                this.springScroller = new ReboundOverScroller(this.getContext());
                this.springScroller.setLinearFrictionEnable(false);
            }
            // Each enabled side may be dragged as far as a full window height or width.
            int mWindowHeight = ScrollUtils.getWindowHeight(this.getContext());
            int mWindowWidth = ScrollUtils.getWindowWidth(this.getContext());
            maxTopDistance = topOverScrollEnabled ? mWindowHeight : 0;
            maxBottomDistance = bottomOverScrollEnabled ? mWindowHeight : 0;
            maxRightDistance = rightOverScrollEnabled ? mWindowWidth : 0;
            maxLeftDistance = leftOverScrollEnabled ? mWindowWidth : 0;
            updateMaxDistance();
        }
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {

        // The content view's layout params are cast to MarginLayoutParams, and only the content
        // view is placed, at the padding plus its margins; other children receive no layout here.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) this.contentView.getLayoutParams();
        this.contentView.layout(this.getPaddingLeft() + lp.leftMargin,
                this.getPaddingTop() + lp.topMargin,
                this.getPaddingLeft() + lp.leftMargin + this.contentView.getMeasuredWidth(),
                this.getPaddingTop() + lp.topMargin + this.contentView.getMeasuredHeight());
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measures every child again with its margins after the LinearLayout pass, so the
        // content's measured size used in onLayout includes its margins.
        for (int i = 0; i < this.getChildCount(); i++) {
            View child = this.getChildAt(i);
            this.measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return super.onNestedFling(target, velocityX, velocityY, consumed);
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {

        android.util.Log.d("NestedDragLayout", new StringBuilder("onNestedPreFling, velocityX = ").append(velocityX).append(", velocityY = ").append(velocityY).append(", moveDistance = ").append(this.moveDistance).toString());

        // At rest, a fling toward a disabled side is left entirely to the child and no spring
        // fling is started.
        if (this.moveDistance == 0) {
             if (getOrientation() == VERTICAL) {
                 if (!topOverScrollEnabled && velocityY < 0) {
                     return false;
                 }
                 if (!bottomOverScrollEnabled && velocityY > 0) {
                     return false;
                 }
             } else {
                 if (!leftOverScrollEnabled && velocityX < 0) {
                     return false;
                 }
                 if (!rightOverScrollEnabled && velocityX > 0) {
                     return false;
                 }
             }
        }
        // Starts an unbounded fling from 0 on the active axis and resets the last position, so
        // computeScroll measures frame displacement from the same origin.
        if (this.getOrientation() == VERTICAL) {
            this.lastScrollY = 0;
            this.springScroller.fling(0, 0, 0, (int) velocityY, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
        } else {
            this.lastScrollX = 0;
            this.springScroller.fling(0, 0, (int) velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
        }
        this.invalidate();

        // The fling is consumed only when its velocity has the same sign as the current
        // translation; otherwise the child receives it as well.
        if (this.getOrientation() == VERTICAL) {
            if (velocityY > 0 && this.moveDistance > 0 || velocityY < 0 && this.moveDistance < 0) {
                return true;
            }

            return false;
        } else {
            if (velocityX > 0 && this.moveDistance > 0 || velocityX < 0 && this.moveDistance < 0) {
                return true;
            }

            return false;
        }

    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {

        if (this.getOrientation() == VERTICAL) {
            //顶部下拉控件的情况
            if (dy > 0 && this.moveDistance > 0) {
                // The scroll first uses up a positive translation. For example, with moveDistance
                // 30 and dy 50, 30 is consumed and the translation returns to 0; with dy 10, 10 is
                // consumed and the translation becomes 20.
                if (dy > this.moveDistance) {
                    consumed[1] = (int) (consumed[1] + this.moveDistance);
                    this.transContent(0);
                } else {
                    consumed[1] += dy;
                    this.transContent(this.moveDistance - (float) dy);
                }
            }

            // The mirror case for a negative translation: with moveDistance -30 and dy -50, -30 is
            // consumed and the translation returns to 0.
            if (dy < 0 && this.moveDistance < 0) {
                if (dy < this.moveDistance) {
                    consumed[1] = (int) (consumed[1] + this.moveDistance);
                    this.transContent(0);
                } else {
                    consumed[1] += dy;
                    this.transContent(this.moveDistance - (float) dy);
                }
            }
        } else {
            if (dx > 0 && this.moveDistance > 0) {
                if (dx > this.moveDistance) {
                    consumed[0] = (int) (consumed[0] + this.moveDistance);
                    this.transContent(0);
                } else {
                    consumed[0] += dx;
                    this.transContent(this.moveDistance - (float) dx);
                }
            }

            if (dx < 0 && this.moveDistance < 0) {
                if (dx < this.moveDistance) {
                    consumed[0] = (int) (consumed[0] + this.moveDistance);
                    this.transContent(0);
                } else {
                    consumed[0] += dx;
                    this.transContent(this.moveDistance - (float) dx);
                }
            }
        }

    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        LogKit.d("test>>>", "onNestedScroll, dyConsumed = " + dyConsumed + ", dyUnconsumed = " + dyUnconsumed);
        // Only the unconsumed part along this layout's axis becomes a drag, so overscroll starts
        // only after the child stops scrolling.
        if (getOrientation() == VERTICAL) {
            handleDrag(dyUnconsumed);
        } else {
           handleDrag(dxUnconsumed);
        }
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        this.scrollingParentHelper.onNestedScrollAccepted(child, target, axes);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        // Accepts a nested scroll only on this layout's axis; 2 and 1 are the vertical and
        // horizontal bits in the nested-scrolling axes mask.
        return getOrientation() == VERTICAL ? (axes & 2) != 0 : (axes & 1) != 0;
    }

    @Override
    public void onStopNestedScroll(View target) {
        android.util.Log.d("NestedDragLayout", new StringBuilder("onStopNestedScroll, mMoveDistance = ").append(this.moveDistance).toString());
        if(moveDistance != 0) {
            isOverScrolling = true;
        }
        // With content still translated, hands the current translation to the spring scroller and
        // requests animation frames so that computeScroll applies it.
        if (this.moveDistance != 0) {
            if (this.getOrientation() == VERTICAL) {
                this.springScroller.springBackToEndY((int) this.moveDistance, 0, 0);
            } else {
                this.springScroller.springBackToEndX((int) this.moveDistance, 0, 0);
            }
            this.postInvalidateOnAnimation();
        }
    }

    public void removeDragCallback() {
        this.dragCallback = null;
    }

    /**
     * Starts the spring from the current translation even when it is 0, and marks overscrolling so
     * computeScroll moves the content.
     */
    public void resetSpring() {
        android.util.Log.d("NestedDragLayout", new StringBuilder("directReset: mMoveDistance=").append(this.moveDistance).toString());
        isOverScrolling = true;
        if (this.getOrientation() == VERTICAL) {
            this.springScroller.springBackToEndY((int) this.moveDistance, 0, 0);
        } else {
            this.springScroller.springBackToEndX((int) this.moveDistance, 0, 0);
        }

        this.postInvalidateOnAnimation();
    }

    /**
     * The limit and the flag change together, so handleDrag and transContent see the same state;
     * each side setter ends with updateMaxDistance.
     */
    public void setBottomOverScrollEnable(boolean enable) {
        this.maxBottomDistance = enable ? ScrollUtils.getWindowHeight(this.getContext()) : 0;
        bottomOverScrollEnabled = enable;
        this.updateMaxDistance();
    }

    public void setBounceConfig(double tension, double friction) {
        this.springScroller.initBounceConfig(tension, friction);
    }

    public void setDisallowInterceptEnable(boolean plus) {
        LogKit.d("NestedDragLayout", "setDisalowInterceptEnable, enable = " + plus);
        this.disallowInterceptEnabled = plus;
    }

    public void setDragCallDistance(float distance) {
        this.dragCallDistance = distance;
    }

    public void setDragCallMode(int dragCallMode){
        // Values outside DRAG_BEYOND_TOP to DRAG_BEYOND_RIGHT are ignored, and the previous mode
        // is kept.
        if (dragCallMode >= DRAG_BEYOND_TOP && dragCallMode <= DRAG_BEYOND_RIGHT) {
            this.dragCallMode = dragCallMode;
        }
    }


    public void setLeftOverScrollEnable(boolean enable) {
        this.maxLeftDistance = enable ? ScrollUtils.getWindowWidth(getContext()) : 0;
        leftOverScrollEnabled = enable;
        this.updateMaxDistance();
    }

    public void setMultiplier(float multiplier){
        this.multiplier = multiplier;
    }

    public void setRightOverScrollEnable(boolean enable) {
        this.maxRightDistance = enable ? ScrollUtils.getWindowWidth(getContext()) : 0;
        rightOverScrollEnabled = enable;
        this.updateMaxDistance();
    }

    public void setSpringConfig(double tension, double friction) {
        this.springScroller.initCubicConfig(tension, friction);
    }

    public void setTopOverScrollEnable(boolean enable) {
        this.maxTopDistance = enable ? ScrollUtils.getWindowHeight(this.getContext()) : 0;
        topOverScrollEnabled = enable;
        this.updateMaxDistance();
    }

    public void setTouchEnable(boolean enable) {
        this.touchEnabled = enable;
    }

    /**
     * Sets the same field as setMultiplier.
     */
    public void setVelocityMultiplier(float multiplier) {
        this.multiplier = multiplier;
    }

}
