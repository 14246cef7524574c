/*
 * Turns touch events on a bottom-gravity dialog window into a drag of the window's y offset. On
 * release it either springs the window back to its rest offset or flings it off screen and cancels
 * the dialog. initWindowSlide must run before events arrive, because it captures the window
 * params, rest offset, dim amount and handler that later updates rely on. updateWindowSlide
 * decides on each ACTION_DOWN whether sliding is allowed, moves the window with damping on
 * ACTION_MOVE, and on ACTION_UP or ACTION_CANCEL starts a fling or a rebound. frameCallback steps
 * the rebound spring on Choreographer frames, and StaticHandler applies positions for frames that
 * run off the handler's thread.
 */
package com.torviria.widget.dialog;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Choreographer;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VPixelUtils;
import com.torviria.core.utils.VRomVersionUtils;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;
import com.vivo.springkit.rebound.Spring;
import com.vivo.springkit.rebound.SpringConfig;
import androidx.dynamicanimation.animation.FloatValueHolder;

import java.lang.ref.WeakReference;

/**
 * 弹窗滑动动画 支持spring和fling两种效果
 *
 */
@TargetApi(Build.VERSION_CODES.R)
public class VDialogSlideHelper {

    public final Context context;
    /* 开始滑动的点 */
    public float downRawY = 0;
    /* 上一次处理事件的点 */
    public float lastRawY = 0;

    /**
     * Obtained on every ACTION_DOWN that has sliding enabled and recycled on ACTION_UP or
     * ACTION_CANCEL; its velocities are in pixels per second, capped at 1500 in magnitude.
     */
    public VelocityTracker velocityTracker;

    // spring
    public Spring spring;
    // 窗口起始偏移
    public int initialWindowY = 0;
    // 窗口参数
    public LayoutParams windowParams = null;
    // 窗口目标偏移
    public int restWindowY = 0;

    /* 保存一下初始dim，关闭窗口时候恢复 */
    public float initialDimAmount = 0;

    /**
     * Wall-clock time of the previous rebound frame; frameCallback advances the spring by the gap
     * from it and then overwrites it.
     */
    public long animationStartTime = 0;

    public Choreographer choreographer = null;

    public final Window window;

    /**
     * Set on each handled ACTION_MOVE and read through isWindowSliding, which clears it after
     * reporting an ACTION_UP or ACTION_CANCEL.
     */
    public boolean windowSliding = false;
    /**
     * Created by initWindowSlide on the calling thread's looper; frameCallback writes directly
     * when already on that looper and otherwise posts the new y to it.
     */
    public Handler handler = null;

    /**
     * Time of the last refreshWindowParams. Touches within 550 ms of it are never out of bounds,
     * and a down more than 600 ms after it sets longPressed.
     */
    public long downTime = 0;

    /**
     * When true, a drag below the starting offset follows the finger instead of being clamped;
     * this class only ever sets it to true.
     */
    public boolean longPressed = false;

    /**
     * 默认不支持滑动
     */
    public boolean slideEnabled = false;

    /**
     * All three of these must be true, together with a release more than 200 px below the rest
     * offset, for the dialog to be flung out and cancelled.
     */
    public boolean cancelOnSlideDown = true;
    public boolean cancelOnTouchOutside = false;
    public boolean cancelable = true;

    /**
     * Display height minus 50 dp, recomputed on each ACTION_DOWN and -1 until then; while the
     * decor view is taller than this, upward drags are ignored.
     */
    public int phoneHeight = -1;
    /**
     * Becomes true once the finger goes more than 10 px above the down point. In the long-press
     * downward branch it switches from absolute to incremental tracking.
     */
    public boolean slidUp = false;

    /**
     * Release speed used for the fling, in pixels per second; speeds at or below 150 are treated
     * as 0.
     */
    public int flingVelocity = 0;
    // 是否在消失时重置 y 坐标和 dimAmount，默认为 true
    public boolean resetWindowOnDismiss = true;

    /**
     * Maintained by onAttachedToWindow and onDetachedFromWindow; rebound frame updates touch the
     * window only while this is true.
     */
    public boolean attached = false;
    public final DialogInterface dialog;

