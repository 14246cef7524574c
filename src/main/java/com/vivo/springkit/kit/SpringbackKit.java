/*
 * Steps a spring from a start position toward finalPosition by wall-clock time, one advance() call
 * at a time, using tension 100 and friction 17 unless told otherwise. The start position, start
 * velocity and final position are kept in fields and copied into the spring whenever advance()
 * finds running false. Setters for them therefore take effect on the next fresh run or restart().
 * A run ends once the value is within valueThreshold of finalPosition or the spring rests, which
 * clears running and startTime so the following advance() starts the motion over.
 */
package com.vivo.springkit.kit;

import com.vivo.springkit.rebound.Spring;
import com.vivo.springkit.rebound.SpringConfig;
import com.vivo.springkit.rebound.SpringListener;
import com.vivo.springkit.rebound.SpringSystem;

public class SpringbackKit {
    public float startPosition;
    public float startVelocity;
    public float finalPosition;
    public float valueThreshold;//位移收敛阈值
    public Spring spring;
    public boolean running;
    /**
     * Milliseconds of the last step; 0 while idle, and advance() throws when asked to step with it
     * at 0.
     */
    public long startTime;
    public float duration;

    /**
     * Spring made directly, with a config but no current or end value; those come from the fields
     * on the first advance().
     */
    public SpringbackKit() {
        startTime = 0;
        valueThreshold = 0;
        duration = 1000;
        running = false;
        spring = new Spring();
        spring.setSpringConfig(new SpringConfig(100, 17));
        running = false;
    }

    // Leaves every field unset; used by create(float, float)
    public SpringbackKit(int unused) {}

    /**
     * running stays false, so the first advance() reseeds the spring from these same values and
     * stamps the clock; friction or tension of 0 or less keeps 17 or 100.
     */
    public SpringbackKit(float start, float end, float velocity,
                         float friction, float tension, SpringListener listener) {
        startTime = 0;
        valueThreshold = 0;
        duration = 1000;
        running = false;
        Spring spring = SpringSystem.create().createSpring();
        this.spring = spring;
        SpringConfig springConfig = new SpringConfig(100, 17);
        if (friction > 0) {
            springConfig.friction = friction;
        }
        if (tension > 0) {
            springConfig.tension = tension;
        }
        spring.setSpringConfig(springConfig);
        spring.setCurrentValue(start);
        spring.setVelocity(velocity);
        spring.setEndValue(end);
        spring.addListener(listener);
        this.finalPosition = end;
        this.startPosition = start;
        this.startVelocity = velocity;
    }

    public static SpringbackKit create() {
        SpringbackKit kit = new SpringbackKit();
        return kit;
    }

    /**
     * startVelocity keeps its default 0, and the spring has no listener.
     */
    public static SpringbackKit create(float start, float end) {
        SpringbackKit kit = new SpringbackKit(0);
        kit.startTime = 0;
        kit.valueThreshold = 0;
        kit.duration = 1000;
        kit.running = false;
        kit.spring = new Spring();
        kit.spring.setSpringConfig(new SpringConfig(100, 17));
        kit.spring.setCurrentValue(start);
        kit.spring.setEndValue(end);
        kit.finalPosition = end;
        kit.startPosition = start;
        kit.running = false;
        return kit;
    }

    public static SpringbackKit createAuto(float start, float end, float velocity,
                                           float friction, float tension, SpringListener listener) {
        return new SpringbackKit(start, end, velocity, friction, tension, listener);
    }

    public static SpringbackKit createAuto(float start, float end, float velocity,
                                           SpringConfig config, SpringListener listener) {
        return new SpringbackKit(start, end, velocity, (float) config.friction, (float) config.tension, listener);
    }

    public float advance() {
        if (spring == null) {
            throw new IllegalArgumentException("spring is null,need create() first.");
        }
        if (!running) {
            spring.setCurrentValue(startPosition);
            spring.setVelocity(startVelocity);
            spring.setEndValue(finalPosition);
            startTime = System.currentTimeMillis();
            running = true;
        }
        if (startTime <= 0) {
            throw new IllegalArgumentException("start Time < 0.");
        }
        // Elapsed milliseconds since the previous step, divided by duration.
        long now = System.currentTimeMillis();
        spring.advance((now - startTime) / duration);
        startTime = now;
        // Example: finalPosition 100 and valueThreshold 0.5 end the run at 99.6, since |99.6 -
        // 100| = 0.4; with the default 0, only an exact hit or rest ends it.
        if (Math.abs(spring.getCurrentValue() - finalPosition) <= valueThreshold || spring.isAtRest()) {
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

    public boolean isRunning() {
        return running;
    }

    /**
     * Reseeds the spring but leaves running and startTime as they are.
     */
    public void restart() {
        spring.setCurrentValue(startPosition);
        spring.setVelocity(startVelocity);
        spring.setEndValue(finalPosition);
    }

    public void setAtRest() {
        spring.setAtRest();
        running = false;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void setFinalPosition(float position) {
        finalPosition = position;
    }

    /**
     * Goes to the spring directly; the kit keeps no config of its own.
     */
    public void setSpringConfig(SpringConfig config) {
        spring.setSpringConfig(config);
    }

    public void setStartPosition(float position) {
        startPosition = position;
    }

    public void setStartVelocity(float velocity) {
        startVelocity = velocity;
    }

    public void setValueThreshold(float threshold) {
        valueThreshold = threshold;
    }
}
