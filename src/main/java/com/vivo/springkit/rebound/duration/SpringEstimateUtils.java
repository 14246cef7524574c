/*
 * Models a damped spring with mass 1 and estimates how long it takes to settle inside a small band
 * around its end position. setParams reads a SpringConfig, clamps stiffness and damping, and hands
 * the start offset and velocity to solve. solve picks one of three inner solutions by the sign of
 * the discriminant. Each solution's constructor runs doEstimateDuration, which searches for the
 * first time the offset stays within valueThreshold. The solutions are inner classes, so they read
 * the outer thresholds, spring constants and deltaTimeSec, and they write currentVelocity;
 * thresholds must therefore be set before solve runs.
 */
package com.vivo.springkit.rebound.duration;

import android.content.Context;
import android.os.SystemClock;

import com.vivo.springkit.rebound.SpringConfig;
import com.vivo.springkit.utils.LogKit;
import com.vivo.springkit.utils.VivoUtils;
import com.vivo.springkit.utils.converter.ReboundValueConversion;

import java.lang.ref.WeakReference;

public class SpringEstimateUtils {

    public static final float MIN_VISIBLE_CHANGE_PIXELS = 1.0f;
    /**
     * Multiplies the constant 0.75 in getValueThreshold, so the default position band is 0.75.
     */
    public final float valueScale = 1.0f * 1;
    /**
     * Half-width of the band around endPosition that counts as settled; all solutions compare the
     * offset against it.
     */
    public float valueThreshold = Float.MIN_VALUE;
    public float velocityThreshold = Float.MIN_VALUE;

    public float endPosition = 0;
    public float startPosition = 0f;
    public long startTime = 0L;
    /**
     * Initial velocity handed to solve; it holds only whole numbers because setParams takes an int
     * velocity.
     */
    public float targetVelocity = 0f;
    /**
     * Null until setParams runs; it works on the offset from endPosition, not on absolute
     * positions.
     */
    public Solution solution;
    /**
     * Written by each solution's doEstimateDuration as the velocity at the point where its search
     * starts.
     */
    public float currentVelocity; // 当前速度
    /**
     * Defaults until setParams overwrites them with clamped values; solve and Solution3 read them
     * as fields.
     */
    public float mDamping = 15f;
    public float mStiffness = 800f;
    public float mMass = 1f;

    /**
     * Frame interval in milliseconds taken from the refresh rate; doIterate and interpolateRoot
     * also divide a time span by it to space their samples.
     */
    public float deltaTimeSec = 16f;
    public int frameRate = 60;

    /**
     * Held weakly so the estimator does not keep the Context alive; updateDeltaTime returns early
     * once it is cleared.
     */
    public WeakReference<Context> contextReference = null;

    public SpringEstimateUtils(Context context) {
        super();
        contextReference = new WeakReference<>(context);
        // getValueThreshold returns 0.75, so a new instance starts with valueThreshold 0.75 and
        // velocityThreshold 0.75 × 62.5 = 46.875.
        this.setValueThreshold(this.getValueThreshold());
    }

    public final void updateDeltaTime() {
        LogKit.d("SpringEstimateUtils","setMaxDeltaTimeSec");
        if (null == contextReference) {
            LogKit.d("SpringEstimateUtils","null == mContextWeakReference");
            return;
        }
        Context context = contextReference.get();
        if (null == context) {
            LogKit.d("SpringEstimateUtils","null == context");
            return;
        }
        // frameRate takes any reported rate, but deltaTimeSec changes only for the listed rates;
        // for example, 50 Hz keeps the previous interval.
        int rate = VivoUtils.getRefreshRate(context);
        frameRate = rate;
        switch (rate) {
            case 30: {
                deltaTimeSec = 33f;
            } break;
            case 60: {
                deltaTimeSec = 16;
            } break;
            case 72: {
                deltaTimeSec = 14;
            } break;
            case 90: {
                deltaTimeSec = 11;
            } break;
            case 120: {
                deltaTimeSec = 8;
            } break;
            case 144: {
                deltaTimeSec = 7;
            } break;
            default:
                break;
        }
        LogKit.d("SpringEstimateUtils","DELTA_TIME_SEC="+deltaTimeSec);
    }

