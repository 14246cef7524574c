/*
 * Moves a floating window after release so it settles against the start (slideMinX) or end
 * (slideMaxX) horizontal edge, and pulls its vertical position back inside its range. startFling
 * and startRollback pick a side and an x motion: a FlingAnimation, a ReboundOverScroller
 * spring-back or a short ValueAnimator glide. A y fling or animator runs alongside. The scroller
 * listeners write windowX or windowY and notify listeners. Each end hook calls finishAnimation
 * only when canFinishAnimation finds every animator stopped and animating is still set. An
 * optional band registered with registerAreaDetection can redirect y into that band through
 * yAnimator or suctionAnimator2, and customParams overrides tuning and pushes it onto the
 * animators that already exist.
 */
package com.vivo.springkit.waterslide;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;

import com.vivo.springkit.google.FlingAnimation;
import com.vivo.springkit.scorller.ReboundOverScroller;
import com.vivo.springkit.scorller.ScrollerListener;
import com.vivo.springkit.utils.LogKit;
import com.vivo.springkit.waterslide.params.AnimEdgeParams;
import com.vivo.springkit.waterslide.params.Constants;
import com.vivo.springkit.wrapper.FloatValueHolder;

public class WaterSlideAnimEdgeHelper extends WaterSlideAnimBase<WaterSlideAnimEdgeHelper> {
    private static final String TAG = "WaterSlideAnimEdgeHelper";

    // For area anim detection
    public ValueAnimator suctionAnimator2;
    /**
     * Vertical band bounds in the same space as windowY, set by registerAreaDetection; areaCenter
     * holds their midpoint.
     */
    public float areaMax;
    public float areaMin;
    public float areaCenter;
    /**
     * Boundary used with areaDetectionSpace; a band whose areaMin lies within that margin of it
     * has the window bottom aligned to areaMax.
     */
    public float areaLimit;
    /**
     * Time passed to WaterSlideUtils.calculateFlingEndValue when predicting where a y fling stops.
     */
    public long areaDetectionDuration;
    /**
     * 0 for the start (slideMinX) side, 1 for the end side; compared with the side argument of
     * animateAreaDetection and adjustFlingEnd.
     */
    public int edgeSide;
    public boolean areaDetectionActive = false;
    /**
     * Float.MAX_VALUE means unset, so adjustFlingEnd falls back to yVelocity; suctionAnimator2's
     * end hook restores this value.
     */
    public float pendingEndValue = Float.MAX_VALUE;
    /**
     * Margin from the top (0) and from areaLimit within which a band counts as touching that
     * boundary.
     */
    public float areaDetectionSpace = 100.0f;

    // Inner settings
    public float flingVelocity;
    /**
     * Speed above which a release toward the far side overrides the midpoint choice of side in
     * startFling.
     */
    public float velocityThreshold;
    /**
     * Density-scaled gap beyond which x moves by fling rather than by an xAnimator glide.
     */
    public float distThreshold;
    /**
     * Signed gap to the target edge, recomputed by startFling and startRollback; negative means
     * the window is past the edge.
     */
    public float edgeDistance;
    /**
     * Multiplies edgeDistance to give the start speed in flingToStart and flingToEnd.
     */
    public float flingFactor;
    /**
     * Multiplies edgeDistance to give the start speed of the x fling in startRollback.
     */
    public float rollbackFactor;
    public float cubicTension;
    public float cubicFriction;
    public float frictionX;
    public float frictionY;
    /**
     * Scales the y fling friction (times 0.1) while the x scroller is still running.
     */
    public float frictionYFactor;
    /**
     * Scales the yScroller friction (times 0.1).
     */
    public float reboundYFactor;
    /**
     * DecelerateInterpolator factor shared by xAnimator, yAnimator and suctionAnimator2.
     */
    public float factor;
    /**
     * Divides xVelocity before it is handed to the spring-back scroller when the window is past an
     * edge.
     */
    public float outEdgeFlingFactor;
    /**
     * Duration in ms of xAnimator and yAnimator, truncated to long when applied.
     */
    public float edgeAnimDuration;

