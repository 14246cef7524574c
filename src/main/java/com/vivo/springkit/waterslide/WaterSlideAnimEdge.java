/*
 * Snaps a window to a screen edge. It damps drags past an edge, springs or flings the window back
 * to a target inset edgeSize from that edge, and runs a fling on the other axis alongside. Every
 * animation reports through notifyUpdate as an (x, y, slopeEvent) triple, with Integer.MAX_VALUE
 * on the axis it does not drive: drag frames use slopeEvent 2, scroller frames 1, and animator or
 * fling frames 0. The integer direction picks the edge: 0 and 2 are the left and top bounds, while
 * 1 and any other value are the right and bottom bounds minus the window size. Each end hook calls
 * notifyEnd only when isAllStopped holds and endNotifyPending is set; notifyEnd clears the flag,
 * and rollBackToEdge, fling and cancel set it again.
 */
package com.vivo.springkit.waterslide;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.vivo.springkit.google.DynamicAnimation;
import com.vivo.springkit.google.FlingAnimation;
import com.vivo.springkit.scorller.ReboundOverScroller;
import com.vivo.springkit.scorller.ScrollerListener;
import com.vivo.springkit.waterslide.listener.OnWaterSlideAnimEndListener;
import com.vivo.springkit.waterslide.listener.OnWaterSlideAnimUpdateListener;
import com.vivo.springkit.waterslide.params.Constants;
import com.vivo.springkit.wrapper.FloatValueHolder;

import java.util.ArrayList;

/**
 * 关于边界阻尼、回弹与惯性动画的集合
 */
public class WaterSlideAnimEdge {

    /**
     * Density from the real display metrics; it turns the 37-unit far-from-edge limit and the
     * 33-unit suction threshold into pixels.
     */
    public final float density;
    /**
     * Window size in pixels; the right and bottom targets subtract it, so the window's far side
     * lines up with screenRight or screenBottom.
     */
    public int windowWidth;
    public int windowHeight;
    /**
     * Screen bounds in pixels. They start from the rotation-corrected real display size and can be
     * replaced through setScreenSize, which keeps left <= right and top <= bottom.
     */
    public float screenLeft;
    public float screenTop;
    public float screenRight;
    public float screenBottom;
    /**
     * Gap kept between the window and the bound it snaps to; each target is the bound plus or
     * minus this value, 30 by default.
     */
    public float edgeSize;
    /**
     * Friction for edge-bound flings (frictionEdge) and for the other-axis fling (frictionFling);
     * each falls back to 0.1 when its constant is not positive.
     */
    public final float frictionEdge;
    public final float frictionFling;
    /**
     * Linear 220 ms animator that carries the window from its damped drag position to the finger
     * once the drag crosses the suction threshold.
     */
    public final ValueAnimator edgeSuctionAnimator;
    /**
     * Decelerating 280 ms animator for short, direct moves to the edge target.
     */
    public final ValueAnimator edgeAnimator;
    public boolean edgeReached = false;
    public boolean overScrolling = false;
    /**
     * Damped position from the latest touchEdgeDragSuction call; the suction listener compares
     * each frame against it.
     */
    public float dragPosition;
    /**
     * Holders moved by edgeFlingAnimation and flingAnimation; each is reset to the start point
     * before its fling is rebuilt.
     */
    public final FloatValueHolder edgeValue;
    public final FloatValueHolder flingValue;
    /**
     * Spring scrollers; reboundToEdgeAnim drives only horizontalScroller, for either axis, while
     * cancel and isAllStopped check both.
     */
    public final ReboundOverScroller horizontalScroller;
    public final ReboundOverScroller verticalScroller;
    /**
     * Rebuilt on each flingToEdge or fling call and null before the first one, which is why
     * cancel, isAllStopped and the friction getters all test for null.
     */
    public FlingAnimation edgeFlingAnimation;
    public FlingAnimation flingAnimation;
    /**
     * Direction of the animator about to run; both animator update listeners read it on every
     * frame to pick the axis and the comparison.
     */
    public int edgeDirection = 0;
    /**
     * True while an end notification is still owed. Because it is volatile, a write on one thread
     * is visible to the others.
     */
    public volatile boolean endNotifyPending = true;
    /**
     * The add methods keep these lists free of duplicates; null slots are skipped during
     * notification and pruned afterwards.
     */
    public final ArrayList<OnWaterSlideAnimEndListener> endListeners = new ArrayList<>();
    public final ArrayList<OnWaterSlideAnimUpdateListener> updateListeners = new ArrayList<>();