    /**
     * Both helpers are called with eps 0 in this class, where they reduce to a plain greater-than
     * or less-than.
     */
    public boolean almostGreaterThan(float a, float b, float eps) {
        return a > b - eps;
    }

    public boolean almostLessThan(float a, float b, float eps) {
        return a < b - eps;
    }

    /**
     * Derives the velocity threshold as 62.5 times the position threshold; for example, 0.75 gives
     * 46.875.
     */
    public SpringEstimateUtils setValueThreshold(float threshold) {
        this.valueThreshold = Math.abs(threshold);
        this.velocityThreshold = (float) (this.valueThreshold * 62.5);
        return this;
    }

    /**
     * Unlike the position threshold, the velocity threshold is stored without taking its absolute
     * value.
     */
    public SpringEstimateUtils setValueThreshold(float valueThreshold, float velocityThreshold) {
        this.valueThreshold = Math.abs(valueThreshold);
        this.velocityThreshold = velocityThreshold;
        return this;
    }

    public float getCurrentVelocity() {
        return this.currentVelocity;
    }

    public float getDDX(float t) {
        // A negative time means "now": seconds elapsed since startTime, which setParams sets.
        if (t < 0) {
            t = (float) ((SystemClock.elapsedRealtime() - this.startTime) / 1000.0);
        }
        // Returns 0 rather than failing when setParams has not yet produced a solution.
        return null != this.solution ? this.solution.getDDX(t) : 0f;
    }

    public float getDX(float t) {
        if (t < 0) {
            t = (float) ((SystemClock.elapsedRealtime() - this.startTime) / 1000.0);
        }
        return null != this.solution ? this.solution.getDX(t) : 0f;
    }

    public float getEndPosition() {
        return this.endPosition;
    }

    /**
     * Converts the solution's duration from seconds to milliseconds, for example 0.35 s to 350 ms;
     * a -1 result (search gave up) becomes a fixed 500 ms. Needs a non-null solution.
     */
    public float getEstimatedDuration() {
        float dur = this.solution.estimateDuration();
        return 0 == Float.compare(dur, -1.0f)? 500f : (dur * 1000);
    }

    public float getFirstExtremumX() {
        return null != this.solution ? this.solution.getFirstExtremumX() : 0f;
    }

    public int getFrameRate() {
        // Re-reads the display refresh rate on every call, so deltaTimeSec may change as a side
        // effect.
        updateDeltaTime();
        return this.frameRate;
    }

    public float getStartPosition() {
        return this.startPosition;
    }

    public float getStartTime() {
        return this.startTime;
    }

    public float getValueThreshold() {
        // Returns a constant derived from valueScale, not the current valueThreshold field.
        return (float) (0.75f * this.valueScale);
    }

    public float getX(float t) {
        if (t < 0) {
            t = (float) ((SystemClock.elapsedRealtime() - this.startTime) / 1000.0);
        }
        // Adds endPosition back because the solution models the offset from the end, which decays
        // toward 0.
        return null != this.solution ? (
                this.endPosition + this.solution.getX(t)
        ) : 0f;
    }


    public boolean isAtEquilibrium(float a) {
        if (a < 0) {
            a = (float) ((SystemClock.elapsedRealtime() - this.startTime) / 1000.0);
        }
        float val = getX(a);
        float vel = getDX(a);
        // Both the position offset and the velocity are compared against valueThreshold here; the
        // two-argument overload uses velocityThreshold for velocity.
        return (val > this.endPosition - this.valueThreshold) && (val < this.endPosition + this.valueThreshold)
                && (vel > 0 - this.valueThreshold) && vel < (0 + this.valueThreshold);
    }

    public float redoEstimateDuration() {
        // Reruns the search with the current thresholds and deltaTimeSec, then returns
        // milliseconds.
        this.solution.doEstimateDuration();
        return getEstimatedDuration();
    }

    public void setParams(int startVal, int endVal, int velocity, SpringConfig config) {
        // Reuses the thresholds already stored on this instance.
        this.setParams(startVal, endVal, velocity, config, valueThreshold, velocityThreshold);
    }

