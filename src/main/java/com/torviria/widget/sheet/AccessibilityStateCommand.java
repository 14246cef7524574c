/*
 * Accessibility action that moves the bottom sheet to one fixed state. updateAccessibilityActions
 * registers one per offered action, and performing it calls setState with the stored target and
 * always reports the action as handled.
 */
package com.torviria.widget.sheet;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.accessibility.AccessibilityViewCommand;

/**
 * A simple command that updates the sheet's state.
 */
class AccessibilityStateCommand implements AccessibilityViewCommand{
    public final VBottomSheetBehavior behavior;
    public final int state;

    public AccessibilityStateCommand(VBottomSheetBehavior behavior,int state) {
        this.behavior = behavior;
        this.state = state;
    }

    @Override
    public boolean perform(@NonNull View view, @Nullable CommandArguments params) {
        behavior.setState(state);
        return true;
    }
}
