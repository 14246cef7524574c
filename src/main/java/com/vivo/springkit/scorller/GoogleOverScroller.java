/*
 * Drives two-axis scrolling for a view: each axis is a SplineOverScroller that either interpolates
 * over a fixed duration (mode 0, set by startScroll) or steps physics forces each frame (mode 1,
 * set by the fling, spring-back and positioning calls). A caller starts a motion, then either
 * polls computeScrollOffset and reads getCurrX and getCurrY, or calls start so that a SpringSystem
 * callback polls each frame and forwards update or stop to a ScrollerListener. Within an axis, a
 * fling that leaves its range hands over to a bounce spring. A bounce that overshoots too far then
 * hands over to a spring back to the edge. Velocity caps, the flywheel flag and every SpringConfig
 * are static, so all scroller instances share them.
 */
package com.vivo.springkit.scorller;

import android.content.Context;
import android.os.SystemClock;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.vivo.springkit.google.FlingForce;
import com.vivo.springkit.google.SpringForce;
import com.vivo.springkit.rebound.BaseSpringSystem;
import com.vivo.springkit.rebound.SpringConfig;
import com.vivo.springkit.rebound.SpringSystem;
import com.vivo.springkit.rebound.SpringSystemListener;
import com.vivo.springkit.utils.LogKit;
import com.vivo.springkit.utils.VivoUtils;

import java.lang.ref.SoftReference;

public class GoogleOverScroller {
    public SpringSystem springSystem;
    public SpringSystemListener springSystemListener;
    /**
     * Held softly, so the scroller does not keep its listener alive; once the listener is
     * collected, update and stop are skipped.
     */
    public SoftReference<ScrollerListener> listener;
    /**
     * Static, so a fling on any instance changes which cap clampVelocity uses for every instance.
     * It is set when a new fling adds onto a running one in the same direction, and cleared
     * otherwise.
     */
    public static boolean sIsFlywheel = false;
    /**
     * Magnitude cap used by clampVelocity when no flywheel fling is active; loadProperties may
     * replace it from a system property.
     */
    public static int THRESHOLD_FLING_VELOCITY = 10000;
    /**
     * Larger cap used by clampVelocity while sIsFlywheel is set, since added velocities can exceed
     * the normal cap.
     */
    public static int THRESHOLD_FLING_VELOCITY_FLYWHEEL = 30000;
    public static boolean sEnableThresholdFlingVelocity = true;
    private static boolean sPropertiesLoaded = false;
    /**
     * 0 selects the duration-based branch of computeScrollOffset; 1 selects the per-frame update2
     * path on each axis.
     */
    public int mode;
    public final SplineOverScroller splineX;
    public final SplineOverScroller splineY;
    public final Interpolator interpolator;
    /**
     * When false, a new fling never adds the running velocity and sIsFlywheel is always cleared.
     */
    public final boolean useFlywheel;

    public GoogleOverScroller(Context context) {
        this(context, (Interpolator)null);
    }

    public GoogleOverScroller(Context context, Interpolator interpolator) {
        this(context, interpolator, true);
    }

    /**
     * Tuning constructor: builds with the default interpolator and flywheel on, then overwrites
     * the static spring configs for all scrollers.
     */
    public GoogleOverScroller(Context context, double friction, double velScale, double kineticFScale, double cubicTension, double springTension, double bounceFrictionspring) {
        this(context, (Interpolator)null, true, friction, velScale, kineticFScale, cubicTension, springTension, bounceFrictionspring);
    }

    public GoogleOverScroller(Context context, Interpolator interpolator, boolean flywheel) {
        // A null interpolator falls back to the viscous-fluid curve, which only the mode-0 path
        // uses.
        if (interpolator == null) {
            this.interpolator = new GoogleOverScroller.ViscousFluidInterpolator();
        } else {
            this.interpolator = interpolator;
        }

        this.useFlywheel = flywheel;
        this.splineX = new SplineOverScroller(context);
        this.splineY = new SplineOverScroller(context);
        // sPropertiesLoaded is static, so the properties load only on the first construction.
        if (!sPropertiesLoaded) {
            loadProperties();
        }
    }

    public GoogleOverScroller(Context context, Interpolator interpolator, boolean flywheel, double friction, double velScale, double kineticFScale, double cubicTension, double springTension, double bounceFrictionspring) {
        if (interpolator == null) {
            this.interpolator = new GoogleOverScroller.ViscousFluidInterpolator();
        } else {
            this.interpolator = interpolator;
        }

        this.useFlywheel = flywheel;
        this.splineX = new SplineOverScroller(context);
        this.splineY = new SplineOverScroller(context);
        if (!sPropertiesLoaded) {
            loadProperties();
        }
        // Mapping into initFromContext: kineticFScale becomes the cubic friction,
        // bounceFrictionspring the bounce tension, and springTension the bounce friction.
        this.initFromContext(velScale, friction, cubicTension, kineticFScale, bounceFrictionspring, springTension);
    }

    public static void loadProperties() {
        // Integer.valueOf throws NumberFormatException for a non-numeric property. Only the
        // first constructed scroller calls this; it resets the static sEnableThresholdFlingVelocity
        // to true for all instances, undoing an earlier setEnableThresholdFlingVelocity(false).
        THRESHOLD_FLING_VELOCITY = Integer.valueOf(VivoUtils.getPropertyString("persist.debug.threshold_fling_velocity", String.valueOf(10000)));
        LogKit.d("GoogleOverScroller", "THRESHOLD_FLING_VELOCITY=" + THRESHOLD_FLING_VELOCITY);
        THRESHOLD_FLING_VELOCITY_FLYWHEEL = Integer.valueOf(VivoUtils.getPropertyString("persist.debug.threshold_fling_velocity_flywheel", String.valueOf(30000)));
        LogKit.d("GoogleOverScroller", "THRESHOLD_FLING_VELOCITY_FLYWHEEL=" + THRESHOLD_FLING_VELOCITY_FLYWHEEL);
        sEnableThresholdFlingVelocity = true;
        sPropertiesLoaded = true;
    }

