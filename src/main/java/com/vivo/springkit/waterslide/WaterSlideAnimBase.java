/*
 * Turns raw touch events into on-screen positions for a draggable floating window and moves it
 * either through a window animation leash from ViewProxy or through WindowManager layout updates.
 * touchListenerInitiator must run first for each event: it records rawX/rawY and feeds the
 * velocity tracker, which the down, move and up handlers then read. Those handlers derive
 * windowX/windowY, bend them near the sliding range with resistance or suction, and report them to
 * update listeners. On lift, the subclass's startFling or startRollback takes over, and
 * finishAnimation later removes the leash and notifies end listeners.
 */
package com.vivo.springkit.waterslide;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.VelocityTracker;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import com.vivo.springkit.google.FlingAnimation;
import com.vivo.springkit.proxy.ViewProxy;
import com.vivo.springkit.scorller.ReboundOverScroller;
import com.vivo.springkit.scorller.ScrollerListener;
import com.vivo.springkit.utils.LogKit;
import com.vivo.springkit.waterslide.listener.OnWaterSlideAnimCancelListener;
import com.vivo.springkit.waterslide.listener.OnWaterSlideAnimEndListener;
import com.vivo.springkit.waterslide.listener.OnWaterSlideAnimUpdateListener;
import com.vivo.springkit.wrapper.FloatValueHolder;

import java.util.ArrayList;

/**
 * WaterSlideAnimBase
 * --------------------------------------
 * Abstract base class for implementing WaterSlide physical motion logic.
 *
 * <p>This class provides core implementations of edge resistance,
 * edge suction, and dynamic boundary updates for WaterSlide-like
 * sliding behavior.
 */
abstract class WaterSlideAnimBase<T extends WaterSlideAnimBase<T>> {

    private static final String TAG = "WaterSlideAnimBase";
    /**
     * Message code that AnimEndHandler reacts to; any other code is ignored.
     */
    public static final int MSG_END = 1;
    /**
     * The edge codes serve both as suctionSide values and as the edge argument of
     * applyEdgeResistance; EDGE_UNKNOWN marks no suction side between gestures.
     */
    private static final int EDGE_UNKNOWN = -1;
    private static final int EDGE_LEFT = 0;
    private static final int EDGE_RIGHT = 1;
    private static final int EDGE_TOP = 2;
    private static final int EDGE_BOTTOM = 3;
    /**
     * Passed as animOrigin to update listeners for positions produced by finger dragging.
     */
    private static final int UPDATE_ORIGIN_SCROLL = 2;
    public FlingAnimation xFlingAnimation;
    public FlingAnimation yFlingAnimation;
    public ViewProxy viewProxy;
    public View targetView;
    public WindowManager.LayoutParams targetLayoutParams;
    /**
     * True only when the target view passed viewProxy.checkValid and carries
     * WindowManager.LayoutParams; it routes positioning through the leash in updateViewLayout and
     * finishAnimation.
     */
    public boolean usesWindowLayout = false;
    public int suctionSide = -1;

    @NonNull
    public final Context context;
    public WindowManager windowManager;
    public float xVelocity;
    public float yVelocity;
    public final float density;
    /**
     * Set when the drag first passes a horizontal limit, which is when edgeStartX is captured as
     * the resistance anchor; cleared once back inside so the next crossing re-anchors.
     */
    public boolean horizontalEdgeActive = false;
    public boolean verticalEdgeActive = false;
    /**
     * Distance in px, 33 dp, that the damped suction position may travel from its docked spot
     * before the window is released.
     */
    public float edgeSuctionRange;
    /**
     * Inset from the sliding range's left or right limit to the docked spot used by suction; 10 dp
     * rounded to whole pixels.
     */
    public int edgeSizePx;
    /**
     * True only when the gesture started with the window within 1 px of a docked spot; cleared on
     * release or finger lift.
     */
    public boolean edgeSuctionPending;
    public float edgeStartX;
    public float edgeStartY;
    /**
     * Window top-left derived as the raw finger coordinate minus the touch offset, rounded, then
     * adjusted by resistance or suction.
     */
    public int windowX;
    public int windowY;
    /**
     * Layout position when the leash was created; updateViewLayout sends offsets from it, not
     * absolute positions.
     */
    public int windowStartX;
    public int windowStartY;
    public int screenHeight;
    /**
     * Size captured at ACTION_DOWN on the leash path; updateViewLayout throws if the layout
     * params' size differs.
     */
    public int windowWidth = -1;
    public int windowHeight = -1;
    public float touchDownX;
    public float touchDownY;
    public float rawX;
    public float rawY;
    public ValueAnimator xAnimator;
    public ValueAnimator yAnimator;
    /**
     * 220 ms linear animation that eases the window from its suction-damped position back to the
     * finger once suction lets go.
     */
    public final ValueAnimator suctionAnimator;
    public float minVelocity;
    public float maxVelocity;
    public VelocityTracker velocityTracker;
    public int viewWidth;
    public int viewHeight;
    public boolean rootLeashCreated;
    /**
     * Set true on each finger lift and false by finishAnimation, so AnimEndHandler finishes at
     * most once per lift.
     */
    public volatile boolean animating = true;
    public ReboundOverScroller xScroller;
    public ReboundOverScroller yScroller;

