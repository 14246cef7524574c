/*
 * A LinearLayout that plays a press animation when touched. On touch down it builds an AnimatorSet
 * that can shrink the scale, fade the alpha, move a multiply background tint toward an end color
 * and narrow an optional stroke; on up, cancel or outside it builds a reverse set that starts from
 * the values the press reached. Style attributes read once in the constructor fix durations,
 * interpolators and stroke widths, while animType bit flags and the enable switches choose which
 * animators join each set. Listeners copy animated values into the current* fields, which the
 * release set starts from and onDraw uses to paint the rounded stroke.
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
import android.view.animation.PathInterpolator;
import android.widget.LinearLayout;

import com.torviria.core.utils.VDeviceUtils;
import com.torviria.core.utils.VPixelUtils;

/**
 * 带按压动画（缩放、透明度、阴影、描边）的线性容器布局。
 */
@Deprecated
public class VAnimLinearLayout extends LinearLayout {
    /**
     * Press duration in milliseconds; it defaults to 200 when the style gives none.
     */
    public final int durationDown;
    public final int durationUp;
    /**
     * The set started on the last ACTION_DOWN, kept so later events can cancel it and read how far
     * it got.
     */
    public AnimatorSet downAnimator;
    /**
     * How long the press set had played when the finger lifted; when positive it becomes the
     * release duration, so releasing after 80 ms of a 200 ms press reverses in 80 ms.
     */
    public long lastAnimTime;
    public final PathInterpolator interpolatorDown;
    public final PathInterpolator interpolatorUp;
    public float pressScaleX = 0.95f;
    public float pressScaleY = 0.95f;
    public float pressAlpha = 0.3f;
    /**
     * Last values written by the press listeners; they start at 0 and the release animators start
     * from whatever the latest press reached.
     */
    public float currentScaleX;
    public float currentScaleY;
    public float currentAlpha;
    public boolean animEnable;
    /**
     * The tint currently applied through updateShadowTint; the release animates from it back to
     * DEFAULT_SHADOW_COLOR.
     */
    public int shadowColor;
    public AnimatorSet upAnimator;
    public final int shadowColorEnd;//结束渐变的色值
    /**
     * Resting tint and the start value of every press shadow animation; with MULTIPLY mode a white
     * background pixel under it shows as this gray.
     */
    public static final int DEFAULT_SHADOW_COLOR = Color.parseColor("#B2B2B2");//默认阴影色值

    /**
     * Created on the first stroked draw and reused after that.
     */
    public Paint strokePaint;
    public boolean strokeEnabled;//描边开关
    public boolean strokeAnimEnabled;//描边动画开关
    public int strokeColor = 0xFF579CF8;//描边颜色
    /**
     * Resting stroke width in pixels; it is also the release target and the base for the draw
     * inset.
     */
    public final int strokeWidth;//描边宽度
    public final int strokeEndWidth;//描边结束宽度
    /**
     * The width onDraw actually paints; it starts at strokeWidth and only the stroke animators
     * change it.
     */
    public float currentStrokeWidth;//描边当前宽度
    public int cornerRadius = 0;//圆角
    /**
     * Bit mask of ANIM_* flags; with the default ANIM_NONE nothing animates even when animEnable
     * is true.
     */
    public int animType = ANIM_NONE;//动画类型

    /**
     * Flags combine with OR, for example ANIM_SCALE|ANIM_ALPHA is 5 and only scales and fades.
     */
    public static final int ANIM_NONE = 0;//无动画
    public static final int ANIM_SCALE = 1<<0;//缩放动画
    //对应阴影的动画
    public static final int ANIM_SHADOW = 1<<1;//阴影动画
    //对应透明度的动画
    public static final int ANIM_ALPHA = 1<<2;//透明度动画
    //描边的动画
    public static final int ANIM_STROKE = 1<<3;//描边动画
    //全部动画
    public static final int ANIM_ALL = ANIM_SCALE|ANIM_SHADOW|ANIM_ALPHA|ANIM_STROKE;//全部动画
    private float getRomVersion() {
        return 0.0F;
    }


