/*
 * A Button that, while it is pressed, shrinks and tints its background toward endTintColor. When
 * it is released or the touch is cancelled, it animates back to full scale and a white tint.
 * onLayout rebuilds the press animation on each layout pass, and its update listeners record
 * currentScaleX, currentScaleY and currentTint. do_up_anim builds a fresh release animation
 * starting from those recorded values, so a release during a press starts where the shrink
 * stopped. Animations run only when the button is enabled and either the ROM version check passed
 * in loadAttributes or setAllowAnim(true) was called.
 */
package com.vivo.vivowidget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.view.animation.PathInterpolator;
import android.widget.Button;

import com.vivo.vivoblurview.R;

import java.lang.reflect.Method;

public class AnimButton extends Button {
    /**
     * Display width in pixels, captured by loadAttributes. It stays 0 with the one-argument
     * constructor, so onLayout's small-button check never matches for that constructor.
     */
    public int screenWidth ;
    /**
     * These fields hold this button's own attributes, set by loadAttributes.
     */
    public PathInterpolator  upInterpolator;
    public PathInterpolator  downInterpolator;
    public int upDuration = 250;
    public int downDuration = 300;
    public AnimatorSet upAnimator;
    public AnimatorSet downAnimator;
    public int endTintColor = 0xFFCACACA;
    /**
     * These values track the press animation's progress and are read by do_up_anim as its start
     * values. They are 0 until a press animation has run.
     */
    public float currentScaleX;
    public float currentScaleY;
    public int currentTint;
    /**
     * Static, so it is shared by every instance; it is both the rest scale and the release target.
     */
    public static float normalScale = 1;
    /**
     * onLayout may also lower these to 0.85 for this button. That change is never restored.
     */
    public float pressScaleX = 0.95f;
    public float pressScaleY = 0.95f;
    /**
     * A button narrower than this fraction of screenWidth gets the deeper 0.85 press scale in
     * onLayout.
     */
    public float widthRatio = 0.67f;
    /**
     * Set only in loadAttributes, so it is false for buttons made with the one-argument
     * constructor.
     */
    public boolean animEnabledByRom;
    public boolean allowAnim = false;

    /**
     * 动画事件监听
     */
    public interface AnimatorButtonListener{
        void onAnimationEnd();
        void onAnimationStart();
        void onAnimationRepeat();
        void onAnimationCancel();
    }
    public AnimatorButtonListener listener;
    public AnimButton(Context context) {
        super(context);
        upInterpolator = (PathInterpolator) AnimationUtils.loadInterpolator(context, R.anim.vigour_button_touch_up_interpolator);
        downInterpolator = (PathInterpolator) AnimationUtils.loadInterpolator(context, R.anim.vigour_button_touch_down_interpolator);
    }

