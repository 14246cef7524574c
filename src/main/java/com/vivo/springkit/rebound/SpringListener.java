/*
 * Spring callbacks for each advance, reaching rest, activation, and a change of end value.
 */
package com.vivo.springkit.rebound;

/**
 * 弹簧状态回调
 */
public interface SpringListener {
    void onSpringUpdate(Spring spring);

    void onSpringAtRest(Spring spring);

    void onSpringActivate(Spring spring);

    void onSpringEndStateChange(Spring spring);
}
