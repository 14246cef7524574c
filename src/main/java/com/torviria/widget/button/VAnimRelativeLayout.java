/*
 * A RelativeLayout that animates itself while it is touched and can draw a rounded stroke just
 * inside its bounds. Styled attributes are read once in the constructor and fix the durations,
 * interpolators, press targets and stroke sizes; public setters change the mask and stroke flags
 * afterwards. dispatchTouchEvent builds a press AnimatorSet on ACTION_DOWN and a release set on
 * up, cancel or outside. The press listeners record the reached scale, alpha, shadow colour and
 * stroke width in fields, and the release animators start from those fields. onDraw paints the
 * stroke at the width the stroke animator last set.
 */
package com.torviria.widget.button;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

import com.torviria.core.utils.VDeviceUtils;
import com.torviria.core.utils.VPixelUtils;

/**
 * Touch feedback is picked by the animType bitmask, which is built from the ANIM_ constants below.
 */
@Deprecated
public class VAnimRelativeLayout extends RelativeLayout {
    /**
     * 21 = 1 + 4 + 16, the same mask dispatchTouchEvent tests as 0x15; it contains ANIM_SCALE and
     * ANIM_ALPHA but neither ANIM_SHADOW nor ANIM_STROKE.
     */
    public static final int ANIM_ALL = 21;

    public static final int ANIM_ALPHA = 4;

    public static final int ANIM_NONE = 0;

    public static final int ANIM_SCALE = 1;

    public static final int ANIM_SHADOW = 2;

    public static final int ANIM_STROKE = 8;

    public static final int DEFAULT_SHADOW_COLOR = Color.parseColor("#B2B2B2");
    /**
     * Bitmask of ANIM_ flags. It is 0 (ANIM_NONE) unless a style or setAnimType sets bits, and
     * while it is 0 no touch animation runs.
     */
    public int animType;
    /**
     * Elapsed time of the press set at the moment of release, reused as the release duration.
     */
    public long currentPlayTime;
    public AnimatorSet pressAnimator;
    public float pressScaleX;
    public float pressScaleY;
    public float pressAlpha;
    public AnimatorSet releaseAnimator;

    public int cornerRadius;
    public final int durationDown;
    public final int durationUp;
    public final Interpolator interpolatorDown;
    public final Interpolator interpolatorUp;

    public boolean animEnabled;

    public float currentAlpha;

    public float currentScaleX;
    public float currentScaleY;
    /**
     * Tint last applied by a shadow animator; the release shadow animation starts from this
     * colour.
     */
    public int shadowColor;
    public final int shadowColorEnd;
    public boolean strokeEnabled;
    public final int strokeWidth;
    public int strokeColor;
    public Paint strokePaint;
    /**
     * Width the stroke is drawn with. It starts at strokeWidth and moves toward strokeEndWidth
     * while the view is pressed.
     */
    public float currentStrokeWidth;
    public final int strokeEndWidth;
    public boolean strokeAnimEnabled;

    public VAnimRelativeLayout(Context context) {
        this(context, null);
    }

    public VAnimRelativeLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public VAnimRelativeLayout(Context context, AttributeSet attributeSet, int n) {
        this(context, attributeSet, n, R.style.AnimLayout);
    }

