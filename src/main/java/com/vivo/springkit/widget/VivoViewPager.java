/*
 * Adds a rubber-band effect at the ends of the pager. When the user drags past the first or last
 * page, or drags when there is only one page, the whole view's layout bounds are shifted by a
 * damped amount instead of the pages scrolling. onInterceptTouchEvent records the down pointer, x
 * position and page index. The move branch of onTouchEvent then chooses to shift the view, pull it
 * back, or pass the event to the base pager. Bounds from before the first shift are kept in
 * originalContentRect, and on release the view snaps back to them while a spring animation drives
 * translationX.
 */
package com.vivo.springkit.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.vivo.springkit.nestedScroll.ScrollUtils;
import com.vivo.springkit.scorller.ReboundOverScroller;
import com.vivo.springkit.utils.LogKit;

import java.util.Objects;

@Deprecated
public class VivoViewPager extends ViewPager {
    private final static String TAG = "VivoViewPager";

    public static final int DEFAULT_INDEX = 0;
    public int screenWidthRight;
    public int screenWidthLeft;
    /**
     * Tuning constants for getResistance: dragFactor scales the linear term, degreeFactor and
     * powerFactor are the exponents, and baseFactor weights the power term.
     */
    public final float dragFactor = 2.5f;
    public final float degreeFactor = 1f;
    public final float baseFactor = 1f;
    public final float powerFactor = 1.2f;
    /**
     * Last x of the active pointer; each move's deltaX is measured from it, so it is reset
     * whenever the active pointer changes.
     */
    public int lastMotionX;
    public int initialActiveId;
    /**
     * X position at ACTION_DOWN; distanceX in the move branch is measured from it to tell whether
     * the drag is net outward.
     */
    public int initialMotionX;
    /**
     * Page offset from onPageScrolled, starting at -1 so moves are not consumed before the first
     * scroll callback.
     */
    public float mScrollerPosition = -1f;
    /**
     * Page shown at ACTION_DOWN; it picks the first-page, last-page or middle branch for the whole
     * gesture.
     */
    public int mDownIndex = DEFAULT_INDEX;
    /**
     * Bounds from before the first shift; empty means the view is not shifted.
     */
    public final Rect originalContentRect = new Rect();
    public boolean isDragged;
    /**
     * True while the view sits at its rest bounds; cleared by applyResistanceToPage.
     */
    public boolean isBounced = true;
    public boolean isAnimating = false;
    public final ValueAnimator reboundAnimator = ValueAnimator.ofFloat(0, 1);
    public ReboundOverScroller reboundScroller;
    /**
     * Set once the current gesture enters edge handling; it quiets the repeated edge logs and
     * gates consuming moves.
     */
    public boolean hasMoveUp = false;
    /**
     * Density-independent threshold, turned into pixels by init.
     */
    public int slop = 2;

    public VivoViewPager(@NonNull Context context) {
        super(context);
        init();
    }

    public VivoViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getActionMasked();
        LogKit.d(TAG, "onInterceptTouchEvent action=" + action);

        // Record the original position and the pointer ID during an event down action.
        if (action == MotionEvent.ACTION_DOWN) {
            LogKit.d(TAG, "onInterceptTouchEvent ACTION_DOWN");
            initialActiveId = ev.getPointerId(0);
            lastMotionX = (int) ev.getX();
            initialMotionX = (int) ev.getY();
            initialMotionX = lastMotionX;
            mDownIndex = getCurrentItem();
            isDragged = false;
        }
        // The result is true if the base pager wants to start a page scroll, or if isDragged was
        // set.
        boolean intercepted = super.onInterceptTouchEvent(ev);

        if (!intercepted && !isDragged) {
            return false;
        }

        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        final Rect originalRect = originalContentRect;

        switch (action) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A shift only happened if originalRect was filled, so a plain tap or normal page
                // swipe skips the spring-back.
                hasMoveUp = false;
                initialActiveId = -1;
                isDragged = false;
                if (!originalRect.isEmpty()) {
                    LogKit.d(TAG, "doSpringBack");
                    // Stops a spring-back that is still running and removes its listener, so a
                    // second release does not leave two listeners on the shared animator.
                    if (isAnimating) {
                        LogKit.d(TAG, "endAnimator");
                        isAnimating = false;
                        reboundAnimator.removeUpdateListener(mAnimatorUpdateListener);
                        reboundAnimator.end();
                    }
                    isAnimating = true;
                    reboundScroller = new ReboundOverScroller(getContext());
                    reboundAnimator.setDuration(1500);
                    // Reads getLeft() while the view is still shifted, so the spring starts from
                    // the shifted position; the layout call below must come after this line.
                    reboundScroller.springBackToEndX(getLeft(), 0, 0);
                    reboundAnimator.addUpdateListener(mAnimatorUpdateListener);
                    reboundAnimator.start();

                    // Restores the layout bounds at once; from here the visible return comes only
                    // from the translationX the animator sets each frame.
                    layout(originalRect.left, originalRect.top, originalRect.right, originalRect.bottom);
                    originalRect.setEmpty();

                    isBounced = true;
                }
                break;

