/*
 * Drives two-axis scrolling with spring physics. Each axis has its own SplineOverScroller wrapping
 * one Spring, and the outer class sends flings, edge bounces, spring-backs, snap positioning and
 * plain timed scrolls to the X and Y instances. A caller starts a motion, which sets mScrollMode
 * and each axis's mState, then calls start(). A SpringSystem listener then runs
 * computeScrollOffset after every integration step and forwards update() to the ScrollerListener
 * while motion continues, then stop() and cancel() once both axes finish. Spring configs,
 * thresholds and the frame delay are static, so every instance shares them.
 */
package com.vivo.springkit.scorller;

import android.content.Context;
import android.os.SystemClock;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.vivo.springkit.rebound.BaseSpringSystem;
import com.vivo.springkit.rebound.SimpleSpringListener;
import com.vivo.springkit.rebound.Spring;
import com.vivo.springkit.rebound.SpringConfig;
import com.vivo.springkit.rebound.SpringListener;
import com.vivo.springkit.rebound.SpringSystem;
import com.vivo.springkit.rebound.SpringSystemListener;
import com.vivo.springkit.rebound.duration.FlingEstimateUtils;
import com.vivo.springkit.rebound.duration.SpringEstimateUtils;
import com.vivo.springkit.utils.LogKit;
import com.vivo.springkit.utils.VivoUtils;

import java.lang.ref.SoftReference;

/**
 * Per-instance state is limited to the two axis scrollers, the mode, the flywheel counters and the
 * listener wiring. Tuning values live in static fields, so any setter changes every scroller in
 * the process.
 */
public class ReboundOverScroller {
    private static final String TAG = "ReboundOverScroller";
    /**
     * Thresholds for max fling velocity
     */
    public static int THRESHOLD_FLING_VELOCITY = 24000;
    /**
     * Written by loadThresholds and setThresholdFlingVelocityFlywheel; fling() does not read it
     * when capping velocity.
     */
    public static int THRESHOLD_FLING_VELOCITY_FLYWHEEL = 30000;
    /** flag for enabling the velocity limit */
    public static boolean THRESHOLD_FLING_VELOCITY_ENABLED = true;
    /**
     * Default flywheel flag for the constructors that take none. It also chooses which default
     * loadThresholds falls back to.
     */
    public static boolean sFlywheel = true;
    /**
     * Display frame interval in ms. It is refreshed by getFrameDelay each time a motion starts,
     * and update() snaps frame deltas to it.
     */
    public static int sFrameDelay = 16;
    /**
     * 0 makes computeScrollOffset drive both axes through mInterpolator (set by startScroll). 1
     * makes it call each axis's spring-based update().
     */
    public int mScrollMode;
    /**
     * Guards mScrollerListener, which the spring callback reads and cancel() clears.
     */
    public final Object lock = new Object();
    /**
     * Used only in scroll mode 0. It is never null, because the constructors and setInterpolator
     * substitute ViscousFluidInterpolator for null.
     */
    public Interpolator mInterpolator;
    /**
     * When true, fling() may add the still-running spring velocity to a new fling (see
     * computeFlywheelVelocity).
     */
    public final boolean mFlywheel;

    public final ReboundOverScroller.SplineOverScroller mScrollerX;
    public final ReboundOverScroller.SplineOverScroller mScrollerY;
    public final Context mContext;

    /**
     * Wall-clock time of the previous fling. A new fling within 700 ms of it counts as a flywheel
     * continuation.
     */
    public long mLastFlingTime = 0L;
    /**
     * Consecutive-fling counters per axis. They start at 1 and are reset to 1 on a gap, a
     * direction change or a slow fling.
     */
    public int mFlywheelCountX = 1, mFlywheelCountY = 1;

    /**
     * Held softly, so the listener may be collected; the callbacks then skip update() and stop().
     */
    public SoftReference<ScrollerListener> mScrollerListener;
    public SpringSystem mSpringSystem;
    public SpringSystemListener mSpringSystemListener;

    /**
     * The property key is the prefix plus key, and the default is passed as its string form.
     * Float.parseFloat throws NumberFormatException if the property holds a non-numeric value.
     */
    public static float getDebugFloat(String key, float defaultValue) {
        return Float.parseFloat(
                VivoUtils.getPropertyString("persis.debug.".concat(key), String.valueOf(defaultValue)));
    }

    /**
     * The default read for THRESHOLD_FLING_VELOCITY is 24000 when sFlywheel is true and 30000
     * otherwise. Integer.valueOf throws on a non-integer property. Every constructor calls this,
     * so constructing a scroller sets THRESHOLD_FLING_VELOCITY_ENABLED back to true even after
     * setEnableThresholdFlingVelocity(false).
     */
    public static void loadThresholds() {
        THRESHOLD_FLING_VELOCITY = Integer.valueOf(!sFlywheel
                ? VivoUtils.getPropertyString("persist.debug.threshold_fling_velocity", String.valueOf(30000))
                : VivoUtils.getPropertyString("persist.debug.threshold_fling_velocity", String.valueOf(24000)));
        LogKit.d(TAG, "THRESHOLD_FLING_VELOCITY=" + THRESHOLD_FLING_VELOCITY);

        THRESHOLD_FLING_VELOCITY_FLYWHEEL = Integer.valueOf(
                VivoUtils.getPropertyString("persist.debug.threshold_fling_velocity_flywheel",
                        String.valueOf(30000)));
        LogKit.d(TAG, "THRESHOLD_FLING_VELOCITY_FLYWHEEL=" + THRESHOLD_FLING_VELOCITY_FLYWHEEL);
        THRESHOLD_FLING_VELOCITY_ENABLED = true;
    }

    /**
     * mFlywheel is final and copied from sFlywheel at construction. This therefore only affects
     * scrollers created afterwards through the constructors without a flywheel argument.
     */
    public static void setEnableFlywheel(boolean enable) {
       if (enable) {
           THRESHOLD_FLING_VELOCITY = 24000;
       } else {
           THRESHOLD_FLING_VELOCITY = 30000;
       }
        sFlywheel = enable;
    }

    /**
     * An ease curve for timed scrolls: a slow start that turns into an exponential approach to 1,
     * with output normalised so that input 1 gives 1.
     */
    public static class ViscousFluidInterpolator implements Interpolator {
        public static final float VISCOUS_FLUID_NORMALIZE;
        public static final float VISCOUS_FLUID_OFFSET;

        public ViscousFluidInterpolator() {
        }

        /**
         * The input is stretched by 8. Below scaled 1 the curve is x - (1 - e^-x). Above it the
         * curve is e^-1 + (1 - e^(1-x)) * (1 - e^-1). At scaled x = 1 both branches give e^-1 ≈
         * 0.368, so the curve is continuous. Input 1 (scaled 8) gives about 0.99966.
         */
        public static float viscousFluid(float x) {
            x *= 8.0F;
            float interpolated;
            if (x < 1.0F) {
                interpolated = x - (1.0F - (float)Math.exp((double)(-x)));
            } else {
                float start = 0.36787945F;
                interpolated = 1.0F - (float)Math.exp((double)(1.0F - x));
                interpolated = start + interpolated * 0.63212055F;
            }

            return interpolated;
        }

        @Override
        public float getInterpolation(float input) {
            // With input 1 the product is NORMALIZE * viscousFluid(1), which is 1. Input 0 gives
            // 0, and the > 0 check then keeps the offset from being added.
            float interpolated = VISCOUS_FLUID_NORMALIZE * viscousFluid(input);
            if (interpolated > 0.0F) {
                interpolated += VISCOUS_FLUID_OFFSET;
            }

            return interpolated;
        }

        static {
            // NORMALIZE is about 1.00034, the inverse of viscousFluid(1). OFFSET is 1 minus that
            // product, so it only absorbs float rounding at the end point.
            VISCOUS_FLUID_NORMALIZE = 1.0F / viscousFluid(1.0F);
            VISCOUS_FLUID_OFFSET = 1.0F - VISCOUS_FLUID_NORMALIZE * viscousFluid(1.0F);
        }
    }

    /**
     * Motion state for one axis. A start method configures the shared Spring and sets mState,
     * update() advances it once per frame, and finish() snaps to finalPosition. The fling, bounce,
     * cubic spring-back and positioning modes all reuse the same Spring instance, so each start
     * method resets its config, thresholds and listeners.
     */
    public static class SplineOverScroller {
        /* **************************************************************************
         * physics parameters
         * ***************************************************************************/
        public static SpringConfig bounceConfig;
        /**
         * Final reference whose tension and friction are still changed in place by
         * setBounceEndConfig. springListener switches a bouncing spring to it once the spring
         * turns around.
         */
        public static final SpringConfig bounceEndConfig;
        public static SpringConfig cubicConfig;
        public static final SpringConfig scrollingPositioningConfig;
        public static SpringConfig flingConfig;
        /**
         * Fraction of the start-to-end distance used as the first relay target of a cubic spring
         * back.
         */
        public static float relayRatio1;
        /**
         * Fraction of the distance after which the cubic spring back switches to relayConfig2 and
         * retargets the real end.
         */
        public static float relayRatio2;
        public static final SpringConfig relayConfig1;
        public static final SpringConfig relayConfig2;
        public static final float sDefaultRestDisplacement;
        public static final float sRestThresholdVelocity;
        /**
         * Multiplies every incoming velocity before it reaches the spring or an estimator. It is
         * set by initFromContext.
         */
        public static double velocityScale;

        /* **************************************************************************
         * basic status parameters
         * ***************************************************************************/
        public int startPosition;
        /**
         * Estimated or requested length in ms. Timed scrolls use it to end, and getDuration
         * reports it. Spring motions end by rest detection, not by this value.
         */
        public int duration;
        public int finalPosition;
        /**
         * True from construction until a start method clears it. update() returning false and
         * finish() set it again.
         */
        public boolean finished;
        /**
         * True only during snap positioning, so update() keeps the positioning config instead of
         * applying linear fling friction.
         */
        public boolean isPositioning = false;

