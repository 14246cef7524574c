/*
 * Animates a two-axis position held in windowX and windowY after a drag, using per-axis fling
 * animations, rebound scrollers and edge value animators tuned by friction and velocity limits.
 * updateSlideRange derives those limits from the view size, and either customParams overload can
 * then override them. The scrollers and edge animators write positions into shared base-class
 * fields and notify update listeners. Each of their stop or end callbacks checks
 * canFinishAnimation, so finishAnimation runs only once every checked piece is idle. cancel stops
 * every piece and clears the shared edge and suction state before deferring to the base class.
 */
package com.vivo.springkit.waterslide;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.vivo.springkit.google.FlingAnimation;
import com.vivo.springkit.scorller.ReboundOverScroller;
import com.vivo.springkit.scorller.ScrollerListener;
import com.vivo.springkit.utils.LogKit;
import com.vivo.springkit.waterslide.params.AnimParams;
import com.vivo.springkit.waterslide.params.Constants;
import com.vivo.springkit.wrapper.FloatValueHolder;

public class WaterSlideAnimCallbackHelper extends WaterSlideAnimBase<WaterSlideAnimCallbackHelper> {

    private static final String TAG = "WaterSlideAnimCallbackHelper";

    /**
     * Friction
     */
    public float mFriction;
    /**
     * Clamped to 0.1 when updateSlideRange computes a value of zero or less;
     * customParams(AnimParams) stores the caller's value scaled by 0.1.
     */
    public float mFrictionFactor;

    @Deprecated
    public WaterSlideAnimCallbackHelper(Context context, int defaultWidth, int defaultHeight) {
        // Passes a null window manager to the next constructor, which still builds all animators.
        this(context, null, defaultWidth, defaultHeight);
    }

    @Deprecated
    public WaterSlideAnimCallbackHelper(Context context, WindowManager windowManager,
                                        int defaultWidth, int defaultHeight) {
        super(context, windowManager, defaultWidth, defaultHeight);
        // Runs after the base constructor, so the scrollers take whatever mFriction holds at this
        // point.
        initAnimators();
    }

    public WaterSlideAnimCallbackHelper(Context context, View view, WindowManager windowManager,
                                        int defaultWidth, int defaultHeight) {
        super(context, view, windowManager, defaultWidth, defaultHeight);
        initAnimators();
    }

    public WaterSlideAnimCallbackHelper customParams(String packageName) {
        // Only one package name has a tuning here; any other name leaves every setting unchanged.
        // A null name throws, since a switch on a String dereferences it.
        switch (packageName) {
            case "com.vivo.penwrite":
                mFrictionFactor = 0.62f;
                if (xScroller != null) {
                    xScroller.initCubicConfig(Constants.CUBIC_TENSION, 26);
                }
                if (yScroller != null) {
                    yScroller.initCubicConfig(Constants.CUBIC_TENSION, 26);
                }
                break;
        }

        return this;
    }

    public WaterSlideAnimCallbackHelper customParams(AnimParams animParams) {
        // Float.MAX_VALUE marks a parameter the caller left unset, so each block below applies
        // only the values actually given.
        if (Float.compare(animParams.getFriction(), Float.MAX_VALUE) != 0) {
            if (animParams.getFriction() <= 0f) {
                // A friction of zero or less falls back to 0.1. The new value does not reach the
                // scrollers' friction set in initAnimators; it affects the next startFling and
                // getFrictionX.
                mFriction = 0.1f;
            } else {
                mFriction = animParams.getFriction();
            }
        }
        if (Float.compare(animParams.getFrictionFactor(), Float.MAX_VALUE) != 0) {
            // Scaled down tenfold, e.g. a factor of 5 is stored as 0.5.
            mFrictionFactor = animParams.getFrictionFactor() * 0.1f;
        }
        if (Float.compare(animParams.getMinEscapeVelocity(), Float.MAX_VALUE) != 0) {
            flingThreshold = animParams.getMinEscapeVelocity();
        }
        if (Float.compare(animParams.getMaxVelocity(), Float.MAX_VALUE) != 0) {
            maxVelocity = animParams.getMaxVelocity();
        }
        if (Float.compare(animParams.getMinVelocity(), Float.MAX_VALUE) != 0) {
            minVelocity = animParams.getMinVelocity();
        }
        // Tension and friction are applied only as a pair; giving just one of them changes
        // nothing.
        if (Float.compare(animParams.getCubicTension(), Float.MAX_VALUE) != 0
                && Float.compare(animParams.getCubicFriction(), Float.MAX_VALUE) != 0) {
            if (xScroller != null) {
                xScroller.initCubicConfig(animParams.getCubicTension(), animParams.getCubicFriction());
            }
            if (yScroller != null) {
                yScroller.initCubicConfig(animParams.getCubicTension(), animParams.getCubicFriction());
            }
        }

        if (Float.compare(animParams.getEdgeSuctionMaxDistance(), Float.MAX_VALUE) != 0) {
            // Multiplied by density, e.g. 20 with a density of 3 gives a range of 60.
            edgeSuctionRange = animParams.getEdgeSuctionMaxDistance() * density;
        }
        if (Float.compare(animParams.getEdgeSuctionDuration(), Float.MAX_VALUE) != 0) {
            if (suctionAnimator != null) {
                // The cast drops any fraction, so 250.9 becomes a 250 ms duration.
                suctionAnimator.setDuration((long) animParams.getEdgeSuctionDuration());
            }
        }

        return this;
    }

