/*
 * Keeps the sets of moving springs and of system listeners and drives them frame by frame.
 * Activating a spring or adding a listener starts the subclass's frame loop if it was idle. Each
 * loop call advances every active spring, drops those at rest, and reports whether another frame
 * is needed. Copy-on-write sets let springs be removed while the loop iterates over them.
 */
package com.vivo.springkit.rebound;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 弹簧系统：每帧推进其中未静止的弹簧，并在推进前后通知监听者；
 * 没有活动弹簧也没有监听者时停止取帧
 */
public abstract class BaseSpringSystem {
    private final CopyOnWriteArraySet<Spring> activeSprings = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<SpringSystemListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * startIfIdle clears this flag, and loop sets it again once no springs or listeners remain.
     */
    private boolean idle = true;

    public Spring createSpring() {
        return new Spring(this);
    }

    /**
     * 弹簧的值、终点或速度改变后加入下一帧的推进
     */
    void activateSpring(Spring spring) {
        // add returns false for a spring that is already active, so onSpringActivate fires once
        // per stay in the set, not on every setter call.
        if (activeSprings.add(spring)) {
            spring.notifyActivate();
        }
        startIfIdle();
    }

    void deregisterSpring(Spring spring) {
        activeSprings.remove(spring);
    }

    /**
     * 加入监听者并开始取帧，直到 removeAllListeners
     */
    public void activateSpring(SpringSystemListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
        startIfIdle();
    }

    public void removeAllListeners() {
        listeners.clear();
    }

    private void startIfIdle() {
        if (idle) {
            idle = false;
            startLoop();
        }
    }

    /**
     * 推进一帧；返回 false 表示已空闲，不再需要下一帧
     */
    public boolean loop(double elapsedSeconds) {
        for (SpringSystemListener listener : listeners) {
            listener.onBeforeIntegrate(this);
        }
        for (Spring spring : activeSprings) {
            spring.advance(elapsedSeconds);
            if (spring.isAtRest()) {
                activeSprings.remove(spring);
            }
        }
        for (SpringSystemListener listener : listeners) {
            listener.onAfterIntegrate(this);
        }
        if (activeSprings.isEmpty() && listeners.isEmpty()) {
            idle = true;
        }
        return !idle;
    }

    /**
     * 开始按帧调用 loop
     */
    protected abstract void startLoop();
}
