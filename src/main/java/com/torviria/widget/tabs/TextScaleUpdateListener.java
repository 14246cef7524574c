/*
 * Animator update listener that turns each frame's progress value into a scale and a width for one
 * tab text view through applyTextScale.
 */
package com.torviria.widget.tabs;

import android.animation.ValueAnimator;
import android.widget.TextView;

class TextScaleUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final VTabLayout layout;
    public final TextView textView;
    public final float[] scaleRange;

    public TextScaleUpdateListener(VTabLayout layout, TextView textView, float[] baseTextWidths) {
        this.layout = layout;
        this.textView = textView;
        this.scaleRange = baseTextWidths;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        VTabLayout layout = this.layout;
        // Element 1 is the width at progress 0 (normal), and element 0 is the width at progress 1
        // (selected).
        layout.applyTextScale(textView, scaleRange[1], scaleRange[0], (float) valueAnimator.getAnimatedValue());
    }
}
