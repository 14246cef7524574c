/*
 * Gives a RecyclerView a sink-and-rebound effect at its top and bottom edges by shifting a view
 * along Y. A touch listener follows the finger and, when the list is at its top or end, feeds
 * damped deltas into applyOverscroll; on release, a ReboundAnimation eases the offset back to
 * zero. A scroll listener adds up scroll distance and estimates velocity from successive
 * onScrolled callbacks. When a fling nears either edge while no finger is down, it calls
 * startBounce, which animates out to a peak and back. Every path writes the shared
 * overscrollOffset, lastTranslation and animatedOffset state and ends in applyTranslation, which
 * moves translationView and notifies the optional listener.
 */
package com.vivo.accessibility.lib.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.PathInterpolator;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.accessibility.lib.util.Logit;

/**
 * 惯性回弹逻辑
 * 思路:1. 尝试对原点做一个基准偏移,这样每次先往下滑动会有一些平移后再滑动
 *     2. 当惯性滚动快到头(顶)让recycler做上回弹动画.
 */
public class RecyclerViewRebound {
    private static final String TAG = "RecyclerViewRebound";
    /**
     * Null until the first release with a non-zero offset or the first bounce; both paths create
     * it on demand.
     */
    public ReboundAnimation reboundAnimation;
    // 当前recycler触摸到的第一点
    public float touchStartY;
    // recycler最近一次移动的增量
    public float lastMoveDelta;
    //整个recycler滚动的距离总量
    public int totalScrollY;
    //最近一次滚动时候触发的时间的time stamp
    public long lastScrollTime;
    //最近一次滚动的距离
    public int lastScrollDelta;
    //最近一次受到touch控制上滑下滑额外偏移量
    public float overscrollOffset;
    //回弹动画当前的偏移量
    public float animatedOffset;
    //最近一次recycler平移大小
    public float lastTranslation;
    //最近一次惯性滚动速度
    public float scrollVelocity;

    /**
     * Kept apart from totalScrollY and only advanced while a verticalScrollListener is set; it is
     * reported to that listener and never reset here.
     */
    public int scrollDistance = 0;
    public RecyclerVerticalScrollListener verticalScrollListener;
    public RecyclerTranslationListener translationListener;
    /**
     * The view whose translationY is changed; it may differ from recyclerView, which is still the
     * one measured and listened to.
     */
    public final View translationView;
    // 当前的标记
    public int lastScrollMark;
    // 上一次touch移动时的滚动总量
    public int lastScrollMarkIndex = -1;
    //最近一次touch触发手指点
    public float lastTouchY;
    // 最近一次触控手指id
    public int activePointerId;
    public boolean isTouching = false;
    public RecyclerView recyclerView;

    // 最大的页面偏移量
    private static final float MAX_OVERSCROLL_DISTANCE = 850;
    // 计算回弹距离的基准距离
    private static final int MAX_BASE_THRESHOLD = 600;
    // 惯性回弹的最大距离
    private static final float MAX_BOUNCE_DISTANCE = 300;

    /**
     * Translates the RecyclerView itself, with no callbacks.
     */
    public RecyclerViewRebound(@NonNull RecyclerView recyclerView) {
        this.translationView = recyclerView;

        bindRecyclerView(recyclerView);
    }

    /**
     * Translates another view, for example a container, while scroll position is still read from
     * the recycler.
     */
    public RecyclerViewRebound(@NonNull RecyclerView recyclerView, View translationView) {
        this.translationView = translationView;

        bindRecyclerView(recyclerView);
    }

    /**
     * 构造方法,平移RecyclerView本身,并通过listener回调平移量。
     */
    public RecyclerViewRebound(@NonNull RecyclerView recyclerView,
            RecyclerTranslationListener listener) {
        this.translationView = recyclerView;
        this.translationListener = listener;

        bindRecyclerView(recyclerView);
    }