    /**
     * Takes the window size from the caller and the screen size from the default display's real
     * metrics, which include system decorations.
     */
    public WaterSlideAnimEdge(Context context, int windowWidth, int windowHeight) {
        this.windowWidth = windowWidth;
        this.windowHeight = windowHeight;
        final DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(dm);
        int screenW = dm.widthPixels;
        int screenH = dm.heightPixels;

        density = dm.density;
        Display display = wm.getDefaultDisplay();
        // Rotation is read separately and is treated as 0 when no display is returned.
        int rotation = display != null ? display.getRotation() : 0;
        // 按旋转方向校正屏幕宽高
        boolean isNaturalRotation = rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180;
        // In rotation 0 or 180 the width may not exceed the height, and in 90 or 270 it may not be
        // smaller; otherwise the two are swapped. Example: rotation 90 with metrics of 1080x2400
        // becomes 2400x1080.
        if (isNaturalRotation ? screenW > screenH : screenW < screenH) {
            int temp = screenW;
            screenW = screenH;
            screenH = temp;
        }
        this.screenLeft = 0;
        this.screenTop = 0;
        this.screenRight = screenW;
        this.screenBottom = screenH;
        this.edgeSize = 30.0f;
        this.frictionEdge = Constants.FRICTION_X > 0 ? Constants.FRICTION_X : 0.1f;
        this.frictionFling = Constants.FRICTION_Y > 0 ? Constants.FRICTION_Y : 0.1f;
        edgeSuctionAnimator = new ValueAnimator();
        edgeSuctionAnimator.setDuration(220L).setInterpolator(new LinearInterpolator());
        // A frame equal to dragPosition, such as the animator's first frame, is reported only when
        // isAllStopped holds, and it then also fires a pending end. isAllStopped does not look at
        // this animator.
        edgeSuctionAnimator.addUpdateListener(new android.animation.ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator value) {
                float animValue = (Float) value.getAnimatedValue();
                // Directions 0 and 2 animate upward from dragPosition, so only larger values are
                // reported; 0 maps the value to X and 2 to Y.
                if (edgeDirection == 0 || edgeDirection == 2) {
                    if (animValue > dragPosition) {
                        if (edgeDirection == 0) {
                            // (int)(v + 0.5f) rounds non-negative values to the nearest integer:
                            // 12.5 becomes 13 and 12.4 becomes 12.
                            notifyUpdate((int) (animValue + 0.5f), Integer.MAX_VALUE, 0);
                        } else {
                            notifyUpdate(Integer.MAX_VALUE, (int) (animValue + 0.5f), 0);
                        }
                    } else if (animValue == dragPosition && isAllStopped()) {
                        if (edgeDirection == 0) {
                            notifyUpdate((int) (animValue + 0.5f), Integer.MAX_VALUE, 0);
                        } else {
                            notifyUpdate(Integer.MAX_VALUE, (int) (animValue + 0.5f), 0);
                        }
                        if (endNotifyPending) {
                            notifyEnd();
                        }
                    }
                } else {
                    // Directions 1 and 3 animate downward, so only values below dragPosition are
                    // reported; 1 maps to X and any other value to Y.
                    if (animValue < dragPosition) {
                        if (edgeDirection == 1) {
                            notifyUpdate((int) (animValue + 0.5f), Integer.MAX_VALUE, 0);
                        } else {
                            notifyUpdate(Integer.MAX_VALUE, (int) (animValue + 0.5f), 0);
                        }
                    } else if (animValue == dragPosition && isAllStopped()) {
                        if (edgeDirection == 1) {
                            notifyUpdate((int) (animValue + 0.5f), Integer.MAX_VALUE, 0);
                        } else {
                            notifyUpdate(Integer.MAX_VALUE, (int) (animValue + 0.5f), 0);
                        }
                        if (endNotifyPending) {
                            notifyEnd();
                        }
                    }
                }
            }

        });
        edgeValue = new FloatValueHolder();
        flingValue = new FloatValueHolder();
        horizontalScroller = new ReboundOverScroller(context);
        verticalScroller = new ReboundOverScroller(context);
        edgeAnimator = new ValueAnimator();
        edgeAnimator.setDuration(280L).setInterpolator(new DecelerateInterpolator(Constants.FACTOR));
        edgeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animValue = (Float) animation.getAnimatedValue();
                // This listener groups directions by axis (0 and 1 are X, all others are Y),
                // unlike the suction listener, which groups them by edge side.
                if (edgeDirection == 0 || edgeDirection == 1) {
                    notifyUpdate((int) (animValue + 0.5f), Integer.MAX_VALUE, 0);
                } else {
                    notifyUpdate(Integer.MAX_VALUE, (int) (animValue + 0.5f), 0);
                }
            }
        });
        edgeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // ValueAnimator.cancel also calls onAnimationEnd, so a cancelled run reaches this
                // check too.
                if (isAllStopped() && endNotifyPending) {
                    notifyEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }


    /**
     * 边界触碰拖动吸附动画
     */
    public boolean touchEdgeDragSuction(float currentDragPoint, float switchPoint, int direction, boolean overScrolling) {
        // overScrollSlopTemp holds the density, which scales the 33-unit suction threshold. The
        // method returns false only when suction starts and otherwise returns the overScrolling
        // argument unchanged.
        float overScrollSlopTemp = density;
        // A finger exactly at switchPoint reports nothing.
        if (currentDragPoint != switchPoint) {
            float distance = currentDragPoint - switchPoint;
            if (direction == 0 || direction == 2) {
                // For directions 0 and 2, a negative distance puts the finger on the edge side of
                // switchPoint, so the raw point is reported with no damping; directions 1 and 3
                // mirror this with a positive distance.
                if (distance < 0) {
                    if (direction == 0) {
                        notifyUpdate((int) (currentDragPoint + 0.5f), Integer.MAX_VALUE, 2);
                    } else {
                        notifyUpdate(Integer.MAX_VALUE, (int) (currentDragPoint + 0.5f), 2);
                    }
                    return overScrolling;
                }
            } else {
                if (distance > 0) {
                    if (direction == 1) {
                        notifyUpdate((int) (currentDragPoint + 0.5f), Integer.MAX_VALUE, 2);
                    } else {
                        notifyUpdate(Integer.MAX_VALUE, (int) (currentDragPoint + 0.5f), 2);
                    }
                    return overScrolling;
                }
            }

            // 附加阻尼系数为0，拖动位置按距离的一半跟随
            float converRate = (float) Math.pow(Math.abs(distance) / 33.0f * overScrollSlopTemp, 2) * 0.0f;
            // Example: switchPoint 100 and finger at 160 give dragPosition 130, so the window
            // moves half as far as the finger.
            dragPosition = switchPoint + distance / (2 + converRate);
            if (direction == 0 || direction == 1) {
                notifyUpdate((int) (dragPosition + 0.5f), Integer.MAX_VALUE, 2);
            } else {
                notifyUpdate(Integer.MAX_VALUE, (int) (dragPosition + 0.5f), 2);
            }
            ValueAnimator animator = getEdgeSuctionAnimator();
            // The threshold is checked on the damped position: at density 3 it is 99 px past
            // switchPoint, which the finger reaches at 198 px. Crossing it records the direction,
            // animates from the damped position to the finger, and returns false.
            if (direction == 0 || direction == 2) {
                if (dragPosition > switchPoint + 33.0f * overScrollSlopTemp) {
                    edgeDirection = direction;
                    animator.setFloatValues(dragPosition, currentDragPoint);
                    animator.start();
                    return false;
                }
                return overScrolling;
            } else {
                if (dragPosition < switchPoint - 33.0f * overScrollSlopTemp) {
                    edgeDirection = direction;
                    animator.setFloatValues(dragPosition, currentDragPoint);
                    animator.start();
                    return false;
                }
            }
        } else {
            return overScrolling;
        }
        return overScrolling;
    }

    /**
     * 边界触碰拖动over scroll
     */
    public int touchEdgeOverScroll(float currentDragPoint, float switchPoint, float backPosition, float edgePosition) {
        // Returns the rounded offset of the damped drag from edgePosition; backPosition matters
        // only through whether it equals switchPoint.
        float translationTemp;
        if (currentDragPoint != switchPoint) {
            float travel = currentDragPoint - switchPoint;
            float compareDelta = Math.abs(switchPoint - backPosition);
            // When backPosition equals switchPoint, the raw offset is used and compareDelta is
            // never a divisor. Otherwise the travel past switchPoint is halved: switchPoint 50,
            // edgePosition 0 and finger 90 give 50 + 40/2 = 70.
            if (compareDelta == 0) {
                translationTemp = currentDragPoint - edgePosition;
            } else {
                float dragConfRate = (float) Math.pow(Math.abs(travel) / compareDelta, 2) * 0.0f;
                translationTemp = switchPoint - edgePosition + travel / (2 + dragConfRate);
            }
        } else {
            translationTemp = switchPoint - edgePosition;
        }
        return (int) (translationTemp + 0.5f);
    }

    /**
     * 回弹动画
     */
    public void rollBackToEdge(float currentDragPoint, int direction) {
        // Sets the flag before any animation starts, so the first end hook that finds everything
        // stopped reports the end.
        endNotifyPending = true;
        float distance = 0;
        float outOfEdge = 0;
        int targetValue = 0;
        // distance is how far the window sits from its bound toward the screen interior, and
        // outOfEdge is how far it lies beyond the target. Example: screenRight 1080, windowWidth
        // 400, edgeSize 30 and point 600 give distance 80, outOfEdge 50 and target 650.
        if (direction == 0 || direction == 2) {
            if (direction == 0) {
                distance = currentDragPoint - screenLeft;
                outOfEdge = distance - edgeSize;
                targetValue = (int) (screenLeft + edgeSize + 0.5f);
            } else {
                distance = currentDragPoint - screenTop;
                outOfEdge = distance - edgeSize;
                targetValue = (int) (screenTop + edgeSize + 0.5f);
            }
        } else {
            if (direction == 1) {
                distance = screenRight - windowWidth - currentDragPoint;
                outOfEdge = distance - edgeSize;
                targetValue = (int) (screenRight - windowWidth - edgeSize + 0.5f);
            } else {
                distance = screenBottom - windowHeight - currentDragPoint;
                outOfEdge = distance - edgeSize;
                targetValue = (int) (screenBottom - windowHeight - edgeSize + 0.5f);
            }
        }
        // Beyond 37 px times density (111 at density 3), a fling starts at outOfEdge times
        // ROLLBACK_FACTOR with no throw velocity. Any other non-zero gap, including a negative
        // one, plays edgeAnimator. A gap of exactly zero starts nothing, so no end is sent.
        float offsetLimit = density * 37.0f;
        if (outOfEdge > offsetLimit) {
            //离边界较远时用惯性动画回到边界
            float velocity = outOfEdge * Constants.ROLLBACK_FACTOR;
            flingToEdge(currentDragPoint, velocity, 0, targetValue, direction);
        } else if (outOfEdge != 0) {
            //过界不多可以直接播放回弹动画
            animToEdge((int) (currentDragPoint + 0.5f), targetValue, direction);
        }
    }

    /**
     * 回弹到边界动画
     */
    public void animToEdge(int originValue, int targetValue, int direction) {
        // edgeDirection is stored before start, so the first update frame already picks the right
        // axis.
        edgeDirection = direction;
        ValueAnimator mEdgeAnimator = edgeAnimator;
        mEdgeAnimator.setFloatValues(originValue, targetValue);
        mEdgeAnimator.start();
    }

    /**
     * 惯性回弹动画
     */
    public void reboundToEdgeAnim(int originValue, int targetValue, float velocity, int direction) {
        // If a previous fling exists, its friction is switched to frictionFling times
        // FRICTION_Y_FACTOR times 0.1.
        if (flingAnimation != null) {
            flingAnimation.setFriction(this.frictionFling * Constants.FRICTION_Y_FACTOR * 0.1f);
        }
        // horizontalScroller serves both axes; the X or Y spring call and the matching getCurrX or
        // getCurrY in the listener keep to one axis. The velocity is truncated to int.
        ReboundOverScroller edgeScroller = horizontalScroller;
        if (direction == 0 || direction == 1) {
            edgeScroller.springBackWaterToEndX(originValue, targetValue, (int) velocity);
        } else {
            edgeScroller.springBackWaterToEndY(originValue, targetValue, (int) velocity);
        }
        edgeScroller.setFriction(frictionEdge);
        // On stop, a running fling is cancelled first. Its own end listener and the check below
        // both test endNotifyPending, and notifyEnd clears the flag, so the second check does not
        // repeat the end.
        edgeScroller.start(new ScrollerListener() {
            @Override
            public void update() {
                if (direction == 0 || direction == 1) {
                    notifyUpdate(horizontalScroller.getCurrX(), Integer.MAX_VALUE, 1);
                } else {
                    notifyUpdate(Integer.MAX_VALUE, horizontalScroller.getCurrY(), 1);
                }
            }

            @Override
            public void stop() {
                if (flingAnimation != null && flingAnimation.isRunning()) {
                    flingAnimation.cancel();
                }
                if (isAllStopped() && endNotifyPending) {
                    notifyEnd();
                }
            }
        });
    }

    /**
     * 惯性动画
     */
    public void fling(float minPosition, float maxPosition, float velocity,
                      float startVelocity, int direction) {
        // Sets the end flag again for this new gesture.
        endNotifyPending = true;
        int targetValue;
        float distance;
        float outOfEdge;
        float originPosition;
        float flingPosition;
        float edgeVelocity;
        float flingVelocity;
        // 左右边界用第一个坐标和速度贴边，上下边界用第二个；另一组用于另一轴上的惯性滑动
        if (direction != 0 && direction != 1) {
            // Example: direction 2 with minPosition 300 and maxPosition 40 snaps Y from 40 using
            // startVelocity, while X flings from 300 using velocity.
            originPosition = maxPosition;
            flingPosition = minPosition;
            edgeVelocity = startVelocity;
            flingVelocity = velocity;
        } else {
            originPosition = minPosition;
            flingPosition = maxPosition;
            edgeVelocity = velocity;
            flingVelocity = startVelocity;
        }
        if (direction == 0 || direction == 2) {
            if (direction == 0) {
                distance = originPosition - screenLeft;
                targetValue = (int) (screenLeft + edgeSize + 0.5f);
            } else {
                distance = originPosition - screenTop;
                targetValue = (int) (screenTop + edgeSize + 0.5f);
            }

        } else {
            if (direction == 1) {
                distance = screenRight - windowWidth - originPosition;
                targetValue = (int) (screenRight - windowWidth - edgeSize + 0.5f);
            } else {
                distance = screenBottom - windowHeight - originPosition;
                targetValue = (int) (screenBottom - windowHeight - edgeSize + 0.5f);
            }

        }
        // outOfEdge is used here as the edge fling's starting speed, distance times FLING_FACTOR,
        // not as an overshoot.
        outOfEdge = distance * Constants.FLING_FACTOR;
        float offsetLimit = density * 37.0f;
        // Inside the limit, a throw toward the edge with magnitude over 1000 (negative for 0 and
        // 2, positive otherwise) still flings while distance is positive and springs through the
        // scroller once distance is negative. Slower throws, or a distance of exactly zero,
        // animate straight to the target.
        if (distance > offsetLimit) {
            flingToEdge(originPosition, outOfEdge, edgeVelocity, targetValue, direction);
        } else {
            if (distance > 0) {
                if (direction == 0 || direction == 2) {
                    if (edgeVelocity < 0 && Math.abs(edgeVelocity) > 1000.0f) {
                        flingToEdge(originPosition, outOfEdge, edgeVelocity, targetValue, direction);
                    } else {
                        animToEdge((int) (originPosition + 0.5f), targetValue, direction);
                    }
                } else {
                    if (edgeVelocity > 0 && Math.abs(edgeVelocity) > 1000.0f) {
                        flingToEdge(originPosition, outOfEdge, edgeVelocity, targetValue, direction);
                    } else {
                        animToEdge((int) (originPosition + 0.5f), targetValue, direction);
                    }
                }

            } else if (distance < 0) {
                if (direction == 0 || direction == 2) {
                    if (edgeVelocity < 0 && Math.abs(edgeVelocity) > 1000.0f) {
                        reboundToEdgeAnim((int) (originPosition + 0.5f), targetValue, (int) (edgeVelocity / Constants.OUT_EDGE_FLING_FACTOR), direction);
                    } else {
                        animToEdge((int) (originPosition + 0.5f), targetValue, direction);
                    }
                } else {
                    if (edgeVelocity > 0 && Math.abs(edgeVelocity) > 1000.0f) {
                        reboundToEdgeAnim((int) (originPosition + 0.5f), targetValue, (int) (edgeVelocity / Constants.OUT_EDGE_FLING_FACTOR), direction);
                    } else {
                        animToEdge((int) (originPosition + 0.5f), targetValue, direction);
                    }
                }
            } else {
                animToEdge((int) (originPosition + 0.5f), targetValue, direction);
            }
        }
        // Whichever edge path ran above, the other-axis fling always starts from flingPosition
        // with flingVelocity.
        flingValue.setValue(flingPosition);
        flingAnimation = new FlingAnimation(flingValue);
        flingAnimation.setMinimumVisibleChange(1.0f);
        // reboundStarted repeats the condition that chose reboundToEdgeAnim. That call ran before
        // this instance existed, so the scaled friction is applied again here.
        boolean reboundStarted = distance < 0 && (direction == 0 || direction == 2 ? edgeVelocity < -1000.0f : edgeVelocity > 1000.0f);
        flingAnimation.setFriction(reboundStarted ? frictionFling * Constants.FRICTION_Y_FACTOR * 0.1f : frictionFling).setStartVelocity(flingVelocity);
        flingAnimation.addUpdateListener(new FlingAnimation.OnAnimationUpdateListener() {

            @Override
            public void onAnimationUpdate(DynamicAnimation animation, float value, float velocity) {
                // 惯性滑动发生在贴边方向的另一轴上
                if (direction == 0 || direction == 1) {
                    notifyUpdate(Integer.MAX_VALUE, (int) (value + 0.5f), 0);
                } else {
                    notifyUpdate((int) (value + 0.5f), Integer.MAX_VALUE, 0);
                }
            }
        });
        flingAnimation.addEndListener(new DynamicAnimation.OnAnimationEndListener() {

            @Override
            public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
                if (isAllStopped() && endNotifyPending) {
                    notifyEnd();
                }
            }
        });
        flingAnimation.start();
    }

    /**
     * 惯性到边界动画
     */
    public void flingToEdge(float originPosition, float outOfEdge, float velocity, int targetValue, int direction) {
        // When the throw already heads toward the edge faster than outOfEdge, the start speed
        // becomes their average. Example: outOfEdge 600 and velocity -1400 for direction 0 give
        // 1000, which is negated to -1000; for directions 1 and 3 it stays positive.
        if (direction == 0 || direction == 2) {
            if (velocity < 0 && Math.abs(velocity) > outOfEdge) {
                outOfEdge = (Math.abs(velocity) + outOfEdge) / 2;
            }
            outOfEdge = -outOfEdge;
        } else {
            if (velocity > 0 && Math.abs(velocity) > outOfEdge) {
                outOfEdge = (Math.abs(velocity) + outOfEdge) / 2;
            }
        }
        // The shared edgeValue holder is set to the start point, and a new FlingAnimation wraps it
        // on each call with a minimum visible change of 1, the pixel scale.
        FloatValueHolder edgeAnimToEdgeValue = edgeValue;
        edgeAnimToEdgeValue.setValue(originPosition);
        edgeFlingAnimation = new FlingAnimation(edgeAnimToEdgeValue);
        edgeFlingAnimation.setMinimumVisibleChange(1.0f);
        edgeFlingAnimation.setFriction(frictionEdge);
        edgeFlingAnimation.setStartVelocity(outOfEdge);
        edgeFlingAnimation.addUpdateListener(new FlingAnimation.OnAnimationUpdateListener() {

            @Override
            public void onAnimationUpdate(DynamicAnimation animation, float value, float velocity) {
                float flingValue;
                // 不越过目标位置
                if (direction == 0 || direction == 2) {
                    // Only the reported value is clamped: for direction 0 with targetValue 30, a
                    // fling value of 12 reports 30 while the fling keeps running until it settles.
                    flingValue = Math.max(value, targetValue);
                } else {
                    flingValue = Math.min(value, targetValue);
                }
                if (direction == 0 || direction == 1) {
                    notifyUpdate((int) (flingValue + 0.5f), Integer.MAX_VALUE, 0);
                } else {
                    notifyUpdate(Integer.MAX_VALUE, (int) (flingValue + 0.5f), 0);
                }
            }
        });
        edgeFlingAnimation.addEndListener(new DynamicAnimation.OnAnimationEndListener() {

            @Override
            public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
                if (isAllStopped() && endNotifyPending) {
                    notifyEnd();
                }
            }
        });
        edgeFlingAnimation.start();
    }

    public float getEdgeSize() {
        return this.edgeSize;
    }


    /**
     * 边界吸附动画
     */
    public ValueAnimator getEdgeSuctionAnimator() {
        return this.edgeSuctionAnimator;
    }

    /**
     * 边界阻尼
     */
    public float getFrictionEdge() {
        // Returns the live edge fling's friction once one exists, otherwise the configured value.
        return edgeFlingAnimation == null ? frictionEdge : edgeFlingAnimation.getFriction();
    }

    /**
     * 惯性摩擦力
     */
    public float getFrictionFling() {
        // Returns any scaled friction set on the current fling, since that replaces frictionFling
        // on the instance.
        return flingAnimation == null ? frictionFling : flingAnimation.getFriction();
    }

    /**
     * 设置屏幕边界
     */
    public WaterSlideAnimEdge setScreenSize(float screenLeft, float screenTop, float screenRight, float screenBottom) {
        // Equal bounds on either axis are rejected, and reversed pairs are swapped. Example: (500,
        // 0, 100, 800) stores left 100 and right 500.
        if (screenLeft == screenRight || screenTop == screenBottom) {
            throw new IllegalArgumentException("左右边界不可相同，上下边界不可相同");
        }
        float screenLeftTemp = screenLeft;
        float screenRightTemp = screenRight;
        float screenTopTemp = screenTop;
        float screenBottomTemp = screenBottom;
        if (screenLeftTemp > screenRightTemp) {
            float temp = screenLeftTemp;
            screenLeftTemp = screenRightTemp;
            screenRightTemp = temp;
        }
        if (screenTopTemp > screenBottomTemp) {
            float temp = screenTopTemp;
            screenTopTemp = screenBottomTemp;
            screenBottomTemp = temp;
        }
        this.screenLeft = screenLeftTemp;
        this.screenTop = screenTopTemp;
        this.screenRight = screenRightTemp;
        this.screenBottom = screenBottomTemp;
        return this;
    }

    /**
     * 添加位置更新监听
     */
    public WaterSlideAnimEdge addUpdateListener(OnWaterSlideAnimUpdateListener listener) {
        // Adding a listener that is already present has no effect.
        if (!updateListeners.contains(listener)) {
            updateListeners.add(listener);
        }
        return this;
    }

    /**
     * 移除位置更新监听
     */
    public WaterSlideAnimEdge removeUpdateListener(OnWaterSlideAnimUpdateListener listener) {
        WaterSlideUtils.removeEntry(updateListeners, listener);
        return this;
    }

    /**
     * The loop reads size on every pass, so a listener added during a callback is also called in
     * the same round.
     */
    public final void notifyUpdate(int x, int y, int slopeEvent) {
        for (int i = 0; i < updateListeners.size(); i++) {
            if (updateListeners.get(i) != null) {
                updateListeners.get(i).onUpdate(x, y, slopeEvent);
            }
        }
        WaterSlideUtils.removeNullEntries(updateListeners);
    }

    /**
     * Takes effect the next time a target is computed; targets already handed to running
     * animations do not change.
     */
    public WaterSlideAnimEdge setEdgeSize(float edgeSize) {
        this.edgeSize = edgeSize;
        return this;
    }

    /**
     * Stops every running animation, including the suction animator that isAllStopped ignores.
     * Cancelling a fling or edgeAnimator runs its end listener, which may send an end, so the flag
     * is set back to true afterwards.
     */
    public void cancel() {
        if (edgeSuctionAnimator != null && edgeSuctionAnimator.isRunning()) {
            edgeSuctionAnimator.cancel();
        }
        if (edgeFlingAnimation != null && edgeFlingAnimation.isRunning()) {
            edgeFlingAnimation.cancel();
        }
        if (flingAnimation != null && flingAnimation.isRunning()) {
            flingAnimation.cancel();
        }
        if (horizontalScroller != null && !horizontalScroller.isFinished()) {
            horizontalScroller.abortAnimation();
        }
        if (verticalScroller != null && !verticalScroller.isFinished()) {
            verticalScroller.abortAnimation();
        }
        if (edgeAnimator != null && edgeAnimator.isRunning()) {
            edgeAnimator.cancel();
        }
        endNotifyPending = true;
    }

    /**
     * Null members count as stopped, and edgeSuctionAnimator is not part of this check.
     */
    public final boolean isAllStopped() {
        return (edgeFlingAnimation == null || !edgeFlingAnimation.isRunning())
                && (flingAnimation == null || !flingAnimation.isRunning())
                && (horizontalScroller == null || horizontalScroller.isFinished())
                && (verticalScroller == null || verticalScroller.isFinished())
                && (edgeAnimator == null || !edgeAnimator.isRunning());
    }

    public WaterSlideAnimEdge addEndListener(OnWaterSlideAnimEndListener listener) {
        if (!endListeners.contains(listener)) {
            endListeners.add(listener);
        }
        return this;
    }

    public WaterSlideAnimEdge removeEndListener(OnWaterSlideAnimEndListener listener) {
        WaterSlideUtils.removeEntry(endListeners, listener);
        return this;
    }

    /**
     * Always passes false to onEnd, even after a cancel. Clearing endNotifyPending last blocks
     * repeat ends until a start method or cancel sets it again.
     */
    public final void notifyEnd() {
        for (int i = 0; i < endListeners.size(); i++) {
            if (endListeners.get(i) != null) {
                endListeners.get(i).onEnd(false);
            }
        }
        WaterSlideUtils.removeNullEntries(endListeners);
        endNotifyPending = false;
    }

    /**
     * The new size is only stored; it affects the next rollBackToEdge or fling target, not an
     * animation already running.
     */
    public WaterSlideAnimEdge setWindowSize(int windowWidth, int windowHeight) {
        this.windowWidth = windowWidth;
        this.windowHeight = windowHeight;
        return this;
    }
}
