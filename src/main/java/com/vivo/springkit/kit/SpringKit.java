/*
 * Animates one float property from startValue to endValue with a Spring, writing each value either
 * to a View through a FloatPropertyCompat or to a FloatValueHolder wrapped in one. When start and
 * end differ, the spring runs normalized from 0 to 1 and each update is mapped back into the
 * start..end range; when they are equal it runs in raw values. start() writes startValue at once,
 * then calls initSpring directly or after delay milliseconds posted on the parent, the view or a
 * main-thread Handler. The spring's listener keeps running in step and forwards start, update, end
 * and end-state events to the optional SpringKitListener.
 */
package com.vivo.springkit.kit;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.vivo.springkit.listener.SpringKitListener;
import com.vivo.springkit.rebound.SimpleSpringListener;
import com.vivo.springkit.rebound.Spring;
import com.vivo.springkit.rebound.SpringConfig;
import com.vivo.springkit.rebound.SpringSystem;
import com.vivo.springkit.utils.SpringUtil;
import androidx.dynamicanimation.animation.FloatPropertyCompat;
import androidx.dynamicanimation.animation.FloatValueHolder;

public class SpringKit {
    public ViewGroup parent = null;
    public View view = null;
    /**
     * Only the FloatValueHolder constructors create it, on the main Looper; start() posts delayed
     * starts to it only when neither parent nor view is set.
     */
    public Handler handler;
    public SpringKitListener listener;
    public FloatPropertyCompat valueProperty;
    public SpringConfig springConfig;
    public Spring spring;
    /**
     * The delayed start posted most recently, or null once stop() or destroy() cancels it.
     */
    private Runnable pendingStart;

    /**
     * Both rest thresholds are read only in initSpring, so changes apply from the next start.
     */
    public double restDisplacementThreshold = 0.005;
    public double restSpeedThreshold = 0.5;

    public final float startValue;
    public final float endValue;
    public float startVelocity;

    public int delay = 0;
    public boolean running = false;

    public final SpringSystem springSystem;

    public SpringKit(View view, FloatPropertyCompat<View> valueProperty, float startValue, float endValue,
                     float startVelocity) {
        this.view = view;
        this.valueProperty = valueProperty;
        this.startValue = startValue;
        this.endValue = endValue;
        this.startVelocity = startVelocity;
        // Default tension 100 and friction 17.
        this.springConfig = new SpringConfig(100, 17);
        springSystem = SpringSystem.create();
    }

    public SpringKit(View view, FloatPropertyCompat<View> valueProperty, float startValue, float endValue,
                     float startVelocity, float tension, float friction) {
        this.view = view;
        this.valueProperty = valueProperty;
        this.startValue = startValue;
        this.endValue = endValue;
        this.startVelocity = startVelocity;
        this.springConfig = new SpringConfig(tension, friction);
        springSystem = SpringSystem.create();
    }

    public SpringKit(View view, FloatPropertyCompat<View> valueProperty, float startValue, float endValue,
                     float startVelocity, SpringConfig config) {
        this.view = view;
        this.valueProperty = valueProperty;
        this.startValue = startValue;
        this.endValue = endValue;
        this.startVelocity = startVelocity;
        // The caller's config object is stored, not copied, so setFriction and setTension change
        // it too.
        this.springConfig = config;
        springSystem = SpringSystem.create();
    }

    public SpringKit(final FloatValueHolder holder, float startValue, float endValue, float startVelocity) {
        view = null;
        // Wraps the holder so the view argument, which is null here, is ignored and values go
        // straight to the holder.
        this.valueProperty = new FloatPropertyCompat("FloatValueHolder") {
            @Override
            public float getValue(Object object) {
                return holder.getValue();
            }

            @Override
            public void setValue(Object object, float value) {
                holder.setValue(value);
            }
        };
        this.startValue = startValue;
        this.endValue = endValue;
        this.startVelocity = startVelocity;
        this.springConfig = new SpringConfig(100, 17);
        springSystem = SpringSystem.create();
        this.handler = new Handler(Looper.getMainLooper());
    }

    public SpringKit(final FloatValueHolder holder, float startValue, float endValue, float startVelocity,
                     float tension, float friction) {
        view = null;
        valueProperty = new FloatPropertyCompat("FloatValueHolder") {
            @Override
            public float getValue(Object object) {
                return holder.getValue();
            }

            @Override
            public void setValue(Object object, float value) {
                holder.setValue(value);
            }
        };
        this.startValue = startValue;
        this.endValue = endValue;
        this.startVelocity = startVelocity;
        this.springConfig = new SpringConfig(tension, friction);
        springSystem = SpringSystem.create();
        this.handler = new Handler(Looper.getMainLooper());
    }