                /*
                  Track the newly added pointer.
                 */
            case MotionEvent.ACTION_POINTER_DOWN:
                LogKit.d(TAG, "onInterceptTouchEvent ACTION_POINTER_DOWN");
                final int index1 = event.getActionIndex();
                final int id1 = event.getPointerId(index1);
                final int x1 = (int) event.getX(index1);
                final int y1 = (int) event.getY(index1);
                // The new pointer becomes the active one, and lastMotionX is moved to it so the
                // next delta does not jump by the distance between fingers.
                lastMotionX = x1;
                initialActiveId = id1;
                return super.onTouchEvent(event);

            case MotionEvent.ACTION_MOVE: {
                int activePointerIndex;
                activePointerIndex = event.findPointerIndex(initialActiveId);
                // If the active pointer is gone from this event, tracking falls back to pointer 0.
                if (activePointerIndex == -1) {
                    initialActiveId = event.getPointerId(0);
                    activePointerIndex = 0;
                }
                final int x = (int) event.getX(activePointerIndex);
                final float deltaX = (float) (x - lastMotionX);
                lastMotionX = x;
                // The damped delta is used only to compare against slop; applyResistanceToPage
                // damps the raw delta again itself.
                final int resistanceX = (int) getResistance(deltaX);

                final int distanceX = lastMotionX - initialMotionX;

                PagerAdapter adapter = getAdapter();
                Objects.requireNonNull(adapter);
                // With one page, a drag in either direction past slop shifts the view. Below slop,
                // a shifted view follows the raw delta.
                if (adapter.getCount() == 1) {
                    if (!hasMoveUp) {
                        LogKit.d(TAG, "Single Page");
                    }
                    if (resistanceX > slop || resistanceX < -slop) {
                        applyResistanceToPage(deltaX);
                        hasMoveUp = true;
                    } else {
                        if (!isBounced) {
                            hasMoveUp = true;
                            if (getLeft() + deltaX != originalRect.left) {
                                layout(getLeft() + (int) deltaX, getTop(), getRight() + (int) deltaX, getBottom());
                            }
                        }
                    }
                } else {
                    if (mDownIndex == 0 || mDownIndex == getAdapter().getCount() - 1) {
                        if (mDownIndex == 0) {
                            if (!hasMoveUp) {
                                LogKit.d(TAG, "First Page");
                            }
                            // First page: only a rightward move that leaves the finger at or right
                            // of its down position shifts the view. Other moves pull a shifted
                            // view back by the raw delta, clamped at originalRect.left, and the
                            // clamp marks it bounced.
                            if (resistanceX > slop && distanceX >= 0) {
                                applyResistanceToPage(deltaX);
                                hasMoveUp = true;
                            } else {
                                if (!isBounced) {
                                    hasMoveUp = true;
                                    if (getLeft() + deltaX >= originalRect.left) {
                                        layout(getLeft() + (int) deltaX, getTop(), getRight() + (int) deltaX, getBottom());
                                    } else {
                                        layout(originalRect.left, originalRect.top, originalRect.right, originalRect.bottom);
                                        isBounced = true;
                                    }
                                }
                            }
                        } else {
                            if (!hasMoveUp) {
                                LogKit.d(TAG, "Last Page");
                            }
                            // Last page mirrors the first: leftward moves shift the view, and the
                            // pull-back is clamped at originalRect.right.
                            if (resistanceX < -slop && distanceX <= 0) {
                                applyResistanceToPage(deltaX);
                                hasMoveUp = true;
                            } else {
                                if (!isBounced) {
                                    hasMoveUp = true;
                                    if (getRight() + deltaX <= originalRect.right) {
                                        layout(getLeft() + (int) deltaX, getTop(), getRight() + (int) deltaX, getBottom());
                                    } else {
                                        layout(originalRect.left, originalRect.top, originalRect.right, originalRect.bottom);
                                        isBounced = true;
                                    }
                                }
                            }
                        }
                    } else {
                        if (!hasMoveUp) {
                            LogKit.d(TAG, "Else Page");
                        }
                        // Middle pages never shift; normal paging applies.
                        isBounced = true;
                    }
                }
                // While the view is shifted and the pager rests exactly on a page, the base pager
                // is not given the move, so the pages do not scroll under the shift.
                if (hasMoveUp && mScrollerPosition == 0f && !isBounced) {
                    return true;
                }

                return super.onTouchEvent(event);
            }

            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(event);
                return super.onTouchEvent(event);

