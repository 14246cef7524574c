/*
 * Lays out one scrollable content view between an optional refresh header and an optional
 * load-more footer, and acts as its nested-scroll parent. Scroll the content leaves unconsumed
 * reaches onNestedScroll and is damped into a translation of content, header and footer, while
 * scroll back toward rest is taken first in onNestedPreScroll. On release, onStopNestedScroll
 * starts a ReboundOverScroller spring that computeScroll replays frame by frame; flings that hit
 * an edge become spring over-scrolls the same way. The int status, negative for refresh, zero at
 * rest and positive for load more, is shared state that gates each callback to the header, footer
 * and listeners.
 */
package com.vivo.springkit.nestedScroll.nestedrefresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.NestedScrollingParent;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.view.ViewCompat;

import com.vivo.accessibility.hear.util.FrameScaleUpdateListener;
import com.vivo.springkit.R;
import com.vivo.springkit.nestedScroll.LayoutActionListener;
import com.vivo.springkit.nestedScroll.NestedScrollListener;
import com.vivo.springkit.nestedScroll.ScrollUtils;
import com.vivo.springkit.scorller.ReboundOverScroller;
import com.vivo.springkit.utils.LogKit;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;

/**
 * 上下拉刷新加载更多控件，支持NestedScrollRefreshTrigger和NestedScrollLoadMoreTrigger自定义刷新头部和尾部，
 * 支持Top/Bottom/Left/Right方向的OverScroll效果。
 * 最多支持三个子布局，布局顺序：头部刷新视图、内容视图、底部加载更多视图，也支持两个子布局和一个子布局的情况；
 * 内容视图只支持一个，当三个子布局时，内容视图必须在第二布局位置上！
 */