    public SpringKit(final FloatValueHolder holder, float startValue, float endValue, float startVelocity,
                     SpringConfig config) {
        view = null;
        valueProperty = new FloatPropertyCompat("FloatValueHolder") {
            @Override
            public float getValue(Object object) {
                return holder.getValue();
            }

            @Override
            public void setValue(Object object, float value) {
                holder.setValue(value);
            }
        };
        this.startValue = startValue;
        this.endValue = endValue;
        this.startVelocity = startVelocity;
        this.springConfig = config;
        springSystem = SpringSystem.create();
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Each call discards the previous spring and builds a fresh one from this kit's SpringSystem,
     * so a new start does not carry over the old spring's state.
     */
    public final void initSpring() {
        if (spring != null) {
            spring.destroy();
        }
        spring = springSystem.createSpring();
        spring.setSpringConfig(springConfig);
        // Equal start and end: the spring works in raw values starting at startValue; otherwise it
        // starts at 0 and heads to 1, the normalized form of start..end.
        if (startValue - endValue == 0) {
            spring.setCurrentValue(startValue);
        } else {
            spring.setCurrentValue(0);
        }
        spring.setRestDisplacementThreshold(restDisplacementThreshold);
        spring.setRestSpeedThreshold(restSpeedThreshold);
        // A zero start velocity leaves the new spring's velocity as created; otherwise, when start
        // and end differ, SpringUtil converts it to the normalized scale.
        if (startVelocity != 0) {
            if (startValue - endValue == 0) {
                spring.setVelocity(startVelocity);
            } else {
                spring.setVelocity((float) SpringUtil.mapVelocityFromRangeToRange(startVelocity, startValue, endValue));
            }
        }
        if (startValue - endValue == 0) {
            spring.setEndValue(endValue);
        } else {
            spring.setEndValue(1);
        }
        spring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringActivate(Spring spring) {
                // running turns true on activation and false at rest, so isRunning() follows the
                // spring rather than start() or a pending delay.
                if (!running) {
                    running = true;
                }
                if (listener != null) {
                    listener.onSpringStart();
                }
            }

            @Override
            public void onSpringUpdate(Spring spring) {
                // Maps the normalized value back linearly: with start 100 and end 300, a spring
                // value of 0.5 gives 200.
                float value = (float) ((startValue - endValue == 0)
                        ? spring.getCurrentValue() : SpringUtil.mapValueFromRangeToRange(spring.getCurrentValue(),
                        0, 1, startValue, endValue));
                valueProperty.setValue(view, value);
                if (listener != null) {
                    // The listener receives the mapped value, not the normalized spring value.
                    listener.onSpringUpdate(spring, value);
                }
            }

            @Override
            public void onSpringAtRest(Spring spring) {
                if (running) {
                    running = false;
                }
                if (listener != null) {
                    listener.onSpringEnd();
                }
            }

            @Override
            public void onSpringEndStateChange(Spring spring) {
                if (listener != null) {
                    listener.onSpringEndStateChange();
                }
            }
        });
    }

    /**
     * Clearing pendingStart first makes any already posted start do nothing; afterwards
     * valueProperty is null, so start() must not be called again.
     */
    public void destroy() {
        pendingStart = null;
        if (spring != null) {
            spring.destroy();
        }
        if (view != null) {
            view = null;
        }
        if (parent != null) {
            parent = null;
        }
        if (listener != null) {
            listener = null;
        }
        if (valueProperty != null) {
            valueProperty = null;
        }
    }

    public boolean isRunning() {
        return running;
    }

    public SpringKit setDelay(int delay) {
        this.delay = delay;
        return this;
    }

    /**
     * Mutates springConfig in place; initSpring applies it to the next spring, and it is the same
     * object already handed to any existing spring.
     */
    public SpringKit setFriction(double friction) {
        this.springConfig.friction = friction;
        return this;
    }

    public SpringKit setParent(ViewGroup parent) {
        this.parent = parent;
        return this;
    }

    public SpringKit setRestDisplacementThreshold(double threshold) {
        restDisplacementThreshold = threshold;
        return this;
    }

    public SpringKit setRestSpeedThreshold(double threshold) {
        restSpeedThreshold = threshold;
        return this;
    }

    public SpringKit setSpringConfig(SpringConfig config) {
        springConfig = config;
        return this;
    }

    public SpringKit setSpringListener(SpringKitListener listener) {
        this.listener = listener;
        return this;
    }

    public SpringKit setStartVelocity(float startVelocity) {
        this.startVelocity = startVelocity;
        return this;
    }

    public SpringKit setTension(double tension) {
        springConfig.tension = tension;
        return this;
    }

    /**
     * startValue is written before any delay, so the property shows the start value during the
     * wait.
     */
    public void start() {
        valueProperty.setValue(view, startValue);
        if (delay > 0) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Only the latest posted start may run; a Runnable replaced by a later start()
                    // or cleared by stop() or destroy() does nothing.
                    if (pendingStart == this) {
                        pendingStart = null;
                        initSpring();
                    }
                }
            };
            pendingStart = runnable;
            // Posting prefers the parent, then the view, then the handler.
            if (parent != null) {
                parent.postDelayed(runnable, delay);
            } else if (view != null) {
                view.postDelayed(runnable, delay);
            } else if (handler != null) {
                handler.postDelayed(runnable, delay);
            }
        } else {
            initSpring();
        }
    }

    /**
     * Destroys the spring without nulling it; the next start() builds a new one through
     * initSpring.
     */
    public void stop() {
        running = false;
        pendingStart = null;
        if (spring != null) {
            spring.destroy();
        }
    }
}
