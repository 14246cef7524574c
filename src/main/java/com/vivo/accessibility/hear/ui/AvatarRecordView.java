/*
 * Draws a seven-part voice animation in one of three active modes or a flat resting state, and the
 * start and stop methods switch between them. Recognize mode grows bars toward random targets and
 * picks new ones every 180 ms. Processing mode rolls a wave of dots through a 1900 ms cycle. TTS
 * mode draws a circle whose radius and alpha come from a repeating ValueAnimator. onDraw reads the
 * shared fields mode, animating, lastUpdateTime and the two height arrays, and while animating is
 * true it queues the next frame itself. Only the two-argument constructor builds the paints,
 * arrays and animator, and until it has run the start methods return without doing anything.
 */
package com.vivo.accessibility.hear.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.accessibility.hear.R;
import com.vivo.accessibility.lib.util.Logit;

import java.util.Arrays;
import java.util.Random;

public class AvatarRecordView extends View {
    public PathInterpolator interpolator = new PathInterpolator(0.33F, 0.0F, 0.67F, 1.0F);
    public Paint barPaint;
    public RectF barRect;
    /**
     * Index 3, the middle of the seven bars; drawing starts here and then moves outward in
     * mirrored pairs.
     */
    public static final int midIndex = 7 / 2;
    public float density;
    /**
     * Per-bar maximum heights in dp, read from a resource array; randomizeHeights converts them to
     * pixels.
     */
    public int[] heightLevels;
    public Random random;
    public boolean animating = false;
    /**
     * Pixel heights that each bar animates from; targetHeights holds where it animates to, and
     * lastUpdateTime marks when that step began.
     */
    public int[] currentHeights;
    public int[] targetHeights;
    public long lastUpdateTime;
    public boolean initialized = false;
    public int dotHeight, dotWidth;
    public int dotMarginHorizontal;
    /**
     * Starts as MODE_RECOGNIZE even before any start call; stopRecognizeAnimation sets it to
     * MODE_NONE.
     */
    public int mode = 0;
    private static final int MODE_NONE = -1;
    private static final int MODE_RECOGNIZE = 0;
    private static final int MODE_PROCESSING = 1;
    private static final int MODE_TTS_PLAY = 3;

    public Paint circlePaint;
    public int smallCircleRadius;
    public int roundCircleMinRadius;
    public Paint smallCirclePaint;

    public float centerX = 0;
    public float centerY = 0;
    /**
     * Outer TTS circle radius, written by TtsCircleUpdateListener on each animator frame.
     */
    public float radius;
    public ValueAnimator ttsAnimator;
    /**
     * Read once here; updateViewColor changes this field and rebuilds the gradient once the view
     * has a size, otherwise the paints pick it up when onSizeChanged builds the gradient.
     */
    public int viewColor = getResources().getColor(R.color.white, null);

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        long currentTime;

