/*
 * Implements a horizontal seek bar view: a thin track split into a filled progress part and a
 * background part, plus an optional stroked, shadowed circular thumb. Progress is a float inside
 * [min, max]. onMeasure lays out the track, onDraw maps progress to an x position on it, and touch
 * handling maps x back to progress. Changes reach registered listeners directly on the thread that
 * built the view. From any other thread they are queued in pendingProgress and delivered by a
 * posted RefreshProgressRunnable or on the next attach. The getters, the min/max/progress setters,
 * measure and draw all synchronize on the view so other threads can set values.
 */
package com.vivo.accessibility.hear.ui.video;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.vivo.accessibility.hear.R;

import java.util.ArrayList;
import java.util.List;

public class ShadowThumbSeekBar extends View {
    /**
     * Id of the thread that ran init. notifyProgressChanged compares the calling thread against it
     * to choose direct delivery or queuing.
     */
    public long threadId;
    /**
     * Guarded by this view's monitor; values stay queued while the view is detached and are
     * drained either by RefreshProgressRunnable or by onAttachedToWindow.
     */
    public final ArrayList<Float> pendingProgress = new ArrayList<>(); // 排队的进度
    public static final String TAG = "ShadowThumbSeekBar";

    public float max, min, progress, range; // 最大、最小、当前进度及范围
    public float trackWidth, thumbX, thumbRadius, trackHeight, trackStart, trackEnd, viewHeight; // 轨道、圆点宽高及起始/终点，view高度
    /**
     * minSet and maxSet become true on the first setMin or setMax call; after that, each setter
     * clamps its argument against the other bound and notifies listeners when the value changes.
     */
    public boolean dragging, tapToSeek, minSet, maxSet, touchSeekEnabled = true; // 拖动、轻触模式、最值是否已设置
    public boolean thumbVisible;

    public int trackBackgroundColor; // 轨道背景颜色
    public int trackProgressColor; // 进度条颜色

    public int thumbFillColor; // 圆点颜色
    public int thumbStrokeColor; // 圆点描边颜色
    public float thumbStrokeWidth; // 圆点描边宽度
    public float thumbShadowRadius;
    public float thumbShadowDx;
    public float thumbShadowDy;
    public int thumbShadowColor;

    public Paint trackPaint, thumbStrokePaint; // 画笔（暂时共用）
    public List<OnSeekBarChangeListener> listeners;
    /**
     * Tracks window attachment so notifyProgressChanged only posts the runnable while a post can
     * run; otherwise values wait for onAttachedToWindow.
     */
    public boolean attached;
    public RefreshProgressRunnable refreshRunnable;
    /**
     * True while a RefreshProgressRunnable is posted and not yet run, so a burst of off-thread
     * updates posts it only once.
     */
    public boolean refreshPosted;

    /**
     * Runs on the UI thread via post and replays every queued value in order, holding the monitor
     * so no new value is added mid-drain. Clearing refreshPosted lets the next off-thread update
     * post again.
     */
    public class RefreshProgressRunnable implements Runnable {

        @Override
        public void run() {
            synchronized (ShadowThumbSeekBar.this) {
                final int count = pendingProgress.size();
                for (int i = 0; i < count; i++) {
                    float progress = pendingProgress.get(i);
                    notifyProgressChanged(progress);
                }
                pendingProgress.clear();
                refreshPosted = false;
            }
        }
    }

    public ShadowThumbSeekBar(Context context) {
        this(context, null);
    }