        /* **************************************************************************
         * temp parameters
         * ***************************************************************************/
        public long startTime;
        public float velocity;
        /**
         * Latest spring velocity, refreshed every spring frame. getCurrVelocity and the flywheel
         * logic read it.
         */
        public float springVelocity;
        public int currentPosition;
        /**
         * Real end of a cubic spring back. The relay listener retargets the spring to it after the
         * first relay phase.
         */
        public int bounceTarget;
        public int relayPosition1;
        public int relayPosition2;
        /**
         * Set when relay 2 starts; update() only logs the time since it.
         */
        public long lastRelayTime = 0L;
        /**
         * Enables linear friction in the fling branch of update(); toggled by
         * setLinearFrictionEnable.
         */
        public boolean smoothEnabled = true;

        /* **************************************************************************
         * control parameters
         * ***************************************************************************/
        public final SpringEstimateUtils springEstimator;
        public final FlingEstimateUtils flingEstimator;
        public final Spring spring;
        // 0: fling, 1: cubic spring back, 3: bounce, 4: scroll
        public int mState = 0;
        /**
         * Signed estimated travel of a fling, set by startFling and estimateSplineDistance.
         */
        public int splineDistance;
        public SoftReference<FlingListener> mFlingListener;
        /**
         * Allowed overshoot past either range end. It clamps where a bounce starts and where a
         * runaway bounce is cut off.
         */
        public int mOver = 1000;
        /**
         * Range a fling may move in. Leaving it in state 0 triggers a bounce; startFling and
         * startScrollingPositioning reset it.
         */
        public int mFlingMaxRange = Integer.MAX_VALUE;
        public int mFlingMinRange = 0;
        /**
         * Velocity at bounce start. springListener compares signs with it to detect the
         * turnaround.
         */
        public float lastVelocity;
        public final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
        /**
         * A value of -1, or any value not above 0, means "unset": each start method then uses its
         * own default (5, 1 or 0.5 for displacement; 25 or 10 for speed).
         */
        public int mRestDisplacementThreshold = -1;
        public int mRestVelocityThreshold = -1;
        /**
         * Below this speed in fling state, friction grows linearly as the spring slows. Example
         * with fling friction 2: at 1000 friction is (1000-2000)*(-0.0006)+2 = 2.6, and at 0 it is
         * 3.2.
         */
        public final double mVelocityThreshold = 2000.0;
        public final double mFrictionSlope = -0.0006;
        public final SpringConfig mFrictionConfig = new SpringConfig(0.0, 2.0);
        /**
         * lastFrameTime is measured from startTime and is not cleared when a new motion resets
         * startTime. The first frame of a new motion can therefore give a negative delta, and
         * update() then reuses lastDeltaTime.
         */
        public long lastDeltaTime = 0L;
        public long lastFrameTime = 0L;