    public void setParams(int startVal, int endVal, SpringConfig config) {
        this.setParams(startVal, endVal, 0, config, this.valueThreshold, velocityThreshold);
    }

    /**
     * Solves M·x'' + a·x' + k·x = 0 with x(0) = s and x'(0) = velocity, where s is the start
     * offset from the end position.
     */
    public Solution solve(float s, float velocity) {
        LogKit.d("SpringEstimateUtils","solve : s=" + s + " , velocity=" + velocity + "");
        float r;
        float r1;
        float r2;
        float c2;
        float c1 = 0f;
        float a = mDamping;
        float M = mMass;
        float k = mStiffness;

        float R = a * a - 4 * M * k;
        // The sign of a² − 4Mk selects the case: 1 is overdamped (two real roots), 0 is critical,
        // and -1 is underdamped.
        int delt = Float.compare(a * a, 4 * M * k);
        LogKit.d("SpringEstimateUtils", "compare=" + delt);
        switch (delt) {
            case 1: {
                r1 = (float) ((-a - Math.sqrt(R)) / (2 * M));
                r2 = (float) ((-a + Math.sqrt(R)) / (2 * M));
                // From c1 + c2 = s and c1·r1 + c2·r2 = velocity for x = c1·e^(r1·t) + c2·e^(r2·t).
                c2 = (velocity - r1 * s) / (r2 - r1);
                c1 = s - c2;
                return new Solution2(c1, c2, r1, r2);
            }
            case 0: {
                r = -a / (2 * M);
                c1 = s;
                // For x = (c1 + c2·t)·e^(r·t), x(0) = c1 and x'(0) = c2 + r·c1.
                c2 = velocity - r * s;
                return new Solution1(c1, c2, r);
            }
            case -1: {
                // For example, a = 15, M = 1, k = 800 gives alpha = √2975 / 2 ≈ 27.27 and a decay
                // rate of −7.5.
                float alpha = (float) (Math.sqrt((double) (4 * M * k) - a * a) / (2 * M));
                float belta = (-a / (2 * M));
                c1 = s;
                // Chosen so that x'(0) = decay·c1 + alpha·c2 equals velocity.
                c2 = (velocity - belta * s) / (alpha);
                return new Solution3(c1, c2, alpha, belta);
            }
            default: break;
        }
        return null;
    }

    public void setParams(float startVal, float endVal, int velocity, SpringConfig config, float valueThreshold, float velVec) {
        // Refreshes deltaTimeSec first because the solution's constructor uses it during the
        // duration search.
        this.updateDeltaTime();
        float a;// 阻尼
        float k;// 刚度系数

        this.mMass = 1;
        float friction;
        float tension;
        // A flag of 0 uses the raw friction and tension values; any other flag converts them from
        // damping ratio and stiffness.
        if (config.flag == 0) {
            friction = (float) config.friction;
            tension = (float) config.tension;
        } else {
            friction = (float) ReboundValueConversion.frictionFromDampingRatio(config.damping, config.stiffness);
            tension = (float) ReboundValueConversion.tensionFromStiffness(config.stiffness);
        }
        // Clamps stiffness to [1, 999] and damping to [1, 99]; for example, a tension of 2000
        // becomes 999 and a friction of 0.5 becomes 1.
        k = Math.min(Math.max(1, tension), 999);
        a = Math.min(Math.max(1, friction), 99);
        this.mStiffness = k;
        this.mDamping = a;
        this.solution = null;

        this.startPosition = startVal;
        this.endPosition = endVal;
        this.targetVelocity = velocity;
        this.startTime = 0L;

        // Thresholds must be stored before solve, because the new solution estimates its duration
        // in its constructor using them.
        this.setValueThreshold(valueThreshold, velVec);
        this.solution = this.solve(this.startPosition - this.endPosition, this.targetVelocity);
        // The clock starts only after solving, so negative-time queries measure from when the
        // solution became available.
        this.startTime = SystemClock.elapsedRealtime();
    }

    public boolean isAtEquilibrium(float a, float b) {
        // Checks a given position and velocity directly, without evaluating the solution.
        return Math.abs(b) < velocityThreshold && Math.abs(a - this.endPosition) < valueThreshold;
    }