    /**
     * Forced animation cancel
     */
    @Override
    public WaterSlideAnimCallbackHelper cancel() {
        // Cleared before anything is cancelled, so end callbacks that Android fires when an
        // animator is cancelled see animating false and skip finishAnimation.
        animating = false;
        // stop animation
        if (xFlingAnimation != null && xFlingAnimation.isRunning()) {
            xFlingAnimation.cancel();
        }
        if (yFlingAnimation != null && yFlingAnimation.isRunning()) {
            yFlingAnimation.cancel();
        }

        // stop scroller
        if (xScroller != null && !xScroller.isFinished()) {
            xScroller.cancel();
        }
        if (yScroller != null && !yScroller.isFinished()) {
            yScroller.cancel();
        }

        // stop edge anim
        if (xAnimator != null && xAnimator.isRunning()) {
            xAnimator.cancel();
        }
        if (yAnimator != null && yAnimator.isRunning()) {
            yAnimator.cancel();
        }

        // stop suction anim
        if (suctionAnimator != null && suctionAnimator.isRunning()) {
            suctionAnimator.cancel();
        }

        // clear
        if (velocityTracker != null) {
            // The tracker is recycled and nulled, so the next gesture needs a fresh one.
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }

        horizontalEdgeActive = false;
        verticalEdgeActive = false;
        // Suction state is reset only when edge-drag suction is enabled.
        if (edgeDragSuction) {
            edgeSuctionPending = false;
            suctionSide = -1;
        }

        // init flag: animating
        animating = false;
        LogKit.d(TAG, "anim cancel!");

        // Returns whatever the base class cancel returns.
        return super.cancel();
    }

