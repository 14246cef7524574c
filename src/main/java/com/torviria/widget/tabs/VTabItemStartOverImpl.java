/*
 * Draws one tab whose selection state is a single progress value from 0 to 1, which sets the text
 * colour, text scale, text width and an underline indicator. setSelected either jumps progress
 * straight to 0 or 1, or runs one of two lazily built animators whose updates write progress and
 * call updateTextAppearance. onDraw then paints the indicator from the same progress.
 * updateTextSize measures the text at both sizes and must run before appearance updates, because
 * the width blend needs those two measurements. The text view is found in onFinishInflate, and
 * several methods use it without a null check, so inflation must happen first.
 */
package com.torviria.widget.tabs;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.animation.PathInterpolatorCompat;

import com.torviria.core.utils.VFontSizeLimitUtils;
import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VStringUtils;
import com.torviria.core.utils.VTextWeightUtils;

public class VTabItemStartOverImpl extends FrameLayout implements VTabItem {
    /**
     * Serves both as the default animType, in which the text grows on selection, and as the unset
     * value of lineWidth.
     */
    public static final int defaultValue = 0;

    public final Context context;

    public TextView textView;
    /**
     * Selection fraction: 0 is fully unselected, 1 is fully selected, and values in between occur
     * during animation; updateTextAppearance and onDraw both read it.
     */
    public float progress = 0;
    /**
     * Last text scale computed by updateTextAppearance; onDraw reuses it for the indicator length
     * of an unselected tab.
     */
    public float scale;
    public float selectTextSize;
    public float normalTextSize;
    public int selectedTextColor;
    public int normalTextColor;
    /**
     * Text widths measured by updateTextSize at the select and normal sizes; updateTextAppearance
     * blends between them.
     */
    public float selectedTextWidth;
    public float normalTextWidth;
    /**
     * When false, setSelected jumps straight to the end state instead of animating.
     */
    public boolean selectAniEnabled;
    public ValueAnimator selectAnimator;
    public ValueAnimator unselectAnimator;
    /**
     * animType 0 scales the text and widens the view with progress, and draws an indicator from
     * the text's left edge. animType 1 keeps the text at normal size and draws a centred
     * indicator. Any other value changes neither the text size nor the indicator.
     */
    @SuppressWarnings("CanBeFinal")
    public int animType = defaultValue;

    // 指示器
    public int lineWidth = defaultValue;
    public int indicatorHeight;
    public int indicatorOffsetY;
    public final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Duration in ms, applied to each animator every time it starts.
     */
    public int animationDuration = 300;

    /**
     * Cubic Bézier easing with control points (0.36, 0.3) and (0.1, 1.0), shared by both
     * animators.
     */
    public final Interpolator mInterpolator = androidx.core.view.animation.PathInterpolatorCompat.create(0.36f, 0.3f, 0.1f, 1.0f);

    // 使用全局主题属性
    public boolean applyGlobalTheme = false;

    public VTabItemStartOverImpl(final Context context) {
        this(context, null);
    }

