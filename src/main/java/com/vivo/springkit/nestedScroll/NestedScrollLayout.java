/*
 * Wraps one scrollable child in a LinearLayout that acts as a nested-scrolling parent and shifts
 * that child by view translation past its scroll edges, along the layout's orientation. Unconsumed
 * nested scroll is damped in dragContent and applied by transContent, which enforces the edge
 * limits. Pre-scroll in the opposite direction is consumed first to unwind the shift.
 * onStopNestedScroll springs the shift back to zero, while onNestedPreFling starts a parallel
 * fling on the ReboundOverScroller; computeScroll watches that fling until the child cannot scroll
 * further, and startSpringBack then turns the remaining velocity into an overshoot spring.
 * mMoveDistance and overScrolling are the state these paths share, and onFinishInflate must run
 * before any nested scroll because it picks the content view and creates the scroller.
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
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.IVivoHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.VivoPagerSnapHelper;
import androidx.viewpager2.widget.ViewPager2;

import com.vivo.springkit.R;
import com.vivo.springkit.scorller.ReboundOverScroller;
import com.vivo.springkit.snap.FlingSnapHelper;
import com.vivo.springkit.utils.LogKit;
import com.vivo.springkit.utils.converter.ReboundValueConversion;

import java.util.ArrayList;

public class NestedScrollLayout extends LinearLayout implements NestedScrollingParent {
   private static final String TAG = "NestedScrollLayout";

    /**
     * Child that receives the translation and the only child positioned by onLayout;
     * onFinishInflate chooses it from mScrollChildIndex.
     */
    public View mContentView;
    /**
     * Drives both the tracking fling and the spring-back; it is created once in onFinishInflate
     * and is needed by onStartNestedScroll, onStopNestedScroll and fling.
     */
    public ReboundOverScroller mReboundOverScroller;
    /**
     * Last scroller position read by computeScroll on each axis; fling resets it to 0 so the first
     * frame's delta is measured from the fling's start.
     */
    public int mScrollX;
    public int mScrollY;
    /**
     * Current translation of the content along the layout's axis, in pixels, where 0 means at
     * rest; only transContent writes it, and only when the new value passes its edge checks.
     */
    public float mMoveDistance;
    /**
     * Largest translation allowed past each edge, set by updateOverScrollDistances or the
     * set*OverScrollEnable methods; a value of 0 makes dragContent return early in that direction.
     */
    public int mTopDistance;
    public int mBottomDistance;
    public int mRightDistance;
    public int mLeftDistance;
    /**
     * User limits; a value of 0 or below makes the matching edge fall back to the window size.
     */
    public int mUserMaxPullDownDistance;
    public int mUserMaxPullUpDistance;
    public int mUserMaxPullLeftDistance;
    public int mUserMaxPullRightDistance;
    /**
     * Multiplies each damped drag step before it is added to mMoveDistance; with the default of
     * -1, an unconsumed scroll of +30 becomes a translation of -30.
     */
    public float mScrollFactor = -1;
    /**
     * True while a spring runs, from startSpringBack or onStopNestedScroll until computeScroll
     * sees the scroller finish.
     */
    public boolean overScrolling = false;
    public boolean mTopOverScrollConfig = true;
    public boolean mBottomOverScrollConfig = true;
    public boolean mLeftOverScrollConfig = true;
    public boolean mRightOverScrollConfig = true;
    public float mDownX = 0;
    public float mDownY = 0;
    /**
     * Direction lock for mDisallowIntercept: dispatchTouchEvent re-evaluates the parents'
     * intercept only until this turns true on the third move of a gesture.
     */
    public boolean mConsumeMoveEvent = false;
    public int mMoveEventCount = 0;
    public boolean mTouchEnable = true;
    public boolean mDisallowIntercept = false;
    /**
     * Extra ancestors that are told to stop or resume intercepting together with the direct
     * parent; null entries are skipped.
     */
    public final ArrayList<ViewParent> mDisallowInterceptViews = new ArrayList<>();
    /**
     * 用于记录触摸事件是否是手指按住动作
     */
    public boolean mTouchDown = false;
    //速度放大因子，可以对当前的速度进行放大或缩小操作
    public float mVelocityMultiplier = 1.0f;
    public float mDampCoeffZoom = 2.5f; // 阻尼缩放系数
    public float mDampCoeffPow = 1.0f; //阻尼Pow级幂次
    public float mDampCoeffFix = 1.0f; //阻尼Fix级参数
    public float mDampCoeffPowFactor = 1.2f; //阻尼Factor级幂次
    public static final float MILLISECONDS_PER_INCH = 100f;
    public FlingSnapHelper mFlingSnapHelper;
    public IVivoHelper mVivoPagerSnapHelper;
    /**
     * Index of the content child; it stays -1 until onFinishInflate searches, and that search
     * always leaves it at 0 or above.
     */
    public int mScrollChildIndex = -1;
    public final int[] mScrollConsumed = new int[2];
    public boolean mIsViewPager = false;
    public boolean mEnableOverDrag = true;
    /**
     * Spring parameters; they reach the scroller only in ViewPager mode, through onFinishInflate
     * or updateSpringConfig.
     */
    public float mSpringFriction = DEFAULT_VP_SPRING_FRICTION;
    public float mSpringTension = DEFAULT_VP_SPRING_TENSION;
    /**
     * Rest thresholds for the ViewPager spring-back; values of 0 or below leave the scroller's own
     * thresholds in place.
     */
    public int mDisplacementThreshold = -1;
    public int mVelocityThreshold = -1;
    public static final float DEFAULT_VP_SPRING_FRICTION = 30f;
    public static final float DEFAULT_VP_SPRING_TENSION = 250f;
    /* 暂存NestScroll的监听回调 */
    public NestedScrollListener mNestedScrollListener;

    public final NestedScrollingParentHelper mNestedScrollingParentHelper =
        new NestedScrollingParentHelper(this);

    public NestedScrollLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestedScrollLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setNestedScrollingEnabled(true);

        // Only attributes present in the XML are visited, so an absent one keeps its field
        // default; the array is recycled even if a read throws.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.NestedScrollLayout, defStyleAttr, 0);
        try {
            final int len = ta.getIndexCount();
            for (int i = 0; i < len; i++) {
                final int attr = ta.getIndex(i);
                if (attr == R.styleable.NestedScrollLayout_disallowintercept_enable) {
                    setDisallowIntercept(ta.getBoolean(attr, false));
                } else if (attr == R.styleable.NestedScrollLayout_touch_enable) {
                    setTouchEnable(ta.getBoolean(attr, true));
                }
            }
        } finally {
            ta.recycle();
        }
    }

    /**
     * When true, onTouchEvent claims touches that start outside child 0, and dispatchTouchEvent
     * then translates the content directly by the finger's offset.
     */
    public boolean mAllowedListenOutOfChild = false;
    public boolean mOutOfChildTouch = false;

    /*
     * getter functions
     */

    public ReboundOverScroller getOverScroller() {
        return mReboundOverScroller;
    }

    public float getScrollFactor() {
        return mScrollFactor;
    }

    public float getSpringTension() {
        return mSpringTension;
    }

    public float getSpringFriction() {
        return mSpringFriction;
    }

    public int getUserMaxPullUpDistance() {
        return mUserMaxPullUpDistance;
    }

    public int getUserMaxPullDownDistance() {
        return mUserMaxPullDownDistance;
    }

    public int getUserMaxPullLeftDistance() {
        return mUserMaxPullLeftDistance;
    }

    public int getUserMaxPullRightDistance() {
        return mUserMaxPullRightDistance;
    }

    public float getVelocityMultiplier() {
        return mVelocityMultiplier;
    }


    /*
     * setter functions
     */

    public void setNestedListener(NestedScrollListener nestedListener) {
        mNestedScrollListener = nestedListener;
        // The listener can be set before or after inflation, because attachScrollListener also
        // runs from onFinishInflate and does nothing until the content index is known.
        attachScrollListener();
    }

    public void setSpringFriction(float springFriction) {
        this.mSpringFriction = springFriction;
        updateSpringConfig();
    }

    public void setSpringTension(float springTension) {
        this.mSpringTension = springTension;
        updateSpringConfig();
    }

    public void setSpringDampingRatio(float springDampingRatio) {
        // Friction is derived from the current mSpringTension, so when both change, call
        // setSpringStiffness first; a later tension change does not recompute the friction.
        setSpringFriction((float) ReboundValueConversion.frictionFromDampingRatio(springDampingRatio, mSpringTension));
    }

    public void setSpringStiffness(float springStiffness) {
        setSpringTension((float) ReboundValueConversion.tensionFromStiffness(springStiffness));
    }

    public void setUserMaxPullUpDistance(int maxBottomOverScroll) {
        this.mUserMaxPullUpDistance = maxBottomOverScroll;
        // Recomputes all four edge limits, not just this one.
        updateOverScrollDistances();
    }

    public void setUserMaxPullDownDistance(int maxTopOverScroll) {
        this.mUserMaxPullDownDistance = maxTopOverScroll;
        updateOverScrollDistances();
    }

    public void setUserMaxPullLeftDistance(int maxLeftOverScroll) {
        this.mUserMaxPullLeftDistance = maxLeftOverScroll;
        updateOverScrollDistances();
    }

    public void setUserMaxPullRightDistance(int maxRightOverScroll) {
        this.mUserMaxPullRightDistance = maxRightOverScroll;
        updateOverScrollDistances();
    }

    public void setScrollFactor(float mScrollFactor) {
        this.mScrollFactor = mScrollFactor;
    }

    public void setTouchEnable(boolean enable) {
        mTouchEnable = enable;
    }

    public void setDisallowIntercept(boolean disallow) {
        LogKit.d(TAG,"setDisallowIntercept, disallow = "+disallow);
        mDisallowIntercept = disallow;
    }

    /**
     * Writes the same flag as setDisallowIntercept.
     */
    public void setDisallowInterceptEnable(boolean enable) {
        LogKit.d(TAG,"setDisalowInterceptEnable, enable = "+enable);
        mDisallowIntercept = enable;
    }

    public void addDisallowInterceptView(ViewParent parent) {
        mDisallowInterceptViews.add(parent);
    }

    public void clearDisallowInterceptViews() {
        mDisallowInterceptViews.clear();
    }

    public void removeDisallowInterceptView(ViewParent parent) {
        mDisallowInterceptViews.remove(parent);
    }

    public void setVelocityMultiplier(float velocityMultiplier) {
        this.mVelocityMultiplier = velocityMultiplier;
    }

    public void setLeftOverScrollEnable(boolean leftOverScrollEnable) {
        // Recomputes only when the value changes. Enabling uses mUserMaxPullRightDistance when it
        // is positive and the window width otherwise; disabling sets mLeftDistance to 0, and
        // transContent then also rejects positive horizontal translations.
        if (leftOverScrollEnable != mLeftOverScrollConfig) {
            if (mUserMaxPullRightDistance > 0) {
                mLeftDistance = leftOverScrollEnable ? mUserMaxPullRightDistance : 0;
            } else {
                mLeftDistance = leftOverScrollEnable ? ScrollUtils.getWindowWidth(getContext()) : 0;
            }
            mLeftOverScrollConfig = leftOverScrollEnable;
        }
    }

    public void setTopOverScrollEnable(boolean topOverScrollEnable) {
        // Same pattern as setLeftOverScrollEnable, applied to mTopDistance with
        // mUserMaxPullDownDistance or the window height.
        if (topOverScrollEnable != mTopOverScrollConfig) {
            if (mUserMaxPullDownDistance > 0) {
                mTopDistance = topOverScrollEnable ? mUserMaxPullDownDistance : 0;
            } else {
                mTopDistance = topOverScrollEnable ? ScrollUtils.getWindowHeight(getContext()) : 0;
            }
            mTopOverScrollConfig = topOverScrollEnable;
        }
    }

    public void setRightOverScrollEnable(boolean rightOverScrollEnable) {
        // Same pattern, applied to mRightDistance with mUserMaxPullLeftDistance or the window
        // width.
        if (rightOverScrollEnable != mRightOverScrollConfig) {
            if (mUserMaxPullLeftDistance > 0) {
                mRightDistance = rightOverScrollEnable ? mUserMaxPullLeftDistance : 0;
            } else {
                mRightDistance = rightOverScrollEnable ? ScrollUtils.getWindowWidth(getContext()) : 0;
            }
            mRightOverScrollConfig = rightOverScrollEnable;
        }

    }

    public void setBottomOverScrollEnable(boolean bottomOverScrollEnable) {
        // Same pattern, applied to mBottomDistance with mUserMaxPullUpDistance or the window
        // height.
        if (bottomOverScrollEnable != mBottomOverScrollConfig) {
            if (mUserMaxPullUpDistance > 0) {
                mBottomDistance = bottomOverScrollEnable ? mUserMaxPullUpDistance : 0;
            } else {
                mBottomDistance = bottomOverScrollEnable ? ScrollUtils.getWindowHeight(getContext()) : 0;
            }
            mBottomOverScrollConfig = bottomOverScrollEnable;
        }
    }

    public void setSpringConfig(double mass, double springTightness) {
        // Needs onFinishInflate to have run, since the scroller is created there.
        mReboundOverScroller.initCubicConfig(mass, springTightness);
    }

    public void setBounceConfig(double springTightness, double springRatio) {
        mReboundOverScroller.initBounceConfig(springTightness, springRatio);
    }

    /**
     * Coefficients of dragContent's divisor; the worked example there shows how each one enters
     * it.
     */
    public void setDampCoeff(float dampCoeffZoom, float dampCoeffPow, float dampCoeffFix) {
        this.mDampCoeffZoom = dampCoeffZoom;
        this.mDampCoeffPow = dampCoeffPow;
        this.mDampCoeffFix = dampCoeffFix;
    }

    public void setDampCoeffZoom(float dampCoeffZoom) {
        mDampCoeffZoom = dampCoeffZoom;
    }

    public void setDampCoeffPow(float dampCoeffPow) {
        this.mDampCoeffPow = dampCoeffPow;
    }

    public void setDampCoeffFix(float dampCoeffFix) {
        this.mDampCoeffFix = dampCoeffFix;
    }

    public void setDampCoeffFactorPow(float dampCoeffPowFactor) {
        this.mDampCoeffPowFactor = dampCoeffPowFactor;
    }

    public void setFlingSnapHelper(FlingSnapHelper flingSnapHelper) {
        this.mFlingSnapHelper = flingSnapHelper;
    }

    public void setVivoHelper(IVivoHelper vivoHelper) {
        this.mVivoPagerSnapHelper = vivoHelper;
    }

    public void setVivoPagerSnapHelper(VivoPagerSnapHelper vivoPagerSnapHelper) {
        // Stored in the same field as setVivoHelper, so whichever of the two is called later wins.
        this.mVivoPagerSnapHelper = vivoPagerSnapHelper;
    }

    public void setIsViewPager(boolean isViewPager) {
        this.mIsViewPager = isViewPager;
    }

    public void setEnableOverDrag(boolean enableOverDrag) {
        this.mEnableOverDrag = enableOverDrag;
    }

    public void setAllowedListenOutOfChild(boolean allowedListenOutOfChild) {
        this.mAllowedListenOutOfChild = allowedListenOutOfChild;
    }

    public boolean getAllowedListenOutOfChild() {
        return this.mAllowedListenOutOfChild;
    }

    public boolean isEnableOverDrag() {
        return this.mEnableOverDrag;
    }

    public void setDisplacementThreshold(int displacementThreshold) {
        mDisplacementThreshold = displacementThreshold;
    }

    public void setVelocityThreshold(int velocityThreshold) {
        mVelocityThreshold = velocityThreshold;
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops an unfinished fling or spring when the view leaves the window.
        if (mReboundOverScroller != null && !mReboundOverScroller.isFinished()) {
            LogKit.d(TAG,"abortAnimation");
            mReboundOverScroller.abortAnimation();
        }
    }

    private NestedScrollLayout getSelf() {
        return this;
    }

    public final void attachScrollListener() {
        // Needs both the content index and a listener, so it does nothing until onFinishInflate
        // and setNestedListener have both run.
        if (mScrollChildIndex >= 0 && mNestedScrollListener != null) {
            View firstChild = getChildAt(mScrollChildIndex);
            if (firstChild != null) {
                View observeTarget = firstChild;
                if (mIsViewPager) {
                    // In ViewPager mode the listener goes on the first child inside the ViewPager2
                    // rather than on the pager itself.
                    observeTarget = ((ViewGroup)firstChild).getChildAt(0);
                }
                observeTarget.setOnScrollChangeListener(new LayoutActionListener(this, 0));
            }
        }
    }

    public final void requestParentsDisallowIntercept(boolean disallow) {
        // Walks the listed ancestors in insertion order, so a parent added twice is called twice.
        for (ViewParent parent : mDisallowInterceptViews) {
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(disallow);
            }
        }
    }

    public final void updateSpringConfig() {
        // Outside ViewPager mode, or before inflation, nothing is pushed; in ViewPager mode
        // onFinishInflate applies the stored values later.
        if (mIsViewPager && mReboundOverScroller != null) {
            mReboundOverScroller.initCubicConfig(mSpringTension, mSpringFriction);
        }
    }

    public final void updateOverScrollDistances() {
        // Example: with no user limits and a 2400-pixel window height, an enabled top edge gets an
        // mTopDistance of 2400 and a disabled one gets 0.
        int windowHeight = ScrollUtils.getWindowHeight(getContext());
        int windowWidth = ScrollUtils.getWindowWidth(getContext());
        if (mUserMaxPullDownDistance > 0) {
            mTopDistance = mTopOverScrollConfig ? mUserMaxPullDownDistance : 0;
        } else {
            mTopDistance = mTopOverScrollConfig ? windowHeight : 0;
        }
        if (mUserMaxPullUpDistance > 0) {
            mBottomDistance = mBottomOverScrollConfig ? mUserMaxPullUpDistance : 0;
        } else {
            mBottomDistance = mBottomOverScrollConfig ? windowHeight : 0;
        }
        if (mUserMaxPullLeftDistance > 0) {
            // Each horizontal limit pairs with the user value of the opposite name, the same
            // pairing the set*OverScrollEnable methods use.
            mRightDistance = mRightOverScrollConfig ? mUserMaxPullLeftDistance : 0;
        } else {
            mRightDistance = mRightOverScrollConfig ? windowWidth : 0;
        }
        if (mUserMaxPullRightDistance > 0) {
            mLeftDistance = mLeftOverScrollConfig ? mUserMaxPullRightDistance : 0;
        } else {
            mLeftDistance = mLeftOverScrollConfig ? windowWidth : 0;
        }
    }

    /**
     * Takes an absolute translation, not a delta; a value that fails a check is dropped and
     * mMoveDistance keeps its old value.
     */
    public final void transContent(float distance) {
        LogKit.d(TAG, "transContent : distance = " + distance);
        // Positive translations need the top edge enabled in a vertical layout and the left edge
        // in a horizontal one; negative ones need the bottom or the right edge respectively.
        boolean vertical = getOrientation() == LinearLayout.VERTICAL;
        if (!(vertical ? mTopOverScrollConfig : mLeftOverScrollConfig) && distance > 0) {
            return;
        }
        if (!(vertical ? mBottomOverScrollConfig : mRightOverScrollConfig) && distance < 0) {
            return;
        }
        // The size check uses the larger of the two limits on the axis, so with a top limit of 500
        // and a bottom limit of 2400, a translation of 800 is still accepted.
        if (getOrientation() == LinearLayout.VERTICAL) {
            if (Math.abs(distance) > Math.max(mTopDistance, mBottomDistance)) {
                return;
            }
        } else if (Math.abs(distance) > Math.max(mRightDistance, mLeftDistance)) {
            return;
        }
        // mMoveDistance is updated even when there is no content view, but the listener is told
        // only when the translation is actually applied.
        mMoveDistance = distance;
        if (mContentView != null) {
            if (getOrientation() == LinearLayout.VERTICAL) {
                mContentView.setTranslationY(mMoveDistance);
            } else {
                mContentView.setTranslationX(mMoveDistance);
            }
            if (mNestedScrollListener != null) {
                mNestedScrollListener.OnTransContent(mMoveDistance);
            }
        }
    }

    /**
     * Turns an unconsumed scroll delta into a damped step added to the current translation; a
     * non-zero delta also blocks the direct parent and the listed ancestors from intercepting.
     */
    public final void dragContent(float distance) {
        if (distance == 0) {
            return;
        }
        getParent().requestDisallowInterceptTouchEvent(true);
        requestParentsDisallowIntercept(true);
        // A positive delta is limited by the bottom or right edge, and a negative one by the top
        // or left edge.
        float maxDistance = getOrientation() == LinearLayout.VERTICAL
            ? (distance > 0 ? mBottomDistance : mTopDistance)
            : (distance > 0 ? mRightDistance : mLeftDistance);
        if (maxDistance == 0) {
            return;
        }
        // 已偏移距离占最大距离的比例越大，阻尼越大
        float ratio = Math.abs(mMoveDistance) / maxDistance;
        // Example with the defaults (fix 1, factor power 1.2, zoom 2.5, power 1): at rest the
        // divisor is 1, so a delta of 30 moves the content to -30. At an mMoveDistance of -300
        // with a 1000-pixel limit, the ratio is 0.3; 1.3^1.2 ≈ 1.37, plus 0.75, gives a divisor of
        // about 2.12, a step of 14 and a new translation of -314.
        float powFactor = (float) Math.pow(1 + ratio, mDampCoeffPowFactor);
        float zoom = mDampCoeffZoom * (float) Math.pow(ratio, mDampCoeffPow);
        // The int cast truncates toward zero, so any delta smaller than the divisor adds nothing.
        float damped = (int) (distance / (mDampCoeffFix * powFactor + zoom));
        transContent(damped * mScrollFactor + mMoveDistance);
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();

        LogKit.d(TAG,"onFinishInflate");
        // The search runs while the index is -1 or 0, so later calls from onViewAdded can still
        // find a scroll child added after a header. With no RecyclerView, NestedScrollView or
        // ViewPager2 the first child becomes the content.
        if (mScrollChildIndex <= 0) {
            for (int index = 0; index < getChildCount(); index++) {
                View child = getChildAt(index);
                LogKit.d(TAG,  index + " = " + child.getClass());

                if ((child instanceof RecyclerView) || (child instanceof NestedScrollView) ) {
                    mScrollChildIndex = index;
                    break;
                }
                if (ViewPager2.class.isInstance(child)) {
                    mIsViewPager = true;
                    mScrollChildIndex = index;
                    break;
                }
            }
            if (mScrollChildIndex == -1) {
                mScrollChildIndex = 0;
            }
        }
        LogKit.d(TAG,  "Is ViewPager?= " + mIsViewPager);

        // Throws when there is no child at the chosen index, for example when the layout is
        // inflated empty.
        mContentView = getChildAt(mScrollChildIndex);
        if (mContentView == null) {
            throw new RuntimeException("NestedScrollLayout must have at least one child!");
        }

        if (mReboundOverScroller == null) {
            mReboundOverScroller = new ReboundOverScroller(getContext());
            mReboundOverScroller.setLinearFrictionEnable(false);
        }

        // 设置ViewPager下spring运动参数
        if (mIsViewPager) {
            mReboundOverScroller.initCubicConfig(mSpringTension, mSpringFriction);
        }

        updateOverScrollDistances();
        attachScrollListener();
    }

    // 嵌套布局onMeasure
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // After LinearLayout's own pass, each child is measured again against the full parent
        // specs with nothing marked as used, so every child is sized as if it filled the layout
        // alone.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only the content view is positioned, at the padding plus its margins, and other children
        // keep whatever bounds they already have; the cast holds because LinearLayout's layout
        // params extend MarginLayoutParams.
        MarginLayoutParams lp = (MarginLayoutParams) mContentView.getLayoutParams();
        mContentView.layout(getPaddingLeft() + lp.leftMargin,
            getPaddingTop() + lp.topMargin,
            getPaddingLeft() + lp.leftMargin + mContentView.getMeasuredWidth(),
            getPaddingTop() + lp.topMargin + mContentView.getMeasuredHeight());
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        LogKit.d(TAG,"onViewAdded");
        // Each added child re-runs onFinishInflate, which reselects the content view and attaches
        // a fresh scroll listener.
        onFinishInflate();
    }

    @Override
    public void computeScroll() {
        // The scroll counts as finished when there is no scroller, when it has stopped, or when
        // computeScrollOffset reports no further step for this frame.
        boolean isFinish = mReboundOverScroller == null
            || mReboundOverScroller.isFinished()
            || !mReboundOverScroller.computeScrollOffset();
        if (isFinish) {
            LogKit.d(TAG,"isFinish=" + isFinish);
        }

        if (!isFinish) {
            if (getOrientation() == LinearLayout.VERTICAL) {
                // The per-frame delta is the change in scroller position since the last frame, and
                // its sign gives the fling direction.
                int oldScrollY = mScrollY;
                int newScrollY = mReboundOverScroller.getCurrY();
                int dy = newScrollY - oldScrollY;

                mScrollY = newScrollY;

                // A spring starts when the fling moves in a direction the child can no longer
                // scroll and the content is not already shifted the other way; the codes 0 to 3
                // follow the list above startSpringBack.
                if (!overScrolling && dy < 0 && mMoveDistance >= 0 && !ScrollUtils.canChildScrollDown(mContentView)) {
                    LogKit.d(TAG,"ORIENTATION_DOWN overScroll");
                    startSpringBack(0, dy);
                } else if (!overScrolling && dy > 0 && mMoveDistance <= 0 && !ScrollUtils.canChildScrollUp(mContentView)) {
                    LogKit.d(TAG,"ORIENTATION_UP overScroll");
                    startSpringBack(1, dy);
                } else if (overScrolling) {
                    LogKit.d(TAG,"onSpringScroll:" + (float) newScrollY);
                    transContent(newScrollY);
                }
            } else {
                int oldScrollX = mScrollX;
                int newScrollX = mReboundOverScroller.getCurrX();
                int dx = newScrollX - oldScrollX;

                mScrollX = newScrollX;

                if (!overScrolling && dx < 0 && mMoveDistance >= 0 && !ScrollUtils.canChildScrollRight(mContentView)) {
                    LogKit.d(TAG,"ORIENTATION_RIGHT overScroll");
                    startSpringBack(2, dx);
                } else if (!overScrolling && dx > 0 && mMoveDistance <= 0 && !ScrollUtils.canChildScrollLeft(mContentView)) {
                    LogKit.d(TAG,"ORIENTATION_LEFT overScroll");
                    startSpringBack(3, dx);
                } else if (overScrolling) {
                    LogKit.d(TAG,"onSpringScroll:" + (float) newScrollX);
                    transContent(newScrollX);
                }
            }

            // Requests another frame so computeScroll keeps running until the scroller finishes.
            invalidate();
        } else {
            /* 滚动结束，若处于回弹中则通知回弹结束 */
            if (overScrolling && mNestedScrollListener != null) {
                mNestedScrollListener.OnFlingOverScrollEnd();
            }
            // Clearing the flag here lets the next fling start a new spring.
            overScrolling = false;
            LogKit.d(TAG,"OnFlingOverScrollEnd");
        }
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // Runs before the child scrolls, so a scroll in the opposite direction first unwinds the
        // translation and only the remainder reaches the child.
        consumePreScroll(dx, dy, consumed);
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int nestedScrollAxes) {
        super.onNestedScrollAccepted(child, target, nestedScrollAxes);
        LogKit.d(TAG,"onNestedScrollAccepted");
        // A new nested scroll during a spring only notifies the listener here; the spring itself
        // is aborted on the first move in dispatchTouchEvent.
        if (overScrolling && mNestedScrollListener != null) {
            mNestedScrollListener.OnUserInterruptScroll();
        }
        mNestedScrollingParentHelper.onNestedScrollAccepted(child, target, nestedScrollAxes);
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // Only the part of the scroll the child could not use feeds dragContent, and only along
        // the layout's axis.
        if (mEnableOverDrag) {
            LogKit.d(TAG,"onNestedScroll, dyConsumed = " + dyConsumed + ", dyUnconsumed = " + dyUnconsumed
                + " , target.getY=" + target.getY() + " , target.getX=" + target.getX() + " , mConsumeMoveEvent=" + mConsumeMoveEvent);

            if (getOrientation() == LinearLayout.VERTICAL) {
                dragContent(dyUnconsumed);
            } else {
                dragContent(dxUnconsumed);
            }
        }
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return super.onNestedFling(target, velocityX, velocityY, consumed);
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        LogKit.d(TAG,"onNestedPreFling, velocityX = " + velocityX
            + ", velocityY = " + velocityY + ", moveDistance = " + mMoveDistance);

        // With the content at rest, a fling toward a disabled edge (for example velocityY below 0
        // with the top disabled) returns false without starting the tracking fling, so no
        // spring-back follows it.
        if (mMoveDistance == 0) {
            if (getOrientation() == LinearLayout.VERTICAL) {
                if (!mTopOverScrollConfig && velocityY < 0) {
                    return false;
                }
                if (!mBottomOverScrollConfig && velocityY > 0) {
                    return false;
                }
            } else {
                if (!mLeftOverScrollConfig && velocityX < 0) {
                    return false;
                }
                if (!mRightOverScrollConfig && velocityX > 0) {
                    return false;
                }
            }
        }

        // Returning true consumes the fling, so the child does not fling while a spring runs.
        if (overScrolling) {
            LogKit.d(TAG,"PreFling forbidden, Is over scrolling!");
            return true;
        }
        if (getOrientation() == LinearLayout.VERTICAL) {
            // A fling with the same sign as the current translation is also consumed; the shift is
            // then released by onStopNestedScroll's spring-back.
            if ((velocityY > 0 && mMoveDistance > 0)
                || (velocityY < 0 && mMoveDistance < 0)) {
                LogKit.d(TAG,"PreFling forbidden!");
                return true;
            }
        } else {
            if ((velocityX > 0 && mMoveDistance > 0)
                || (velocityX < 0 && mMoveDistance < 0)) {
                LogKit.d(TAG,"PreFling forbidden!");
                return true;
            }
        }
        // Otherwise the layout tracks the fling itself and returns false so the child flings too.
        fling(velocityX, velocityY);
        return false;
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        LogKit.d(TAG,"onStartNestedScroll and reset Displacement+Velocity threshold");
        // 重置Displacement阈值
        mReboundOverScroller.restDisplacementThreshold();
        // 重置Velocity阈值
        mReboundOverScroller.restThresholdVelocity();

        return getOrientation() == LinearLayout.VERTICAL
            ? (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0
            : (nestedScrollAxes & ViewCompat.SCROLL_AXIS_HORIZONTAL) != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean wasConsumed = false;
        // The hit test uses child 0 and the vertical scroll offset; a touch outside that child, or
        // any touch when there are no children, marks the gesture as out of child until
        // dispatchTouchEvent clears it on ACTION_UP or ACTION_CANCEL.
        if (mAllowedListenOutOfChild && event.getAction() == MotionEvent.ACTION_DOWN) {
            final int y = (int) event.getY();
            final int x = (int) event.getX();
            if (getChildCount() <= 0) {
                mOutOfChildTouch = true;
            } else {
                final int scrollY = this.getScrollY();
                final View child = this.getChildAt(0);
                if (y < child.getTop() - scrollY || y >= child.getBottom() - scrollY || x < child.getLeft()
                    || x >= child.getRight()) {
                    mOutOfChildTouch = true;
                }
            }
        }

        // Returning true for an out-of-child touch keeps the later events of that gesture coming
        // to this view.
        if (!super.onTouchEvent(event) && !mOutOfChildTouch) {
            wasConsumed = false;
        } else {
            wasConsumed = true;
        }

        return wasConsumed;
    }

    @Override
    public void onStopNestedScroll(View target) {
        LogKit.d(TAG,"onStopNestedScroll, mMoveDistance = " + mMoveDistance);
        mNestedScrollingParentHelper.onStopNestedScroll(target);
        // 释放事件让子控件继续处理
        getParent().requestDisallowInterceptTouchEvent(false);
        requestParentsDisallowIntercept(false);

        if (mMoveDistance != 0) {
            overScrolling = true;
            if (getOrientation() == LinearLayout.VERTICAL) {
                mReboundOverScroller.springBackToEndY((int) mMoveDistance, 0, 0);
            } else {
                mReboundOverScroller.springBackToEndX((int) mMoveDistance, 0, 0);
            }
            postInvalidateOnAnimation();
        }
    }

    public final void fling(float velocityX, float velocityY) {
        // Starts a fling from position 0 with the child's velocity and no bounds on the axis; it
        // serves only to follow the motion in computeScroll, and the position counter is zeroed to
        // match.
        if (getOrientation() == LinearLayout.VERTICAL) {
            mScrollY = 0;
            mReboundOverScroller.fling(
                0, 0, 0, (int) velocityY, 0, 0,
                Integer.MIN_VALUE,
                Integer.MAX_VALUE
            );
        } else {
            mScrollX = 0;
            mReboundOverScroller.fling(
                0, 0, (int) velocityX, 0, Integer.MIN_VALUE,
                Integer.MAX_VALUE,
                0, 0
            );
        }
        invalidate();
    }

    // Decide which parent layout handles the event.
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // With touch disabled, every event is swallowed and nothing reaches the children.
        if (!mTouchEnable) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                LogKit.d(TAG,"MotionEvent.ACTION_DOWN");
                mTouchDown = true;
                mMoveEventCount = 0;
                mConsumeMoveEvent = false;
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // touch event computed here
                float offsetX = event.getRawX() - mDownX;
                // Offsets are cumulative from ACTION_DOWN, in raw screen coordinates, not
                // per-event deltas.
                float offsetY = event.getRawY() - mDownY;

                // While springing, a move that runs mostly across the layout's axis is swallowed;
                // equal offsets count as across for both orientations.
                if (overScrolling) {
                    if (getOrientation() == LinearLayout.VERTICAL) {
                        if (Math.abs(offsetX) >= Math.abs(offsetY)) {
                            LogKit.d(TAG,"VERTICAL consume");
                            return true;
                        }
                    } else if (getOrientation() == LinearLayout.HORIZONTAL) {
                        if (Math.abs(offsetX) <= Math.abs(offsetY)) {
                            LogKit.d(TAG,"HORIZONTAL consume");
                            return true;
                        }
                    }
                }
                // The first move of a gesture stops any running fling or spring, leaving the
                // content at its current translation.
                if (mTouchDown) {
                    if (mReboundOverScroller != null && !mReboundOverScroller.isFinished()) {
                        LogKit.d(TAG,"abortAnimation");
                        mReboundOverScroller.abortAnimation();
                    }
                    mTouchDown = false;
                }

                // A touch that started outside the child has no nested-scroll partner, so the raw
                // offset along this layout's axis is applied directly as translation.
                if (mOutOfChildTouch) {
                    transContent(getOrientation() == LinearLayout.VERTICAL ? offsetY : offsetX);
                }

                // Over the first three moves, the parents are blocked from intercepting when the
                // motion follows the layout's axis and released otherwise; after that the last
                // choice stays in effect.
                if (!mConsumeMoveEvent && mDisallowIntercept) {
                    ViewParent parent = getParent();
                    if (getOrientation() == LinearLayout.HORIZONTAL) {
                        if (Math.abs(offsetX) >= Math.abs(offsetY)) {
                            parent.requestDisallowInterceptTouchEvent(true);
                            requestParentsDisallowIntercept(true);
                        } else {
                            parent.requestDisallowInterceptTouchEvent(false);
                            requestParentsDisallowIntercept(false);
                        }
                    } else {
                        if (Math.abs(offsetX) < Math.abs(offsetY)) {
                            parent.requestDisallowInterceptTouchEvent(true);
                            requestParentsDisallowIntercept(true);
                        } else {
                            LogKit.d(TAG,"request X");
                            parent.requestDisallowInterceptTouchEvent(false);
                            requestParentsDisallowIntercept(false);
                        }
                    }
                }

                mMoveEventCount++;
                // Example: the count reaches 3 on the third move, so that move is still evaluated
                // above and later moves are not.
                if (!mConsumeMoveEvent && mMoveEventCount > 2) {
                    mConsumeMoveEvent = true;
                }
                return super.dispatchTouchEvent(event);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                LogKit.d(TAG,"MotionEvent.ACTION_UP/ACTION_CANCEL");
                if (mDisallowIntercept) {
                    // release action
                    getParent().requestDisallowInterceptTouchEvent(false);
                    requestParentsDisallowIntercept(false);
                }

                if (mOutOfChildTouch) {
                    // An out-of-child gesture has no nested-scroll partner to call
                    // onStopNestedScroll, so it is called here to spring the content back.
                    onStopNestedScroll(mContentView);
                }

                mOutOfChildTouch = false;
                break;
            default:
                break;
        }

        return super.dispatchTouchEvent(event);
    }

    // orientation: 0 向下, 1 向上, 2 向右, 3 向左
    public final void startSpringBack(int orientation, int dReverse) {
        LogKit.d(TAG,"OnFlingOverScrollStart, orientation = " + orientation + ", offset = " + dReverse);
        // Notifies the listener, marks the spring as running and picks the velocity. It starts
        // from the scroller's current fling velocity, which is replaced by the pager helper's in
        // ViewPager mode and then by the fling snap helper's when one is set, so the last
        // available source wins.
        if (mNestedScrollListener != null) {
            mNestedScrollListener.OnFlingOverScrollStart();
        }
        overScrolling = true;
        LogKit.d(TAG,"doSpringBack orientation=" + orientation + " , offset = " + (float) dReverse);
        if (getOrientation() == LinearLayout.VERTICAL) {
            int velocityY = (int) mReboundOverScroller.getCurrVelocityY();
            if (mIsViewPager && mVivoPagerSnapHelper != null) {
                velocityY = (int) mVivoPagerSnapHelper.getVPInterpolatorVel();
                // for debug use
                LogKit.se("VivoPagerSnapHelper","doSpringBack velocity=" + (velocityY));

            }
            if (mFlingSnapHelper != null) {
                velocityY = (int) mFlingSnapHelper.getInterpolatorVel();
                // for debug use
                LogKit.se("FlingSnapHelper","doSpringBack velocity=" + (velocityY));
            }

            // Example: a velocity of 3000 with a multiplier of 0.5 becomes 1500, and its sign is
            // flipped when it is passed to the scroller.
            velocityY = (int) (velocityY * mVelocityMultiplier);
            // for debug use
            LogKit.se(TAG,"doSpringBack velocityY=" + (velocityY));
            if (mIsViewPager) {

                mReboundOverScroller.springBackWaterToEndY(0, 0, -velocityY);
                // Thresholds of 0 or below keep the scroller's own values, and onStartNestedScroll
                // resets them for the next gesture.
                if (mDisplacementThreshold > 0) {
                    //设置位移的阈值，即小位移的回弹消除
                    mReboundOverScroller.setRestDisplacementThreshold(mDisplacementThreshold);
                }
                if (mVelocityThreshold > 0) {
                    //设置速度的阈值，即速度过小时提前结束回弹运动
                    mReboundOverScroller.setRestThresholdVelocity(mVelocityThreshold);
                }
            } else {
                // In this path only codes 0 and 1 start a vertical spring, and both use the same
                // call.
                if (orientation == 0) {
                    mReboundOverScroller.springBackBoundToEndY(0, 0, -velocityY);
                } else if (orientation == 1) {
                    mReboundOverScroller.springBackBoundToEndY(0, 0, -velocityY);
                }
            }
        } else if (getOrientation() == LinearLayout.HORIZONTAL) {
            int velocityX = (int) mReboundOverScroller.getCurrVelocityX();
            if (mIsViewPager && mVivoPagerSnapHelper != null) {
                velocityX = (int) mVivoPagerSnapHelper.getVPInterpolatorVel();
                // for debug use
                LogKit.se("VivoPagerSnapHelper","doSpringBack velocity=" + (velocityX));
            }
            if (mFlingSnapHelper != null) {
                velocityX = (int) mFlingSnapHelper.getInterpolatorVel();
                // for debug use
                LogKit.se("FlingSnapHelper","doSpringBack velocity=" + (velocityX));
            }
            // user custom velocity adjust
            velocityX = (int) (velocityX * mVelocityMultiplier);
            // for debug use
            LogKit.se(TAG,"doSpringBack velocityX=" + (velocityX));
            if (mIsViewPager) {

                mReboundOverScroller.springBackWaterToEndX(0, 0, -velocityX);
            } else {
                // Likewise, only codes 2 and 3 start a horizontal spring here.
                if (orientation == 2) {
                    mReboundOverScroller.springBackBoundToEndX(0, 0, -velocityX);
                } else if (orientation == 3) {
                    mReboundOverScroller.springBackBoundToEndX(0, 0, -velocityX);
                }
            }
        }
        // Schedules the next frame so that computeScroll begins applying the spring.
        postInvalidateOnAnimation();
    }

    /**
     * Adds to consumed rather than overwriting it, and the compound assignment truncates the float
     * translation. Example: with an mMoveDistance of 40, a dy of 25 consumes 25 and leaves 15,
     * while a dy of 60 consumes only 40 and resets the translation to 0.
     */
    public final void consumePreScroll(int dx, int dy, int[] consumed) {
        int[] parentConsumed = consumed;
        if (getOrientation() == LinearLayout.VERTICAL) {
            if (dy > 0 && mMoveDistance > 0) {
                if (dy > mMoveDistance) {
                    parentConsumed[1] += mMoveDistance;
                    transContent(0);
                } else {
                    parentConsumed[1] += dy;
                    transContent(mMoveDistance - dy);
                }
            }
            // Mirror case for a negative shift: with an mMoveDistance of -40, a dy of -25 consumes
            // -25 and leaves -15, and a dy of -60 consumes -40 and resets the translation to 0.
            if (dy < 0 && mMoveDistance < 0) {
                if (dy < mMoveDistance) {
                    parentConsumed[1] += mMoveDistance; // consumer whole scroll action
                    transContent(0);
                } else {
                    parentConsumed[1] += dy;
                    transContent(mMoveDistance - dy);
                }
            }
        } else {
            // Same rules on the x axis for a horizontal layout, writing to consumed[0].
            if (dx > 0 && mMoveDistance > 0) {
                if (dx > mMoveDistance) {
                    parentConsumed[0] += mMoveDistance;
                    transContent(0);
                } else {
                    parentConsumed[0] += dx;
                    transContent(mMoveDistance - dx);
                }
            }
            if (dx < 0 && mMoveDistance < 0) {
                if (dx < mMoveDistance) {
                    parentConsumed[0] += mMoveDistance;
                    transContent(0);
                } else {
                    parentConsumed[0] += dx;
                    transContent(mMoveDistance - dx);
                }
            }
        }
    }
}