            default:
                return super.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    public final void onSecondaryPointerUp(MotionEvent event) {
        // The shift and mask pull the index of the lifted pointer out of the action value.
        final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = event.getPointerId(pointerIndex);
        if (pointerId == initialActiveId) {
            // Assumes at most two pointers: the other of indices 0 and 1 becomes active, and
            // lastMotionX jumps to it so tracking goes on without a jump.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastMotionX = (int) event.getX(newPointerIndex);
            event.getY(newPointerIndex);
            final int otherNewPointerIndex = newPointerIndex;
            initialActiveId = event.getPointerId(otherNewPointerIndex);
        }
    }

    public final void applyResistanceToPage(final float delta) {
        Rect contentRect = originalContentRect;
        // The first shift of a gesture saves the rest bounds; later shifts keep them so the
        // spring-back returns to where the drag began.
        if (contentRect.isEmpty()) {
            contentRect.set(getLeft(), getTop(), getRight(), getBottom());
        }
        isBounced = false;
        final int closeEnough = (int) getResistance(delta);
        // Only the horizontal edges move; top and bottom stay the same.
        layout(getLeft() + closeEnough, getTop(), getRight() + closeEnough, getBottom());

    }

    /**
     * Damps dx more the farther the view's left edge is from 0, relative to the screen width for
     * that direction. Example: width 1080 and left 108 give percent 0.1, power term 1.1^1.2 ≈
     * 1.121 and linear term 0.25. Then dx 20 gives 20/1.371 ≈ 14.6, truncated to 14. At left 0 the
     * divisor is 1 and dx passes through truncated.
     */
    public final float getResistance(float dx) {
        float maxOff = dx > 0 ? screenWidthRight : screenWidthLeft;
        // A zero width would divide by zero below, so it means no movement.
        if (maxOff == 0) return 0;

        final float xMovePercent = Math.abs(getLeft()) / maxOff;
        final float displacementResistance = (float) Math.pow(1 + xMovePercent, powerFactor);
        final float movementResistance = (float) Math.pow(xMovePercent, degreeFactor) * dragFactor;

        return (int) (dx / (baseFactor * displacementResistance + movementResistance));
    }

    public final void init() {
        // Turns the slop into pixels, rounding half up; for example, density 3 gives 2*3+0.5 =
        // 6.5, truncated to 6.
        slop = (int) (slop * Resources.getSystem().getDisplayMetrics().density + 0.5f);
        int height = ScrollUtils.getWindowHeight(getContext());
        int width = ScrollUtils.getWindowWidth(getContext());
        screenWidthLeft = screenWidthRight = width;
        // init pager listener
        addOnPageChangeListener(mOnPageChangeListener);
    }

    public final OnPageChangeListener mOnPageChangeListener =
            new OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                    LogKit.d(TAG, "onPageScrollStateChanged state=" + state);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Feeds the rest check in the move branch: 0 means the pager sits exactly on a
                    // page.
                    mScrollerPosition = positionOffset;
                    LogKit.d(TAG, "onPageScrolled mScrollerPosition=" + mScrollerPosition);
                }

                @Override
                public void onPageSelected(int position) {
                    LogKit.d(TAG, "onPageSelected mPagePosition=" + position);
                }
            };

    public final ValueAnimator.AnimatorUpdateListener mAnimatorUpdateListener =
            new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // On each frame the scroller is advanced and its current x becomes
                    // translationX. When it finishes, the listener removes itself and ends the
                    // animator, since every release adds it again.
                    if (isAnimating) {
                        if (reboundScroller.computeScrollOffset()) {
                            setTranslationX(reboundScroller.getCurrX());
                        } else if (isAnimating) {
                            LogKit.d(TAG, "endAnimator");
                            isAnimating = false;
                            reboundAnimator.removeUpdateListener(mAnimatorUpdateListener);
                            reboundAnimator.end();
                        }
                    }
                }
            };


}