        switch (mode) {
            case MODE_NONE:
                if (this.currentHeights == null || this.targetHeights == null) {
                    return;
                }
                // In the resting state stopRecognizeAnimation has set both arrays to dotHeight, so
                // every bar draws flat however much time has passed.
                currentTime = System.currentTimeMillis();
                this.drawBar(midIndex, canvas, currentTime);
                // After the centre bar, bars i and 6 - i are drawn for i = 2, 1, 0.
                for (int i = midIndex - 1; i >= 0; --i) {
                    this.drawBar(i, canvas, currentTime);
                    this.drawBar(7 - i - 1, canvas, currentTime);
                }
                break;
            case MODE_RECOGNIZE:
                if (this.currentHeights == null || this.targetHeights == null) {
                    return;
                }

                currentTime = System.currentTimeMillis();
                // Every 180 ms the reached targets become the new start heights and fresh targets
                // are picked, so drawBar's fraction restarts near 0 and the bars move in 180 ms
                // steps.
                if (this.animating && currentTime - this.lastUpdateTime >= 180L) {
                    this.lastUpdateTime = currentTime;
                    System.arraycopy(targetHeights, 0, currentHeights, 0, currentHeights.length);
                    if (mode == MODE_RECOGNIZE) {
                        randomizeHeights();
                    }
                }

                this.drawBar(midIndex, canvas, currentTime);
                for (int i = midIndex - 1; i >= 0; --i) {
                    this.drawBar(i, canvas, currentTime);
                    this.drawBar(7 - i - 1, canvas, currentTime);
                }
                break;

            case MODE_PROCESSING:
                currentTime = System.currentTimeMillis();
                // The cycle restarts every 1900 ms. The last dot's rise and fall ends at 900 + 700
                // = 1600 ms, so all dots rest for about 300 ms between waves.
                if (currentTime - this.lastUpdateTime >= 1900L) {
                    this.lastUpdateTime = currentTime;
                }
                float delay;
                float time;
                for (int i = 0; i < 7; ++i) {
                    // Each dot starts 150 ms after its left neighbour and spends 350 ms rising and
                    // 350 ms falling. time runs from 0 to 1 on the way up, is mirrored by 2 - time
                    // on the way down, and is 0 outside that window. Example: dot 2 at 650 ms into
                    // the cycle gives (650 - 300) / 350 = 1, its peak.
                    delay = i * 150f;
                    time = currentTime - this.lastUpdateTime - delay;
                    time /= 350f;
                    if(time < 0 || time > 2) {
                        time = 0f;
                    }else if(time > 1 && time <= 2) {
                        time = 2 - time;
                    }
                    // The eased lift is at most 6 dp converted to pixels and never below
                    // dotHeight.
                    float heightF = this.interpolator.getInterpolation(time) * density * 6.0f;
                    heightF = Math.max(dotHeight, heightF);
                    this.barRect.left = (dotWidth + dotMarginHorizontal) * i;
                    this.barRect.right = this.barRect.left + dotWidth;
                    // The lift only moves the top edge, by half its value; the dot keeps dotWidth
                    // as its height, so it rises and falls instead of stretching.
                    this.barRect.top = (getHeight() - heightF) * 0.5f;
                    this.barRect.bottom = this.barRect.top + dotWidth;
                    canvas.drawRoundRect(this.barRect, 5, 5, this.barPaint);
                }
                break;

            case MODE_TTS_PLAY:
                // The centre is cached by the first draw that finds it still 0, and a later resize
                // does not recompute it.
                if(centerX == 0f){
                    centerX = getWidth() / 2.0f;
                    centerY = getHeight() / 2.0f;
                }
                // Neither circle draw asks for a redraw; frames keep coming from the animating
                // check below while the animator updates radius and alpha.
                canvas.drawCircle(centerX,centerY , radius, circlePaint);
                canvas.drawCircle(centerX, centerY, smallCircleRadius, smallCirclePaint);
                break;
        }