    /**
     * Replaces the shared static configs, so the change reaches every axis of every scroller. The
     * fling config gets zero tension and the given friction.
     */
    public void initFromContext(double velScale, double friction, double cubicTension, double cubicFriction, double tension, double frictionspring) {
        SplineOverScroller.velocityScale = velScale;
        SplineOverScroller.flingConfig = new SpringConfig(0.0D, friction, 0);
        SplineOverScroller.cubicConfig = new SpringConfig(cubicTension, cubicFriction, 0);
        SplineOverScroller.bounceConfig = new SpringConfig(tension, frictionspring, 0);
    }

    /**
     * Like initFromContext, this and initBounceConfig replace a static config and so affect all
     * scrollers.
     */
    public void initCubicConfig(double tension, double friction) {
        SplineOverScroller.cubicConfig = new SpringConfig(tension, friction, 0);
    }

    public void initBounceConfig(double tension, double friction) {
        SplineOverScroller.bounceConfig = new SpringConfig(tension, friction, 0);
    }

    /**
     * Both axes must be done. An axis that was never started counts as finished, because
     * SplineOverScroller starts with finished set.
     */
    public final boolean isFinished() {
        return this.splineX.finished && this.splineY.finished;
    }

    @Deprecated
    public void setFinalX(int newX) {
        // Only the target moves. In mode 0, interpolate then heads from the original start to the
        // new value over the remaining time.
        this.splineX.finalPosition = newX;
        this.splineX.finished = false;
    }

    @Deprecated
    public void setFinalY(int newY) {
        this.splineY.finalPosition = newY;
        this.splineY.finished = false;
    }

    public int getSplineFlingDistanceX(int velocity) {
        // The distance is written to the axis field splineFlingDistance and read back, so the call
        // overwrites that field.
        this.splineX.computeSplineFlingDistance(velocity);
        return this.splineX.splineFlingDistance;
    }

    public int getSplineFlingDistanceY(int velocity) {
        this.splineY.computeSplineFlingDistance(velocity);
        return this.splineY.splineFlingDistance;
    }

    /**
     * Returns false only once both axes are finished. Otherwise it advances them one step and
     * returns true, even on the step that finishes them, so callers see one last position before
     * the false.
     */
    public boolean computeScrollOffset() {
        if (this.isFinished()) {
            return false;
        } else {
            switch(this.mode) {
                case 0:
                    // Time comes only from the X axis start; startScroll sets start time and
                    // duration on both axes together, so X speaks for both.
                    long elapsedTime = AnimationUtils.currentAnimationTimeMillis() - this.splineX.startTime;
                    int duration = this.splineX.duration;
                    if (elapsedTime < (long)duration) {
                        // Example: 125 ms into a 250 ms scroll gives q = 0.5 before the
                        // interpolator reshapes it.
                        float q = (float)elapsedTime / (float)duration;
                        q = this.interpolator.getInterpolation(q);
                        if (!this.splineX.finished) {
                            this.splineX.interpolate(q);
                        }

                        if (!this.splineY.finished) {
                            this.splineY.interpolate(q);
                        }
                        break;
                    } else {
                        // There is no break after the reset, so control falls into case 1. Both
                        // axes are finished by then, so that block does nothing and true is
                        // returned.
                        this.abortAnimation();
                    }
                case 1:
                    if (!this.splineX.finished) {
                        // update2 returns false when the axis motion has ended; reset then snaps
                        // the position to finalPosition and marks the axis finished.
                        boolean stillGoing = this.splineX.update2();
                        if (!stillGoing) {
                            this.splineX.reset();
                        }
                    }

                    if (!this.splineY.finished) {
                        boolean stillGoing = this.splineY.update2();
                        if (!stillGoing) {
                            this.splineY.reset();
                        }
                    }
            }

            return true;
        }
    }

    public boolean isScrollingInDirection(float xvel, float yvel) {
        // Direction is judged from the planned displacement, not the live velocity. Example: a
        // scroll from 100 to 400 with xvel 500 matches on X because both signs are positive; Y
        // must match as well.
        int dx = this.splineX.finalPosition - this.splineX.startPosition;
        int dy = this.splineY.finalPosition - this.splineY.startPosition;
        return !this.isFinished() && Math.signum(xvel) == Math.signum((float)dx) && Math.signum(yvel) == Math.signum((float)dy);
    }

    public boolean isOverScrolled() {
        // True when either unfinished axis is in any state other than 0, which covers spring back,
        // bounce and duration-based motion.
        return !this.splineX.finished && this.splineX.state != 0 || !this.splineY.finished && this.splineY.state != 0;
    }

    public void abortAnimation() {
        // Both axes jump to their final positions before cancel detaches listeners. When reached
        // from computeScrollOffset inside the frame callback, the listener has already been
        // dropped, so that frame delivers neither update nor stop.
        this.splineX.reset();
        this.splineY.reset();
        this.cancel();
    }

    public final int getCurrX() {
        return this.splineX.currentPosition;
    }

    public final int getCurrY() {
        return this.splineY.currentPosition;
    }

    public float getCurrVelocityY() {
        // Reads the velocity field, which update2 keeps equal to currentVelocity; startScroll sets
        // it to zero.
        return this.splineY.velocity;
    }

    public float getCurrVelocity() {
        // Speed is the length of the two axis velocities; for example, 300 and 400 give 500.
        float velocity = (float)Math.sqrt((double)(this.splineX.currentVelocity * this.splineX.currentVelocity + this.splineY.currentVelocity * this.splineY.currentVelocity));
        return velocity;
    }

    public final int getStartX() {
        return this.splineX.startPosition;
    }

    public final int getStartY() {
        return this.splineY.startPosition;
    }

    public final int getFinalX() {
        return this.splineX.finalPosition;
    }

    public final int getFinalY() {
        return this.splineY.finalPosition;
    }