    /**
     * Builds the value holders, both rebound scrollers and both edge animators, and wires their
     * callbacks. Every constructor reaches this call.
     */
    public final void initAnimators() {
        // X/Y factors
        float xFactor;
        float yFactor;

        // Create and set underlying value holders
        xValueHolder = new FloatValueHolder();
        yValueHolder = new FloatValueHolder();

        // X
        final Context context = mContext;
        xScroller = new ReboundOverScroller(context);
        xFactor = WaterSlideUtils.xFactor;
        // Each axis scales the shared friction by its own factor, e.g. 0.5 with an X factor of 1.2
        // gives 0.6.
        xScroller.setFriction(mFriction * xFactor);
        xScrollerListener = new ScrollerListener() {

            @Override
            public void stop() {
                // When the X scroller stops, a Y fling still running is cancelled, so both axes
                // come to rest together.
                if (yFlingAnimation != null
                        && yFlingAnimation.isRunning()) {
                    yFlingAnimation.cancel();
                }

                if (canFinishAnimation() && animating) {
                    finishAnimation();
                }
            }

            @Override
            public void update() {
                // Only X comes from this scroller; the Y passed on is whatever the other axis last
                // wrote.
                windowX = xScroller.getCurrX();

                notifyUpdateListeners(windowX, windowY, 1);
            }
        };

        // Y
        yScroller = new ReboundOverScroller(context);
        yFactor = WaterSlideUtils.yFactor;
        yScroller.setFriction(mFriction * yFactor);
        yScrollerListener = new ScrollerListener() {

            @Override
            public void stop() {
                // Mirror of the X listener: stopping Y cancels a running X fling.
                if (xFlingAnimation != null
                        && xFlingAnimation.isRunning()) {
                    xFlingAnimation.cancel();
                }

                if (canFinishAnimation() && animating) {
                    finishAnimation();
                }
            }

            @Override
            public void update() {
                windowY = yScroller.getCurrY();

                notifyUpdateListeners(windowX, windowY, 1);
            }
        };

        // edge slide
        xAnimator = new ValueAnimator();
        // Index 0 selects the X axis and 1 the Y axis, matching the fling listeners in startFling.
        xAnimator.addUpdateListener(new EdgeUpdateListener(this, 0));
        xAnimator.addListener(new ValueAnimator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Finishes only when every checked piece is idle and no cancel has cleared
                // animating.
                if (canFinishAnimation() && animating) {
                    finishAnimation();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        yAnimator = new ValueAnimator();
        yAnimator.addUpdateListener(new EdgeUpdateListener(this, 1));
        yAnimator.addListener(new ValueAnimator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (canFinishAnimation() && animating) {
                    finishAnimation();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

    @Override
    public final void updateSlideRange() {
        // Friction and its factor come from the view size, and a result of zero or less falls back
        // to 0.1. The velocity limits below are used as computed.
        mFriction = WaterSlideUtils.calculateFriction(viewWidth, viewHeight);
        if (mFriction <= 0f) {
            mFriction = 0.1f;
        }

        mFrictionFactor = WaterSlideUtils.calculateFrictionFactor(viewWidth, viewHeight);
        if (mFrictionFactor <= 0f) {
            mFrictionFactor = 0.1f;
        }

        flingThreshold = WaterSlideUtils.calculateMinEscapeVelocity(viewWidth, viewHeight);

        maxVelocity = WaterSlideUtils.calculateMaxVelocity(viewWidth, viewHeight);

        minVelocity = WaterSlideUtils.calculateMinVelocity(viewWidth, viewHeight);
        // Logs the derived parameters together with the minimum velocity.
        AppLog.AsrSessionHelper.appendAndLog(new StringBuilder().append("params >>> ").append("mFriction: ").append(mFriction).append(", mFrictionFactor: ").append(mFrictionFactor).append(", mMinEscapeVelocity: ").append(flingThreshold).append(", mMaxVelocity: ").append(maxVelocity).append(", mMinVelocity: "), minVelocity, TAG);
    }

    /**
     * Indicates whether the animation can finish.
     */
    @Override
    public final boolean canFinishAnimation() {
        // True only when the two flings, the two scrollers and the two edge animators are each
        // absent or idle.
        if ((xFlingAnimation == null || !xFlingAnimation.isRunning())
                && (yFlingAnimation == null || !yFlingAnimation.isRunning())
                && (xScroller == null || xScroller.isFinished())
                && (yScroller == null || yScroller.isFinished())
                && (xAnimator == null || !xAnimator.isRunning())
                && (yAnimator == null || !yAnimator.isRunning())) {
            return true;
        }
        return false;
    }

    /*
     * Fling Animation X/Y Friction
     */
    public float getFrictionX() {
        // Before any X fling exists this returns mFriction without the X factor that startFling
        // applies.
        return xFlingAnimation == null ? mFriction : xFlingAnimation.getFriction();
    }

    public float getFrictionY() {
        return yFlingAnimation == null ? mFriction : yFlingAnimation.getFriction();
    }

    @Override
    public final void startRollback() {
        int startX;
        float endX;
        int startY;
        float endY;
        // Past the right limit, X animates back to a point edgeSizePx inside it. With slideMaxX
        // 1080, viewWidth 300 and edgeSizePx 20, windowX 800 exceeds 780 and animates to 760.5.
        if (windowX > (int) (slideMaxX - viewWidth + 0.5f)) {
            startX = windowX;
            endX = slideMaxX - viewWidth - edgeSizePx + 0.5f;
            xAnimator.setFloatValues(startX, endX);
            xAnimator.start();
        } else if (windowX < (int) (slideMinX + 0.5f)) {
            startX = windowX;
            endX = slideMinX + edgeSizePx + 0.5f;
            xAnimator.setFloatValues(startX, endX);
            xAnimator.start();
        }

        // Y is handled independently with the same rules against the height and the vertical
        // limits.
        if (windowY > (int) (slideMaxY - viewHeight + 0.5f)) {
            startY = windowY;
            endY = slideMaxY - viewHeight - edgeSizePx + 0.5f;
            yAnimator.setFloatValues(startY, endY);
            yAnimator.start();
        } else if (windowY < (int) (slideMinY + 0.5f)) {
            startY = windowY;
            endY = slideMinY + edgeSizePx + 0.5f;
            yAnimator.setFloatValues(startY, endY);
            yAnimator.start();
        }
    }

    @Override
    public final void startFling() {
        // X
        xValueHolder.setValue(windowX);
        // A new fling is built on each call, seeded from the current position so it continues from
        // where the drag left the view.
        xFlingAnimation = new FlingAnimation(xValueHolder);
        xFlingAnimation
                .setFriction(mFriction * WaterSlideUtils.xFactor)
                .setStartVelocity(xVelocity)
                .addUpdateListener(new FlingUpdateListener(this, 0))
                .addEndListener(new FlingEndListener(this, 0));

        // Y
        yValueHolder.setValue(windowY);
        yFlingAnimation = new FlingAnimation(yValueHolder);
        // Logs the Y factor before it scales the Y friction.
        StringBuilder builder = new StringBuilder().append("test_calculate_Y_factor=");
        float yFactor1 = WaterSlideUtils.yFactor;
        AppLog.AsrSessionHelper.appendAndLog(builder, yFactor1, TAG);
        float yFactor = yFactor1;
        yFlingAnimation
                .setFriction(mFriction * yFactor)
                .setStartVelocity(yVelocity)
                .addUpdateListener(new FlingUpdateListener(this, 1))
                .addEndListener(new FlingEndListener(this, 1));

        // Both flings start only after both are configured, so each axis's end listener can see
        // the other axis's fling.
        xFlingAnimation.start();
        yFlingAnimation.start();
    }

}
