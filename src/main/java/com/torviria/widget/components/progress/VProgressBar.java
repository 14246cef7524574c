/*
 * ProgressBar that tints the spinner and the horizontal bar with one color. The color comes from
 * the theme main color, from setLoaingColor, or from the system color callbacks of
 * VThemeIconUtils.ISystemColorRom14 once enableFollowSystemColor registers this view. In
 * determinate mode, an optional point drawable is drawn as a square at the current progress end.
 * The loadingColor field is also the fallback color and the fill color for the alternative
 * drawable.
 */
package com.torviria.widget.components.progress;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ProgressBar;

import com.torviria.core.utils.VThemeIconUtils;

/**
 * 进度条：加载（不确定）样式与水平进度样式；可在进度末端循环显示一个点，可跟随系统色
 */
public class VProgressBar extends ProgressBar implements VThemeIconUtils.ISystemColorRom14 {
    /**
     * Black at alpha 0x1A (26/255, about 10%), used for the unfilled track.
     */
    private static final int TRACK_COLOR = 0x1A000000;
    private Drawable repeatPoint;
    private boolean followSystemColor;
    private int loadingColor;
    /**
     * Tint for the progress-end point; kept apart from loadingColor so the point can differ from
     * the bar.
     */
    private int pointColor;

    public VProgressBar(Context context) {
        this(context, null);
    }

    public VProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    public VProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public VProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Both colors start from the theme main color until setLoaingColor replaces them.
        loadingColor = VThemeIconUtils.getThemeMainColor(context);
        pointColor = loadingColor;
    }

    /**
     * 在进度末端显示一个循环的点
     */
    public void openRepeat(Context context, int pointRes) {
        // The point is tinted when loaded, and applyColors tints it again whenever the colors
        // change.
        repeatPoint = context.getDrawable(pointRes);
        if (repeatPoint != null) {
            repeatPoint.setTint(pointColor);
        }
        invalidate();
    }

    public void closeRepeat() {
        repeatPoint = null;
        invalidate();
    }

    public void enableFollowSystemColor(boolean enable) {
        followSystemColor = enable;
        // Passes this view as the callback, so one of the four ISystemColorRom14 methods below
        // recolors it.
        VThemeIconUtils.setSystemColorOS4(getContext(), followSystemColor, this);
    }

    public void setLoaingColor(int loadingColor, int pointColor) {
        this.loadingColor = loadingColor;
        this.pointColor = pointColor;
        // The bar takes loadingColor, while applyColors tints the point with the pointColor stored
        // just above.
        applyColors(loadingColor);
    }

    /**
     * 改用圆角轨道 + 主色进度的进度图
     */
    public void setProgressDrawableAlternative() {
        // Corner radius of 2 dp in pixels; at density 3 this is 6 px.
        int radius = Math.round(getResources().getDisplayMetrics().density * 2);
        GradientDrawable track = new GradientDrawable();
        track.setColor(TRACK_COLOR);
        track.setCornerRadius(radius);
        GradientDrawable bar = new GradientDrawable();
        bar.setColor(loadingColor);
        bar.setCornerRadius(radius);
        // ClipDrawable reveals the bar in proportion to its level, which ProgressBar sets from the
        // progress. The two ids let ProgressBar find the background and progress layers.
        LayerDrawable layers = new LayerDrawable(new Drawable[]{track, new ClipDrawable(bar, Gravity.START, ClipDrawable.HORIZONTAL)});
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.progress);
        setProgressDrawable(layers);
    }

    private void applyColors(int color) {
        ColorStateList tint = ColorStateList.valueOf(color);
        setIndeterminateTintList(tint);
        setProgressTintList(tint);
        if (repeatPoint != null) {
            repeatPoint.setTint(pointColor);
        }
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn only in determinate mode and when max is above zero, so the division below never
        // divides by zero.
        if (repeatPoint != null && !isIndeterminate() && getMax() > 0) {
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            int size = getHeight() - getPaddingTop() - getPaddingBottom();
            // The point is a square as tall as the content height, centered on the progress end.
            // For example, with left padding 0, width 200, progress 50 of 100 and size 10: x = 200
            // × 50 / 100 − 5 = 95. The multiplication comes before the division so the fraction is
            // not truncated to zero.
            int x = getPaddingLeft() + width * getProgress() / getMax() - size / 2;
            repeatPoint.setBounds(x, getPaddingTop(), x + size, getPaddingTop() + size);
            repeatPoint.draw(canvas);
        }
    }

    @Override
    public void setSystemColorByDayModeRom14(int[] colors) {
        // Day mode uses entry 2 of the system color array and night mode uses entry 1.
        applyColors(colors[2]);
    }

    @Override
    public void setSystemColorNightModeRom14(int[] colors) {
        applyColors(colors[1]);
    }

    @Override
    public void setSystemColorRom13AndLess(float romVersion) {
        int color = VThemeIconUtils.getSystemPrimaryColor();
        // −1 signals that no system primary color is available, so the bar falls back to
        // loadingColor.
        applyColors(color != -1 ? color : loadingColor);
    }

    @Override
    public void setViewDefaultColor() {
        applyColors(loadingColor);
    }
}