    public ScrollerListener xScrollerListener;
    public ScrollerListener yScrollerListener;
    public float navigationBarHeight;

    public final ArrayList<OnWaterSlideAnimEndListener> endListeners = new ArrayList<>();
    public final ArrayList<OnWaterSlideAnimUpdateListener> updateListeners = new ArrayList<>();
    public final ArrayList<OnWaterSlideAnimCancelListener> cancelListeners = new ArrayList<>();
    public FloatValueHolder xValueHolder;
    public FloatValueHolder yValueHolder;
    public boolean edgeDragResistance = true;
    public boolean edgeDragSuction = false;
    /**
     * Speed in px per second; the lift velocity vector must exceed it for a fling.
     */
    public float flingThreshold;
    @Deprecated
    public ContentObserver navigationObserver;
    /**
     * Sliding range limits in px; the horizontal and vertical maxima bound the window's far edge,
     * so the top-left may reach at most slideMaxX - viewWidth.
     */
    public float slideMinX;
    public float slideMinY;
    public float slideMaxX;
    public float slideMaxY;

    /**
     * Finishes only for MSG_END while canFinishAnimation agrees and animating is still true, so a
     * message arriving after finishAnimation does nothing.
     */
    public class AnimEndHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_END) {
                if (canFinishAnimation() && animating) {
                    finishAnimation();
                }
            }
        }
    }

    public WaterSlideAnimBase(
            @NonNull Context context, @NonNull View targetView,
            WindowManager windowManager, final int width, final int height) {
        this(context, windowManager, width, height);
        this.targetView = targetView;
        this.viewProxy = new ViewProxy(targetView);
        // Without both checks the window keeps the legacy path, where each position goes through
        // windowManager.updateViewLayout.
        if (viewProxy.checkValid() && targetView.getLayoutParams() instanceof WindowManager.LayoutParams) {
            targetLayoutParams = (WindowManager.LayoutParams) targetView.getLayoutParams();
            usesWindowLayout = true;
        }
    }

    /**
     * Initialize the animation system with context, window manager, and view dimensions.
     */
    public WaterSlideAnimBase(
            @NonNull Context context, WindowManager windowManager,
            final int width, final int height) {
        new AnimEndHandler();
        this.context = context;
        this.windowManager = windowManager;
        viewWidth = width;
        viewHeight = height;
        // Screen density scales every dp-based size below.
        density = context.getResources().getDisplayMetrics().density;

        // Rounds to the nearest pixel, e.g. density 2.75 gives 27.5 + 0.5 = 28 px.
        edgeSizePx = (int) (10 * density + 0.5f);

        LogKit.vd(TAG, "width: " + viewWidth + ", height: " + viewHeight + ", density: " + density);

        // Must precede initSlideRange, which subtracts navigationBarHeight from the bottom limit.
        updateNavigationBarHeight();

        // initSlideRange calls the abstract updateSlideRange, so a subclass override runs here
        // before its own constructor body and before edgeSuctionRange and suctionAnimator below
        // are assigned.
        initSlideRange();

        // E.g. density 3 gives 99 px.
        edgeSuctionRange = density * 33;

        suctionAnimator = new ValueAnimator();
        suctionAnimator.setDuration(220).setInterpolator(new LinearInterpolator());
        suctionAnimator.addUpdateListener(new EdgeUpdateListener(this, 2));
    }

    public void touchListenerInitiator(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A new touch stops whatever is running by notifying the cancel listeners.
            cancel();
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        // Only single-pointer events are tracked; the copy carries raw screen coordinates so
        // velocity is measured in screen space, which does not shift as the view moves under the
        // finger.
        if (event.getPointerCount() <= 1) {
            MotionEvent newEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(),
                    event.getRawX(), event.getRawY(), event.getMetaState());
            velocityTracker.addMovement(newEvent);
            // The tracker has taken its sample, so the copy goes back to the MotionEvent pool.
            newEvent.recycle();
        }

        rawX = event.getRawX();
        rawY = event.getRawY();
    }

    /**
     * Begin user touch interaction and update window/slide positions accordingly.
     */
    public void touchListenerActionDown(float touchDownX, float touchDownY) {
        if (usesWindowLayout) {
            // The start position is captured only when no leash exists yet, keeping the origin
            // that earlier leash offsets were measured from.
            if (!rootLeashCreated) {
                windowStartX = targetLayoutParams.x;
                windowStartY = targetLayoutParams.y;
            }
            windowHeight = targetLayoutParams.height;
            windowWidth = targetLayoutParams.width;
            viewProxy.createRootWindowAnimationLeash();
            rootLeashCreated = true;
        }

        this.touchDownX = touchDownX;
        this.touchDownY = touchDownY;

        // E.g. rawX 540 and touchDownX 40 give windowX 500.
        windowX = (int) (rawX - touchDownX + 0.5f);
        windowY = (int) (rawY - touchDownY + 0.5f);

        if (edgeDragSuction) {
            // Half the span of allowed left positions, cast before the integer division; e.g.
            // slideMaxX 1080 and viewWidth 200 give 440, so windowX 500 picks the right side.
            int innerHalfScreenWidth = (int) (slideMaxX - viewWidth + 0.5f) / 2;
            if (windowX > innerHalfScreenWidth) {
                // Right docked spot is slideMaxX - edgeSizePx - viewWidth, e.g. 1080 - 28 - 200 =
                // 852; suction arms only if windowX is within 1 px of it.
                edgeSuctionPending = Math.abs(windowX - (int) (slideMaxX - edgeSizePx - viewWidth + 0.5f)) <= 1;
                suctionSide = EDGE_RIGHT;
            } else {
                edgeSuctionPending = Math.abs(windowX - (int) (slideMinX + edgeSizePx + 0.5f)) <= 1;
                suctionSide = EDGE_LEFT;
            }
        }

        LogKit.vd(TAG, ">>> ACTION_DOWN");
        LogKit.vd(TAG, "sliding range:(" + slideMinX + "-" + slideMinY + "-" + slideMaxX + "-" + slideMaxY + ")");
        LogKit.vd(TAG, "window current position: (" + windowX + ", " + windowY + ")");
        LogKit.vd(TAG, ">>> ACTION_MOVE");
    }

    /**
     * Handle drag movement and apply drag-edge logic (resistance/suction/scroll update).
     */
    public void touchListenerActionMove() {
        windowX = (int) (rawX - touchDownX + 0.5f);
        windowY = (int) (rawY - touchDownY + 0.5f);
        if (edgeDragResistance) {
            // Left and top limits compare with the range minimum; right and bottom compare with
            // the maximum minus the view size so the far edge stops at the limit.
            if (windowX < (int) (slideMinX + 0.5f)) {
                if (!horizontalEdgeActive) {
                    horizontalEdgeActive = true;
                    // The anchor is the finger position at the crossing, so resistance measures
                    // only the travel past it.
                    edgeStartX = rawX;
                    LogKit.vd(TAG, "edge over scroll > LEFT");
                }

                applyEdgeResistance(rawX, edgeStartX, EDGE_LEFT);
            } else if (windowX > (int) (slideMaxX - viewWidth + 0.5f)) {
                if (!horizontalEdgeActive) {
                    horizontalEdgeActive = true;
                    edgeStartX = rawX;
                    LogKit.vd(TAG, "edge over scroll > RIGHT");
                }

                applyEdgeResistance(rawX, edgeStartX, EDGE_RIGHT);
            } else {
                horizontalEdgeActive = false;
            }
            if (windowY < (int) (slideMinY + 0.5f)) {
                if (!verticalEdgeActive) {
                    verticalEdgeActive = true;
                    edgeStartY = rawY;
                    LogKit.vd(TAG, "edge over scroll > TOP");
                }

                applyEdgeResistance(rawY, edgeStartY, EDGE_TOP);
            } else if (windowY > (int) (slideMaxY - viewHeight + 0.5f)) {
                if (!verticalEdgeActive) {
                    verticalEdgeActive = true;
                    edgeStartY = rawY;
                    LogKit.vd(TAG, "edge over scroll > BOTTOM");
                }

                applyEdgeResistance(rawY, edgeStartY, EDGE_BOTTOM);
            } else {
                verticalEdgeActive = false;
            }
        }
        if (edgeDragSuction) {
            // Only a gesture that began docked is damped; moving away later does not re-arm it.
            if (edgeSuctionPending) {
                if (suctionSide == EDGE_LEFT) {
                    applySuction(windowX, slideMinX + edgeSizePx);
                } else if (suctionSide == EDGE_RIGHT) {
                    applySuction(windowX, (slideMaxX - edgeSizePx) - viewWidth);
                }
            }
            // While the release animation runs, its target is moved to the new finger position
            // from its current value, and no update is sent from here.
            if (suctionAnimator != null && suctionAnimator.isRunning()) {
                suctionAnimator.setFloatValues((Float) suctionAnimator.getAnimatedValue(), windowX);
            } else {
                notifyUpdateListeners(windowX, windowY, UPDATE_ORIGIN_SCROLL);
            }
        } else {
            notifyUpdateListeners(windowX, windowY, UPDATE_ORIGIN_SCROLL);
        }
    }

    /** Handle finger lift, compute velocity, and decide to fling or rollback. */
    public void touchListenerActionUp() {
        LogKit.vd(TAG, ">>> ACTION_UP");
        // No tracker means no event reached touchListenerInitiator since the last lift, so nothing
        // is started.
        if (velocityTracker == null) {
            return;
        }

        // Units of 1000 give pixels per second, capped at maxVelocity.
        velocityTracker.computeCurrentVelocity(1000, maxVelocity);

        xVelocity = WaterSlideUtils.clampMag(velocityTracker.getXVelocity(), minVelocity, maxVelocity);
        yVelocity = WaterSlideUtils.clampMag(velocityTracker.getYVelocity(), minVelocity, maxVelocity);
        LogKit.vd(TAG, "mXVelocity: " + xVelocity + ", mYVelocity: " + yVelocity);


        animating = true;

        // Squared magnitudes avoid a square root; e.g. vx 300 and vy 400 give 500, which flings
        // when flingThreshold is 450.
        if (xVelocity * xVelocity + yVelocity * yVelocity > flingThreshold * flingThreshold) {
            LogKit.vd(TAG, "fling start!");
            startFling();
        } else {
            // scroller回弹
            LogKit.vd(TAG, "rollback start!");
            startRollback();
        }

        // Releasing the tracker makes the next gesture obtain a fresh one in
        // touchListenerInitiator.
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
        // Edge and suction flags reset so the next gesture re-anchors and re-decides its suction
        // side.
        horizontalEdgeActive = false;
        verticalEdgeActive = false;
        if (edgeDragSuction) {
            edgeSuctionPending = false;
            suctionSide = EDGE_UNKNOWN;
        }
    }

    /**
     * Rewrites windowX or windowY from a finger coordinate and its crossing anchor; max is only
     * checked against zero because the squared term is multiplied by 0, making the divisor always
     * 2. E.g. anchor 100 and current 140 give delta 40 and r 20, so windowX = 120 - touchDownX and
     * the window follows half the finger's travel past the crossing.
     */
    public final void applyEdgeResistance(float current, float anchor, int edge) {
        if (current == anchor) {
            return;
        }
        float delta = current - anchor;
        float max;
        if (edge == EDGE_LEFT) {
            max = Math.abs(anchor - slideMinX);
        } else if (edge == EDGE_RIGHT) {
            max = Math.abs(anchor - slideMaxX);
        } else if (edge == EDGE_TOP) {
            max = Math.abs(anchor - slideMinY);
        } else {
            max = Math.abs(anchor - slideMaxY);
        }
        // An anchor exactly on the limit leaves the position undamped.
        if (max == 0) {
            return;
        }
        float k = 2;
        float resistance = (float) Math.pow(Math.abs(delta) / max, 2) * 0.0f + k;
        float r = delta / resistance;
        if (edge == EDGE_LEFT) {
            windowX = (int) (anchor + r - touchDownX + 0.5f);
        } else if (edge == EDGE_RIGHT) {
            windowX = (int) (anchor + r - touchDownX + 0.5f);
        } else if (edge == EDGE_TOP) {
            windowY = (int) (anchor + r - touchDownY + 0.5f);
        } else {
            windowY = (int) (anchor + r - touchDownY + 0.5f);
        }
    }

    /**
     * Damps windowX toward the docked spot anchor, then releases the window into suctionAnimator
     * once the damped offset exceeds edgeSuctionRange.
     */
    public final void applySuction(float current, float anchor) {
        if (current == anchor) {
            return;
        }
        float delta = current - anchor;
        // Movement toward the screen edge is not damped; only pulling inward is.
        if (suctionSide == EDGE_LEFT && delta < 0) {
            return;
        }
        if (suctionSide == EDGE_RIGHT && delta > 0) {
            return;
        }
        float max = edgeSuctionRange;
        float k = 2;
        float factor = (float) Math.pow(Math.abs(delta) / max, 2) * 0.0f + k;
        float r = delta / factor;
        // Divisor is always 2, e.g. anchor 28 and windowX 100 give delta 72 and windowX 64.
        windowX = (int) (anchor + r + 0.5f);
        // With anchor 28 and range 99 the threshold is 127, reached once the undamped windowX
        // passes 226; the animator then runs from the damped value to the undamped finger
        // position.
        if (suctionSide == EDGE_LEFT && windowX > (int) (anchor + max + 0.5f)) {
            edgeSuctionPending = false;
            suctionAnimator.setFloatValues(windowX, rawX - touchDownX + 0.5f);
            suctionAnimator.start();
        } else if (suctionSide == EDGE_RIGHT && windowX < (int) (anchor - max + 0.5f)) {
            edgeSuctionPending = false;
            suctionAnimator.setFloatValues(windowX, rawX - touchDownX + 0.5f);
            suctionAnimator.start();
        }
    }


    /**
     * Returns false when nothing was applied: on the leash path before a leash exists, or with no
     * WindowManager.
     */
    public boolean updateViewLayout(View view, WindowManager.LayoutParams layoutParams) {
        if (usesWindowLayout) {
            if (!rootLeashCreated) {
                return false;
            } else if (layoutParams.height != windowHeight || layoutParams.width != windowWidth) {
                throw new IllegalStateException("It's not allowed to change the height or width of a float window " +
                        "during waterSlideAnimation when using surface approach! " +
                        "If you do need a size change, use legacy constructors.");
            } else {
                // The leash is moved by the offset from the start position, e.g. start 100 and
                // windowX 160 give dx 60.
                int dx = windowX - windowStartX;
                int dy = windowY - windowStartY;
                viewProxy.updateWindowAnimationLeashPosition(dx, dy);
                return true;
            }
        } else if (windowManager != null) {
            windowManager.updateViewLayout(view, layoutParams);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Consulted by AnimEndHandler before finishAnimation runs.
     */
    public abstract boolean canFinishAnimation();

    /**
     * Both are invoked from touchListenerActionUp after xVelocity and yVelocity are set and
     * animating is true.
     */
    public abstract void startFling();

    public abstract void startRollback();

    /**
     * Set screen safe-area boundaries (in pixels).
     * Must ensure left < right and top < bottom.
     */
    public T setScreenSize(float leftBoundary, float topBoundary, float rightBoundary, float bottomBoundary) {
        // Equal bounds leave no range and are rejected; reversed pairs are swapped, e.g. left 1080
        // and right 0 give slideMinX 0 and slideMaxX 1080.
        if (leftBoundary == rightBoundary || topBoundary == bottomBoundary) {
            throw new IllegalArgumentException("左右边界不可相同，上下边界不可相同");
        }
        if (leftBoundary > rightBoundary) {
            float temp = leftBoundary;
            leftBoundary = rightBoundary;
            rightBoundary = temp;
        }
        if (topBoundary > bottomBoundary) {
            float temp = topBoundary;
            topBoundary = bottomBoundary;
            bottomBoundary = temp;
        }
        slideMinX = leftBoundary;
        slideMinY = topBoundary;
        slideMaxX = rightBoundary;
        slideMaxY = bottomBoundary;
        // The observer is removed because its callback would overwrite the explicit slideMaxY.
        unRegisterNavigationContentObserver();
        LogKit.vd(TAG, "set sliding range:(" + slideMinX + "-" + slideMinY + "-" + slideMaxX + "-" + slideMaxY + ")");
        return (T) this;
    }

    /**
     * Dynamically set the floating window (entity) size (in pixels).
     */
    public T setWindowSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        LogKit.vd(TAG, "width: " + viewWidth + ", height: " + viewHeight + ", density: " + density);
        // Lets the subclass recompute ranges that depend on the new view size.
        updateSlideRange();
        return (T) this;
    }

    public final void updateNavigationBarHeight() {
        navigationBarHeight = 0;
        // The bar height counts only when the secure setting navigation_gesture_on reads 0, its
        // default when absent; otherwise, or when the system dimen is missing, it stays 0.
        if (Settings.Secure.getInt(context.getContentResolver(), "navigation_gesture_on", 0) == 0) {
            Resources res = context.getResources();
            int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                navigationBarHeight = res.getDimensionPixelSize(resourceId);
            }
        }
        LogKit.vd(TAG, "NavigationBarHeight: " + navigationBarHeight);
    }

    /**
     * Recalculate default screen sliding boundaries based on screen orientation and system navigation bar height.
     */
    private void initSlideRange() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        // Real metrics include areas covered by system bars, which is why the navigation bar is
        // subtracted below.
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);

        int w = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        int rotation = 0;
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            if (display != null) {
                rotation = display.getRotation();
            }
        }

        // Forces width to be the short side in rotations 0 and 180 and the long side in 90 and
        // 270; e.g. rotation 0 with 2400x1080 yields width 1080 and screenHeight 2400.
        if ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && w > screenHeight) {
            int temp = w;
            w = screenHeight;
            screenHeight = temp;
        } else if ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && w < screenHeight) {
            int temp = w;
            w = screenHeight;
            screenHeight = temp;
        }
        slideMinX = 0;
        slideMinY = 0;
        slideMaxX = w;
        // Bottom limit excludes the navigation bar so the window does not slide under it.
        slideMaxY = screenHeight - navigationBarHeight;

        LogKit.vd(TAG, "init sliding range:(" + slideMinX + "-" + slideMinY + "-" + slideMaxX + "-" + slideMaxY + ")");
        updateSlideRange();
    }

    /**
     * Registers an observer that refreshes the bottom boundary when the navigation gesture setting changes.
     */
    @Deprecated
    public T registerNavigationContentObserver() {
        // The Handler binds to the calling thread's Looper, where onChange is delivered; only
        // slideMaxY is refreshed and updateSlideRange is not called.
        navigationObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                updateNavigationBarHeight();
                WaterSlideAnimBase.this.slideMaxY = screenHeight - navigationBarHeight;
            }
        };
        context.getContentResolver().registerContentObserver(Settings.Secure.getUriFor("navigation_gesture_on"), true, navigationObserver);
        return (T) this;
    }

    public final void finishAnimation() {
        // The leash is destroyed before the layout params are reapplied, and only on the leash
        // path.
        if (usesWindowLayout && rootLeashCreated) {
            viewProxy.destroyRootWindowAnimationLeash();
            windowManager.updateViewLayout(targetView, targetLayoutParams);
            rootLeashCreated = false;
        }
        // Each end listener receives onEnd(false); null entries are skipped, then the list goes
        // through WaterSlideUtils.removeNullEntries.
        for (int i = 0; i < endListeners.size(); i++) {
            if (endListeners.get(i) != null) {
                endListeners.get(i).onEnd(false);
            }
        }
        WaterSlideUtils.removeNullEntries(endListeners);
        animating = false;
        LogKit.vd(TAG, "anim end!");
    }

    /**
     * Hook for subclasses, called after the window size or the sliding range changes.
     */
    public abstract void updateSlideRange();

    @CallSuper
    public T cancel() {
        for (OnWaterSlideAnimCancelListener cancelListener : cancelListeners) {
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
        }
        return (T) this;
    }

    /**
     * UnRegisterNavigationContentObserver.
     */
    @Deprecated
    public T unRegisterNavigationContentObserver() {
        if (navigationObserver != null) {
            context.getContentResolver().unregisterContentObserver(navigationObserver);
            navigationObserver = null;
        }
        return (T) this;
    }

    /**
     * Add end listener.
     */
    public T addEndListener(OnWaterSlideAnimEndListener listener) {
        // The contains check keeps a listener from being registered twice, judged by equals.
        if (!endListeners.contains(listener)) {
            endListeners.add(listener);
        }
        return (T) this;
    }

    /**
     * Add cancel listener.
     */
    public T addCancelListener(OnWaterSlideAnimCancelListener listener) {
        if (!cancelListeners.contains(listener)) {
            cancelListeners.add(listener);
        }
        return (T) this;
    }

    /**
     * Add update listener.
     */
    public T addUpdateListener(OnWaterSlideAnimUpdateListener listener) {
        if (!updateListeners.contains(listener)) {
            updateListeners.add(listener);
        }
        return (T) this;
    }

    /**
     * Remove end listener.
     */
    public T removeEndListener(OnWaterSlideAnimEndListener listener) {
        WaterSlideUtils.removeEntry(endListeners, listener);
        return (T) this;
    }

    /**
     * Remove cancel listener.
     */
    public T removeCancelListener(OnWaterSlideAnimCancelListener listener) {
        WaterSlideUtils.removeEntry(cancelListeners, listener);
        return (T) this;
    }

    /**
     * Remove update listener.
     */
    public T removeUpdateListener(OnWaterSlideAnimUpdateListener listener) {
        WaterSlideUtils.removeEntry(updateListeners, listener);
        return (T) this;
    }

    /**
     * Called directly during drags with UPDATE_ORIGIN_SCROLL; null entries are skipped and then
     * passed to removeNullEntries.
     */
    public final void notifyUpdateListeners(int windowX, int windowY, int animOrigin) {
        for (int i = 0; i < updateListeners.size(); i++) {
            if (updateListeners.get(i) != null) {
                updateListeners.get(i).onUpdate(windowX, windowY, animOrigin);
            }
        }
        WaterSlideUtils.removeNullEntries(updateListeners);
    }

    /**
     * set edge drag resist status
     */
    public T registerEdgeDragResistance() {
        edgeDragResistance = true;
        return (T) this;
    }

    public T unregisterEdgeDragResistance() {
        edgeDragResistance = false;
        return (T) this;
    }

    /**
     * set edge drag suction status
     */

    public T registerEdgeDragSuction() {
        edgeDragSuction = true;
        return (T) this;
    }

    public T unregisterEdgeDragSuction() {
        edgeDragSuction = false;
        return (T) this;
    }

    /**
     * Get edge drag resist status
     */
    public boolean getEdgeDragResistanceStatus() {
        return edgeDragResistance;
    }

    /**
     * Get edge drag suction status
     */
    public boolean getEdgeDragSuctionStatus() {
        return edgeDragSuction;
    }

    /**
     * Get edge detection range in pixels.
     */
    public int getEdgeSizePx() {
        return edgeSizePx;
    }


    /**
     * Get edge detection range in dp.
     */

    public int getEdgeSize() {
        // Converts back to dp with rounding, e.g. 28 px at density 2.75 gives 10.18 + 0.5, so 10.
        return (int) (edgeSizePx / density + 0.5f);
    }

    /**
     * Set edge detection range in dp.
     */
    public T setEdgeSize(int edgeSize) {
        // E.g. 12 dp at density 3 gives 36 px; a gesture already in progress keeps the suction
        // decision made at its ACTION_DOWN.
        edgeSizePx = (int) (edgeSize * density + 0.5f);
        return (T) this;
    }


}