    public WaterSlideAnimEdgeHelper(Context context, int viewWidth, int viewHeight) {
        this(context, null, viewWidth, viewHeight);
    }

    public WaterSlideAnimEdgeHelper(Context context, WindowManager windowManager, int viewWidth, int viewHeight) {
        super(context, windowManager, viewWidth, viewHeight);
        // Animators are built here after super(...), so they take whatever tuning values the
        // fields hold now; customParams later pushes changed values onto them.
        initAnimators();
    }

    public WaterSlideAnimEdgeHelper(Context context, View view, WindowManager windowManager, int viewWidth, int viewHeight) {
        super(context, view, windowManager, viewWidth, viewHeight);
        initAnimators();
    }

    /**
     * Creates the value holders used by the flings, two ReboundOverScrollers and three
     * ValueAnimators, and wires every end hook to the shared finish check.
     */
    public final void initAnimators(){
        xValueHolder = new FloatValueHolder();
        yValueHolder = new FloatValueHolder();

        xScroller = new ReboundOverScroller(mContext);
        xScroller.setFriction(frictionX);
        xScroller.initCubicConfig(cubicTension, cubicFriction);
        xScrollerListener = new ScrollerListener() {
            @Override
            public void update() {
                // The scroller drives x only; the notification passes the current windowY
                // unchanged.
                windowX = xScroller.getCurrX();
                notifyUpdateListeners(windowX, windowY, 1);
            }

            @Override
            public void stop() {
                // When the x spring-back stops, any y fling still running is cut short so the
                // whole motion can finish.
                if (yFlingAnimation != null && yFlingAnimation.isRunning()) {
                    yFlingAnimation.cancel();
                }
                // The animating guard keeps a stop that comes after cancel(), which clears the
                // flag, from reporting a finish.
                if (canFinishAnimation() && animating) {
                    finishAnimation();
                }
            }
        };

        yScroller = new ReboundOverScroller(mContext);
        // Y scroller friction is damped: for example, frictionY 2 and reboundYFactor 3 give 2 × 3
        // × 0.1 = 0.6.
        yScroller.setFriction(frictionY * reboundYFactor * 0.1f);
        yScroller.initCubicConfig(cubicTension, cubicFriction);
        yScrollerListener = new ScrollerListener() {
            @Override
            public void update() {
                windowY = yScroller.getCurrY();
                notifyUpdateListeners(windowX, windowY, 1);
            }

            @Override
            public void stop() {
                if (canFinishAnimation() && animating) {
                    finishAnimation();
                }
            }
        };

        xAnimator = new ValueAnimator();
        xAnimator.setDuration((long)edgeAnimDuration)
                .setInterpolator(new DecelerateInterpolator(factor));
        // Each ValueAnimator passes its own index (0, 1 or 2) to the shared ValueUpdateListener.
        xAnimator.addUpdateListener(new ValueUpdateListener(this,0));
        xAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (canFinishAnimation() && animating) {
                    finishAnimation();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        yAnimator = new ValueAnimator();
        yAnimator.setDuration((long)edgeAnimDuration)
                .setInterpolator(new DecelerateInterpolator(factor));
        yAnimator.addUpdateListener(new ValueUpdateListener(this,1));
        yAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (canFinishAnimation() && animating) {
                    finishAnimation();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // Pulls y into the registered band after a predicted fling end; its duration stays a fixed
        // 500 ms and only its interpolator follows factor.
        suctionAnimator2 = new ValueAnimator();
        suctionAnimator2.setDuration(500)
                .setInterpolator(new DecelerateInterpolator(factor));
        suctionAnimator2.addUpdateListener(new ValueUpdateListener(this,2));
        suctionAnimator2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (canFinishAnimation() && animating) {
                    finishAnimation();
                }
                // Reset after each run so the next adjustFlingEnd uses yVelocity unless a new
                // value has been set.
                pendingEndValue = Float.MAX_VALUE;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Override
    public final void updateSlideRange() {
        frictionX = Constants.FRICTION_X;
        frictionY = Constants.FRICTION_Y;
        if (frictionX <= 0) {
            frictionX = 0.1f;
        }
        if (frictionY <= 0) {
            frictionY = 0.1f;
        }
        flingThreshold = 300.0f;
        maxVelocity = 7500.0f;
        minVelocity = 1000.0f;
        // 37 dp converted to pixels, for example 111 px at density 3.
        distThreshold = 37.0f * density;
        velocityThreshold = 2400.0f;
        flingFactor = Constants.FLING_FACTOR;
        rollbackFactor = Constants.ROLLBACK_FACTOR;
        factor = Constants.FACTOR;
        outEdgeFlingFactor = Constants.OUT_EDGE_FLING_FACTOR;
        reboundYFactor = Constants.REBOUND_Y_FACTOR;
        frictionYFactor = Constants.FRICTION_Y_FACTOR;
        if (reboundYFactor <= 0) {
            reboundYFactor = 0.1f;
        }
        if (frictionYFactor <= 0) {
            frictionYFactor = 0.1f;
        }
        cubicTension = Constants.CUBIC_TENSION;
        cubicFriction = Constants.CUBIC_FRICTION;
        edgeAnimDuration = 280.0f;
        LogHelper.Default.appendAndLog(new StringBuilder("params > mFrictionX: ").append(frictionX)
                .append(", mFrictionY: ").append(frictionY)
                .append(", mMinEscapeVelocity: ").append(flingThreshold)
                .append(", mMaxVelocity: ").append(maxVelocity)
                .append(", mMinVelocity: "), minVelocity, TAG);
    }

    @Override
    public final boolean canFinishAnimation() {
        // Every animator, including suctionAnimator2, must have stopped for this to return true.
        return !(xFlingAnimation != null && xFlingAnimation.isRunning())
                && !(yFlingAnimation != null && yFlingAnimation.isRunning())
                && !(xScroller != null && !xScroller.isFinished())
                && !(yScroller != null && !yScroller.isFinished())
                && !(xAnimator != null && xAnimator.isRunning())
                && !(yAnimator != null && yAnimator.isRunning())
                && !(suctionAnimator2 != null && suctionAnimator2.isRunning());
    }

    /**
     * A getter that returns Float.MAX_VALUE leaves its field unchanged. Other values replace the
     * field, and non-positive frictions and y factors are clamped to 0.1 as in updateSlideRange.
     */
    public WaterSlideAnimEdgeHelper customParams(AnimEdgeParams params) {
        if (Float.compare(params.getFrictionX(), Float.MAX_VALUE) != 0) {
            if (params.getFrictionX() <= 0) {
                frictionX = 0.1f;
            } else {
                frictionX = params.getFrictionX();
            }
        }
        if (Float.compare(params.getFrictionY(), Float.MAX_VALUE) != 0) {
            if (params.getFrictionY() <= 0) {
                frictionY = 0.1f;
            } else {
                frictionY = params.getFrictionY();
            }
        }
        if (Float.compare(params.getMinEscapeVelocity(), Float.MAX_VALUE) != 0) {
            flingThreshold = params.getMinEscapeVelocity();
        }
        if (Float.compare(params.getMaxVelocity(), Float.MAX_VALUE) != 0) {
            maxVelocity = params.getMaxVelocity();
        }
        if (Float.compare(params.getMinVelocity(), Float.MAX_VALUE) != 0) {
            minVelocity = params.getMinVelocity();
        }
        if (Float.compare(params.getDistThreshold(), Float.MAX_VALUE) != 0) {
            // Given in dp and stored in pixels, as is edgeSuctionRange below.
            distThreshold = params.getDistThreshold() * density;
        }
        if (Float.compare(params.getVelocityThreshold(), Float.MAX_VALUE) != 0) {
            velocityThreshold = params.getVelocityThreshold();
        }
        if (Float.compare(params.getFlingFactor(), Float.MAX_VALUE) != 0) {
            flingFactor = params.getFlingFactor();
        }
        if (Float.compare(params.getRollbackFactor(), Float.MAX_VALUE) != 0) {
            rollbackFactor = params.getRollbackFactor();
        }
        if (Float.compare(params.getFactor(), Float.MAX_VALUE) != 0) {
            factor = params.getFactor();
        }
        if (Float.compare(params.getOutEdgeFlingFactor(), Float.MAX_VALUE) != 0) {
            outEdgeFlingFactor = params.getOutEdgeFlingFactor();
        }
        if (Float.compare(params.getReboundYFactor(), Float.MAX_VALUE) != 0) {
            if (params.getReboundYFactor() <= 0) {
                reboundYFactor = 0.1f;
            } else {
                reboundYFactor = params.getReboundYFactor();
            }
        }
        if (Float.compare(params.getFrictionYFactor(), Float.MAX_VALUE) != 0) {
            if (params.getFrictionYFactor() <= 0) {
                frictionYFactor = 0.1f;
            } else {
                frictionYFactor = params.getFrictionYFactor();
            }
        }
        if (Float.compare(params.getEdgeAnimDuration(), Float.MAX_VALUE) != 0) {
            edgeAnimDuration = params.getEdgeAnimDuration();
        }
        if (Float.compare(params.getCubicTension(), Float.MAX_VALUE) != 0) {
            cubicTension = params.getCubicTension();
        }
        if (Float.compare(params.getCubicFriction(), Float.MAX_VALUE) != 0) {
            cubicFriction = params.getCubicFriction();
        }
        if (Float.compare(params.getEdgeSuctionMaxDistance(), Float.MAX_VALUE) != 0) {
            edgeSuctionRange = params.getEdgeSuctionMaxDistance() * density;
        }
        if (Float.compare(params.getEdgeSuctionDuration(), Float.MAX_VALUE) != 0) {
            // Applied to the base class suctionAnimator only when it exists.
            if(suctionAnimator != null){
                suctionAnimator.setDuration((long)params.getEdgeSuctionDuration());
            }
        }
        // The merged values are pushed onto the objects built in initAnimators so that their next
        // start uses them.
        if(xScroller != null){
            xScroller.setFriction(frictionX);
            xScroller.initCubicConfig(cubicTension, cubicFriction);
        }
        if(yScroller != null){
            yScroller.setFriction(frictionY * reboundYFactor * 0.1f);
            yScroller.initCubicConfig(cubicTension, cubicFriction);
        }
        if(xAnimator != null){
            xAnimator.setDuration((long)edgeAnimDuration)
                    .setInterpolator(new DecelerateInterpolator(factor));
        }
        if(yAnimator != null){
            yAnimator.setDuration((long)edgeAnimDuration)
                    .setInterpolator(new DecelerateInterpolator(factor));
        }
        if(suctionAnimator2 != null){
            suctionAnimator2.setInterpolator(new DecelerateInterpolator(factor));
        }
        return this;
    }

    @Override
    public final void startRollback() {
        // The side is chosen by comparing with half of (int)(slideMaxX - viewWidth + 0.5f), using
        // integer division; for example, slideMaxX 1080 and viewWidth 200 give 880 / 2 = 440, so
        // windowX 500 returns to the end edge.
        if (windowX > (int) (slideMaxX - viewWidth + 0.5f) / 2) {
            // For example, 1080 - 500 - 200 - 0 = 380 beats a distThreshold of 111, so the window
            // flings at 380 × rollbackFactor.
            edgeDistance = slideMaxX - windowX - viewWidth - edgeOffset;
            if (edgeDistance > distThreshold) {
                flingVelocity = edgeDistance * rollbackFactor;
                xValueHolder.setValue(windowX);
                xFlingAnimation = new FlingAnimation(xValueHolder);
                xFlingAnimation.setMinimumVisibleChange(1.0f);
                xFlingAnimation.setFriction(frictionX)
                        .setStartVelocity(flingVelocity).addUpdateListener(new FlingUpdateListener(this, 0))
                        .addEndListener(new FlingEndListener(this, 0)).start();
            } else if (edgeDistance != 0) {
                // A short or negative gap glides with xAnimator instead; a gap of exactly 0 leaves
                // x unchanged.
                animateEdgeValue(windowX, slideMaxX - viewWidth - edgeOffset + 0.5f);
            }
            // If the window spans a band registered for this side, y moves to the band; otherwise
            // y is only pulled back inside slideMinY to slideMaxY - viewHeight.
            if (!animateAreaDetection(1)) {
                if (windowY > (int) (slideMaxY - viewHeight + 0.5f)) {
                    yAnimator.setFloatValues(windowY, slideMaxY - viewHeight - edgeOffset + 0.5f);
                    yAnimator.start();
                } else if (windowY < (int) (slideMinY + 0.5f)) {
                    yAnimator.setFloatValues(windowY, slideMinY + edgeOffset + 0.5f);
                    yAnimator.start();
                }
            }
        } else {
            // On the start side the gap is windowX minus edgeOffset, and the fling runs with
            // negative velocity.
            edgeDistance = windowX - edgeOffset;
            if (edgeDistance > distThreshold) {
                flingVelocity = edgeDistance * rollbackFactor;
                xValueHolder.setValue(windowX);
                xFlingAnimation = new FlingAnimation(xValueHolder);
                xFlingAnimation.setMinimumVisibleChange(1.0f);
                xFlingAnimation.setFriction(frictionX)
                        .setStartVelocity(-flingVelocity).addUpdateListener(new FlingUpdateListener(this, 1))
                        .addEndListener(new FlingEndListener(this, 1)).start();
            } else if (edgeDistance != 0) {
                animateEdgeValue(windowX, slideMinX + edgeOffset + 0.5f);
            }
            if(!animateAreaDetection(0)){
                if (windowY > (int) (slideMaxY - viewHeight + 0.5f)) {
                    yAnimator.setFloatValues(windowY, slideMaxY - viewHeight - edgeOffset + 0.5f);
                    yAnimator.start();
                } else if (windowY < (int) (slideMinY + 0.5f)) {
                    yAnimator.setFloatValues(windowY, slideMinY + edgeOffset + 0.5f);
                    yAnimator.start();
                }
            }
        }
    }

    @Override
    public final void startFling() {
        // Goes to the end side if the window is past the midpoint and not moving left faster than
        // velocityThreshold, or before it but moving right faster than that. For example, with a
        // threshold of 2400, windowX 500 past 440 with xVelocity -3000 goes to the start side,
        // while -1000 stays at the end.
        if (windowX > (int) (slideMaxX - viewWidth + 0.5f) / 2 && xVelocity >= 0
                || windowX > (int) (slideMaxX - viewWidth + 0.5f) / 2
                && xVelocity < 0 && Math.abs(xVelocity) < velocityThreshold
                || windowX <= (int) (slideMaxX - viewWidth + 0.5f) / 2
                && xVelocity > 0 && Math.abs(xVelocity) > velocityThreshold) {
            edgeDistance = slideMaxX - windowX - viewWidth - edgeOffset;
            // Far from the edge it always flings. Within distThreshold it flings only when moving
            // toward the edge faster than minVelocity, else it glides. Past the edge it springs
            // back with the scroller if fast, else it glides. A gap of 0 starts no x motion.
            if (edgeDistance > distThreshold) {
                flingToEnd();
            } else if (edgeDistance > 0) {
                if (xVelocity > 0 && Math.abs(xVelocity) > minVelocity) {
                    flingToEnd();
                } else {
                    // adjustFlingEnd runs before the y fling is rebuilt below, so it reads the
                    // previous yFlingAnimation's friction or frictionY.
                    adjustFlingEnd(1);
                    animateEdgeValue(windowX, slideMaxX - viewWidth - edgeOffset + 0.5f);
                }
            } else if (edgeDistance < 0) {
                adjustFlingEnd(1);
                if (xVelocity > 0 && Math.abs(xVelocity) > minVelocity) {
                    // The velocity is divided by outEdgeFlingFactor and truncated to int; for
                    // example, 3000 / 4 gives 750.
                    xScroller.springBackWaterToEndX(windowX, (int) (slideMaxX - viewWidth - edgeOffset + 0.5f), (int)(xVelocity / outEdgeFlingFactor));
                    xScroller.start(xScrollerListener);
                } else {
                    animateEdgeValue(windowX, slideMaxX - viewWidth - edgeOffset + 0.5f);
                }
            }
        } else {
            edgeDistance = windowX - edgeOffset;
            if (edgeDistance > distThreshold) {
                flingToStart();
            } else if (edgeDistance > 0) {
                if (xVelocity < 0 && Math.abs(xVelocity) > minVelocity) {
                    flingToStart();
                } else {
                    adjustFlingEnd(0);
                    animateEdgeValue(windowX, slideMinX + edgeOffset + 0.5f);
                }
            } else if (edgeDistance < 0) {
                adjustFlingEnd(0);
                if (xVelocity < 0 && Math.abs(xVelocity) > minVelocity) {
                    xScroller.springBackWaterToEndX(windowX, (int) (slideMinX + edgeOffset + 0.5f), (int)(xVelocity / outEdgeFlingFactor));
                    xScroller.start(xScrollerListener);
                } else {
                    animateEdgeValue(windowX, slideMinX + edgeOffset + 0.5f);
                }
            }
        }
        // Y always gets a fresh fling from the current yVelocity, whichever x branch ran.
        yValueHolder.setValue(windowY);
        yFlingAnimation = new FlingAnimation(yValueHolder);
        yFlingAnimation.setMinimumVisibleChange(1.0f);
        yFlingAnimation.setFriction(frictionY)
                .setStartVelocity(yVelocity).addUpdateListener(new FlingUpdateListener(this, 2))
                .addEndListener(new FlingEndListener(this, 2));
        // While x springs back, y friction becomes frictionY × frictionYFactor × 0.1.
        if (xScroller != null && !xScroller.isFinished()) {
            yFlingAnimation.setFriction(frictionY * frictionYFactor * 0.1f);
        }
        // If adjustFlingEnd has already started suctionAnimator2, the y fling is built but not
        // started, so the two never both drive y.
        if (!suctionAnimator2.isRunning()) {
            yFlingAnimation.start();
        }
    }

    /**
     * Reports the friction of the last x fling once one exists, else the configured value.
     */
    public float getFrictionX(){
        return xFlingAnimation==null?frictionX:xFlingAnimation.getFriction();
    }

    /**
     * Once a y fling exists this can be the reduced friction set in startFling rather than
     * frictionY.
     */
    public float getFrictionY(){
        return yFlingAnimation==null?frictionY:yFlingAnimation.getFriction();
    }

    /**
     * Start speed is edgeDistance × flingFactor, and a faster leftward release is averaged in: a
     * gap of 300 × 5 = 1500 with xVelocity -2500 gives (2500 + 1500) / 2 = 2000, applied as -2000.
     */
    public final void flingToStart() {
        flingVelocity = edgeDistance * flingFactor;
        if (xVelocity < 0 && Math.abs(xVelocity) > flingVelocity) {
            flingVelocity = (Math.abs(xVelocity) + flingVelocity) / 2;
        }
        xValueHolder.setValue(windowX);
        xFlingAnimation = new FlingAnimation(xValueHolder);
        xFlingAnimation.setMinimumVisibleChange(1.0f);
        xFlingAnimation.setFriction(frictionX)
                .setStartVelocity(-flingVelocity).addUpdateListener(new FlingUpdateListener(this, 4))
                .addEndListener(new FlingEndListener(this, 4)).start();
    }

    /**
     * Mirror of flingToStart with positive velocity, a rightward release and listener index 3.
     */
    public final void flingToEnd() {
        flingVelocity = edgeDistance * flingFactor;
        if (xVelocity > 0 && Math.abs(xVelocity) > flingVelocity) {
            flingVelocity = (Math.abs(xVelocity) + flingVelocity) / 2;
        }
        xValueHolder.setValue(windowX);
        xFlingAnimation = new FlingAnimation(xValueHolder);
        xFlingAnimation.setMinimumVisibleChange(1.0f);
        xFlingAnimation.setFriction(frictionX)
                .setStartVelocity(flingVelocity).addUpdateListener(new FlingUpdateListener(this, 3))
                .addEndListener(new FlingEndListener(this, 3)).start();
    }

    /**
     * Glides x with the edge duration and interpolator; callers add 0.5f to the target edge.
     */
    public final void animateEdgeValue(float from, float to) {
        xAnimator.setFloatValues(from, to);
        xAnimator.start();
    }

    /**
     * Starts yAnimator and returns true only when detection is on for this side and the window
     * spans the band (top above areaMin, bottom below areaMax); callers then skip the ordinary y
     * clamp.
     */
    public final boolean animateAreaDetection(int side) {
        if (areaDetectionActive && side == edgeSide && windowY < areaMin && windowY + viewHeight > areaMax) {
            // For a band near the top the window top moves to areaMin, and for a band near
            // areaLimit its bottom moves to areaMax; otherwise the window centre decides. For
            // example, areaMin 400, areaMax 600, viewHeight 300 and windowY 350 give a centre of
            // 500, which is not above 500, so the window moves to 400.
            if (areaMax < areaDetectionSpace) {
                yAnimator.setFloatValues(windowY, areaMin);
            } else if (areaMin > areaLimit - areaDetectionSpace) {
                yAnimator.setFloatValues(windowY, areaMax - viewHeight);
            } else if ((windowY + viewHeight / 2.0f) < areaCenter) {
                yAnimator.setFloatValues(windowY, areaMax - viewHeight);
            } else {
                yAnimator.setFloatValues(windowY, areaMin);
            }
            yAnimator.start();
            return true;
        }
        return false;
    }

    /**
     * Predicts where y would stop. If that lands in a band case, it cancels any running y fling
     * and animates y to the band with suctionAnimator2; otherwise it does nothing.
     */
    public final void adjustFlingEnd(int side) {
        if (areaDetectionActive && side == edgeSide) {
            float friction = yFlingAnimation == null ? frictionY : yFlingAnimation.getFriction();
            // pendingEndValue at its Float.MAX_VALUE value means none is pending, so yVelocity is
            // used.
            float estimatedVelocity = Float.MAX_VALUE - pendingEndValue < 1 ? yVelocity : pendingEndValue;
            float endValue = WaterSlideUtils.calculateFlingEndValue(windowY, estimatedVelocity, areaDetectionDuration, friction);
            LogKit.vd(TAG, "endValue: " + endValue);
            if (areaMax < areaDetectionSpace && endValue < areaMin) {
                suctionAnimator2.setFloatValues(windowY, areaMin);
                if (yFlingAnimation != null && yFlingAnimation.isRunning()) {
                    yFlingAnimation.cancel();
                }
                suctionAnimator2.start();
            } else if (areaMin > areaLimit - areaDetectionSpace && endValue + viewHeight > areaMax) {
                suctionAnimator2.setFloatValues(windowY, areaMax - viewHeight);
                if (yFlingAnimation != null && yFlingAnimation.isRunning()) {
                    yFlingAnimation.cancel();
                }
                suctionAnimator2.start();
            } else if (endValue < areaMin && endValue + viewHeight > areaMax) {
                if (yVelocity <= 0) {
                    suctionAnimator2.setFloatValues(windowY, areaMax - viewHeight);
                } else {
                    suctionAnimator2.setFloatValues(windowY, areaMin);
                }
                if (yFlingAnimation != null && yFlingAnimation.isRunning()) {
                    yFlingAnimation.cancel();
                }
                suctionAnimator2.start();
            }
        }
    }

    /**
     * Any other side turns detection off and leaves the old band values in place; areaCenter is
     * the midpoint, so 400 and 600 give 500.
     */
    public WaterSlideAnimEdgeHelper registerAreaDetection(float validAreaMax, float validAreaMin, float boundaryLimit, long endValueDur, int side) {
        // side 1 selects the start edge, side 3 the end edge
        switch (side) {
            case 1:
                areaDetectionActive = true;
                this.areaMax = validAreaMax;
                this.areaMin = validAreaMin;
                this.areaCenter = (validAreaMin + validAreaMax) / 2;
                this.areaLimit = boundaryLimit;
                this.areaDetectionDuration = endValueDur;
                this.edgeSide = 0;
                break;
            case 3:
                areaDetectionActive = true;
                this.areaMax = validAreaMax;
                this.areaMin = validAreaMin;
                this.areaCenter = (validAreaMin + validAreaMax) / 2;
                this.areaLimit = boundaryLimit;
                this.areaDetectionDuration = endValueDur;
                this.edgeSide = 1;
                break;
            default:
                areaDetectionActive = false;
                break;
        }
        return this;
    }

    /**
     * Sets the margin that decides when a band counts as touching the top or areaLimit.
     */
    public WaterSlideAnimEdgeHelper setAreaDetectionSpace(float space) {
        this.areaDetectionSpace = space;
        return this;
    }

    /**
     * Clears only the flag; the band values stay until the next registerAreaDetection overwrites
     * them.
     */
    public WaterSlideAnimEdgeHelper unregisterAreaDetection() {
        areaDetectionActive = false;
        return this;
    }

    public float getAreaDetectionSpace() {
        return this.areaDetectionSpace;
    }

    public boolean getAreaDetectionStatus() {
        return this.areaDetectionActive;
    }

    @Override
    public WaterSlideAnimEdgeHelper cancel() {
        // animating is cleared first, so end callbacks fired by the cancels below skip
        // finishAnimation.
        animating = false;
        if (xFlingAnimation != null && xFlingAnimation.isRunning()) {
            xFlingAnimation.cancel();
        }
        if (yFlingAnimation != null && yFlingAnimation.isRunning()) {
            yFlingAnimation.cancel();
        }
        if (xScroller != null && !xScroller.isFinished()) {
            xScroller.cancel();
        }
        if (yScroller != null && !yScroller.isFinished()) {
            yScroller.cancel();
        }
        if (xAnimator != null && xAnimator.isRunning()) {
            xAnimator.cancel();
        }
        if (yAnimator != null && yAnimator.isRunning()) {
            yAnimator.cancel();
        }
        if (suctionAnimator2 != null && suctionAnimator2.isRunning()) {
            suctionAnimator2.cancel();
        }
        if (suctionAnimator != null && suctionAnimator.isRunning()) {
            suctionAnimator.cancel();
        }
        // The tracker is recycled and then nulled so that the recycled instance is not used again.
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
        verticalEdgeActive = false;
        horizontalEdgeActive = false;
        // Pending suction state is reset only when edgeDragSuction is set.
        if (edgeDragSuction) {
            edgeSuctionPending = false;
            suctionSide = -1;
        }
        animating = false;
        LogKit.d(TAG, "anim cancel!");
        return super.cancel();
    }
}
