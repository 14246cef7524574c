/*
 * Tracks the ResponsiveState of the Activity supplied by the bound IResponsive and reports layout
 * changes to it. bindResponsive runs first: it stores the callback, computes the first state,
 * seeds lastState and calls onBindResponsive. afterConfigurationChanged then copies the old state
 * into lastState and recomputes. It passes the result to notifyResponseChange, which tells the
 * callback whether five state fields stayed the same.
 */
package com.torviria.widget.responsive;

import android.app.Activity;
import android.content.res.Configuration;

public class BaseStateManager {
    public ResponsiveState currentState;
    public IResponsive responsive;
    // State before the most recent recalculation
    public final ResponsiveState lastState = new ResponsiveState();

    public void afterConfigurationChanged(Configuration configuration) {
        // The copy must happen before currentState is reassigned, or the comparison would see the
        // new state on both sides.
        lastState.setTo(currentState);
        notifyResponseChange(configuration, currentState = ResponsiveCalculate.getResponsiveState(getResponsiveSubject()));
    }

    public void bindResponsive(IResponsive responsive) {
        this.responsive = responsive;
        ResponsiveState state = currentState = ResponsiveCalculate.getResponsiveState(getResponsiveSubject());
        lastState.setTo(state);
        IResponsive boundResponsive = this.responsive;
        if (boundResponsive != null) {
            boundResponsive.onBindResponsive(currentState);
        }
    }

    public Activity getResponsiveSubject() {
        IResponsive responsive = this.responsive;
        if (responsive != null) {
            return responsive.getResponsiveSubject();
        }
        return null;
    }

    public ResponsiveState getState() {
        return currentState;
    }

    public void notifyResponseChange(Configuration configuration, ResponsiveState state) {
        if (responsive != null) {
            ResponsiveState current = this.currentState;
            ResponsiveState last;
            boolean unchanged;
            // unchanged is true only when all five fields match; a null current state counts as
            // changed.
            if (current != null && (last = this.lastState) != null && current.getWindowStatus() == last.getWindowStatus()
                    && current.getDeviceType() == last.getDeviceType() && current.getRomVersion() == last.getRomVersion()
                    && current.getBreakPointCategory() == last.getBreakPointCategory()
                    && current.getCustomModel() == last.getCustomModel()) {
                unchanged = true;
            } else {
                unchanged = false;
            }
            responsive.onResponsiveLayout(configuration, state, unchanged);
        }
    }
}
