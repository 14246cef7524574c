/*
 * Plays a frame animation as a Drawable, taking frames from resource ids or asset files and
 * decoding them on a ring of DecoderThread workers. Callers set frames with addFrame, setFrameList
 * or setAssetsFiles, may call setThreadCount, then call start. start decodes the first frame
 * synchronously, sizes reusable bitmaps from it and schedules itself. run, the scheduled Runnable,
 * invalidates at each frame's duration. Each draw shows the bitmap of the worker after threadIndex
 * and queues a later frame on threadIndex. stop pauses the schedule; release wakes and terminates
 * the workers, waits for them and drops the bitmaps.
 */
package com.vivo.accessibility.hear.ui.surface;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;

import com.vivo.accessibility.lib.util.Logit;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * VivoAnimationDrawable plays a frame animation whose frames are decoded on background threads.
 * It drives itself with scheduleSelf(), unscheduleSelf() and invalidateSelf().
 */

public class VivoAnimationDrawable extends Drawable implements Runnable {
    /**
     *  interface to be notified when the animation starts and ends
     */
    public interface SequentialFrameAnimationListener {
        /**
         * Called from draw on the first frame drawn after running turns on while wasRunning was
         * false, that is after start or after a restart following stop.
         */
        public abstract void onSequentialFrameAnimationStart();
        /**
         * Called from draw when the repeat limit is reached, or from stop if the animation was
         * running.
         */
        public abstract void onSequentialFrameAnimationEnd();
    }

    // for infinite loop
    public static final int INFINITE = 0;

    /**
     * Used as the frame interval when frameDurations is empty, and as the lower bound in
     * setInvalidateInterval.
     */
    public static final int INVALIDATE_INTERVAL_DEFAULT = 16;    //  for 60 FPS nominal rate

    // True if we're in debug mode
    public static final boolean DEBUG_SWITCH = false;
    public static final boolean IS_ENG = Build.TYPE.equals("eng");

    /**
     * Created lazily on the first draw, so setAlpha and setColorFilter have no effect before then.
     */
    public Paint paint = null;

    /**
     * Rotated by optionIndex; after start each entry carries an inBitmap of the first frame's size
     * and config, so later decodes write into these bitmaps.
     */
    public BitmapFactory.Options[] decodeOptions = null;
    /**
     * Handed to every DecoderThread so a worker does not keep the drawable reachable; once it is
     * cleared, decodeLoop returns.
     */
    public final WeakReference<VivoAnimationDrawable> selfRef = new WeakReference<>(this);
    /**
     * Copied from frameIdList by start; when non-null these ids take priority over assetFiles in
     * draw, start and release.
     */
    public int[] frameIds = null;
    public List<String> assetFiles = null;

    /**
     * Set by start from the active source; draw wraps frameIndex modulo this count.
     */
    public int frameCount = 0;
    /**
     * Between 1 and 8, set by setThreadCount, which ignores calls once workers exist.
     */
    public int threadCount = 1;
    /**
     * At least 2 and at least threadCount; equals frameStep + 1 once start has run.
     */
    public int optionsCount = 2;
    /**
     * How many frames ahead of the shown frame draw queues a decode; start sets it to optionsCount
     * - 1, e.g. 1 for one worker and 3 for four workers.
     */
    public int frameStep = 1;
    /**
     * Frame being shown; also selects the current duration in run and scheduleNextFrame.
     */
    public int frameIndex = 0;
    /**
     * Worker that receives the next decode request in draw; the bitmap drawn comes from the worker
     * after it.
     */
    public int threadIndex = 0;
    /**
     * Option for the next request; advances by one per draw, wrapping at optionsCount.
     */
    public int optionIndex = 1;
    public DecoderThread[] decoderThreads = null;
    public BitmapProvider bitmapProvider = null;

    /**
     * running is true from scheduleNextFrame until stop or the repeat limit; wasRunning keeps its
     * value from the previous draw so the start listener fires once per run.
     */
    public boolean running = false;
    public boolean wasRunning = false;
    /**
     * Once set, later start calls only resume scheduling.
     */
    public boolean started = false;

    public Bitmap currentBitmap = null;

