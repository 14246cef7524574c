/*
 * Animates an alpha between 0 and the owner's pressAlpha through the OPACITY property, and each
 * step stores the value and redraws the owner. draw fills the owner's bounds with the shared paint
 * at that alpha. enter cancels earlier animators and fades in over 60 ms. exit fades out over 300
 * ms, and its endListener sets finishedExit so the owner drops the component. The animators list
 * holds running animators and is pruned in draw and when an exit ends.
 */
package com.torviria.widget.vclickdrawable;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.animation.AnimationUtils;
import android.view.animation.PathInterpolator;

import java.util.ArrayList;

public class VSelectorOpacity extends VSelectorComponent {
    private static final int EXIT_DURATION = 300;
    private static final int ENTER_DURATION = 60;
    public static final PathInterpolator ENTER_INTERPOLATOR =new PathInterpolator(0.33f, 0f, 0.67f, 1f);
    public static final PathInterpolator EXIT_INTERPOLATOR =new PathInterpolator(0.33f, 0f, 0.67f, 1f);

    /**
     * Current animated alpha, in the range 0 to pressAlpha, applied to the shared paint in draw.
     */
    public int alpha = 0;

    public final ArrayList<Animator> animators = new ArrayList<>();
    /**
     * Attached only to exit animators, so this flag is set only when an exit animation ends.
     */
    public final AnimatorListenerAdapter endListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            finishedExit = true;
            removeFinishedAnimators();
        }
    };

    public VSelectorOpacity(VListItemSelectorDrawable owner, boolean bounded) {
        super(owner);
    }

    /**
     * Property target for ObjectAnimator; every animated value triggers an owner redraw.
     */
    public static final VIntegerProperty<VSelectorOpacity> OPACITY = new VIntegerProperty<VSelectorOpacity>("opacity") {
        @Override
        public void setValue(VSelectorOpacity object, int value) {
            object.alpha = value;
            object.owner.redraw();
        }

        @Override
        public Integer get(VSelectorOpacity object) {
            return object.alpha;
        }
    };

    @Override
    public void enter() {
        // Recorded so exit can delay its fade-out relative to the press.
        startTime = AnimationUtils.currentAnimationTimeMillis();
        final ArrayList<Animator> animators = this.animators;
        for (int i = 0; i < animators.size(); i++) {
            animators.get(i).cancel();
        }
        animators.clear();
        // Reset after the cancel loop, because cancelling an exit animator also fires its
        // endListener, which sets the flag.
        finishedExit = false;

        // Example: with pressAlpha 51 the alpha rises from 0 to 51 over 60 ms.
        final Animator opacity = ObjectAnimator.ofInt(this, OPACITY, new int[]{0, owner.getPressAlpha()});
        opacity.setDuration(ENTER_DURATION);
        opacity.setInterpolator(ENTER_INTERPOLATOR);
        opacity.start();
        animators.add(opacity);
    }

    @Override
    public void exit() {
        final Animator opacity = ObjectAnimator.ofInt(this, OPACITY, new int[] {owner.getPressAlpha(),0 });
        opacity.setDuration(EXIT_DURATION);
        opacity.setInterpolator(EXIT_INTERPOLATOR);
        opacity.addListener(endListener);
        // Example: a release 40 ms after enter delays the fade by 60 ms, while a release after 150
        // ms starts it at once.
        final long elapsed = AnimationUtils.currentAnimationTimeMillis() - startTime;
        // Keep the pressed state visible for at least 100 ms before fading out.
        opacity.setStartDelay((elapsed > 0 && elapsed < 100) ? 100 - elapsed : 0);
        opacity.start();
        animators.add(opacity);
    }

    public static int getEnterDuration() {
        return ENTER_DURATION;
    }

    @Override
    public void draw(Canvas canvas, Paint p) {
        // Pruning first keeps the list limited to animators that are still started.
        removeFinishedAnimators();
        p.setAlpha(alpha);
        canvas.drawRect(owner.getBounds(), p);
    }

    public final void removeFinishedAnimators() {
        final ArrayList<Animator> currentAnimators = animators;
        if (currentAnimators.isEmpty()) {
            return;
        }
        // Iterating from the end keeps the indices not yet visited stable while removing.
        for (int i = currentAnimators.size() - 1; i >= 0; i--) {
            if (!currentAnimators.get(i).isStarted()) {
                currentAnimators.remove(i);
            }
        }
    }

    @Override
    public void end() {
        final ArrayList<Animator> animators = this.animators;
        for (int i = 0; i < animators.size(); i++) {
            // Ending jumps an enter animator to pressAlpha and an exit animator to 0, and ending
            // an exit animator also fires endListener.
            animators.get(i).end();
        }
        animators.clear();
    }

    @Override
    public final void refresh() {
        // Outer opacity only needs to invalidate the dirty rect.
        owner.redraw();
    }
}
