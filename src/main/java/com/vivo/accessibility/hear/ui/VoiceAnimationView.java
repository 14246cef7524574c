/*
 * Draws a row of six gradient-filled dots that, while animating, rise and fall one after another
 * in a repeating wave. The start and stop calls, which can also be made through RemoteViews, set
 * the animating flag. onDraw paints the dots through drawBars and, while the flag holds, posts
 * another invalidate so frames keep coming. onSizeChanged fits a horizontal three-colour gradient
 * to the view's width, and init reads sizes from dimension resources once.
 */
package com.vivo.accessibility.hear.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.RemoteViews;

import com.vivo.accessibility.hear.R;

import java.util.Random;

/**
 * Description: 语音输入动效
 */
@RemoteViews.RemoteView
public class VoiceAnimationView extends View {

    public Paint paint;

    public boolean animating = false;
    public float density;
    public int pointWidth;
    public int pointHeight;
    public RectF barRect;
    public boolean initialized = false;
    // 柱状边距
    public int marginHorizontal;
    public long animStartTime;
    public PathInterpolator interpolator = new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f);

    public VoiceAnimationView(Context context) {
        super(context);
        init(context);
    }

    /**
     * The phase is measured from animStartTime, which is reset every 1500 ms so the wave repeats.
     * Dot i starts 150 ms after dot i-1 and spends 350 ms rising and 350 ms falling: p grows from
     * 0 to 2 over 700 ms, and the range 1..2 is folded back down to 1..0; outside that window the
     * dot rests. For example, 500 ms into the cycle dot 1 has p = (500-150)/350 = 1.0, its peak.
     * The last dot finishes at 750+700 = 1450 ms, before the cycle restarts.
     */
    public final void drawBars(Canvas canvas) {
        long curTime = System.currentTimeMillis();
        if (curTime - animStartTime >= 1500) {
            animStartTime = curTime;
        }
        for (int i = 0; i < 6; i++) {
            float barH = pointHeight;
            if (animating) {
                float p = (curTime - animStartTime - (i * 1.0f * 150)) / 350;
                if (p < 0 || p > 2) {
                    p = 0;
                } else if (p > 1 && p <= 2) {
                    p = 2 - p;
                }
                // The peak lift is 10 dp through density, and Math.max keeps every dot at least
                // pointHeight above the bottom, even at rest.
                float barHi = interpolator.getInterpolation(p) * density * 10;
                barH = Math.max(pointHeight, barHi);
            }
            // Dots are spaced pointWidth + marginHorizontal apart from the left edge. Each box is
            // pointWidth square, with its top barH above the view's bottom, so a larger barH
            // raises the dot.
            barRect.left = i * (pointWidth + marginHorizontal);
            barRect.right = barRect.left + pointWidth;
            barRect.top = getHeight() - barH;
            barRect.bottom = barRect.top + pointWidth;
            canvas.drawCircle((barRect.left + barRect.right) / 2, (barRect.top + barRect.bottom) / 2, pointWidth / 2, paint);
        }
    }

    /**
     * Runs at most once, and later calls return at once. Every constructor calls it.
     */
    public void init(Context context){
        if (initialized){
            return;
        }
        Resources res = context.getResources();
        density = res.getDisplayMetrics().density;
        final ContentResolver cr = context.getContentResolver();
        pointHeight = (int) (getResources().getDimensionPixelSize(R.dimen.hear_voice_animation_point_height));
        pointWidth = getResources().getDimensionPixelSize(R.dimen.hear_voice_animation_point_width);

        marginHorizontal = res.getDimensionPixelSize(R.dimen.hear_voice_animation_margin_horizontal);

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        barRect = new RectF();

        Random random = new Random();
        initialized = true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBars(canvas);
        // Requesting another frame from inside onDraw keeps the animation running until resetView
        // clears the flag.
        if (animating) {
            postInvalidate();
        } else {
            drawBars(canvas);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //要展示渐变色，小球的颜色设置渐变色
        int startColor = getResources().getColor(R.color.hear_voice_start_color);
        int middColor = getResources().getColor(R.color.hear_voice_medium_color);
        int endColor = getResources().getColor(R.color.hear_voice_end_color);
        // The gradient spans the view's width at mid-height, so it has to be rebuilt whenever the
        // size changes. Each dot's colour comes from its horizontal position.
        LinearGradient lg = new LinearGradient(0, getHeight()/2.0f, getWidth(), getHeight()/2.0f,
                new int[]{startColor, middColor, endColor}, new float[]{0.0f, 0.5f, 1.0f}, Shader.TileMode.REPEAT);
        paint.setShader(lg);
    }

    @RemotableViewMethod
    public void startWaiting(int visibility){

    }

    @RemotableViewMethod
    public void resetView(int visibility){
        animating = false;
    }

    /**
     * 设置音量百分比
     */
    public void setCurrentVolumePercent(float currentPercent) {
        if (currentPercent < 0.1f) {
        } else if (currentPercent == 0.1f) {
        }else {
            if (animating) {
                return;
            }
        }
    }

    @RemotableViewMethod
    public void startVoiceAnimation(int visibility) {
        // Repeated calls while the animation is running are ignored, so the wave phase is not
        // restarted.
        if (animating) {
            return;
        }
        animStartTime = System.currentTimeMillis();
        animating = true;
        this.postInvalidate();
    }

    @RemotableViewMethod
    public void stopVoiceAnimation(int visibility) {
        resetView(0);
    }

    public VoiceAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VoiceAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

}