    public int invalidateInterval = INVALIDATE_INTERVAL_DEFAULT;
    /**
     * 0 loops forever; otherwise the number of full passes before draw stops. playCount counts
     * passes since the last scheduleNextFrame.
     */
    public int repeatCount = 0;
    public int playCount = 0;
    public SequentialFrameAnimationListener listener = null;

    public Context context;
    /**
     * Filled by addFrame or setFrameList; start copies a non-empty list into frameIds.
     */
    public List<Integer> frameIdList= new ArrayList<>();
    /**
     * Per-frame durations in ms from addFrame, read at frameIndex; setFrameList and setAssetsFiles
     * clear it, leaving those frames on invalidateInterval.
     */
    public final ArrayList frameDurations = new ArrayList();

    /**
     * Uptime in ms of the last invalidateSelf issued by run.
     */
    public long lastInvalidateTime = 0;

    /**
     * BitmapProvider wraps the resources used to decode frames
     */
    public static class BitmapProvider
    {
        public Resources resources = null;
        public AssetManager assets = null;

        /**
         * construct BitmapProvider
         * @param context, could be a {@link android.app.Application Context}
         * @param useAssetFile, true if intended to use asset file
         */
        public BitmapProvider(Context context, boolean useAssetFile) {
            // With a null context both fields stay null.
            if (context != null) {
                if (useAssetFile) {
                    // In asset mode resources stays null. Asset names are opened through assets
                    // and decoded as streams, so only resource ids need resources.
                    this.assets = context.getAssets();
                }
                else {
                    this.resources = context.getResources();
                }
            }
        }
    }

    /**
     *  DecoderThread decodes frames on demand in the background.
     *  getDecodedBitmap(false) returns the last decoded bitmap without blocking.
     */
    public static class DecoderThread extends Thread {
        /**
         * Guards every field below. decodeLoop holds it for the whole decode and releases it only
         * inside wait, so callers of decode, getDecodedBitmap(true), awaitDecodeDone and
         * awaitTerminationDone block until a decode in progress ends.
         */
        public final Object lock = new Object();
        public WeakReference<VivoAnimationDrawable> drawableRef;
        /**
         * -1 means no resource id; each decode overload clears the other source.
         */
        public int frameId = -1;
        public String fileName = null;
        /**
         * Handshake: decode sets needDecode and clears decoded, decodeLoop reverses both after
         * writing decodedBitmap.
         */
        public boolean needDecode = false;
        public boolean decoded = false;
        /**
         * Set by terminate without the lock; decodeLoop reads it only at the top of each pass.
         */
        public boolean exitRequested = false;
        /**
         * Set in run's finally block; awaitTerminationDone waits for it.
         */
        public boolean exited = false;
        /**
         * Holds the previous result until the next decode completes.
         */
        public Bitmap decodedBitmap = null;
        public BitmapFactory.Options decodeOptions = null;
        public final int threadId;

        public DecoderThread(WeakReference<VivoAnimationDrawable> drawableRef, int id) {
            this.drawableRef = drawableRef;
            this.threadId = id;
            setName("DecoderThread " + Integer.valueOf(id));
        }

        /**
         * Only flags the request; the worker leaves after it is woken, which awaitTerminationDone
         * or a pending decode provides.
         */
        public void terminate() {
            this.exitRequested = true;
        }

        /**
         * notifyAll first wakes a worker waiting for work so it can reach the exit check, then
         * this waits until run's finally sets exited. An interrupt is logged and the wait resumes.
         */
        public void awaitTerminationDone() {
            synchronized(lock) {
                lock.notifyAll();
                while (!exited) {
                    try {
                        lock.wait();
                    }
                    catch (InterruptedException exception) {
                        Logit.e("DecoderThread", exception.getMessage());
                    }
                    Logit.i("DecoderThread", "tid=" + this.getId() + " awaitTerminationDone mThreadId:" + this.threadId + ", mFrameId:"
                            + this.frameId + ", mFileName:" + this.fileName
                            + ", mExit:" + this.exitRequested + ", mNeedDecode:" + this.needDecode + " mDecoded:" + this.decoded
                            + ", mExited:" + this.exited);
                }
            }
        }

