/*
 * Draws a ring of fixed radius and stroke width with a progress arc over it, and can animate that
 * arc from startProgress to endProgress. Sizes, colours, progress bounds and the start direction
 * come from styled attributes with defaults. The synchronized setters keep start between 0 and max
 * and keep end between start and max. onDraw takes the arc's start angle from the direction plus
 * startProgress and its sweep from progress, which startProgressAnimation or setProgress update
 * before asking for a redraw.
 */
package com.vivo.accessibility.hear.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.vivo.accessibility.hear.R;
import com.vivo.accessibility.lib.util.Logit;

public class CircleProgress extends View {
    public int backgroundColor;
    public int progressColor;
    public float backgroundRadius;

    public int duration;


    public float backgroundWidth;

    public Paint paint;

    public ValueAnimator animator;
    public int startProgress;
    public int endProgress;
    public int maxProgress;
    public float progress;
    public int direction;

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, @Nullable final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleProgress, defStyleAttr, 0);

        backgroundColor = array.getColor(R.styleable.CircleProgress_background_color,
                ContextCompat.getColor(getContext(), R.color.white));

        progressColor = array.getColor(R.styleable.CircleProgress_progress_color,
                ContextCompat.getColor(getContext(), R.color.black));

        backgroundRadius = array.getDimension(R.styleable.CircleProgress_background_radius,
                dp2px(context, 20));

        backgroundWidth = array.getDimension(R.styleable.CircleProgress_background_width, dp2px(context, 10));

        maxProgress = array.getInt(R.styleable.CircleProgress_max_progress, 100);

        startProgress = array.getInt(R.styleable.CircleProgress_start_progress, 0);

        endProgress = array.getInt(R.styleable.CircleProgress_end_progress, 100);

        direction = array.getInt(R.styleable.CircleProgress_direction, 0);

        array.recycle();

        // The arc has zero sweep until progress moves past startProgress.
        progress = startProgress;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    }

    public int dp2px(Context context, float dipValue) {
        DisplayMetrics ds = context.getResources().getDisplayMetrics();
        // Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dipValue * ds.density + 0.5f);
    }

    public int sp2px(Context context, float spValue) {
        DisplayMetrics ds = context.getResources().getDisplayMetrics();
        // Same rounding, but scaledDensity includes the user's font scale.
        return (int) (spValue * ds.scaledDensity + 0.5f);
    }

    /*
     进度方向
      */
    public float getDegree(int direction) {
        // Canvas angles run clockwise from 3 o'clock: 1 starts the arc at 3 o'clock, 2 at 6 and 3
        // at 9; any other value, including the default 0, starts it at 12.
        switch (direction) {
            case 1:
                return 0;
            case 2:
                return 90;
            case 3:
                return 180;
            default:
                return 270;

        }
    }

    public synchronized int getMax_progress() {
        return maxProgress;
    }

    public synchronized void setMax_progress(int max_progress) {
        // Max may not drop below either bound, so start and end stay within it.
        if (max_progress < 0) {
            throw new IllegalArgumentException("max progress should not less than 0");
        }
        if (max_progress < startProgress || max_progress < endProgress) {
            throw new IllegalArgumentException("max progress should not less than start progress or end progress");
        }
        this.maxProgress = max_progress;
    }

    public synchronized int getStart_progress() {
        return startProgress;

    }

    public synchronized void setStart_progress(int start_progress) {
        // A negative start is clamped to 0 instead of rejected, while a start above max throws.
        if (start_progress < 0) {
            start_progress = 0;
        }
        if (start_progress > maxProgress) {
            throw new IllegalArgumentException("start progress should not more than max progress");
        }
        this.startProgress = start_progress;
    }

    public synchronized int getEnd_progress() {
        return endProgress;
    }

    public synchronized void setEnd_progress(int end_progress) {
        if (end_progress < 0) {
            throw new IllegalArgumentException("end progress should not less than 0");
        }
        if (end_progress < startProgress) {
            throw new IllegalArgumentException("end progress should not less than start progress");
        }
        // An end above max is capped instead of rejected: with max 100, 150 becomes 100.
        this.endProgress = end_progress > maxProgress ? maxProgress : end_progress;
    }

    public float getBackground_width() {
        return backgroundWidth;
    }

    public void setBackground_width(float background_width) {
        // These plain setters only store values and request no redraw or layout, so changes show
        // on the next draw, and a new size needs a new measure.
        this.backgroundWidth = background_width;
    }

    public int getBackground_color() {
        return backgroundColor;
    }

    public void setBackground_color(int background_color) {
        this.backgroundColor = background_color;
    }

    public int getProgress_color() {
        return progressColor;
    }

    public void setProgress_color(int progress_color) {
        this.progressColor = progress_color;
    }

    public float getBackground_radius() {
        return backgroundRadius;
    }

    public void setBackground_radius(float background_radius) {
        this.backgroundRadius = background_radius;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Both centre coordinates come from the width, so in a view taller than it is wide the
        // ring sits in the top square.
        final int radiusX = canvas.getWidth() / 2;

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(backgroundColor);
        // The stroke is centred on backgroundRadius, so half of its width lies inside that radius
        // and half outside.
        paint.setStrokeWidth(backgroundWidth);

        canvas.drawCircle(radiusX, radiusX, backgroundRadius, paint);

        paint.setColor(progressColor);

        float left;
        float top;
        float right;
        float bottom;
        left = radiusX - backgroundRadius;
        top = radiusX - backgroundRadius;
        right = radiusX + backgroundRadius;
        bottom = radiusX + backgroundRadius;

        RectF arcRectF = new RectF(left, top, right, bottom);

        // Example with direction 0, start 25, max 100 and progress 75: the start angle is 270 + 90
        // = 360, which is 3 o'clock, and the sweep is (75 - 25) × 360 / 100 = 180 degrees
        // clockwise.
        float startAngle = getDegree(direction) + startProgress * 1f / maxProgress * 360;
        float sweepAngle = (progress - startProgress) * 360 / maxProgress;

        canvas.drawArc(arcRectF, startAngle, sweepAngle, false, paint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mWidth = MeasureSpec.getSize(widthMeasureSpec);
        int mHeight = MeasureSpec.getSize(heightMeasureSpec);
        if(MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY){
            // Without an exact size the view wraps the ring plus its stroke: radius 20 dp and
            // stroke 10 dp give 50 dp, because half the stroke lies outside the radius on each
            // side.
            mWidth = (int) (backgroundRadius * 2 + backgroundWidth);
        }
        if(MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            mHeight = (int) (backgroundRadius * 2 + backgroundWidth);
        }
        setMeasuredDimension(mWidth, mHeight);
    }

    public void startProgressAnimation() {
        // Each call builds a new animator from the current bounds; a duration of 0 or less falls
        // back to 1000 ms.
        animator = ValueAnimator.ofInt(startProgress, endProgress);
        animator.setInterpolator(new LinearInterpolator());

        animator.setDuration(duration > 0 ? duration : 1000);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull final ValueAnimator animation) {
                // ofInt yields whole values, so the arc advances in steps of 360 / maxProgress
                // degrees.
                progress = (int) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        animator.start();

    }

    public void setProgress(float progress) {
        Logit.d("Rookieek", "setProgress: " + progress);
        // Takes fractional progress directly; a running animation overwrites it on its next frame.
        this.progress = progress;
        postInvalidate();
    }
}
