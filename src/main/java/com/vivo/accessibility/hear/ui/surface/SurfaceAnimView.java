/*
 * Hosts a SurfaceRender on a transparent SurfaceView and drives it from a dedicated thread. The
 * render type comes from the android:text attribute. surfaceCreated prepares the render and builds
 * the thread, which stays unstarted until resumeAnimation; surfaceDestroyed stops and joins the
 * thread before the render releases its bitmaps. Each pass of the loop clears, draws and posts one
 * frame, sleeps out the render's frame interval, then parks on lock while paused is set. An
 * optional countdown pauses the animation after a maximum duration, and each resume or size change
 * restarts it.
 */
package com.vivo.accessibility.hear.ui.surface;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.vivo.accessibility.lib.util.Logit;

import vivo.util.VLog;

public class SurfaceAnimView extends SurfaceView implements SurfaceHolder.Callback {

    public final SurfaceRender render;

    public final SurfaceHolder holder;

    public final String tag;

    public final Paint clearPaint;

    public Thread animThread;

    public PauseAnimTimer pauseTimer;

    /**
     * Read by the render thread without holding the lock, hence volatile; stopped ends the loop,
     * and paused parks it after the current frame.
     */
    public volatile boolean stopped = false;
    public volatile boolean paused = false;

    /**
     * Monitor for the pause handshake: the loop waits on it while paused, and resume and destroy
     * notify it.
     */
    public final Object lock = new Object();


    public SurfaceHolder.Callback callback = null;

    public SurfaceAnimView(Context context) {
        this(context, null);
    }

