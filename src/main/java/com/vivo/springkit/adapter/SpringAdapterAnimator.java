/*
 * Animates RecyclerView item views into place with springs. For each new view, onSpringItemCreate
 * sets a start pose by type (off-screen, zero scale or mirrored) and posts a spring whose 0 to 1
 * value computeOffset maps back to the resting pose. Each created item is delayed 100 ms more than
 * the one before. Once any spring reaches its end state, springEnabled turns off, and from then on
 * onSpringItemBind animates only positions above the highest one animated so far, with no delay.
 */
package com.vivo.springkit.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.springkit.rebound.SimpleSpringListener;
import com.vivo.springkit.rebound.Spring;
import com.vivo.springkit.rebound.SpringConfig;
import com.vivo.springkit.rebound.SpringSystem;
import com.vivo.springkit.utils.SpringUtil;

public class SpringAdapterAnimator {

    /**
     * Read when the delayed runnable runs and on every update, so changing it mid-animation moves
     * the view along a different path from the pose set at the start.
     */
    public Type type;
    /**
     * Pixel sizes read once from display metrics here; later size changes are not picked up.
     */
    public final int screenHeight;
    public final int screenWidth;
    /**
     * Delay for the next created item; it grows by 100 after each one.
     */
    public int intervalDelay;
    /**
     * Highest position animated through onSpringItemBind; starting at -1 lets position 0 qualify.
     */
    public int lastBindPosition = -1;
    public RecyclerView recyclerView;
    public SpringConfig springConfig;
    public final SpringSystem springSystem;
    /**
     * Turned off by the first spring to reach its end state, and nothing turns it back on.
     */
    public boolean springEnabled = true;

    public SpringAdapterAnimator(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.type = Type.SPRING_FROM_RIGHT;
        this.screenHeight = recyclerView.getResources().getDisplayMetrics().heightPixels;
        this.screenWidth = recyclerView.getResources().getDisplayMetrics().widthPixels;
        this.intervalDelay = 100;
        this.springConfig = new SpringConfig(120, 17);
        this.springSystem = SpringSystem.create();
    }

    /**
     * Maps the spring's value from 0..1 onto the type's start and rest values. For
     * SPRING_FROM_RIGHT the offset is screenWidth at value 0 and 0 at value 1, so the item slides
     * in from the right edge. Scale types run from 0 to 1, and rotation types run from -1 to 1 as
     * a scale factor.
     */
    public static float computeOffset(SpringAdapterAnimator adapterAnimator, Spring spring) {
        switch (adapterAnimator.type) {
            case SPRING_FROM_TOP:
                return (float) SpringUtil.mapValueFromRangeToRange(spring.getCurrentValue(), 0, 1, -adapterAnimator.screenHeight, 0);
            case SPRING_FROM_BOTTOM:
                return (float) SpringUtil.mapValueFromRangeToRange(spring.getCurrentValue(), 0, 1, adapterAnimator.screenHeight, 0);
            case SPRING_FROM_RIGHT:
                return (float) SpringUtil.mapValueFromRangeToRange(spring.getCurrentValue(), 0, 1, adapterAnimator.screenWidth, 0);
            case SPRING_FROM_LEFT:
                return (float) SpringUtil.mapValueFromRangeToRange(spring.getCurrentValue(), 0, 1, -adapterAnimator.screenWidth, 0);
            case SPRING_SCALE_X:
                return (float) SpringUtil.mapValueFromRangeToRange(spring.getCurrentValue(), 0, 1, 0, 1);
            case SPRING_SCALE_Y:
                return (float) SpringUtil.mapValueFromRangeToRange(spring.getCurrentValue(), 0, 1, 0, 1);
            case SPRING_SCALE:
                return (float) SpringUtil.mapValueFromRangeToRange(spring.getCurrentValue(), 0, 1, 0, 1);
            case SPRING_ROTATION_X:
                return (float) SpringUtil.mapValueFromRangeToRange(spring.getCurrentValue(), 0, 1, -1, 1);
            case SPRING_ROTATION_Y:
                return (float) SpringUtil.mapValueFromRangeToRange(spring.getCurrentValue(), 0, 1, -1, 1);
            default:
                return (float) SpringUtil.mapValueFromRangeToRange(spring.getCurrentValue(), 0, 1, adapterAnimator.screenHeight, 0);
        }
    }

    public void setSpringAdapterType(Type type) {
        this.type = type;
    }

