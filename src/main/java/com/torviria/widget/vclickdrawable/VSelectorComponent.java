/*
 * Base component for the selector drawable. Its lifecycle hooks do nothing here, and setup and
 * onBoundsChange both route through refresh so a subclass can override a single method.
 */
package com.torviria.widget.vclickdrawable;

import android.graphics.Canvas;
import android.graphics.Paint;

public class VSelectorComponent {
    public final VListItemSelectorDrawable owner;
    public long startTime;
    /**
     * Stays false unless a subclass sets it; the owner's draw drops the component once this is
     * true.
     */
    public boolean finishedExit;

    public VSelectorComponent(VListItemSelectorDrawable owner) {
        this.owner = owner;
    }

    public final void setup() {
        refresh();
    }

    public void refresh() {

    }

    public void enter() {
        // Does nothing.
    }

    public void exit() {
        // Does nothing.
    }

    public boolean hasFinishedExit() {
        return finishedExit;
    }

    public void draw(Canvas canvas, Paint p) {
        // Does nothing.
    }

    public void end() {
        // Does nothing.
    }

    public void onBoundsChange() {
        refresh();
    }
}