    public ShadowThumbSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ShadowThumbSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Shared by both attribute-taking constructors; the one-argument constructor passes null
     * attrs, so every value falls back to the defaults shown.
     */
    public final void init(Context context, AttributeSet attrs) {
        threadId = Thread.currentThread().getId();

        // 设置左右内间距，确保圆点不卡边
        int pad = dpToPx(5);
        // Runs after the View constructor has read padding, so any padding given in layout
        // attributes is replaced by this fixed 5dp on all sides.
        setPadding(pad, pad, pad, pad);
        max = 0;
        min = 100;
        progress = 0;
        range = 0;
        trackWidth = 0;
        thumbX=0;
        thumbRadius=0;
        dragging = false;
        tapToSeek = true;
        trackStart=0;
        trackEnd=0;
        trackPaint = null;

        TypedArray typedAttrs = context.obtainStyledAttributes(attrs, R.styleable.ShadowThumbSeekBar);
        max = typedAttrs.getFloat(R.styleable.ShadowThumbSeekBar_stsb_max, 100f);
        min = typedAttrs.getFloat(R.styleable.ShadowThumbSeekBar_stsb_min, 0f);
        progress = typedAttrs.getFloat(R.styleable.ShadowThumbSeekBar_stsb_progress, 0f);

        trackHeight = typedAttrs.getDimension(R.styleable.ShadowThumbSeekBar_stsb_track_height, dpToPx(2)); // 默认高度：2dp
        trackBackgroundColor = typedAttrs.getColor(R.styleable.ShadowThumbSeekBar_stsb_track_background_color, Color.parseColor("#0d000000")); // 轨道背景颜色
        trackProgressColor = typedAttrs.getColor(R.styleable.ShadowThumbSeekBar_stsb_track_progress_color, Color.parseColor("#333333")); // 进度条颜色

        thumbRadius = typedAttrs.getDimension(R.styleable.ShadowThumbSeekBar_stsb_thumb_radius, dpToPx(3)); // 默认半径：3dp
        thumbFillColor = typedAttrs.getColor(R.styleable.ShadowThumbSeekBar_stsb_thumb_fill_color, Color.WHITE); // 圆点填充颜色（默认白）

        thumbStrokeColor = typedAttrs.getColor(R.styleable.ShadowThumbSeekBar_stsb_thumb_stroke_color, Color.parseColor("#1A333333")); // 描边颜色
        thumbStrokeWidth = typedAttrs.getDimension(R.styleable.ShadowThumbSeekBar_stsb_thumb_stroke_width, 0.8f); // 描边宽度

        thumbShadowRadius = typedAttrs.getFloat(R.styleable.ShadowThumbSeekBar_stsb_thumb_shadow_radius, 4f);
        thumbShadowDx = typedAttrs.getDimension(R.styleable.ShadowThumbSeekBar_stsb_thumb_shadow_dx, 0f);
        thumbShadowDy = typedAttrs.getDimension(R.styleable.ShadowThumbSeekBar_stsb_thumb_shadow_dy, 0.8f);
        thumbShadowColor = typedAttrs.getColor(R.styleable.ShadowThumbSeekBar_stsb_thumb_shadow_color, Color.parseColor("#26000000"));

        thumbVisible = typedAttrs.getBoolean(R.styleable.ShadowThumbSeekBar_stsb_thumb_visibility, true);

        typedAttrs.recycle();
        // Normalizes the XML bounds and progress and computes range. After this, range is always
        // positive, which the divisions in onDraw and onTouchEvent depend on.
        clampRange();
        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        thumbStrokePaint = new Paint();
        thumbStrokePaint.setAntiAlias(true);
        thumbStrokePaint.setStyle(Paint.Style.STROKE);

        // 关闭硬件加速（确保阴影生效）
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * The list is created lazily and accepts duplicates; a listener added twice receives every
     * callback twice.
     */
    public void addOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }

        listeners.add(listener);
    }

    public void notifyStopTracking(OnSeekBarChangeListener listener) {
        listener.onStopTrackingTouch(this);
    }

    /**
     * Synchronized because setMax, setMin and setProgress may run on another thread and update
     * several fields together.
     */
    public synchronized float getMax(){
        return max;
    }
    public synchronized float getMin(){
        return min;
    }
    public synchronized float getProgress(){
        return progress;
    }


    /**
     * dp转px（适配不同屏幕）
     */
    public final int dpToPx(int dp) {
        // Uses the system display metrics rather than this view's context, and the int cast
        // truncates: 5dp at density 2.75 gives 13.75, returned as 13.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                Resources.getSystem().getDisplayMetrics()
        );
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Values queued from other threads while detached had no runnable posted, so they are
        // replayed here on attach.
        if(pendingProgress != null) {
            synchronized (this) {
                final int count = pendingProgress.size();
                for (int i = 0; i < count; i++) {
                    float progress = pendingProgress.get(i);
                    notifyProgressChanged(progress);
                }

                pendingProgress.clear();
            }
        }

        attached = true;
    }

    @Override
    public void onDetachedFromWindow() {
        if(refreshRunnable != null) {
            // Dropping the posted runnable leaves its values in pendingProgress, and
            // onAttachedToWindow delivers them after the next attach.
            removeCallbacks(refreshRunnable);
            refreshPosted = false;
        }

        super.onDetachedFromWindow();
        attached = false;
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final float centerX = trackStart;
        final float trackEndX = trackEnd;
        final float trackTop = viewHeight/2 - trackHeight/2;
        final float centerY = viewHeight/2;
        final float trackBottom = centerY + trackHeight/2;

        // 计算圆点位置
        if(!dragging) {
            final float sx = trackWidth/range;
            // Example: min 0, range 100, progress 25, trackStart 16, trackWidth 368 gives sx 3.68
            // and thumbX 16 + 92 = 108.
            thumbX = (progress - min) * sx + centerX;
        }

        // 绘制底层背景
        trackPaint.setColor(trackBackgroundColor);
        // The background runs only from the thumb to the track end, and the progress colour fills
        // from the track start to the thumb, so the two never overlap.
        canvas.drawRect(thumbX,trackTop,trackEndX,trackBottom, trackPaint);

        if(progress > min) {
            trackPaint.setColor(trackProgressColor);
            canvas.drawRect(centerX,trackTop,thumbX,trackBottom, trackPaint);
        }

        if(thumbVisible) {

            // 绘制描边
            thumbStrokePaint.setColor(thumbStrokeColor);
            thumbStrokePaint.setStrokeWidth(thumbStrokeWidth);
            thumbStrokePaint.setShadowLayer(thumbShadowRadius, thumbShadowDx, thumbShadowDy, thumbShadowColor);
            // The stroke circle is drawn first, one stroke width larger, and carries the shadow;
            // the fill circle drawn next covers its inside.
            canvas.drawCircle(thumbX, viewHeight / 2f, thumbRadius + thumbStrokeWidth, thumbStrokePaint);

            // Clears the shadow so no later use of this paint draws one until it is set again on
            // the next draw.
            thumbStrokePaint.setShadowLayer(0, 0, 0, Color.GRAY);

            // 绘制填充圆点
            trackPaint.setColor(thumbFillColor);
            canvas.drawCircle(thumbX, viewHeight / 2f, thumbRadius, trackPaint);
        }
    }

    @Override
    public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent result is overwritten. Height ignores heightMeasureSpec, and width is 180dp
        // unless the spec forces an exact size or caps it smaller.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 计算自身高度：内容高度 + 上下内间距（高度随圆点大小变化）
        int contentHeight = (int) (thumbRadius * 2 + getPaddingTop() + getPaddingBottom());
        int height = contentHeight;
        int width = resolveSize(dpToPx(180), widthMeasureSpec);

        setMeasuredDimension(width, height);

        viewHeight = height;
        // The track is inset by the thumb radius so the circle stays inside the padding at both
        // ends. Example: width 400, padding 10 and radius 6 give a track from 16 to 384, 368 wide.
        trackStart = getPaddingLeft() + thumbRadius;
        trackEnd = getMeasuredWidth() - getPaddingRight() - thumbRadius;
        trackWidth = trackEnd - trackStart;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!touchSeekEnabled){
            // Consumes every event without acting, so a disabled seek bar still keeps the gesture
            // from reaching views behind it.
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                performClick();
                // A new press takes over from the previous release timer.
                animate().setListener(null).cancel();
                // Keeps scrolling parents from taking the gesture until up or cancel releases it.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (isEnabled()) {
                    // 按下点是否落在当前进度对应圆点的触摸范围内
                    final float thumbCenterX = trackStart + (progress - min) * (trackWidth / range);
                    final float dx = event.getX() - thumbCenterX;
                    final float dy = event.getY() - getMeasuredHeight() / 2f;
                    final float touchRadius = thumbRadius + dpToPx(8);
                    // A press within thumbRadius plus 8dp of the thumb centre, measured as a
                    // circle around the current progress position, starts a drag without moving
                    // the thumb.
                    dragging = dx * dx + dy * dy <= touchRadius * touchRadius;
                } else {
                    dragging = false;
                }
                // True only for presses inside the padded content box of an enabled view; only
                // such presses can tap-to-seek.
                final boolean thumbPadding = isEnabled() && event.getX() >= getPaddingLeft() && event.getX() <= (getMeasuredWidth() - getPaddingRight()) && event.getY() >= getPaddingTop() && event.getY() <= (getMeasuredHeight() - getPaddingBottom());
                if(dragging){
                    if(listeners != null) {
                        listeners.forEach(listener -> listener.onStartTrackingTouch(this));
                    }
                    // 按下时重绘
                    invalidate();
                }else if(tapToSeek && thumbPadding){
                    if(listeners != null) {
                        listeners.forEach(listener -> listener.onStartTrackingTouch(this));
                    }

                    dragging = true;
                    thumbX = event.getX();
                    // 限制圆点在轨道范围内
                    if (thumbX < trackStart) thumbX = trackStart;
                    if (thumbX > trackEnd) thumbX = trackEnd;

                    // Inverse of the onDraw mapping. Example: trackStart 16, trackWidth 368, range
                    // 100, min 0 and x 108 give progress 25.
                    progress = ((thumbX - trackStart) * range / trackWidth + min);
                    if(listeners != null) {
                        // Touch changes set progress and call listeners directly rather than
                        // through notifyProgressChanged, since touch events arrive on the UI
                        // thread.
                        listeners.forEach(listener -> listener.onProgressChanged(progress));
                    }

                    // 重新绘制
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(dragging) {
                    thumbX = event.getX();
                    // 限制圆点在轨道范围内
                    if (thumbX < trackStart) thumbX = trackStart;
                    if (thumbX > trackEnd) thumbX = trackEnd;

                    progress = ((thumbX - trackStart) * range / trackWidth + min);

                    if(listeners != null) {
                        listeners.forEach(listener -> listener.onProgressChanged(progress));
                    }

                    // 重新绘制
                    invalidate();
                }
                // Returning true whenever tapToSeek is on keeps the view receiving the rest of the
                // gesture even if the press started no drag.
                return dragging || tapToSeek || super.onTouchEvent(event);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                if(dragging || tapToSeek) {
                    // The animation changes no property and acts only as a timer. It ends after
                    // 200ms, or 300ms later when the press started no drag but tap-to-seek is on.
                    // On end or cancel it clears dragging, redraws, and sends onStopTrackingTouch
                    // to every listener.
                    animate().setDuration(200).setStartDelay(!dragging && tapToSeek ? 300 : 0).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationCancel(Animator animator) {
                            dragging = false;
                            invalidate();
                            if(listeners != null) {
                                listeners.forEach((listener) -> notifyStopTracking(listener));
                            }
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            dragging = false;
                            invalidate();
                            if(listeners != null) {
                                listeners.forEach((listener) -> notifyStopTracking(listener));
                            }
                        }
                    }).start();
                }
                return dragging || tapToSeek || super.onTouchEvent(event);
        }
        return dragging || tapToSeek || super.onTouchEvent(event);
    }

    public final void clampRange() {
        // Equal bounds would make range zero and break the progress-to-x division, so they fall
        // back to 0 to 100.
        if(min == max){
            min = 0;
            max = 100;
        }
        // Example: min 50 and max 20 are swapped to 20 to 50, giving range 30.
        if(min > max) {
            float temp = max;
            max = min;
            min = temp;
        }
        if(progress < min) {
            progress = min;
        }
        if(progress > max) {
            progress = max;
        }
        range = max - min;
    }

    public synchronized void setMax(float max) {
        // Once a min exists, a smaller max is raised to it. If they become equal, clampRange then
        // resets both to 0 and 100.
        if(minSet) {
            if(max < min){
                max = min;
            }
        }
        maxSet = true;

        if(minSet && max != this.max) {
            this.max = max;
            // Changing max after min is set resets progress, and clampRange raises it to min.
            // Example: min 10 and max moving from 100 to 50 give progress 10, which listeners
            // receive.
            progress = 0;
            clampRange();
            notifyProgressChanged(progress);
        }else{
            this.max = max;
            clampRange();
        }
    }

    public synchronized void setMin(float min) {
        if(maxSet){
            if(min > max) {
                min = max;
            }
        }
        minSet = true;

        // Unlike setMax, changing min keeps progress and only clamps it into the new range.
        // Example: progress 5 with min raised to 10 becomes 10.
        if(maxSet && min != this.min) {
            this.min = min;
            clampRange();
            notifyProgressChanged(progress);
        }else{

            this.min = min;
            clampRange();
        }
    }

    private synchronized void setProgressInternal(float progress){
        if(progress < min) progress = min;
        else if(progress > max) progress = max;

        // Values equal after clamping produce neither a redraw nor a listener call.
        if(progress == this.progress) {
            return;
        }

        this.progress = progress;

        notifyProgressChanged(progress);
    }

    public synchronized void setProgress(float progress) {
        setProgressInternal(progress);
    }

    public void setThumbVisibility(boolean visibility){
        if(thumbVisible == visibility) {
            return ;
        }
        thumbVisible = visibility;
        // postInvalidate lets this be called from any thread, unlike the direct invalidate in
        // onDraw-related paths.
        postInvalidate();
    }

    public void setTouchSeekEnable(final boolean touchSeekEnable) {
       this.touchSeekEnabled = touchSeekEnable;
    }

    public final synchronized void notifyProgressChanged(float progress) {
        // On the constructing thread, the redraw and listener calls happen immediately while this
        // monitor is held. On any other thread the value is queued instead.
        if(threadId == Thread.currentThread().getId()) {
            invalidate();
            if(listeners != null) {
                listeners.forEach(listener -> listener.onProgressChanged(progress));
            }
        }else{
            if(refreshRunnable == null) {
                refreshRunnable = new RefreshProgressRunnable();
            }
            pendingProgress.add(progress);
            // When detached, the value waits in pendingProgress and onAttachedToWindow delivers
            // it.
            if (attached && !refreshPosted) {
                post(refreshRunnable);
                refreshPosted = true;
            }
        }
    }

    /**
     * 进度条变化监听接口
     */
    public interface OnSeekBarChangeListener {
        /**
         * Receives every progress change, whether from touch or from the setters, with the new
         * value in the min to max range.
         */
        void onProgressChanged(float progress);
        /**
         * 开始拖拽时调用
         */
        void onStartTrackingTouch(ShadowThumbSeekBar seekBar);
        /**
         * 结束拖拽时调用
         */
        void onStopTrackingTouch(ShadowThumbSeekBar seekBar);

    }
}
