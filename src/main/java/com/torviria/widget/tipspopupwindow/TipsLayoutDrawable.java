/*
 * Draws a rounded-rectangle tip background with a border by stacking three round rects: background
 * color, then stroke color, then background color again inset by strokeWidth. The color and radius
 * setters update the paints or fields and call invalidateSelf, so the next draw picks them up.
 */
package com.torviria.widget.tipspopupwindow;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.torviria.core.utils.VReflectionUtils;

public class TipsLayoutDrawable extends Drawable {
    public final Paint backgroundPaint;
    public int strokeWidth;
    public int backgroundColor;
    public final Paint strokePaint;
    public int strokeColor;
    public float radius;

    public TipsLayoutDrawable(int backgroundColor, int strokeColor) {
        this.backgroundColor = backgroundColor;
        this.strokeColor = strokeColor;

        backgroundPaint = new Paint();
        backgroundPaint.setColor(this.backgroundColor);

        strokePaint = new Paint();
        strokePaint.setColor(this.strokeColor);

        backgroundPaint.setAntiAlias(true);
        strokePaint.setAntiAlias(true);
    }

    @Override
    public void draw(Canvas canvas) {
        VReflectionUtils.setCanvasNightMode(canvas,0);
        // 获取传进来的范围大小   边框实际大小
        Rect bounds = getBounds();
        // The inset rect pulls each side in by strokeWidth. For example, bounds 0,0,100,60 with
        // strokeWidth 2 gives 2,2,98,58, so a band 2 px wide stays in stroke color.
        RectF fillBounds = new RectF(bounds.left, bounds.top, bounds.right, bounds.bottom);
        RectF strokeBounds = new RectF(bounds.left + strokeWidth, bounds.top + strokeWidth,
                bounds.right - strokeWidth, bounds.bottom - strokeWidth);

        float rx = radius;
        float ry = radius;
        canvas.drawRoundRect(fillBounds, rx, ry, backgroundPaint);
        // The order matters: the full rect in stroke color comes before the inset rect in
        // background color. Drawn the other way round, the stroke color would cover the whole
        // shape instead of leaving a ring.
        canvas.drawRoundRect(fillBounds, rx, ry, strokePaint);
        rx = radius;
        ry = radius;
        canvas.drawRoundRect(strokeBounds, rx, ry, backgroundPaint);
    }

    @Override
    public void setAlpha( int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    /**
     * Unlike the other setters this does not call invalidateSelf, so the new width shows only when
     * draw next runs.
     */
    public void setDefStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidateSelf();
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        backgroundPaint.setColor(this.backgroundColor);
        invalidateSelf();
    }


    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        strokePaint.setColor(this.strokeColor);
        invalidateSelf();
    }

    public void setBackgroundColor(int backgroundColor, int strokeColor) {
        this.backgroundColor = backgroundColor;
        this.strokeColor = strokeColor;
        backgroundPaint.setColor(this.backgroundColor);
        strokePaint.setColor(this.strokeColor);
        invalidateSelf();
    }

}