    /**
     * Base for the three closed-form curves. duration is in seconds: 0 is used for degenerate or
     * invalid starts, and -1 means the search ran out of iterations.
     */
    public abstract class Solution {

        public float duration = 0f;

        public abstract float estimateDuration();

        public abstract void doEstimateDuration();

        public abstract float getDDX(float t);

        public abstract float getDX(float t);

        public abstract float getFirstExtremumX();

        public abstract float getX(float t);

        /**
         * Scratch buffer shared by doIterate and interpolateRoot: doIterate must fill it before
         * every interpolateRoot call.
         */
        public final float[] samples = new float[17];

        /**
         * Finds a time in [left, right] where the offset enters the ±valueThreshold band. It
         * samples coarsely, interpolates linearly, shrinks the window, and then refines with
         * Newton steps. It returns left when no crossing is seen and -1 when Newton does not
         * converge.
         */
        public float doIterate(float left, float right) {

            float t_left = left, t_right = right;

            // The samples sit at t_left + i·delta for i = 0..16, so the last one lies at
            // 16/deltaTimeSec of the span; with the 60 Hz value of 16 it lands exactly on t_right.
            float delta = (t_right - t_left) / deltaTimeSec;
            float threshold = valueThreshold;

            for (int i = 0; i < 17; i++) {
                samples[i] = getX(i * delta + t_left);
            }
            boolean crossZeroPoints = false;

            for (int i = 1; i < 17; i++) {
                float u = samples[i - 1], v = samples[i];
                // A negative product means neighbouring samples lie on opposite sides of
                // +threshold; the next check does the same for −threshold.
                if ((v - threshold) * (u - threshold) < 0) {
                    crossZeroPoints = true;
                    break;
                } else if ((v + threshold) * (u + threshold) < 0) {
                    crossZeroPoints = true;
                    // Switches the target to the lower band edge so interpolateRoot looks for that
                    // crossing.
                    threshold = -threshold;
                    break;
                }
            }
            if (!crossZeroPoints) {
                return t_left;
            }
            float roots = interpolateRoot(threshold, t_left, t_right);
            while (true) {
                // While the estimate already lies inside the band, it pulls t_right back to it and
                // resamples to find an earlier entry; this stops once the estimate is outside the
                // band or within 1/16 s of t_right.
                if (Math.abs(getX(roots)) >= valueThreshold || t_right - roots < 1 / 16.f) {
                    break;
                }
                t_right = roots;
                delta = (t_right - t_left) / deltaTimeSec;
                int i = 0;
                while (i < 17) {
                    samples[i] = getX(i * delta + t_left);
                    i++;
                }
                roots = interpolateRoot(threshold, t_left, t_right);
            }
            int it = 0;
            float val = getX(roots);
            float v_t = getDX(roots);
            // Newton steps toward x = 0, stopping as soon as the offset is inside the band; 999
            // steps is the limit.
            while (!(Math.abs(val) <= valueThreshold)) {
                it++;
                if (it > 1000 -1) {
                    break;
                }
                roots = roots - val / v_t;
                val = getX(roots);
                v_t = getDX(roots);
            }
            if (it > 1000 - 1) {
                return -1;
            }
            return roots;
        }

        // Linear interpolation between the samples to find where the curve crosses the threshold
        public final float interpolateRoot(float threshold, float t_left, float t_right) {
            // Walks the samples for the first one at or past the threshold in the curve's
            // direction and interpolates linearly inside that step. For example, when decreasing
            // from 2 to 0 across step 3 with delta 0.01, a threshold of 0.75 gives (3 −
            // 0.375)·0.01 = 0.02625.
            float delta = (t_right - t_left) / deltaTimeSec;
            LogKit.d("SpringEstimateUtils", "delta="+delta);
            // The direction is judged once, by the slope at the window's midpoint.
            boolean increasing = getDX((t_right + t_left) / 2) > 0;
            for (int i = 1; i < 17; i++) {
                float u = samples[i], v = samples[i - 1];
                float dlt = u - v;
                if (increasing && !(u < threshold)) {
                    // A flat step (dlt 0) returns that step's left sample time instead of dividing
                    // by zero.
                    return (dlt == 0) ? (i - 1) * delta + t_left : ((threshold - v) / dlt + (i - 1)) * delta + t_left;
                }
                if (!increasing && !(u > threshold)) {
                    return (dlt == 0) ? (i - 1) * delta + t_left : (i - (u - threshold) / dlt) * delta + t_left;
                }
            }
            // No sample reached the threshold, so the window's right end is used.
            return t_right;
        }

    }

