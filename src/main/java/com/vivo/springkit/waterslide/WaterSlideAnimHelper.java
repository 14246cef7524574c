/*
 * Moves a floating window added through WindowManager in response to touch, then flings it or
 * settles it back inside screen bounds. Callers pass each MotionEvent to touchListenerInitiator,
 * which records raw coordinates and feeds the velocity tracker, and then call the matching down,
 * move or up handler. Move drags the window and damps its travel past a bound. Up either starts a
 * FlingAnimation per axis or starts ValueAnimators that pull the window back inside. The scroller
 * and animator callbacks all write into the shared layoutParams, and they call notifyEndListeners
 * only once isAllStopped reports every motion finished and shouldNotifyEnd is still set.
 */
package com.vivo.springkit.waterslide;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.WindowManager;

import com.vivo.springkit.google.FlingAnimation;
import com.vivo.springkit.scorller.ReboundOverScroller;
import com.vivo.springkit.scorller.ScrollerListener;
import com.vivo.springkit.waterslide.listener.OnWaterSlideAnimEndListener;
import com.vivo.springkit.wrapper.FloatValueHolder;

import java.util.ArrayList;

@Deprecated
public class WaterSlideAnimHelper {
    public final Context context;
    public final WindowManager windowManager;
    /**
     * Pixels per dp from the display metrics; used to convert edgeSize and setEdgeSize arguments
     * from dp to pixels.
     */
    public final float density;

    public WindowManager.LayoutParams layoutParams;
    public View content;
    public VelocityTracker velocityTracker;

    public float minEscapeVelocity;
    public float minVelocity;
    public float maxVelocity;
    public float velocityX;
    public float velocityY;

    /**
     * Pixel margin that a settling window is placed inside the nearest bound; the default of 10dp
     * becomes 30 px at density 3.
     */
    public int edgeSize;
    public float minBoundX;
    public float minBoundY;
    public float maxBoundX;
    public float maxBoundY;
    /**
     * Latest raw screen coordinates, written by touchListenerInitiator and read by every touch
     * handler, so the initiator must run first for each event.
     */
    public float touchRawX;
    public float touchRawY;
    /**
     * Distance from the finger to the window's top-left corner, kept constant while dragging so
     * the window does not jump under the finger.
     */
    public float touchOffsetX;
    public float touchOffsetY;
    public float navigationBarHeight;
    public int screenHeight;

    /**
     * Set while the window is past an X or Y bound during a drag; edgeStartX/Y hold the raw touch
     * position where that crossing began.
     */
    public boolean isEdgeXActive = false;
    public boolean isEdgeYActive = false;
    public boolean edgeDragResistanceEnabled = true;
    public float edgeStartX;
    public float edgeStartY;

    /**
     * Friction for the scrollers and flings, and velocity thresholds, all derived from the window
     * size by updateFrictionParams.
     */
    public float friction;
    public float frictionFactor;

    public final FloatValueHolder xHolder;
    public final FloatValueHolder yHolder;

    public final ReboundOverScroller scrollerX;
    public final ReboundOverScroller scrollerY;
    public final ValueAnimator animatorX;
    public final ValueAnimator animatorY;
    public ContentObserver navigationObserver;
    public final ScrollerListener scrollerXListener;
    public final ScrollerListener scrollerYListener;
    public final ArrayList<OnWaterSlideAnimEndListener> endListeners = new ArrayList<>();

    public FlingAnimation flingAnimX;
    public FlingAnimation flingAnimY;

    /**
     * Gate for end notification: notifyEndListeners clears it so the end is reported once, and
     * touchListenerActionUp sets it again for the next gesture.
     */
    public volatile boolean shouldNotifyEnd = true;