    @Deprecated
    public final int getDuration() {
        // The physics paths leave duration at 0, so this value means something only after
        // startScroll or extendDuration.
        return Math.max(this.splineX.duration, this.splineY.duration);
    }

    @Deprecated
    public void extendDuration(int extend) {
        // Each axis gets the time already passed plus extend, so it ends extend ms from now. For
        // example, 300 ms passed and extend 200 make the duration 500.
        int passed = (int)(AnimationUtils.currentAnimationTimeMillis() - this.splineX.startTime);
        this.splineX.duration = passed + extend;
        this.splineX.finished = false;
        int yPassed = (int)(AnimationUtils.currentAnimationTimeMillis() - this.splineY.startTime);
        this.splineY.duration = yPassed + extend;
        this.splineY.finished = false;
    }

    public boolean springBack(int startX, int startY, int minX, int maxX, int minY, int maxY) {
        // mode is switched even when neither axis needs to move and false is returned.
        this.mode = 1;
        boolean spingingBackX = this.splineX.springBack2(startX, minX, maxX);
        boolean spingingBackY = this.splineY.springBack2(startY, minY, maxY);
        // Both axes are always evaluated, because both calls run before the ||.
        return spingingBackX || spingingBackY;
    }

    /**
     * The single-axis forms still switch the whole scroller to mode 1; the other axis keeps its
     * state.
     */
    public boolean springBackX(int startX, int minX, int maxX) {
        this.mode = 1;
        return this.splineX.springBack2(startX, minX, maxX);
    }

    public boolean springBackY(int startY, int minY, int maxY) {
        this.mode = 1;
        return this.splineY.springBack2(startY, minY, maxY);
    }