        /**
         * Queues a resource decode and wakes the worker without waiting for the result.
         */
        public void decode(int id, BitmapFactory.Options op) {
            synchronized(lock) {
                this.frameId = id;
                this.fileName = null;
                this.needDecode = true;
                this.decoded = false;
                this.decodeOptions = op;
                lock.notifyAll();
            }
        }

        /**
         * frameId is reset to -1 so decodeLoop opens the file through the asset manager.
         */
        public void decode(String name, BitmapFactory.Options op) {
            synchronized(lock) {
                this.fileName = name;
                this.frameId = -1;
                this.needDecode = true;
                this.decoded = false;
                this.decodeOptions = op;
                lock.notifyAll();
            }
        }

        /**
         * Also returns once the worker exits, since run's finally sets decoded.
         */
        public void awaitDecodeDone() throws InterruptedException {
            synchronized (lock) {
                while (!decoded) {
                    lock.wait();
                }
            }
        }

        /**
         * With bWait false it returns whatever decodedBitmap holds without taking the lock,
         * possibly the previous frame; draw uses this form.
         */
        public Bitmap getDecodedBitmap(boolean bWait) throws InterruptedException {
            if (bWait) {
                synchronized (lock) {
                    while (!decoded) {
                        lock.wait();
                    }
                }
            }
            return decodedBitmap;
        }

        @Override
        public void run() {
            // An exception ends the worker, but the finally block still marks it decoded and
            // exited so waiters are released.
            try {
                decodeLoop();
            } catch (InterruptedException exception) {
                Logit.e("DecoderThread", "InterruptedException: " +exception.getMessage());
            } catch (IOException exception) {
                Logit.e("DecoderThread", "IOException: " +exception.getMessage());
                exception.printStackTrace();
            } finally {
                // don't forget decoded to be true
                synchronized (lock) {
                    decoded = true;
                    exited = true;
                    lock.notifyAll();
                }
                // Drops the weak reference once the thread is done.
                drawableRef = null;
            }
        }

        /**
         * One pass per request: decode from the asset stream, from the resource id, or produce
         * null when neither is set, then signal decoded.
         */
        public final void decodeLoop() throws InterruptedException, IOException {
            synchronized (lock) {
                while (!exitRequested) {
                    if (!needDecode) {
                        // A single wait rather than a loop, so any notifyAll, including the one in
                        // awaitTerminationDone, lets the pass run with the current frameId or
                        // fileName.
                        lock.wait();
                    }
                    // decode
                    VivoAnimationDrawable selfRef = drawableRef.get();
                    // The drawable has been collected; waiters are woken and the thread ends
                    // through run's finally.
                    if (selfRef == null) {
                        lock.notifyAll();
                        return;
                    }
                    if (fileName != null) {
                        InputStream stream = selfRef.bitmapProvider.assets.open(fileName);
                        try {
                            // When decodeOptions carries an inBitmap, BitmapFactory decodes into
                            // that bitmap.
                            decodedBitmap = BitmapFactory.decodeStream(stream, null, decodeOptions);
                        } finally {
                            stream.close();
                        }
                    } else if (frameId != -1) {  // load resources
                        decodedBitmap = BitmapFactory.decodeResource(selfRef.bitmapProvider.resources, frameId, decodeOptions);
                    } else {            // nothing to decode
                        decodedBitmap = null;
                    }
                    decoded = true;
                    needDecode = false;
                    lock.notifyAll();
                }
            }
        }
    }

    public VivoAnimationDrawable() {
        super();
        Logit.d("VivoAnimationDrawable", "VivoAnimationDrawable constructor version:1.0.0.5");
    }

    /**
     * Add a frame with its duration to the list.
     * @param context used to load the frame resources
     * @param resId drawable resource id of the frame
     * @param duration in millisecond
     */
    public void addFrame(Context context, int resId, int duration) {
        // The first call binds the context and a resource-mode provider and empties earlier lists;
        // later calls only append.
        if(bitmapProvider == null) {
            this.context = context;
            bitmapProvider = new BitmapProvider(context, false);
            frameIdList.clear();
            frameDurations.clear();
        }
        frameIdList.add(resId);
        // frameIdList and frameDurations stay index-aligned, so run reads the duration of
        // frameIndex.
        frameDurations.add(duration);
    }