        // Every draw in an active mode queues the next one, so clearing animating is what ends the
        // frame loop.
        if (this.animating) {
            this.postInvalidate();
        }
    }

    /**
     * Draws one bar as a vertically centred rounded rectangle in its slot of dotWidth plus margin.
     * Its height is interpolated linearly from currentHeights to targetHeights over 180 ms, or 360
     * ms in the resting state, and floored at dotHeight. Example: from 10 to 40 px after 90 ms
     * gives 10 + 30 × 0.5 = 25 px. The fraction has no cap; in recognize mode the 180 ms reset in
     * onDraw runs before this, which keeps it near 0 to 1.
     */
    public final void drawBar(int index, Canvas canvas, long currentTime) {
        float fraction;
        if (this.mode == MODE_NONE) {
            fraction = 360;
        } else {
            fraction = 180;
        }
        fraction = (currentTime - this.lastUpdateTime) * 1.0f / fraction;
        float heightF = Math.max(dotHeight,
                this.currentHeights[index] + (this.targetHeights[index] - this.currentHeights[index]) * fraction);
        this.barRect.left = (dotWidth + dotMarginHorizontal) * index;
        this.barRect.right = this.barRect.left + dotWidth;
        this.barRect.top = (getHeight() - heightF) * 0.5f;
        this.barRect.bottom = this.barRect.top + heightF;
        canvas.drawRoundRect(this.barRect, 5, 5, this.barPaint);
    }

    /**
     * 构造AvatarRecordView。
     */
    public AvatarRecordView(Context context) {
        super(context);
    }

    /**
     * 构造AvatarRecordView，并初始化绘制所需的尺寸、画笔和动画。
     */
    public AvatarRecordView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // The one-argument and three-argument constructors never set this flag, so on views built
        // through them the start methods return without animating.
        if (!initialized) {
            // 根据dpi计算出实际显示需要的尺寸，用于i显示柱状线的高度
            Resources res = context.getResources();
            DisplayMetrics displayMetrics = res.getDisplayMetrics();
            density = displayMetrics.density;

            context.getContentResolver();
            dotHeight = getResources().getDimensionPixelSize(R.dimen.hear_recognize_dot_height);
            dotWidth = getResources().getDimensionPixelSize(R.dimen.hear_recognize_dot_width);
            smallCircleRadius = getResources().getDimensionPixelSize(R.dimen.hear_recognize_small_circle_radius);
            roundCircleMinRadius = getResources().getDimensionPixelSize(R.dimen.hear_recognize_round_circle_min_radius);
            dotMarginHorizontal = res.getDimensionPixelSize(R.dimen.hear_recognize_dot_margin_horizontal);
            // dp单位，每个矩形的最大高
            heightLevels = res.getIntArray(R.array.hear_voice_anim_view_max_height);
            // 准备动画的线段
            currentHeights = new int[7];
            // Bars start flat. targetHeights stays all zero until a mode fills it, and the
            // dotHeight floor in drawBar keeps the bars flat meanwhile.
            Arrays.fill(currentHeights, dotHeight);
            targetHeights = new int[7];
            // 动画块选用的圆角矩形paint
            barPaint = new Paint();
            barPaint.setStyle(Style.FILL);
            barPaint.setAntiAlias(true);

            smallCirclePaint = new Paint();
            smallCirclePaint.setStyle(Style.FILL);
            smallCirclePaint.setAntiAlias(true);
            smallCirclePaint.setColor(getResources().getColor(R.color.hear_record_view_small_circle_color, null));

            circlePaint = new Paint();
            circlePaint.setStyle(Style.FILL);
            circlePaint.setAntiAlias(true);

            barRect = new RectF();
            random = new Random();

            if(ttsAnimator == null){
                // Runs a 3000 ms linear cycle that restarts without end until
                // stopRecognizeAnimation or onDetachedFromWindow cancels it; on each frame the
                // listener copies the evaluator's radius and alpha into this view.
                ttsAnimator = ValueAnimator.ofObject(new HearTtsRadiusEvaluator(roundCircleMinRadius), 1f);
                ttsAnimator.setInterpolator(new LinearInterpolator());
                ttsAnimator.setDuration(3000);
                ttsAnimator.setRepeatCount(ValueAnimator.INFINITE);
                ttsAnimator.setRepeatMode(ValueAnimator.RESTART);
                ttsAnimator.addUpdateListener(new TtsCircleUpdateListener(this));

            }

            // 初始化完成
            initialized = true;
        }
    }

    public AvatarRecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // All three stops use viewColor, so the gradient fills with one colour across the width.
        // Setting it on both paints makes the bars and the outer circle follow viewColor, while
        // the small circle keeps its own colour.
        final int startColor = viewColor;
        final int centerColor = viewColor;
        final int endColor = viewColor;
        LinearGradient mLinearGradient = new LinearGradient(0, getHeight() / 2f, getWidth(), getHeight() / 2f,
                new int[]{startColor, centerColor, endColor}, new float[]{0, 0.5f, 1}, Shader.TileMode.REPEAT);
        barPaint.setShader(mLinearGradient);
        circlePaint.setShader(mLinearGradient);

    }

    public final void randomizeHeights() {
        for (int i = 0; i < targetHeights.length; ++i) {
            // Bars 0–2 use level 0, bars 3–5 level 1 and bar 6 level 2, clamped to the last level
            // when the array is shorter; heightLevels needs at least one entry.
            int baseHeightIndex = Math.min(i / 3, heightLevels.length - 1);
            int baseHeight = (int) (heightLevels[baseHeightIndex] * density + 0.5f);
            // The scale runs from 0.35 to 0.99 because nextInt(65) returns 0–64. Example: a 20 dp
            // level at density 3 gives 60 px, so targets fall between 21 and 59 px, and never
            // below dotHeight.
            double pct = 0.35 + random.nextInt(65) / 100.0;
            int height = (int) (baseHeight * pct);
            targetHeights[i] = Math.max(height, dotHeight);
        }
    }

    public void startRecognizeAnimation() {
        Logit.d("CarlifeRecordView", "startRecognizeAnimation init: " + initialized);
        if (!initialized) {
            return;
        }

        // Resetting the clock makes the first step run from the current heights, which are flat
        // after a stop, to the new random targets.
        this.lastUpdateTime = System.currentTimeMillis();
        this.animating = true;
        mode = MODE_RECOGNIZE;
        randomizeHeights();
        postInvalidate();
    }

    public void startProcessingAnimation() {
        Logit.d("CarlifeRecordView", "startProcessingAnimation");
        if (!initialized) {
            return;
        }

        this.lastUpdateTime = System.currentTimeMillis();
        this.animating = true;
        mode = MODE_PROCESSING;
        Arrays.fill(this.targetHeights, this.dotHeight);
        postInvalidate();
    }

    public void startTtsPlayingAnimation(){
        Logit.d("CarlifeRecordView", "startTtsPlayingAnimation");
        if(!initialized){
            return;
        }
        // lastUpdateTime is not reset here; TTS drawing does not read it.
        this.animating = true;
        this.mode = MODE_TTS_PLAY;
        ttsAnimator.start();
        postInvalidate();
    }

    public void stopRecognizeAnimation() {
        Logit.d("CarlifeRecordView", "stopRecognizeAnimation");
        // Sends every mode back to the flat resting state. No redraw is requested, so the view
        // keeps its last frame until something else invalidates it.
        this.animating = false;
        this.mode = -1;
        Arrays.fill(this.currentHeights, this.dotHeight);
        Arrays.fill(this.targetHeights, this.dotHeight);
        if (ttsAnimator != null) {
            ttsAnimator.cancel();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes the circle pulse after a detach cancelled it, but only while TTS playback is
        // still the active mode.
        if (ttsAnimator != null && animating && mode == MODE_TTS_PLAY && !ttsAnimator.isStarted()) {
            ttsAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the endlessly repeating animator while the view is off the window.
        if (ttsAnimator != null) {
            ttsAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    public void updateViewColor(int color) {
        Logit.d("CarlifeRecordView", "updateViewColor: " + color);
        viewColor = color;
        // Before the first layout getWidth() is 0; the new colour is then picked up when the
        // framework calls onSizeChanged.
        if (barPaint != null && getWidth() > 0) {
            onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        }
        postInvalidate();
    }

    public static class TtsCircleUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        public final AvatarRecordView view;
        public TtsCircleUpdateListener(AvatarRecordView view){
            this.view = view;
        }

        @Override
        public void onAnimationUpdate(@NonNull ValueAnimator animation) {
            HearTtsRadiusEvaluator.RadiusAnimValue value = (HearTtsRadiusEvaluator.RadiusAnimValue) animation.getAnimatedValue();
            float alpha = value.alpha;
            // Writes alpha × 255 into the top byte and keeps the RGB bits; for example, alpha 0.5
            // gives 0x7F. With the gradient shader set, the shader supplies the colour and the
            // paint's alpha fades it.
            view.circlePaint.setColor((int) (alpha * 0xFF) << 24 | (view.circlePaint.getColor() & 0xFFFFFF));
            view.radius = value.radius;
        }

    }
}