    /**
     * Critically damped curve x = (c1 + c2·t)·e^(r·t), with its duration computed as soon as it is
     * constructed.
     */
    public class Solution1 extends Solution {
        public final float c2;
        public final float c1;
        public final float r;

        public Solution1(float c1, float c2, float r) {

            LogKit.d("SpringEstimateUtils", "Solution3 c1=" + c1 + " , c2=" + c2 + " , r=" + r + "");
            this.c2 = c2;
            this.c1 = c1;
            this.r = r;
            this.doEstimateDuration();
        }

        @Override
        public float estimateDuration() {
            return this.duration;
        }

        @Override
        public final void doEstimateDuration() {
            int it = 0;
            // Where x'' = 0, that is, c1 + c2·t = −2·c2/r: the inflection point, where speed
            // peaks.
            float t = -((this.c1 + 2 * this.c2 / this.r) / this.c2);
            float val;

            // An invalid or negative inflection time starts the search at 0.
            if (t < 0 || Float.isInfinite(t) || Float.isNaN(t)) {
                t = 0;
            } else {
                val = getX(t);

                // If the curve is already inside the band at the inflection, it halves t to move
                // back before the entry point.
                while (almostLessThan(Math.abs(val), valueThreshold, 0)) {
                    it++;
                    if (it > 1000 - 1) break;
                    t = t / 2;
                    val = getX(t);
                }
                if (it > 1000 - 1) {
                    duration = t;
                    return;
                }
            }
            val = getX(t);

            float v_t = getDX(t);
            currentVelocity = v_t;
            LogKit.d("SpringEstimateUtils", "Solution1 curVelocity="+currentVelocity);
            it = 0;

            // Newton iteration from the chosen start until |x| is no larger than valueThreshold.
            while (almostGreaterThan(Math.abs(val), valueThreshold, 0)) {
                it++;
                if (it > 1000 - 1) break;
                t = t - val / v_t;
                // If a Newton step leaves the valid range, it records a zero duration rather than
                // continuing.
                if (t < 0 || Float.isNaN(t) || Float.isInfinite(t)) {
                    duration = 0;
                    return;
                }
                val = getX(t);
                v_t = getDX(t);
            }

            if (it > 1000 - 1) {
                duration = -1;
                return;
            }
            duration = t;
        }

        @Override
        public float getDDX(float t) {
            // Product rule applied twice to (c2·t + c1)·e^(r·t).
            return this.c2 * 2 * this.r * (float) Math.pow(Math.E, this.r * t) + (this.c2 * t + this.c1)
                    * (this.r * this.r) * (float) Math.pow(Math.E, this.r * t);
        }

        @Override
        public float getDX(float t) {
            return this.c2 * (float) Math.pow(Math.E, this.r * t) + (this.c2 * t + this.c1) * this.r * (float) Math.pow(Math.E, this.r * t);
        }

        @Override
        public float getFirstExtremumX() {
            // Where x' = 0, that is, c2 + r·(c1 + c2·t) = 0.
            float t = ( - (this.c1 + this.c2 / this.r) / this.c2);

            if (t < 0 || Float.isInfinite(t)) {
                t = 0;
            }
            return this.getX(t);
        }

        @Override
        public float getX(float t) {
            return (float) ((c2 * t + c1) * Math.pow(Math.E, r * t));
        }
    }

    /**
     * Overdamped curve x = c1·e^(r1·t) + c2·e^(r2·t), using the same halving-then-Newton search as
     * the critical case.
     */
    public class Solution2 extends Solution {
        public final float c2;
        public final float c1;
        public final float r2;
        public final float r1;