    /**
     * For detail description see {@link Drawable} class.
     */
    @Override
    public void draw(Canvas canvas) {
        if (paint == null) {
            paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        }
        if (running) {
            // wasRunning is false only on the first draw after scheduleNextFrame turned running
            // on.
            if (!wasRunning && listener != null) {
                listener.onSequentialFrameAnimationStart();
            }

            // frame to enqueue for decoding, and the thread whose bitmap is drawn now
            int drawIndex = (frameIndex + frameStep) % frameCount;
            // threadIndex + 1 wrapped without modulo; with threadCount 3 and threadIndex 2 it is
            // 0.
            int queueIndex = (threadIndex + 1) >= threadCount ? (threadIndex + 1 - threadCount) : (threadIndex + 1);

            try {
                // If that worker has not finished, its previous bitmap is drawn.
                currentBitmap = decoderThreads[queueIndex].getDecodedBitmap(false);
            } catch (InterruptedException exception) {
                Logit.e("VivoAnimationDrawable", exception.getMessage());
            }
            if (currentBitmap != null) {
                canvas.drawBitmap(currentBitmap, null, getBounds(), paint);
            }
            if (frameIds != null) {
                // Queues frame drawIndex, frameStep frames ahead of the one shown. The modulo
                // above wraps for any frameStep. With 10 frames,
                // frameIndex 9 and frameStep 1, it queues frame 0.
                decoderThreads[threadIndex].decode(frameIds[drawIndex], decodeOptions[optionIndex]);
            } else {
                decoderThreads[threadIndex].decode(assetFiles.get(drawIndex), decodeOptions[optionIndex]);
            }
            // With three workers start leaves threadIndex 2: draw 1 reads worker 0 and queues
            // frame 2 on worker 2, draw 2 reads worker 1 and queues on 0, draw 3 reads worker 2,
            // which holds frame 2.
            if ((++threadIndex) >= threadCount) {
                threadIndex -= threadCount;
            }
            if ((++optionIndex) >= optionsCount) {
                optionIndex -= optionsCount;
            }
            // A wrap completes one pass; with 10 frames and repeatCount 2, the 20th draw stops the
            // animation and removes the scheduled run.
            if ((++frameIndex) >= frameCount) {
                playCount++;
                frameIndex -= frameCount;
                if (repeatCount != 0 && playCount >= repeatCount) {
                    wasRunning = running;
                    running = false;
                    unscheduleSelf(VivoAnimationDrawable.this);
                    if (listener != null) {
                        listener.onSequentialFrameAnimationEnd();
                    }
                }
            }
            // Keeps wasRunning equal to running, so the start listener fires again only after
            // running goes false and back.
            wasRunning = running;
        }
    }

    /**
     * The bitmap chosen by the most recent draw; null before the first draw and after release.
     */
    public Bitmap getNowBitmap() {
        return currentBitmap;
    }

    /**
     * For detail description see {@link Drawable} class.
     */
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Dereferences decoderThreads, decodeOptions and the active frame source, so start or
     * setThreadCount and a frame source must have been set.
     */
    public void release() {
        // refer to draw() decode the last, a bit wild
        if (frameIds != null) {
            decoderThreads[threadIndex].decode(frameIds[frameIds.length - 1], decodeOptions[optionIndex]);
        } else {
            decoderThreads[threadIndex].decode(assetFiles.get(assetFiles.size() - 1), decodeOptions[optionIndex]);
        }
        // Stops run before the workers go away.
        unscheduleSelf(VivoAnimationDrawable.this);
        int index = 0;
        while (index < threadCount) {
            // All exit flags are set before any wait, so each worker sees its flag the next time
            // it checks.
            decoderThreads[index].terminate();
            index++;
        }
        index = 0;
        while (index < threadCount) {
            decoderThreads[index].awaitTerminationDone();
            decoderThreads[index] = null;
            index++;
        }
        index = 0;
        while (index < optionsCount) {
            // Drops the options' references to the reusable bitmaps.
            decodeOptions[index].inBitmap = null;
            decodeOptions[index] = null;
            index++;
        }
        decoderThreads = null;
        paint = null;
        decodeOptions = null;
        currentBitmap = null;
        listener = null;
        frameIds = null;
        assetFiles = null;
    }

