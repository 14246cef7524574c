/*
 * Drives RecyclerView flings so they end with an item aligned either to the start edge or to the
 * center of the list, using a spring-style interpolator for the final motion. attachToRecyclerView
 * installs this object as the fling listener plus an internal scroll listener, creates the
 * interpolator and fling calculator, and snaps once. On a fling, findTargetSnapPosition estimates
 * how far the fling would travel under a velocity-dependent friction, converts that to an item
 * count and clamps the target. A smooth scroller then measures the remaining offset with
 * calculateDistanceToFinalSnap and feeds it to the interpolator. When a scroll comes to rest and
 * snapping is allowed, snapToTargetExistingView moves the nearest item into alignment.
 */
package com.vivo.springkit.snap;

import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.springkit.interpolator.ReboundInterpolator;
import com.vivo.springkit.rebound.SpringConfig;
import com.vivo.springkit.rebound.duration.FlingEstimateUtils;
import com.vivo.springkit.utils.LogKit;

/**
 * 实现带吸附、带弹性、带阻尼功能的RecyclerView的全新scrollListener，支持ListView和GridView
 */
public class FlingSnapHelper extends RecyclerView.OnFlingListener {
    private static final String TAG = "FlingSnapHelper" ;

    /**
     * Set only through attachToRecyclerView; null means detached, which the snap and direction
     * helpers treat as nothing to do or as LTR.
     */
    public RecyclerView mRecyclerView ;

    //为了找到滑动后最终停留的View
    @Nullable
    public OrientationHelper mVerticalHelper ;
    @Nullable
    public OrientationHelper mHorizontalHelper ;

    /**
     * Notified at the start of every onFling call, before this helper's own checks; its return
     * value is ignored.
     */
    public RecyclerView.OnFlingListener mOnFlingListener;

    /**
     * Last fling velocities, stored in onFling so the smooth scroller's onTargetFound can read
     * them once the target has been laid out.
     */
    public int mVelocityX;

    public int mVelocityY;

    //默认回弹参数
    public static float DEFAULT_SPRING_TENSION = 15.5f;
    public static float DEFAULT_SPRING_FRICTION = 8f;

    //默认摩擦力范围参数
    public static float DEFAULT_MAX_FLING_FRICTION = 4.0f;
    public static float DEFAULT_MIN_FLING_FRICTION = 2.0f;

    //默认摩擦力作用速度范围
    public static int DEFAULT_LOW_VELOCITY_STEP = 3000;
    public static int DEFAULT_HIGH_VELOCITY_STEP = 13000;

    //默认最大回弹速度
    public int mMaxSetValueFlingVel = 7000;

    //回弹或阻尼参数
    public float mMaxFriction = 4.0f, mMinFriction = 2.0f;
    /**
     * When non-null, its tension and friction go to the interpolator along with a capped velocity;
     * when null, setReboundValue uses the interpolator's two-argument form with the raw velocity.
     */
    public SpringConfig mSpringConfig = new SpringConfig(DEFAULT_SPRING_TENSION, DEFAULT_SPRING_FRICTION);
    /**
     * Read back by getFriction; 0 means the fling calculator was given no friction value.
     */
    public float friction = 0.0f;

    //摩擦力作用下降速度范围，高于最高速度采用很小的摩擦力，低于最低速度采用很大的摩擦力防止不必要Fling
    public int mLowVelocity = DEFAULT_LOW_VELOCITY_STEP, mHighVelocity = DEFAULT_HIGH_VELOCITY_STEP;

    //是否允许回弹，默认不允许
    public boolean mAllowSnapToTarget = false ;

    //回弹过程中计算最终目的地时用的对齐点
    public int mTargetPositionPoint = 0;

    /**
     * Created anew on each attach and reused across flings; setReboundValue reconfigures it before
     * the smooth scroller reads its duration.
     */
    public ReboundInterpolator mReboundInterpolator;

    /**
     * Created only in attachToRecyclerView; updateFriction and calculateScrollDistance dereference
     * it, so they need a prior attach.
     */
    public FlingEstimateUtils mFlingCalculator;