        /**
         * Attached only for bounces. When the spring velocity's sign stops matching lastVelocity
         * (turnaround or zero), it switches the spring to bounceEndConfig for the return. It then
         * removes itself so the switch happens once.
         */
        public final SpringListener springListener = new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring updatedSpring) {
                SplineOverScroller scroller = SplineOverScroller.this;
                scroller.springVelocity = (float) updatedSpring.getVelocity();
                if (Math.signum(scroller.springVelocity) != Math.signum(scroller.lastVelocity)) {
                    scroller.spring.setSpringConfig(bounceEndConfig);
                    LogKit.d(TAG, "When velocity begin reverse.");
                    scroller.lastVelocity = scroller.springVelocity;
                    scroller.spring.removeAllListeners();
                }
            }
        };


        static {

            // Each tuning value can be overridden through a debug property, with the literal as
            // its default.
            float bounce_tension = getDebugFloat("test_bounceconfig_tension", 120.0F);
            float bounce_friction = getDebugFloat("test_bounceconfig_friction", 26.0F);
            float bounceEnd_tension = getDebugFloat("test_bounceendconfig_tension", 260.0F);
            float bounceEnd_friction = getDebugFloat("test_bounceendconfig_friction", 45.0F);
            float cubic_tension = getDebugFloat("test_cubicconfig_tension", 176.0F);
            float cubic_friction = getDebugFloat("test_cubicconfig_friction", 26.0F);
            float positioning_tension = getDebugFloat("test_scroll_config_tension", 15.5F);
            float positioning_friction = getDebugFloat("test_scroll_config_friction", 8.0F);
            float config1_tension = getDebugFloat("test_cubic_relay_config1_tension", 600.0F);
            float config1_friction = getDebugFloat("test_cubic_relay_config1_friction", 56.0F);
            float config2_tension = getDebugFloat("test_cubic_relay_config2_tension", 196.0F);
            float config2_friction = getDebugFloat("test_cubic_relay_config2_friction", 28.0F);

            bounceConfig = new SpringConfig((double)bounce_tension, (double)bounce_friction);
            bounceEndConfig = new SpringConfig((double)bounceEnd_tension, (double)bounceEnd_friction);
            cubicConfig = new SpringConfig((double)cubic_tension, (double)cubic_friction);
            scrollingPositioningConfig = new SpringConfig((double)positioning_tension, (double)positioning_friction);
            /*
             fling config and velocityScale can be replaced by initFromContext
             */
            flingConfig = new SpringConfig(0.0, 2.0);
            relayRatio1 = 0.9F;
            relayRatio2 = 0.7F;
            relayConfig1 = new SpringConfig((double)config1_tension, (double)config1_friction);
            relayConfig2 = new SpringConfig((double)config2_tension, (double)config2_friction);
            /*
             sDefaultRestDisplacement and sRestThresholdVelocity are the rest thresholds of the spring
             */
            sDefaultRestDisplacement = 0.5f;
            sRestThresholdVelocity = 10.0F;
            velocityScale = 1.0;
            Math.log(0.78);
            Math.log(0.9);
        }

        /**
         * A new axis starts finished, so isFinished is true until a motion starts.
         */
        public SplineOverScroller(Context context) {
            ViewConfiguration.getScrollFriction();
            this.spring = new Spring();
            this.spring.setContext(context);
            this.springEstimator = new SpringEstimateUtils(context);
            this.flingEstimator = new FlingEstimateUtils();
            this.finished = true;
            float density = context.getResources().getDisplayMetrics().density;
        }

        /**
         * Returns whether this axis should keep running. computeScrollOffset calls finish() when
         * it returns false, which moves currentPosition to finalPosition. Timed scroll state 4
         * interpolates by elapsed time. All other states step the spring by one frame and then
         * apply their state's end and overshoot rules.
         */
        public final boolean update() {
            long deltatime = SystemClock.uptimeMillis() - this.startTime;
            if (this.mState == 4) {
                // Elapsed time is compared with the requested duration. Once past it, finish()
                // jumps to finalPosition.
                if (deltatime < this.duration) {
                    float f = (float)deltatime / (float)this.duration;
                    float interpolate = this.decelerateInterpolator.getInterpolation(f);
                    if (!this.finished) {
                        this.interpolateScroll(interpolate);
                    }

                    return true;
                } else {
                    this.finish();
                    return false;
                }
            } else {
                // Frame delta is the time since the previous frame of this axis, both measured
                // from startTime.
                long dt = deltatime - this.lastFrameTime;
                if (dt < 0L) {
                    dt = this.lastDeltaTime;
                }

                this.lastDeltaTime = dt;
                this.lastFrameTime = deltatime;
                int f = ReboundOverScroller.sFrameDelay;
                // snap the frame delta to the display frame interval when it is close to it
                if (dt > 0L && f > 0 && (double)dt <= (double)f * 1.5 && (double)dt > (double)f * 0.5) {
                    // With a 16 ms frame, any delta above 8 and up to 24 ms becomes exactly 16. A
                    // 30 ms hitch stays 30 and is only logged.
                    this.lastDeltaTime = (long)f;
                } else {
                    LogKit.i("ReboundOverScroller", "update, disable smooth deltatime = " + this.lastDeltaTime + " mState = " + this.mState);
                }

                // The spring is stepped in seconds, so 16 ms becomes 0.016.
                double dts = (double)this.lastDeltaTime;
                dts /= 1000.0;
                this.spring.advance(dts);
                // Both velocity fields are refreshed every frame in every spring state, so
                // getCurrVelocity reflects the live spring.
                this.velocity = this.springVelocity = (float)this.spring.getVelocity();
                LogKit.d("test_log >>", "UPDATE : mVelocity=" + this.velocity);
                switch (this.mState) {
                    case 1:
                        // Cubic spring-back state. It ends once the spring reports rest.
                        this.currentPosition = (int)Math.round(this.spring.getCurrentValue());
                        LogKit.d("test_log >>", "CUBIC : mCurrentPosition=" + this.currentPosition);
                        if (this.spring.isAtRest()) {
                            LogKit.d("ReboundOverScroller", "case CUBIC : spring is reset. deltaTime:" + (SystemClock.elapsedRealtime() - this.lastRelayTime));
                            // The 0 is overwritten right away: returning false makes
                            // computeScrollOffset call finish(), which sets currentPosition to
                            // finalPosition.
                            this.currentPosition = 0;
                            if (!this.spring.isAtRest()) {
                                this.spring.setAtRest();
                            }

                            return false;
                        }
                        break;
                    case 0:
                        // Linear friction applies only in a real fling. Snap positioning keeps its
                        // own spring config.
                        if (this.smoothEnabled && !this.isPositioning) {
                            double velocity = this.spring.getCurrentVelocity();
                            if (Math.abs(velocity) <= this.mVelocityThreshold) {
                                // The result is recomputed each frame from the current speed and
                                // written into the shared mFrictionConfig before it is applied.
                                double mFriction = (double)((float)((Math.abs(velocity) - this.mVelocityThreshold) * this.mFrictionSlope + flingConfig.friction));
                                this.mFrictionConfig.friction = mFriction;
                                this.spring.setSpringConfig(this.mFrictionConfig);
                            }
                        }

                        this.currentPosition = (int)Math.round(this.spring.getCurrentValue());
                        // Inside [min, max] the fling continues. Above max it is also treated as
                        // inside when velocity is exactly 0. Otherwise the fling listener is told,
                        // and a bounce starts from the position, clamped to at most mOver past the
                        // crossed edge.
                        if (this.mState != 0 || this.currentPosition >= this.mFlingMinRange && (this.currentPosition <= this.mFlingMaxRange || this.velocity == 0.0F)) {
                            if (this.spring.isAtRest()) {
                                // Once the fling rests in range, the real resting point replaces
                                // the estimate, so finish() does not jump.
                                this.finalPosition = this.currentPosition;
                            }
                        } else {
                            LogKit.d("ReboundOverScroller", "over fling need to spring back");
                            if (this.mFlingListener != null && this.mFlingListener.get() != null) {
                                this.mFlingListener.get().continueToSpringBack();
                            }

                            LogKit.d("ReboundOverScroller", "mOverflingMinRange=" + this.mFlingMinRange + " , mOverflingMaxRange=" + this.mFlingMaxRange + " , mCurrentPosition=" + this.currentPosition + " , mOver=" + this.mOver);
                            // A bounce never starts more than mOver past either edge. With max
                            // 1000 and mOver 200, a fling seen at 1250 bounces from 1200 back
                            // toward 1000.
                            int maxrange = this.mFlingMaxRange + this.mOver;
                            if (this.currentPosition < this.mFlingMinRange) {
                                // Example below min: with min 0 and mOver 200, a fling seen at
                                // -350 bounces from -200 toward 0, while one at -120 bounces from
                                // -120.
                                if (this.currentPosition < this.mFlingMinRange - this.mOver) {
                                    this.notifyEdgeReached(this.mFlingMinRange - this.mOver, this.mFlingMinRange, this.mOver);
                                } else {
                                    this.notifyEdgeReached(this.currentPosition, this.mFlingMinRange, this.mOver);
                                }
                            }

                            if (this.currentPosition > this.mFlingMaxRange) {
                                if (this.currentPosition > maxrange) {
                                    this.notifyEdgeReached(maxrange, this.mFlingMaxRange, this.mOver);
                                } else {
                                    this.notifyEdgeReached(this.currentPosition, this.mFlingMaxRange, this.mOver);
                                }
                            }
                        }

                        LogKit.d("test_log >>", "SPLINE : mCurrentPosition=" + this.currentPosition);
                        // After notifyEdgeReached the state is bounce and the spring has a new
                        // target, so this normally keeps the axis running.
                        return !this.spring.isAtRest();
                    default:
                        break;
                    // Bounce state. A spring that gets further than mOver past either edge is
                    // stopped and replaced by a cubic spring back starting exactly at that limit.
                    case 3:
                        this.currentPosition = (int)Math.round(this.spring.getCurrentValue());
                        LogKit.d("test_log >>", "BOUNCE : mCurrentPosition=" + this.currentPosition);
                        LogKit.d("ReboundOverScroller","overScrollBy, mCurrentPosition = " + this.currentPosition + ", mOver = " + this.mOver + ", mFlingMaxRange = " + this.mFlingMaxRange);
                        if (this.currentPosition > this.mFlingMaxRange + this.mOver || this.currentPosition < this.mFlingMinRange - this.mOver) {
                            LogKit.e("ReboundOverScroller", "case BOUNCE : current position is too over, rest current spring");
                            if (!this.spring.isAtRest()) {
                                this.spring.setAtRest();
                            }

                            // startSpringBack marks the axis finished, but startCubicSpringBack
                            // clears the flag and moves to state 1, so the next frames run the
                            // relay spring back.
                            if (this.currentPosition < this.mFlingMinRange) {
                                this.currentPosition = this.mFlingMinRange - this.mOver;
                                this.startSpringBack(this.currentPosition, this.mFlingMinRange, this.mFlingMaxRange);
                            } else if (this.currentPosition > this.mFlingMaxRange) {
                                this.currentPosition = this.mFlingMaxRange + this.mOver;
                                this.startSpringBack(this.currentPosition, this.mFlingMinRange, this.mFlingMaxRange);
                            }
                        }

                        // A bounce ends only when the spring rests without a reported end-position
                        // error. Returning false then lets finish() place the axis at the bounce
                        // end value.
                        if (this.spring.isAtRest() && !this.spring.isExistEndPositionError()) {
                            LogKit.d("ReboundOverScroller", "case BOUNCE : spring is reset");
                            this.currentPosition = 0;
                            if (!this.spring.isAtRest()) {
                                this.spring.setAtRest();
                            }

                            return false;
                        }
                }

                return true;
            }
        }

        /**
         * Snaps to finalPosition and stops the spring. update() stopping, abortAnimation and an
         * expired timed scroll all finish this way.
         */
        public final void finish() {
            this.currentPosition = this.finalPosition;
            this.finished = true;
            this.spring.setAtRest();
        }

        /**
         * If start lies inside [min, max], this runs a friction fling and predicts duration and
         * landing point. A start outside the range becomes a cubic spring back to the nearer edge
         * instead. The range fields keep their previous values in that case.
         */
        public final void startFling(int start, int velocity, int min, int max, int over) {
            LogKit.i("ReboundOverScroller", "start fling");
            // Scaled before use. The out-of-range branch passes the raw velocity because
            // startCubicSpringBack scales it itself.
            int scaledVelocity = (int)((double)velocity * velocityScale);
            this.mOver = over;
            this.finished = false;
            float fvel = this.velocity = (float)scaledVelocity;
            this.springVelocity = fvel;
            this.duration = 0;
            this.startPosition = start;
            this.currentPosition = start;
            if (start <= max && start >= min) {
                this.mFlingMaxRange = max;
                this.mFlingMinRange = min;
                this.mState = 0;
                // A rest speed of 25 is used unless a positive override is set; the estimator and
                // the spring below use the same value.
                float restVelocity = this.mRestVelocityThreshold > 0 ? (float)this.mRestVelocityThreshold : 25;
                float friction = (float)flingConfig.friction;
                this.flingEstimator.setParams((float)start, fvel, restVelocity, friction);
                LogKit.d("ReboundOverScroller", "fling mFlingConfig==================");

                double dist;
                if (scaledVelocity != 0) {
                    this.duration = (int)this.flingEstimator.getLinearFrictionEstimatedDuration();
                    dist = (double)Math.abs(this.flingEstimator.getEstimatedValue());
                    LogKit.d("ReboundOverScroller", "EstimatedDuration=" + this.duration + " , EstimatedDistance=" + dist);
                } else {
                    dist = 0.0D;
                }

                // Signed prediction. Example: start 400, estimated travel 900 forward, range
                // 0..1000 gives 1300, which is clamped to 1000 below. update() later replaces it
                // with the real resting point.
                this.splineDistance = (int)(dist * (double)Math.signum(fvel));
                this.finalPosition = this.splineDistance + start;
                if (this.finalPosition < min) {
                    this.finalPosition = min;
                }

                if (this.finalPosition > max) {
                    this.finalPosition = max;
                }

                this.startTime = SystemClock.uptimeMillis();
                this.spring.setCurrentValue((double)start);
                this.spring.setVelocity((double)scaledVelocity);
                this.spring.setSpringConfig(flingConfig);
                // Removes any bounce or relay listener left from an earlier motion on this shared
                // spring.
                this.spring.removeAllListeners();
                this.spring.setPreciseEnd(true);
                this.spring.setRestSpeedThreshold(this.mRestVelocityThreshold > 0 ? (double)this.mRestVelocityThreshold : 25);
                double displacement = this.mRestDisplacementThreshold > 0 ? (double)this.mRestDisplacementThreshold : 5.0D;
                this.spring.setRestDisplacementThreshold(displacement);
                LogKit.d("ReboundOverScroller", "sRestThresholdVelocity=25 , mRestDisplacementThreshold=" + this.mRestDisplacementThreshold);
                // End value is the far edge in the direction away from start: with range 0..1000,
                // start 400 targets 1000, and start 1000 targets 0.
                double endValue = start >= max ? (double)min : (double)max;
                this.spring.setEndValue(endValue);
                this.isPositioning = false;
            } else {
                this.startCubicSpringBack(start, start > max ? max : min, velocity);
            }

        }

        /**
         * Predicts travel for velocity from position 0, with a fixed rest speed of 25 and the
         * current fling friction, without starting any motion. With velocity 0, splineDistance
         * keeps its previous value.
         */
        public final void estimateSplineDistance(int velocity) {
            float friction = (float)flingConfig.friction;
            this.flingEstimator.setParams(0.0F, (float)velocity, 25, friction);
            if (velocity != 0) {
               this.flingEstimator.getLinearFrictionEstimatedDuration();
               this.splineDistance = (int)this.flingEstimator.getLinearFrictionEstimatedValue();
            }

        }

        /**
         * Linear blend between startPosition and finalPosition. Example: start 100, final 300,
         * interpolated 0.25 gives 150.
         */
        public final void interpolateScroll(float interpolated) {
            int delta = this.finalPosition - this.startPosition;
            this.currentPosition = this.startPosition + Math.round(interpolated * (float)delta);
        }

        /**
         * Only a fling (state 0) turns into a bounce. A timed scroll (state 4) is ended at
         * position 0. Any other state, such as an ongoing bounce, ignores the call, so repeated
         * edge notifications do not restart the bounce.
         */
        public final void notifyEdgeReached(int start, int end, int over) {
            LogKit.d("ReboundOverScroller", "start notify edge reached. mState=" + this.mState);
            if (this.mState == 0) {
                this.mOver = over;
                Spring spring = this.spring;
                // The bounce keeps the fling's current velocity, so motion stays continuous across
                // the switch.
                float vel = (float)spring.getVelocity();
                LogKit.i("ReboundOverScroller", "notifyEdgeReached, start bounce, tension = " + bounceConfig.tension + ", friction = " + bounceConfig.friction);
                this.lastVelocity = vel;
                spring.setSpringConfig(bounceConfig);
                this.mState = 3;
                this.startPosition = start;
                this.startTime = SystemClock.uptimeMillis();
                double mDefaultRestSpeedThreshold;
                spring.setCurrentValue((double)start);
                spring.setVelocity((double)vel);
                spring.setPreciseEnd(true);
                spring.removeAllListeners();
                // springListener swaps in bounceEndConfig when the spring turns back toward end.
                spring.addListener(this.springListener);
                mDefaultRestSpeedThreshold = sDefaultRestDisplacement;
                spring.setRestDisplacementThreshold(mDefaultRestSpeedThreshold);
                mDefaultRestSpeedThreshold = sRestThresholdVelocity;
                spring.setRestSpeedThreshold(mDefaultRestSpeedThreshold);
                spring.setEndValue((double)end);
                this.finalPosition = end;
            } else if (this.mState == 4) {
                this.currentPosition = 0;
                this.finalPosition = 0;
                this.finished = true;
            }

        }

        /**
         * Snaps to end using the positioning spring in fling state 0, so update()'s range checks
         * still apply. A start outside [min, max] becomes a cubic spring back to the nearer edge
         * instead. Both branches leave finished false, so this returns true.
         */
        public final boolean startScrollingPositioning(int start, int end, int velocity, int min, int max, int over) {
            LogKit.d("ReboundOverScroller", "start scrolling positioning, start = " + start + ", end = " + end);
            this.mOver = over;
            this.finished = false;
            float fvel = (float)velocity;
            this.velocity = fvel;
            this.springVelocity = fvel;
            this.duration = 0;
            this.startPosition = start;
            this.currentPosition = start;
            int target;
            // The target is placed one displacement threshold past end in the travel direction.
            // Example with the default 1: start 0, end 300 gives 301, and start 500, end 300 gives
            // 299.
            if (start > end) {
                int threshold = this.mRestDisplacementThreshold > 0 ? this.mRestDisplacementThreshold : 1;
                target = end - threshold;
            } else {
                int threshold = this.mRestDisplacementThreshold > 0 ? this.mRestDisplacementThreshold : 1;
                target = end + threshold;
            }
            this.finalPosition = target;

            if (start <= max && start >= min) {
                this.mFlingMaxRange = max;
                this.mFlingMinRange = min;
                SpringConfig scrollConfig = scrollingPositioningConfig;
                LogKit.i("ReboundOverScroller", "scrollingPositioning, tension = " + scrollConfig.tension + ", friction = " + scrollConfig.friction + ", end = " + target);
                this.mState = 0;
                this.startTime = SystemClock.uptimeMillis();
                Spring spring = this.spring;
                spring.setSpringConfig(scrollConfig);
                spring.setCurrentValue((double)start);
                int scaledVelocity = (int)((double)velocity * velocityScale);
                spring.setPreciseEnd(false);
                spring.setRestSpeedThreshold(this.mRestVelocityThreshold > 0 ? (double)this.mRestVelocityThreshold : 25);
                spring.setRestDisplacementThreshold(this.mRestDisplacementThreshold > 0 ? (double)this.mRestDisplacementThreshold : 1);
                spring.setVelocity((double)scaledVelocity);
                spring.setEndValue((double)target);
                float startValue = (float)start;
                float position = (float)target;
                float mDefaultRestDisplacement = this.mRestDisplacementThreshold > 0 ? (float)this.mRestDisplacementThreshold : 1;
                float mRestSpeedThreshold = this.mRestVelocityThreshold > 0 ? (float)this.mRestVelocityThreshold : 25;
                this.springEstimator.setParams(startValue, position, scaledVelocity, scrollConfig, mDefaultRestDisplacement, mRestSpeedThreshold);
                // Estimated from the same start, target, scaled velocity, config and thresholds as
                // the spring, so duration matches the run it predicts.
                this.duration = (int)this.springEstimator.getEstimatedDuration();
                this.isPositioning = true;
                return !this.finished;
            } else {
                this.startCubicSpringBack(start, start > max ? max : min, velocity);
                return !this.finished;
            }
        }

        /**
         * Returns false and leaves the axis finished at current when current is within [min, max].
         * Otherwise it starts a zero-velocity cubic spring back to the crossed edge. Example:
         * range 0..1000, current -120 springs to 0, while current 500 returns false.
         */
        public final boolean startSpringBack(int current, int min, int max) {
            this.finished = true;
            this.finalPosition = current;
            this.startPosition = current;
            this.velocity = 0.0F;
            this.duration = 0;
            if (current < min) {
                this.startCubicSpringBack(current, min, 0);
            } else if (current > max) {
                this.startCubicSpringBack(current, max, 0);
            }

            return !this.finished;
        }

        /**
         * backType 0: water spring back, 1: cubic spring back, 2: bounce spring back
         */
        public final boolean startBoundedSpringBack(int start, int end, int velocity, int backType) {
            // backType 0 is a single cubicConfig spring straight to end. 1 is the two-stage relay
            // of startCubicSpringBack. 2 is a bounceConfig spring whose return uses
            // bounceEndConfig. All of them run in state 1, so update() ends them at rest. An
            // unknown type leaves finished unchanged and returns its previous value.
            this.finalPosition = start;
            this.startPosition = start;
            float fvel = (float)velocity;
            this.velocity = fvel;
            this.duration = 0;
            SpringEstimateUtils estimator = this.springEstimator;
            Spring spring = this.spring;
            int scaledVelocity;
            float mDefaultRestDisplacement;
            float mRestSpeedThreshold;
            switch (backType) {
                case 0:
                    LogKit.d("ReboundOverScroller", "start water back");
                    this.finished = false;
                    this.velocity = fvel;
                    this.springVelocity = fvel;
                    this.mState = 1;
                    this.startPosition = start;
                    this.currentPosition = start;
                    this.finalPosition = end;
                    this.startTime = SystemClock.uptimeMillis();
                    spring.setSpringConfig(cubicConfig);
                    LogKit.d("ReboundOverScroller", "mCubicConfig:" + cubicConfig.tension + " / " + cubicConfig.friction);
                    spring.setCurrentValue((double)start);
                    scaledVelocity = (int)((double)velocity * velocityScale);
                    spring.setVelocity((double)scaledVelocity);
                    spring.setPreciseEnd(true);
                    // A displacement of 5 and a speed of 25 are used here unless positive
                    // overrides are set; the estimator below reuses the same pair.
                    spring.setRestDisplacementThreshold(this.mRestDisplacementThreshold > 0 ? (double)this.mRestDisplacementThreshold : 5);
                    spring.setRestSpeedThreshold(this.mRestVelocityThreshold > 0 ? (double)this.mRestVelocityThreshold : 25);
                    spring.setEndValue((double)end);
                    mDefaultRestDisplacement = this.mRestDisplacementThreshold > 0 ? (float)this.mRestDisplacementThreshold : 5;
                    mRestSpeedThreshold = this.mRestVelocityThreshold > 0 ? (float)this.mRestVelocityThreshold : 25;
                    estimator.setParams((float)start, (float)end, scaledVelocity, cubicConfig, mDefaultRestDisplacement, mRestSpeedThreshold);
                    this.duration = (int)estimator.getEstimatedDuration();
                    break;
                case 1:
                    this.startCubicSpringBack(start, end, velocity);
                    break;
                case 2:
                    SpringConfig config = bounceConfig;
                    SpringConfig config1 = bounceEndConfig;
                    LogKit.i("ReboundOverScroller", "start bound back , tension=" + config.tension + " , friction=" + config.friction + " , endtension=" + config1.tension + " , endfriction=" + config1.friction);
                    this.finished = false;
                    this.velocity = fvel;
                    this.springVelocity = fvel;
                    this.mState = 1;
                    this.startPosition = start;
                    this.currentPosition = start;
                    this.finalPosition = end;
                    this.startTime = SystemClock.uptimeMillis();
                    spring.setSpringConfig(bounceConfig);
                    spring.setCurrentValue((double)start);
                    scaledVelocity = (int)((double)velocity * velocityScale);
                    spring.setVelocity((double)scaledVelocity);
                    spring.setPreciseEnd(true);
                    // Bounce type falls back to the smaller static rest thresholds (0.5 and 10)
                    // instead of 5 and 25.
                    spring.setRestDisplacementThreshold(this.mRestDisplacementThreshold > 0 ? (double)this.mRestDisplacementThreshold : sDefaultRestDisplacement);
                    spring.setRestSpeedThreshold(this.mRestVelocityThreshold > 0 ? (double)this.mRestVelocityThreshold : sRestThresholdVelocity);
                    spring.setEndValue((double)end);
                    spring.removeAllListeners();
                    spring.addListener(this.springListener);
                    mDefaultRestDisplacement = this.mRestDisplacementThreshold > 0 ? (float)this.mRestDisplacementThreshold : sDefaultRestDisplacement;
                    mRestSpeedThreshold = this.mRestVelocityThreshold > 0 ? (float)this.mRestVelocityThreshold : sRestThresholdVelocity;
                    this.springEstimator.setParams((float)start, (float)end, scaledVelocity, bounceConfig, mDefaultRestDisplacement, mRestSpeedThreshold);
                    this.duration = (int)this.springEstimator.getEstimatedDuration();
                    break;
                default:
                    break;
                }
            return !this.finished;
        }

        /**
         * Two-stage return to end. The spring first aims at relayPosition1 with the stiff
         * relayConfig1. Once it passes relayPosition2 the listener swaps to relayConfig2 and
         * retargets end. Example: start -300, end 0 gives relay1 = -300 + (int)(0.9*300) = -30 and
         * relay2 = -90, so the swap happens 70% of the way in.
         */
        public final void startCubicSpringBack(int start, int end, int velocity) {
            LogKit.i("ReboundOverScroller", "startSpringback Cubic back");
            this.relayPosition1 = start + (int)(relayRatio1 * (float)(end - start));
            this.relayPosition2 = start + (int)(relayRatio2 * (float)(end - start));
            this.bounceTarget = end;
            this.finished = false;
            float fvel = (float)velocity;
            this.springVelocity = fvel;
            this.velocity = fvel;
            this.mState = 1;
            this.startPosition = start;
            this.currentPosition = start;
            this.finalPosition = end;
            this.startTime = SystemClock.uptimeMillis();
            SpringConfig config = relayConfig1;
            Spring spring = this.spring;
            spring.setSpringConfig(config);
            LogKit.i("ReboundOverScroller", "startSpringback startRelay1, friction = " + config.friction + ", tension = " + config.tension);
            spring.setCurrentValue((double)start);
            int scaledVelocity = (int)((double)velocity * velocityScale);
            spring.setVelocity((double)scaledVelocity);
            spring.setPreciseEnd(true);
            spring.setRestDisplacementThreshold(this.mRestDisplacementThreshold > 0 ? (double)this.mRestDisplacementThreshold : sDefaultRestDisplacement);
            spring.setRestSpeedThreshold(this.mRestVelocityThreshold > 0 ? (double)this.mRestVelocityThreshold : sRestThresholdVelocity);
            // The first stage targets relay1, not end; without the listener the spring would come
            // to rest there.
            spring.setEndValue((double)this.relayPosition1);
            spring.removeAllListeners();
            spring.addListener(new SimpleSpringListener() {
                @Override
                public void onSpringUpdate(Spring updatedSpring) {
                    int curValue = (int)Math.round(updatedSpring.getCurrentValue());
                    SplineOverScroller spiner = SplineOverScroller.this;
                    int position2 = spiner.relayPosition2;
                    // switch to the second relay config once the second relay position is passed
                    if (start > end && curValue < position2 || start < end && curValue > position2) {
                        Spring spring2 = spiner.spring;
                        SpringConfig config2 = relayConfig2;
                        spring2.setSpringConfig(config2);
                        spiner.spring.setEndValue((double) spiner.bounceTarget);
                        // Removing the listener makes the swap happen once, even if the spring
                        // moves back across relay2 afterwards.
                        spiner.spring.removeAllListeners();
                        LogKit.i("ReboundOverScroller", "startSpringback startRelay2, friction = " + config2.friction + ", tension = " + config2.tension);
                        spiner.lastRelayTime = SystemClock.elapsedRealtime();
                    }

                }
            });
            // Duration is estimated as a single cubicConfig spring over the whole start-to-end
            // distance, not from the two relay configs actually used.
            float startValue = (float)start;
            float position = (float)end;
            SpringConfig config2 = cubicConfig;
            float mDefaultRestDisplacement = this.mRestDisplacementThreshold > 0 ? (float)this.mRestDisplacementThreshold : sDefaultRestDisplacement;
            float mRestSpeedThreshold = this.mRestVelocityThreshold > 0 ? (float)this.mRestVelocityThreshold : sRestThresholdVelocity;
            this.springEstimator.setParams(startValue, position, scaledVelocity, config2, mDefaultRestDisplacement, mRestSpeedThreshold);
            this.duration = (int)this.springEstimator.getEstimatedDuration();
        }

        /** Enables or disables linear friction during fling. */
        public void setLinearFrictionEnable(boolean enabled) {
            this.smoothEnabled = enabled;
        }
    }

    /**
     * The getters below read the static configs and ratios shared by every scroller.
     */
    public double getBounceConfigFriction() {
        return SplineOverScroller.bounceConfig.friction;
    }

    public double getBounceConfigTension() {
        return SplineOverScroller.bounceConfig.tension;
    }

    public double getBounceEndConfigFriction() {
        return SplineOverScroller.bounceEndConfig.friction;
    }

    public double getBounceEndConfigTension() {
        return SplineOverScroller.bounceEndConfig.tension;
    }

    public double getConfig1Friction() {
        return SplineOverScroller.relayConfig1.friction;
    }

    public double getConfig1Tension() {
        return SplineOverScroller.relayConfig1.tension;
    }

    public double getConfig2Friction() {
        return SplineOverScroller.relayConfig2.friction;
    }

    public double getConfig2Tension() {
        return SplineOverScroller.relayConfig2.tension;
    }

    public float getRelayRatio1() {
        return SplineOverScroller.relayRatio1;
    }

    /**
     * Returns relayRatio2, the switch point of the cubic spring back.
     */
    public float getRelayRatio1s() {
        return SplineOverScroller.relayRatio2;
    }

    /**
     * Runs the X axis estimator for velocity and returns the predicted signed travel without
     * moving anything. It overwrites mScrollerX.splineDistance.
     */
    public int getSplineFlingDistanceX(int velocity) {
        this.mScrollerX.estimateSplineDistance(velocity);
        return this.mScrollerX.splineDistance;
    }

    public int getSplineFlingDistanceY(int velocity) {
        this.mScrollerY.estimateSplineDistance(velocity);
        return this.mScrollerY.splineDistance;
    }

    /**
     * Replaces the shared config object. Each axis picks it up the next time a motion sets its
     * spring config.
     */
    public void initCubicConfig(double tension, double friction) {
        SplineOverScroller.cubicConfig = new SpringConfig(tension, friction);
    }

    public void initBounceConfig(double tension, double friction) {
        SplineOverScroller.bounceConfig = new SpringConfig(tension, friction);
    }

    /**
     * Mutates the shared final object in place. The log shows the values before the change.
     */
    public void setBounceEndConfig(double tension, double friction) {
        SpringConfig config = SplineOverScroller.bounceEndConfig;
        LogKit.d("ReboundOverScroller", "setBounceEndConfig: tension" + config.tension + " , friction=" + config.friction);
        config.tension = tension;
        config.friction = friction;
    }

    /**
     * Replaces the fling, cubic and bounce configs and the velocity scale for every scroller.
     * Constructing a scroller with the tuning arguments therefore retunes all existing ones as
     * well.
     */
    public void initFromContext(double velocityScale, double flingFriction, double cubicTension, double cubicFriction, double bounceTension, double bounceFriction) {
        SplineOverScroller.velocityScale = velocityScale;
        SplineOverScroller.flingConfig = new SpringConfig(0.0, flingFriction);
        SplineOverScroller.cubicConfig = new SpringConfig(cubicTension, cubicFriction);
        SplineOverScroller.bounceConfig = new SpringConfig(bounceTension, bounceFriction);
        LogKit.d("ReboundOverScroller", "initFromContext  fling_friction=" + flingFriction + " cubic_tension=" + cubicTension + " cubic_friction=" + cubicFriction + " bounce_tension=" + bounceTension + " bounce_friction=" + bounceFriction);
    }

    /**
     * Both axes jump to their final positions. cancel() then drops the ScrollerListener, so it
     * gets no stop() call for this abort.
     */
    public void abortAnimation() {
        this.mScrollerX.finish();
        this.mScrollerY.finish();
        cancel();
    }

    /**
     * Returns false only when both axes were already finished on entry. On the frame an axis
     * finishes it still returns true, so the listener sees the final position once before the next
     * frame reports the end.
     */
    public boolean computeScrollOffset() {
        LogKit.d("test_log >>", "computeScrollOffset");
        if (this.isFinished()) {
            return false;
        } else {
            switch(this.mScrollMode) {
            case 0:
                // Mode 0 measures time on the animation clock that startScroll also used for
                // startTime. A duration of 0 finishes at once.
                long timePassed = AnimationUtils.currentAnimationTimeMillis() - this.mScrollerX.startTime;
                int duration = this.mScrollerX.duration;
                if (timePassed < duration) {
                    float interpolation = this.mInterpolator.getInterpolation((float)timePassed / duration);
                    if (!this.mScrollerX.finished) {
                        this.mScrollerX.interpolateScroll(interpolation);
                    }

                    if (!this.mScrollerY.finished) {
                        this.mScrollerY.interpolateScroll(interpolation);
                    }
                } else {
                    // Past the duration both axes jump to their final positions. The listener
                    // gets this last update, and stop() on the next frame.
                    this.mScrollerX.finish();
                    this.mScrollerY.finish();
                }
                break;
            case 1:
                // Mode 1 advances each unfinished axis separately. An axis whose update() reports
                // the end is snapped to its final position.
                if (!this.mScrollerX.finished) {
                    if (!this.mScrollerX.update()) {
                        this.mScrollerX.finish();
                    }
                }

                if (!this.mScrollerY.finished) {
                    if (!this.mScrollerY.update()) {
                        this.mScrollerY.finish();
                    }
                }
            }

            return true;
        }
    }

    /**
     * Drops listeners on any existing system before creating a fresh one.
     */
    public void create() {
        destroy();
        this.mSpringSystem = SpringSystem.create();
    }

    /**
     * Detaches all spring-system listeners and forgets the system; start() creates a new one if
     * needed.
     */
    public void destroy() {
        if (this.mSpringSystem != null) {
            this.mSpringSystem.removeAllListeners();
            this.mSpringSystem = null;
        }
    }

    /**
     * Uses the current sFlywheel and, unlike the tuning-argument constructors, leaves the shared
     * configs as they are.
     */
    public ReboundOverScroller(Context context, Interpolator interpolator){
       this(context, interpolator, sFlywheel);
    }
    public ReboundOverScroller(Context context) {
        this(context, (Interpolator)null);
    }

    /**
     * The tuning arguments arrive in a different order from initFromContext's parameters; the
     * delegate call below passes them through in this order.
     */
    public ReboundOverScroller(Context context, double flingFriction, double velocityScale, double cubicFriction, double cubicTension, double bounceFriction, double bounceTension) {
        this(context, (Interpolator)null, sFlywheel, flingFriction, velocityScale, cubicFriction, cubicTension, bounceFriction, bounceTension);
    }

    /**
     * Only the first fling-friction pair (velocityScale, flingFriction) swaps position when passed
     * to initFromContext, and the cubic and bounce pairs swap tension and friction. The call on
     * the last line reorders all of them to match.
     */
    public ReboundOverScroller(Context context, Interpolator interpolator, boolean flywheel, double flingFriction, double velocityScale, double cubicFriction, double cubicTension, double bounceFriction, double bounceTension) {
        LogKit.d(TAG, "flywheel=" + flywheel);
        if (interpolator == null) {
            this.mInterpolator = new ViscousFluidInterpolator();
        } else {
            this.mInterpolator = interpolator;
        }

        this.mFlywheel = flywheel;
        this.mScrollerX = new SplineOverScroller(context);
        this.mScrollerY = new SplineOverScroller(context);
        // The Y axis spring is flagged as the Y spline; the X axis spring keeps the default.
        this.mScrollerY.spring.setIsSplineY(true);
        this.mContext = context;
        // Also resets the shared fling-velocity thresholds and re-enables the limit.
        loadThresholds();
        initFromContext(velocityScale, flingFriction, cubicTension, cubicFriction, bounceTension, bounceFriction);
    }

    public ReboundOverScroller(Context context, Interpolator interpolator, boolean flywheel) {
        LogKit.d("ReboundOverScroller", "flywheel=" + flywheel);
        if (interpolator == null) {
            this.mInterpolator = new ViscousFluidInterpolator();
        } else {
            this.mInterpolator = interpolator;
        }

        this.mFlywheel = flywheel;
        this.mScrollerX = new SplineOverScroller(context);
        this.mScrollerY = new SplineOverScroller(context);
        this.mScrollerY.spring.setIsSplineY(true);
        this.mContext = context;
        loadThresholds();
    }

    /**
     * A null listener is ignored, leaving any earlier listener in place.
     */
    public void addListener(ScrollerListener listener) {
        if (listener != null) {
            this.mScrollerListener = new SoftReference<>(listener);
        }
    }

    public void start(ScrollerListener listener) {
        this.addListener(listener);
        this.start();
    }

    /**
     * Reuses the current spring system or creates one, then registers a fresh callback that runs
     * one scroll step after each integration.
     */
    public void start() {
        if (this.mSpringSystem == null) {
            this.mSpringSystem = SpringSystem.create();
        }

        this.mSpringSystemListener = new SpringSystemListener() {
            @Override
            public void onBeforeIntegrate(BaseSpringSystem springSystem) {
            }

            @Override
            public void onAfterIntegrate(BaseSpringSystem springSystem) {
                // Each integration step advances both axes. The listener then gets update() while
                // they move, or stop() once both have finished.
                boolean runningSpring = ReboundOverScroller.this.computeScrollOffset();
                if (runningSpring) {
                    synchronized(ReboundOverScroller.this.lock) {
                        if (ReboundOverScroller.this.mScrollerListener != null) {
                            ScrollerListener scrollerListener = (ScrollerListener)ReboundOverScroller.this.mScrollerListener.get();
                            if (scrollerListener != null) {
                                scrollerListener.update();
                            }
                        }
                    }
                } else {
                    LogKit.d("ReboundOverScroller", "onAfterIntegrate: end");

                    synchronized(ReboundOverScroller.this.lock) {
                        if (ReboundOverScroller.this.mScrollerListener != null) {
                            ScrollerListener scrollerListener = (ScrollerListener)ReboundOverScroller.this.mScrollerListener.get();
                            if (scrollerListener != null) {
                                scrollerListener.stop();
                            }
                        }
                    }

                    // After stop() the listener and every system listener are removed, so no
                    // further callbacks arrive until start() runs again.
                    ReboundOverScroller.this.cancel();
                }

            }
        };
        this.mSpringSystem.activateSpring(this.mSpringSystemListener);
    }

    /**
     * Clears the ScrollerListener under the lock so an in-flight callback cannot use it halfway.
     * The spring system itself is kept for the next start().
     */
    public void cancel() {
        synchronized(this.lock) {
            if (this.mScrollerListener != null) {
                this.mScrollerListener.clear();
                this.mScrollerListener = null;
            }
        }

        if (this.mSpringSystem != null) {
            LogKit.d("ReboundOverScroller", "cancel and removeAllListeners");
            this.mSpringSystem.removeAllListeners();
            if (this.mSpringSystemListener != null) {
                this.mSpringSystemListener = null;
            }
        }
    }

    /**
     * Clears the fling listener on both axes.
     */
    public void removeFlingListener() {
        if (this.mScrollerX.mFlingListener != null) {
            this.mScrollerX.mFlingListener.clear();
            this.mScrollerX.mFlingListener = null;
        }

        if (this.mScrollerY.mFlingListener != null) {
            this.mScrollerY.mFlingListener.clear();
            this.mScrollerY.mFlingListener = null;
        }

    }

    /**
     * The same listener is shared by both axes and is called when a fling leaves its range. Null
     * is ignored.
     */
    public void addFlingListener(FlingListener listener) {
        if (listener != null) {
            this.mScrollerX.mFlingListener = new SoftReference<>(listener);
        }
        if (listener != null) {
            this.mScrollerY.mFlingListener = new SoftReference<>(listener);
        }
    }

    /**
     * Restores each start method's default rest speed.
     */
    public void restThresholdVelocity() {
        this.mScrollerX.mRestVelocityThreshold = -1;
        this.mScrollerY.mRestVelocityThreshold = -1;
        LogKit.d("ReboundOverScroller", "mRestVelocityThreshold = -1");
    }

    /**
     * A negative value is taken by magnitude (-30 becomes 30). A value of 0 stays 0, which the
     * start methods treat as unset because they check for > 0.
     */
    public void setRestThresholdVelocity(int threshold) {
        int mRestVelocityThreshold = threshold;
        if (threshold < 0) {
            mRestVelocityThreshold = Math.abs(threshold);
        }

        this.mScrollerX.mRestVelocityThreshold = mRestVelocityThreshold;
        this.mScrollerY.mRestVelocityThreshold = mRestVelocityThreshold;
        LogKit.d("ReboundOverScroller", "mRestVelocityThreshold = " + mRestVelocityThreshold);
    }

    public void restDisplacementThreshold() {
        this.mScrollerX.mRestDisplacementThreshold = -1;
        this.mScrollerY.mRestDisplacementThreshold = -1;
        LogKit.d("ReboundOverScroller", "mRestDisplacementThreshold = -1");
    }

    /**
     * Negative values are stored as given, so 0 or below falls back to the defaults.
     */
    public void setRestDisplacementThreshold(int threshold) {
        this.mScrollerX.mRestDisplacementThreshold = threshold;
        this.mScrollerY.mRestDisplacementThreshold = threshold;
        LogKit.d("ReboundOverScroller", "mRestDisplacementThreshold = " + threshold);
    }

    /**
     * Returns true when either axis has something to animate.
     */
    public boolean scrollingPositioning(int startX, int endX, int velocityX, int minX, int maxX, int overX, int startY, int endY, int velocityY, int minY, int maxY, int overY) {
        this.mScrollMode = 1;
        sFrameDelay = getFrameDelay();
        boolean scrollPositionX = this.mScrollerX.startScrollingPositioning(startX, endX, velocityX, minX, maxX, overX);
        boolean scrollPositionY = this.mScrollerY.startScrollingPositioning(startY, endY, velocityY, minY, maxY, overY);
        return  scrollPositionX || scrollPositionY;
    }

    /**
     * The last argument is passed on as the allowed overshoot mOver.
     */
    public boolean scrollingPositioningX(int start, int end, int velocity, int min, int max, int fling_margin_unit) {
        this.mScrollMode = 1;
        sFrameDelay = getFrameDelay();
        return this.mScrollerX.startScrollingPositioning(start, end, velocity, min, max, fling_margin_unit);
    }

    public boolean scrollingPositioningY(int start, int end, int velocity, int min, int max, int fling_margin_unit) {
        this.mScrollMode = 1;
        sFrameDelay = getFrameDelay();
        return this.mScrollerY.startScrollingPositioning(start, end, velocity, min, max, fling_margin_unit);
    }

    /**
     * Snaps a fling to item boundaries. The spline estimate gives the landing point,
     * computeDistance moves it to the nearest multiple of itemWidth, and a positioning spring runs
     * there. Example: itemWidth 100, start 0, travel 1270 gives remainder 70, then +30, so the
     * target is 1300. Travel 1230 gives 1200. An itemWidth of 0 throws ArithmeticException at the
     * modulo.
     */
    public void startScrollingPositioningX(int start, int velocity, int itemWidth, int min, int max, int fling_margin_unit) {
        sFrameDelay = getFrameDelay();
        int position = getSplineFlingDistanceX(velocity) + start;
        LogKit.d("ReboundOverScroller", "splineFlingDistanceX=" + getSplineFlingDistanceX(velocity) + ", itemWidth = " + itemWidth + ", velocity = " + velocity);
        int distance = computeDistance(position % itemWidth, itemWidth);
        int finalPosition = position + distance;
        LogKit.d("ReboundOverScroller", "finalPosition=" + finalPosition + ", distance = " + distance);
        scrollingPositioningX(start, finalPosition, velocity, min, max, fling_margin_unit);
    }

    /**
     * Same snapping as the X version, using itemHeight on the Y axis.
     */
    public void startScrollingPositioningY(int start, int velocity, int itemHeight, int min, int max, int fling_margin_unit) {
        sFrameDelay = getFrameDelay();
        int position = getSplineFlingDistanceY(velocity) + start;
        LogKit.d("ReboundOverScroller", "splineFlingDistanceY=" + getSplineFlingDistanceY(velocity));
        int finalPosition = position + computeDistance(position % itemHeight, itemHeight);
        LogKit.d("ReboundOverScroller", "finalPosition=" + finalPosition);
        scrollingPositioningY(start, finalPosition, velocity, min, max, fling_margin_unit);
    }

    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
        this.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
    }

    /**
     * Vertical-only fling. X gets a zero range and zero velocity, so its fling ends where it
     * starts.
     */
    public void fling(int startY, int velocityY, int minY, int maxY, int fling_margin_unit) {
        this.fling(0, startY, 0, velocityY, 0, 0, minY, maxY, 0, fling_margin_unit);
    }

    /**
     * Horizontal-only fling. Y gets a zero range and zero velocity.
     */
    public void flingX(int startX, int velocityX, int minX, int maxX, int fling_margin_unit) {
        this.fling(startX, 0, velocityX, 0, minX, maxX, 0, 0, fling_margin_unit, 0);
    }

    /**
     * Only when both velocities are below 750 are the axes pinned at their starts and both
     * velocities zeroed; the flings still start, but without movement. With flywheel on, a fling
     * within 700 ms of the previous one may add the previous spring's live velocity. The result is
     * capped at ±180000 when the limit is enabled.
     */
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int fling_margin_unitx, int fling_margin_unity) {
        LogKit.d("ReboundOverScroller", "fling: Vx=" + velocityX + " , Vy=" + velocityY + " , minVel=750 , sX=" + startX + " , sY=" + startY);
        if (Math.abs(velocityX) < 750 && Math.abs(velocityY) < 750) {
            this.setCurrX(startX);
            this.setCurrY(startY);
            velocityX = 0;
            velocityY = 0;
        }

        long now = System.currentTimeMillis();
        boolean mFlywheel = this.mFlywheel;
        LogKit.d("ReboundOverScroller", "mFlywheel=" + mFlywheel);
        if (mFlywheel) {
            float currentVelocityX = this.mScrollerX.springVelocity;
            float currentVelocityY = this.mScrollerY.springVelocity;
            // Wall-clock gap since the last fling. Beyond 700 ms the flywheel counts restart at 1
            // and velocities pass through unchanged.
            if (Math.abs(now - mLastFlingTime) > 700L) {
                this.mFlywheelCountX = 1;
                this.mFlywheelCountY = 1;
                LogKit.d("ReboundOverScroller", "> sMaxWheelFlingInterval mFlywheelCountX/Y = 1!");
            } else {
                velocityX = this.computeFlywheelVelocity(this.mFlywheelCountX, currentVelocityX, velocityX, "X");
                velocityY = this.computeFlywheelVelocity(this.mFlywheelCountY, currentVelocityY, velocityY, "Y");
            }
        }

        mLastFlingTime = now;

        if (THRESHOLD_FLING_VELOCITY_ENABLED && Math.abs(velocityX) > 180000) {
            // Keeps the sign and caps the magnitude. Example: -200000 becomes -180000.
            velocityX = (int)Math.signum(velocityX) * 180000;
        }

        if (THRESHOLD_FLING_VELOCITY_ENABLED && Math.abs(velocityY) > 180000) {
            velocityY = (int)Math.signum(velocityY) * 180000;
        }

        LogKit.d("ReboundOverScroller", "mFlywheelCountX=" + this.mFlywheelCountX + " ,velocityX=" + velocityX);
        LogKit.d("ReboundOverScroller", "mFlywheelCountY=" + this.mFlywheelCountY + " ,velocityY=" + velocityY);
        sFrameDelay = getFrameDelay();
        this.mScrollMode = 1;
        this.mScrollerX.startFling(startX, velocityX, minX, maxX, fling_margin_unitx);
        this.mScrollerY.startFling(startY, velocityY, minY, maxY, fling_margin_unity);

    }

    /**
     * Combines a new fling with the still-running one when both go the same way fast enough.
     * Opposite or zero signs, or either speed too low, reset count to 1 and keep velocity.
     * Example: count 7, current 3000, new 15000 gives count 8 and (15000+3000)*1.5 = 27000. Counts
     * 9 to 13 double the sum instead. Count 14 or more adds the sum without a multiplier.
     */
    public final int computeFlywheelVelocity(int count, float currentVelocity, int velocity, String axis) {
        LogKit.d("ReboundOverScroller", axis + "-> " + Math.abs(currentVelocity) + " >2300:" + (Math.abs(currentVelocity) > 2300.0F) + "-> " + Math.abs(velocity) + " >12000:" + (Math.abs(velocity) > 12000));
        if (Math.signum((float)velocity) != Math.signum(currentVelocity)) {
            LogKit.d("ReboundOverScroller", "Signum mFlywheelCount" + axis + " = 1!");
            count = 1;
        } else if (Math.abs(currentVelocity) > 2300.0F && Math.abs(velocity) > 12000) {
            count += 1;
            velocity = (int)((float)velocity + currentVelocity);
            switch(count) {
            case 8:
                velocity = (int)((float)velocity * 1.5F);
                break;
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                velocity = (int)((float)velocity * 2.0F);
                break;
            default:
                break;
            }

            LogKit.d("ReboundOverScroller", "Satisfied mFlywheelCount" + axis + " = " + count + "!");
        } else {
            LogKit.d("ReboundOverScroller", "Unsatisfied mFlywheelCount" + axis + " = 1!");
            count = 1;
        }

        // The axis string chooses the counter to store. Any string other than "X" or "Y" leaves
        // both counters unchanged.
        if (axis.equals("X")) {
            this.mFlywheelCountX = count;
        } else if (axis.equals("Y")) {
           this.mFlywheelCountY = count;
        }

        return velocity;
    }

    /**
     * Makes the duration the elapsed time plus extend and reopens both axes. Only timed scrolls
     * end by duration.
     */
    @Deprecated
    public void extendDuration(int extend) {
        this.mScrollerX.duration = (int)(AnimationUtils.currentAnimationTimeMillis() - this.mScrollerX.startTime) + extend;
        this.mScrollerX.finished = false;
        this.mScrollerY.duration = (int)(AnimationUtils.currentAnimationTimeMillis() - this.mScrollerY.startTime) + extend;
        this.mScrollerY.finished = false;
    }

    public final int getStartX() {
        return this.mScrollerX.startPosition;
    }

    public final int getStartY() {
        return this.mScrollerY.startPosition;
    }

    public final int getCurrX() {
        return this.mScrollerX.currentPosition;
    }

    public final int getCurrY() {
        return this.mScrollerY.currentPosition;
    }

    /**
     * Magnitude of the two live spring velocities. Example: 3000 and 4000 give 5000.
     */
    public float getCurrVelocity() {
        float squaredVelX = mScrollerX.springVelocity * mScrollerX.springVelocity;
        float squaredVelY = mScrollerY.springVelocity * mScrollerY.springVelocity;
        return (float)Math.sqrt(squaredVelX + squaredVelY);
    }

    public float getCurrVelocityX() {
        return this.mScrollerX.velocity;
    }

    public float getCurrVelocityY() {
        return this.mScrollerY.velocity;
    }

    /**
     * Compares velocity signs with each axis's planned travel. An axis with no planned travel
     * matches only a zero velocity on that axis.
     */
    public boolean isScrollingInDirection(float xvel, float yvel) {
        int dx = this.mScrollerX.finalPosition - this.mScrollerX.startPosition;
        int dy = this.mScrollerY.finalPosition - this.mScrollerY.startPosition;
        return !this.isFinished() && Math.signum(xvel) == Math.signum((float)dx) && Math.signum(yvel) == Math.signum((float)dy);
    }

    /**
     * Measured from the earlier of the two axis start times.
     */
    public int timePassed() {
        int time = (int)(AnimationUtils.currentAnimationTimeMillis() - Math.min(this.mScrollerX.startTime, this.mScrollerY.startTime));
        return time;
    }

    public final boolean isFinished() {
        return this.mScrollerX.finished && this.mScrollerY.finished;
    }

    /**
     * Sets the flags without moving positions, and detaches listeners in every case.
     */
    public final void forceFinished(boolean flag) {
        this.mScrollerY.finished = flag;
        this.mScrollerX.finished = flag;
        this.cancel();
    }

    /**
     * Longest of the two axis durations.
     */
    @Deprecated
    public final int getDuration() {
        return Math.max(this.mScrollerX.duration, this.mScrollerY.duration);
    }

    /**
     * Reopens the X axis with a new end. A running timed scroll then interpolates toward it.
     */
    @Deprecated
    public void setFinalX(int finalX) {
        this.mScrollerX.finalPosition = finalX;
        this.mScrollerX.finished = false;
    }

    public final int getFinalX() {
        return this.mScrollerX.finalPosition;
    }

    public final int getFinalY() {
        return this.mScrollerY.finalPosition;
    }

    /**
     * Reopens the Y axis with a new end.
     */
    @Deprecated
    public void setFinalY(int finalY) {
        this.mScrollerY.finalPosition = finalY;
        this.mScrollerY.finished = false;
    }

    /**
     * True while any running axis is in a non-fling state. Snap positioning runs in state 0 and is
     * not counted, but a timed scroll (state 4) is.
     */
    public boolean isOverScrolled() {
        return !this.mScrollerX.finished && this.mScrollerX.mState != 0 || !this.mScrollerY.finished && this.mScrollerY.mState != 0;
    }

    /**
     * Default length of 250 ms.
     */
    public void startScroll(int startX, int startY, int dx, int dy) {
        this.startScroll(startX, startY, dx, dy, 250);
    }

    /**
     * Timed scroll in mode 0. It sets state 4 on both axes so an edge notification ends it.
     * currentPosition changes only from the next computeScrollOffset.
     */
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        this.mScrollMode = 0;
        this.mScrollerX.finished = false;
        this.mScrollerX.startPosition = startX;
        this.mScrollerX.finalPosition = startX + dx;
        this.mScrollerX.startTime = AnimationUtils.currentAnimationTimeMillis();
        this.mScrollerX.duration = duration;
        this.mScrollerX.velocity = 0.0F;
        this.mScrollerX.mState = 4;
        this.mScrollerY.finished = false;
        this.mScrollerY.startPosition = startY;
        this.mScrollerY.finalPosition = startY + dy;
        this.mScrollerY.startTime = AnimationUtils.currentAnimationTimeMillis();
        this.mScrollerY.duration = duration;
        this.mScrollerY.velocity = 0.0F;
        this.mScrollerY.mState = 4;
    }

    /**
     * Refreshes the frame delay, then asks the X axis to bounce. Only an X fling in progress turns
     * into a bounce.
     */
    public void notifyHorizontalEdgeReached(int startX, int finalX, int overX) {
        sFrameDelay = getFrameDelay();
        this.mScrollerX.notifyEdgeReached(startX, finalX, overX);
    }

    public void notifyVerticalEdgeReached(int startY, int finalY, int overY) {
        sFrameDelay = getFrameDelay();
        this.mScrollerY.notifyEdgeReached(startY, finalY, overY);
    }

    /**
     * Returns true when either axis lies outside its range and has started a spring back.
     */
    public boolean springBack(int x, int y, int minX, int maxX, int minY, int maxY) {
        this.mScrollMode = 1;
        sFrameDelay = getFrameDelay();
        boolean spingbackX = this.mScrollerX.startSpringBack(x, minX, maxX);
        boolean spingbackY = this.mScrollerY.startSpringBack(y, minY, maxY);
        return  spingbackX || spingbackY ;
    }

    public boolean springBackX(int x, int minX, int maxX) {
        this.mScrollMode = 1;
        sFrameDelay = getFrameDelay();
        return this.mScrollerX.startSpringBack(x, minX, maxX);
    }

    public boolean springBackY(int y, int minY, int maxY) {
        this.mScrollMode = 1;
        sFrameDelay = getFrameDelay();
        return this.mScrollerY.startSpringBack(y, minY, maxY);
    }

    /**
     * Relay spring back from start to end with velocity, whether or not start lies outside any
     * range.
     */
    public boolean springBackToEndX(int start, int end, int velocity) {
        this.mScrollMode = 1;
        sFrameDelay = getFrameDelay();
        return this.mScrollerX.startBoundedSpringBack(start, end, velocity, 1);
    }

    public boolean springBackToEndY(int start, int end, int velocity) {
        this.mScrollMode = 1;
        sFrameDelay = getFrameDelay();
        return this.mScrollerY.startBoundedSpringBack(start, end, velocity, 1);
    }

    /**
     * Single-spring return using cubicConfig.
     */
    public boolean springBackWaterToEndX(int start, int end, int velocity) {
        this.mScrollMode = 1;
        sFrameDelay = getFrameDelay();
        return this.mScrollerX.startBoundedSpringBack(start, end, velocity, 0);
    }

    public boolean springBackWaterToEndY(int start, int end, int velocity) {
        this.mScrollMode = 1;
        sFrameDelay = getFrameDelay();
        return this.mScrollerY.startBoundedSpringBack(start, end, velocity, 0);
    }

    /**
     * Bounce-config return whose turnaround switches to bounceEndConfig.
     */
    public boolean springBackBoundToEndX(int start, int end, int velocity) {
        this.mScrollMode = 1;
        sFrameDelay = getFrameDelay();
        return this.mScrollerX.startBoundedSpringBack(start, end, velocity, 2);
    }

    public boolean springBackBoundToEndY(int start, int end, int velocity) {
        this.mScrollMode = 1;
        sFrameDelay = getFrameDelay();
        return this.mScrollerY.startBoundedSpringBack(start, end, velocity, 2);
    }

    /**
     * Zero-velocity relay spring back. startCubicSpringBack clears finished, so this always
     * returns true.
     */
    public boolean springBackToEndX(int start, int end) {
        this.mScrollMode = 1;
        sFrameDelay = getFrameDelay();
        this.mScrollerX.finished = true;
        this.mScrollerX.finalPosition = start;
        this.mScrollerX.startPosition = start;
        this.mScrollerX.velocity = 0.0F;
        this.mScrollerX.startCubicSpringBack(start, end, 0);
        return !this.mScrollerX.finished;
    }

    public boolean springBackToEndY(int start, int end) {
        this.mScrollMode = 1;
        sFrameDelay = getFrameDelay();
        this.mScrollerY.finished = true;
        this.mScrollerY.finalPosition = start;
        this.mScrollerY.startPosition = start;
        this.mScrollerY.velocity = 0.0F;
        this.mScrollerY.startCubicSpringBack(start, end, 0);
        return !this.mScrollerY.finished;
    }

    /**
     * Changes the shared fling friction in place. It is the base of linear friction and feeds
     * every later fling estimate.
     */
    public final void setFriction(float friction) {
        SplineOverScroller.flingConfig.friction = friction;
    }

    /**
     * Offset from a remainder to the nearest multiple of totalLength. Up to half a length it moves
     * back; beyond half it moves forward. Example with 100: 30 gives -30, 70 gives +30, and -70
     * gives -100 - (-70) = -30. With an odd length, 51 of 101 gives -51, since 101/2 is 50.
     */
    public int computeDistance(int position, int totalLength) {
        int range = totalLength;
        int res;
        if (Math.abs(position) > totalLength / 2) {
            res = (position < 0 ? -range : range) - position;
        } else {
            res = -position;
        }
        return res;
    }

    /**
     * Mutates the shared positioning config; the next snap positioning uses it.
     */
    public final void setScrollingPositioningConfig(float tension, float friction) {
        SpringConfig config = SplineOverScroller.scrollingPositioningConfig;
        config.tension = tension;
        config.friction = friction;
    }

    public void setRelayConfig1(double tension, double friction) {
        SplineOverScroller.relayConfig1.tension = tension;
        SplineOverScroller.relayConfig1.friction = friction;
    }

    public void setRelayConfig2(double tension, double friction) {
        SplineOverScroller.relayConfig2.tension = tension;
        SplineOverScroller.relayConfig2.friction = friction;
    }

    /**
     * Sets the first relay target fraction of the cubic spring back.
     */
    public void setRelayRatio(float ratio) {
        SplineOverScroller.relayRatio1 = ratio;
    }

    /**
     * Sets the fraction after which the cubic spring back switches to relayConfig2.
     */
    public void setRelayRatios(float ratio) {
        SplineOverScroller.relayRatio2 = ratio;
    }

    /**
     * Delegates to relayConfig1, the stiff first stage of the cubic spring back.
     */
    public final void setSpringBackPositioningConfig(float tension, float friction) {
        this.setRelayConfig1(tension, friction);
    }

    /**
     * Mutates the shared bounce config in place, unlike initBounceConfig which replaces it. The
     * log prints the values before the change.
     */
    public void setBounceConfig(double tension, double friction) {
        LogKit.d("ReboundOverScroller", "setBounceConfig: tension" + SplineOverScroller.bounceConfig.tension + " , friction=" + SplineOverScroller.bounceConfig.friction);
        SpringConfig config = SplineOverScroller.bounceConfig;
        config.tension = tension;
        config.friction = friction;
    }

    /**
     * Setting final as well keeps a later finish() from moving the axis away from x.
     */
    public void setCurrX(int x) {
        this.mScrollerX.currentPosition = x;
        this.mScrollerX.finalPosition = x;
    }

    public void setCurrY(int y) {
        this.mScrollerY.currentPosition = y;
        this.mScrollerY.finalPosition = y;
    }

    public void setInterpolator(Interpolator interpolator) {
        if (interpolator == null) {
           this.mInterpolator = new ViscousFluidInterpolator();
        } else {
            this.mInterpolator = interpolator;
        }

    }

    /** Enables or disables linear friction during fling. */
    public void setLinearFrictionEnable(boolean enabled) {
        mScrollerX.setLinearFrictionEnable(enabled);
        mScrollerY.setLinearFrictionEnable(enabled);
    }

    /**
     * Reported by the X axis spring, which holds the smooth spring-back flag.
     */
    public boolean isEnableSmoothSpringBackX() {
        return this.mScrollerX.spring.isEnableSmoothSpringBack();
    }

    public boolean isEnableSmoothSpringBackY() {
        return this.mScrollerY.spring.isEnableSmoothSpringBack();
    }

    /**
     * Sets the flag on both axis springs.
     */
    public void setEnableSmoothSpringBack(boolean enable) {
        this.mScrollerX.spring.setEnableSmoothSpringBack(enable);
        this.mScrollerY.spring.setEnableSmoothSpringBack(enable);
    }

    public void setEnableSmoothSpringBackX(boolean enable) {
        this.mScrollerX.spring.setEnableSmoothSpringBack(enable);
    }

    public void setEnableSmoothSpringBackY(boolean enable) {
        this.mScrollerY.spring.setEnableSmoothSpringBack(enable);
    }

    /**
     * State 0 covers real flings and snap positioning alike.
     */
    public boolean isFlingXState() {
        return this.mScrollerX.mState == 0;
    }

    public boolean isFlingYState() {
        return this.mScrollerY.mState == 0;
    }

    /** Returns the frame interval in milliseconds for the current display refresh rate. */
    public final int getFrameDelay() {
        // Maps the refresh rate to a rounded frame interval: 90 Hz gives 11 and 144 Hz gives 7. A
        // null context or an unlisted rate falls back to 16.
        int delay = 16;
        if (mContext == null) {
            return delay;
        } else {
            int rate = VivoUtils.getRefreshRate(mContext);
            LogKit.d(TAG,"getDeltaCurrTime rate = " + rate);
            switch(rate) {
                case 30:
                    delay = 33;
                    break;
                case 60:
                    delay = 16;
                    break;
                case 72:
                    delay = 14;
                    break;
                case 90:
                    delay = 11;
                    break;
                case 120:
                    delay = 8;
                    break;
                case 144:
                    delay = 7;
                    break;
                default:
                    delay = 16;
            }

            return delay;
        }
    }

    /**
     * Any later constructor runs loadThresholds and overwrites this value.
     */
    public void setThresholdFlingVelocity(int threshold) {
        ReboundOverScroller.THRESHOLD_FLING_VELOCITY = threshold;
    }
    /** Enables or disables the max velocity limit. */
    public void setEnableThresholdFlingVelocity(boolean enable) {
        ReboundOverScroller.THRESHOLD_FLING_VELOCITY_ENABLED = enable;
    }

    /**
     * Any later constructor runs loadThresholds and overwrites this value.
     */
    public void setThresholdFlingVelocityFlywheel(int threshold) {
        ReboundOverScroller.THRESHOLD_FLING_VELOCITY_FLYWHEEL = threshold;
    }
}
