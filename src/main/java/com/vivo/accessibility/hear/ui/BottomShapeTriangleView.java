/*
 * Draws a small filled triangle, 15 dp wide and 6 dp tall, with a flat top edge and its tip at the
 * bottom centre. init converts the sizes and builds the paint and path once, onMeasure reports
 * exactly that size whatever the parent offers, and onDraw fills the path.
 */
package com.vivo.accessibility.hear.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.vivo.accessibility.hear.R;
import com.vivo.accessibility.lib.util.ScreenUtils;

public class BottomShapeTriangleView extends View {
    public Paint paint;
    public Path path;
    public int triangleHeight = 0;
    public int triangleWidth = 0;

    public Context context;

    public BottomShapeTriangleView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public BottomShapeTriangleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public final void init() {
        triangleWidth = ScreenUtils.convertDpToPx(context, 15);
        triangleHeight = ScreenUtils.convertDpToPx(context, 6);

        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.hear_popup_win, null));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        path = new Path();
    }

    public int getTriangleWidth() {
        return triangleWidth;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The path joins the top-left corner, the bottom middle and the top-right corner, then
        // closes back along the top edge.
        path.moveTo(0, 0);
        path.lineTo(triangleWidth * 0.5F, triangleHeight);
        path.lineTo(triangleWidth, 0);
        path.close();
        canvas.drawPath(path, paint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Overrides the size that super measured, so layout parameters cannot make the view larger
        // or smaller.
        setMeasuredDimension(triangleWidth, triangleHeight);
    }

    /**
     * 设置三角形的填充颜色
     *
     * @param color 填充色
     */
    public void setColor(int color) {
        // No invalidate is requested, so the new colour appears on the next draw.
        paint.setColor(color);
    }
}