    /**
     * Snaps only after a scroll that actually moved content has gone idle. The snap's own
     * smoothScrollBy moves content again, so this listener fires once more, but then the measured
     * offset is zero and snapToTargetExistingView returns without scrolling.
     */
    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // Set by any nonzero scroll delta and cleared when the idle state is handled, so a touch
        // that ends without movement does not trigger a snap.
        public boolean scrolled = false;
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE && scrolled) {
                scrolled = false;
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if(layoutManager != null) {
                    // Snapping after idle is off by default and enabled with setAllowSnapToTarget;
                    // flings are still snapped through onFling either way.
                    if (mAllowSnapToTarget) {
                        // Snapping runs only if the layout manager scrolls along at least one
                        // axis.
                        if (layoutManager.canScrollHorizontally()){
                            LogKit.d(TAG, "Horizontally SCROLL_STATE_IDLE");
                            snapToTargetExistingView();
                       } else if (layoutManager.canScrollVertically()){
                            LogKit.d(TAG, "Vertically SCROLL_STATE_IDLE");
                           snapToTargetExistingView();
                       }
                } else {
                        LogKit.i(TAG, "mAllowSnapToTarget = false");
                    }
                } else {
                    LogKit.i(TAG, "LayoutManager == null");
                }
                LogKit.d(TAG, "fling end");
            }
        }
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if(dx != 0 || dy != 0) {
                scrolled = true;
            }

        }
    };

    //找到距离中心最近的item，并且将距离输出,返回的是第一个离中心距离最近的View
    @Nullable
    public static View findCenterView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            return null;
        }
        View closestChild = null;
        int center;
        // With clipToPadding the center is the middle of the padded area, otherwise half of
        // getEnd(); for example start padding 20 and total space 600 give a center of 320.
        if (layoutManager.getClipToPadding()) {
            center = helper.getStartAfterPadding() + helper.getTotalSpace() / 2;
        } else {
            center = helper.getEnd() / 2;
        }
        int absClosest = Integer.MAX_VALUE;
        for (int i = 0; i < childCount; i++) {
            final View child = layoutManager.getChildAt(i);
            int childCenter = helper.getDecoratedStart(child) + (helper.getDecoratedMeasurement(child) / 2);
            int absDistance = Math.abs(childCenter - center);
            // Strict comparison keeps the first child on a tie; null is returned only when there
            // are no children.
            if (absDistance < absClosest) {
                absClosest = absDistance;
                closestChild = child;
            }
        }
        return closestChild;
    }


    //找到距离起始位置最近的item
    @Nullable
    public static View findStartView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            return null;
        }

        View closestChild = null;
        final int start = helper.getStartAfterPadding();

        int absClosest = Integer.MAX_VALUE;

        for (int i = 0; i < childCount; i++) {
            final View child = layoutManager.getChildAt(i);
            int childStart = helper.getDecoratedStart(child);
            // Absolute distance from the padded start, so a child starting 10 px before the edge
            // beats one starting 30 px after it.
            int absDistance = Math.abs(childStart - start);

            if (absDistance < absClosest) {
                absClosest = absDistance;
                closestChild = child;
            }
        }
        return closestChild;
    }

    /**
     * Caps the velocity's magnitude at mMaxSetValueFlingVel while keeping its sign: with the
     * default 7000, a velocity of -9000 becomes -7000 and 0 stays 0. The distance is passed
     * unchanged.
     */
    public static void setReboundValue(FlingSnapHelper fling, int moveDistance, int velocity) {
        if(fling.mSpringConfig != null) {
            int fixVelocity = (int) Math.signum(velocity) * Math.min(Math.abs(velocity), fling.mMaxSetValueFlingVel);
            LogKit.d(TAG, "ReboundInterpolator.setValue: distance="  + moveDistance + " velocity=" + fixVelocity + " tension=" + fling.mSpringConfig.tension  + " friction=" + fling.mSpringConfig.friction );
            fling.mReboundInterpolator.setValue(moveDistance, fixVelocity, fling.mSpringConfig.tension, fling.mSpringConfig.friction);
        } else {
            fling.mReboundInterpolator.setValue(moveDistance, velocity);
        }
    }

    //计算view中心到容器中心的距离
    public static int distanceToCenter(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView, OrientationHelper helper) {
        // Positive when the child's center lies past the container center. Example: child start
        // 500 and size 200 give center 600; with container center 320 the result is 280, the
        // scroll needed to center it.
        final int childCenter = helper.getDecoratedStart(targetView) + (helper.getDecoratedMeasurement(targetView) / 2);
        final int containerCenter;
        if (layoutManager.getClipToPadding()) {
            containerCenter = helper.getStartAfterPadding() + helper.getTotalSpace() / 2;
        } else {
            containerCenter = helper.getEnd() / 2;
        }
        return childCenter - containerCenter;
    }

    /**
     * Reattaching the same view does nothing. The previous view loses both listeners first; the
     * new view must have no fling listener yet or an IllegalStateException is thrown.
     */
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) {

        if (mRecyclerView == recyclerView) {
            return;
        }

        if (mRecyclerView != null) {
            mRecyclerView.removeOnScrollListener(scrollListener);
            mRecyclerView.setOnFlingListener(null);
        }

        mRecyclerView = recyclerView;
        if (mRecyclerView != null) {
            LogKit.d(TAG, "attachToRecyclerView");
            if (mRecyclerView.getOnFlingListener() != null) {
                throw new IllegalStateException(
                        "An instance of OnFlingListener already set.");
            }
            mRecyclerView.addOnScrollListener(scrollListener);
            mRecyclerView.setOnFlingListener(this);
            mReboundInterpolator = new ReboundInterpolator();
            mFlingCalculator = new FlingEstimateUtils();
            // Aligns whatever is on screen at attach time; this runs even when mAllowSnapToTarget
            // is false.
            snapToTargetExistingView();
        }
    }

    //计算Fling结束后最终view的位置，与对应方向距离中心最后的距离
    @Nullable
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        // Each entry is the scroll along one axis that would put the target on the alignment line;
        // an axis the layout manager can't scroll gets 0. Any mTargetPositionPoint other than
        // START uses center alignment here.
        int[] out = new int[2];

        if (layoutManager.canScrollHorizontally()) {
            if(mTargetPositionPoint == TARGET_POSITION_POINT_START) {
                final OrientationHelper helper = getHorizontalHelper(layoutManager);
                int targetViewStart;
                int xLine;
                // In RTL the start edge is the right side, so the view's decorated end is compared
                // with the padded end. LTR example: view start 120 and left padding 20 give a
                // scroll of 100.
                if(getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
                    targetViewStart = helper.getDecoratedEnd(targetView);
                    xLine = helper.getEndAfterPadding();
                } else {
                    targetViewStart = helper.getDecoratedStart(targetView);
                    xLine = helper.getStartAfterPadding();
                }
                out[0] = targetViewStart - xLine;
            } else {
                OrientationHelper orientationHelper = getHorizontalHelper(layoutManager);
                out[0] = distanceToCenter(layoutManager, targetView, orientationHelper);
            }
        } else {
            out[0] = 0;
        }

        if (layoutManager.canScrollVertically()) {
            if(mTargetPositionPoint == TARGET_POSITION_POINT_START) {
                final OrientationHelper helper = getVerticalHelper(layoutManager);
                int targetViewStart;
                int yLine;
                if(getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
                    targetViewStart = helper.getDecoratedStart(targetView);
                    yLine = helper.getStartAfterPadding();
                } else {
                    targetViewStart = helper.getDecoratedStart(targetView);
                    yLine = helper.getStartAfterPadding();
                }
                out[1] = targetViewStart - yLine;
            } else {
                OrientationHelper orientationHelper = getVerticalHelper(layoutManager);
                out[1] = distanceToCenter(layoutManager, targetView, orientationHelper);
            }
        } else {
            out[1] = 0;
        }
        LogKit.d(TAG, "calculateDistanceToFinalSnap x=" + out[0] + " , y=" + out[1]);
        return out;
    }

    /*
    * 根据滑动速度得到距离值和回弹公式从而确定回弹需要的时间，并且计算出需要滑动的位置
    *
    * */
    public int[] calculateScrollDistance(int velocityX, int velocityY) {

        // Each axis runs updateFriction again with its own velocity, so afterwards friction holds
        // the value chosen for velocityY. The calculator's estimate over its estimated duration
        // carries the velocity's sign. A zero velocity yields 0.
        int[] outDist = new int[2];

        int distance1D;

        updateFriction(velocityX);
        mFlingCalculator.getEstimatedDuration();
        // The estimate is cast to int, truncating toward zero.
        distance1D = (int) mFlingCalculator.getEstimatedValue();
        outDist[0] = distance1D;
        if(velocityX != 0) {
            LogKit.d(TAG, "calculateScrollDistance velocityX:" + velocityX + "， estimateDistance:" + distance1D + "， mFriction:" + friction);
        }

        updateFriction(velocityY);
        mFlingCalculator.getEstimatedDuration();
        distance1D = (int) mFlingCalculator.getEstimatedValue();
        outDist[1] = distance1D;
        if(velocityY != 0) {
            LogKit.d(TAG, "calculateScrollDistance velocityY:" + velocityY + "， estimateDistance:" + distance1D + "， mFriction:" + friction);
        }

        return outDist;
    }

    //根据速度在最大与最小摩擦力之间线性插值，并更新Fling估算参数
    public final void updateFriction(int velocity) {
        float newFriction;
        // Friction falls linearly from mMaxFriction at mLowVelocity to mMinFriction at
        // mHighVelocity, so slow flings stop sooner. With the defaults, velocity 8000 gives ratio
        // 0.5 and friction 4 - 2 × 0.5 = 3.0; below 3000 it is 4.0, above 13000 it is 2.0.
        if (mMaxFriction > 0.0f && mMinFriction > 0.0f) {
            if (Math.abs(velocity) < mLowVelocity) {
                newFriction = mMaxFriction;
            } else if (Math.abs(velocity) > mHighVelocity) {
                newFriction = mMinFriction;
            } else {
                // mHighVelocity must stay above mLowVelocity; if they were equal, a velocity
                // exactly at that value would divide zero by zero.
                float ratio = (float) (Math.abs(velocity) - mLowVelocity) / (mHighVelocity - mLowVelocity);
                newFriction = mMaxFriction - (mMaxFriction - mMinFriction) * ratio;
            }
        } else {
            // If either bound is not positive, friction becomes 0 and the calculator is configured
            // from the velocity alone.
            newFriction = 0.0f;
        }
        friction = newFriction;
        if (newFriction > 0.0f) {
            mFlingCalculator.setParams(velocity, newFriction);
        } else {
            mFlingCalculator.setParams(velocity);
        }
    }

    //根据估算的滑动距离和每个item的平均尺寸，计算要跳过的item数
    public final int estimateNextPositionDiffForFling(RecyclerView.LayoutManager layoutManager, OrientationHelper helper,
            int velocityX, int velocityY) {
        // The average item size comes from the span between the attached children with the
        // smallest and largest adapter positions. Example: positions 10 to 14 spanning 0 to 1000
        // px give 200 px per item, and an estimated 900 px fling becomes round(4.5) = 5 items.
        int[] distances = calculateScrollDistance(velocityX, velocityY);
        int childCount = layoutManager.getChildCount();
        // Stays 1 when there are no children or none has a position, so the pixel distance is then
        // used as the item count.
        float distancePerChild = 1.0f;
        if (childCount != 0) {
            View minPosView = null;
            int maxPos = Integer.MIN_VALUE;
            int minPos = Integer.MAX_VALUE;
            View maxPosView = null;
            for (int i = 0; i < childCount; i++) {
                View child = layoutManager.getChildAt(i);
                int position = layoutManager.getPosition(child);
                if (position != RecyclerView.NO_POSITION) {
                    if (position < minPos) {
                        minPosView = child;
                        minPos = position;
                    }
                    if (position > maxPos) {
                        maxPosView = child;
                        maxPos = position;
                    }
                }
            }
            if (minPosView != null && maxPosView != null) {
                // Taking min and max over both views' edges covers layouts where higher positions
                // sit earlier on screen.
                int start = Math.min(helper.getDecoratedStart(minPosView), helper.getDecoratedStart(maxPosView));
                int distance = Math.max(helper.getDecoratedEnd(minPosView), helper.getDecoratedEnd(maxPosView)) - start;
                if (distance != 0) {
                    distancePerChild = distance * 1.0f / (maxPos - minPos + 1);
                }
            }
        }
        if (distancePerChild <= 0.0f) {
            return 0;
        }
        int dx = distances[0];
        int dy = distances[1];
        int output;
        // Callers pass velocity for one axis and 0 for the other; a horizontally scrollable
        // manager always takes dx, otherwise dy is used unless neither axis scrolls and dx is
        // larger.
        if (layoutManager.canScrollHorizontally() || !layoutManager.canScrollVertically() && Math.abs(dx) > Math.abs(dy)) {
            output = dx;
        } else {
            output = dy;
        }
        float positionDiff = output / distancePerChild;
        LogKit.d(TAG, "estimate dx=" + dx + " , dy=" + dy + " , output=" + output
                + " , distancePerChild=" + distancePerChild + " , Math.round=" + Math.round(positionDiff));
        // The sign follows the estimated distance; findTargetSnapPosition adjusts it for reversed
        // layouts.
        return Math.round(positionDiff);
    }

    //根据对齐方式找到当前应吸附的View
    @Nullable
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        // Vertical scrolling is checked first. Null is returned when mTargetPositionPoint is
        // neither START nor MIDDLE or when neither axis scrolls.
        if (layoutManager.canScrollVertically()) {
            if (mTargetPositionPoint == TARGET_POSITION_POINT_START) {
                LogKit.d(TAG, "findSnapView Vertically Start.");
                return findStartView(layoutManager, getVerticalHelper(layoutManager));
            }
            if (mTargetPositionPoint == TARGET_POSITION_POINT_MIDDLE) {
                LogKit.d(TAG, "findSnapView Vertically Middle.");
                return findCenterView(layoutManager, getVerticalHelper(layoutManager));
            }
        } else if (layoutManager.canScrollHorizontally()) {
            if (mTargetPositionPoint == TARGET_POSITION_POINT_START) {
                // RTL start alignment compares each child's decorated end with the padded end,
                // mirroring findStartView.
                if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
                    LogKit.d(TAG, "findSnapView Horizontally Start RTL.");
                    OrientationHelper helper = getHorizontalHelper(layoutManager);
                    View closestChild = null;
                    int childCount = layoutManager.getChildCount();
                    if (childCount != 0) {
                        int end = helper.getEndAfterPadding();
                        int absClosest = Integer.MAX_VALUE;
                        for (int i = 0; i < childCount; i++) {
                            View child = layoutManager.getChildAt(i);
                            int absDistance = Math.abs(helper.getDecoratedEnd(child) - end);
                            if (absDistance < absClosest) {
                                closestChild = child;
                                absClosest = absDistance;
                            }
                        }
                    }
                    return closestChild;
                }
                LogKit.d(TAG, "findSnapView Horizontally Start LTR.");
                return findStartView(layoutManager, getHorizontalHelper(layoutManager));
            }
            if (mTargetPositionPoint == TARGET_POSITION_POINT_MIDDLE) {
                LogKit.d(TAG, "findSnapView Horizontally Middle.");
                return findCenterView(layoutManager, getHorizontalHelper(layoutManager));
            }
        }
        return null;
    }

    /*
    * 根据是否在水平/竖直滑动,计算出下次要滑动到的最近可停留item的index和在不考虑边界问题下应该滑动的距离
    *
    * */
    @Override
    public boolean onFling(int velocityX, int velocityY) {
        LogKit.d(TAG, "fling begin");
        if (mOnFlingListener != null) {
            mOnFlingListener.onFling(velocityX, velocityY);
        }
        final RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        // Returning false lets RecyclerView run its default fling.
        if (layoutManager == null) {
            return false;
        }
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        if (adapter == null) {
            return false;
        }

        int minFlingVelocity = mRecyclerView.getMinFlingVelocity();
        mVelocityX = velocityX;
        mVelocityY = velocityY;
        boolean bHandle = false;
        // Either axis above the system minimum is enough; slower flings fall through unhandled.
        if (Math.abs(velocityY) > minFlingVelocity || Math.abs(velocityX) > minFlingVelocity) {
            // A ScrollVectorProvider is needed both by the smooth scroller to locate off-screen
            // targets and by findTargetSnapPosition.
            if (layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider) {
                RecyclerView.SmoothScroller smoothScroller = new ReboundSmoothScroller(mRecyclerView.getContext()) {
                    @Override
                    public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // Milliseconds per pixel for the scroller's seek phase; at 480 dpi this is
                        // about 0.21 ms per pixel.
                        return 100f / (float)displayMetrics.densityDpi;
                    }

                    @Override
                    public void onTargetFound(View targetView, RecyclerView.State state, RecyclerView.SmoothScroller.Action action) {
                        // The helper may have been detached while the scroll was running.
                        if (mRecyclerView == null) {
                            return;
                        }
                        final int[] snapDistances = calculateDistanceToFinalSnap(mRecyclerView.getLayoutManager(), targetView);
                        final int dx = snapDistances[0];
                        final int dy = snapDistances[1];
                        // The interpolator is driven by the velocity of the scrolling axis; if
                        // neither axis scrolls it is reset and the action is left unchanged.
                        if (layoutManager.canScrollHorizontally()) {
                            setReboundValue(FlingSnapHelper.this, dx, mVelocityX);
                        } else if (layoutManager.canScrollVertically()){
                            setReboundValue(FlingSnapHelper.this, dy, mVelocityY);
                        } else {
                            setReboundValue(FlingSnapHelper.this, 0, 0);
                            return;
                        }
                        int time = (int) mReboundInterpolator.getDuration() ;
                        // A zero duration leaves the action unchanged, so the scroller's own
                        // movement is kept.
                        if (time > 0) {
                            LogKit.d(TAG, "onTargetFound :time=" + time + ", dx=" + dx + " , dy=" + dy);
                            action.update(dx, dy, time, mReboundInterpolator);
                        }
                    }
                };
                if (smoothScroller != null) {
                    int targetPosition = findTargetSnapPosition(layoutManager, velocityX, velocityY);
                    if (targetPosition != RecyclerView.NO_POSITION) {
                        smoothScroller.setTargetPosition(targetPosition);
                        layoutManager.startSmoothScroll(smoothScroller);
                        // True only once a smooth scroll has started, which makes RecyclerView
                        // skip its own fling.
                        bHandle = true;
                    }
                }
            }
        }

        return bHandle;
    }

    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        // Starts from the currently aligned item, adds the estimated item jump and clamps the
        // result to the adapter range.
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
            return RecyclerView.NO_POSITION;
        }
        int itemCount = layoutManager.getItemCount();
        if (itemCount == 0) {
            return RecyclerView.NO_POSITION;
        }

        final View currentView = findSnapView(layoutManager);
        if (currentView == null) {
            return RecyclerView.NO_POSITION;
        }
        int currentPosition = layoutManager.getPosition(currentView);
        if (currentPosition == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION;
        }

        RecyclerView.SmoothScroller.ScrollVectorProvider vectorProvider =
                (RecyclerView.SmoothScroller.ScrollVectorProvider) layoutManager;

        // The scroll vector toward the last item is negative on an axis when the layout runs
        // backwards, so the jump is negated to move the right way in adapter positions.
        PointF vectorForEnd = vectorProvider.computeScrollVectorForPosition(itemCount - 1);
        if (vectorForEnd == null) {
            return RecyclerView.NO_POSITION;
        }

        int hDeltaJump, vDeltaJump;
        if (layoutManager.canScrollHorizontally()) {
            hDeltaJump = estimateNextPositionDiffForFling(layoutManager,
                    getHorizontalHelper(layoutManager), velocityX, 0);
            if (vectorForEnd.x < 0) {
                hDeltaJump = -hDeltaJump;
            }
            LogKit.d(TAG, "findTargetSnapPosition XhDeltaJump=" + hDeltaJump);
        } else {
            hDeltaJump = 0;
        }
        if (layoutManager.canScrollVertically()) {
            vDeltaJump = estimateNextPositionDiffForFling(layoutManager,
                    getVerticalHelper(layoutManager), 0, velocityY);
            if (vectorForEnd.y < 0) {
                vDeltaJump = -vDeltaJump;
            }
            LogKit.d(TAG, "findTargetSnapPosition YvDeltaJump=" + vDeltaJump);
        } else {
            vDeltaJump = 0;
        }
        
        // When both axes scroll, the vertical estimate wins.
        int deltaJump = layoutManager.canScrollVertically() ? vDeltaJump : hDeltaJump;
        if (deltaJump == 0) {
            deltaJump = 1;//1 for next part.
        }
        // Backward jumps beyond one item are shortened by one: with current item 10, a jump of -3
        // becomes -2 and targets 8, 0 becomes 1 and targets 11, and -1 stays -1.
        if (deltaJump < -1) {
            deltaJump = deltaJump + 1;
        }

        int targetPos = deltaJump + currentPosition;
        LogKit.i(TAG, "findTargetSnapPosition targetItem=" + targetPos
                + " , currentItem=" + currentPosition + " , deltaItem=" + deltaJump);

        // Clamping keeps an overshooting estimate on the first or last item; with 50 items a
        // computed 57 becomes 49.
        if (targetPos < 0) {
            targetPos = 0;
        }
        if(targetPos >= itemCount) {
            targetPos = itemCount - 1;
        }
        return targetPos;
    }

    /**
     * A value of 0 or less here or in setMaxFriction disables the friction ramp in updateFriction.
     */
    public void setMinFriction(float friction) {
        mMinFriction = friction;
    }

    /**
     * Creates a new config on each call; it takes effect at the next rebound.
     */
    public void setSpringConfig(double springTension, double springFriction) {
        mSpringConfig = new SpringConfig(springTension, springFriction);
    }

    public void setSpringConfig(SpringConfig springConfig) {
        mSpringConfig = springConfig;
    }

    public SpringConfig getSpringConfig() {
        return mSpringConfig;
    }

    public float getFriction() {
        return friction;
    }

    /**
     * Magnitude of the last fling vector; velocities 3000 and 4000 give 5000.
     */
    public int getVelocity() {
        return (int) Math.hypot(mVelocityX, mVelocityY);
    }

    public float getInterpolatorVel() {
        // 0 before the first attach, when no interpolator exists yet.
        return mReboundInterpolator != null ? mReboundInterpolator.getSpringEstimateVelocity() : 0.0f;
    }

    public void setMaxFriction(float friction) {
        mMaxFriction = friction;
    }

    public float getMaxFriction() {
        return mMaxFriction;
    }

    public float getMinFriction() {
        return mMinFriction;
    }

    public void setLowVelocity(int lowVelocity) {
        // Lower end of the friction ramp; keep it below mHighVelocity.
        mLowVelocity = lowVelocity;
    }

    public int getLowVelocity() {
        return mLowVelocity;
    }

    public void setHighVelocity(int highVelocity) {
        mHighVelocity = highVelocity;
    }

    public int getHighVelocity() {
        return mHighVelocity;
    }

    //设置是否允许回弹
    public void setAllowSnapToTarget(boolean allow) {
        mAllowSnapToTarget = allow ;
    }

    public void setMaxSetValueFlingVel(int maxFlingVel) {
        // Caps only the velocity handed to the interpolator in setReboundValue, not the fling
        // estimate.
        mMaxSetValueFlingVel = maxFlingVel;
    }

    public int getMaxSetValueFlingVelocity() {
        return mMaxSetValueFlingVel;
    }

    public void setOnFlingListener(@Nullable RecyclerView.OnFlingListener onFlingListener) {
        // The listener sees every fling reaching this helper, including ones this helper then
        // declines.
        mOnFlingListener = onFlingListener;
    }

    @NonNull
    public final OrientationHelper getHorizontalHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
        // Cached per layout manager; swapping the manager rebuilds the helper so measurements use
        // the current one.
        if (mHorizontalHelper == null || mHorizontalHelper.getLayoutManager() != layoutManager) {
            mHorizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return mHorizontalHelper;
    }

    @NonNull
    public final OrientationHelper getVerticalHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
        if (mVerticalHelper == null || mVerticalHelper.getLayoutManager() != layoutManager) {
            mVerticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return mVerticalHelper;
    }

    public int getLayoutDirection() {
        // Without a view or layout manager the direction defaults to LTR; any non-LTR value maps
        // to the RTL constant.
        if(mRecyclerView == null || mRecyclerView.getLayoutManager() == null) {
            return LAYOUT_DIRECTION_LTR;
        }

        LogKit.d(TAG, "Direction="+ mRecyclerView.getLayoutManager().getLayoutDirection());
        return mRecyclerView.getLayoutManager().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR?LAYOUT_DIRECTION_LTR:LAYOUT_DIRECTION_RTL;
    }

    public void setTargetPositionPoint(int point) {
        mTargetPositionPoint = point;
    }

    //将当前吸附View滚动到对齐位置
    public final void snapToTargetExistingView() {
        // Also runs on attach. The scroll is skipped when already aligned, which ends the
        // idle-snap cycle in scrollListener.
        if (mRecyclerView == null) {
            return;
        }
        LogKit.d(TAG, "go to snapToTargetExistingView");
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        View snapView = findSnapView(layoutManager);
        if (snapView == null) {
            return;
        }
        int[] snapDistance = calculateDistanceToFinalSnap(layoutManager, snapView);
        if (snapDistance[0] != 0 || snapDistance[1] != 0) {
            mRecyclerView.smoothScrollBy(snapDistance[0], snapDistance[1]);
        }
    }

    //回弹过程中计算最终目的地时用
    public static final int TARGET_POSITION_POINT_START = 0;
    public static final int TARGET_POSITION_POINT_MIDDLE = 1;

    /**
     * This class's own direction values, returned by getLayoutDirection, not the View constants.
     */
    public static int LAYOUT_DIRECTION_LTR = 0;
    public static int LAYOUT_DIRECTION_RTL = 1;
}