    /**
     * Translates the recycler and reports the accumulated scroll distance on every onScrolled.
     */
    public RecyclerViewRebound(@NonNull RecyclerView recyclerView,
            RecyclerVerticalScrollListener listener) {
        this.translationView = recyclerView;
        this.verticalScrollListener = listener;

        bindRecyclerView(recyclerView);
    }


    /**
     * 绑定recycler
     */
    public final void bindRecyclerView(RecyclerView recyclerView) {
        // setOnTouchListener and setOnScrollListener each hold a single listener, so an earlier
        // listener set through the same calls is replaced.
        this.recyclerView = recyclerView;
        recyclerView.setOnTouchListener(mOnTouchListener);
        this.recyclerView.setOnScrollListener(mScrollListener);
    }

    /**
     * 滚动监听:非触摸状态下惯性滚动接近顶部或底部时,根据滚动速度执行上下回弹
     */
    public final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            //更新滚动距离
            totalScrollY += dy;
            //记录滚动时间
            long moveTime = System.currentTimeMillis();
            //非首次滚动回调
            if (lastScrollMark != 0) {
                // Distance scrolled since the previous callback; negative when the content moves
                // toward the top.
                int moveDelta = totalScrollY - lastScrollMark;
                //计算得到的速度
                float moveVelocity = (moveDelta / (float) Math.max(1L, moveTime - lastScrollTime)) * 1.5f;

                //非触摸状态
                if (!isTouching) {
                    //接近顶部时回弹
                    if (totalScrollY < 50 && (lastScrollDelta + moveDelta) < -10 && scrollVelocity < 0) {
                        // The bounce strength mixes 10% of the current speed with 90% of the
                        // previous one, smoothing a single noisy callback.
                        float moveDelta1 = Math.abs(moveVelocity) * 0.1f;
                        float moveDelta2 = Math.abs(scrollVelocity) * 0.9f;
                        startBounce(moveDelta, moveDelta1 + moveDelta2, false);
                    //接近底部时回弹
                    } else if ((lastScrollDelta + moveDelta) > 10 && scrollVelocity > 0) {
                        RecyclerView view = RecyclerViewRebound.this.recyclerView;
                        if ((view.computeVerticalScrollOffset() + view.computeVerticalScrollExtent())
                                > (view.computeVerticalScrollRange() - 50)) {
                            float moveDelta1 = Math.abs(moveVelocity) * 0.1f;
                            float moveDelta2 = Math.abs(scrollVelocity) * 0.9f;
                            startBounce(moveDelta, moveDelta1 + moveDelta2, true);
                        }
                    }
                }

                // Saved only after the bounce test, so that test always compares against the
                // previous step.
                lastScrollDelta = moveDelta;
                scrollVelocity = moveVelocity;
            }
            // Recorded even on the first callback so the next one has a time and position to
            // measure from.
            lastScrollTime = moveTime;
            lastScrollMark = totalScrollY;