    @Override
    public void run() {
        // Unscheduling first keeps a single pending callback.
        unscheduleSelf(VivoAnimationDrawable.this);
        final long time = SystemClock.uptimeMillis();
        int settingInterval = frameDurations.isEmpty() ? invalidateInterval : (int)frameDurations.get(frameIndex);
        final long timeSinceLastFrame = time - lastInvalidateTime;
        // 2 ms tolerance: with a 16 ms interval, a callback 15 ms after the last invalidate
        // redraws, one at 14 ms does not.
        if (timeSinceLastFrame > settingInterval - 2) {
            lastInvalidateTime = time;
            invalidateSelf();
        }
        // Always reschedules, so the loop continues until stop, release or the repeat limit
        // unschedules it.
        scheduleSelf(VivoAnimationDrawable.this, SystemClock.uptimeMillis() + settingInterval);
    }

    /** marks the animation as running and schedules the next frame */
    public final void scheduleNextFrame() {
        // Saving the old running value lets draw fire the start listener when resuming from a
        // stopped state; playCount restarts so a resume gets the full repeat count.
        wasRunning = running;
        running = true;
        playCount = 0;
        int frameTimeInterval = frameDurations.isEmpty() ? invalidateInterval : (int)frameDurations.get(frameIndex);
        scheduleSelf(VivoAnimationDrawable.this, SystemClock.uptimeMillis() + frameTimeInterval);
    }