        public Solution2(float c1, float c2, float r1, float r2) {

            LogKit.d("SpringEstimateUtils", "Solution2 c1=" + c1 + " , c2=" + c2 + " , r1=" + r1 + " , r2=" + r2 + "");
            this.c2 = c2;
            this.c1 = c1;
            this.r2 = r2;
            this.r1 = r1;
            this.doEstimateDuration();
        }

        @Override
        public float getX(float t) {
            return c1 * (float) Math.pow(Math.E, r1 * t) + c2 * (float) Math.pow(Math.E, r2 * t);
        }

        @Override
        public float getDX(float t) {
            return c1 * r1 * (float) Math.pow(Math.E, r1 * t) + c2 * r2 * (float) Math.pow(Math.E, r2 * t);
        }

        @Override
        public float getDDX(float t) {
            return c1 * r1 * r1 * (float) Math.pow(Math.E, r1 * t) + c2 * r2 * r2 * (float) Math.pow(Math.E, r2 * t);
        }

        @Override
        public float estimateDuration() {
            return this.duration;
        }

        @Override
        public final void doEstimateDuration() {
            LogKit.d("SpringEstimateUtils", "Solution2 doEstimateDuration");
            int it = 0;
            // Solves c1·r1²·e^(r1·t) = −c2·r2²·e^(r2·t) with absolute values, giving the
            // inflection time; the log of 0 gives an infinite t, which resets it to 0.
            float t = ((float) Math.log(Math.abs(this.c1 * this.r1 * this.r1)) - (float) Math.log(Math.abs(-this.c2 * this.r2 * this.r2))) / (this.r2 - this.r1);
            float val;
            if (t < 0 || Float.isInfinite(t) || Float.isNaN(t)) {
                t = 0;
            } else {
                val = getX(t);
                while (almostLessThan(Math.abs(val), valueThreshold, 0)) {
                    it++;
                    if (it > 1000 - 1) break;
                    t = t / 2;
                    val = getX(t);
                }
                if (it > 1000 - 1) {
                    duration = t;
                    return;
                }
            }
            val = getX(t);

            float v_t = getDX(t);
            currentVelocity = v_t;

            LogKit.d("SpringEstimateUtils", "Solution2 curVelocity="+currentVelocity);
            it = 0;

            while (almostGreaterThan(Math.abs(val), valueThreshold, 0)) {
                it++;
                if (it > 1000 - 1) break;
                t = t - val / v_t;
                if (t < 0 || Float.isNaN(t) || Float.isInfinite(t)) {
                    duration = 0;
                    return;
                }
                val = getX(t);
                v_t = getDX(t);
            }
            if (it > 1000 - 1) {
                duration = -1;
                return;
            }
            duration = t;
        }

        @Override
        public float getFirstExtremumX() {
            // Same construction using first-order terms, giving the time where x' = 0.
            float t = ((float) Math.log(Math.abs(c1 * r1)) - (float) Math.log(Math.abs(-c2 * r2)))
                            / (r2 - r1);
            if (t < 0 || Float.isInfinite(t)) {
                t = 0;
            }
            return getX(t);
        }
    }

    /**
     * Underdamped curve x = e^(decay·t)·(c1·cos ωt + c2·sin ωt); it steps by half periods until
     * oscillation speed is small, then uses doIterate.
     */
    public class Solution3 extends Solution {
        public final float c1;
        public final float c2;
        public final float omega;
        public final float decay;

        public Solution3(float c1, float c2, float omega, float decay) {

            this.c1 = c1;
            this.c2 = c2;
            this.omega = omega;
            this.decay = decay;
            this.doEstimateDuration();
        }

        @Override
        public float getX(float t) {
            return (c2 * (float) Math.sin(omega * t) + c1 * (float) Math.cos(omega * t)) * (float) Math.pow(Math.E, decay * t);
        }

        @Override
        public float getDX(float t) {
            float exp = (float) Math.pow(Math.E, decay * t);
            float cos = (float) Math.cos(t * omega);
            float sin = (float) Math.sin(t * omega);
            return (c1 * cos + c2 * sin) * (decay * exp) + (c2 * omega * cos - omega * c1 * sin) * exp;
        }