            if (verticalScrollListener != null) {
                scrollDistance += dy;
                verticalScrollListener.onChangeListener(RecyclerViewRebound.this.recyclerView, scrollDistance);
            }
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            // Clearing the marks on idle makes the next fling start fresh; totalScrollY itself is
            // kept.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                //滚动停止,重置
                lastScrollMark = 0;
                lastScrollTime = 0;
                scrollVelocity = 0;
                lastScrollDelta = 0;
            }
        }
    };


    /**
     * touch事件计算.主要目标:针对移动的时候计算增量差值,以便在滚动到顶部的时候,使之产生一个沉降和回弹的效果.
     */
    public final View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getActionMasked();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // The first finger becomes the tracked pointer and its Y anchors the gesture.
                    activePointerId = event.getPointerId(0);
                    touchStartY = event.getY(0);
                    isTouching = true;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    final int index = event.getActionIndex();
                    // A new finger takes over, and lastTouchY moves to its position so the next
                    // delta does not jump by the distance between fingers.
                    activePointerId = event.getPointerId(index);
                    lastTouchY = event.getY(index);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (-1 == activePointerId) {
                        return false;
                    }
                    //单手触摸滑动的时候有可能出现无效id无法对应,错误地兼容一下
                    int pointerIndex = event.findPointerIndex(activePointerId);
                    if (pointerIndex < 0) {
                        pointerIndex = 0;
                    }
                    final float touchY = event.getY(pointerIndex);
                    isTouching = true;
                    int scrollOffset = recyclerView.computeVerticalScrollOffset();
                    int scrollExtend = recyclerView.computeVerticalScrollExtent();
                    int scrollRange = recyclerView.computeVerticalScrollRange();
                    //是否已滚动到底部(或内容不足一屏)
                    boolean isEndScroll = (scrollOffset > 0 || scrollRange <= scrollExtend) &&
                            (scrollOffset + scrollExtend >= scrollRange);
                    //初始化基准点
                    if (touchStartY == 0 && (totalScrollY == 0 || isEndScroll)) {
                        touchStartY = touchY;
                    }
                    //计算滑动差值
                    float moveDelta;
                    // Delta from the previous move event, or from the anchor on the first move
                    // after down; with neither, nothing is applied.
                    if (lastTouchY != 0) {
                        moveDelta = touchY - lastTouchY;
                    } else if (touchStartY != 0) {
                        moveDelta = touchY - touchStartY;
                    } else {
                        moveDelta = 0;
                    }
                    // How far the list itself scrolled since the last move; used to shrink an
                    // existing offset as the content takes over.
                    int scrollDelta = totalScrollY - lastScrollMarkIndex;
                    if (moveDelta > 0) {
                        //手指向下滑动
                        if (touchStartY != 0 && totalScrollY <= 50) {
                            applyOverscroll(moveDelta);
                        } else {
                            //递减逻辑
                            if (overscrollOffset > 0) {
                                if (totalScrollY > 0) {
                                    overscrollOffset -= Math.abs(scrollDelta);
                                    if (overscrollOffset < 0) {
                                        overscrollOffset = 0;
                                    }
                                    applyTranslation(overscrollOffset);
                                } else {
                                    applyOverscroll(moveDelta);
                                }
                            } else if (overscrollOffset < 0) {
                                // A negative offset from the bottom edge moves toward zero by the
                                // mean of this and the previous delta, e.g. -60 with deltas 10 and
                                // 14 gives -48, clamped at 0.
                                overscrollOffset = overscrollOffset + (moveDelta + lastMoveDelta) / 2;
                                if (overscrollOffset > 0) {
                                    overscrollOffset = 0;
                                }
                                applyTranslation(overscrollOffset);
                            }
                        }
                    } else if (moveDelta < 0) {
                        // Pushing up at the end grows a negative (upward) offset.
                        if (touchStartY != 0 && isEndScroll) {
                            applyOverscroll(moveDelta);
                        } else {
                            if (overscrollOffset > 0) {
                                // The mirror of the bottom case: a positive offset shrinks by the
                                // averaged delta and is clamped at 0.
                                overscrollOffset = overscrollOffset + (moveDelta + lastMoveDelta) / 2;
                                if (overscrollOffset < 0) {
                                    overscrollOffset = 0;
                                }
                                applyTranslation(overscrollOffset);
                            } else if (overscrollOffset < 0) {
                                // The list has left the end, so the negative offset is reduced by
                                // the scrolled distance instead.
                                if (!isEndScroll) {
                                    overscrollOffset += Math.abs(scrollDelta);
                                    if (overscrollOffset > 0) {
                                        overscrollOffset = 0;
                                    }
                                    applyTranslation(overscrollOffset);
                                } else {
                                    applyOverscroll(moveDelta);
                                }
                            }
                        }
                    }
                    // Saved for the next move event's delta and the averaging above.
                    lastTouchY = touchY;
                    lastMoveDelta = moveDelta;
                    lastScrollMarkIndex = totalScrollY;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    final int pointerIndex2 = event.getActionIndex();
                    final int pointerId = event.getPointerId(pointerIndex2);
                    Logit.i(TAG,
                            "mOnTouchListener ACTION_POINTER_UP mActivePointerId: "
                                    + activePointerId + " pointerId: " + pointerId);
                    if (activePointerId == pointerId) {
                        // This was our active pointer going up. Choose a new
                        // active pointer and adjust accordingly.
                        final int newPointerIndex =
                                pointerIndex2 == 0 ? 1 : 0;
                        activePointerId = event.getPointerId(newPointerIndex);
                        lastTouchY = event.getY(newPointerIndex);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Cleared so the next gesture measures from its own down event.
                    lastMoveDelta = 0;
                    lastTouchY = 0;
                    touchStartY = 0;
                    //移动回去
                    if (overscrollOffset != 0) {
                        if (reboundAnimation == null) {
                            reboundAnimation = new ReboundAnimation();
                        }
                        // Eases from the current offset back to 0 over 800 ms; the field is zeroed
                        // at once because the animation now drives the translation.
                        reboundAnimation.setAnimation(overscrollOffset, 0, 800);
                        overscrollOffset = 0;
                        lastTranslation = overscrollOffset;
                    }

                    isTouching = false;
                    break;
            }

            // Returns false so the RecyclerView still receives the event and scrolls normally.
            return false;
        }
    };

    /**
     * 点击滑动或触摸滑动产生上下滑差值回调
     * 当滑到recycler的头或尾的时候做上或下的回弹效果
     *
     * @param offset 值
     */
    public void applyOverscroll(float offset) {

        // Ignores empty steps and jumps larger than 400 px.
        if (offset == 0 || (Math.abs(offset) > 400)) {
            return;
        }

        // If an animation is mid-flight, its current value is adopted and it is stopped, so the
        // finger continues from where the view is.
        if (animatedOffset != 0) {
            overscrollOffset = animatedOffset;
            reboundAnimation.cancelAnimation();
        }

        //衰减系数:按照设定的最大偏移量计算阻尼.
        float hasDecay = 1 - Math.abs(overscrollOffset) / MAX_OVERSCROLL_DISTANCE;
        // E.g. with offset 200 the factor is 1 - 200/850 ≈ 0.765, so a 20 px move adds about 15.3.
        offset = offset * hasDecay;

        if (Math.abs(overscrollOffset) < MAX_OVERSCROLL_DISTANCE) {
            overscrollOffset = offset + overscrollOffset;
            // Averaging with the last applied value smooths motion: 100 + 15.3 = 115.3, averaged
            // with 100, gives about 107.65.
            overscrollOffset = overscrollOffset * 0.5f + lastTranslation * 0.5f;
            applyTranslation(overscrollOffset);

            lastTranslation = overscrollOffset;
        }
    }

    public void cancelAnimation() {
        if (reboundAnimation != null) {
            reboundAnimation.cancelAnimation();
        }
    }

    /**
     * 根据滚动距离和速度计算回弹距离,按回弹距离分三档选择动画时长,
     * 先平移到回弹位置,再回到原点.
     */
    public void startBounce(int distance, float velocity, boolean isBottom) {
        // E.g. distance -30 with velocity 2 gives rate 0.05 and translation 0.05 × 300 × 2 = 30,
        // which falls in the 180 ms band.
        float scrollRate = Math.abs((float) distance) / (float) MAX_BASE_THRESHOLD;
        float translation = scrollRate * MAX_BOUNCE_DISTANCE * velocity;
        if (translation > MAX_BOUNCE_DISTANCE) {
            translation = MAX_BOUNCE_DISTANCE;
        }

        float duration;
        // Larger bounces get shorter durations, 180, 150 or 120 ms.
        if (translation < 100f) {
            duration = 180;
        } else if (translation < 200F) {
            duration = 150;
        } else {
            duration = 120;
        }

        float overScroll;
        // Top bounces move the view down (positive); bottom bounces move it up (negative).
        overScroll = isBottom ? -translation : translation;

        if (reboundAnimation == null) {
            reboundAnimation = new ReboundAnimation();
        }
        // Animates 0 → peak in the chosen time, then peak → 0 as a second 800 ms leg.
        reboundAnimation.setAnimation(0, overScroll, 0, (int) duration);
    }

    public final void applyTranslation(float offset) {
        // Reaching zero resets touch tracking, so the 400 px jump check below is skipped and the
        // next overscroll starts clean.
        if (offset == 0) {
            lastMoveDelta = 0;
            lastScrollMarkIndex = 0;
            lastTranslation = 0;
        }

        // Drops any step more than 400 px from the last applied translation.
        if (lastTranslation != 0 && (Math.abs(offset - lastTranslation) > 400)) {
            return;
        }

        translationView.setTranslationY(offset);
        if (translationListener != null) {
            translationListener.onChangeListener(recyclerView, offset);
        }
    }

    /**
     * Wraps one ValueAnimator, reused across calls; hasPendingBounce turns a run into two legs
     * chained from onAnimationEnd.
     */
    public class ReboundAnimation {
        public ValueAnimator animator;
        public float toValue;
        public float fromValue;
        public boolean hasPendingBounce = false;

        /**
         * Single leg from the given value to the target, used for the release return.
         */
        public void setAnimation(float from, float to, long duration) {
            if (animator == null) {
                animator = new ValueAnimator();
            }
            animator.setFloatValues(from, to);
            animator.setInterpolator(new PathInterpolator(0.3f, 0.977f, 0.32f, 1.0f));

            startAnimator(duration);
        }

        /**
         * 先从from动画到middle,结束后再从middle动画到to
         */
        public void setAnimation(float from, float middle, float to, long duration) {
            // Stores the second leg so onAnimationEnd can start it.
            hasPendingBounce = true;
            fromValue = middle;
            toValue = to;
            if (animator == null) {
                animator = new ValueAnimator();
            }
            animator.setFloatValues(from, middle);
            animator.setInterpolator(new PathInterpolator(0.18F, 0.34F, 0.51F, 0.8F));

            startAnimator(duration);
        }

        public final void startAnimator(long duration) {
            // Clearing old listeners keeps a reused animator from stacking duplicate callbacks.
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Object valueObj = animation.getAnimatedValue();
                    float value = (float) valueObj;
                    applyTranslation(value);

                    // Exposes the live value so applyOverscroll can resume from it when
                    // interrupted.
                    animatedOffset = value;
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // On finish, a pending second leg starts on a new animator from the peak to
                    // the final value over 800 ms.
                    animatedOffset = 0;
                    if (hasPendingBounce) {
                        hasPendingBounce = false;
                        animator = ValueAnimator.ofFloat(fromValue, toValue);
                        animator.setInterpolator(new PathInterpolator(0.3f, 0.977f, 0.32f, 1.0f));
                        startAnimator(800);
                    }
                }
            });

            animator.setDuration(duration).start();
        }

        public void cancelAnimation() {
            if (animator != null) {
                // The flag is cleared first because a cancelled ValueAnimator still reports
                // onAnimationEnd, which would otherwise start the second leg.
                hasPendingBounce = false;
                animator.cancel();
                animatedOffset = 0;
            }
        }
    }


    /**
     * Receives every translation applied to the view.
     */
    public interface RecyclerTranslationListener {
        /**
         * 动画平移偏移量回调
         * @param offset 偏移量
         */
        void onChangeListener(RecyclerView recyclerView, float offset);
    }

    /**
     * Receives the scroll distance accumulated since construction.
     */
    public interface RecyclerVerticalScrollListener {
        void onChangeListener(RecyclerView recyclerView, int scrollDistance);
    }

}