    /**
     * For detail description see {@link Drawable} class.
     */
    @Override
    public void setAlpha(int alpha) {
        if (paint != null) {
            paint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    /**
     * Creates an asset-mode provider only if none exists and clears durations so run uses
     * invalidateInterval. frameIdList is untouched, so a non-empty id list still wins in start.
     */
    public void setAssetsFiles(Context context, List<String> fileNames) {
        if (bitmapProvider == null) {
            bitmapProvider = new BitmapProvider(context, true);
        }
        assetFiles = fileNames;
        frameDurations.clear();
        // Don't use id based drawables in this case
        frameIds = null;
    }

    /**
     * For detail description see {@link Drawable} class.
     */
    @Override
    public void setColorFilter(ColorFilter cf) {
        if (paint != null) {
            paint.setColorFilter(cf);
            invalidateSelf();
        }
    }

    /**
     * Clears the old list and the durations, then keeps the caller's list by reference; the
     * context is used only when no provider exists yet.
     */
    public void setFrameList(Context context, List<Integer> frameList) {
        if(bitmapProvider == null) {
            bitmapProvider = new BitmapProvider(context, false);
        }
        frameIdList.clear();
        frameDurations.clear();
        frameIdList = frameList;
    }

    public void setInvalidateInterval(int interval) {
        // don't support interval less than 16 ms
        invalidateInterval = interval > INVALIDATE_INTERVAL_DEFAULT ? interval : INVALIDATE_INTERVAL_DEFAULT;
    }

    public void setRepeatCount(int count) {
        // Negative counts become 0, i.e. INFINITE.
        repeatCount = count < 0 ? 0 : count;
    }

    public void setSequentialFrameAnimationListener(SequentialFrameAnimationListener animationListener) {
        listener = animationListener;
    }

    /**
     * start calls this with (1, 1) when the caller has not.
     */
    public void setThreadCount(int tcount, int sampleSize) {
        if (decoderThreads != null) {
            // already started
            return;
        }
        // An out-of-range tcount keeps the current threadCount.
        if ((tcount >= 1) && (tcount <= 8)) {
            threadCount = tcount;
        }
        // at least one decode option per decoder thread
        if (optionsCount < threadCount) {
            // e.g. tcount 4 gives 4 options, while tcount 1 keeps the default 2.
            optionsCount = threadCount;
        }
        this.decoderThreads = new DecoderThread[threadCount];
        int index = 0;
        while (index < threadCount) {
            decoderThreads[index] = new DecoderThread(this.selfRef, index);
            // Workers start at once and block in decodeLoop until a request arrives.
            decoderThreads[index].start();
            index++;
        }
        decodeOptions = new BitmapFactory.Options[optionsCount];
        int i = 0;
        while (i < optionsCount) {
            BitmapFactory.Options sOption = new BitmapFactory.Options();
            // A sampleSize of 2 makes BitmapFactory decode frames at half width and height.
            if (sampleSize != 1) {
                sOption.inSampleSize = sampleSize;
            }
            decodeOptions[i] = sOption;
            i++;
        }
    }

        /** kick off */
    public void start() {
        Logit.e("VivoAnimationDrawable", "mTmpDrawableIds: " + frameIdList.size());
        // The ids are copied into frameIds and assetFiles is dropped.
        if(!frameIdList.isEmpty()) {
            final int n = frameIdList.size();
            int[] iDs = new int[n];
            for(int i = 0; i < n; i++) {
                iDs[i] = frameIdList.get(i);
            }
            Context context = this.context;
            if(bitmapProvider == null) {
                bitmapProvider = new BitmapProvider(context, false);
            }
            this.frameIds = iDs;
            assetFiles = null;
        }

        if (decoderThreads == null) {
            setThreadCount(1, 1);
        }

        // A second call, or a call with no frames, only resumes a stopped animation.
        if (((frameIds == null) && (assetFiles == null)) || started) {
            if (started && !running) {
                scheduleNextFrame();
            }
            return;
        }

        frameCount = frameIds != null ? frameIds.length : assetFiles.size();
        if (frameCount > 0) {
            // started is set before the first decode, so if start returns early below, later calls
            // go straight to scheduleNextFrame.
            started = true;
            frameStep = optionsCount - 1;
            if (frameIds != null) {
                // The first frame is decoded on worker 0 with option 0; its bitmap supplies the
                // size and config for the reusable bitmaps.
                decoderThreads[0].decode(frameIds[frameIndex % frameCount], decodeOptions[0]);
            } else {
                Logit.d("VivoAnimationDrawable", "decode assets file: " + frameIndex%frameCount);
                decoderThreads[0].decode(assetFiles.get(frameIndex%frameCount), decodeOptions[0]);
            }

            try {
                // Waits for worker 0; the result stays in option 0 only to be measured, as the
                // loop below replaces it, while worker 0 keeps it for the first draw.
                decodeOptions[0].inBitmap = decoderThreads[0].getDecodedBitmap(true);
                if (decodeOptions[0].inBitmap == null) {
                    Logit.e("VivoAnimationDrawable", "VivoAnimationDrawable start mBitmapOptions[" + 0 + "].inBitmap is null");
                    return;
                }
            } catch (InterruptedException exception) {
                Logit.e("VivoAnimationDrawable", exception.getMessage());
            }
            // With three workers frameStep, optionIndex and threadIndex are all 2; with one worker
            // threadIndex wraps to 0.
            optionIndex = frameStep;
            threadIndex = frameStep;
            if (threadIndex >= threadCount) {
                threadIndex -= threadCount;
            }
            // create the reusable bitmaps
            int index = 0;
            // Creates frameStep + 1 bitmaps, one per option, all matching the first frame.
            while (index <= frameStep) {
                decodeOptions[index].inBitmap = Bitmap.createBitmap(decodeOptions[0].inBitmap.getWidth(),
                        decodeOptions[0].inBitmap.getHeight(), decodeOptions[0].inBitmap.getConfig());
                index++;
            }
            index = 1;
            if (this.frameIds != null) {
                // start bitmap decoding for first time drawing
                while (index < frameStep) {
                    // Pre-queues frames 1 to frameStep - 1 on workers 1 upward; with one or two
                    // workers the loop does not run.
                    decoderThreads[index].decode(frameIds[(frameIndex + index) % frameCount], decodeOptions[index]);
                    index++;
                }
            } else {
                // start bitmap decoding for first time drawing
                while (index < frameStep) {
                    decoderThreads[index].decode(assetFiles.get((frameIndex + index) % frameCount), decodeOptions[index]);
                    index++;
                }
            }
            scheduleNextFrame();
        }
    }

    public void stop() {
        // Workers and decoded bitmaps stay, so a later start resumes from frameIndex.
        unscheduleSelf(VivoAnimationDrawable.this);
        if(running) {
            wasRunning = running;
            running = false;
            if(listener != null)
                listener.onSequentialFrameAnimationEnd();
        }
    }
}