    public void setIntervalDelay(int intervalDelay) {
        this.intervalDelay = intervalDelay;
    }

    /**
     * Only springs created after this call see the new config, including items already posted
     * whose runnable has not yet run.
     */
    public void addConfig(SpringConfig config) {
        this.springConfig = config;
    }

    public void addConfig(double tension, double friction) {
        this.springConfig = new SpringConfig(tension, friction);
    }
    /**
     * Setting the start pose before posting keeps the view away from its resting pose for the
     * whole delay.
     */
    public final void startItemAnimation(int delay, final View view) {
        switch (type) {
            case SPRING_FROM_TOP:
                view.setTranslationY(-screenHeight);
                break;
            case SPRING_FROM_BOTTOM:
                view.setTranslationY(screenHeight);
                break;
            case SPRING_FROM_RIGHT:
                view.setTranslationX(screenWidth);
                break;
            case SPRING_FROM_LEFT:
                view.setTranslationX(-screenWidth);
                break;
            case SPRING_SCALE_X:
                view.setScaleX(0);
                break;
            case SPRING_SCALE_Y:
                view.setScaleY(0);
                break;
            case SPRING_SCALE:
                view.setScaleX(0);
                view.setScaleY(0);
                break;
            case SPRING_ROTATION_X:
                // ROTATION_X and ROTATION_Y start at scale -1, mirroring the view, and the spring
                // carries that scale to 1.
                view.setScaleX(-1);
                break;
            case SPRING_ROTATION_Y:
                view.setScaleY(-1);
                break;
            default:
                view.setTranslationY(screenHeight);
                break;
        }
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each item gets its own spring from the shared SpringSystem, built only when the
                // delay expires, so it picks up the current springConfig.
                Spring spring = springSystem.createSpring();
                spring.setSpringConfig(springConfig);
                spring.addListener(new SimpleSpringListener() {
                    @Override
                    public void onSpringUpdate(Spring spring) {
                        switch (type) {
                            case SPRING_FROM_TOP:
                            case SPRING_FROM_BOTTOM:
                                view.setTranslationY(computeOffset(SpringAdapterAnimator.this, spring));
                                break;
                            case SPRING_FROM_RIGHT:
                            case SPRING_FROM_LEFT:
                                view.setTranslationX(computeOffset(SpringAdapterAnimator.this, spring));
                                break;
                            case SPRING_SCALE_X:
                            case SPRING_ROTATION_X:
                                view.setScaleX(computeOffset(SpringAdapterAnimator.this, spring));
                                break;
                            case SPRING_SCALE_Y:
                            case SPRING_ROTATION_Y:
                                view.setScaleY(computeOffset(SpringAdapterAnimator.this, spring));
                                break;
                            case SPRING_SCALE:
                                view.setScaleX(computeOffset(SpringAdapterAnimator.this, spring));
                                view.setScaleY(computeOffset(SpringAdapterAnimator.this, spring));
                                break;
                            default:
                        }
                    }

                    @Override
                    public void onSpringEndStateChange(Spring spring) {
                        springEnabled = false;
                    }
                });
                // Setting the end value to 1 sets the spring moving; its updates then arrive
                // through onSpringUpdate.
                spring.setEndValue(1);
            }
        }, delay);
    }

    public void onSpringItemCreate(View view) {
        // Example: with the default 100 ms, the first three created items start after 100, 200 and
        // 300 ms.
        if(springEnabled) {
            startItemAnimation(intervalDelay, view);
            intervalDelay += 100;
        }
    }

    public void onSpringItemBind(View view, int position) {
        // Example: after the springs stop, binding positions 5, 6 and then 3 animates 5 and 6 but
        // not 3.
        if (!springEnabled && position > lastBindPosition) {
            startItemAnimation(0, view);
            lastBindPosition = position;
        }
    }

    /**
     * Drops only the RecyclerView reference; runnables already posted still hold their own view.
     */
    public void destroy() {
        if(recyclerView != null) {
            recyclerView = null;
        }
    }

    public enum Type {
        SPRING_FROM_TOP,
        SPRING_FROM_BOTTOM,
        SPRING_FROM_RIGHT,
        SPRING_FROM_LEFT,
        SPRING_SCALE_X,
        SPRING_SCALE_Y,
        SPRING_SCALE,
        SPRING_ROTATION_X,
        SPRING_ROTATION_Y
    }

}