    /**
     * The values assigned before the TypedArray is read are the fallbacks used when the style
     * omits an attribute, e.g. 200 ms durations and a 0.95 scale.
     */
    public VAnimRelativeLayout(Context context, AttributeSet arrtibuteSet, int n, int defStyleRes) {
        super(context, arrtibuteSet, n, defStyleRes);
        this.pressScaleX = 0.95f;
        this.pressScaleY = 0.95f;
        this.pressAlpha = 0.3f;
        this.strokeEnabled = false;
        this.strokeAnimEnabled = false;
        this.strokeColor = -11035400;
        int defaultStrokeWidth = VPixelUtils.dp2Px(3.0f);
        int defaultStrokeEndWidth = VPixelUtils.dp2Px(2.0f);
        this.cornerRadius = 0;
        this.animType = 0;
        // Each attribute resolves from the XML attributes first, then the defStyleAttr n, then
        // defStyleRes.
        TypedArray typedArray = context.obtainStyledAttributes(arrtibuteSet, R.styleable.AnimLayout, n, defStyleRes);
        this.durationDown = typedArray.getInteger(R.styleable.AnimLayout_durationDown, 200);
        this.durationUp = typedArray.getInteger(R.styleable.AnimLayout_durationUp, 200);
        // n is reused here to hold the interpolator resource id.
        n = typedArray.getResourceId(R.styleable.AnimLayout_interpolatorDown, R.anim.torviria_anim_touch_down_interpolator_rom13_0);
        this.interpolatorDown = AnimationUtils.loadInterpolator(context, n);
        n = typedArray.getResourceId(R.styleable.AnimLayout_interpolatorUp, R.anim.torviria_anim_touch_up_interpolator_rom13_0);
        this.interpolatorUp = AnimationUtils.loadInterpolator(context, n);
        this.pressScaleX = typedArray.getFloat(R.styleable.AnimLayout_scaleX, 0.95f);
        this.pressScaleY = typedArray.getFloat(R.styleable.AnimLayout_scaleY, 0.95f);
        this.animEnabled = typedArray.getBoolean(R.styleable.AnimLayout_enableAnim, false);
        this.pressAlpha = typedArray.getFloat(R.styleable.AnimLayout_alpahEnd, 0.3f);
        this.shadowColorEnd = typedArray.getColor(R.styleable.AnimLayout_shadowColorEnd, Color.parseColor("#b2b2b2"));
        this.animType = typedArray.getInt(R.styleable.AnimLayout_animType, this.animType);
        this.strokeWidth = typedArray.getDimensionPixelSize(R.styleable.AnimLayout_strokeWidth, defaultStrokeWidth);
        this.strokeEndWidth = typedArray.getDimensionPixelSize(R.styleable.AnimLayout_strokeEndWidth, defaultStrokeEndWidth);
        this.strokeEnabled = typedArray.getBoolean(R.styleable.AnimLayout_strokeEnable, this.strokeEnabled);
        this.strokeAnimEnabled = typedArray.getBoolean(R.styleable.AnimLayout_strokeAnimEnable, this.strokeAnimEnabled);
        // Drawing starts at the full width; only a running stroke animator narrows it.
        this.currentStrokeWidth = this.strokeWidth;
        this.cornerRadius = typedArray.getDimensionPixelSize(R.styleable.AnimLayout_cornerRadius, 0);
        typedArray.getBoolean(R.styleable.AnimLayout_filletEnable, false);
        typedArray.getDimensionPixelSize(R.styleable.AnimLayout_cornerFillet, 0);
        this.strokeColor = typedArray.getColor(R.styleable.AnimLayout_strokeColor, this.strokeColor);
        typedArray.recycle();
        // A view group skips onDraw unless told otherwise, and onDraw draws the stroke.
        this.setWillNotDraw(false);
        if (VDeviceUtils.isVivoPhone()) {
            this.getRomVersion();
        }
    }

    /**
     * Stops whichever set is running, so a new press or release does not fight an old one over
     * scaleX, scaleY, alpha or tint.
     */
    public final void cancelAnimators() {
        AnimatorSet animatorSet = this.pressAnimator;
        if (animatorSet != null && animatorSet.isRunning()) {
            this.pressAnimator.cancel();
        }
        if ((animatorSet = this.releaseAnimator) != null && animatorSet.isRunning()) {
            this.releaseAnimator.cancel();
        }
    }