    public WaterSlideAnimHelper(Context context, WindowManager windowManager,
                         WindowManager.LayoutParams layoutParams, View content) {
        this.context = context;
        this.windowManager = windowManager;
        this.layoutParams = layoutParams;
        this.content = content;
        this.density = context.getResources().getDisplayMetrics().density;
        // Converts 10dp to pixels, rounding to the nearest integer.
        this.edgeSize = (int) (10 * density + 0.5f);

        initNavigationBarHeight();

        final DisplayMetrics metrics = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();
        display.getRealMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // Rotations 1 and 3 are the quarter turns, so the swap below makes width the long side in
        // landscape and the short side in portrait, whatever order getRealMetrics returned.
        int rotation = display != null ? display.getRotation() : 0;
        if (rotation != 0 && rotation != 2) {
            if (screenWidth < screenHeight) {
                int tmp = screenWidth;
                screenWidth = screenHeight;
                screenHeight = tmp;
            }
        } else if (screenWidth > screenHeight) {
            int tmp = screenWidth;
            screenWidth = screenHeight;
            screenHeight = tmp;
        }

        minBoundX = 0;
        minBoundY = 0;
        maxBoundX = screenWidth;
        // The bottom bound leaves room for the navigation bar, which is zero when gesture
        // navigation is on.
        maxBoundY = screenHeight - navigationBarHeight;

        updateFrictionParams();

        xHolder = new FloatValueHolder();
        yHolder = new FloatValueHolder();

        scrollerX = new ReboundOverScroller(context);
        // The scrollers take friction only here, so later calls to updateFrictionParams change the
        // flings but not these scrollers.
        scrollerX.setFriction(friction);
        scrollerXListener = new ScrollerListener() {
            @Override
            public void stop() {
                // When this axis finishes, a fling still running on the other axis is cancelled so
                // that both axes stop together.
                if (flingAnimY != null && flingAnimY.isRunning()) {
                    flingAnimY.cancel();
                }

                if (isAllStopped() && shouldNotifyEnd) {
                    notifyEndListeners();
                }
            }

            @Override
            public void update() {
                // Copies the scroller's current position into the window and relayouts it on every
                // frame.
                WaterSlideAnimHelper.this.layoutParams.x = scrollerX.getCurrX();
                WaterSlideAnimHelper.this.windowManager.updateViewLayout(
                        WaterSlideAnimHelper.this.content, WaterSlideAnimHelper.this.layoutParams);
            }
        };

        scrollerY = new ReboundOverScroller(context);
        scrollerY.setFriction(friction);
        scrollerYListener = new ScrollerListener() {
            @Override
            public void stop() {
                if (flingAnimX != null && flingAnimX.isRunning()) {
                    flingAnimX.cancel();
                }

                if (isAllStopped() && shouldNotifyEnd) {
                    notifyEndListeners();
                }
            }

            @Override
            public void update() {
                WaterSlideAnimHelper.this.layoutParams.y = scrollerY.getCurrY();
                WaterSlideAnimHelper.this.windowManager.updateViewLayout(
                        WaterSlideAnimHelper.this.content, WaterSlideAnimHelper.this.layoutParams);
            }
        };

        animatorX = new ValueAnimator();
        animatorX.addUpdateListener(new AnimatorUpdateHandler(this, 0));
        animatorX.addListener(new android.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Each axis can end on its own; listeners are told only when no fling, scroller or
                // animator on either axis is still running.
                if (isAllStopped() && shouldNotifyEnd) {
                    notifyEndListeners();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animatorY = new ValueAnimator();
        animatorY.addUpdateListener(new AnimatorUpdateHandler(this, 1));
        animatorY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isAllStopped() && shouldNotifyEnd) {
                    notifyEndListeners();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Notifies end listeners in index order and skips null slots; removeEndListener nulls entries
     * instead of removing them, so indices stay stable while this loop runs. The list is compacted
     * afterwards, and the flag is cleared so that a later stop callback does not report the same
     * end again.
     */
    public final void notifyEndListeners() {
        for (int i = 0; i < endListeners.size(); i++) {
            if (endListeners.get(i) != null) {
                endListeners.get(i).onEnd(false);
            }
        }
        WaterSlideUtils.removeNullEntries(endListeners);
        shouldNotifyEnd = false;
    }

    public WaterSlideAnimHelper addEndListener(OnWaterSlideAnimEndListener listener) {
        // Duplicate listeners, as judged by equals, are ignored.
        if (!endListeners.contains(listener)) {
            endListeners.add(listener);
        }
        return this;
    }

    /**
     * Resets the height to 0 and reads the system dimen only when the navigation_gesture_on
     * setting is 0; if the resource id is missing, the height stays 0.
     */
    public final void initNavigationBarHeight() {
        navigationBarHeight = 0;

        int navigationGestureSwitch = Settings.Secure.getInt(
                context.getContentResolver(), "navigation_gesture_on", 0);

        if (navigationGestureSwitch == 0) {
            // Get navigation bar height
            Resources r = context.getResources();
            int id = r.getIdentifier("navigation_bar_height", "dimen", "android");
            if (id > 0) {
                navigationBarHeight = r.getDimensionPixelSize(id);
            }
        }
    }

    /**
     * Must rerun whenever the window size changes, because every tuning value comes from
     * layoutParams.width and height.
     */
    public final void updateFrictionParams() {
        friction = WaterSlideUtils.calculateFriction(layoutParams.width, layoutParams.height);
        // The area formula falls as the window grows, so a large enough window gives zero or
        // negative friction; this case falls back to 0.1.
        if (friction <= 0) {
            friction = 0.1f;
        }
        frictionFactor = WaterSlideUtils.calculateFrictionFactor(layoutParams.width, layoutParams.height);
        minEscapeVelocity = WaterSlideUtils.calculateMinEscapeVelocity(layoutParams.width, layoutParams.height);
        maxVelocity = WaterSlideUtils.calculateMaxVelocity(layoutParams.width, layoutParams.height);
        minVelocity = WaterSlideUtils.calculateMinVelocity(layoutParams.width, layoutParams.height);
    }

    /**
     * Clears shouldNotifyEnd while stopping, so end callbacks that fire during these cancellations
     * skip notifyEndListeners. It then re-enables the flag and releases the velocity tracker, so
     * the next event obtains a new one.
     */
    public WaterSlideAnimHelper cancel() {
        shouldNotifyEnd = false;

        if (flingAnimX != null && flingAnimX.isRunning()) {
            flingAnimX.cancel();
        }

        if (flingAnimY != null && flingAnimY.isRunning()) {
            flingAnimY.cancel();
        }

        if (animatorX != null && animatorX.isRunning()) {
            animatorX.cancel();
        }

        if (animatorY != null && animatorY.isRunning()) {
            animatorY.cancel();
        }

        if (scrollerX != null && !scrollerX.isFinished()) {
            scrollerX.cancel();
        }

        if (scrollerY != null && !scrollerY.isFinished()) {
            scrollerY.cancel();
        }

        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }

        isEdgeXActive = false;
        isEdgeYActive = false;

        shouldNotifyEnd = true;
        return this;
    }

    /**
     * A null motion counts as stopped, so before any fling has been created only the scrollers and
     * animators decide the result.
     */
    public final boolean isAllStopped() {
        return (null == flingAnimX || !flingAnimX.isRunning())
                && (null == flingAnimY || !flingAnimY.isRunning())
                && (null == scrollerX || scrollerX.isFinished())
                && (null == scrollerY || scrollerY.isFinished())
                && (null == animatorX || !animatorX.isRunning())
                && (null == animatorY || !animatorY.isRunning());
    }

    // Damps the drag distance past an edge (0: left, 1: right, 2: top, 3: bottom)
    public final void applyEdgeResistance(float currentValue, float dragStartValue, int edge) {
        float dampedValue;

        // Without any movement since the edge was crossed there is nothing to damp.
        if (currentValue == dragStartValue) {
            return;
        }

        float diff = currentValue - dragStartValue;
        float linearDistance;

        // linearDistance is how far the crossing point lies from the bound on that side; it only
        // normalizes diff.
        if (edge == 0) {
            linearDistance = Math.abs(dragStartValue - minBoundX);
        } else if (edge == 1) {
            linearDistance = Math.abs(dragStartValue - maxBoundX);
        } else if (edge == 2) {
            linearDistance = Math.abs(dragStartValue - minBoundY);
        } else {
            linearDistance = Math.abs(dragStartValue - maxBoundY);
        }

        // Zero distance would divide by zero, so the undamped position set by the move handler is
        // kept.
        if (linearDistance == 0) {
            return;
        }

        float normalizedDiff = Math.abs(diff) / linearDistance;

        // The power term is multiplied by zero, so the result is always diff / 2. For example, a
        // start of 100 and a current of 140 give diff 40, damped 20, and a window edge at 120
        // minus the touch offset.
        dampedValue = diff / ((float) Math.pow(normalizedDiff, 2.0) * 0.0f + 2.0f);
        // All four edges use the same formula; only the axis and its offset differ.
        if (edge == 0) {
            layoutParams.x = (int) (dragStartValue + dampedValue - touchOffsetX + 0.5f);
        } else if (edge == 1) {
            layoutParams.x = (int) (dragStartValue + dampedValue - touchOffsetX + 0.5f);
        } else if (edge == 2) {
            layoutParams.y = (int) (dragStartValue + dampedValue - touchOffsetY + 0.5f);
        } else {
            layoutParams.y = (int) (dragStartValue + dampedValue - touchOffsetY + 0.5f);
        }
    }

    public boolean getEdgeDragResistanceStatus() {
        return edgeDragResistanceEnabled;
    }

    public int getEdgeSize() {
        return edgeSize;
    }

    public WaterSlideAnimHelper registerEdgeDragResistance() {
        edgeDragResistanceEnabled = true;
        return this;
    }

    public WaterSlideAnimHelper registerNavigationContentObserver() {
        // new Handler() binds to the calling thread's looper, so this method must be called on a
        // thread that has one.
        navigationObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                WaterSlideAnimHelper.this.initNavigationBarHeight();
                // Recomputes the bottom bound after the navigation setting changes.
                maxBoundY = screenHeight - navigationBarHeight;
            }
        };

        context.getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor("navigation_gesture_on"), true,
                WaterSlideAnimHelper.this.navigationObserver);

