/*
 * Draws a filled, anti-aliased triangle, 15dp wide and 6dp high, with its base along the bottom
 * edge and its apex at the top middle. Both constructors store the context and call initShape,
 * which sets the sizes, paint and path that onMeasure and onDraw read later; setColor can replace
 * the fill colour afterwards.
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

public class ShapeTriangleView extends View {
    public Path path;
    public Paint paint;
    public Context context;

    public int triangleHeight = 0;
    public int triangleWidth = 0;
    
    /**
     * Must run before the view is measured or drawn, because onMeasure reads the sizes and onDraw
     * the path and paint set here; both constructors call it.
     */
    public final void initShape() {
        triangleWidth = ScreenUtils.convertDpToPx(context, 15f);
        triangleHeight = ScreenUtils.convertDpToPx(context, 6f);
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
        path.moveTo(0,triangleHeight);
        path.lineTo(triangleWidth,triangleHeight);
        path.lineTo(triangleWidth *0.5f,0f);
        path.close();
        canvas.drawPath(path,paint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Overrides whatever size the parent allowed, so the view always reports exactly the
        // triangle's pixel size, 15dp by 6dp.
        setMeasuredDimension(triangleWidth, triangleHeight);
    }

    public ShapeTriangleView(Context context) {
        super(context);
        this.context = context;
        initShape();
    }

    public ShapeTriangleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initShape();
    }

    public void setColor(int color){
        paint.setColor(color);
    }
}