    public VTabItemStartOverImpl(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VTabItemStartOverImpl(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.normalTextSize = getResources().getDimensionPixelOffset(R.dimen.torviria_vtablayout_item_normal_text_size);
        this.selectTextSize = getResources().getDimensionPixelOffset(R.dimen.torviria_vtablayout_item_select_text_size);
        // The indicator thickness comes from a different dimension when the merged ROM version is
        // 14.0 or higher. The same value sets the stroke width, so drawLine produces a bar of that
        // thickness.
        int indicatorHeight = VResUtils.getDimensionPixelSize(context, VRomVersionUtils.getMergedRomVersion(context) >= 14.0f ? R.dimen.torviria_vtablayout_item_indicator_height_rom14_0 : R.dimen.torviria_vtablayout_item_indicator_height_rom13_0);
        this.indicatorHeight = indicatorHeight;
        indicatorPaint.setStrokeWidth(indicatorHeight);
        indicatorPaint.setColor(ContextCompat.getColor(context, R.color.torviria_vtablayout_item_indicator_color_rom13_0));
        this.indicatorOffsetY = getResources().getDimensionPixelOffset(R.dimen.torviria_vtablayout_item_indicator_offset);
        this.applyGlobalTheme = VGlobalThemeUtils.isApplyGlobalTheme(this.context);
        // ViewGroups skip onDraw by default; clearing this flag lets the indicator be drawn.
        setWillNotDraw(false);
    }

    public final void updateTextAppearance() {
        // The colour blend clamps progress to [0, 1], so animator overshoot cannot push a channel
        // outside 0..255; the scale and width below use the raw progress.
        final float fraction = progress < 0.0f ? 0.0f : (progress > 1.0F ? 1.0F : progress);
        // Each ARGB channel is extracted and blended linearly. With normal 0xFF888888, selected
        // 0xFF000000 and fraction 0.5, red is (0 - 136) * 0.5 + 136 = 68, which gives 0xFF444444.
        final float startA = (normalTextColor >> 24) & 0x000000FF;
        final float startR = (normalTextColor >> 16) & 0x000000FF;
        final float startG = (normalTextColor >> 8) & 0x000000FF;
        final float startB = (normalTextColor) & 0x000000FF;
        final float endR = (selectedTextColor >> 16) & 0x000000FF;
        final float endG = (selectedTextColor >> 8) & 0x000000FF;
        final float endB = (selectedTextColor) & 0x000000FF;
        final float endA = (selectedTextColor >> 24) & 0x000000FF;
        final float a = (endA - startA) * fraction + startA;
        final float r = (endR - startR) * fraction + startR;
        final float g = (endG - startG) * fraction + startG;
        final float b = (endB - startB) * fraction + startB;
        int newColor = 0x00000000;
        newColor |= Math.round(a) << 24;
        newColor |= Math.round(r) << 16;
        newColor |= Math.round(g) << 8;
        newColor |= Math.round(b);
        textView.setTextColor(newColor);
        // 动画时修改字号和宽度的是startOver的效果
        if (animType == defaultValue) {
            // Scale grows linearly up to selectTextSize / normalTextSize; with sizes of 16 and 20
            // px and progress 0.5 it is 1 + 0.5 * 4 / 16 = 1.125.
            scale = 1 + progress * (selectTextSize - normalTextSize) / normalTextSize;
            // Pivots on the start edge (the right edge for RTL text) so the text grows away from
            // it. This is skipped while the width is still 0 and picked up later via
            // onSizeChanged.
            if (textView.getWidth() > 0) {
                textView.setPivotX(VStringUtils.isTextRtl(textView) ? textView.getWidth() : 0);
            }
            // Pivots on the baseline so scaled text keeps its baseline instead of shifting
            // vertically.
            int baseLine = textView.getBaseline();
            if (baseLine > 0) {
                textView.setPivotY(baseLine);
            }
            textView.setScaleX(scale);
            textView.setScaleY(scale);
            // Scaling does not change the layout width, so the width is blended separately between
            // the two measured widths and truncated to int.
            float textWidth = normalTextWidth + progress * (selectedTextWidth - normalTextWidth);
            textView.setWidth((int) textWidth);
        }
        // The new width and scale feed onMeasure, which stretches the height by the scale when the
        // tab is selected.
        requestLayout();
    }

    public final void updateTextSize() {
        VTabLayout.disableFLayout2(textView);
        if (animType == defaultValue) {
            // The paint is set to the select size only for measuring and is then left at the
            // normal size. The text therefore always renders at normal size and reaches the larger
            // look through scaling.
            textView.getPaint().setTextSize(selectTextSize);
            selectedTextWidth = textView.getPaint().measureText(textView.getText().toString());
            textView.getPaint().setTextSize(normalTextSize);
            normalTextWidth = textView.getPaint().measureText(textView.getText().toString());
            // The width snaps to the measured width for the current selection state.
            textView.setWidth((int) (isSelected() ? selectedTextWidth : normalTextWidth));
        } else if (animType == 1) {
            textView.getPaint().setTextSize(normalTextSize);
            normalTextWidth = textView.getPaint().measureText(textView.getText().toString());
            selectedTextWidth = normalTextWidth;
            textView.setWidth((int) normalTextWidth);
        }
        requestLayout();
    }

    @Override
    public void enableSelectAni(boolean enable) {
        selectAniEnabled = enable;
    }

    @Override
    public ImageView getIconView() {
        // The tab has no icon: this always returns null, and setIcon ignores its argument.
        return null;
    }

    @Override
    public TextView getTextView() {
        return textView;
    }

    @Override
    public void onDraw(final Canvas canvas) {
        // This is the vertical centre of the stroke: text bottom plus offset plus half the stroke
        // width, so the bar's top edge sits indicatorOffsetY below the text.
        final float offsetY = textView.getBottom() + indicatorOffsetY + indicatorHeight/2.0f;
        if (animType == defaultValue) {
            final float startX = textView.getLeft();
            // A selected tab ends the line at progress times the selected width, and an unselected
            // one at the current scale times that width. For an unselected tab, alpha fades with
            // progress, so the line vanishes when progress reaches 0.
            final float endX = (isSelected() ? progress : scale) * selectedTextWidth;
            indicatorPaint.setAlpha(isSelected() ? 255: (int) (progress * 255));
            canvas.drawLine(startX, offsetY, endX, offsetY, indicatorPaint);
        } else if (animType == 1) {
            if (lineWidth > 0) {
                // A positive lineWidth overwrites normalTextWidth here, so the centred line takes
                // that fixed length.
                normalTextWidth = lineWidth;
            }
            // Centres the line in the text view: a 100 px text view and a 40 px line give startX
            // 30, and a selected tab at progress 0.5 ends the line at 50.
            final float startX = (textView.getWidth() - normalTextWidth) / 2.0f;
            final float endX = (isSelected() ? startX + normalTextWidth * progress : startX + normalTextWidth);

            indicatorPaint.setAlpha(isSelected() ? 255 : (int) (progress * 255));
            canvas.drawLine(startX, offsetY, endX, offsetY, indicatorPaint);
        }
        super.onDraw(canvas);
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        textView = findViewById(R.id.tab_text);
        // The normal colour is the list's value for the enabled state and the selected colour its
        // value for enabled plus selected; either falls back to the current text colour when the
        // list has no match.
        normalTextColor = textView.getTextColors().getColorForState(ENABLED_STATE_SET, textView.getCurrentTextColor());
        selectedTextColor = textView.getTextColors().getColorForState(ENABLED_SELECTED_STATE_SET, textView.getCurrentTextColor());
        // With the global theme active, both colours instead come from theme resources looked up
        // by name.
        if (this.applyGlobalTheme) {
            selectedTextColor = VResUtils.getColor(this.context, VGlobalThemeUtils.getGlobalIdentifier(this.context, "text_menu_color", "color", "vivo"));
            normalTextColor = VResUtils.getColor(this.context, VGlobalThemeUtils.getGlobalIdentifier(this.context, "vigour_tmbsel_text_color_light", "color", "vivo"));
            VResUtils.getColor(this.context, VGlobalThemeUtils.getGlobalIdentifier(this.context, "title_btn_text_defualt_normal_light", "color", "vivo"));
        }
        // 调整字重
        VTextWeightUtils.setTextWeight65(textView);
        // Every text change re-measures both widths, so the width blend stays in step with the new
        // text.
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {
            }

            @Override
            public void onTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {
                updateTextSize();
            }

            @Override
            public void afterTextChanged(final Editable editable) {
            }
        });
    }

    @Override
    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // When selected, the measured height is multiplied by the text's vertical scale so the
        // enlarged text fits; the int compound assignment truncates, e.g. 40 * 1.125 = 45.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (textView != null && isSelected()) {
            int originHeight = getMeasuredHeight();
            originHeight *= textView.getScaleY();
            setMeasuredDimension(getMeasuredWidth(), originHeight);
        }
    }

    @Override
    public final void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Re-applies the pivots and width once a real size exists, since updateTextAppearance
        // skips the horizontal pivot while the width is 0.
        updateTextAppearance();
    }

    public void setAnimType(int animType) {
        // Takes effect on the next updateTextSize or updateTextAppearance; nothing is recomputed
        // here.
        this.animType = animType;
    }

    public void setAnimationDuration(int animationDuration) {
        this.animationDuration = animationDuration;
        // Animators that already exist get the new duration now; animators built later take it
        // when they start.
        if (selectAnimator != null) {
            selectAnimator.setDuration(animationDuration);
        }

        if (unselectAnimator != null) {
            unselectAnimator.setDuration(animationDuration);
        }
    }

    public void setColors(ColorStateList textColors) {
        // Uses the same state lookup as onFinishInflate, then repaints at once at the current
        // progress.
        normalTextColor = textColors.getColorForState(ENABLED_STATE_SET, textView.getCurrentTextColor());
        selectedTextColor = textColors.getColorForState(ENABLED_SELECTED_STATE_SET, textView.getCurrentTextColor());
        updateTextAppearance();
    }

    public void setFontScaleLevel(Context context, int fontSizeSp) {
        VFontSizeLimitUtils.resetFontsizeIfneeded(context, textView, fontSizeSp);
    }

    @Override
    public void setIcon(Drawable icon) {
        // do nothing
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    public void setIndicatorHeight(int indicatorHeight) {
        this.indicatorHeight = indicatorHeight;
        indicatorPaint.setStrokeWidth(indicatorHeight);
        invalidate();
    }

    public void setIndicatorOffsetY(int offsetY) {
        this.indicatorOffsetY = offsetY;
        invalidate();
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
        invalidate();
    }

    @Override
    public void setSelected(final boolean selected) {
        // Ignoring a repeat of the current state avoids restarting an animation for a state
        // already held.
        if (selected == isSelected()) {
            return;
        }
        boolean playAni = selectAniEnabled;
        // Without animation, any animator still in flight is cancelled first; otherwise its next
        // update would overwrite the progress set here.
        if (!playAni) {
            // 开启了动效会取消上一次的动效，这里要关闭
            Animator animators[] = {selectAnimator, unselectAnimator};
            for (int i = 0; i < 2; i++) {
                Animator animator = animators[i];
                if (animator != null && (animator.isStarted() || animator.isRunning())) {
                    animator.cancel();
                }
            }
            progress = selected ? 1.0f : 0.0f;
            updateTextAppearance();
        } else {
            if (selected) {
                // Each animator is built once, on first use; its listener copies the animated
                // progress into the field and re-applies the appearance on every frame.
                if (selectAnimator == null) {
                    selectAnimator = new ValueAnimator();
                    selectAnimator.setInterpolator(mInterpolator);
                    selectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(final ValueAnimator animation) {
                            float mProgress = (float) animation.getAnimatedValue("progress");
                            progress = mProgress;
                            updateTextAppearance();
                        }
                    });
                }
                // The opposite animator is cancelled so the two never write progress at the same
                // time. The new animation always starts from its fixed end value (0 here, 1 for
                // unselect), not from the current progress.
                if (unselectAnimator != null && unselectAnimator.isRunning()) {
                    unselectAnimator.cancel();
                }
                PropertyValuesHolder mHolder = PropertyValuesHolder.ofFloat("progress", 0.0f, 1.0f);
                selectAnimator.setValues(mHolder);
                selectAnimator.setDuration(animationDuration);
                selectAnimator.start();
            } else {
                if (unselectAnimator == null) {
                    unselectAnimator = new ValueAnimator();
                    unselectAnimator.setInterpolator(mInterpolator);
                    unselectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(final ValueAnimator animation) {
                            float mProgress = (float) animation.getAnimatedValue("progress");
                            progress = mProgress;
                            updateTextAppearance();
                        }
                    });
                }
                if (selectAnimator != null && selectAnimator.isRunning()) {
                    selectAnimator.cancel();
                }
                PropertyValuesHolder mHolder = PropertyValuesHolder.ofFloat("progress", 1.0f, 0.0f);
                unselectAnimator.setValues(mHolder);
                unselectAnimator.setDuration(animationDuration);
                unselectAnimator.start();
            }
        }
        // The framework's selected state changes only after the animator starts, so isSelected()
        // in onDraw and onMeasure reports the new state while the animation runs.
        super.setSelected(selected);
    }

    public void setSize(float textSize, float selectTextSize) {
        this.normalTextSize = textSize;
        this.selectTextSize = selectTextSize;
        // The widths must be re-measured before the appearance update, which blends between them.
        updateTextSize();
        updateTextAppearance();
    }

    @Override
    public void setText(CharSequence text) {
        // Ignored until inflation has found the text view.
        if (textView != null) {
            textView.setText(text);
        }
    }
}
