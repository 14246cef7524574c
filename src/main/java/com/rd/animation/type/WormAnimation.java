/*
 * Animates a span whose edges are rectStart and rectEnd. with() stores the start and end
 * coordinates and the radius, derives the edge ranges through calculateRectValues, and builds an
 * AnimatorSet of two half-duration ValueAnimators played one after the other. On every frame each
 * child writes one edge into the shared WormAnimationValue and passes it to the listener.
 * progress() drives the same children by hand, splitting elapsed time across them in order.
 */
package com.rd.animation.type;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.NonNull;

import com.rd.animation.controller.ValueController;
import com.rd.animation.data.type.WormAnimationValue;

public class WormAnimation extends BaseAnimation<AnimatorSet> {
    /**
     * Holds the from and to values for the two sequential edge animators: the first pair feeds the
     * first half and the second pair feeds the second half.
     */
    public class RectValues {
        public final int firstFrom;
        public final int firstTo;
        public final int secondFrom;
        public final int secondTo;

        public RectValues(int firstFrom, int firstTo, int secondFrom, int secondTo) {
            this.firstFrom = firstFrom;
            this.firstTo = firstTo;
            this.secondFrom = secondFrom;
            this.secondTo = secondTo;
        }
    }
    public int rectEnd;
    public int rectStart;
    /**
     * A single value object that both child animators change and hand to the listener, so the
     * listener sees both edges in one object.
     */
    public WormAnimationValue animationValue;
    public int coordinateStart;
    public int coordinateEnd;
    public int radius;
    public boolean isRtl;

    public WormAnimation(@NonNull ValueController.UpdateListener listener) {
        super(listener);
        this.animationValue = new WormAnimationValue();
    }

    public WormAnimation with(int coordinateStart, int coordinateEnd, int radius, boolean isRightSide) {
        // Rebuilds only when a coordinate, the radius or the side has changed. Duration is not
        // compared, so a new duration takes effect only on the next call whose other arguments
        // differ.
        if (isDifferent(coordinateStart, coordinateEnd, radius, isRightSide)) {
            animator = createAnimator();
            this.coordinateStart = coordinateStart;
            this.coordinateEnd = coordinateEnd;
            this.radius = radius;
            this.isRtl = isRightSide;
            // The span starts as the circle around coordinateStart: start 100 and radius 10 give
            // 90 to 110.
            this.rectStart = coordinateStart - radius;
            this.rectEnd = coordinateStart + radius;
            this.animationValue.setRectStart(rectStart);
            this.animationValue.setRectEnd(rectEnd);
            // Must come after the field assignments above, because calculateRectValues reads
            // coordinateStart, coordinateEnd and radius from the fields.
            RectValues rectValues = calculateRectValues(isRightSide);
            // Integer halving drops an odd millisecond: 351 gives 175 for each half.
            long halfDuration = duration / 2;
            ValueAnimator rectAnimationStart = createRectAnimator(rectValues.firstFrom, rectValues.firstTo, halfDuration, false, animationValue);
            ValueAnimator rectAnimationEnd = createRectAnimator(rectValues.secondFrom, rectValues.secondTo, halfDuration, true, animationValue);
            animator.playSequentially(rectAnimationStart, rectAnimationEnd);
        }
        return this;
    }
    @NonNull
    @Override
    public AnimatorSet createAnimator() {
        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        return set;
    }

    public ValueAnimator createRectAnimator(int from, int to, long duration, boolean reverse, final WormAnimationValue value) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(duration);

        final boolean reverseFinal = reverse;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int animatedValue = (int) valueAnimator.getAnimatedValue();
                // isRtl is read on every frame rather than captured. Left-to-right moves rectStart
                // first and then rectEnd; right-to-left moves rectEnd first and then rectStart.
                if (isRtl) {
                    if (!reverseFinal) {
                        value.setRectEnd(animatedValue);
                    } else {
                        value.setRectStart(animatedValue);
                    }
                } else {
                    if (!reverseFinal) {
                        value.setRectStart(animatedValue);
                    } else {
                        value.setRectEnd(animatedValue);
                    }
                }
                if (listener != null) {
                    listener.onValueUpdated(value);
                }
            }
        });
        return animator;
    }

    @Override
    public WormAnimation progress(float progress) {
        if(animator == null) {
            return this;
        }
        // Converts the fraction to milliseconds and gives each child, in order, the smaller of the
        // remaining time and its own duration. With 350 ms and 0.6, the first child gets 175 and
        // the second gets the remaining 35.
        long progressToSet = (long) (progress * duration);
        for(Animator anim : ((AnimatorSet) animator).getChildAnimations()) {
            ValueAnimator animation = (ValueAnimator) anim;
            long playTime = animation.getDuration();
            if(progressToSet <= playTime) {
                playTime = progressToSet;
            }
            animation.setCurrentPlayTime(playTime);
            progressToSet -= playTime;
        }
        return this;
    }

    @Override
    public WormAnimation duration(long duration) {
        super.duration(duration);
        return this;
    }

    public boolean isDifferent(int coordinateStart, int coordinateEnd, int radius, boolean isRightSide) {
        // Fields start at zero and false, so a first call with exactly those values counts as
        // unchanged and builds nothing.
        if (this.coordinateStart != coordinateStart) {
            return true;
        }
        if (this.coordinateEnd != coordinateEnd) {
            return true;
        }
        if (this.radius != radius) {
            return true;
        }
        return this.isRtl != isRightSide;
    }

    @NonNull
    public RectValues calculateRectValues(boolean isRightSide) {
        int firstFrom, firstTo, secondFrom, secondTo;

        // Example with start 100, end 200 and radius 10: the right side gives 110 to 210 and then
        // 90 to 190; otherwise it gives 90 to 190 and then 110 to 210.
        if (isRightSide) {
            firstFrom = coordinateStart + radius;
            firstTo = coordinateEnd + radius;
            secondFrom = coordinateStart - radius;
            secondTo = coordinateEnd - radius;
        } else {
            firstFrom = coordinateStart - radius;
            firstTo = coordinateEnd - radius;
            secondFrom = coordinateStart + radius;
            secondTo = coordinateEnd + radius;
        }

        return new RectValues(firstFrom, firstTo, secondFrom, secondTo);
    }
}