    public void startScroll(int startX, int startY, int dx, int dy) {
        // Defaults to 250 ms.
        this.startScroll(startX, startY, dx, dy, 250);
    }

    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Sets state 4 on both axes, so notifyEdgeReached and update2 treat them as
        // duration-based. velocity is zeroed, but currentVelocity is left as it was.
        this.mode = 0;
        this.splineX.finished = false;
        this.splineX.startPosition = startX;
        this.splineX.finalPosition = startX + dx;
        this.splineX.startTime = AnimationUtils.currentAnimationTimeMillis();
        this.splineX.duration = duration;
        this.splineX.velocity = 0.0F;
        this.splineX.state = 4;
        this.splineY.finished = false;
        this.splineY.startPosition = startY;
        this.splineY.finalPosition = startY + dy;
        this.splineY.startTime = AnimationUtils.currentAnimationTimeMillis();
        this.splineY.duration = duration;
        this.splineY.velocity = 0.0F;
        this.splineY.state = 4;
    }

    public final void forceFinished(boolean finished) {
        // Only the finished flags change; positions stay where they are, unlike abortAnimation.
        // Even forceFinished(false) detaches listeners.
        this.splineX.finished = this.splineY.finished = finished;
        this.cancel();
    }

    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
        // No overfling distance on either axis.
        this.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
    }

    public void fling(int x, int y, int velocityX, int velocityY, int overflingXMin, int overflingXMax, int overflingYMin, int overflingYMax, int minRange, int maxRange) {
        // The flag is cleared unless this scroller uses the flywheel and is still moving; the next
        // block may then set it.
        if (!this.useFlywheel || this.isFinished()) {
            sIsFlywheel = false;
        }

        if (this.useFlywheel && !this.isFinished()) {
            // Both axes must keep their sign for the velocities to add, and Math.signum of zero is
            // zero, so zero only matches zero. Example: X moving at 8000 plus a new fling of 9000
            // gives 17000, which clampVelocity checks against the flywheel cap (30000 by default)
            // rather than 10000.
            if (Math.signum((float)velocityX) == Math.signum(this.splineX.currentVelocity)) {
                if (Math.signum((float)velocityY) == Math.signum(this.splineY.currentVelocity)) {
                    velocityX = (int)((float)velocityX + this.splineX.currentVelocity);
                    velocityY = (int)((float)velocityY + this.splineY.currentVelocity);
                    sIsFlywheel = true;
                } else {
                    sIsFlywheel = false;
                }
            } else {
                sIsFlywheel = false;
            }
        }

        LogKit.d("GoogleOverScroller", "sIsFlywheel=" + sIsFlywheel);
        this.mode = 1;
        // minRange becomes the X overfling distance and maxRange the Y one.
        this.splineX.startFling(x, velocityX, overflingXMin, overflingXMax, minRange);
        this.splineY.startFling(y, velocityY, overflingYMin, overflingYMax, maxRange);
    }

    public void flingX(int startX, int velocityX, int minX, int maxX, int overX) {
        // Only the X axis is checked and driven; Y keeps whatever it was doing.
        if (this.useFlywheel && !this.isFinished()) {
            if (Math.signum((float)velocityX) == Math.signum(this.splineX.currentVelocity)) {
                // The velocities add here and sIsFlywheel is raised, so clamping uses the
                // flywheel threshold.
                velocityX = (int)((float)velocityX + this.splineX.currentVelocity);
                sIsFlywheel = true;
            } else {
                sIsFlywheel = false;
            }
        } else {
            sIsFlywheel = false;
        }

        this.mode = 1;
        this.splineX.startFling(startX, velocityX, minX, maxX, overX);
    }

    /**
     * The listener is stored before the spring system starts calling back.
     */
    public void start(ScrollerListener listener) {
        this.addListener(listener);
        this.start();
    }

    public void start() {
        // The spring system survives cancel and is reused; only destroy drops it.
        if (this.springSystem == null) {
            this.springSystem = SpringSystem.create();
        }

        // A new callback object is made on each start; only onAfterIntegrate does any work.
        this.springSystemListener = new SpringSystemListener() {
            @Override
            public void onBeforeIntegrate(BaseSpringSystem springSystem) {
            }

            @Override
            public void onAfterIntegrate(BaseSpringSystem springSystem) {
                // Each integration step of the spring system advances this scroller one step. The
                // first false reports stop, and cancel then removes the spring system's listeners,
                // which ends the callbacks.
                if (GoogleOverScroller.this.computeScrollOffset()) {
                    if (GoogleOverScroller.this.listener != null && GoogleOverScroller.this.listener.get() != null) {
                        ((ScrollerListener)GoogleOverScroller.this.listener.get()).update();
                    }
                } else {
                    if (GoogleOverScroller.this.listener != null && GoogleOverScroller.this.listener.get() != null) {
                        ((ScrollerListener)GoogleOverScroller.this.listener.get()).stop();
                    }

                    GoogleOverScroller.this.cancel();
                }

            }
        };
        this.springSystem.activateSpring(this.springSystemListener);
    }

    public void addFlingListener(FlingListener listener) {
        if (listener != null) {
            // Both axes share one softly held listener; update2 calls its continueToSpringBack
            // when a fling crosses an edge.
            this.splineX.flingListener = new SoftReference<>(listener);
            this.splineY.flingListener = new SoftReference<>(listener);
        }
    }

    public void removeFlingListener() {
        if (this.splineX.flingListener != null) {
            this.splineX.flingListener.clear();
            this.splineX.flingListener = null;
        }

        if (this.splineY.flingListener != null) {
            this.splineY.flingListener.clear();
            this.splineY.flingListener = null;
        }
    }

    public void addListener(ScrollerListener listener) {
        // A null listener leaves any earlier one in place.
        if (listener != null) {
            this.listener = new SoftReference<>(listener);
        }

    }

    /**
     * Drops the scroller listener and asks the spring system to remove all its listeners, without
     * touching axis state.
     */
    public void cancel() {
        if (this.listener != null) {
            this.listener.clear();
            this.listener = null;
        }

        if (this.springSystem != null) {
            LogKit.d("GoogleOverScroller", "cancel and removeAllListeners");
            this.springSystem.removeAllListeners();
            if (this.springSystemListener != null) {
                this.springSystemListener = null;
            }
        }

    }

    /**
     * The axis is first marked finished, then startSpringBack clears finished, so this always
     * returns true, even when start equals end.
     */
    public boolean springBackToEndX(int start, int end) {
        this.mode = 1;
        this.splineX.finished = true;
        this.splineX.finalPosition = start;
        this.splineX.startPosition = start;
        this.splineX.velocity = 0.0F;
        this.splineX.duration = 0;
        this.splineX.startSpringBack(start, end, 0);
        return !this.splineX.finished;
    }

    /**
     * Same as the two-argument form, but the initial velocity is clamped and, for the spring,
     * scaled by velocityScale.
     */
    public boolean springBackToEndX(int start, int end, int initialVel) {
        this.mode = 1;
        this.splineX.finished = true;
        this.splineX.finalPosition = start;
        this.splineX.startPosition = start;
        this.splineX.velocity = (float)initialVel;
        this.splineX.duration = 0;
        this.splineX.startSpringBack(start, end, initialVel);
        return !this.splineX.finished;
    }

    public boolean springBackToEndY(int start, int end) {
        this.mode = 1;
        this.splineY.finished = true;
        this.splineY.finalPosition = start;
        this.splineY.startPosition = start;
        this.splineY.velocity = 0.0F;
        this.splineY.duration = 0;
        this.splineY.startSpringBack(start, end, 0);
        return !this.splineY.finished;
    }

    public boolean springBackToEndY(int start, int end, int initialVel) {
        this.mode = 1;
        this.splineY.finished = true;
        this.splineY.finalPosition = start;
        this.splineY.startPosition = start;
        this.splineY.velocity = (float)initialVel;
        this.splineY.duration = 0;
        this.splineY.startSpringBack(start, end, initialVel);
        return !this.splineY.finished;
    }

    /**
     * Y-only counterpart of flingX, despite the unqualified name.
     */
    public void fling(int startY, int velocityY, int minY, int maxY, int overY) {
        if (this.useFlywheel && !this.isFinished()) {
            if (Math.signum((float)velocityY) == Math.signum(this.splineY.currentVelocity)) {
                velocityY = (int)((float)velocityY + this.splineY.currentVelocity);
                sIsFlywheel = true;
            } else {
                sIsFlywheel = false;
            }
        } else {
            sIsFlywheel = false;
        }

        LogKit.d("GoogleOverScroller", "sIsFlywheel=" + sIsFlywheel);
        this.mode = 1;
        this.splineY.startFling(startY, velocityY, minY, maxY, overY);
    }

    /**
     * Passes through to the axis, which acts only in fling or duration-based state.
     */
    public void notifyHorizontalEdgeReached(int startX, int finalX, int overX) {
        this.splineX.notifyEdgeReached(startX, finalX, overX);
    }

    public void notifyVerticalEdgeReached(int startY, int finalY, int overY) {
        this.splineY.notifyEdgeReached(startY, finalY, overY);
    }

    /**
     * State 0 is also set by startScrollingPositioning, so true does not prove that a fling is
     * running.
     */
    public boolean isFlingXState() {
        return this.splineX.state == 0;
    }

    public boolean isFlingYState() {
        return this.splineY.state == 0;
    }

    public void setCurrY(int y) {
        // Moving both the current and final position keeps reset from jumping back to an older
        // target.
        this.splineY.currentPosition = y;
        this.splineY.finalPosition = y;
    }

    public boolean scrollingPositioningX(int start, int oldEnd, int velocity, int min, int maxRangeX, int overX) {
        this.mode = 1;
        return this.splineX.startScrollingPositioning(start, oldEnd, velocity, min, maxRangeX, overX);
    }

    public boolean scrollingPositioningY(int start, int oldEnd, int velocity, int min, int maxRangeY, int overY) {
        this.mode = 1;
        return this.splineY.startScrollingPositioning(start, oldEnd, velocity, min, maxRangeY, overY);
    }

    /**
     * Both axes run before the ||, so each gets started.
     */
    public boolean scrollingPositioning(int startX, int oldEndX, int velocityX, int minX, int maxRangeX, int overX, int startY, int oldEndY, int velocityY, int minY, int maxRangeY, int overY) {
        this.mode = 1;
        boolean scrollingPositioningX = this.splineX.startScrollingPositioning(startX, oldEndX, velocityX, minX, maxRangeX, overX);
        boolean scrollingPositioningY = this.splineY.startScrollingPositioning(startY, oldEndY, velocityY, minY, maxRangeY, overY);
        return scrollingPositioningX || scrollingPositioningY;
    }

    public void startScrollingPositioningX(int startX, int velocityX, int positionInterval, int minX, int maxX, int overX) {
        // The target is start plus the predicted fling distance, then snapped to the nearest
        // multiple of positionInterval by computeDistance. The logging line recomputes the same
        // distance.
        int finalValue = this.getSplineFlingDistanceX(velocityX) + startX;
        LogKit.d("GoogleOverScroller", "splineFlingDistanceX=" + this.getSplineFlingDistanceX(velocityX));
        // Java % keeps the sign of the dividend, so negative targets give negative offsets; a
        // positionInterval of 0 throws ArithmeticException.
        int offset = finalValue % positionInterval;
        int distance = this.computeDistance(offset, positionInterval);
        finalValue += distance;
        this.scrollingPositioningX(startX, finalValue, velocityX, minX, maxX, overX);
    }

    public void startScrollingPositioningY(int startY, int velocityY, int positionInterval, int minY, int maxY, int overY) {
        int finalValue = this.getSplineFlingDistanceY(velocityY) + startY;
        LogKit.d("GoogleOverScroller", "splineFlingDistanceY=" + this.getSplineFlingDistanceY(velocityY));
        int offset = finalValue % positionInterval;
        int distance = this.computeDistance(offset, positionInterval);
        finalValue += distance;
        this.scrollingPositioningY(startY, finalValue, velocityY, minY, maxY, overY);
    }

    /**
     * Returns the shift to the nearest multiple, rounding ties toward zero. With interval 100:
     * offset 34 gives -34 (1234 to 1200); 78 gives 22 (1278 to 1300); -78 gives -22 (-1278 to
     * -1300); 50 gives -50 (1250 to 1200).
     */
    public int computeDistance(int offset, int positionInterval) {
        int distance = -offset;
        int halfInterval = positionInterval / 2;
        if (Math.abs(offset) > halfInterval) {
            distance = (offset > 0 ? positionInterval : -positionInterval) - offset;
        }

        return distance;
    }

    /**
     * Unlike cancel, this drops the spring system itself; a later start or create makes a new one.
     */
    public void destroy() {
        if (this.springSystem != null) {
            this.springSystem.removeAllListeners();
            this.springSystem = null;
        }

    }

    public void create() {
        this.destroy();
        this.springSystem = SpringSystem.create();
    }

    public int timePassed() {
        // Measured from the earlier axis start time. Physics steps move startTime forward each
        // frame, so after a fling this is the time since the last step.
        return (int)(AnimationUtils.currentAnimationTimeMillis() - Math.min(this.splineX.startTime, this.splineY.startTime));
    }

    public final void setFriction(float friction) {
        // Mutates the shared flingConfig object in place, so every scroller's later flings use it
        // until initFromContext replaces the object.
        SplineOverScroller.flingConfig.damping = friction;
    }

    public final void setScrollingPositioningConfig(float tension, float friction) {
        // scrollingPositioningConfig is final, but its fields are not, so this changes it for all
        // scrollers.
        SplineOverScroller.scrollingPositioningConfig.tension = (double)tension;
        SplineOverScroller.scrollingPositioningConfig.friction = (double)friction;
    }

    public final void setSplineFlingDistanceFriction(float friction) {
        // Per scroller, unlike the static configs; it only feeds computeSplineFlingDistance.
        this.splineX.scrollFriction = friction;
        this.splineY.scrollFriction = friction;
    }

    public void setThresholdFlingVelocity(int thresholdFlingVelocity) {
        // Static, so every instance's clamp changes. A value set before the first scroller is
        // built is overwritten by loadProperties.
        THRESHOLD_FLING_VELOCITY = thresholdFlingVelocity;
    }

    public void setThresholdFlingVelocityFlywheel(int thresholdFlingVelocityFlywheel) {
        THRESHOLD_FLING_VELOCITY_FLYWHEEL = thresholdFlingVelocityFlywheel;
    }

    public void setEnableThresholdFlingVelocity(boolean enable) {
        sEnableThresholdFlingVelocity = enable;
    }

    /**
     * One axis of motion: state 0 steps a friction-only fling force, states 1 and 3 step a spring
     * toward finalPosition, and state 4 interpolates over a duration. update2 is the per-frame
     * step, and reset ends the motion.
     */
    public static class SplineOverScroller {
        /**
         * Multiplies velocities handed to the forces. startFling scales before storing
         * currentVelocity, whereas startSpringBack and startScrollingPositioning scale only what
         * the spring receives.
         */
        public static double velocityScale = 1.0D;
        public static SpringConfig cubicConfig;
        public static SpringConfig bounceConfig;
        public static SpringConfig flingConfig;
        public static final SpringConfig scrollingPositioningConfig;
        /**
         * 0 fling (also positioning), 1 spring back, 3 bounce after an edge, 4 duration-based from
         * startScroll.
         */
        public int state;
        public int currentPosition;
        public int startPosition;
        public float velocity;
        public int duration;
        public int overflingMin;
        public int overflingMax;
        /**
         * How far past overflingMin or overflingMax a bounce may travel before update2 cuts it
         * off.
         */
        public int overDistance;
        /**
         * Set by each start method. In every state but 4, update2 moves it to the current time
         * after each step, so force advances are per-frame deltas.
         */
        public long startTime;
        public int splineFlingDistance;
        /**
         * Derived from screen density; it scales computeSplineFlingDistance.
         */
        public final float physicalCoefficient;
        public float scrollFriction;
        public SoftReference<FlingListener> flingListener;
        public int finalPosition;
        /**
         * Signed velocity read back from the active force at each step; the flywheel logic adds it
         * to a new fling.
         */
        public float currentVelocity;
        public static final float decelerationExponent;
        public boolean finished;
        public final SpringForce springForce;
        public final FlingForce flingForce;
        public final DecelerateInterpolator decelerateInterpolator;

        public SplineOverScroller(Context context) {
            // Per-axis friction used only for distance prediction, starting from the platform
            // default.
            this.scrollFriction = ViewConfiguration.getScrollFriction();
            this.state = 0;
            // Until a fling sets bounds, the range runs from 0 to Integer.MAX_VALUE.
            this.overflingMax = Integer.MAX_VALUE;
            this.overflingMin = 0;
            this.decelerateInterpolator = new DecelerateInterpolator();
            this.springForce = new SpringForce();
            // Initial force settings; each start method then passes its own SpringConfig.
            this.springForce.setDampingRatio(0.2F);
            this.springForce.setStiffness(200.0F);
            this.flingForce = new FlingForce();
            this.flingForce.setFrictionScalar(0.2F);
            // A new axis is idle, so isFinished is true before any motion.
            this.finished = true;
            float ppi = context.getResources().getDisplayMetrics().density * 160.0F;
            this.physicalCoefficient = ppi * 386.0878F * 0.84F;
        }

        public final void startSpringBack(int start, int end, int velocity) {
            LogKit.d("GoogleOverScroller", "start spring back");
            // Clamping reads the static sIsFlywheel, so the result depends on the last fling made
            // by any scroller.
            velocity = clampVelocity(velocity);
            this.finished = false;
            this.currentVelocity = (float)velocity;
            this.velocity = this.currentVelocity;
            this.state = 1;
            this.startPosition = start;
            this.currentPosition = start;
            this.finalPosition = end;
            // Fixed at 100 whatever the caller's range.
            this.overDistance = 100;
            this.startTime = SystemClock.uptimeMillis();
            SpringConfig cubicConfig = SplineOverScroller.cubicConfig;
            this.springForce.setSpringConfig(cubicConfig);
            this.springForce.setCurrentValue((float)start);
            // The int cast truncates the scaled velocity; for example, 1235 × 0.5 becomes 617.
            this.springForce.setVelocity((float)((int)((double)velocity * velocityScale)));
            this.springForce.setFinalPosition((float)end);
            this.springForce.setVelocityThreshold(5.0F);
            this.springForce.setValueThreshold(0.9F);
        }

        public final boolean springBack2(int start, int min, int max) {
            // Preset as finished at start with no velocity; only an out-of-range start restarts
            // motion, so the return is true exactly when a spring back began. Example: start -40
            // with range 0 to 500 springs to 0, while start 200 stays finished and returns false.
            this.finished = true;
            this.finalPosition = start;
            this.startPosition = start;
            this.velocity = 0.0F;
            this.duration = 0;
            if (start < min) {
                this.startSpringBack(start, min, 0);
            } else if (start > max) {
                this.startSpringBack(start, max, 0);
            }

            return !this.finished;
        }

        public final void startFling(int start, int velocity, int min, int max, int over) {
            LogKit.d("GoogleOverScroller", "start fling velocity=" + velocity);
            velocity = clampVelocity(velocity);
            // Clamp first, then scale, so the cap applies to the unscaled value; for example, a
            // 10000 cap with velocityScale 1.5 can give 15000.
            velocity = (int)((double)velocity * velocityScale);
            this.overDistance = over;
            this.finished = false;
            this.currentVelocity = (float)velocity;
            this.velocity = this.currentVelocity;
            this.duration = 0;
            this.startPosition = start;
            this.currentPosition = start;
            // The range includes both bounds, and a zero velocity picks max as the provisional
            // target.
            if (start <= max && start >= min) {
                this.overflingMax = max;
                this.overflingMin = min;
                this.state = 0;
                // Provisional target: the bound the velocity heads for. update2 replaces it with
                // the resting position once the fling force reaches equilibrium.
                this.finalPosition = velocity < 0 ? min : max;
                this.startTime = SystemClock.uptimeMillis();
                this.flingForce.setCurrentValue((float)start);
                this.flingForce.setVelocity(this.currentVelocity);
                this.flingForce.setSpringConfig(flingConfig);
                this.flingForce.setRestSpeedThreshold(5.0F);
                return;
            }

            // Started outside the range: spring back to the nearest edge instead of flinging
            int cancelPos = start > max ? max : min;
            // The already scaled velocity is passed on, and startSpringBack clamps it and scales
            // it again for the spring.
            this.startSpringBack(start, cancelPos, velocity);
        }

        public final void computeSplineFlingDistance(int velocity) {
            double distance = 0.0D;
            // Clamped first, so with the cap enabled the predicted distance never exceeds the
            // distance for the cap.
            int validVelocity = clampVelocity(velocity);
            if (validVelocity != 0) {
                // Distance grows as a power of the clamped speed: the log of the speed ratio is
                // multiplied by decelerationExponent/(decelerationExponent-1), exponentiated, and
                // multiplied back by scrollFriction × physicalCoefficient.
                double splinePosition = Math.log((double)(0.35F * (float)Math.abs(validVelocity) / (this.scrollFriction * this.physicalCoefficient)));
                double scrollEndPosition = (double)decelerationExponent - 1.0D;
                distance = this.scrollFriction * this.physicalCoefficient * Math.exp((double)decelerationExponent / scrollEndPosition * splinePosition);
            }

            // The sign follows the velocity and the cast truncates toward zero; zero velocity
            // gives 0.
            this.splineFlingDistance = (int)(distance * (double)Math.signum((float)validVelocity));
        }

        public final void notifyEdgeReached(int start, int end, int overDistance) {
            LogKit.d("GoogleOverScroller", "start notify edge reached");
            // Only a fling turns into a bounce. The bounce spring keeps the fling's current
            // velocity, unclamped and unscaled, and starts at start and settles at end.
            if (this.state == 0) {
                this.overDistance = overDistance;
                float velocity = this.currentVelocity;
                SpringConfig bounceConfig = SplineOverScroller.bounceConfig;
                this.springForce.setSpringConfig(bounceConfig);
                this.state = 3;
                this.startPosition = start;
                this.startTime = SystemClock.uptimeMillis();
                this.springForce.setCurrentValue((float)start);
                this.springForce.setVelocity(velocity);
                this.springForce.setFinalPosition((float)end);
                this.finalPosition = end;
                this.springForce.setVelocityThreshold(5.0F);
                this.springForce.setValueThreshold(0.9F);
                LogKit.d("GoogleOverScroller", "velocity=" + velocity + ", start=" + start + ", end=" + end + ", ");
            } else if (this.state == 4) {
                this.currentPosition = 0;
                this.finalPosition = 0;
                this.finished = true;
            }

        }

        public final boolean startScrollingPositioning(int start, int oldEnd, int velocity, int min, int maxRange, int over) {
            LogKit.d("GoogleOverScroller", "start scrolling positioning");
            this.overDistance = over;
            this.finished = false;
            velocity = clampVelocity(velocity);
            this.currentVelocity = (float)velocity;
            this.velocity = this.currentVelocity;
            this.duration = 0;
            this.startPosition = start;
            this.currentPosition = start;
            this.finalPosition = oldEnd;
            // Outside the range, the axis springs back to the nearest bound instead, as in
            // startFling.
            if (start <= maxRange && start >= min) {
                this.overflingMax = maxRange;
                this.overflingMin = min;
                // State 0 is shared with fling, so update2 and isFlingXState treat this motion
                // like a fling.
                this.state = 0;
                this.startTime = SystemClock.uptimeMillis();
                SpringConfig config = scrollingPositioningConfig;
                this.springForce.setSpringConfig(config);
                this.springForce.setCurrentValue((float)start);
                this.springForce.setVelocity((float)((int)((double)velocity * velocityScale)));
                this.springForce.setFinalPosition((float)oldEnd);
                this.springForce.setVelocityThreshold(5.0F);
                this.springForce.setValueThreshold(0.9F);
                return !this.finished;
            }

            int cancelPos = start > maxRange ? maxRange : min;
            this.startSpringBack(start, cancelPos, velocity);
            return !this.finished;
        }

        public final void interpolate(float q) {
            // Linear blend from start to final by q; for example, start 100, final 400 and q 0.5
            // give 250. A q outside 0 to 1 extrapolates.
            this.currentPosition = this.startPosition + Math.round(q * (float)(this.finalPosition - this.startPosition));
        }

        public final void reset() {
            // Position snaps to the target and both forces are stopped.
            this.currentPosition = this.finalPosition;
            this.finished = true;
            this.springForce.setAtRest();
            this.flingForce.setAtRest();
        }

        public final boolean update2() {
            // Uses uptime, the clock the physics start methods set; startScroll sets startTime
            // from AnimationUtils instead.
            long time = SystemClock.uptimeMillis();
            if (this.state == 4) {
                long timePassed = time - this.startTime;
                // State 4 uses duration and a decelerate curve rather than the forces; at the end
                // it resets to finalPosition and returns false.
                if (timePassed < (long)this.duration) {
                    float q = (float)timePassed / (float)this.duration;
                    q = this.decelerateInterpolator.getInterpolation(q);
                    if (!this.finished) {
                        this.interpolate(q);
                    }

                    return true;
                } else {
                    this.reset();
                    return false;
                }
            } else {
                // Every non-fling state steps the spring; only state 0 steps the fling force.
                if (this.state != 0) {
                    this.springForce.advance(time - this.startTime);
                    this.currentVelocity = this.springForce.getVelocity();
                    this.velocity = this.currentVelocity;
                } else {
                    this.flingForce.advance(time - this.startTime);
                    this.currentVelocity = this.flingForce.getVelocity();
                    this.velocity = this.currentVelocity;
                }

                this.startTime = time;
                switch(this.state) {
                    case 0:
                        this.currentPosition = Math.round(this.flingForce.getCurrentValue());
                        // The axis stays in fling while inside the bounds, or above max with zero
                        // velocity; the resting position becomes finalPosition once the fling
                        // force settles.
                        if (this.state != 0 || this.currentPosition >= this.overflingMin && (this.currentPosition <= this.overflingMax || this.velocity == 0.0F)) {
                            if (this.flingForce.isAtEquilibrium()) {
                                this.finalPosition = this.currentPosition;
                            }
                        } else {
                            // Flung past an edge: hand over to a bounce spring
                            LogKit.d("GoogleOverScroller", "over fling need to spring back");
                            if (this.flingListener != null && this.flingListener.get() != null) {
                                ((FlingListener)this.flingListener.get()).continueToSpringBack();
                            }

                            LogKit.d("GoogleOverScroller", "mOverflingMinRange=" + this.overflingMin + " , mOverflingMaxRange=" + this.overflingMax + " , mCurrentPosition=" + this.currentPosition + " , mOver=" + this.overDistance);
                            // The overshoot is cut to overDistance past the edge; for example, max
                            // 1000, over 100 and position 1150 start the bounce at 1100, heading
                            // back to 1000.
                            int realOverflingMax = this.overflingMax + this.overDistance;
                            int notifyEdge;
                            if (this.currentPosition < this.overflingMin) {
                                if (this.currentPosition < this.overflingMin - this.overDistance) {
                                    notifyEdge = this.overflingMin - this.overDistance;
                                } else {
                                    notifyEdge = this.currentPosition;
                                }

                                this.notifyEdgeReached(notifyEdge, this.overflingMin, this.overDistance);
                            }

                            if (this.currentPosition > this.overflingMax) {
                                if (this.currentPosition > realOverflingMax) {
                                    notifyEdge = realOverflingMax;
                                } else {
                                    notifyEdge = this.currentPosition;
                                }

                                this.notifyEdgeReached(notifyEdge, this.overflingMax, this.overDistance);
                            }

                            // After notifyEdgeReached, finalPosition is the edge, so this frame
                            // reports the edge itself; from the next step, state 3 drives the
                            // spring.
                            this.currentPosition = this.finalPosition;
                            return !this.flingForce.isAtEquilibrium();
                        }

                        return !this.flingForce.isAtEquilibrium();
                    case 1:
                        // Spring back: the step that reaches equilibrium returns false, and the 0
                        // written here is replaced by finalPosition when computeScrollOffset calls
                        // reset.
                        this.currentPosition = Math.round(this.springForce.getCurrentValue());
                        if (this.springForce.isAtEquilibrium()) {
                            LogKit.d("GoogleOverScroller", "case CUBIC : spring is reset");
                            this.currentPosition = 0;
                            if (!this.springForce.isAtEquilibrium()) {
                                this.springForce.setAtRest();
                            }

                            return false;
                        }

                        return true;
                    case 3:
                        this.currentPosition = Math.round(this.springForce.getCurrentValue());
                        // A bounce that travels beyond overDistance past an edge is stopped and
                        // turned into a spring back from exactly overDistance past that edge; for
                        // example, min 0, over 100 and position -130 restart from -100 toward 0 in
                        // state 1.
                        if (this.currentPosition > this.overflingMax + this.overDistance || this.currentPosition < this.overflingMin - this.overDistance) {
                            LogKit.d("GoogleOverScroller", "case BOUNCE : current position is too over");
                            if (!this.springForce.isAtEquilibrium()) {
                                this.springForce.setAtRest();
                            }

                            if (this.currentPosition < this.overflingMin) {
                                this.currentPosition = this.overflingMin - this.overDistance;
                                this.springBack2(this.currentPosition, this.overflingMin, this.overflingMax);
                            } else if (this.currentPosition > this.overflingMax) {
                                this.currentPosition = this.overflingMax + this.overDistance;
                                this.springBack2(this.currentPosition, this.overflingMin, this.overflingMax);
                            }
                        }

                        // As in state 1, equilibrium ends the axis, and the caller's reset
                        // restores finalPosition.
                        if (this.springForce.isAtEquilibrium()) {
                            LogKit.d("GoogleOverScroller", "case BOUNCE : spring is reset");
                            this.currentPosition = 0;
                            if (!this.springForce.isAtEquilibrium()) {
                                this.springForce.setAtRest();
                            }

                            return false;
                        }

                        return true;
                    default:
                        return true;
                }
            }
        }

        /**
         * Caps the magnitude while keeping the sign, using the flywheel cap while sIsFlywheel is
         * set. With the defaults, -12500 becomes -10000 normally and stays -12500 in a flywheel
         * fling; sEnableThresholdFlingVelocity false turns off both caps.
         */
        public static int clampVelocity(int velocity) {
            if (GoogleOverScroller.sIsFlywheel) {
                if (GoogleOverScroller.sEnableThresholdFlingVelocity && Math.abs(velocity) > GoogleOverScroller.THRESHOLD_FLING_VELOCITY_FLYWHEEL) {
                    velocity = (int)Math.signum((float)velocity) * GoogleOverScroller.THRESHOLD_FLING_VELOCITY_FLYWHEEL;
                }
            } else if (GoogleOverScroller.sEnableThresholdFlingVelocity && Math.abs(velocity) > GoogleOverScroller.THRESHOLD_FLING_VELOCITY) {
                velocity = (int)Math.signum((float)velocity) * GoogleOverScroller.THRESHOLD_FLING_VELOCITY;
            }

            return velocity;
        }

        static {
            // Default configs shared by all axes until initFromContext or the init methods replace
            // them.
            cubicConfig = new SpringConfig(250.0D, 0.9D, 0);
            bounceConfig = new SpringConfig(100.0D, 0.9D, 0);
            flingConfig = new SpringConfig(0.0D, 0.3D, 0);
            scrollingPositioningConfig = new SpringConfig(90.0D, 0.75D, 0);
            // Exponent used by computeSplineFlingDistance, computed once from a ratio of
            // logarithms.
            decelerationExponent = (float)(Math.log(0.78D) / Math.log(0.9D));
        }
    }

    /**
     * Easing curve for startScroll, normalised so that it maps 0 to 0 and 1 to 1.
     */
    public static class ViscousFluidInterpolator implements Interpolator {
        public static final float VISCOUS_FLUID_NORMALIZE;
        public static final float VISCOUS_FLUID_OFFSET;

        public static float viscousFluid(float x) {
            // The input is stretched to the range 0 to 8 and split at 1 into two exponential
            // pieces.
            x *= 8.0F;
            float f;
            if (x < 1.0F) {
                f = x - (1.0F - (float)Math.exp((double)(-x)));
            } else {
                f = 0.36787945F;
                x = 1.0F - (float)Math.exp((double)(1.0F - x));
                f += x * 0.63212055F;
            }

            return f;
        }

        @Override
        public float getInterpolation(float input) {
            float interpolated = VISCOUS_FLUID_NORMALIZE * viscousFluid(input);
            // The offset is added only for positive values, so an input of 0 still gives 0.
            if (interpolated > 0.0F) {
                interpolated += VISCOUS_FLUID_OFFSET;
            }

            return interpolated;
        }

        static {
            // Normalising by the curve's value at 1 makes input 1 give 1; the offset then absorbs
            // any float rounding left in that product.
            VISCOUS_FLUID_NORMALIZE = 1.0F / viscousFluid(1.0F);
            VISCOUS_FLUID_OFFSET = 1.0F - VISCOUS_FLUID_NORMALIZE * viscousFluid(1.0F);
        }
    }
}