    public AnimButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    public AnimButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
    }

    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    public AnimButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        loadAttributes(context, attrs);
    }

    /**
     * 载入属性
     * @param context
     * @param attrs
     */
    public final void loadAttributes(Context context, AttributeSet attrs) {
        // Values not set in XML come from the R.style.AnimButton default style, and after that
        // from the literal defaults passed below.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AnimButton, 0, R.style.AnimButton);

        pressScaleX = typedArray.getFloat(R.styleable.AnimButton_X_SCALE, 0.95f);
        pressScaleY = typedArray.getFloat(R.styleable.AnimButton_Y_SCALE, 0.95f);
        int upInterpolatorRes = typedArray.getResourceId(R.styleable.AnimButton_UP_INTERPOLATOR, R.anim.vigour_button_touch_up_interpolator);
        PathInterpolator upinterpolator = (PathInterpolator) AnimationUtils.loadInterpolator(context,upInterpolatorRes);
        this.upInterpolator = upinterpolator;
        int downInterpolatorRes = typedArray.getResourceId(R.styleable.AnimButton_DOWN_INTERPOLATOR, R.anim.vigour_button_touch_down_interpolator);
        PathInterpolator downinterpolator = (PathInterpolator) AnimationUtils.loadInterpolator(context,downInterpolatorRes);
        this.downInterpolator = downinterpolator;
        upDuration = typedArray.getInteger(R.styleable.AnimButton_UP_DURATION, 250);
        downDuration = typedArray.getInteger(R.styleable.AnimButton_DOWN_DURATION, 300);
        endTintColor = typedArray.getColor(R.styleable.AnimButton_END_TINT_COLOR,0xFFCACACA);
        typedArray.recycle();
        // If the ROM version cannot be read by reflection, 12 is assumed, so animations are
        // enabled by default.
        float rom_version = 12;
        try {
            Class<?> mClass = Class.forName("android.os.FtBuild");
            Method method = mClass.getMethod("getRomVersion");
            rom_version = (float) method.invoke(null);
        } catch (Exception e) {
        }
        this.animEnabledByRom = rom_version >= 12;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void do_down_anim(){
        // Does nothing before the first layout, because the press animation is only built in
        // onLayout. The cancel makes a repeated press restart from normal scale rather than being
        // ignored.
        if (downAnimator != null ) {
            downAnimator.cancel();
            downAnimator.start();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void do_up_anim(){
        if (downAnimator != null ) {
            // Stops the press animation so it no longer overwrites the current scale and tint that
            // the release animation starts from.
            downAnimator.cancel();
        }
        ObjectAnimator colorAnim = ObjectAnimator.ofArgb(this, "color", currentTint, 0xFFFFFFFF);
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(this, "scaleX", currentScaleX, normalScale);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(this, "scaleY", currentScaleY, normalScale);
        upAnimator = new AnimatorSet();
        // Scales the release time by how far the press got. Example: 250 * 0.95 / 0.95 = 250ms,
        // and currentScaleX 0.975 gives 256ms. If no press update has happened, currentScaleX is 0
        // and the duration is 0.
        int duration = (int) (upDuration * currentScaleX / pressScaleX);
        upAnimator.setDuration(duration);
        upAnimator.setInterpolator(upInterpolator);
        upAnimator.playTogether(colorAnim, scaleXAnim, scaleYAnim);
        colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentTint = (int) animation.getAnimatedValue();
                updateBackgroundTint(currentTint);
            }
        });
        // The external listener hears only the color animation's events, which stand in for the
        // whole set because all three animations share its duration and interpolator.
        colorAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if(listener != null) {
                    listener.onAnimationStart();
                }
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                if(listener != null) {
                    listener.onAnimationEnd();
                }
            }
            @Override
            public void onAnimationCancel(Animator animation) {
                if(listener != null) {
                    listener.onAnimationCancel();
                }
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
                if(listener != null) {
                    listener.onAnimationRepeat();
                }
            }

        });
        upAnimator.start();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Example: with a screen 1080px wide, a button under 723.6px wide is pressed to 0.85
        // instead of 0.95.
        if(getWidth() < screenWidth * widthRatio){
            pressScaleX = 0.85f;
            pressScaleY = 0.85f;
        }

        // The press animation is rebuilt on every layout, so it picks up the current pressScale
        // and any new size.
        ObjectAnimator colorAnim = ObjectAnimator.ofArgb(this, "color", 0xFFFFFFFF, endTintColor);
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(this, "scaleX", normalScale, pressScaleX);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(this, "scaleY", normalScale, pressScaleY);
        downAnimator = new AnimatorSet();
        downAnimator.setDuration(downDuration);
        downAnimator.setInterpolator(downInterpolator);
        downAnimator.playTogether(colorAnim, scaleXAnim, scaleYAnim);
        colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentTint = (int) animation.getAnimatedValue();
                updateBackgroundTint(currentTint);
            }
        });
        scaleXAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentScaleX = (float) animation.getAnimatedValue();
            }
        });
        scaleYAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentScaleY = (float) animation.getAnimatedValue();
            }
        });

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both up and cancel play the release animation, so the button never stays shrunk when a
        // gesture is cancelled.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                //如果被禁用了，就不会有动画
                if(isEnabled() && (animEnabledByRom||allowAnim) ){
                    do_down_anim();
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                //如果被禁用了，就不会有动画
                if(isEnabled() && (animEnabledByRom||allowAnim) ){
                    do_up_anim();
                }
                break;
            }
        }
        // Always passes the event to Button, so click handling is unchanged by the animation
        // logic.
        return super.onTouchEvent(event);
    }

    public void setAllowAnim(boolean alowAnim) {
        this.allowAnim = alowAnim;
    }

    public void setListener(AnimatorButtonListener listener){
        this.listener = listener;
    }

    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    public void updateBackgroundTint(int cur) {
        Drawable bg = getBackground();
        if (bg != null) {
            // mutate() gives this view its own drawable state, so the tint does not leak to other
            // views that share the same background resource.
            bg = bg.mutate();
            bg.setTint(cur);
            // MULTIPLY leaves the background unchanged at white and darkens it toward endTintColor
            // while pressed.
            bg.setTintMode(PorterDuff.Mode.MULTIPLY);
            setBackground(bg);
        }
    }
}