public class NestedScrollRefreshLoadMoreLayout
        extends LinearLayout
        implements NestedScrollingParent{

    private static final String TAG = "NestedScrollRefreshLoadMoreLayout";

    /* 拖动回调的触发方向 */
    public static final int DRAG_BEYOND_TOP = 1;
    /**
     * The four DRAG_BEYOND_* values are matched against dragCallMode in onScrollDelta: TOP applies
     * to a positive offset in a vertical layout and BOTTOM to a negative one, while LEFT and RIGHT
     * do the same in a horizontal layout.
     */
    public static final int DRAG_BEYOND_BOTTOM = 2;
    public static final int DRAG_BEYOND_LEFT = 3;
    public static final int DRAG_BEYOND_RIGHT = 4;

    /* 取消加载更多，延时后通过动画复位尾部视图 */
    public static final int FOOTER_COMPLETE_STYLE_ADD;
    /* 取消加载更多，直接回到默认状态 */
    public static final int FOOTER_COMPLETE_STYLE_HOLD = 1;
    /* 取消加载更多，弹簧复位内容后禁用加载更多 */
    public static final int FOOTER_COMPLETE_STYLE_DISABLE = 2;
    /* 取消加载更多，延时后弹簧复位 */
    public static final int FOOTER_COMPLETE_STYLE_OVERTIME = 3;
    /* 取消加载更多，仅在加载更多状态下生效 */
    public static final int FOOTER_COMPLETE_STYLE_BACK = 4;

    static {
        // FOOTER_COMPLETE_STYLE_ADD is a blank final given 0 here, so unlike its siblings it is
        // not a compile-time constant; requestLoadingMore compares styles in an if-else chain,
        // where that makes no difference.
        FOOTER_COMPLETE_STYLE_ADD = 0;
    }

    /**
     * parentHelper records the nested scroll this layout accepts from its content; childHelper
     * passes this layout's share of scroll and fling on to an outer nested-scroll parent, and is
     * switched on only when nestedScrollingChildEnabled is set.
     */
    public final NestedScrollingParentHelper parentHelper;
    public final NestedScrollingChildHelper childHelper;

    /**
     * 下拉刷新头部的最大偏移距离，不小于刷新头部视图的长度
     */
    public float refreshHeaderMaxOffset = 0.0F;
    /**
     * 上拉加载更多尾部的最大偏移距离（此值为负数），绝对值不小于加载更多视图的长度
     */
    public float loadMoreFooterMaxOffset = 0.0F;
    /**
     * Header and footer lengths along the layout axis, taken from measured sizes in onLayout; they
     * stay 0 until the first layout, so the max-offset setters cannot raise an offset to a view
     * length before then.
     */
    public float refreshHeaderLength = 0.0F;
    public float loadMoreFooterLength = 0.0F;
    /**
     * Measured content height in a vertical layout or width in a horizontal one, refreshed on each
     * onLayout.
     */
    public int contentViewLength;
    /* 超过最大偏移后的位移除数 */
    public final float dampDivisor = 2.0F;

    /**
     * 汇报布局状态的监听器
     */
    public NestedScrollListener nestedListener;

    /* 下拉刷新的回调方法 */
    public OnNestedScrollRefreshListener onRefreshListener;
    /* 上拉加载更多的回调方法 */
    public OnNestedScrollLoadMoreListener onLoadMoreListener;
    /* 刷新头部视图 */
    public View refreshHeader;
    /* 中间被移动的内容视图 */
    public View contentView;
    /* 上拉加载更多尾部视图 */
    public View loadMoreFooter;
    /* 基准-刷新头部初始位置y/x值 */
    public float refreshHeaderPosition;
    /* 基准-上拉加载更多尾部初始位置y/x值 */
    public float loadMoreFooterPosition;
    /* 布局弹簧滑动器 */
    public ReboundOverScroller overScroller;
    /* 内容视图当前的偏移 */
    public float moveDistance;
    /* 上次移动距离，用于记录MoveDistance变化前的布局位置 */
    public float lastMoveDistance = 0.0F;
    /* 弹簧滑动器上一次的X/Y值 */
    public int lastScrollX;
    /**
     * Previous scroller position, so computeScroll can derive the per-frame delta;
     * onNestedPreFling zeroes it because each fling it starts begins at position 0.
     */
    public int lastScrollY;
    /* 布局正在进行过度滚动或回弹动画 */
    public boolean isOverScrolling = false;

    /* 触摸滑动总开关 */
    public boolean touchEnabled = true;
    /* 各方向允许过度滚动的最大距离，超过后内容禁止移动 */
    public int topOverScrollDistance, bottomOverScrollDistance, rightOverScrollDistance, leftOverScrollDistance;
    /* 过度滚动的方向（0上 1下 2左 3右）*/
    public int overScrollDirection = -1;
    /* 子View方向是否可以设置Nested滑动 */
    public boolean nestedScrollingChildEnabled = false;
    /* 存储Nested滑动时，父视图在窗口中的偏移值 */
    public final int[] parentOffsetInWindow = new int[2];
    /* 存储Nested滑动时，父视图消耗的值 */
    public final int[] parentScrollConsumed = new int[2];

    /* 是否启动上拉加载更多 */
    public boolean loadMoreEnabled = false;
    /* 是否启动下拉刷新 */
    public boolean refreshEnabled = false;
    /* 刷新或加载中松手时是否取消刷新或加载更多 */
    public boolean touchCancelRefreshingOrLoading = false;
    /* 刷新中是否禁止反方向的额外滑动 */
    public boolean disableAdditionalRefresh = false;
    /* 是否需要请求父视图不拦截事件 */
    public boolean disallowIntercept = false;
    /* 需要同时请求不拦截事件的其他父视图 */
    public final ArrayList disallowInterceptViews = new ArrayList<>();
    /* 是否开启顶部过度滚动 */
    public boolean topOverScrollEnabled = true;
    /* 是否开启底部过度滚动 */
    public boolean bottomOverScrollEnabled = true;
    /* 是否开启左侧过度滚动 */
    public boolean leftOverScrollEnabled = true;
    /* 是否开启右侧过度滚动 */
    public boolean rightOverScrollEnabled = true;

    /* 记录手指按下的X坐标 */
    public float downTouchX = 0.0F;
    /* 记录手指按下的Y坐标 */
    public float downTouchY = 0.0F;
    /* 是否已经决定滑动手势方向 */
    public boolean directionDecided = false;
    /* 接收到触摸移动事件次数计数器 */
    public int moveEventCount = 0;
    /* 手指按下后尚未处理第一次移动事件 */
    public boolean isTouchDown = false;
    /* 通过接口请求触发的刷新或加载更多，不是通过正常拖动途径出现的 */
    public boolean isAutoTriggered = false;
    /* 手指触摸滑动中(不包括释放后的动画滑动阶段） */
    public boolean isTouchMoving = false;

    /* 刷新状态 */
    public int status = STATUS.STATUS_DEFAULT;

    /* 取消刷新或取消加载更多状态时的延时 */
    public long cancelRefreshLoadMoreDuration = 200L;
    /* 内容视图回弹后复位内容位置的延时 */
    public long resetContentViewDuration = 100L;

    /* 加载更多复位结束后禁用加载更多 */
    public boolean loadMoreDisablePending = false;
    /* 没有更多数据时是否继续执行加载更多回调 */
    public boolean needContinueLoadWhileNoMoreData = true;
    /* 正在回弹复位内容视图 */
    public boolean isReboundingBack = false;
    /**
     * When set, pulling the footer into view starts loading from translateFooter without waiting
     * for release, and status changes during the drag are skipped while loading is under way.
     */
    public boolean autoLoadMoreEnabled = false;

    /* 重置footer的控制动画 */
    public final ValueAnimator footerResetAnimator;

    /* 尾部回弹结束时是否需要恢复默认状态 */
    public boolean pendingStatusReset = false;

    /**
     * Multiplier from damped scroll to offset change in onScrollDelta; at -1 an unconsumed dy of
     * -30 at rest yields an offset of +30, so a pull past the top moves the content down.
     */
    public float scrollFactor = -1.0F;
    /**
     * Scales the scroller's current velocity when startOverScrollSpringBack turns a fling into a
     * spring; 1 leaves it unchanged.
     */
    public float velocityMultiplier = 1.0F;

    /**
     * Damping terms for onScrollDelta: coefficient = (1 + r)^dampCoeffFactorPow * dampCoeffFix +
     * r^dampCoeffPow * dampCoeffZoom, where r is the current offset over the edge's over-scroll
     * limit; at r = 0 the defaults give 1, so the first pixels pass undamped.
     */
    public float dampCoeffZoom = 2.5F;
    public float dampCoeffPow = 1.0F;
    public float dampCoeffFix = 1.0F;
    public float dampCoeffFactorPow = 1.2F;

    /**
     * dragCallbackFired stops the drag callback from firing twice in one gesture; it is cleared on
     * ACTION_DOWN with the content at rest and whenever computeScroll finds the scroller finished.
     * dragCallDistance is compared with the absolute offset, and dragCallMode holds a
     * DRAG_BEYOND_* value.
     */
    public boolean dragCallbackFired = false;
    public float dragCallDistance = 600.0F;
    public int dragCallMode = 1;
    public NestedDragCallback dragCallback;

    /**
     * 存放所有的刷新状态
     */
    public static final class STATUS {
        /* 下拉中，未超过下限刷新位置 */
        public static final int STATUS_SWIPING_TO_REFRESH = -1;
        /* 下拉中，超过下限刷新位置 */
        public static final int STATUS_RELEASE_TO_REFRESH = -2;
        /* 正在刷新中，回调接口通知用户，在此状态中可执行刷新操作  */
        public static final int STATUS_REFRESHING = -3;
        public static final int STATUS_REFRESH_RETURNING = -4;

        /* 默认状态 */
        public static final int STATUS_DEFAULT = 0;

        /* 上拉中，未超过上限加载更多位置 */
        public static final int STATUS_SWIPING_TO_LOAD_MORE = 1;
        /* 上拉中，超过上限加载更多位置 */
        public static final int STATUS_RELEASE_TO_LOAD_MORE = 2;
        /* 正在加载更多中，回调接口通知用户，在此状态中可执行加载更多操作  */
        public static final int STATUS_LOADING_MORE = 3;
        public static final int STATUS_LOAD_MORE_RETURNING = 4;

        public static boolean isSwipingToRefresh(int status) {
            return status == STATUS_SWIPING_TO_REFRESH;
        }

        public static boolean isReleaseToRefresh(int status) {
            return status == STATUS_RELEASE_TO_REFRESH;
        }

        public static boolean isRefreshing(int status) {
            return status == STATUS_REFRESHING;
        }

        public static boolean isStatusDefault(int status) {
            return status == STATUS_DEFAULT;
        }

        public static boolean isSwipingToLoadMore(int status) {
            return status == STATUS_SWIPING_TO_LOAD_MORE;
        }

        public static boolean isReleaseToLoadMore(int status) {
            return status == STATUS_RELEASE_TO_LOAD_MORE;
        }

        public static boolean isLoadingMore(int status){
            return status == STATUS_LOADING_MORE;
        }

        /**
         * The grouping relies on signs: every refresh state is negative and every load-more state
         * positive, with STATUS_DEFAULT as 0 between them.
         */
        public static boolean isRefreshStatus(int status){
            return status < 0;
        }

        public static boolean isLoadMoreStatus(int status){
            return status > 0;
        }

        /**
         * Maps a status to a readable name for the setStatus log; any value outside the nine
         * constants gives status_illegal!.
         */
        public static String getStatus(int status) {
            switch (status) {
                case STATUS_SWIPING_TO_REFRESH:
                    return "status_swiping_to_refresh";
                case STATUS_RELEASE_TO_REFRESH:
                    return "status_release_to_refresh";
                case STATUS_REFRESHING:
                    return "status_refreshing";
                case STATUS_REFRESH_RETURNING:
                    return "status_refresh_returning";
                case STATUS_DEFAULT:
                    return "status_default";
                case STATUS_SWIPING_TO_LOAD_MORE:
                    return "status_swiping_to_load_more";
                case STATUS_RELEASE_TO_LOAD_MORE:
                    return "status_release_to_load_more";
                case STATUS_LOADING_MORE:
                    return "status_loading_more";
                case STATUS_LOAD_MORE_RETURNING:
                    return "status_load_more_returning";
                default:
                    return "status_illegal!";
            }
        }

    }

    /**
     * Marks the int parameter of setDragCallMode; with source retention and no members it
     * documents which constants are expected and is gone after compilation.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.PARAMETER)
    public @interface DragMode {
    }

    /**
     * Marks the style parameter of requestLoadingMore, which takes one of the
     * FOOTER_COMPLETE_STYLE_* values; like DragMode it is kept in source only.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.PARAMETER)
    public @interface FooterCompleteStyle {
    }

    /**
     * 是否允许下拉刷新，必须有刷新头部视图，并且刷新开关与对应方向的过度滚动开关都打开
     *
     * @return 是否允许下刷新
     */
    public boolean isRefreshEnabled() {
        // Refresh is tied to the leading edge, top in a vertical layout and left in a horizontal
        // one, so turning off that edge's over-scroll also turns off refresh.
        return isVertical() ?
                refreshEnabled && refreshHeader != null && topOverScrollEnabled :
                refreshEnabled && refreshHeader != null && leftOverScrollEnabled;
    }

    /**
     * 是否允许上拉加载更多，必须有加载更多尾部视图，并且加载更多开关与对应方向的过度滚动开关都打开
     *
     * @return 是否允许上拉加载更多
     */
    public boolean isLoadMoreEnabled() {
        // Load more is tied to the trailing edge, bottom or right, mirroring isRefreshEnabled.
        return isVertical() ?
                loadMoreEnabled && loadMoreFooter != null && bottomOverScrollEnabled :
                loadMoreEnabled && loadMoreFooter != null && rightOverScrollEnabled;
    }

    /**
     * 是否正在下拉刷新中
     *
     * @return 是否下拉正在刷新中
     */
    public boolean isRefreshing() {
        return STATUS.isRefreshing(status);
    }

    /**
     * 当前是否正在上拉加载更多
     *
     * @return 是否正在上拉加载更多
     */
    public boolean isLoadingMore() {
        return STATUS.isLoadingMore(status);
    }

    /**
     * 更新头部视图透明度
     *
     * @param distance 头部偏移距离
     */
    public final void updateHeaderAlpha(float distance) {
        // At exactly 0 the header is made fully transparent; the alpha is written only when it
        // differs from the current one.
        if (distance == 0){
            if (refreshHeader.getAlpha() != 0){
                refreshHeader.setAlpha(0);
            }
            LogKit.d(TAG,"header alpha: 0");
            return;
        }
        // Between 0 and refreshHeaderMaxOffset the alpha grows linearly, e.g. 50 with a 200 max
        // gives 0.25; beyond the max it is pinned at 1, and a negative distance leaves the alpha
        // untouched.
        if(distance > 0){
            if (distance > refreshHeaderMaxOffset){
                if (refreshHeader.getAlpha() != 1){
                    refreshHeader.setAlpha(1);
                }
            }else{
                float alpha = distance / refreshHeaderMaxOffset;
                alpha = alpha < 0 ? 0 : alpha;
                alpha = alpha > 1 ? 1 : alpha;
                refreshHeader.setAlpha(alpha);
                LogKit.d(TAG,"header alpha: " + alpha);
            }
        }
    }

    /**
     * 更新尾部视图透明度
     *
     * @param distance 尾部偏移距离
     */
    public final void updateFooterAlpha(float distance) {
        if (distance == 0){
            if (loadMoreFooter.getAlpha() != 0){
                loadMoreFooter.setAlpha(0);
            }
            LogKit.d(TAG,"footer alpha: 0");
            return;
        }
        // The footer works on the negative side: distance and loadMoreFooterMaxOffset are both
        // negative, so -75 with a -150 max gives 0.5, anything below the max gives 1, and a
        // positive distance changes nothing.
        if(distance < 0){
            if (distance < loadMoreFooterMaxOffset){
                if (loadMoreFooter.getAlpha() != 1){
                    loadMoreFooter.setAlpha(1);
                }
            }else{
                float alpha = distance / loadMoreFooterMaxOffset;
                alpha = alpha < 0 ? 0 : alpha;
                alpha = alpha > 1 ? 1 : alpha;
                loadMoreFooter.setAlpha(alpha);
                LogKit.d(TAG,"footer alpha: " + alpha);
            }
        }
    }

    /**
     * 停止Over滑动，再次接受到Down事件等情况下快速停止Fling过程
     */
    public final void stopOverScroll() {
        // The scroller is aborted only while still running; with a null scroller, before
        // onFinishInflate, nothing happens.
        if (overScroller != null && !overScroller.isFinished()) {
            overScroller.abortAnimation();
        }
    }

    /**
     * 获取布局的弹簧滑动器
     *
     * @return 弹簧滑动器
     */
    public ReboundOverScroller getOverScroller() {
        return overScroller;
    }

    /**
     * 设置刷新状态
     *
     * @param status 状态
     */
    public void setStatus(int status) {
        // Every status change below goes through here, so each transition is logged with readable
        // names from STATUS.getStatus.
        LogKit.d(TAG,"setStatus from:"+STATUS.getStatus(this.status)+" to:"+STATUS.getStatus(status));
        this.status = status;
    }

    /**
     * 根据释放后的弹簧位置移动头部或尾部视图以及内容
     *
     * @param distance 弹簧当前位置
     */
    public final void transByFling(final float distance){
        // Directions 0 and 2 (top, left) drive the header and 1 and 3 (bottom, right) the footer,
        // as set by startOverScrollSpringBack; with -1, as after ACTION_DOWN, neither view moves
        // but the content still does.
        if (overScrollDirection == 0 || overScrollDirection == 2){
            if (isRefreshEnabled() && !(distance < 0)){
                if (isVertical()){
                    // A position beyond the larger of the two over-scroll limits on this axis
                    // abandons the whole frame, including the content move at the end.
                    if (Math.abs(distance) > Math.max(topOverScrollDistance, bottomOverScrollDistance)){
                        return;
                    }
                }else{
                    if (Math.abs(distance) > Math.max(leftOverScrollDistance, rightOverScrollDistance)){
                        return;
                    }
                }
                updateHeaderAlpha(distance);

                float limitDistance = refreshHeaderMaxOffset;
                RefreshCallback refreshCallback = this.refreshCallback;
                float newDistance;
                // Below refreshHeaderMaxOffset the header follows the spring directly; past it the
                // header is damped, e.g. with a 200 max a spring position of 300 places it at 250.
                // The onMove calls differ only in the second argument, true when damped.
                if (distance < limitDistance){
                    newDistance = distance;
                    refreshCallback.onMove((int)newDistance, false, true, !isAutoTriggered);
                } else{
                    newDistance = dampenDistance(distance);
                    refreshCallback.onMove((int)newDistance, true, true, !isAutoTriggered);
                }
                if (isVertical()){
                    refreshHeader.setTranslationY(newDistance);
                }else{
                    refreshHeader.setTranslationX(newDistance);
                }
            }
        }else if (overScrollDirection == 1 || overScrollDirection == 3){
            if (isLoadMoreEnabled() && !(distance > 0)){
                if (isVertical()){
                    if (Math.abs(distance) > Math.max(topOverScrollDistance, bottomOverScrollDistance)){
                        return;
                    }
                }else{
                    if (Math.abs(distance) > Math.max(leftOverScrollDistance, rightOverScrollDistance)){
                        return;
                    }
                }
                updateFooterAlpha(distance);

                float limitDistance = loadMoreFooterMaxOffset;
                LoadMoreCallback loadMoreCallback = this.loadMoreCallback;
                // Values above the negative max, that is closer to 0, move the footer undamped and
                // only report the move.
                if (distance > limitDistance){
                    if (isVertical()){
                        loadMoreFooter.setTranslationY(distance);
                    }else{
                        loadMoreFooter.setTranslationX(distance);
                    }

                    if (needContinueLoadWhileNoMoreData) {
                        LogKit.d(TAG, "transFooterByFling(): onMove distance = " + distance);
                        loadMoreCallback.onMove((int)distance, false, true, !isAutoTriggered);
                    }
                }else{
                    // Only in the default status does passing the max start loading: the footer is
                    // damped, status moves to STATUS_LOADING_MORE and onLoadMore follows. In any
                    // other status the footer keeps its previous translation this frame.
                    if (STATUS.isStatusDefault(status)){
                        float result = dampenDistance(distance);
                        if (isVertical()){
                            loadMoreFooter.setTranslationY(result);
                        }else{
                            loadMoreFooter.setTranslationX(result);
                        }

                        // Status must change before loadMoreCallback.onLoadMore, which returns at
                        // once unless status is STATUS_LOADING_MORE.
                        setStatus(STATUS.STATUS_LOADING_MORE);

                        if (needContinueLoadWhileNoMoreData) {
                            LogKit.d(TAG, "transFooterByFling(): onLoadMore");
                            loadMoreCallback.onMove((int)result, true, true, !isAutoTriggered);
                            loadMoreCallback.onLoadMore();
                        }
                    }
                }
            }
        }
        // The content follows the raw spring position, not the damped header or footer value,
        // subject to translateContent's own guards.
        translateContent(distance);
    }

    /**
     * 处理嵌套滑动中未被消耗的距离，加阻尼后移动头部、尾部和内容
     *
     * @param distance 未被消耗的滑动距离
     */
    public final void onScrollDelta(float distance){

        // Zero unconsumed scroll changes nothing; returning early also keeps status transitions
        // from firing on empty deltas.
        if (distance == 0) {
            return;
        }

        // While refreshing with disableAdditionalRefresh on, negative deltas, which with the
        // default scrollFactor would enlarge the pull, are dropped.
        if ((disableAdditionalRefresh && isRefreshEnabled() && distance < 0) && isRefreshing()){
            LogKit.d(TAG, "onScroll: return");
            return;
        }

        final float lastMoveDist =  this.moveDistance;
        int limitDistance;
        // The limit comes from the edge the delta heads for: a positive delta uses the bottom or
        // right distance, a negative one the top or left distance. A limit of 0, as for a disabled
        // edge, skips damping.
        if (isVertical()) {
            limitDistance = distance > 0? bottomOverScrollDistance : topOverScrollDistance;
        } else {
            limitDistance = distance > 0? rightOverScrollDistance : leftOverScrollDistance;
        }

        float offset;
        // Damping grows with the existing offset. With limit 2000, offset 500 and delta -30: r =
        // 0.25, coefficient = 1.25^1.2 + 0.25 * 2.5 ≈ 1.307 + 0.625 ≈ 1.93, and the int cast
        // truncates -15.5 to -15.
        if (limitDistance != 0) {
            final float radio = Math.abs(moveDistance) / limitDistance;
            final float dampCoeff = (float) Math.pow(1 + radio, dampCoeffFactorPow) * dampCoeffFix + (float) Math.pow(radio, dampCoeffPow) * dampCoeffZoom;
            offset = (int) (distance / dampCoeff);
        } else {
            offset = distance;
        }

        // The new absolute offset; with scrollFactor -1 the example above gives 500 + 15 = 515.
        final float finalMoveDistance = offset * scrollFactor + lastMoveDist;

        // Leaving rest: a positive offset starts a refresh pull and a negative one a load-more
        // pull. onPrepare runs before setStatus because both callbacks forward onPrepare only in
        // the default status.
        if (STATUS.isStatusDefault(status)) {
            if (isRefreshEnabled() && finalMoveDistance > 0) {
                LogKit.d(TAG, "distance > 0 onScroll mStatus:" + status + ", case of isStatusDefault will call mRefreshCallback.onPrepare()");
                refreshCallback.onPrepare();
                setStatus(STATUS.STATUS_SWIPING_TO_REFRESH);
            } else if (isLoadMoreEnabled() && finalMoveDistance < 0) {
                LogKit.d(TAG, "distance < 0 onScroll mStatus:" + status + ", case of isStatusDefault will call mLoadMoreCallback.onPrepare()");
                if (needContinueLoadWhileNoMoreData) {
                    loadMoreCallback.onPrepare();
                }
                setStatus(STATUS.STATUS_SWIPING_TO_LOAD_MORE);
            }
        }

        if(isRefreshEnabled() && STATUS.isRefreshStatus(status)){

            // Once STATUS_RELEASE_TO_REFRESH is reached, this path keeps it even if the offset
            // drops below the threshold; only onNestedPreScroll moves the status back when scroll
            // returns toward rest.
            if (!STATUS.isReleaseToRefresh(status)) {
                if (finalMoveDistance >= refreshHeaderMaxOffset) {
                    LogKit.d(TAG, "onScroll mStatus:" + status + "--> STATUS.STATUS_RELEASE_TO_REFRESH");
                    setStatus(STATUS.STATUS_RELEASE_TO_REFRESH);
                } else {
                    LogKit.d(TAG, "onScroll mStatus:" + status + "--> STATUS.STATUS_SWIPING_TO_REFRESH");
                    setStatus(STATUS.STATUS_SWIPING_TO_REFRESH);
                }
            }

            float refreshHeaderFinalPos = finalMoveDistance;
            translateHeader(refreshHeaderFinalPos);
        }
        else if(isLoadMoreEnabled() && STATUS.isLoadMoreStatus(status)){

            if (!STATUS.isReleaseToLoadMore(status)) {
                // During auto load more the STATUS_LOADING_MORE state is kept; otherwise reaching
                // the negative loadMoreFooterMaxOffset or beyond makes the pull releasable.
                if (autoLoadMoreEnabled && isLoadingMore()) {
                    LogKit.d(TAG, "onScroll mStatus:" + status + ", AutoLoadMore not change status");
                } else if (finalMoveDistance <= loadMoreFooterMaxOffset) {
                    LogKit.d(TAG, "onScroll mStatus:" + status + "--> STATUS.STATUS_RELEASE_TO_LOAD_MORE");
                    setStatus(STATUS.STATUS_RELEASE_TO_LOAD_MORE);
                } else {
                    LogKit.d(TAG, "onScroll mStatus:" + status + "--> STATUS.STATUS_SWIPING_TO_LOAD_MORE");
                    setStatus(STATUS.STATUS_SWIPING_TO_LOAD_MORE);
                }
            }

            float loadMoreFooterFinalPos = finalMoveDistance;
            translateFooter(loadMoreFooterFinalPos);
        }

        // The drag callback needs a callback set, not yet fired this gesture, an absolute offset
        // of at least dragCallDistance (600 by default), and over-scroll on both edges for the
        // offset's sign: left and top for positive, right and bottom for negative.
        final boolean invokeDragCallback = (dragCallback != null &&
                (leftOverScrollEnabled && topOverScrollEnabled || !(finalMoveDistance > 0)) &&
                (rightOverScrollEnabled && bottomOverScrollEnabled || !(finalMoveDistance < 0)) &&
                !dragCallbackFired && Math.abs(finalMoveDistance) >= dragCallDistance);
        if (invokeDragCallback){
            LogKit.d(TAG,"drag distance : " + finalMoveDistance);
            // The direction must also match dragCallMode, e.g. a vertical layout pulled to +650
            // fires only in DRAG_BEYOND_TOP mode.
            if (getOrientation() == VERTICAL){
                if (finalMoveDistance > 0 && dragCallMode == DRAG_BEYOND_TOP){
                    invokeDragCallback();
                } else if (finalMoveDistance < 0 && dragCallMode == DRAG_BEYOND_BOTTOM ){
                    invokeDragCallback();
                }
            }else{
                if (finalMoveDistance > 0 && dragCallMode == DRAG_BEYOND_LEFT){
                    invokeDragCallback();
                } else if (finalMoveDistance < 0 && dragCallMode == DRAG_BEYOND_RIGHT ){
                    invokeDragCallback();
                }
            }
        }

        // The content is translated last, after status and header or footer have been updated from
        // the same finalMoveDistance.
        translateContent(finalMoveDistance);

    }

    /**
     * 超过最大偏移后，对位移进行衰减
     */
    public final float dampenDistance(float distances){
        if (distances == 0){
            return distances;
        }
        // Halves the overshoot past the max while staying continuous at it: with a header max of
        // 200, 300 becomes (300 + 200) / 2 = 250 and 200 stays 200; negative values use the footer
        // max, so -250 with -150 becomes -200.
        return (distances + (distances > 0 ? refreshHeaderMaxOffset : loadMoreFooterMaxOffset)) / dampDivisor;
    }

    /**
     * 更新尾部视图的具体位置
     *
     * @param distance 尾部偏移距离
     */
    public final void translateFooter(final float distance) {
        // Only zero or negative positions move the footer, and positions past the larger
        // over-scroll limit on this axis are ignored.
        if (isLoadMoreEnabled() && !(distance > 0)){
            if (isVertical()){
                if (Math.abs(distance) > Math.max(topOverScrollDistance, bottomOverScrollDistance)){
                    return;
                }
            }else{
                if (Math.abs(distance) > Math.max(leftOverScrollDistance, rightOverScrollDistance)){
                    return;
                }
            }
            updateFooterAlpha(distance);

            float limitDistance = loadMoreFooterMaxOffset;
            LoadMoreCallback loadMoreCallback = this.loadMoreCallback;
            if (distance > limitDistance){
                if (isVertical()){
                    loadMoreFooter.setTranslationY(distance);
                }else{
                    loadMoreFooter.setTranslationX(distance);
                }

                if (needContinueLoadWhileNoMoreData) {
                    // With auto load more on, a footer move in a status that is neither default
                    // nor loading switches to STATUS_LOADING_MORE before calling onLoadMore, which
                    // requires that status; later moves only report through onMove.
                    if (autoLoadMoreEnabled && !isLoadingMore() && !isDefaultStatus()){
                        LogKit.d(TAG, "transFooter onAutoLoadMore distances = " + distance);
                        setStatus(STATUS.STATUS_LOADING_MORE);
                        loadMoreCallback.onLoadMore();
                    } else {
                        loadMoreCallback.onMove((int)distance, false, false, !isAutoTriggered);
                    }
                }
            }else{
                // Past the negative max the footer position is damped by dampenDistance, and
                // onMove gets true as its second argument.
                float result = dampenDistance(distance);
                if (isVertical()){
                    loadMoreFooter.setTranslationY(result);
                }else{
                    loadMoreFooter.setTranslationX(result);
                }

                if (needContinueLoadWhileNoMoreData) {
                    if (autoLoadMoreEnabled && !isLoadingMore() && !isDefaultStatus()){
                        LogKit.d(TAG, "transFooter onAutoLoadMore MaxOffset");
                        setStatus(STATUS.STATUS_LOADING_MORE);
                        loadMoreCallback.onLoadMore();
                    } else {
                        loadMoreCallback.onMove((int)result, true, false, !isAutoTriggered);
                    }
                }
            }
        }
    }

    /**
     * 更新头部视图的具体位置
     *
     * @param distance 头部偏移距离
     */
    public final void translateHeader(float distance) {
        // Mirrors translateFooter for the header on the positive side, with the same axis limit;
        // no status change happens here.
        if (isRefreshEnabled() && !(distance < 0)){
            if (isVertical()){
                if (Math.abs(distance) > Math.max(topOverScrollDistance, bottomOverScrollDistance)){
                    return;
                }
            }else{
                if (Math.abs(distance) > Math.max(leftOverScrollDistance, rightOverScrollDistance)){
                    return;
                }
            }
            updateHeaderAlpha(distance);

            float limitDistance = refreshHeaderMaxOffset;
            RefreshCallback refreshCallback = this.refreshCallback;
            // The third onMove argument is isAutoTriggered and the fourth its opposite, so a
            // programmatic refresh reports differently from a drag.
            if (distance < limitDistance){
                refreshCallback.onMove((int)distance, false,  isAutoTriggered,  !isAutoTriggered);
            }else{
                distance = dampenDistance(distance);
                refreshCallback.onMove((int)distance, true,  isAutoTriggered,  !isAutoTriggered);
            }
            if (isVertical()){
                refreshHeader.setTranslationY(distance);
            }else{
                refreshHeader.setTranslationX(distance);
            }
        }
    }

    /**
     * 移动内容，限制在允许的过度滚动范围内
     *
     * @param distance 距离
     */
    public final void translateContent(float distance) {

        // A positive offset needs top over-scroll in a vertical layout and left in a horizontal
        // one; a negative offset needs bottom or right respectively.
        if (!((isVertical() ? topOverScrollEnabled : leftOverScrollEnabled) || !(distance > 0))){
            return;
        }
        if (!((isVertical() ? bottomOverScrollEnabled : rightOverScrollEnabled) || !(distance < 0))){
            return;
        }

        // An offset larger than the bigger over-scroll limit on this axis is ignored entirely,
        // leaving moveDistance and lastMoveDistance unchanged.
        if (isVertical()) {
            if (Math.abs(distance) > Math.max(topOverScrollDistance, bottomOverScrollDistance)){
                return;
            }
        } else {
            if (Math.abs(distance) > Math.max(leftOverScrollDistance, rightOverScrollDistance)){
                return;
            }
        }

        LogKit.d(TAG,"transContent:"+distance);

        // lastMoveDistance keeps the offset before this move; onNestedPreScroll reads it right
        // after translateContent(0) to work out how much scroll remains to pass outward.
        lastMoveDistance = moveDistance;
        moveDistance = distance;
        // moveDistance is updated even without a content view; only the translation and the
        // listener report need one.
        if (contentView != null) {
            /* 移动内容 */
            if (isVertical()) {
                contentView.setTranslationY(moveDistance);
            } else {
                contentView.setTranslationX(moveDistance);
            }

            /* 汇报位移 */
            if (nestedListener != null) {
                nestedListener.OnTransContent(moveDistance);
            }
        }
    }

    /**
     * 将内容的偏移转为内容自身的滚动，并清除偏移
     */
    public final void resetContentTranslation() {
        // Hands the offset to the content's own scroll position: with moveDistance -120 in a
        // vertical layout the content is scrolled by +120 and its translation cleared. The content
        // view must be non-null here.
        if (isVertical()) {
            contentView.scrollBy(0, (int) -moveDistance);
            contentView.setTranslationY(0.0F);
        } else {
            contentView.scrollBy((int) -moveDistance, 0);
            contentView.setTranslationX(0.0F);
        }
        lastMoveDistance = moveDistance;
        moveDistance = 0.0F;
        if (nestedListener != null) {
            nestedListener.OnTransContent(0.0F);
        }
    }

    /**
     * 是否允许顶部过度滑动
     *
     * @return 是/否
     */
    public boolean isTopOverScrollEnabled() {
        return topOverScrollEnabled;
    }

    /**
     * 是否允许底部过度滑动
     *
     * @return 是/否
     */
    public boolean isBottomOverScrollEnabled() {
        return bottomOverScrollEnabled;
    }

    /**
     * 是否支持左侧过度滚动
     *
     * @return 是否支持
     */
    public boolean isLeftOverScrollEnabled() {
        return leftOverScrollEnabled;
    }

    /**
     * 是否支持右侧过度滚动
     *
     * @return 是否支持
     */
    public boolean isRightOverScrollEnabled() {
        return rightOverScrollEnabled;
    }

    /**
     * @return 是否处于默认状态
     */
    public boolean isDefaultStatus() {
        return STATUS.isStatusDefault(status);
    }

    /**
     * 控件的方向是否是VERTICAL
     */
    public final boolean isVertical() {
        return getOrientation() == VERTICAL;
    }

    public NestedScrollRefreshLoadMoreLayout(Context context) {
        this(context, null);
    }

    public NestedScrollRefreshLoadMoreLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * XML attributes are read first, into fields only, because the helpers, animator and scroller
     * do not exist yet; nestedScrollingChildEnabled is applied to childHelper once that is
     * created.
     */
    public NestedScrollRefreshLoadMoreLayout(Context context, @Nullable AttributeSet attrs,
                                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray typed = context.obtainStyledAttributes(attrs, R.styleable.NestedScrollRefreshLoadMoreLayout, defStyleAttr, 0);

        try {
            for (int i = 0, j = typed.getIndexCount(); i < j; i++) {
                final int attr = typed.getIndex(i);
                if (attr == R.styleable.NestedScrollRefreshLoadMoreLayout_rl_nested_scrolling_enable) {
                    nestedScrollingChildEnabled = typed.getBoolean(attr, false);
                } else if (attr == R.styleable.NestedScrollRefreshLoadMoreLayout_rl_disallow_intercept_enable) {
                    setDisallowIntercept(typed.getBoolean(attr, false));
                } else if (attr == R.styleable.NestedScrollRefreshLoadMoreLayout_rl_touch_enable) {
                    setTouchEnable(typed.getBoolean(attr, true));
                } else if (attr == R.styleable.NestedScrollRefreshLoadMoreLayout_rl_refresh_enabled) {
                    setRefreshEnabled(typed.getBoolean(attr, false));
                } else if (attr == R.styleable.NestedScrollRefreshLoadMoreLayout_rl_refresh_header_max_offset) {
                    // The header max offset is stored as a positive value whatever sign the XML
                    // gives, e.g. -48 becomes 48.
                    final float maxOffset = typed.getDimension(attr, 0);
                    if (maxOffset < 0) {
                        refreshHeaderMaxOffset = -maxOffset;
                    } else {
                        refreshHeaderMaxOffset = maxOffset;
                    }
                } else if (attr == R.styleable.NestedScrollRefreshLoadMoreLayout_rl_load_more_enabled) {
                    setLoadMoreEnabled(typed.getBoolean(attr, false));
                } else if (attr == R.styleable.NestedScrollRefreshLoadMoreLayout_rl_load_more_footer_max_offset) {
                    // The footer max offset is stored as a negative value, e.g. 48 becomes -48,
                    // matching the negative offsets of a load-more pull.
                    final float maxOffset = typed.getDimension(attr, 0);
                    if (maxOffset > 0) {
                        loadMoreFooterMaxOffset = -maxOffset;
                    } else {
                        loadMoreFooterMaxOffset = maxOffset;
                    }
                }
            }
        } finally {
            typed.recycle();
        }

        parentHelper = new NestedScrollingParentHelper(this);
        childHelper = new NestedScrollingChildHelper(this);

        // This enables nested scrolling on the view itself; whether scroll is passed outward is
        // decided by the helper flag set on the next line.
        setNestedScrollingEnabled(true);
        childHelper.setNestedScrollingEnabled(nestedScrollingChildEnabled);

        // A 100 ms linear 0-to-1 animator used by FOOTER_COMPLETE_STYLE_ADD; its end listener puts
        // the footer back at zero translation while load more is still enabled.
        footerResetAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
        footerResetAnimator.setInterpolator(new LinearInterpolator());
        footerResetAnimator.setDuration(100L);
        footerResetAnimator.addUpdateListener(new FrameScaleUpdateListener(1, this));
        footerResetAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                /* 动画结束后尾部视图回到原位 */
                if (isLoadMoreEnabled()) {
                    if (isVertical()) {
                        loadMoreFooter.setTranslationY(0.0F);
                    } else {
                        loadMoreFooter.setTranslationX(0.0F);
                    }
                }
            }
        });
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        // Assigns header, content and footer from the inflated children; zero or more than three
        // children throw.
        final int childCount = getChildCount();
        if (childCount <= 0) {
            throw new RuntimeException("NestedScrollRefreshLoadMoreLayout至少包含1个子view!");
        } else if (childCount > 3) {
            throw new RuntimeException("NestedScrollRefreshLoadMoreLayout最多支持3个子View!");
        } else if (childCount == 1) {
            contentView = getChildAt(0);
        } else if (childCount == 2) {
            final View child1 = getChildAt(0);
            if (child1 instanceof NestedScrollRefreshTrigger) {
                refreshHeader = child1;
                contentView = getChildAt(1);
            } else {
                contentView = child1;
                final View child2 = getChildAt(1);
                loadMoreFooter = child2 instanceof NestedScrollLoadMoreTrigger ? child2 : null;
            }
        } else {
            // With three children the roles are fixed by position; a header or footer of the wrong
            // type is dropped to null, which leaves that feature off.
            refreshHeader = getChildAt(0);
            contentView = getChildAt(1);
            loadMoreFooter = getChildAt(2);
            refreshHeader = refreshHeader instanceof NestedScrollRefreshTrigger ? refreshHeader : null;
            loadMoreFooter = loadMoreFooter instanceof NestedScrollLoadMoreTrigger ? loadMoreFooter : null;
        }

        // The content must not itself be a trigger, e.g. two children with a
        // NestedScrollLoadMoreTrigger first make that trigger the content and throw here.
        if (contentView == null ||
                contentView instanceof NestedScrollTrigger || contentView instanceof NestedScrollRefreshTrigger || contentView instanceof NestedScrollLoadMoreTrigger) {
            throw new RuntimeException("NestedScrollRefreshLoadMoreLayout必须包含一个可滑动view");
        } else {
            if (refreshHeader == null || !(refreshHeader instanceof NestedScrollRefreshTrigger)) {
                LogKit.d(TAG, "refresh header is null, refresh disabled!");
            }

            if (loadMoreFooter == null || !(loadMoreFooter instanceof NestedScrollLoadMoreTrigger)) {
                LogKit.d(TAG, "load more header is null, load more disabled!");
            }

            if (contentView != null) {
                // Scroll changes of the content are reported to a LayoutActionListener built with
                // this layout and 1.
                contentView.setOnScrollChangeListener(new LayoutActionListener(this, 1));
            }

            // The scroller is created once here; setBounceConfig and setSpringConfig need it, so
            // they must be called after inflation finishes.
            if (overScroller == null) {
                overScroller = new ReboundOverScroller(getContext());
                overScroller.setLinearFrictionEnable(false);
            }

            final int windowHeight = ScrollUtils.getWindowHeight(getContext());
            final int windowWidth = ScrollUtils.getWindowWidth(getContext());

            // Enabled edges may over-scroll up to a full window height or width; disabled edges
            // get 0, which also turns off damping toward them in onScrollDelta.
            topOverScrollDistance = topOverScrollEnabled ? windowHeight : 0;
            bottomOverScrollDistance = bottomOverScrollEnabled ? windowHeight : 0;
            rightOverScrollDistance = rightOverScrollEnabled ? windowWidth : 0;
            leftOverScrollDistance = leftOverScrollEnabled ? windowWidth : 0;

        }
    }

    @Override
    public final void onDetachedFromWindow() {
        // Stopping the scroller ends any running spring, and dropping the listeners means no
        // refresh or load-more callback reaches them after detach.
        super.onDetachedFromWindow();
        stopOverScroll();
        onRefreshListener = null;
        onLoadMoreListener = null;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Each child is measured again against the full parent spec with no used space, so no
        // child's size depends on its siblings.
        for (int i = 0; i < getChildCount(); i++) {
            measureChildWithMargins(getChildAt(i), widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();

        final int paddingStart = getPaddingLeft();
        final int paddingEnd = getPaddingRight();
        final int paddingTop = getPaddingTop();
        final int paddingBottom = getPaddingBottom();

        if (refreshHeader != null) {
            if (isVertical()) {
                refreshHeaderLength = refreshHeader.getMeasuredHeight();
            } else {
                refreshHeaderLength = refreshHeader.getMeasuredWidth();
            }

            // The header max offset is raised to at least the header length, e.g. a 100 max with a
            // 150-tall header becomes 150.
            if (refreshHeaderMaxOffset < refreshHeaderLength) {
                refreshHeaderMaxOffset = refreshHeaderLength;
            }

            final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) refreshHeader.getLayoutParams();
            int l, t, r, b;
            if (isVertical()) {
                l = paddingStart + lp.leftMargin;
                // The header is laid out one header length before the content's start, so it rests
                // outside the padding edge until translated in; e.g. a 150-tall header with no
                // padding or margin gets top -150, or left -150 when horizontal.
                t = (int) (paddingTop + lp.topMargin - refreshHeaderLength);
            } else {
                l = (int) (paddingStart + lp.leftMargin - refreshHeaderLength);
                t = paddingTop + lp.topMargin;
            }
            r = l + refreshHeader.getMeasuredWidth();
            b = t + refreshHeader.getMeasuredHeight();
            // refreshHeaderPosition records that resting coordinate; canTriggerRefresh and
            // computeScroll compare the header's current getY or getX with it.
            refreshHeaderPosition = isVertical() ? t : l;
            refreshHeader.layout(l, t, r, b);
        }

        if (contentView != null) {
            if (isVertical()) {
                contentViewLength = contentView.getMeasuredHeight();
            } else {
                contentViewLength = contentView.getMeasuredWidth();
            }

            LogKit.d(TAG, "mContentViewLength: " + contentViewLength);
            final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
            final int l_content = paddingStart + lp.leftMargin;
            final int t_content = paddingTop + lp.topMargin;
            final int r_content = l_content + contentView.getMeasuredWidth();
            final int b_content = t_content + contentView.getMeasuredHeight();
            contentView.layout(l_content, t_content, r_content, b_content);
            // Bringing the content to the front makes it draw over the header and footer where
            // they overlap.
            contentView.bringToFront();
        }

        if (loadMoreFooter != null) {
            if (isVertical()) {
                loadMoreFooterLength = loadMoreFooter.getMeasuredHeight();
            } else {
                loadMoreFooterLength = loadMoreFooter.getMeasuredWidth();
            }

            // The footer max offset is capped at minus the footer length, e.g. -80 with a 120-tall
            // footer becomes -120.
            if (loadMoreFooterMaxOffset > -loadMoreFooterLength) {
                loadMoreFooterMaxOffset = -loadMoreFooterLength;
            }

            final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) loadMoreFooter.getLayoutParams();
            int l, t, r, b;
            if (isVertical()) {
                // The footer rests just past the trailing edge: in a 1000-tall layout without
                // padding or margin, a 120-tall footer spans 1000 to 1120.
                b = (int) (height - paddingBottom - lp.bottomMargin + loadMoreFooterLength);
                r = width - paddingEnd - lp.rightMargin;
                l = r - loadMoreFooter.getMeasuredWidth();
                t = b - loadMoreFooter.getMeasuredHeight();
            } else {
                b = height - paddingBottom - lp.bottomMargin;
                r = (int) (width - paddingEnd - lp.rightMargin + loadMoreFooterLength);
                l = r - loadMoreFooter.getMeasuredWidth();
                t = b - loadMoreFooter.getMeasuredHeight();
            }

            // loadMoreFooterPosition stores that resting top or left for canTriggerLoadMore and
            // computeScroll.
            loadMoreFooterPosition = isVertical() ? t : l;
            loadMoreFooter.layout(l, t, r, b);
        }

        LogKit.d(TAG, "header length: " + refreshHeaderLength + ", header max offset: " + refreshHeaderMaxOffset + " --- "
                + "footer length: " + loadMoreFooterLength + ", footer max offset: " + loadMoreFooterMaxOffset);

    }

    @Override
    public void computeScroll() {
        // A finished or missing scroller takes this branch on every call: it reports rebound end
        // if an over-scroll or rebound was running, then clears the animation flags.
        if (overScroller == null || overScroller.isFinished() || !overScroller.computeScrollOffset()) {
            LogKit.d(TAG, "computeScroll finish! " + lastMoveDistance);
            /* 滑动结束，判断布局最终状态 */
            if (isOverScrolling || isReboundingBack) {

                // Header rebound ends only when the header is back at its laid-out coordinate and
                // the last offset was positive, that is, the animation was on the refresh side.
                if ((isVertical() ? isRefreshEnabled() && refreshHeader.getY() == refreshHeaderPosition
                        : isRefreshEnabled() && refreshHeader.getX() == refreshHeaderPosition)
                        && lastMoveDistance > 0) {
                    /* 头部回到初始位置，回弹动画结束 */
                    refreshCallback.onReboundAnimationEnd();
                }

                // The footer counterpart additionally needs needContinueLoadWhileNoMoreData and a
                // negative last offset.
                if ((isVertical() ? isLoadMoreEnabled() && loadMoreFooter.getY() == loadMoreFooterPosition
                        : isLoadMoreEnabled() && loadMoreFooter.getX() == loadMoreFooterPosition)
                        && needContinueLoadWhileNoMoreData
                        && lastMoveDistance < 0) {
                    loadMoreCallback.onReboundAnimationEnd();
                }
            }

            /* 布局复位 */
            isAutoTriggered = false;
            isOverScrolling = false;
            isReboundingBack = false;
            dragCallbackFired = false;

            // loadMoreDisablePending stays set until setLoadMoreEnabled(true) clears it, so every
            // finished pass here disables load more again.
            if (loadMoreDisablePending) {
                setLoadMoreEnabled(false);
            }

            return;
        }

        if (isVertical()) {

            // Scroller positions are used as absolute offsets for header, footer and content; the
            // springs from onStopNestedScroll and the request methods start at moveDistance, and
            // edge springs at 0.
            final int currY = overScroller.getCurrY();
            final int distance = currY - lastScrollY;

            lastScrollY = currY;

            // While a fling is still plain scrolling, a delta toward an edge the content can no
            // longer pass, as ScrollUtils reports, converts it into an over-scroll spring:
            // direction 0 on the leading side, 1 on the trailing side.
            if (!isOverScrolling && distance < 0 && moveDistance >= 0 && !ScrollUtils.canChildScrollDown(contentView)) {
                /* 内容已滑到顶部，开始向下过度滚动 */
                startOverScrollSpringBack(distance, 0);
            } else if (!isOverScrolling && distance > 0 && moveDistance <= 0 && !ScrollUtils.canChildScrollUp(contentView)) {
                /* 内容已滑到底部，开始向上过度滚动 */
                startOverScrollSpringBack(distance, 1);
            } else {
                // A rebound from FOOTER_COMPLETE_STYLE_DISABLE moves only the footer; the content
                // translation is left for resetContentTranslation.
                if (isReboundingBack) {
                    if (canTriggerLoadMore()) {
                        translateFooter(currY);
                    }
                } else if (isOverScrolling) {
                    // During an over-scroll the header wins over the footer when both could move,
                    // and transByFling then positions the view chosen by overScrollDirection
                    // together with the content.
                    if (canTriggerRefresh()) {
                        translateHeader(currY);
                    } else if (canTriggerLoadMore()) {
                        translateFooter(currY);
                    }
                    transByFling(currY);
                }
            }
        } else {

            final int currX = overScroller.getCurrX();
            final int distance = currX - lastScrollX;

            lastScrollX = currX;

            // Horizontal mirror of the branch above, using directions 2 and 3 and X positions.
            if (!isOverScrolling && distance < 0 && moveDistance >= 0 && !ScrollUtils.canChildScrollRight(contentView)) {
                startOverScrollSpringBack(distance, 2);
            } else if (!isOverScrolling && distance > 0 && moveDistance <= 0 && !ScrollUtils.canChildScrollLeft(contentView)) {
                startOverScrollSpringBack(distance, 3);
            } else {
                if (isReboundingBack) {
                    if (canTriggerLoadMore()) {
                        translateFooter(currX);
                    }
                } else if (isOverScrolling) {
                    if (canTriggerRefresh()) {
                        translateHeader(currX);
                    } else if (canTriggerLoadMore()) {
                        translateFooter(currX);
                    }
                    transByFling(currX);
                }
            }
        }

        // Invalidating keeps computeScroll running on following frames until the scroller
        // finishes.
        invalidate();
    }

    /**
     * Fling到边界后，开始过度滚动的弹簧回弹过程
     */
    public final void startOverScrollSpringBack(int distance, int direction) {
        // The flag is set first so later computeScroll frames take the over-scroll branch instead
        // of detecting the edge again.
        isOverScrolling = true;
        overScrollDirection = direction;

        if (isVertical()) {

            // The spring takes the fling's current velocity, scaled by velocityMultiplier and
            // negated.
            final int velocity = (int) (overScroller.getCurrVelocityY() * velocityMultiplier);
            LogKit.d(TAG, "overScroll offset= " + (float) distance + " velocity= " + velocity + ", orientation= " + direction);

            // The leading edge springs back to 0. The trailing edge, with load more on, is given
            // loadMoreFooterMaxOffset as its end so the footer stays revealed; otherwise it also
            // ends at 0.
            if (direction == 0) {
                refreshCallback.onPrepare();
                overScroller.springBackBoundToEndY(0, 0, -velocity);
            } else if (direction == 1) {
                if (isLoadMoreEnabled()) {
                    if (needContinueLoadWhileNoMoreData) {
                        loadMoreCallback.onPrepare();
                    }
                    overScroller.springBackBoundToEndY(0, (int) (loadMoreFooterMaxOffset), -velocity);
                } else {
                    overScroller.springBackBoundToEndY(0, 0, -velocity);
                }
            }
        } else {

            final int velocity = (int) (overScroller.getCurrVelocityX() * velocityMultiplier);
            LogKit.d(TAG, "overScroll offset= " + (float) distance + " velocity= " + velocity + ", orientation= " + direction);

            if (direction == 2) {
                refreshCallback.onPrepare();
                overScroller.springBackBoundToEndX(0, 0, -velocity);
            } else if (direction == 3) {
                if (isLoadMoreEnabled()) {
                    if (needContinueLoadWhileNoMoreData) {
                        loadMoreCallback.onPrepare();
                    }
                    overScroller.springBackBoundToEndX(0, (int) (loadMoreFooterMaxOffset), -velocity);
                } else {
                    overScroller.springBackBoundToEndX(0, 0, -velocity);
                }
            }
        }

        postInvalidateOnAnimation();
    }

    public boolean isChildHelperNestedScrollingEnabled() {
        return nestedScrollingChildEnabled;
    }

    /**
     * 是否允许子类以NestedScrolling方式把滑动分发给外层父视图
     *
     * @param enabled 是否允许
     */
    public NestedScrollRefreshLoadMoreLayout setChildHelperNestedScrollingEnabled(boolean enabled) {
        // Keeps the flag and the helper in step; returns this for chaining like the other setters.
        nestedScrollingChildEnabled = enabled;
        childHelper.setNestedScrollingEnabled(enabled);
        return this;
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        // Only scroll along the layout's own axis is accepted, so a vertical layout ignores purely
        // horizontal nested scrolls.
        return isVertical() ?
                (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0 :
                (axes & ViewCompat.SCROLL_AXIS_HORIZONTAL) != 0;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        parentHelper.onNestedScrollAccepted(child, target, axes);
        // The accepted scroll is forwarded outward at once, passing only the vertical axis bit of
        // axes.
        childHelper.startNestedScroll(axes & ViewCompat.SCROLL_AXIS_VERTICAL);
    }

    @Override
    public void onStopNestedScroll(View target) {
        LogKit.d(TAG, "onStopNestedScroll mMoveDistance: " + moveDistance + ", Status: " + STATUS.getStatus(status));
        parentHelper.onStopNestedScroll(target);
        // Nothing happens on release at rest. Otherwise isOverScrolling is set so computeScroll
        // replays the spring, and branch order matters: releasable states start refresh or load
        // more, then auto load more, then an active refresh or load, and any other offset springs
        // back to 0.
        if (moveDistance != 0) {
            isOverScrolling = true;
            if (isVertical()) {
                /* 检测是否应该更新刷新视图状态 */
                if (isRefreshEnabled() && STATUS.isReleaseToRefresh(status)) {
                    // Springs from the current offset to the header max, then sets
                    // STATUS_REFRESHING before onRefresh, which forwards only in that status.
                    overScroller.springBackToEndY((int) moveDistance, (int) refreshHeaderMaxOffset, 0);
                    setStatus(STATUS.STATUS_REFRESHING);
                    refreshCallback.onRefresh();
                } else if (isLoadMoreEnabled() && STATUS.isReleaseToLoadMore(status)) {
                    overScroller.springBackToEndY((int) moveDistance, (int) loadMoreFooterMaxOffset, 0);
                    setStatus(STATUS.STATUS_LOADING_MORE);
                    if (needContinueLoadWhileNoMoreData) {
                        loadMoreCallback.onLoadMore();
                    }
                } else if (isLoadMoreEnabled() && autoLoadMoreEnabled && isLoadingMore()) {
                    // With auto load more running, an offset past the footer max springs back to
                    // the max; a smaller pull stays where it is and the scroller is stopped.
                    if (moveDistance < loadMoreFooterMaxOffset) {
                        LogKit.d(TAG, "onStopNestedScroll(): AutoLoadMore spring back !");
                        overScroller.springBackToEndY((int) moveDistance, (int) loadMoreFooterMaxOffset, 0);
                    } else {
                        LogKit.d(TAG, "onStopNestedScroll(): AutoLoadMore not spring back !");
                        overScroller.forceFinished(true);
                    }
                } else if (STATUS.isRefreshing(status) || STATUS.isLoadingMore(status)) {
                    // An active refresh or load stays put unless touchCancelRefreshingOrLoading
                    // lets a release spring the content back to 0.
                    if (touchCancelRefreshingOrLoading) {
                        overScroller.springBackToEndY((int) moveDistance, 0, 0);
                    }
                } else {
                    overScroller.springBackToEndY((int) moveDistance, 0, 0);
                }
            } else {
                /* 检测是否应该更新刷新视图状态 */
                if (isRefreshEnabled() && STATUS.isReleaseToRefresh(status)) {
                    overScroller.springBackToEndX((int) moveDistance, (int) refreshHeaderMaxOffset, 0);
                    setStatus(STATUS.STATUS_REFRESHING);
                    refreshCallback.onRefresh();
                } else if (isLoadMoreEnabled() && STATUS.isReleaseToLoadMore(status)) {
                    overScroller.springBackToEndX((int) moveDistance, (int) loadMoreFooterMaxOffset, 0);
                    setStatus(STATUS.STATUS_LOADING_MORE);
                    if (needContinueLoadWhileNoMoreData) {
                        loadMoreCallback.onLoadMore();
                    }
                } else if (isLoadMoreEnabled() && autoLoadMoreEnabled && isLoadingMore()) {
                    if (moveDistance < loadMoreFooterMaxOffset) {
                        LogKit.d(TAG, "onStopNestedScroll(): AutoLoadMore spring back !");
                        overScroller.springBackToEndX((int) moveDistance, (int) loadMoreFooterMaxOffset, 0);
                    } else {
                        LogKit.d(TAG, "onStopNestedScroll(): AutoLoadMore not spring back !");
                        overScroller.forceFinished(true);
                    }
                } else if (STATUS.isRefreshing(status) || STATUS.isLoadingMore(status)) {
                    if (touchCancelRefreshingOrLoading) {
                        overScroller.springBackToEndX((int) moveDistance, 0, 0);
                    }
                } else {
                    overScroller.springBackToEndX((int) moveDistance, 0, 0);
                }
            }
            postInvalidateOnAnimation();
        }
        // The outer nested scroll is stopped only after the spring has been set up.
        childHelper.stopNestedScroll();
    }

    public final boolean canTriggerRefresh(){
        // True when refresh is enabled and the header has left its resting coordinate, or the
        // refresh was started programmatically; dispatchTouchEvent and computeScroll use it to
        // decide whether the header still needs updates.
        return isVertical() ? isRefreshEnabled() && (refreshHeader.getY() != refreshHeaderPosition || isAutoTriggered) :
                isRefreshEnabled() && (refreshHeader.getX() != refreshHeaderPosition || isAutoTriggered);
    }

    public final boolean canTriggerLoadMore(){
        // Footer counterpart of canTriggerRefresh, comparing with loadMoreFooterPosition.
        return isVertical() ? isLoadMoreEnabled() && (loadMoreFooter.getY() != loadMoreFooterPosition || isAutoTriggered) :
                isLoadMoreEnabled() && (loadMoreFooter.getX() != loadMoreFooterPosition || isAutoTriggered);
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed,
                               int dxUnconsumed, int dyUnconsumed) {
        LogKit.d(TAG, "onNestedScroll, Consumed = " + dxConsumed + ", " + dyConsumed + ", Unconsumed = " + dxUnconsumed + ", " + dyUnconsumed + ", moveDistance: " + moveDistance);

        // All four values go to an outer parent first; parentOffsetInWindow then holds how far
        // this view shifted in its window, which is added to the unconsumed amount below.
        final boolean scrolled = childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, parentOffsetInWindow);

        final int[] parentOffsets = parentOffsetInWindow;
        LogKit.d(TAG, "scrolled: " + scrolled + ", mParentOffsetInWindow: " + parentOffsets[0] + ", " + parentOffsets[1]);

        // When the outer dispatch returns false, the direct parent is asked not to intercept
        // touches, keeping the over-scroll gesture with this layout.
        if (!scrolled) {
            final ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }

        if (isVertical()) {
            // For example, 30 px left unconsumed with no window shift gives onScrollDelta(30).
            final int offset = dyUnconsumed + parentOffsets[1];
            onScrollDelta(offset);
        } else {
            final int offset = dxUnconsumed + parentOffsets[0];
            onScrollDelta(offset);
        }
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        LogKit.d(TAG, "onNestedPreScroll: " + dx + ", " + dy + ", moveDistance: " + moveDistance);

        final boolean vertical = isVertical();
        final RefreshCallback refreshCallback = this.refreshCallback;
        final LoadMoreCallback loadMoreCallback = this.loadMoreCallback;
        final int[] mParentOffsetInWindow = this.parentOffsetInWindow;
        final int[] mParentScrollConsumed = this.parentScrollConsumed;
        final NestedScrollingChildHelper mChildHelper = this.childHelper;

        if (vertical) {
            // Scroll back toward rest is consumed here before the content sees it: a positive dy
            // with the content pulled forward (positive offset) reduces the pull first.
            if (dy > 0 && moveDistance > 0) {
                // Overshoot case: with offset 40 and dy 60, 40 is consumed, header and content
                // return to 0, and the remaining 60 - 40 = 20 is offered to the outer parent.
                if (dy > moveDistance) {
                    consumed[1] = (int) (consumed[1] + moveDistance);

                    if (isRefreshEnabled()) {
                        translateHeader(0);
                        setStatus(STATUS.STATUS_DEFAULT);
                        refreshCallback.onReset();
                    }

                    translateContent(0);
                    // This dispatch must follow translateContent(0), which copies the old offset
                    // into lastMoveDistance.
                    if (mChildHelper.dispatchNestedPreScroll(dx, (int) (dy - lastMoveDistance), mParentScrollConsumed, mParentOffsetInWindow)) {
                        consumed[0] += mParentScrollConsumed[0];
                        consumed[1] += mParentScrollConsumed[1];
                    }
                    return;
                } else {
                    // Partial case: with offset 40 and dy 10 all 10 is consumed and the new offset
                    // 30 sets the status: releasable above the header max, swiping above 0,
                    // otherwise default followed by onReset.
                    consumed[1] += dy;

                    if (isRefreshEnabled()) {
                        translateHeader(-dy + moveDistance);
                        if (-dy + moveDistance > refreshHeaderMaxOffset) {
                            setStatus(STATUS.STATUS_RELEASE_TO_REFRESH);
                        } else if (-dy + moveDistance > 0) {
                            setStatus(STATUS.STATUS_SWIPING_TO_REFRESH);
                        } else {
                            setStatus(STATUS.STATUS_DEFAULT);
                            refreshCallback.onReset();
                        }
                    }

                    translateContent(-dy + moveDistance);
                    // Only dx is offered to the outer parent here, since all of dy was taken by
                    // this layout.
                    if (mChildHelper.dispatchNestedPreScroll(dx, 0, mParentScrollConsumed, mParentOffsetInWindow)) {
                        consumed[0] += mParentScrollConsumed[0];
                    }
                    return;
                }
            } else if (dy < 0 && moveDistance < 0) {
                // Mirror for a negative offset: a negative dy shrinks a load-more pull, e.g.
                // offset -40 and dy -60 consume -40 and offer -20 outward.
                if (dy < moveDistance) {
                    consumed[1] = (int) (consumed[1] + moveDistance);

                    if (isLoadMoreEnabled()) {
                        translateFooter(0);
                        setStatus(STATUS.STATUS_DEFAULT);
                        if (needContinueLoadWhileNoMoreData) {
                            loadMoreCallback.onReset();
                        }
                    }

                    translateContent(0);
                    if (mChildHelper.dispatchNestedPreScroll(dx, (int) (dy - lastMoveDistance), mParentScrollConsumed, mParentOffsetInWindow)) {
                        consumed[0] += mParentScrollConsumed[0];
                        consumed[1] += mParentScrollConsumed[1];
                    }
                    return;
                } else {
                    // Partial return on the load-more side; thresholds use the negative footer
                    // max, so with max -120 an offset of -130 is releasable and -50 is swiping.
                    consumed[1] += dy;

                    if (isLoadMoreEnabled()) {
                        translateFooter(-dy + moveDistance);
                        /* 自动加载更多进行中时不改变状态 */
                        if (autoLoadMoreEnabled && isLoadingMore()) {
                            LogKit.d(TAG, "onPreScroll mStatus:" + status + ", AutoLoadMore not change status");
                        } else if (-dy + moveDistance < loadMoreFooterMaxOffset) {
                            setStatus(STATUS.STATUS_RELEASE_TO_LOAD_MORE);
                        } else if (-dy + moveDistance < 0) {
                            setStatus(STATUS.STATUS_SWIPING_TO_LOAD_MORE);
                        } else {
                            setStatus(STATUS.STATUS_DEFAULT);
                            if (needContinueLoadWhileNoMoreData) {
                                loadMoreCallback.onReset();
                            }
                        }
                    }

                    translateContent(-dy + moveDistance);
                    if (mChildHelper.dispatchNestedPreScroll(dx, 0, mParentScrollConsumed, mParentOffsetInWindow)) {
                        consumed[0] += mParentScrollConsumed[0];
                    }
                    return;
                }
            } else {
                // At rest or moving away from rest, scroll goes outward first only while a finger
                // is moving, nested child scrolling is on and dy is positive.
                if (nestedScrollingChildEnabled && isTouchMoving && dy > 0) {
                    if (mChildHelper.dispatchNestedPreScroll(dx, dy, mParentScrollConsumed, mParentOffsetInWindow)) {
                        consumed[0] += mParentScrollConsumed[0];
                        consumed[1] += mParentScrollConsumed[1];
                    }
                }
            }
        } else {
            // Horizontal mirror of the vertical handling, using dx and consumed[0] for this
            // layout's axis.
            if (dx > 0 && moveDistance > 0) {
                if (dx > moveDistance) {
                    consumed[0] = (int) (consumed[0] + moveDistance);

                    if (isRefreshEnabled()) {
                        translateHeader(0);
                        setStatus(STATUS.STATUS_DEFAULT);
                        refreshCallback.onReset();
                    }

                    translateContent(0);
                    if (mChildHelper.dispatchNestedPreScroll((int) (dx - lastMoveDistance), dy, mParentScrollConsumed, mParentOffsetInWindow)) {
                        consumed[0] += mParentScrollConsumed[0];
                        consumed[1] += mParentScrollConsumed[1];
                    }
                    return;
                } else {
                    consumed[0] += dx;
                    if (isRefreshEnabled()) {
                        translateHeader(-dx + moveDistance);
                        if (-dx + moveDistance > refreshHeaderMaxOffset) {
                            setStatus(STATUS.STATUS_RELEASE_TO_REFRESH);
                        } else if (-dx + moveDistance > 0) {
                            setStatus(STATUS.STATUS_SWIPING_TO_REFRESH);
                        } else {
                            setStatus(STATUS.STATUS_DEFAULT);
                            refreshCallback.onReset();
                        }
                    }

                    translateContent(-dx + moveDistance);
                    if (mChildHelper.dispatchNestedPreScroll(0, dy, mParentScrollConsumed, mParentOffsetInWindow)) {
                        consumed[1] += mParentScrollConsumed[1];
                    }
                    return;
                }
            } else if (dx < 0 && moveDistance < 0) {
                if (dx < moveDistance) {
                    consumed[0] = (int) (consumed[0] + moveDistance);

                    if (isLoadMoreEnabled()) {
                        translateFooter(0);
                        setStatus(STATUS.STATUS_DEFAULT);
                        if (needContinueLoadWhileNoMoreData) {
                            loadMoreCallback.onReset();
                        }
                    }

                    translateContent(0);
                    if (mChildHelper.dispatchNestedPreScroll((int) (dx - lastMoveDistance), dy, mParentScrollConsumed, mParentOffsetInWindow)) {
                        consumed[0] += mParentScrollConsumed[0];
                        consumed[1] += mParentScrollConsumed[1];
                    }
                    return;
                } else {
                    consumed[0] += dx;
                    if (isLoadMoreEnabled()) {
                        translateFooter(-dx + moveDistance);
                        /* 自动加载更多进行中时不改变状态 */
                        if (autoLoadMoreEnabled && isLoadingMore()) {
                            LogKit.d(TAG, "onPreScroll mStatus:" + status + ", AutoLoadMore not change status");
                        } else if (-dx + moveDistance < loadMoreFooterMaxOffset) {
                            setStatus(STATUS.STATUS_RELEASE_TO_LOAD_MORE);
                        } else if (-dx + moveDistance < 0) {
                            setStatus(STATUS.STATUS_SWIPING_TO_LOAD_MORE);
                        } else {
                            setStatus(STATUS.STATUS_DEFAULT);
                            if (needContinueLoadWhileNoMoreData) {
                                loadMoreCallback.onReset();
                            }
                        }
                    }

                    translateContent(-dx + moveDistance);
                    if (mChildHelper.dispatchNestedPreScroll(0, dy, mParentScrollConsumed, mParentOffsetInWindow)) {
                        consumed[1] += mParentScrollConsumed[1];
                    }
                    return;
                }
            } else {
                if (nestedScrollingChildEnabled && isTouchMoving && dx > 0) {
                    if (mChildHelper.dispatchNestedPreScroll(dx, dy, mParentScrollConsumed, mParentOffsetInWindow)) {
                        consumed[0] += mParentScrollConsumed[0];
                        consumed[1] += mParentScrollConsumed[1];
                    }
                }
            }
        }
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        LogKit.d(TAG, "onNestedPreFling, velocityX = " + velocityX + ", velocityY = " + velocityY + ", moveDistance = " + moveDistance);

        // At rest, a fling toward an edge whose over-scroll is off is left to the outer parent and
        // the content; this layout starts no fling of its own.
        if (moveDistance == 0 && (isVertical() ?
                !topOverScrollEnabled && velocityY < 0 || !bottomOverScrollEnabled && velocityY > 0 :
                !leftOverScrollEnabled && velocityX < 0 || !rightOverScrollEnabled && velocityX > 0)) {
            return childHelper.dispatchNestedPreFling(velocityX, velocityY);
        }

        // During a refresh with disableAdditionalRefresh on, a negative velocityY is consumed, so
        // neither content nor outer parent flings.
        if (disableAdditionalRefresh && isRefreshEnabled() && velocityY < 0 && isRefreshing()) {
            return true;
        }

        /* 过度滚动动画中，禁止Fling */
        if (isOverScrolling) {
            LogKit.d(TAG, "PreFling forbidden, Is over scrolling!");
            return true;
        }

        // A fling with the same sign as the current offset is consumed outright; otherwise the
        // scroller runs a fling from 0 with unbounded limits so computeScroll can detect when the
        // content reaches an edge.
        if (isVertical()) {
            /* 内容已偏移时，朝偏移方向的fling不处理 */
            if (velocityY > 0 && moveDistance > 0 || velocityY < 0 && moveDistance < 0) {
                LogKit.d(TAG, "PreFling forbidden!");
                return true;
            }

            lastScrollY = 0;
            overScroller.fling(0, 0, 0, (int) velocityY, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
        } else {
            if (velocityX > 0 && moveDistance > 0 || velocityX < 0 && moveDistance < 0) {
                LogKit.d(TAG, "PreFling forbidden!");
                return true;
            }

            lastScrollX = 0;
            overScroller.fling(0, 0, (int) velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
        }

        invalidate();
        // Returning the outer parent's answer means the content still flings itself unless that
        // parent consumes the fling.
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        // Post-fling is passed straight to the outer parent.
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    public NestedScrollRefreshLoadMoreLayout setAutoLoadMoreEnabled(boolean autoLoadMoreEnabled){
        this.autoLoadMoreEnabled = autoLoadMoreEnabled;
        return this;
    }

    public boolean isAutoLoadMoreEnabled() {
        return autoLoadMoreEnabled;
    }

    public void requestRefreshing(boolean refresh) {
        requestRefreshing(refresh, false);
    }

    /**
     * Starting a refresh needs forceRequest or the default status; onPrepare runs before the
     * status change because it forwards only at rest, STATUS_REFRESHING is set before onRefresh
     * because it forwards only in that status, and the spring then carries the content to the
     * header max.
     */
    public void requestRefreshing(boolean refresh, boolean forceRequest) {
        if (!isRefreshEnabled()) {
            LogKit.e(TAG, "refresh失败，可能是开关未开启或刷新头布局为空");
            return;
        }
        LogKit.d(TAG, "requestRefreshing:" + refresh + ", mStatus:" + STATUS.getStatus(status) + ", mRefreshHeaderMaxOffset: " + refreshHeaderMaxOffset);

        final RefreshCallback refreshCallBack = this.refreshCallback;
        if (refresh) {
            if (forceRequest || STATUS.isStatusDefault(status)) {
                refreshCallBack.onPrepare();
                stopOverScroll();
                // isAutoTriggered makes canTriggerRefresh true while the header is still at rest
                // and flips the flags passed to onMove; computeScroll clears it when the spring
                // ends.
                isAutoTriggered = true;
                setStatus(STATUS.STATUS_REFRESHING);
                refreshCallBack.onRefresh();
                springBackToTriggerPosition();
            }
        } else if (forceRequest || STATUS.isRefreshStatus(status)) {
            // Ending a refresh, in any refresh status or when forced, stops the scroller, tells
            // the header it is complete, and after cancelRefreshLoadMoreDuration (200 ms by
            // default) posts an IoThreadTask built with this layout and 1.
            stopOverScroll();
            refreshCallBack.onComplete();
            postDelayed(new IoThreadTask(this, 1), cancelRefreshLoadMoreDuration);
        }
    }

    /**
     * 请求加载更多或结束加载更多
     */
    public void requestLoadingMore(boolean load) {
        // Completion defaults to FOOTER_COMPLETE_STYLE_HOLD.
        requestLoadingMore(load, FOOTER_COMPLETE_STYLE_HOLD);
    }

    /**
     * 请求加载更多或结束加载更多
     *
     * @param complete 加载完成样式
     */
    public void requestLoadingMore(boolean load, @FooterCompleteStyle int complete) {
        requestLoadingMore(load, complete, false);
    }

    /**
     * 请求加载更多或结束加载更多
     *
     * @param complete 加载完成样式
     * @param force    是否忽略当前的状态强制更新
     */
    public void requestLoadingMore(boolean load, @FooterCompleteStyle int complete,
                                   boolean force) {
        // Each completion style applies only in a load-more status unless force is set, except
        // FOOTER_COMPLETE_STYLE_BACK, which ignores force; a complete value matching no style does
        // nothing.
        if (!isLoadMoreEnabled()) {
            LogKit.e(TAG, "load more失败，可能是开关未开启或加载更多布局为空");
            return;
        }

        LogKit.d(TAG, "requestLoadingMore:" + load + ", mStatus:" + STATUS.getStatus(status) + ", mLoadMoreFooterMaxOffset" + loadMoreFooterMaxOffset);

        final LoadMoreCallback loadMoreCallBack = this.loadMoreCallback;

        if (load) {
            // With needContinueLoadWhileNoMoreData off a load request is refused; otherwise it
            // follows the order of requestRefreshing: prepare at rest, set STATUS_LOADING_MORE,
            // notify, spring to the footer max.
            if (needContinueLoadWhileNoMoreData) {
                if (force || STATUS.isStatusDefault(status)) {
                    loadMoreCallBack.onPrepare();
                    stopOverScroll();
                    isAutoTriggered = true;
                    setStatus(STATUS.STATUS_LOADING_MORE);
                    loadMoreCallBack.onLoadMore();
                    springBackToTriggerPosition();
                }
            } else {
                LogKit.e(TAG, "mNeedContinueLoadWhileNoMoreData为false，将不会加载更多数据！");
            }
        } else if (complete == FOOTER_COMPLETE_STYLE_HOLD) {
            // HOLD: onLoadMoreComplete goes first because it forwards only in STATUS_LOADING_MORE,
            // then status returns to default without moving anything.
            if (force || STATUS.isLoadMoreStatus(status)) {
                loadMoreCallBack.onLoadMoreComplete();
                setStatus(STATUS.STATUS_DEFAULT);
            }
        } else if (complete == FOOTER_COMPLETE_STYLE_ADD) {
            // ADD: after the delay the scroller stops and footerResetAnimator runs; its end
            // listener zeroes the footer translation while the content keeps its offset.
            if (force || STATUS.isLoadMoreStatus(status)) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopOverScroll();
                        footerResetAnimator.start();
                        setStatus(STATUS.STATUS_DEFAULT);
                    }
                }, cancelRefreshLoadMoreDuration);
            }
        } else if (complete == FOOTER_COMPLETE_STYLE_DISABLE) {
            // DISABLE: after cancelRefreshLoadMoreDuration the footer springs back to 0, and
            // resetContentViewDuration later (200 + 100 ms by default) the content offset becomes
            // content scroll and load more is queued for disabling.
            if (force || STATUS.isLoadMoreStatus(status)) {
                loadMoreCallBack.onComplete();
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopOverScroll();
                        // isReboundingBack makes computeScroll move only the footer with this
                        // spring.
                        isReboundingBack = true;

                        /* end the loading progress, let's spring back */
                        if (isVertical()) {
                            overScroller.springBackToEndY((int) moveDistance, 0, 0);
                        } else {
                            overScroller.springBackToEndX((int) moveDistance, 0, 0);
                        }
                        postInvalidateOnAnimation();

                        /* reset the content view */
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                resetContentTranslation();
                                loadMoreDisablePending = true;
                            }
                        }, resetContentViewDuration);

                        // Status returns to default right away, before the delayed content reset
                        // runs.
                        setStatus(STATUS.STATUS_DEFAULT);
                    }
                }, cancelRefreshLoadMoreDuration);
            }
        } else if (complete == FOOTER_COMPLETE_STYLE_OVERTIME) {
            // OVERTIME: after the delay the layout springs from its current offset back to 0
            // through resetSpring.
            if (force || STATUS.isLoadMoreStatus(status)) {
                loadMoreCallBack.onComplete();
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopOverScroll();
                        resetSpring();
                        setStatus(STATUS.STATUS_DEFAULT);
                    }
                }, cancelRefreshLoadMoreDuration);
            }
        } else if (complete == FOOTER_COMPLETE_STYLE_BACK){
            // BACK: only in a load-more status; the footer is told it is complete and, after the
            // delay, an IoThreadTask built with this layout and 0 is posted.
            if (STATUS.isLoadMoreStatus(status)) {
                stopOverScroll();
                loadMoreCallBack.onComplete();
                postDelayed(new IoThreadTask(this, 0), cancelRefreshLoadMoreDuration);
            }
        }
    }

    /**
     * 正常触发弹簧动画到触发位置
     */
    public final void springBackToTriggerPosition() {
        // Works from the current status: refreshing springs to the header max, loading to the
        // footer max; in any other status only the flag and the redraw request take effect.
        isOverScrolling = true;

        if (isVertical()) {
            if (STATUS.isRefreshing(status)) {
                overScroller.springBackToEndY((int) moveDistance, (int) refreshHeaderMaxOffset, 0);
            } else if (STATUS.isLoadingMore(status)) {
                overScroller.springBackToEndY((int) moveDistance, (int) loadMoreFooterMaxOffset, 0);
            }
        } else {
            if (STATUS.isRefreshing(status)) {
                overScroller.springBackToEndX((int) moveDistance, (int) refreshHeaderMaxOffset, 0);
            } else if (STATUS.isLoadingMore(status)) {
                overScroller.springBackToEndX((int) moveDistance, (int) loadMoreFooterMaxOffset, 0);
            }
        }
        postInvalidateOnAnimation();
    }

    public NestedScrollRefreshLoadMoreLayout setDisableAdditionalRefresh(boolean disable) {
        disableAdditionalRefresh = disable;
        return this;
    }

    public NestedScrollRefreshLoadMoreLayout addDisallowInterceptView(ViewParent view) {
        disallowInterceptViews.add(view);
        return this;
    }

    public NestedScrollRefreshLoadMoreLayout removeDisallowInterceptView(ViewParent view) {
        disallowInterceptViews.remove(view);
        return this;
    }

    public NestedScrollRefreshLoadMoreLayout clearDisallowInterceptViews() {
        disallowInterceptViews.clear();
        return this;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With touch disabled, every event is reported as handled and none reaches the children.
        if (!touchEnabled) {
            return true;
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                isTouchDown = true;
                moveEventCount = 0;
                directionDecided = false;
                overScrollDirection = -1;
                downTouchX = ev.getRawX();
                downTouchY = ev.getRawY();
                // A down with the content at rest clears any stale status and re-arms the drag
                // callback; a down during an offset keeps both.
                if (moveDistance == 0) {
                    if (!STATUS.isStatusDefault(status)) {
                        setStatus(STATUS.STATUS_DEFAULT);
                    }
                    dragCallbackFired = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The first move of a gesture stops any running spring and clears the animation
                // flags, so the finger takes over from the animation.
                if (isTouchDown) {
                    isTouchMoving = true;
                    isReboundingBack = false;
                    isOverScrolling = false;
                    stopOverScroll();
                    isTouchDown = false;
                }
                final float bX = ev.getRawX() - downTouchX;
                final float bY = ev.getRawY() - downTouchY;
                // Until the direction is settled, the parent and registered views are told not to
                // intercept when movement runs mainly along this layout's axis, e.g. in a vertical
                // layout 5 px across and 20 px down disallows interception.
                if (!directionDecided && disallowIntercept) {
                    final ViewParent parent = getParent();
                    if (isVertical()) {
                        parent.requestDisallowInterceptTouchEvent(Math.abs(bX) < Math.abs(bY));
                        requestDisallowInterceptParents(Math.abs(bX) < Math.abs(bY));
                    } else {
                        parent.requestDisallowInterceptTouchEvent(Math.abs(bX) >= Math.abs(bY));
                        requestDisallowInterceptParents(Math.abs(bX) >= Math.abs(bY));
                    }
                }
                // The direction counts as settled after the third move event, freezing the last
                // intercept decision for the rest of the gesture.
                ++moveEventCount;
                if (moveEventCount > 2) {
                    directionDecided = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isTouchMoving = false;
                if (disallowIntercept) {
                    final ViewParent parent = getParent();
                    parent.requestDisallowInterceptTouchEvent(false);
                    requestDisallowInterceptParents(false);
                }

                // Release callbacks run before super.dispatchTouchEvent hands the up event to the
                // children, so they still see the RELEASE_TO_* status set while dragging.
                if (canTriggerRefresh() && needContinueLoadWhileNoMoreData) {
                    refreshCallback.onRelease();
                }
                if (canTriggerLoadMore() && needContinueLoadWhileNoMoreData) {
                    loadMoreCallback.onRelease();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public final void requestDisallowInterceptParents(boolean interceptAble) {
        // Each non-null registered entry is cast to ViewParent and given the same flag as the
        // direct parent.
        for (final Object v : disallowInterceptViews) {
            if (v != null) {
                ((ViewParent) v).requestDisallowInterceptTouchEvent(interceptAble);
            }
        }
    }

    /**
     * Combines the trigger interfaces so one object can stand in for a header or footer trigger;
     * the two instances below forward to the actual views.
     */
    public abstract static class LoadMoreCallback implements NestedScrollTrigger,
            NestedScrollLoadMoreTrigger {

    }

    public abstract static class RefreshCallback implements NestedScrollTrigger,
            NestedScrollRefreshTrigger {

    }

    /* 各类视图的回调接口，收到相关信息，刷新头部和尾部视图状态 */
    public final LoadMoreCallback loadMoreCallback = new LoadMoreCallback() {

        // Each loadMoreCallback method returns at once when load more is off, and forwards to the
        // footer only when it implements the needed interface and, for some methods, when status
        // fits: onPrepare and onReset at rest, onRelease when releasable.
        @Override
        public void onPrepare() {
            if (!isLoadMoreEnabled()) {
                return;
            }

            if (loadMoreFooter instanceof NestedScrollTrigger &&
                    STATUS.isStatusDefault(status)) {
                ((NestedScrollTrigger) loadMoreFooter).onPrepare();
            }
        }

        @Override
        public void onMove(int yScrolled, boolean b, boolean i, boolean j) {
            if (!isLoadMoreEnabled()) {
                return;
            }

            if (loadMoreFooter instanceof NestedScrollTrigger) {
                ((NestedScrollTrigger) loadMoreFooter).onMove(yScrolled, b, i, j);
            }
        }

        @Override
        public void onRelease() {
            if (!isLoadMoreEnabled()) {
                return;
            }

            if (loadMoreFooter instanceof NestedScrollTrigger &&
                    STATUS.isReleaseToLoadMore(status)) {
                ((NestedScrollTrigger) loadMoreFooter).onRelease();
            }
        }

        @Override
        public void onLoadMore() {
            // onLoadMore needs STATUS_LOADING_MORE, so callers set that status first; it notifies
            // the footer and then the registered listener.
            if (!isLoadMoreEnabled() || !STATUS.isLoadingMore(status)) {
                return;
            }

            if (loadMoreFooter instanceof NestedScrollLoadMoreTrigger) {
                ((NestedScrollLoadMoreTrigger) loadMoreFooter).onLoadMore();
            }

            if (onLoadMoreListener != null) {
                onLoadMoreListener.onLoadMore();
            }
        }

        @Override
        public void onLoadMoreComplete() {
            if (!isLoadMoreEnabled()) {
                return;
            }

            if (loadMoreFooter instanceof NestedScrollLoadMoreTrigger &&
                    STATUS.isLoadingMore(status)) {
                ((NestedScrollLoadMoreTrigger) loadMoreFooter).onLoadMoreComplete();
            }
        }

        @Override
        public void onComplete() {
            if (!isLoadMoreEnabled()) {
                return;
            }

            if (loadMoreFooter instanceof NestedScrollTrigger) {
                ((NestedScrollTrigger) loadMoreFooter).onComplete();
            }
        }

        @Override
        public void onReboundAnimationEnd() {
            if (!isLoadMoreEnabled()) {
                return;
            }

            if (loadMoreFooter instanceof NestedScrollTrigger) {
                // A pending reset returns status to default before the footer hears the rebound
                // has ended; the flag is cleared so it acts once.
                if (pendingStatusReset) {
                    setStatus(STATUS.STATUS_DEFAULT);
                    pendingStatusReset = false;
                }

                ((NestedScrollTrigger) loadMoreFooter).onReboundAnimationEnd();
            }
        }

        @Override
        public void onReset() {
            if (!isLoadMoreEnabled()) {
                return;
            }

            if (loadMoreFooter instanceof NestedScrollTrigger &&
                    STATUS.isStatusDefault(status)) {
                ((NestedScrollTrigger) loadMoreFooter).onReset();
            }
        }
    };

    /**
     * refreshCallback follows the same rules for the header: enabled check first, onPrepare and
     * onReset only at rest, onRelease only when releasable, and onRefresh only in
     * STATUS_REFRESHING, where it also notifies onRefreshListener.
     */
    public final RefreshCallback refreshCallback = new RefreshCallback() {

        @Override
        public void onPrepare() {
            if (!isRefreshEnabled()) {
                return;
            }

            if (refreshHeader instanceof NestedScrollTrigger &&
                    STATUS.isStatusDefault(status)) {
                ((NestedScrollTrigger) refreshHeader).onPrepare();
            }
        }

        @Override
        public void onMove(int yScrolled, boolean b, boolean i, boolean j) {
            if (!isRefreshEnabled()) {
                return;
            }

            if (refreshHeader instanceof NestedScrollTrigger) {
                ((NestedScrollTrigger) refreshHeader).onMove(yScrolled, b, i, j);
            }
        }

        @Override
        public void onRelease() {
            if (!isRefreshEnabled()) {
                return;
            }
            if (refreshHeader instanceof NestedScrollTrigger &&
                    STATUS.isReleaseToRefresh(status)) {
                ((NestedScrollTrigger) refreshHeader).onRelease();
            }
        }

        @Override
        public void onRefresh() {
            if (!isRefreshEnabled() || !STATUS.isRefreshing(status)) {
                return;
            }

            if (refreshHeader instanceof NestedScrollRefreshTrigger) {
                ((NestedScrollRefreshTrigger) refreshHeader).onRefresh();
            }

            if (onRefreshListener != null) {
                onRefreshListener.onRefresh();
            }
        }

        @Override
        public void onComplete() {
            if (!isRefreshEnabled()) {
                return;
            }

            if (refreshHeader instanceof NestedScrollTrigger) {
                ((NestedScrollTrigger) refreshHeader).onComplete();
            }
        }

        @Override
        public void onReboundAnimationEnd() {
            if (!isRefreshEnabled()) {
                return;
            }

            if (refreshHeader instanceof NestedScrollTrigger) {
                ((NestedScrollTrigger) refreshHeader).onReboundAnimationEnd();
            }
        }

        @Override
        public void onReset() {
            if (!isRefreshEnabled()) {
                return;
            }

            if (refreshHeader instanceof NestedScrollTrigger &&
                    STATUS.isStatusDefault(status)) {
                ((NestedScrollTrigger) refreshHeader).onReset();
            }
        }
    };


    /**
     * 添加刷新监听器
     *
     * @param listener 刷新监听器
     */
    public NestedScrollRefreshLoadMoreLayout setOnRefreshListener(OnNestedScrollRefreshListener listener) {
        onRefreshListener = listener;
        LogKit.d(TAG, "mRefreshListener: " + onRefreshListener);
        return this;
    }

    /**
     * 添加上拉加载更多监听器
     *
     * @param listener 加载更多监听器
     */
    public NestedScrollRefreshLoadMoreLayout setOnLoadMoreListener(OnNestedScrollLoadMoreListener listener) {
        onLoadMoreListener = listener;
        LogKit.d(TAG, "mLoadMoreListener: " + onLoadMoreListener);
        return this;
    }

    /**
     * 设置内容位移监听器
     *
     * @param listener 位置监听器
     */
    public NestedScrollRefreshLoadMoreLayout setNestedListener(NestedScrollListener listener) {
        nestedListener = listener;
        return this;
    }

    /**
     * 设置阻尼，阻尼 = Math.pow(1 + ratio, dampCoeffFactorPow) * dampCoeffFix + Math.pow(ratio, dampCoeffPow) * dampCoeffZoom，
     * ratio = Math.abs(moveDistance) / 对应方向的过度滚动距离
     *
     * @param dampCoeffZoom       阻尼的系数
     * @param dampCoeffPow        阻尼的指数
     * @param dampCoeffFix        阻尼补正
     */
    public NestedScrollRefreshLoadMoreLayout setDampCoeff(float dampCoeffZoom, float dampCoeffPow,
                                                          float dampCoeffFix) {
        // Sets three of the four damping terms used in onScrollDelta; dampCoeffFactorPow has its
        // own setter.
        this.dampCoeffZoom = dampCoeffZoom;
        this.dampCoeffPow = dampCoeffPow;
        this.dampCoeffFix = dampCoeffFix;
        return this;
    }

    /**
     * 设置阻尼的系数， 值越大阻尼越大
     *
     * @param dampCoeffZoom       阻尼的系数
     */
    public NestedScrollRefreshLoadMoreLayout setDampCoeffZoom(float dampCoeffZoom) {
        this.dampCoeffZoom = dampCoeffZoom;
        return this;
    }

    /**
     * @param dampCoeffFactorPow  阻尼指数系数
     */
    public NestedScrollRefreshLoadMoreLayout setDampCoeffFactorPow(float dampCoeffFactorPow) {
        this.dampCoeffFactorPow = dampCoeffFactorPow;
        return this;
    }

    /**
     * 设置阻尼补正
     *
     * @param dampCoeffFix        阻尼补正
     */
    public NestedScrollRefreshLoadMoreLayout setDampCoeffFix(float dampCoeffFix) {
        this.dampCoeffFix = dampCoeffFix;
        return this;
    }

    /**
     * 设置阻尼的指数
     *
     * @param dampCoeffPow        阻尼的指数
     */
    public NestedScrollRefreshLoadMoreLayout setDampCoeffPow(float dampCoeffPow) {
        this.dampCoeffPow = dampCoeffPow;
        return this;
    }

    /**
     * 设置 滑动距离影响因子
     *
     * @param factor 滑动距离影响因子
     */
    public NestedScrollRefreshLoadMoreLayout setScrollFactor(float factor) {
        // The sign decides which way unconsumed scroll moves the content; the default -1 is what
        // turns a pull past the top into a downward offset.
        scrollFactor = factor;
        return this;
    }

    /**
     * 设置 速度乘数
     *
     * @param multiplier 速度乘数
     */
    public NestedScrollRefreshLoadMoreLayout setVelocityMultiplier(float multiplier) {
        this.velocityMultiplier = multiplier;
        return this;
    }

    /**
     * 设置距离阈值，到了之后执行回调
     * @param distance 距离阈值
     * @return
     */
    public NestedScrollRefreshLoadMoreLayout setDragCallDistance(float distance){
        this.dragCallDistance = distance;
        return this;
    }

    /**
     * 设置回调触发模式
     * @param mode 模式
     * @return
     */
    public NestedScrollRefreshLoadMoreLayout setDragCallMode(@DragMode int mode){
        this.dragCallMode = mode;
        return this;
    }

    /**
     * 添加拖动回调，添加后会在拖动距离超过一定的值时执行
     * @param callback   回调
     * @return
     */
    public NestedScrollRefreshLoadMoreLayout addDragCallback(NestedDragCallback callback){
        // Only one drag callback is held; adding another replaces it.
        this.dragCallback = callback;
        return this;
    }

    /**
     * 添加拖动回调，添加后会在拖动距离超过一定的值时执行
     * @param callback   回调
     * @param distance   距离阈值，到了之后执行回调
     * @return
     */
    public NestedScrollRefreshLoadMoreLayout addDragCallback(NestedDragCallback callback , float distance){
        this.dragCallback = callback;
        this.dragCallDistance = distance;
        return this;
    }

    /**
     * 删除拖动回调，删除后就不执行
     * @return
     */
    public NestedScrollRefreshLoadMoreLayout removeDragCallback(){
        this.dragCallback = null;
        return this;
    }

    /**
     * 拖动回调接口
     */
    public interface NestedDragCallback{
        void onCallback();
    }

    /**
     * Marks the callback as fired so onScrollDelta skips it for the rest of the gesture.
     */
    public final void invokeDragCallback(){
        if (dragCallback != null){
            dragCallback.onCallback();
            LogKit.d(TAG,"doDragCall complete");
            dragCallbackFired = true;
        }
    }

    /**
     * 设置Bounce弹簧动画的弹力系数
     *
     * @param tension 张力系数
     * @param friction 摩擦系数
     */
    public NestedScrollRefreshLoadMoreLayout setBounceConfig(double tension, double friction) {
        // Needs the scroller created in onFinishInflate.
        overScroller.initBounceConfig(tension, friction);
        return this;
    }

    /**
     * 设置Cubic弹簧动画的弹力系数
     *
     * @param tension 张力系数
     * @param friction 摩擦系数
     */
    public NestedScrollRefreshLoadMoreLayout setSpringConfig(double tension, double friction) {
        overScroller.initCubicConfig(tension, friction);
        return this;
    }

    public NestedScrollRefreshLoadMoreLayout setCancelRefreshLoadMoreDuration(long duration) {
        cancelRefreshLoadMoreDuration = duration;
        return this;
    }

    public NestedScrollRefreshLoadMoreLayout setResetContentViewDuration(long duration) {
        resetContentViewDuration = duration;
        return this;
    }

    /**
     * 没有更多数据时是否继续执行加载更多回调
     *
     * @param neededLoad 是否需要加载
     */
    public NestedScrollRefreshLoadMoreLayout setNeedContinueLoadWhileNoMoreData(boolean neededLoad) {
        needContinueLoadWhileNoMoreData = neededLoad;
        return this;
    }

    /**
     * 设置是否可用上拉加载更多
     *
     * @param enabled 是否可用
     */
    public NestedScrollRefreshLoadMoreLayout setLoadMoreEnabled(boolean enabled){

        // Enabling clears a pending disable left by FOOTER_COMPLETE_STYLE_DISABLE; disabling
        // leaves that flag as is.
        loadMoreEnabled = enabled;

        if (enabled){
            loadMoreDisablePending = false;
        }

        return this;
    }

    /**
     * 设置是否可用下拉刷新
     *
     * @param enabled 是否可用
     */
    public NestedScrollRefreshLoadMoreLayout setRefreshEnabled(boolean enabled){
        refreshEnabled = enabled;
        return this;
    }

    public NestedScrollRefreshLoadMoreLayout setTopOverScrollEnable(boolean enabled){
        // Enabling restores a full window height as the top limit; disabling sets 0, so
        // onScrollDelta skips damping toward that edge, and the flag itself blocks positive
        // vertical offsets in translateContent. The bottom, left and right setters work the same
        // way.
        if (enabled){
            topOverScrollDistance = ScrollUtils.getWindowHeight(getContext());
        }else{
            topOverScrollDistance = 0;
        }
        topOverScrollEnabled = enabled;
        return this;
    }

    public NestedScrollRefreshLoadMoreLayout setBottomOverScrollEnable(boolean enable){
        if (enable){
            bottomOverScrollDistance = ScrollUtils.getWindowHeight(getContext());
        }else{
            bottomOverScrollDistance = 0;
        }
        bottomOverScrollEnabled = enable;
        return this;
    }

    public NestedScrollRefreshLoadMoreLayout setLeftOverScrollEnable(boolean enable){
        if (enable) {
            leftOverScrollDistance = ScrollUtils.getWindowWidth(getContext());
        }else{
            leftOverScrollDistance = 0;
        }
        leftOverScrollEnabled = enable;
        return this;
    }

    public NestedScrollRefreshLoadMoreLayout setRightOverScrollEnable(boolean enable){
        if (enable){
            rightOverScrollDistance = ScrollUtils.getWindowWidth(getContext());
        } else{
            rightOverScrollDistance = 0;
        }
        rightOverScrollEnabled = enable;
        return this;
    }

    /**
     * 开启滑动手势
     */
    public NestedScrollRefreshLoadMoreLayout setTouchEnable(boolean enable){
        // dispatchTouchEvent reads this on every event, so a change applies from the next event.
        this.touchEnabled = enable;
        return this;
    }

    /**
     * 设置触摸滑动时是否请求父视图不拦截事件
     *
     * @param disallowIntercept 是/否
     */
    public NestedScrollRefreshLoadMoreLayout setDisallowIntercept(boolean disallowIntercept) {
        this.disallowIntercept = disallowIntercept;
        return this;
    }

    /**
     * 获得加载更多尾部最大滑动位移
     *
     * @return 最大位移
     */
    public float getLoadMoreFooterMaxOffset() {
        return loadMoreFooterMaxOffset;
    }

    /**
     * 获取刷新头部最大滑动位移
     *
     * @return 最大位移
     */
    public float getRefreshHeaderMaxOffset() {
        return refreshHeaderMaxOffset;
    }

    public long getCancelRefreshLoadMoreDuration() {
        return cancelRefreshLoadMoreDuration;
    }

    public long getResetContentViewDuration() {
        return resetContentViewDuration;
    }

    public float getVelocityMultiplier() {
        return velocityMultiplier;
    }

    public float getScrollFactor() {
        return scrollFactor;
    }

    public boolean isTouchEnable() {
        return touchEnabled;
    }

    public boolean isDisableAdditionalRefresh() {
        return disableAdditionalRefresh;
    }

    public boolean isTouchCancelRefreshingOrLoading() {
        return touchCancelRefreshingOrLoading;
    }

    public NestedScrollRefreshLoadMoreLayout setTouchCancelRefreshingOrLoading(boolean layout) {
        touchCancelRefreshingOrLoading = layout;
        return this;
    }

    public boolean isNeedContinueLoadWhileNoMoreData() {
        return needContinueLoadWhileNoMoreData;
    }

    public boolean isDisallowIntercept() {
        return disallowIntercept;
    }

    public String getCurrentStatus() {
        return STATUS.getStatus(status);
    }

    /**
     * 设置头部刷新视图
     *
     * @param refreshHeader 刷新视图
     */
    public NestedScrollRefreshLoadMoreLayout setRefreshHeader(View refreshHeader) {
        // A replacement header must implement both interfaces; this only replaces the field and
        // does not add the view as a child.
        if (refreshHeader instanceof NestedScrollRefreshTrigger && refreshHeader instanceof NestedScrollTrigger) {
            this.refreshHeader = refreshHeader;
        } else {
            throw new RuntimeException("Refresh header must instanceof NestedScrollRefreshTrigger and NestedScrollTrigger");
        }
        return this;
    }


    /**
     * 设置尾部加载更多视图
     *
     * @param loadMoreFooter 加载更多视图
     */
    public NestedScrollRefreshLoadMoreLayout setLoadMoreFooter(View loadMoreFooter) {
        if (loadMoreFooter instanceof NestedScrollLoadMoreTrigger && loadMoreFooter instanceof NestedScrollTrigger) {
            this.loadMoreFooter = loadMoreFooter;
        } else {
            throw new RuntimeException("load more footer must instanceof NestedScrollLoadMoreTrigger and NestedScrollTrigger");
        }
        return this;
    }

    public NestedScrollRefreshLoadMoreLayout setRefreshHeaderMaxOffset(float offset) {
        // Stored as a positive value and raised to at least the header length, e.g. -100 with a
        // 150-tall header gives 150; before the first layout that length is 0.
        if (offset < 0) {
            refreshHeaderMaxOffset = -offset;
        } else {
            refreshHeaderMaxOffset = offset;
        }

        if (refreshHeaderMaxOffset < refreshHeaderLength) {
            refreshHeaderMaxOffset = refreshHeaderLength;
        }

        LogKit.d(TAG, "刷新头最大位移距离mRefreshHeaderMaxOffset: " + refreshHeaderMaxOffset);
        return this;
    }

    public NestedScrollRefreshLoadMoreLayout setLoadMoreFooterMaxOffset(float offset) {
        // Stored as a negative value and capped at minus the footer length, e.g. 100 with a
        // 120-tall footer gives -120.
        if (offset > 0) {
            loadMoreFooterMaxOffset = -offset;
        } else {
            loadMoreFooterMaxOffset = offset;
        }

        if (loadMoreFooterMaxOffset > -loadMoreFooterLength) {
            loadMoreFooterMaxOffset = -loadMoreFooterLength;
        }

        LogKit.d(TAG, "上拉加载更多最大位移距离mLoadMoreFooterMaxOffset: " + loadMoreFooterMaxOffset);
        return this;
    }

    /**
     * 无动画复位内容视图
     */
    public NestedScrollRefreshLoadMoreLayout resetContentNoAnim() {
        // Status is reset only when a content view exists, but moveDistance is zeroed and reported
        // either way; header and footer keep their translations.
        if (contentView != null) {
            setStatus(STATUS.STATUS_DEFAULT);
            if (isVertical()) {
                contentView.setTranslationY(0.0F);
            } else {
                contentView.setTranslationX(0.0F);
            }
        }
        lastMoveDistance = moveDistance;
        moveDistance = 0.0F;
        if (nestedListener != null) {
            nestedListener.OnTransContent(0.0F);
        }
        return this;
    }

    /**
     * 无动画复位尾部视图
     */
    public NestedScrollRefreshLoadMoreLayout resetFooterNoAnim() {
        if (loadMoreFooter != null) {
            setStatus(STATUS.STATUS_DEFAULT);
            if (isVertical()) {
                loadMoreFooter.setTranslationY(0.0F);
            } else {
                loadMoreFooter.setTranslationX(0.0F);
            }
        }
        return this;
    }

    /**
     * 无动画复位头部视图
     */
    public NestedScrollRefreshLoadMoreLayout resetHeaderNoAnim() {
        if (refreshHeader != null) {
            setStatus(STATUS.STATUS_DEFAULT);
            if (isVertical()) {
                refreshHeader.setTranslationY(0.0F);
            } else {
                refreshHeader.setTranslationX(0.0F);
            }
        }
        return this;
    }

    /**
     * 无动画复位头部、内容和尾部视图
     */
    public NestedScrollRefreshLoadMoreLayout resetLayoutNoAnim() {
        // Clears all three translations and zeroes the offset; the scroller is not stopped, so a
        // running spring can move them again on the next frame.
        setStatus(STATUS.STATUS_DEFAULT);
        if (isVertical()) {
            if (refreshHeader != null) {
                refreshHeader.setTranslationY(0.0F);
            }
            if (contentView != null) {
                contentView.setTranslationY(0.0F);
            }
            if (loadMoreFooter != null) {
                loadMoreFooter.setTranslationY(0.0F);
            }
        } else {
            if (refreshHeader != null) {
                refreshHeader.setTranslationX(0.0F);
            }
            if (contentView != null) {
                contentView.setTranslationX(0.0F);
            }
            if (loadMoreFooter != null) {
                loadMoreFooter.setTranslationX(0.0F);
            }
        }
        lastMoveDistance = moveDistance;
        moveDistance = 0.0F;
        if (nestedListener != null) {
            nestedListener.OnTransContent(0.0F);
        }
        return this;
    }

    /**
     * 从当前位置弹簧复位到初始位置
     */
    public void resetSpring(){
        // Springs from the current offset to 0; computeScroll applies the positions while
        // isOverScrolling is set.
        isOverScrolling = true;
        if (isVertical()) {
            overScroller.springBackToEndY((int) moveDistance, 0, 0);
        } else {
            overScroller.springBackToEndX((int) moveDistance, 0, 0);
        }
        postInvalidateOnAnimation();
    }

}