    public VAnimLinearLayout(Context context) {
        this(context, null);
    }

    public VAnimLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VAnimLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.AnimLayout);
    }

    /**
     * Attributes are resolved from attrs, then defStyleAttr, then defStyleRes, which the shorter
     * constructors set to R.style.AnimLayout; every final field gets its value here.
     */
    public VAnimLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr,defStyleRes);
        // Fallbacks converted from dp to pixels, used only when the style leaves the widths unset.
        int defaultStrokeWidth = VPixelUtils.dp2Px(3);//默认描边宽度
        int defaultStrokeEndWidth = VPixelUtils.dp2Px(2);//默认结束描边宽度
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AnimLayout,defStyleAttr, defStyleRes);
        durationDown = ta.getInteger(R.styleable.AnimLayout_durationDown, 200);
        durationUp  = ta.getInteger(R.styleable.AnimLayout_durationUp, 200);
        int downInterpolatorId  = ta.getResourceId(R.styleable.AnimLayout_interpolatorDown, R.anim.torviria_anim_touch_down_interpolator_rom13_0);
        // The cast needs the interpolator resource to inflate to a PathInterpolator, otherwise
        // construction throws ClassCastException.
        interpolatorDown = (PathInterpolator) AnimationUtils.loadInterpolator(context,downInterpolatorId);
        int upInterpolatorId  = ta.getResourceId(R.styleable.AnimLayout_interpolatorUp, R.anim.torviria_anim_touch_up_interpolator_rom13_0);
        interpolatorUp = (PathInterpolator) AnimationUtils.loadInterpolator(context,upInterpolatorId);
        pressScaleX = ta.getFloat(R.styleable.AnimLayout_scaleX,0.95f);
        pressScaleY = ta.getFloat(R.styleable.AnimLayout_scaleY,0.95f);
        animEnable = ta.getBoolean(R.styleable.AnimLayout_enableAnim,false);//是否开启动画
        pressAlpha = ta.getFloat(R.styleable.AnimLayout_alpahEnd,0.3f);//按压透明度
        shadowColorEnd = ta.getColor(R.styleable.AnimLayout_shadowColorEnd,Color.parseColor("#b2b2b2"));//对应阴影结束的颜色
        // Passing the field's own value as the default leaves ANIM_NONE when the attribute is
        // absent.
        animType = ta.getInt(R.styleable.AnimLayout_animType,animType);//动画类型
        strokeWidth = ta.getDimensionPixelSize(R.styleable.AnimLayout_strokeWidth,defaultStrokeWidth);//描边宽度
        strokeEndWidth = ta.getDimensionPixelSize(R.styleable.AnimLayout_strokeEndWidth,defaultStrokeEndWidth);//结束描边宽度

        strokeEnabled = ta.getBoolean(R.styleable.AnimLayout_strokeEnable,strokeEnabled);//描边开关
        strokeAnimEnabled = ta.getBoolean(R.styleable.AnimLayout_strokeAnimEnable,strokeAnimEnabled);//描边动画开关
        currentStrokeWidth = strokeWidth;//默认描边宽度
        cornerRadius = ta.getDimensionPixelSize(R.styleable.AnimLayout_cornerRadius,0);//圆角
        ta.getBoolean(R.styleable.AnimLayout_filletEnable,false);
        ta.getDimensionPixelSize(R.styleable.AnimLayout_cornerFillet,0);
        strokeColor = ta.getColor(R.styleable.AnimLayout_strokeColor,strokeColor);//描边颜色
        // The TypedArray must not be read after recycle, so every attribute is read above this
        // call.
        ta.recycle();
        // A view group skips onDraw unless told otherwise, and onDraw draws the stroke.
        setWillNotDraw(false);
        if (VDeviceUtils.isVivoPhone()) {
            getRomVersion();
        }
    }

    /**
     * Only read when a touch event arrives, so a set that is already running keeps going.
     */
    public void setAnimEnable(boolean animEnable) {
        this.animEnable = animEnable;
    }

    /**
     * No invalidate here, so the new color shows on the next draw.
     */
    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }
    public void setStrokeEnable(boolean strokeEnabled) {
        this.strokeEnabled = strokeEnabled;
    }
    public void setStrokeAnimEnable(boolean strokeAnimEnabled) {
        this.strokeAnimEnabled = strokeAnimEnabled;
    }
    /**
     * Checked on each touch event; a change does not affect a running set.
     */
    public void setAnimType(int animType) {
        this.animType = animType;
    }
    /**
     * Called before each new set is built so the old press or release set stops writing scale,
     * alpha, tint and stroke width while the new one runs.
     */
    public final void cancelAnimators(){
        if (downAnimator!=null && downAnimator.isRunning()){
            downAnimator.cancel();
        }
        if (upAnimator!=null && upAnimator.isRunning()){
            upAnimator.cancel();
        }
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        //触摸动画 不可用时 不触发
        if (!isEnabled()||!animEnable||(animType&0x000F)==0) {
            return super.dispatchTouchEvent(event);
        }
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:{
                //休要跳跃动画了~
                cancelAnimators();
                AnimatorSet set = new AnimatorSet();
                // All five animators are built every time, but only those whose flag passes below
                // are added; the rest keep their listeners and never start.
                ValueAnimator startSValueAnimator = ValueAnimator.ofArgb(DEFAULT_SHADOW_COLOR, shadowColorEnd);//阴影动画
                ValueAnimator startStrokeWidthValueAnimator = ValueAnimator.ofFloat(strokeWidth, strokeEndWidth);//描边宽度
                //缩放
                final ValueAnimator startScaleXAnimator = ObjectAnimator.ofFloat(this, "scaleX",1, pressScaleX);
                final ValueAnimator startScaleYAnimator = ObjectAnimator.ofFloat(this, "scaleY",1, pressScaleY);
                //透明度
                final ValueAnimator startAlphaYAnimator = ObjectAnimator.ofFloat(this, "alpha",1, pressAlpha);
                // Each playTogether call adds its animator to start with the set, so the chosen
                // ones run in parallel.
                if((animType&ANIM_SCALE)!=0){
                    set.playTogether(startScaleXAnimator);
                    set.playTogether(startScaleYAnimator);
                }
                //透明度
                if((animType&ANIM_ALPHA)!=0){
                    set.playTogether(startAlphaYAnimator);
                }
                //阴影动画
                if((animType&ANIM_SHADOW)!=0){
                    set.playTogether(startSValueAnimator);
                }
                //是否开启描边动画
                if((animType&ANIM_STROKE)!=0 && strokeEnabled && strokeAnimEnabled){
                    set.playTogether(startStrokeWidthValueAnimator);
                }
                // The set's duration and interpolator override those of every child animator.
                set.setDuration(durationDown);
                set.setInterpolator(interpolatorDown);
                //阴影颜色变化
                startSValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // ofArgb produces a packed ARGB Integer.
                        Integer value = (Integer) animation.getAnimatedValue();
                        shadowColor = value.intValue();
                        updateShadowTint(shadowColor);
                    }

                });
                //描边宽度
                startStrokeWidthValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Float value = (Float) animation.getAnimatedValue();
                        currentStrokeWidth = value.floatValue();
                        // Forces onDraw to repaint the stroke at the new width.
                        invalidate();
                    }

                });
                //缩放
                startScaleXAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        Float object = (Float) valueAnimator.getAnimatedValue();
                        currentScaleX = object.floatValue();
                    }
                });
                startScaleYAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        Float object = (Float) valueAnimator.getAnimatedValue();
                        currentScaleY = object.floatValue();
                    }
                });
                //透明度
                startAlphaYAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        Float object = (Float) valueAnimator.getAnimatedValue();
                        currentAlpha = object.floatValue();
                    }
                });
                downAnimator = set;
                set.start();
                break;
            }
            case MotionEvent.ACTION_CANCEL://这个为失败
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP:{//这个为成功
                if(downAnimator!=null){
                    // Read before cancelAnimators, so it captures how far the press set had
                    // played.
                    lastAnimTime = downAnimator.getCurrentPlayTime();//取出上一次动画实际播放的时长
                }else{
                    lastAnimTime = 0;
                }
                cancelAnimators();
                AnimatorSet set = new AnimatorSet();
                // Every release animator starts from the last recorded value, not the resting one,
                // so the view reverses from where the press stopped instead of snapping.
                ValueAnimator valueAnimator = ValueAnimator.ofArgb(shadowColor, DEFAULT_SHADOW_COLOR);//阴影还原
                ValueAnimator invalidateValueAnimator = ValueAnimator.ofFloat(currentStrokeWidth, strokeWidth);//描边还原

                //缩放动画
                final ValueAnimator endScaleXAnimator = ObjectAnimator.ofFloat(this, "scaleX",currentScaleX, 1f);
                final ValueAnimator endScaleYAnimator = ObjectAnimator.ofFloat(this, "scaleY",currentScaleY, 1f);
                //透明度
                final ValueAnimator endAlphaYAnimator = ObjectAnimator.ofFloat(this, "alpha",currentAlpha, 1f);


                if((animType&ANIM_SCALE)!=0){
                    set.playTogether(endScaleXAnimator);
                    set.playTogether(endScaleYAnimator);
                }
                //透明度
                if((animType&ANIM_ALPHA)!=0){
                    set.playTogether(endAlphaYAnimator);
                }
                //阴影
                if((animType&ANIM_SHADOW)!=0){
                    set.playTogether(valueAnimator);
                }
                //描边
                if((animType&ANIM_STROKE)!=0 && strokeEnabled && strokeAnimEnabled){
                    set.playTogether(invalidateValueAnimator);
                }
                // For example, lastAnimTime 120 gives a 120 ms release; 0 falls back to
                // durationUp.
                if(lastAnimTime>0){
                    set.setDuration(lastAnimTime);
                }else{
                    set.setDuration(durationUp);
                }
                set.setInterpolator(interpolatorUp);
                //颜色监听
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Integer value = (Integer) animation.getAnimatedValue();
                        shadowColor = value.intValue();
                        updateShadowTint(shadowColor);
                    }

                });
                //描边宽度还原
                invalidateValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Float value = (Float) animation.getAnimatedValue();
                        currentStrokeWidth = value.floatValue();
                        invalidate();
                    }

                });
                upAnimator = set;
                set.start();
                break;
            }
        }
        // Both paths end here, so children and click handling still get every event whether or not
        // an animation ran.
        return super.dispatchTouchEvent(event);

    }
    //设置颜色
    public void updateShadowTint(int curShadowTint){
        setBackgroundTintList(ColorStateList.valueOf(curShadowTint));
        setBackgroundTintMode(PorterDuff.Mode.MULTIPLY);
    }
    /**
     * In a ViewGroup this runs after the background and before children are drawn, so children
     * paint over the stroke.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(strokeEnabled){
            if (strokePaint == null) {
                strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            }
            strokePaint.setStyle(Paint.Style.STROKE);
            int strokeColor = this.strokeColor;
            if(isEnabled()){//启用状态下
                strokePaint.setColor(strokeColor);
            }else{
                //不可用时透明度降为30%
                int alpha = (int) (Color.alpha(strokeColor) * 0.3F);
                // 16777215 is 0xFFFFFF, which keeps the RGB bits and drops the old alpha.
                int rgb = 16777215 & strokeColor;
                strokeColor = alpha << 24 | rgb;
                strokePaint.setColor(strokeColor);
            }
            strokePaint.setStrokeWidth(currentStrokeWidth);
            // The integer division rounds down, so a 7 px stroke insets 3 px; using the resting
            // width keeps the rectangle fixed while currentStrokeWidth animates.
            float inset = strokeWidth/2;//让线头进行内缩，防止视图内容的异常
            canvas.drawRoundRect(inset, inset, getWidth() - inset, getHeight() - inset, cornerRadius, cornerRadius, strokePaint);
        }
    }


}