    private float getRomVersion() {
        return 0.0f;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The gesture animates only when the view is enabled, animEnabled is true and animType
        // shares a bit with 0x15. For example, ANIM_SCALE|ANIM_STROKE = 9 passes because 9 & 21 =
        // 1, while ANIM_STROKE alone (8 & 21 = 0) runs nothing.
        if (this.isEnabled() && this.animEnabled && (this.animType & 0x15) != 0) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                this.cancelAnimators();
                // All five animators are built on every press, but only those whose flag is set
                // join the set, so the others never start.
                AnimatorSet animatorSet = new AnimatorSet();
                ValueAnimator shadowAnimator = ValueAnimator.ofArgb(DEFAULT_SHADOW_COLOR, this.shadowColorEnd);
                ValueAnimator strokeAnimator = ValueAnimator.ofFloat(this.strokeWidth, this.strokeEndWidth);
                ValueAnimator scaleXAnimator = ObjectAnimator.ofFloat(this, "scaleX", 1.0f, this.pressScaleX);
                ValueAnimator scaleYAnimator = ObjectAnimator.ofFloat(this, "scaleY", 1.0f, this.pressScaleY);
                ValueAnimator alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 1.0f, this.pressAlpha);
                if ((this.animType & ANIM_SCALE) != 0) {
                    animatorSet.playTogether(scaleXAnimator);
                    animatorSet.playTogether(scaleYAnimator);
                }
                if ((this.animType & ANIM_ALPHA) != 0) {
                    animatorSet.playTogether(alphaAnimator);
                }
                if ((ANIM_SHADOW & this.animType) != 0) {
                    animatorSet.playTogether(shadowAnimator);
                }
                if ((this.animType & ANIM_STROKE) != 0 && this.strokeEnabled && this.strokeAnimEnabled) {
                    animatorSet.playTogether(strokeAnimator);
                }
                // The duration and interpolator set on the AnimatorSet apply to every child it
                // plays.
                animatorSet.setDuration(this.durationDown);
                animatorSet.setInterpolator(this.interpolatorDown);
                // Shadow and stroke are not view properties, so listeners push each frame out: the
                // colour goes through updateShadowTint, and the width goes through invalidate and
                // then onDraw.
                shadowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        shadowColor = (Integer) animation.getAnimatedValue();
                        updateShadowTint(shadowColor);
                    }
                });
                strokeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        currentStrokeWidth = (Float) animation.getAnimatedValue();
                        invalidate();
                    }
                });
                // Remember the reached values so the release animation starts from them
                scaleXAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        currentScaleX = (Float) animation.getAnimatedValue();
                    }
                });
                scaleYAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        currentScaleY = (Float) animation.getAnimatedValue();
                    }
                });
                alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        currentAlpha = (Float) animation.getAnimatedValue();
                    }
                });
                this.pressAnimator = animatorSet;
                animatorSet.start();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE) {
                // The elapsed press time is read before cancelAnimators, while the press set still
                // reports it.
                AnimatorSet pressSet = this.pressAnimator;
                if (pressSet != null) {
                    this.currentPlayTime = pressSet.getCurrentPlayTime();
                } else {
                    this.currentPlayTime = 0L;
                }
                this.cancelAnimators();
                AnimatorSet animatorSet = new AnimatorSet();
                // Each release animator runs from the last recorded value back to the resting
                // value: the gray shadow, full stroke width, scale 1 and alpha 1.
                ValueAnimator shadowAnimator = ValueAnimator.ofArgb(this.shadowColor, DEFAULT_SHADOW_COLOR);
                ValueAnimator strokeAnimator = ValueAnimator.ofFloat(this.currentStrokeWidth, this.strokeWidth);
                ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(this, "scaleX", this.currentScaleX, 1.0f);
                ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(this, "scaleY", this.currentScaleY, 1.0f);
                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", this.currentAlpha, 1.0f);
                if ((this.animType & ANIM_SCALE) != 0) {
                    animatorSet.playTogether(scaleXAnimator);
                    animatorSet.playTogether(scaleYAnimator);
                }
                if ((this.animType & ANIM_ALPHA) != 0) {
                    animatorSet.playTogether(alphaAnimator);
                }
                if ((ANIM_SHADOW & this.animType) != 0) {
                    animatorSet.playTogether(shadowAnimator);
                }
                if ((this.animType & ANIM_STROKE) != 0 && this.strokeEnabled && this.strokeAnimEnabled) {
                    animatorSet.playTogether(strokeAnimator);
                }
                // Release takes as long as the press animation had run
                long playTime = this.currentPlayTime;
                // A finger lifted 80 ms into a 200 ms press gets an 80 ms release. With no press
                // set, playTime is 0 and durationUp is used instead.
                if (playTime > 0L) {
                    animatorSet.setDuration(playTime);
                } else {
                    animatorSet.setDuration(this.durationUp);
                }
                animatorSet.setInterpolator(this.interpolatorUp);
                shadowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        shadowColor = (Integer) animation.getAnimatedValue();
                        updateShadowTint(shadowColor);
                    }
                });
                strokeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        currentStrokeWidth = (Float) animation.getAnimatedValue();
                        invalidate();
                    }
                });
                this.releaseAnimator = animatorSet;
                animatorSet.start();
            }
        }
        // Events always reach the children, and the animation never consumes a touch.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.strokeEnabled) {
            int n;
            if (this.strokePaint == null) {
                // Flags 3 = ANTI_ALIAS_FLAG | FILTER_BITMAP_FLAG. The paint is created once and
                // reused on later frames.
                this.strokePaint = new Paint(3);
            }
            this.strokePaint.setStyle(Paint.Style.STROKE);
            Paint paint = this.strokePaint;
            if (this.isEnabled()) {
                n = this.strokeColor;
            } else {
                // The RGB bits are kept and only the top byte is replaced, so an alpha of 255
                // becomes (int) 76.5 = 76.
                int n2 = this.strokeColor;
                // Disabled state draws the stroke at 30% of its alpha
                n = (int)((float)Color.alpha(n2) * 0.3f) << 24 | 0xFFFFFF & n2;
            }
            paint.setColor(n);
            this.strokePaint.setStrokeWidth(this.currentStrokeWidth);
            // The inset uses the fixed strokeWidth rather than the animated width, so the
            // rectangle stays in place while the line thins around it. Integer n / 2 rounds down:
            // a 9 px width on a 200 px wide view puts the edges at 4 and 196.
            n = this.strokeWidth;
            float inset = n / 2;
            float right = (float)this.getWidth() - (float)(n / 2);
            float bottom = (float)this.getHeight() - (float)(n / 2);
            canvas.drawRoundRect(inset, inset, right, bottom, this.cornerRadius, this.cornerRadius, this.strokePaint);
        }
    }

    /**
     * Read at the next touch event; an animation already running is not changed.
     */
    public void setAnimEnable(boolean bl) {
        this.animEnabled = bl;
    }

    /**
     * Takes effect at the next press; the value must combine ANIM_ flags as described at the
     * class.
     */
    public void setAnimType(int n) {
        this.animType = n;
    }

    public void setStrokeAnimEnable(boolean bl) {
        this.strokeAnimEnabled = bl;
    }

    /**
     * No invalidate is issued, so the new colour shows at the next redraw.
     */
    public void setStrokeColor(int n) {
        this.strokeColor = n;
    }

    /**
     * No invalidate is issued, so the stroke appears or vanishes at the next redraw. It also gates
     * the stroke animation in dispatchTouchEvent.
     */
    public void setStrokeEnable(boolean bl) {
        this.strokeEnabled = bl;
    }

    /**
     * Each shadow frame replaces the background tint. MULTIPLY scales every background channel by
     * the tint colour's channel, so a gray tint darkens the background.
     */
    public void updateShadowTint(int n) {
        this.setBackgroundTintList(ColorStateList.valueOf((int)n));
        this.setBackgroundTintMode((PorterDuff.Mode)PorterDuff.Mode.MULTIPLY);
    }
}
