/*
 * Pre-draw callback that sets a text view's vertical pivot to its text baseline once the baseline
 * is positive, so later scaling keeps the baseline in place.
 */
package com.torviria.widget.tabs;

import android.view.ViewTreeObserver;
import android.widget.TextView;

class BaselinePreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    public final TextView view;

    public BaselinePreDrawListener(TextView view) {
        this.view = view;
    }

    @Override
    public boolean onPreDraw() {
        TextView view = this.view;
        int baseline = view.getBaseline();
        if (baseline > 0) {
            view.setPivotY(baseline);
        }
        // Returning false cancels the current drawing pass.
        return false;
    }
}