    public SurfaceAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The class name comes from the android:text attribute; a missing value yields null, which
        // the factory turns into a FrameSurfaceRender.
        TypedArray ta = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.text});
        String clzName = ta.getString(0);
        render = SurfaceRenderImpl.createRenderInstance(context, clzName);
        ta.recycle();
        tag = "Surface-" + clzName;

        // Draw the surface above the window so its transparent areas show the UI behind it
        setZOrderOnTop(true);

        // Inform the system we want to own the surface for our direct use
        holder = getHolder();
        holder.addCallback(this);
        holder.setFormat(PixelFormat.TRANSLUCENT);

        // Paint used to clear the canvas before each frame
        clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void changeRenderFrame(int imgRes, int bgRes) {
        synchronized (lock) {
            // Frames may only be swapped while paused is set; otherwise the request is logged and
            // ignored.
            if (!paused) {
                VLog.e(tag, "need pause first");
                return;
            }
        }
        // Only a VariableSurfaceRender accepts new resources; any other render logs its type and
        // keeps its frames.
        if (render instanceof VariableSurfaceRender) {
            ((VariableSurfaceRender) render).changeSurfaceRender(imgRes, bgRes);
        } else {
            VLog.e(tag, "Current type not support : " + render.getClass());
        }
    }

    public SurfaceRender getSurfaceRender() {
        return render;
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        if (visibility == View.VISIBLE) {
            render.onVisibilityChange(true);
        } else {
            render.onVisibilityChange(false);
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    public void pauseAnimation() {
        synchronized (lock) {
            paused = true;
            Thread.yield();
        }
        if (pauseTimer != null) {
            pauseTimer.cancel();
        }
    }

    public void resumeAnimation() {
        synchronized (lock) {
            // The thread is built in surfaceCreated but started here on first use, so this must
            // not be called before the surface exists, while animThread is still null.
            if (animThread.getState() == Thread.State.NEW) {
                animThread.start();
            }
            paused = false;
            lock.notifyAll();
            Thread.yield();
        }
        // Cancelling and then starting restarts the countdown from the full duration.
        if (pauseTimer != null) {
            pauseTimer.cancel();
            pauseTimer.start();
        }
    }

    public void setAnimMaxDuration(long durationMs) {
        // Durations under one second are ignored and leave any existing timer as it is.
        if (durationMs < 1000) {
            return;
        }
        // The same duration reuses the current timer after cancelling it; a different duration
        // builds a new timer.
        if (pauseTimer != null && pauseTimer.durationMs == durationMs) {
            pauseTimer.cancel();
        } else {
            pauseTimer = new PauseAnimTimer(durationMs);
        }
        pauseTimer.start();
    }

    public void setCallBack(SurfaceHolder.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        render.onRenderChanged(width, height);
        // A size change restarts the maximum-duration countdown, as a resume does.
        if (pauseTimer != null) {
            pauseTimer.cancel();
            pauseTimer.start();
        }
        if (callback != null) {
            callback.surfaceChanged(holder, format, width, height);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        VLog.i(tag, "surfaceCreated ");
        render.onRenderCreate();
        stopped = false;

        // Not started here; resumeAnimation starts it the first time it is called.
        animThread = new Thread(renderLoop, tag + "-Thread");

        if (callback != null) {
            callback.surfaceCreated(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        VLog.i(tag, "surfaceDestroyed ");
        // Set first so that the loop, once woken from either wait below, exits instead of drawing
        // another frame.
        stopped = true;
        // The frame-interval wait synchronizes on the renderLoop object itself, so notifying it
        // cuts that wait short.
        synchronized (renderLoop) {
            renderLoop.notifyAll();
        }
        synchronized (lock) {
            // Clearing paused and notifying releases a thread parked on lock.
            paused = false;
            lock.notifyAll();
        }
        try {
            // Joined before onRenderDestroy so the render's bitmaps are not recycled while a frame
            // is being drawn; joining a thread that was never started returns at once.
            animThread.join();
        } catch (InterruptedException e) {
            Logit.e(tag, e.getMessage());
        }
        if (pauseTimer != null) {
            pauseTimer.cancel();
        }
        render.onRenderDestroy();

        if (callback != null) {
            callback.surfaceDestroyed(holder);
        }
    }

    public final Runnable renderLoop = new Runnable() {
        @Override
        public void run() {
            while (!stopped) {
                long  t = System.currentTimeMillis();
                // Lock the canvas for drawing
                Canvas canvas = holder.lockCanvas();
                // lockCanvas gives null while the surface is unavailable; that frame is skipped
                // but the pacing still applies.
                if (canvas != null) {
                    // Clear the canvas with a transparent color
                    canvas.drawPaint(clearPaint);
                    render.onRenderDraw(canvas);
                    // Unlock the canvas and have its contents displayed
                    holder.unlockCanvasAndPost(canvas);
                }

                // Wait out the rest of the frame interval; surfaceDestroyed wakes this wait early
                long dt = render.getFrameSpaceTime() + t - System.currentTimeMillis();
                // With a 66 ms interval and a 20 ms draw, dt is 46 and the loop waits 46 ms; a
                // draw slower than the interval skips the wait.
                if (dt > 0) {
                    try {
                        synchronized (this) {
                            wait(dt);
                        }
                    } catch (InterruptedException e) {
                        VLog.e(tag, "fps wait error " + e.getMessage());
                    }
                }

                // Checked after the frame wait, so a pause takes effect at the end of the current
                // frame.
                if (paused) {
                    synchronized (lock) {
                        try {
                            // Checked again under the lock: a resume or destroy in between has
                            // already notified.
                            if (paused) {
                                lock.wait();
                            }
                        } catch (InterruptedException e) {
                            VLog.e(tag, "Pause wait error " +  e.getMessage());
                        }
                    }
                }
            }
        }
    };

    /**
     * Calls pauseAnimation once durationMs has elapsed; the one-second ticks do nothing.
     */
    public final class PauseAnimTimer extends CountDownTimer {
        public long durationMs;

        public PauseAnimTimer(long durationMs) {
            super(durationMs, 1000);
            this.durationMs = durationMs;
        }

        @Override
        public void onFinish() {
            pauseAnimation();
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }
}