        @Override
        public float getDDX(float t) {
            float exp = (float) Math.pow(Math.E, decay * t);
            float cos = (float) Math.cos(t * omega);
            float sin = (float) Math.sin(t * omega);
            float cross = (c2 * omega * cos - c1 * omega * sin) * (decay * exp);
            return (c1 * cos + c2 * sin) * (decay * decay * exp)
                    + ((-c2 * omega * omega * sin - c1 * omega * omega * cos) * exp + cross) + cross;
        }

        @Override
        public float estimateDuration() {
            return this.duration;
        }

        @Override
        public final void doEstimateDuration() {
            LogKit.d("SpringEstimateUtils", "Solution3 doEstimateDuration");

            // Recomputes the damped frequency from the spring constants; it equals omega from
            // solve, since wd = √(k/M − a²/4M²).
            float a = mDamping * mDamping;
            float zeta = (float) Math.sqrt(a / (4 * mMass * mStiffness));
            float wn = (float) Math.sqrt(mStiffness / mMass);
            float wd = (float) Math.sqrt(1 - zeta * zeta) * wn;
            // Half period: consecutive zero crossings and consecutive extrema are this far apart.
            float T = ((float) Math.PI / wd);

            int it = 0;

            // c1·cos + c2·sin = R·cos(ωt − theta0). A start offset of 0 with velocity 0 makes c1
            // and c2 both 0, so 0/0 gives NaN and a zero duration.
            float theta0 = (float) Math.atan(this.c2 / this.c1);

            if (Float.isNaN(theta0)) {
                duration = 0;
                return;
            }
            // A time within the first half period where the cosine factor, and so the offset,
            // crosses zero; the velocity there is the largest speed in that swing.
            float t = ((float) Math.acos(0) + theta0) % (float) Math.PI / (this.omega);
            float curVec = this.getDX(t);

            currentVelocity = curVec;
            LogKit.d("SpringEstimateUtils", "Solution3 curVelocity="+currentVelocity);
            // Step forward by half periods until the velocity falls within the velocity threshold
            float v_t = curVec;

            // Time of a position extremum: x' = 0 where ωd·t − theta0 = atan(ωd/(ζ·ωn)) − π/2
            // modulo π.
            float t_adaptive = ((float) Math.acos(0) + (float) Math.atan(wd / (zeta * wn)) + theta0) % (float) Math.PI / wd;

            float t0 = 0;
            float t1 = t_adaptive;
            while (!(Math.abs(v_t) <= velocityThreshold)) {
                it++;
                if (it >= 1000 -1 ) break;
                // t, t0 and t1 all advance by the same T, so their order from before the loop is
                // kept.
                t += T;
                v_t = this.getDX(t);
                t1 += T;
                t0 += T;
            }
            if (it >= 1000 - 1) {
                duration = -1;
                return;
            }
            float res = -1;

            // If the extremum comes before the zero crossing (or the crossing is at time 0), it
            // searches from that peak to the next; if the crossing comes first, it searches the
            // half period ending at the peak, clamped at 0.
            if ((t0 <= t1 && t1 < t) || (t0 == t)) {
                res = doIterate(t1, t1 + T);
                LogKit.d("SpringEstimateUtils", "res="+res);
            } else if ((t0 < t && t < t1)) {
                res = doIterate(Math.max(0, t1 - T), t1);
            }
            // Stays -1 when neither ordering holds.
            duration = res;
        }

        @Override
        public float getFirstExtremumX() {

            float a = mDamping * mDamping;
            float zeta = (float) Math.sqrt(a / (4 * mMass * mStiffness));
            float wn = (float) Math.sqrt(mStiffness / mMass);
            float wd = (float) (wn * Math.sqrt(1 - zeta * zeta));

            float theta0 = (float) Math.atan(this.c2 / this.c1);
            // The same extremum formula as t_adaptive, giving the first peak offset within one
            // half period.
            float t = (float) ((Math.acos(0) + (float) Math.atan(wd / (zeta * wn)) + theta0) % Math.PI / wd);
            return getX(t);
        }

    }

}
