package com.vivo.springkit.scorller;

import android.view.animation.AnimationUtils;

/**
 * supports spring physical scroller
 */
public class SpringScroller {

    /**
     * Starts finished so computeScrollOffset returns false until startScroll runs.
     */
    public SpringScroller() {
        finished = true;
    }

    public void setFinalX(int newX) {
        this.finalX = newX;
        finished = false;
    }

    public final int getStartX() {
        return (int) startX;
    }

    public final int getCurrX() {
        return (int) currX;
    }

    public final int getCurrY() {
        return (int) currY;
    }

    public final int getFinalX() {
        return (int) finalX;
    }

    /**
     * Returns whether the scroller has finished scrolling.
     *
     * @return True if the scroller has finished scrolling, false otherwise.
     */
    public final boolean isFinished() {
        return finished;
    }

    /**
     * Stops the animation by marking the scroller as finished; the current
     * position is left unchanged.
     */
    public final void abortAnimation() {
        finished = true;
    }

    /**
     * Scroll axis: SPRING_MODE_BOUND animates Y, SPRING_MODE_CUBIC animates X
     */
    public int mode;

    public double currX;
    public double currY;
    public double finalX;
    public double finalY;
    public double startX;
    public double startY;

    // True if the animation has reached equilibrium and/or finished animating
    public boolean settled;
    public double velocity;
    public boolean finished;

    public SpringOperator operator;

    public long startTime;
    public long currTime;

    /**
     * Start a spring scroll from the start position towards the final position
     * with the given initial velocity.
     * <p>
     * now we support only use X/Y direction one time, not XY both
     *
     * @param startX   Starting point of the scroll (X)
     * @param finalX   the final position of the scroll (X)
     * @param starY    Starting point of the scroll (Y)
     * @param finalY   the final position of the scroll (Y)
     * @param velocity the velocity of the scroll
     */
    public void startScroll(float startX, float finalX, float starY, float finalY,
                            float velocity) {
        finished = false;
        settled = false;
        this.startX = startX;
        currX = startX;
        this.finalX = finalX;
        // currX and currY are seeded here, currY truncated to an integer. From here on startX and startY hold
        // the running position, not the original start.
        currY = (int) (this.startY = starY);
        this.finalY = finalY;
        this.velocity = velocity;

        if (Math.abs(velocity) > 5000) {
            operator = new SpringOperator(
                    ConstantsOverScroller.DEFAULT_SPRING_RELAY_RATIO1, 0.35f);
        } else {
            operator = new SpringOperator(
                    ConstantsOverScroller.DEFAULT_SPRING_RELAY_RATIO1, 0.35f);
        }

        // Only one axis is animated, the one with the larger distance; ties go to X.
        mode = (Math.abs(finalY - starY) > Math.abs(finalX - startX))
                ? ConstantsOverScroller.SPRING_MODE_BOUND : ConstantsOverScroller.SPRING_MODE_CUBIC;

        // From here on this holds the previous frame's time, so each step measures the gap since
        // the last call.
        startTime = AnimationUtils.currentAnimationTimeMillis();
    }

    public boolean computeScrollOffset() {
        if (operator == null || finished) {
            return false;
        }

        // After settling, one more call snaps both axes to their final values and returns true;
        // later calls return false.
        if (settled) {
            finished = true;
            currY = finalY;
            currX = finalX;
            return true;
        }
        currTime = AnimationUtils.currentAnimationTimeMillis();
        // Converts milliseconds to seconds and caps the step at 16 ms, so a 40 ms gap still
        // advances only 0.016 s.
        float deltaT = Math.min((currTime - startTime) / 1000f, 0.016f);
        // Two calls in the same millisecond would otherwise give a zero step and no movement.
        if (deltaT == 0) {// avoid a zero time step
            deltaT = 0.016f;
        }
        startTime = currTime;
        if (mode == ConstantsOverScroller.SPRING_MODE_BOUND) {
            velocity = operator.updateVelocity(velocity, deltaT, finalY, startY);
            currY = startY + velocity * deltaT;
            // Only distance is tested, not speed: the spring counts as settled once it is within
            // one unit of the target.
            if (isAtEquilibrium(currY, finalY)) {
                settled = true;
            } else {
                startY = currY;
            }
        } else {
            velocity = operator.updateVelocity(velocity, deltaT, finalX, startX);
            currX = startX + velocity * deltaT;
            if (isAtEquilibrium(currX, finalX)) {
                settled = true;
            } else {
                startX = currX;
            }
        }
        return true;
    }

    public boolean isAtEquilibrium(double value, double endValue) {
        return Math.abs(value - endValue) < 1.0;
    }

}