        // Fires a change right away so that onChange refreshes the bound with the current setting.
        context.getContentResolver().notifyChange(Settings.Secure.getUriFor("navigation_gesture_on"), null);

        return this;
    }

    public WaterSlideAnimHelper removeEndListener(OnWaterSlideAnimEndListener listener) {
        // Sets the slot to null rather than removing it, so an index loop in notifyEndListeners
        // that is already running stays aligned.
        WaterSlideUtils.removeEntry(endListeners, listener);
        return this;
    }

    public WaterSlideAnimHelper setContentView(View view) {
        this.content = view;
        return this;
    }

    public WaterSlideAnimHelper setEdgeSize(int size) {
        // size is in dp; for example, 8 at density 2.5 gives 20 px.
        this.edgeSize = (int) (size * this.density + 0.5f);
        return this;
    }

    public WaterSlideAnimHelper setLayoutParams(WindowManager.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
        this.updateFrictionParams();
        return this;
    }

    public WaterSlideAnimHelper setScreenSize(float minX, float minY, float maxX, float maxY) {
        // Equal bounds on either axis throw; reversed bounds are swapped, so arguments (100, 0, 0,
        // 50) give an X range of 0 to 100.
        if (minX == maxX || minY == maxY) {
            throw new IllegalArgumentException("左右边界不可相同，上下边界不可相同");
        }
        if(minX > maxX) {
            float tmp = maxX;
            maxX = minX;
            minX = tmp;
        }

        if(minY > maxY) {
            float tmp = maxY;
            maxY = minY;
            minY = tmp;
        }

        this.minBoundX = minX;
        this.minBoundY = minY;
        this.maxBoundX = maxX;
        this.maxBoundY = maxY;
        // Custom bounds would otherwise be overwritten when the observer recomputes maxBoundY.
        unRegisterNavigationContentObserver();
        return this;
    }

    public void touchListenerActionDown() {
        // Records the finger-to-window offset; the two assignments after it recompute the current
        // position, so the window does not move on touch-down.
        touchOffsetX = touchRawX - layoutParams.x;
        touchOffsetY = touchRawY - layoutParams.y;
        layoutParams.x = (int) (touchRawX - touchOffsetX + 0.5f);
        layoutParams.y = (int) (touchRawY - touchOffsetY + 0.5f);
    }

    public void touchListenerActionMove() {
        // Places the window under the finger first; an edge branch below may replace this position
        // with a damped one.
        layoutParams.x = (int) (touchRawX - touchOffsetX + 0.5f);
        layoutParams.y = (int) (touchRawY - touchOffsetY + 0.5f);


        if (!edgeDragResistanceEnabled) {
            windowManager.updateViewLayout(content, layoutParams);
            return;
        }

        // The left and top tests use the window's origin, while the right and bottom tests
        // subtract the window size so that the far edge is compared with the bound.
        if ((int) (layoutParams.x) < (int) (minBoundX + 0.5f)) {
            if (!isEdgeXActive) {
                isEdgeXActive = true;
                // The crossing point is captured only on the first event past the bound and is
                // kept until the window comes back inside.
                edgeStartX = touchRawX;
            }
            applyEdgeResistance(touchRawX, edgeStartX, 0);
        } else if ((int) (layoutParams.x) > (int) (maxBoundX - layoutParams.width + 0.5f)) {
            if (!isEdgeXActive) {
                isEdgeXActive = true;
                edgeStartX = touchRawX;
            }
            applyEdgeResistance(touchRawX, edgeStartX, 1);
        } else {
            // Back inside on X, so the next crossing records a fresh start point.
            isEdgeXActive = false;
        }

        if ((int) (layoutParams.y) < (int) (minBoundY + 0.5f)) {
            if (!isEdgeYActive) {
                isEdgeYActive = true;
                edgeStartY = touchRawY;
            }
            applyEdgeResistance(touchRawY, edgeStartY, 2);
        } else if ((int) (layoutParams.y) > (int) (maxBoundY - layoutParams.height + 0.5f)) {
            if (!isEdgeYActive) {
                isEdgeYActive = true;
                edgeStartY = touchRawY;
            }
            applyEdgeResistance(touchRawY, edgeStartY, 3);
        } else {
            isEdgeYActive = false;
        }

        windowManager.updateViewLayout(content, layoutParams);
    }

    public void touchListenerActionUp() {
        // Velocity in pixels per second, capped at maxVelocity; it needs the tracker that
        // touchListenerInitiator filled during the gesture.
        velocityTracker.computeCurrentVelocity(1000, maxVelocity);
        // Velocities below minVelocity become 0, so slow lifts only settle.
        velocityX = WaterSlideUtils.clampMag(velocityTracker.getXVelocity(), minVelocity, maxVelocity);
        velocityY = WaterSlideUtils.clampMag(velocityTracker.getYVelocity(), minVelocity, maxVelocity);

        shouldNotifyEnd = true;
        // Compares squared speed with the squared threshold. For example, vx 30 and vy 40 give a
        // speed of 50, which does not exceed a threshold of 50, so the settle branch runs.
        if (velocityX * velocityX + velocityY * velocityY > minEscapeVelocity * minEscapeVelocity) {
            // Each fling starts from the window's current position on its own axis.
            xHolder.setValue(layoutParams.x);
            flingAnimX = new FlingAnimation(xHolder);
            ((FlingAnimation) ((FlingAnimation) flingAnimX
                    .setMinimumVisibleChange(1.0f))
                    .setFriction(friction)
                    .setStartVelocity(velocityX)
                    .addUpdateListener(new FlingUpdateListener(this, 0)))
                    .addEndListener(new FlingEndListener(this, 0));
            yHolder.setValue(layoutParams.y);
            flingAnimY = new FlingAnimation(yHolder);
            ((FlingAnimation) ((FlingAnimation) flingAnimY
                    .setMinimumVisibleChange(1.0f))
                    .setFriction(friction)
                    .setStartVelocity(velocityY)
                    .addUpdateListener(new FlingUpdateListener(this, 1)))
                    .addEndListener(new FlingEndListener(this, 1));
            flingAnimX.start();
            flingAnimY.start();
        } else {
            // Settling animates only an axis that ended past a bound, stopping edgeSize inside it;
            // an axis already inside starts no animator. launchX and maxX are reused for the Y
            // axis below.
            int launchX;
            float maxX;

            launchX = layoutParams.x;
            maxX = maxBoundX - layoutParams.width;
            if (launchX > (int) (maxX + 0.5f)) {
                animatorX.setFloatValues(launchX, maxX - edgeSize + 0.5f);
                animatorX.start();
            } else {
                float minX = minBoundX;
                if (launchX < (int) (minX + 0.5f)) {
                    animatorX.setFloatValues(launchX, minX + edgeSize + 0.5f);
                    animatorX.start();
                }
            }

            launchX = layoutParams.y;
            maxX = maxBoundY - layoutParams.height;
            if (launchX > (int) (maxX + 0.5f)) {
                animatorY.setFloatValues(launchX, maxX - edgeSize + 0.5f);
                animatorY.start();
            } else {
                float minX = minBoundY;
                if (launchX < (int) (minX + 0.5f)) {
                    animatorY.setFloatValues(launchX, minX + edgeSize + 0.5f);
                    animatorY.start();
                }
            }
        }

        // Recycles the tracker so the next gesture obtains a fresh one.
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }

        isEdgeXActive = false;
        isEdgeYActive = false;
    }

    public void touchListenerInitiator(MotionEvent motionEvent) {
        // A new touch stops any fling or settle still in progress before it is tracked.
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
            this.cancel();
        }

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        // Only single-pointer events feed the tracker. A copy with raw screen coordinates is used
        // because the view's local coordinates shift as the window moves under the finger.
        if (motionEvent.getPointerCount() <= 1) {
            MotionEvent event = MotionEvent.obtain(
                    motionEvent.getDownTime(),
                    motionEvent.getEventTime(),
                    motionEvent.getAction(),
                    motionEvent.getRawX(),
                    motionEvent.getRawY(),
                    motionEvent.getMetaState());
            velocityTracker.addMovement(event);
            event.recycle();
        }

        // Stores the raw position for the down, move and up handlers that follow.
        touchRawX = motionEvent.getRawX();
        touchRawY = motionEvent.getRawY();
    }

    public WaterSlideAnimHelper unRegisterNavigationContentObserver() {
        if (null != navigationObserver) {
            context.getContentResolver().unregisterContentObserver(navigationObserver);
            navigationObserver = null;
        }
        return this;
    }

    public WaterSlideAnimHelper unregisterEdgeDragResistance() {
        edgeDragResistanceEnabled = false;
        return this;
    }

    /**
     * Uses an offset supplied by the caller, so the window moves at once to put that point under
     * the finger.
     */
    public void touchListenerActionDown(float touchOffsetX, float touchOffsetY) {
        this.touchOffsetX = touchOffsetX;
        this.touchOffsetY = touchOffsetY;
        layoutParams.x = (int) (touchRawX - touchOffsetX + 0.5f);
        layoutParams.y = (int) (touchRawY - touchOffsetY + 0.5f);
    }
}
