/*
 * Plays a frame-by-frame animation on a translucent SurfaceView drawn above the window, decoding
 * one frame per tick from drawable resources or file paths into a shared bitmap and drawing it
 * stretched to the view. The surface callbacks size that bitmap and mark the surface ready, and
 * startAnimation marks the loop running; both post the same tick message, so drawing begins once
 * both have happened, in either order. MyHandler's message 1 draws a frame, advances mCurrentIndex
 * and reposts itself mFrameDelay later, while message 2 cancels pending ticks once
 * mAnimMaxDuration elapses. The handler and the view share the index, the start-offset counter and
 * the finished flag.
 */
package com.vivo.accessibility.hear.ui.surface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;

import com.vivo.accessibility.hear.R;
import com.vivo.accessibility.lib.util.DensityUtils;
import com.vivo.accessibility.lib.util.Logit;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 帧动图
 */
public class RecycleSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    public final SurfaceHolder mSurfaceHolder;
    public final String tag = RecycleSurfaceView.class.getSimpleName();
    public final Context mContext;
    public final Paint mPaint;
    public boolean mSurfaceReady = false;
    public Bitmap mBitmap;
    public int mCurrentIndex = 0;
    /**
     * Drawable ids of the frames in play order; when this list is non-empty it is used before
     * mFramePaths everywhere in the class.
     */
    public ArrayList<Integer> mFrameResIds = new ArrayList<>();
    public final ArrayList<String> mFramePaths = new ArrayList<>();
    public boolean mFinished = false;
    /**
     * Ticks left in the current start-offset hold; reloaded from mStartOffsetFrame on start, on
     * wrap-around and by setStartOffsetFrame.
     */
    public int mStartOffsetCounter = 0;
    public BitmapFactory.Options mDecodeOptions = null;
    /**
     * Milliseconds added to the uptime clock when the next tick is posted, so the real gap is this
     * delay plus the decode and draw time of a tick.
     */
    public long mFrameDelay = 16L;
    public boolean mRunning = false;
    public boolean mRepeat = true;
    //帧动画开始偏移
    public int mStartOffsetFrame = 0;
    public boolean mFillAfter = false;
    public onAnimStatusListener mAnimStatusListener;
    public boolean mForbiddenNightMode = true;
    public final Handler mHandler;
    /**
     * Cap in milliseconds on a run; any value of zero or less means no cap and no message 2 is
     * ever posted.
     */
    public int mAnimMaxDuration = -1;
    public Float mRadius = 0f;

    public RecycleSurfaceView(Context context) {
        this(context, null);
    }

    public RecycleSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecycleSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        // The handler is built without an explicit Looper, so it binds to the thread running this
        // constructor, and every tick, decode and draw then runs on that thread.
        mHandler = new MyHandler(this);
        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);
        // Placing the surface on top with a translucent format lets transparent pixels left by the
        // CLEAR fill show what lies beneath the view.
        setZOrderOnTop(true);
        mSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    public void setRadius(Float radius) {
        mRadius = radius;
    }

    public void destroy() {
    }

    public void setRepeat(boolean repeat) {
        mRepeat = repeat;
    }

    public boolean isRepeat() {
        return mRepeat;
    }

    /**
     * Both fields are set so a change takes effect on the next tick without a restart.
     */
    public void setStartOffsetFrame(int startOffsetFrame) {
        mStartOffsetFrame = startOffsetFrame;
        mStartOffsetCounter = startOffsetFrame;
    }

    public int getStartOffsetFrame() {
        return mStartOffsetFrame;
    }

    public void setForbiddenNightMode(boolean forbiddenNightMode) {
        mForbiddenNightMode = forbiddenNightMode;
    }

    public boolean isForbiddenNightMode() {
        return mForbiddenNightMode;
    }

    public void setFillAfter(boolean fillAfter) {
        mFillAfter = fillAfter;
    }

    public boolean isFillAfter() {
        return mFillAfter;
    }

    public void setAnimStatusListener(onAnimStatusListener listener) {
        mAnimStatusListener = listener;
    }

    public onAnimStatusListener getAnimStatusListener() {
        return mAnimStatusListener;
    }

    /**
     * Replaces any earlier resource list with the built-in sequence and sets the tick delay in
     * milliseconds; it does not start playback.
     */
    public void initAnimation(int duration) {
        mFrameDelay = duration;
        Logit.d(tag, "initAnimation: " + mFrameDelay);
        mFrameResIds = new ArrayList<>(Arrays.asList(
                R.drawable.avatar_speed_001, R.drawable.avatar_speed_002, R.drawable.avatar_speed_003, R.drawable.avatar_speed_004,
                R.drawable.avatar_speed_005, R.drawable.avatar_speed_006, R.drawable.avatar_speed_007, R.drawable.avatar_speed_008,
                R.drawable.avatar_speed_009, R.drawable.avatar_speed_010, R.drawable.avatar_speed_011, R.drawable.avatar_speed_012,
                R.drawable.avatar_speed_013, R.drawable.avatar_speed_014, R.drawable.avatar_speed_015, R.drawable.avatar_speed_016,
                R.drawable.avatar_speed_017, R.drawable.avatar_speed_018, R.drawable.avatar_speed_019, R.drawable.avatar_speed_020,
                R.drawable.avatar_speed_021, R.drawable.avatar_speed_022, R.drawable.avatar_speed_023, R.drawable.avatar_speed_024,
                R.drawable.avatar_speed_025, R.drawable.avatar_speed_026, R.drawable.avatar_speed_027, R.drawable.avatar_speed_028,
                R.drawable.avatar_speed_029, R.drawable.avatar_speed_030, R.drawable.avatar_speed_031, R.drawable.avatar_speed_032,
                R.drawable.avatar_speed_033, R.drawable.avatar_speed_034, R.drawable.avatar_speed_035, R.drawable.avatar_speed_036,
                R.drawable.avatar_speed_037, R.drawable.avatar_speed_038, R.drawable.avatar_speed_039, R.drawable.avatar_speed_040,
                R.drawable.avatar_speed_041, R.drawable.avatar_speed_042, R.drawable.avatar_speed_043, R.drawable.avatar_speed_044,
                R.drawable.avatar_speed_045, R.drawable.avatar_speed_046, R.drawable.avatar_speed_047, R.drawable.avatar_speed_048,
                R.drawable.avatar_speed_049, R.drawable.avatar_speed_050, R.drawable.avatar_speed_051, R.drawable.avatar_speed_052,
                R.drawable.avatar_speed_053, R.drawable.avatar_speed_054, R.drawable.avatar_speed_055, R.drawable.avatar_speed_056,
                R.drawable.avatar_speed_057, R.drawable.avatar_speed_058, R.drawable.avatar_speed_059, R.drawable.avatar_speed_060,
                R.drawable.avatar_speed_061, R.drawable.avatar_speed_062, R.drawable.avatar_speed_063, R.drawable.avatar_speed_064,
                R.drawable.avatar_speed_065, R.drawable.avatar_speed_066, R.drawable.avatar_speed_067, R.drawable.avatar_speed_068,
                R.drawable.avatar_speed_069, R.drawable.avatar_speed_070, R.drawable.avatar_speed_071, R.drawable.avatar_speed_072,
                R.drawable.avatar_speed_073, R.drawable.avatar_speed_074, R.drawable.avatar_speed_075, R.drawable.avatar_speed_076,
                R.drawable.avatar_speed_077, R.drawable.avatar_speed_078, R.drawable.avatar_speed_079, R.drawable.avatar_speed_080,
                R.drawable.avatar_speed_081, R.drawable.avatar_speed_082, R.drawable.avatar_speed_083, R.drawable.avatar_speed_084,
                R.drawable.avatar_speed_085, R.drawable.avatar_speed_086, R.drawable.avatar_speed_087, R.drawable.avatar_speed_088,
                R.drawable.avatar_speed_089, R.drawable.avatar_speed_090, R.drawable.avatar_speed_091, R.drawable.avatar_speed_092,
                R.drawable.avatar_speed_093, R.drawable.avatar_speed_095, R.drawable.avatar_speed_096, R.drawable.avatar_speed_097,
                R.drawable.avatar_speed_098, R.drawable.avatar_speed_099, R.drawable.avatar_speed_100, R.drawable.avatar_speed_101,
                R.drawable.avatar_speed_102, R.drawable.avatar_speed_103, R.drawable.avatar_speed_104, R.drawable.avatar_speed_105
        ));
    }

    public void startAnimation() {
        Logit.d(tag, "startAnimation: " + mCurrentIndex);
        mRunning = true;
        // Re-arming the counter makes each start begin with the offset hold; mCurrentIndex is
        // kept, so a start after stopAnimation resumes at the frame where it stopped.
        mStartOffsetCounter = mStartOffsetFrame;
        // Removing the pending tick before posting keeps a single tick chain; two chains would
        // each advance the index and play the frames at double speed.
        mHandler.removeMessages(1);
        mHandler.sendEmptyMessage(1);

        // The cap is measured from this start; an earlier pending cap is replaced rather than
        // added to.
        if (mAnimMaxDuration > 0) {
            mHandler.removeMessages(2);
            mHandler.sendEmptyMessageDelayed(2, mAnimMaxDuration);
        }
    }

    public void stopAnimation() {
        Logit.d(tag, "stopAnimation");
        // Only the pending messages and the flag change; the index, the buffer and the last drawn
        // frame on the surface stay as they were.
        mHandler.removeMessages(1);
        if (mAnimMaxDuration > 0) {
            mHandler.removeMessages(2);
        }
        mRunning = false;
    }

    /**
     * Ends at the last index of whichever list is used, with resource ids first: with 10 frames,
     * index 9 or more gives true. With both lists empty it always gives false.
     */
    public boolean isAnimationEnd() {
        if (mFrameResIds.size() > 0) {
            return mCurrentIndex >= mFrameResIds.size() - 1;
        } else if (mFramePaths.size() > 0) {
            return mCurrentIndex >= mFramePaths.size() - 1;
        }
        return false;
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        Logit.d(tag, "surfaceCreated: ");
        if (mFrameResIds == null && mFramePaths == null) {
            Logit.e(tag, "surfaceCreated: 图片资源为空");
        }
    }


    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
        Logit.d(tag, "surfaceChanged width: " + width + ", height: " + height);
        // Frames are decoded into this one buffer through inBitmap, so each tick reuses it instead
        // of allocating a new bitmap. The buffer must hold at least as many bytes as a decoded
        // frame, so it is sized to the largest frame's decoded bounds, or to the surface when no
        // frame is set. A new buffer is made on every size change.
        int[] bufferSize = frameBufferSize(width, height);
        mBitmap = Bitmap.createBitmap(bufferSize[0], bufferSize[1], Bitmap.Config.ARGB_8888);
        mDecodeOptions = new BitmapFactory.Options();
        mDecodeOptions.inBitmap = mBitmap;

        // The tick posted here returns at once unless mRunning is already set, so a surface change
        // does not start a stopped animation.
        mSurfaceReady = true;
        mHandler.removeMessages(1);
        mHandler.sendEmptyMessage(1);
        if (mAnimMaxDuration > 0) {
            mHandler.removeMessages(2);
            mHandler.sendEmptyMessageDelayed(2, mAnimMaxDuration);
        }
    }

    /**
     * Reads only the header of each frame (inJustDecodeBounds) and keeps the largest width and
     * height separately: frames of 200x100 and 180x120 give a 200x120 buffer.
     */
    private int[] frameBufferSize(int width, int height) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        int maxWidth = 0;
        int maxHeight = 0;
        for (int resId : mFrameResIds) {
            BitmapFactory.decodeResource(getResources(), resId, bounds);
            maxWidth = Math.max(maxWidth, bounds.outWidth);
            maxHeight = Math.max(maxHeight, bounds.outHeight);
        }
        for (String path : mFramePaths) {
            BitmapFactory.decodeFile(path, bounds);
            maxWidth = Math.max(maxWidth, bounds.outWidth);
            maxHeight = Math.max(maxHeight, bounds.outHeight);
        }
        if (maxWidth <= 0 || maxHeight <= 0) {
            // With no readable frame the surface size is used, clamped to at least 1x1 because
            // createBitmap rejects zero sizes.
            return new int[]{Math.max(width, 1), Math.max(height, 1)};
        }
        return new int[]{maxWidth, maxHeight};
    }

    /**
     * Decodes frame 0 into the shared buffer without drawing it, and only once surfaceChanged has
     * set up mDecodeOptions.
     */
    public void initFirstFrame() {
        if (mSurfaceReady) {
            if (mFrameResIds.size() > 0) {
                //从List中获取一个缓存的Bitmap
                mBitmap = BitmapFactory.decodeResource(getResources(), mFrameResIds.get(0), mDecodeOptions);
            } else if (mFramePaths.size() > 0) {
                mBitmap = BitmapFactory.decodeFile(mFramePaths.get(0), mDecodeOptions);
            }
        }
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        Logit.d(tag, "surfaceDestroyed");
        mSurfaceReady = false;
        // Resetting the index and finished flag makes the next surface play from frame 0; the
        // buffer recycled here is replaced in surfaceChanged before any tick can draw again.
        mCurrentIndex = 0;
        mFinished = false;
        mHandler.removeMessages(1);
        if (mAnimMaxDuration > 0) {
            mHandler.removeMessages(2);
        }
        if (mBitmap != null) {
            mBitmap.recycle();
        }
    }

    /**
     * Keeps the view only through a WeakReference so pending messages do not keep a detached view
     * in memory; every tick ends quietly once the view is gone.
     */
    public static class MyHandler extends Handler {
        public final WeakReference<RecycleSurfaceView> viewRef;

        public MyHandler(RecycleSurfaceView view) {
            this.viewRef = new WeakReference<RecycleSurfaceView>(view);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            {
                switch (msg.what) {
                    case 1:
                        removeMessages(msg.what);
                        removeMessages(msg.what);
                        if (viewRef == null) {
                            return;
                        }
                        RecycleSurfaceView view = viewRef.get();
                        // A tick with no view, no ready surface or no running flag returns without
                        // reposting, which ends the chain until startAnimation or surfaceChanged
                        // posts again.
                        if (view == null || !view.mSurfaceReady || !view.mRunning) {
                            return;
                        }

                        // While the start offset counts down, frames are skipped but the loop keeps running
                        int offsetCounter = view.mStartOffsetCounter;
                        boolean skipFrame = false;
                        if (offsetCounter > 0) {
                            view.mStartOffsetCounter = offsetCounter - 1;
                            // The tick that finds the counter at its full value still draws; only
                            // the later ticks of the hold are skipped. With an offset of 3 the
                            // ticks go draw, skip, skip, then draw normally from then on, and
                            // skipped ticks neither draw nor advance the index.
                            skipFrame = offsetCounter < view.mStartOffsetFrame;
                        }
                        if (!skipFrame) {
                            SurfaceHolder holder = view.mSurfaceHolder;
                            Canvas canvas = holder.lockCanvas();
                            if (holder.getSurface().isValid()) {
                                try {
                                    if (canvas != null) {
                                        //清空之前绘制的内容
                                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                                        // Non-looping mode reads only mFrameResIds; frame paths
                                        // are played only while looping.
                                        if (!view.isRepeat()) {
                                            if (view.mFrameResIds.size() > 0) {
                                                //从List中获取一个缓存的Bitmap
                                                view.mBitmap = BitmapFactory.decodeResource(view.getResources(), view.mFrameResIds.get(view.mCurrentIndex), view.mDecodeOptions);
                                                // On reaching the last frame the index is clamped
                                                // there and mFinished set, so the finally block
                                                // stops advancing and this frame stays on screen.
                                                if (view.mCurrentIndex >= view.mFrameResIds.size() - 1) {
                                                    view.mCurrentIndex = view.mFrameResIds.size() - 1;
                                                    view.mFinished = true;
                                                }
                                                view.drawFrame(canvas, view.mBitmap);
                                            }
                                        } else if (view.mFrameResIds.size() > 0) {
                                            // Passing the last index wraps to 0 and re-arms the
                                            // start offset, so the hold repeats at the start of
                                            // every loop.
                                            if (view.mCurrentIndex >= view.mFrameResIds.size()) {
                                                view.mCurrentIndex = 0;
                                                view.mStartOffsetCounter = view.mStartOffsetFrame;
                                            }
                                            //从List中获取一个缓存的Bitmap
                                            view.mBitmap = BitmapFactory.decodeResource(view.getResources(), view.mFrameResIds.get(view.mCurrentIndex), view.mDecodeOptions);
                                            view.drawFrame(canvas, view.mBitmap);
                                        } else if (view.mFramePaths.size() > 0) {
                                            if (view.mCurrentIndex >= view.mFramePaths.size()) {
                                                view.mCurrentIndex = 0;
                                                view.mStartOffsetCounter = view.mStartOffsetFrame;
                                            }
                                            //从List中获取一个缓存的Bitmap
                                            view.mBitmap = BitmapFactory.decodeFile(view.mFramePaths.get(view.mCurrentIndex), view.mDecodeOptions);
                                            view.drawFrame(canvas, view.mBitmap);
                                        }
                                    }
                                } catch (Exception e) {
                                    Logit.d(view.tag, "drawAnimation exception " + e.getMessage());
                                } finally {
                                    if (canvas != null) {
                                        // The index advances only after a locked canvas, so a tick
                                        // that could not lock the surface retries the same frame
                                        // next time.
                                        if (view.isRepeat() || !view.mFinished) {
                                            view.mCurrentIndex++;//动画播放指示序号后移1位
                                        }
                                        holder.unlockCanvasAndPost(canvas);//结束锁定画图，并提交改变。
                                    }

                                    // The listener is called on the handler's thread after every
                                    // tick that leaves mFinished set, including a repeat start
                                    // after the end was reached.
                                    if (view.mFinished) {
                                        if (view.mAnimStatusListener != null) {
                                            view.mAnimStatusListener.onAnimEnd();
                                        }
                                    }
                                }
                            }
                        }

                        // A finished non-looping run is the only case that ends the chain here
                        // without reposting.
                        if (view.mFinished && !view.isRepeat()) {
                            break;
                        }
                        view.animMessage = view.mHandler.obtainMessage(1);
                        // Asynchronous messages are not held back by the queue's synchronization
                        // barriers, so ticks are not delayed while the view hierarchy waits for a
                        // layout or draw pass.
                        view.animMessage.setAsynchronous(true);
                        view.mHandler.sendMessageAtTime(view.animMessage, SystemClock.uptimeMillis() + view.mFrameDelay);

                        Logit.d(view.tag, "sendMessageAtTime: " + view.mFrameDelay + ", " + (SystemClock.uptimeMillis() + view.mFrameDelay));
                        break;
                    // Cancels both the tick chain and the cap but leaves mRunning set, so a later
                    // surfaceChanged posts a tick that resumes from the current index.
                    case 2:
                        removeMessages(1);
                        removeMessages(2);
                        break;
                }
            }
        }
    }

    public long lastFrameTime = 0;
    public Message animMessage;

    /**
     * Stretches the whole bitmap over the measured view size; a null or recycled bitmap is
     * skipped, though the time since the previous call is still logged and updated.
     */
    public final void drawFrame(Canvas canvas, Bitmap bitmap) {
        long now = System.currentTimeMillis();
        Logit.d(tag, "drawBitmap diff: " + (now - lastFrameTime));
        lastFrameTime = now;
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Rect dst = new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight());
        // With a radius the frame is clipped to a rounded rectangle by drawing the rectangle first
        // and then the bitmap with SRC_IN, which keeps bitmap pixels only where the rectangle was
        // painted.
        if (mRadius != 0) {
            //具体绘图区域
            canvas.drawRoundRect(new RectF(dst), mRadius, mRadius, mPaint);
            //设置绘图模式
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            //绘图
            canvas.drawBitmap(bitmap, src, dst, mPaint);
            //清除模式
            mPaint.setXfermode(null);
            // The paint colour and text size set for the captions stay on mPaint, so the rounded
            // rectangle on the next frame is filled with the last colour set here.
            mPaint.setColor(mContext.getColor(R.color.hear_font_size_standard));
            mPaint.setTextSize(DensityUtils.dp2px(mContext, 16f));
            String text = (String) mContext.getText(R.string.hear_speed_show_text);
            Rect rect = new Rect();
            mPaint.getTextBounds(text, 0, text.length(), rect);
            // The caption is centred horizontally with integer division: a 300px view and a
            // 100px-wide text give x = 100; its baseline sits 20dp plus half the text height below
            // the top.
            canvas.drawText(text, (getMeasuredWidth() - rect.width()) / 2, DensityUtils.dp2px(mContext, 20f) + rect.height() / 2, mPaint);
            mPaint.setColor(mContext.getColor(R.color.white));
            mPaint.setTextSize(DensityUtils.dp2px(mContext, 20f));
            String text2 = (String) mContext.getText(R.string.hear_speed_show_demo_result);
            Rect rect2 = new Rect();
            mPaint.getTextBounds(text2, 0, text2.length(), rect2);
            // The second line is centred the same way with its baseline 16dp plus half its height
            // above the bottom edge.
            canvas.drawText(text2, (getMeasuredWidth() - rect2.width()) / 2,
                    getMeasuredHeight() - DensityUtils.dp2px(mContext, 16f) - rect2.height() / 2, mPaint);
        } else {
            canvas.drawBitmap(bitmap, src, dst, null);
        }
    }

    /**
     * No range check is made here; in looping mode an index at or past the end restarts at frame 0
     * on the next tick.
     */
    public void setCurrentIndex(int index) {
        mCurrentIndex = index;
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    /**
     * Only read when a run or surface change starts, so a new value applies from the next
     * startAnimation or surfaceChanged.
     */
    public void setAnimMaxDuration(int animMaxDuration) {
        Logit.d(tag, "setAnimMaxDuration: " + animMaxDuration);
        mAnimMaxDuration = animMaxDuration;
    }

    /**
     * Locks the surface, fills it with transparent pixels and posts it, leaving the index and
     * running state unchanged; a running loop draws over it on its next tick.
     */
    public void clearCanvas() {
        Canvas canvas = mSurfaceHolder.lockCanvas();
        if (!mSurfaceHolder.getSurface().isValid()) {
            Logit.e(tag, "clearCanvas error, surface is not valid");
            return;
        }
        try {
            if (canvas != null) {
                //清空之前绘制的内容
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            } else {
                Logit.e(tag, "clearCanvas error, can not lock canvas");
            }
        } catch (Exception e) {
            Logit.d(tag, "clearCanvas exception " + e.getMessage());
        } finally {
            if (canvas != null) { //在finally里把canvas提交
                mSurfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * Notified through onAnimEnd on the handler's thread when a non-looping run has drawn its last
     * frame.
     */
    public interface onAnimStatusListener {
        void onAnimEnd();
    }

    public interface AnimationEndCallBack {
        void onAnimationEnd();
    }
}
