/*
 * Runs a fling on a Spring built with tension 0 and friction 2.5, moved forward by wall-clock time
 * each time advance() is called. The end value is maxWidth unless the start value is already at or
 * beyond it, in which case it is minWidth. Whenever running is false, advance() reseeds the spring
 * from startValue and startVelocity and stamps the clock. It clears running once the velocity
 * drops to velocityThreshold or the spring rests, so the next call starts the fling over.
 */
package com.vivo.springkit.kit;

import com.vivo.springkit.rebound.Spring;
import com.vivo.springkit.rebound.SpringConfig;
import com.vivo.springkit.rebound.SpringListener;
import com.vivo.springkit.rebound.SpringSystem;

public class FlingKit {
    public float startValue;
    public float startVelocity;
    public double velocityThreshold;//速度收敛阈值
    public Spring spring;
    public SpringConfig springConfig;
    public float maxWidth;
    public float minWidth;
    public float duration;
    public boolean running;
    /**
     * Milliseconds of the last step; 0 while idle, and advance() throws when asked to step with it
     * at 0.
     */
    public long startTime;

    public FlingKit() {}

    public FlingKit(float start, float velocity, float max, float friction, SpringListener listener) {
        maxWidth = Float.MAX_VALUE;
        minWidth = 0;
        startTime = 0;
        velocityThreshold = 0;
        duration = 1000;
        running = false;
        Spring spring = SpringSystem.create().createSpring();
        this.spring = spring;
        // A positive friction argument replaces the 2.5; zero or negative keeps it.
        SpringConfig springConfig = new SpringConfig(0, 2.5);
        this.springConfig = springConfig;
        if (friction > 0) {
            springConfig.friction = friction;
        }
        spring.setSpringConfig(springConfig);
        spring.setCurrentValue(start);
        spring.setVelocity(velocity);
        // With max 200, a start of 50 gives end 200, while a start of 300 gives end minWidth,
        // which is 0 here.
        spring.setEndValue(start >= max ? minWidth : max);
        spring.addListener(listener);
        this.maxWidth = max;
        this.startValue = start;
        this.startVelocity = velocity;
        running = true;
    }

    /**
     * Unlike the constructor, leaves running false and attaches no listener, so the first
     * advance() seeds the spring and stamps startTime.
     */
    public static FlingKit create(float start, float velocity, float max) {
        FlingKit kit = new FlingKit();
        kit.maxWidth = Float.MAX_VALUE;
        kit.minWidth = 0;
        kit.startTime = 0;
        kit.velocityThreshold = 0;
        kit.duration = 1000;
        kit.running = false;
        kit.springConfig = new SpringConfig(0, 2.5);
        kit.spring = new Spring();
        kit.spring.setSpringConfig(kit.springConfig);
        kit.spring.setCurrentValue(start);
        kit.spring.setVelocity(velocity);
        kit.spring.setEndValue(start >= max ? kit.minWidth : max);
        kit.maxWidth = max;
        kit.startValue = start;
        kit.startVelocity = velocity;
        kit.running = false;
        return kit;
    }

    public static FlingKit createAuto(float start, float velocity, float max, float friction, SpringListener listener) {
        return new FlingKit(start, velocity, max, friction, listener);
    }

    /**
     * Only the config's friction is used, and only when positive; tension stays 0.
     */
    public static FlingKit createAuto(float start, float velocity, float max, SpringConfig config, SpringListener listener) {
        return new FlingKit(start, velocity, max, (float) config.friction, listener);
    }


    public float advance() {
        if (spring == null) {
            throw new IllegalArgumentException("spring is null,need create() first.");
        }
        if (startVelocity == 0) {
            throw new IllegalArgumentException("start velocity must != 0.");
        }
        if (!running) {
            spring.setCurrentValue(startValue);
            spring.setVelocity(startVelocity);
            spring.setEndValue(startValue >= maxWidth ? minWidth : maxWidth);
            startTime = System.currentTimeMillis();
            running = true;
        }
        if (startTime <= 0) {
            throw new IllegalArgumentException("start Time < 0.");
        }
        // Elapsed time is measured from the previous call, whose time startTime then holds, and
        // divided by duration. For example, 500 ms with duration 1000 passes 0.5.
        long now = System.currentTimeMillis();
        spring.advance((now - startTime) / duration);
        startTime = now;
        // With the default threshold 0, only an exactly zero velocity or a resting spring ends the
        // fling.
        if (Math.abs(spring.getVelocity()) <= velocityThreshold || spring.isAtRest()) {
            startTime = 0;
            spring.setAtRest();
            running = false;
        }
        return (float) spring.getCurrentValue();
    }

    public void destroy() {
        if (spring != null) {
            spring.destroy();
        }
        running = false;
    }

    public double getVelocity() {
        if (spring != null) {
            return spring.getVelocity();
        }
        return -127;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Reseeds the spring from the start fields but leaves running and startTime untouched.
     */
    public void restart() {
        spring.setCurrentValue(startValue);
        spring.setVelocity(startVelocity);
        spring.setEndValue(startValue >= maxWidth ? minWidth : maxWidth);
    }

    public void setAtRest() {
        spring.setAtRest();
        running = false;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    /**
     * Re-applies the kit's own springConfig, replacing any config given through setSpringConfig.
     */
    public void setFriction(double friction) {
        if (friction <= 0) {
            throw new IllegalArgumentException("Friction must > 0.");
        }
        springConfig.friction = friction;
        spring.setSpringConfig(springConfig);
    }

    public void setMaxWidthRange(float max) {
        spring.setEndValue(startValue >= max ? minWidth : max);
        maxWidth = max;
    }

    /**
     * The new minimum becomes the end value only when startValue is at or above maxWidth.
     */
    public void setMinWidthRange(float min) {
        spring.setEndValue(startValue >= maxWidth ? min : maxWidth);
        minWidth = min;
    }

    /**
     * The spring takes the passed object itself; only its friction is copied into springConfig.
     */
    public void setSpringConfig(SpringConfig springConfig) {
        this.springConfig.friction = springConfig.friction;
        spring.setSpringConfig(springConfig);
    }

    /**
     * Also pushes the velocity into the spring now; 0 makes every later advance() throw.
     */
    public void setStartVelocity(float velocity) {
        startVelocity = velocity;
        spring.setVelocity(velocity);
    }

    public void setVelocityThreshold(double velocityThreshold) {
        this.velocityThreshold = velocityThreshold;
    }
}