    /**
     * Keeps the dialog that a fling cancels and the window whose attributes are moved;
     * initWindowSlide still has to be called before touch handling.
     */
    public VDialogSlideHelper(DialogInterface dialog, Window window, Context context) {
        this.dialog = dialog;
        this.context = context;
        this.window = window;
    }

    /**
     * Does nothing when context is null, so phoneHeight stays -1 and the too-tall check in
     * ACTION_MOVE is skipped.
     */
    public void initPhoneHeight() {
        if (context == null) {
            return;
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        phoneHeight = dm.heightPixels - VPixelUtils.dp2Px(50);
    }

    /**
     * windowParams is the object that every later update mutates and passes back to setAttributes,
     * so this must run after the window exists and before any event.
     */
    public void initWindowSlide() {
        windowParams = window.getAttributes();
        restWindowY = windowParams.y;
        initialDimAmount = windowParams.dimAmount;

        if (choreographer == null) {
            choreographer = Choreographer.getInstance();
        }
        handler = new StaticHandler(this);
    }

    /**
     * Applies the y offset carried in arg1 to the helper's window on the handler's thread. The
     * helper is held weakly so queued messages do not keep it reachable, and a cleared reference
     * drops the message.
     */
    public static class StaticHandler extends Handler {

        public final WeakReference helperRef;

        public StaticHandler(VDialogSlideHelper helper) {
            this.helperRef = new WeakReference(helper);
        }

        @Override
        public void handleMessage(Message msg) {
            VDialogSlideHelper helper = (VDialogSlideHelper) helperRef.get();
            if (helper == null) {
                return;
            }

            int curY = msg.arg1;
            LayoutParams layoutParams = helper.windowParams;
            if (null != layoutParams && helper.attached) {
                layoutParams.y = curY;
                helper.window.setAttributes(layoutParams);
            }

            super.handleMessage(msg);
        }

    }

    /**
     * Event coordinates are relative to the window, so a point counts as outside when it lies more
     * than the scaled window touch slop beyond the decor view's edges. Example: with slop 16 and a
     * 1080-wide decor, x = -20 or 1100 is outside and x = -10 is not.
     */
    public boolean isOutOfBounds(Context context, MotionEvent event) {
        // 窗口参数刷新后的短时间内不判定为越界
        long time = System.currentTimeMillis();
        if (time - downTime < 550) {
            return false;
        }
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = window.getDecorView();
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    /**
     * Returns the flag as it stood before this event, so the ACTION_UP or ACTION_CANCEL that ends
     * a drag still reports true and only later events see false.
     */
    public boolean isWindowSliding(MotionEvent event) {
        boolean tmp = windowSliding;
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            windowSliding = false;
        }

        return tmp;
    }

    public void onAttachedToWindow() {
        attached = true;
    }

    public void onDetachedFromWindow() {
        attached = false;
    }

    /**
     * Re-reads the rest offset and dim so later rebounds and dismiss resets use the new values. It
     * also restarts the 550 ms and 600 ms windows that are measured from downTime.
     */
    public void refreshWindowParams() {
        if (null != window) {
            windowParams = window.getAttributes();
            restWindowY = windowParams.y;
            initialDimAmount = windowParams.dimAmount;
        }

        downTime = System.currentTimeMillis();
    }

    public void setCancelOnSlideDown(boolean cancelOnSlideDown) {
        this.cancelOnSlideDown = cancelOnSlideDown;
    }

    public void setCancelOnTouchOutside(boolean cancelOnTouchOutside) {
        this.cancelOnTouchOutside = cancelOnTouchOutside;
    }

    /**
     * 设置消失窗口时是否重置 y 坐标和 dimAmount
     * 
     * @param resetOnDismiss 如果为 true，在消失时重置 y 坐标和 dimAmount；如果为 false，不重置
     *                       默认值为 true
     */
    public void setResetWindowOnDismiss(boolean resetOnDismiss) {
        this.resetWindowOnDismiss = resetOnDismiss;
    }

    /**
     * 更新cancelable属性
     */
    public void updateCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /**
     * Callers pass every event of a gesture in order. State armed on an ACTION_DOWN lives until
     * the matching ACTION_UP or ACTION_CANCEL clears slideEnabled.
     */
    public void updateWindowSlide(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            initPhoneHeight();
        }
        if (choreographer == null) {
            choreographer = Choreographer.getInstance();
        }
        final Window w = window;
        if (null == context || null == w) {
            // 如果context为空，则直接退出
            return;
        }

        // Sliding is armed only by a down inside the window of a dialog whose gravity is exactly
        // BOTTOM; a combined value such as BOTTOM|CENTER_HORIZONTAL does not match.
        if (event.getAction() == MotionEvent.ACTION_DOWN && !isOutOfBounds(context, event) && w.getAttributes().gravity == Gravity.BOTTOM) {
            // 检查输入法显隐状态，输入法显示时不出现滑动效果
            boolean imeVisible = false;
            if (w.getDecorView().getRootWindowInsets() != null) {
                imeVisible = w.getDecorView().getRootWindowInsets().isVisible(WindowInsets.Type.ime());
            }
            // Missing insets are treated as no visible keyboard, so sliding can still be armed.
            if (w.getDecorView().getRootWindowInsets() == null || !imeVisible) {
                Configuration configuration = context.getResources().getConfiguration();
                String configString = configuration.toString();
                int gestureOn = 1;
                int taskBar = 0;
                // 判定是分屏模式底部弹窗
                boolean isSplitMode;
                // Split-screen is detected by searching the configuration's string form, and the
                // substring looked for changes from API 33 on.
                if (Build.VERSION.SDK_INT >= 33) {
                    isSplitMode = configString.contains("multi-window");
                } else {
                    isSplitMode = configString.contains("split-screen-primary") || configString.contains("split-screen-secondary");
                }
                try {
                    gestureOn = Settings.Secure.getInt(context.getContentResolver(),
                            "navigation_gesture_on", 1);
                    taskBar = Settings.Secure.getInt(context.getContentResolver(), "pref_task_bar_show_for_others", 0);
                } catch (Exception e) {
                    VLogUtils.e("VDialog/VDialogSlideHelper", "error = " + e.toString());
                }
                // Outside split-screen any qualifying down enables sliding. In split-screen, the
                // gesture setting must be non-zero and the task-bar setting must not be 1; both
                // keep their defaults of 1 and 0 if they are missing or the read throws.
                if (isSplitMode) {
                    if (gestureOn != 0 && taskBar != 1) {
                        slideEnabled = true;
                    }
                } else {
                    slideEnabled = true;
                }
            }
        }

        // A down never resets slideEnabled to false, so only the up or cancel at the end of a
        // gesture disarms it.
        if (slideEnabled) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    event.getRawX();
                    downRawY = event.getRawY();
                    int xstartdown = w.getAttributes().x;
                    initialWindowY = w.getAttributes().y;
                    event.getRawX();
                    lastRawY = event.getRawY();
                    slidUp = false;
                    // Stopping a running rebound leaves the window where the spring left it, which
                    // is the position initialWindowY just captured.
                    if (null != spring && !spring.isAtRest()) {
                        spring.setAtRest();
                    }
                    velocityTracker = VelocityTracker.obtain();
                    long longPressStart = System.currentTimeMillis();
                    if ((longPressStart - downTime) > 600) {
                        longPressed = true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    float moveRawY = event.getRawY();
                    if (null != velocityTracker) {
                        velocityTracker.addMovement(event);
                        // Velocity in pixels per second, capped at 1500 in magnitude, is what the
                        // release reads for the fling.
                        velocityTracker.computeCurrentVelocity(1000, 1500);
                    }
                    float deltY = moveRawY - downRawY;
                    // With bottom gravity, a larger y lifts the window. An upward drag on a dialog
                    // taller than phoneHeight is dropped before any state changes.
                    if (deltY < 0 && phoneHeight > 0 && w.getDecorView().getHeight() > phoneHeight) {
                        return;
                    }
                    float curDelt = moveRawY - lastRawY;

                    windowSliding = true;
                    if (deltY < -10) {
                        slidUp = true;
                    }
                    LayoutParams lp = w.getAttributes();
                    // Upward pulls are damped more the further the window already sits above its
                    // start. Example: a 20 px finger move gives a step of 6 px at offset 0, 3 px
                    // at offset 175, and 0 px once the offset reaches 350.
                    int offset = w.getAttributes().y - initialWindowY;
                    float delt;
                    if (offset == 0) {
                        delt = 0.3f * curDelt;
                    } else if (Math.abs(offset) < 350) {
                        delt = 0.3f * ((1.0f - Math.abs(offset) / 350f) * curDelt);
                    } else {
                        delt = 0;
                    }
                    // Truncation drops steps under 1 px, and the sign flip turns a finger moving
                    // up (negative delta) into a larger y.
                    int actualDelt = (int) delt;
                    actualDelt = actualDelt * (-1);
                    int yTmp = lp.y + actualDelt;
                    if (yTmp > initialWindowY) {
                        lp.y = yTmp;
                    } else if (longPressed) {
                        // With cancel on slide-down, or a merged ROM version below 14, the window
                        // tracks the finger 1:1: incrementally once slidUp is set, and otherwise
                        // as the start offset minus the total drag.
                        if (cancelOnSlideDown|| VRomVersionUtils.getMergedRomVersion(context) < 14) {
                            if (slidUp) {
                                lp.y = (int) (lp.y - curDelt);
                            } else {
                                lp.y = (int) (initialWindowY - deltY);
                            }
                        } else {
                            lp.y = yTmp;
                        }
                        lastRawY = event.getRawY();
                        // FLAG_LAYOUT_NO_LIMITS lets the window be placed past the screen edge
                        // while it follows the finger down.
                        w.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                    } else {
                        lp.y = initialWindowY;
                    }
                    w.setAttributes(lp);
                    // lastRawY advances only when the window moved and the finger went down, or up
                    // by more than 3.5 px. Slower upward motion therefore accumulates in curDelt
                    // until it yields a step.
                    if (actualDelt != 0) {
                        if (curDelt < -3.5 || curDelt > 0) {
                            lastRawY = event.getRawY();
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    downRawY = 0;
                    int windowFromY = w.getAttributes().y;
                    int windowToY = restWindowY;
                    if (VLogUtils.sIsDebugOn) {
                        VLogUtils.d("VDialog/VDialogSlideHelper", "onBackDownAnimator windowFrom: " + windowFromY + " windowTo:" + windowToY);
                    }
                    // A release exactly at the rest offset starts no animation.
                    if (windowFromY != windowToY) {
                        int offsetY = windowFromY - windowToY;
                        // A negative offsetY means the window sits below its rest offset. More
                        // than 200 px below, inside the bounds and with all three cancel flags
                        // set, the dialog is flung out; every other case springs back.
                        if (offsetY < -200 && !isOutOfBounds(context, event) && cancelOnSlideDown && this.cancelOnTouchOutside && this.cancelable) {
                            // 增加fling动画
                            final float fromY = windowFromY;
                            // The target offset is minus the decor height minus 400, which places
                            // the window fully beyond the bottom edge.
                            final float toY = (w.getDecorView().getHeight() + 400) * (-1);
                            flingVelocity = 0;
                            if (null != velocityTracker) {
                                flingVelocity = (int) Math.abs(velocityTracker.getYVelocity());
                            }
                            if (flingVelocity <= 150) {
                                flingVelocity = 0;
                            }
                            float stiffness = 300f;
                            float dampingRatio = 0.95f;
                            float stiffRatio = 1.0f;
                            float dampRatio = 1.0f;
                            // Faster releases get a softer, less damped spring. Example: at the
                            // 1500 cap, stiffness is 300 - 0.1 * 50 = 295 and damping is 0.95 -
                            // 0.1 * 0.15 = 0.935.
                            stiffness = stiffness - (Math.abs(flingVelocity) * stiffRatio * 1.0f / 15000) * 50;
                            dampingRatio = dampingRatio - (Math.abs(flingVelocity) * dampRatio * 1.0f / 15000) * 0.15f;
                            if (stiffness < 160 && dampingRatio < 0.5) {
                                stiffness = 160 + 3;
                                dampingRatio = 0.5f + 0.04f;
                            }
                            final float dimAmount = w.getAttributes().dimAmount;
                            // 添加SpringAnimation
                            SpringAnimation springAnimation = new SpringAnimation(new FloatValueHolder(toY));
                            springAnimation.setStartValue(fromY);

                            // 配置spring
                            SpringForce spring = new SpringForce(toY);
                            spring.setDampingRatio(dampingRatio);
                            spring.setStiffness(stiffness);
                            springAnimation.setSpring(spring);
                            // Negative because the target lies at a smaller y.
                            springAnimation.setStartVelocity(-flingVelocity);

                            springAnimation.addUpdateListener(new DynamicAnimation.OnAnimationUpdateListener() {
                                @Override
                                public void onAnimationUpdate(DynamicAnimation animation, float value, float velocity) {
                                    int curWindowY = (int) value;
                                    float distance = fromY - value;
                                    float total = fromY - toY;
                                    // dim随滑出距离线性减小到0
                                    float dimAmountValue = dimAmount - distance * dimAmount / total;
                                    LayoutParams windowParams = VDialogSlideHelper.this.windowParams;
                                    if (windowParams != null) {
                                        windowParams.y = curWindowY;
                                        windowParams.dimAmount = dimAmountValue;
                                        VDialogSlideHelper.this.window.setAttributes(windowParams);
                                    }
                                }
                            });

                            springAnimation.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
                                @Override
                                public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
                                    // 结束关闭
                                    dialog.cancel();
                                    // The end listener also runs when the animation is cancelled,
                                    // so the dialog is cancelled either way. The params are reset
                                    // afterwards only if resetWindowOnDismiss is set.
                                    LayoutParams windowParams = VDialogSlideHelper.this.windowParams;
                                    // 根据配置决定是否重置窗口参数
                                    if (windowParams != null && resetWindowOnDismiss) {
                                        windowParams.y = restWindowY;
                                        windowParams.dimAmount = initialDimAmount;
                                        VDialogSlideHelper.this.window.setAttributes(windowParams);
                                    }
                                }
                            });
                            springAnimation.start();
                            animationStartTime = System.currentTimeMillis();
                        } else {
                            Spring fSpring = spring;
                            // A rebound that is already moving is left to finish rather than
                            // restarted.
                            if (null == fSpring || fSpring.isAtRest()) {
                                spring = new Spring();
                                // Tension 300 and friction 120 drive the window from its release y
                                // to restWindowY, starting from zero velocity.
                                SpringConfig config = new SpringConfig(300, 120);
                                spring.setSpringConfig(config);
                                spring.setCurrentValue(windowFromY);
                                spring.setEndValue(windowToY);
                                spring.setVelocity(0);
                                animationStartTime = System.currentTimeMillis();
                                choreographer.postFrameCallback(frameCallback);
                            }
                        }
                    }
                    // Every gesture ends with sliding disarmed, so the next ACTION_DOWN must
                    // qualify again.
                    slideEnabled = false;
                    if (null != velocityTracker) {
                        velocityTracker.recycle();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Steps the rebound spring once per frame and writes its value as the window y. It re-posts
     * itself until the spring rests or reaches restWindowY.
     */
    public final Choreographer.FrameCallback frameCallback = new Choreographer.FrameCallback() {

        @Override
        public void doFrame(long frameTimeNanos) {
            if (null != spring) {
                long curTime = System.currentTimeMillis();
                // The spring is advanced by the seconds elapsed since the previous frame.
                spring.advance((curTime - animationStartTime) / 1000.0f);
                animationStartTime = curTime;
                final int curY = (int) spring.getCurrentValue();
                if (VLogUtils.sIsDebugOn) {
                    VLogUtils.d("VDialog/VDialogSlideHelper", "doFrame curY:" + curY);
                }

                // The write happens directly when on the handler's thread. Otherwise the y travels
                // in a Message's arg1 to StaticHandler, which applies it there.
                if (Looper.myLooper() == handler.getLooper()) {
                    LayoutParams layoutParams = windowParams;
                    if (null != layoutParams && attached) {
                        layoutParams.y = curY;
                        window.setAttributes(layoutParams);
                    }
                } else {
                    VLogUtils.d("VDialog/VDialogSlideHelper", "post doFrameCallback to UI thread");

                    Message msg = Message.obtain();
                    msg.arg1 = curY;
                    handler.sendMessage(msg);
                }

                // curY is truncated to an int, so the loop also stops as soon as it equals
                // restWindowY, even if the spring itself is still settling.
                if (!spring.isAtRest() && curY != restWindowY) {
                    choreographer.postFrameCallback(this);
                }
            }
        }

    };
}
