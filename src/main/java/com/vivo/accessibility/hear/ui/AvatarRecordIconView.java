/*
 * Stacks an icon over an animated surface and swaps between them with animations as the record
 * state changes. A tap, meaning a touch lifted within the touch slop of where it went down, calls
 * the listener. setRecordState then plays one of two animations. Entering state 3 fades and
 * shrinks the icon while fading in and growing the surface's draw rect. Leaving state 3 does the
 * reverse and pauses the surface animation at the end. The surface callback is attached only while
 * the view is visible, and onFinishInflate must have found both children before touches,
 * visibility changes or state changes arrive.
 */
package com.vivo.accessibility.hear.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vivo.accessibility.hear.R;
import com.vivo.accessibility.hear.ui.surface.AvatarSurfaceRender;
import com.vivo.accessibility.hear.ui.surface.SurfaceAnimView;
import com.vivo.accessibility.lib.util.Logit;

public class AvatarRecordIconView extends FrameLayout {

    private final String TAG = "AvatarRecordIconView";

    public ImageView hearButton;

    public SurfaceAnimView surfaceView;

    public AvatarSurfaceRender surfaceRender;

    public OnRecordViewListener recordViewListener;

    /**
     * Built in onFinishInflate and handed to the surface view only while this view is visible.
     */
    public SurfaceHolder.Callback surfaceCallback = null;

    // 1: initial state, 3: recording
    public int recordState = 1;

    /**
     * The largest distance in pixels a finger may move between down and up and still count as a
     * tap.
     */
    public long touchSlop;
    public float downX, downY;

    public interface OnRecordViewListener {
        boolean onStateChanged();
    }

    public AvatarRecordIconView(Context context) {
        this(context, null);
    }

    public AvatarRecordIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AvatarRecordIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFocusable(true);
        setClickable(true);
        setFocusableInTouchMode(true);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        hearButton = findViewById(R.id.hear_btn);
        surfaceView = findViewById(R.id.record_surface_view);
        surfaceCallback =  new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // When the surface is recreated during recording, its animation is resumed so
                // drawing continues; in other states it stays paused.
                if (recordState == 3) {
                    surfaceView.resumeAnimation();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }
        };
        // The cast requires the surface view's renderer to be an AvatarSurfaceRender; any other
        // type throws ClassCastException here.
        surfaceRender = (AvatarSurfaceRender) surfaceView.getSurfaceRender();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP){
            float upX = event.getX();
            float upY = event.getY();
            // For example, with a slop of 24 px a 10 px move still counts as a tap and a 30 px
            // move does not. The listener's return value is ignored, and the event still goes to
            // super so normal click handling runs.
            boolean isMoved = (Math.abs(downX - upX) > touchSlop) || (Math.abs(downY - upY) > touchSlop);
            if (!isMoved) {
                if (recordViewListener != null) {
                    recordViewListener.onStateChanged();
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if(visibility == VISIBLE) {
            // Detaching the callback while hidden keeps surfaceCreated from resuming the animation
            // for a view that cannot be seen.
            surfaceView.setCallBack(surfaceCallback);
        } else {
            surfaceView.setCallBack(null);
        }
    }

    /**
     * Stores the new state even when no animation plays. isForce replays the start animation on an
     * unchanged state if the view is visible; when hidden, a forced call from state 3 plays the
     * reverse animation instead.
     */
    public void setRecordState(final int state, boolean isForce) {
        Logit.d(TAG, "setRecordState: state=" + state + ", last=" + recordState + ", visible: " + getVisibility() + ", isForce: " + isForce);
        if (state != recordState || isForce) {
            final int mLast = recordState;
            // the start animation plays only while visible, when forced or when entering state 3;
            // otherwise leaving state 3 plays the reverse animation
            if ((isForce || mLast != 3 && state == 3)
                    && this.getVisibility() == VISIBLE) {
                Logit.d(TAG, "startRecordAnim!!!");
                // The four animators run together: icon alpha goes 1 to 0 over 250 ms, icon scale
                // 1 to 0.5 over 333 ms, surface alpha 0 to 1 over 250 ms, and the draw rect 0.8 to
                // 1.0 over 416 ms.
                ValueAnimator alphaIconAnim = ValueAnimator.ofFloat(1.0f, 0.0f);
                alphaIconAnim.setDuration(250);
                alphaIconAnim.setInterpolator(new PathInterpolator(0.37f, 0.03f, 0.01f, 1f));
                alphaIconAnim.addUpdateListener(animation -> {
                    float value = (float) animation.getAnimatedValue();
                    hearButton.setAlpha(value);
                });
                ValueAnimator scaleIconAnim = ValueAnimator.ofFloat(1.0f, 0.5f);
                scaleIconAnim.setDuration(333);
                scaleIconAnim.setInterpolator(new PathInterpolator(0.37f, 0.03f, 0.01f, 1f));
                scaleIconAnim.addUpdateListener(animation -> {
                    float value = (float) animation.getAnimatedValue();
                    hearButton.setScaleX(value);
                    hearButton.setScaleY(value);
                });
                ValueAnimator alphaSurfaceAnim = ValueAnimator.ofFloat(0.0f, 1.0f);
                alphaSurfaceAnim.setDuration(250);
                alphaSurfaceAnim.setInterpolator(new PathInterpolator(0.37f, 0.11f, 0.01f, 1f));
                alphaSurfaceAnim.addUpdateListener(animation -> {
                    float value = (float) animation.getAnimatedValue();
                    // The fraction is mapped onto 0 to 225 and rounded; for example 0.5 gives
                    // Math.round(112.5) = 113.
                    surfaceRender.setAlpha(Math.round(value * 225));
                });
                ValueAnimator scaleSurfaceAnim = ValueAnimator.ofFloat(0.8f, 1.0f);
                scaleSurfaceAnim.setDuration(416);
                scaleSurfaceAnim.setInterpolator(new PathInterpolator(0.37f, 0.11f, 0.01f, 1f));
                scaleSurfaceAnim.addUpdateListener(animation -> {
                    float value = (float) animation.getAnimatedValue();
                    surfaceRender.setDrawRect(getScaledDrawRect(value));
                });
                // Setting alpha 0 and the 80% rect before resuming makes the first frame drawn
                // match the animators' starting values.
                surfaceRender.setAlpha(0);
                surfaceRender.setDrawRect(getScaledDrawRect(0.8f));
                surfaceView.resumeAnimation();
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(alphaIconAnim, scaleIconAnim, alphaSurfaceAnim, scaleSurfaceAnim);
                animatorSet.start();
            } else if (mLast == 3) {
                // This mirrors the start animation: the icon fades in and grows from 0.8 while the
                // surface fades out and its rect shrinks to half.
                ValueAnimator alphaIconAnim = ValueAnimator.ofFloat(0.0f, 1.0f);
                alphaIconAnim.setDuration(250);
                alphaIconAnim.setInterpolator(new PathInterpolator(0.37f, 0.11f, 0.01f, 1f));
                alphaIconAnim.addUpdateListener(animation -> {
                    float value = (float) animation.getAnimatedValue();
                    hearButton.setAlpha(value);
                });
                ValueAnimator scaleIconAnim = ValueAnimator.ofFloat(0.8f, 1.0f);
                scaleIconAnim.setDuration(416);
                scaleIconAnim.setInterpolator(new PathInterpolator(0.37f, 0.11f, 0.01f, 1f));
                scaleIconAnim.addUpdateListener(animation -> {
                    float value2 = (float) animation.getAnimatedValue();
                    hearButton.setScaleX(value2);
                    hearButton.setScaleY(value2);
                });
                ValueAnimator alphaSurfaceAnim = ValueAnimator.ofFloat(1.0f, 0.0f);
                alphaSurfaceAnim.setDuration(250);
                alphaSurfaceAnim.setInterpolator(new PathInterpolator(0.37f, 0.03f, 0.01f, 1f));
                alphaSurfaceAnim.addUpdateListener(animation -> {
                    float value = (float) animation.getAnimatedValue();
                    surfaceRender.setAlpha(Math.round(value * 225));
                });
                ValueAnimator scaleSurfaceAnim = ValueAnimator.ofFloat(1.0f, 0.5f);
                scaleSurfaceAnim.setDuration(333);
                scaleSurfaceAnim.setInterpolator(new PathInterpolator(0.37f, 0.03f, 0.01f, 1f));
                scaleSurfaceAnim.addUpdateListener(animation -> {
                    float value = (float) animation.getAnimatedValue();
                    surfaceRender.setDrawRect(getScaledDrawRect(value));
                });
                // The surface alpha reaches 0 at 250 ms, before this 333 ms animator ends, so the
                // animation is paused only after the surface has faded out.
                scaleSurfaceAnim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        surfaceView.pauseAnimation();
                    }
                });
                AnimatorSet animatorSet2 = new AnimatorSet();
                animatorSet2.playTogether(alphaIconAnim, scaleIconAnim, alphaSurfaceAnim, scaleSurfaceAnim);
                animatorSet2.start();
            }
            // The state changes right after the animators start; their listeners read only the
            // views, not recordState.
            recordState = state;
        }
    }

    public void setRecordViewListener(OnRecordViewListener recordViewListener) {
        this.recordViewListener = recordViewListener;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Keeps the surface's visibility in step with this view; surfaceView must already be
        // inflated when this runs.
        surfaceView.setVisibility(visibility);
    }

    /**
     * One Rect reused by every call to getScaledDrawRect, so a caller that keeps it sees it change
     * on the next call.
     */
    public Rect drawRect;

    /**
     * Centres a rect scaled from the measured size; a scale of 0 or less, or above 1, becomes 1.
     * For example, 200x100 at 0.8 gives 160x80 and the rect (20, 10, 180, 90).
     */
    public final Rect getScaledDrawRect(float scale) {
        if (scale <= 0 || scale > 1) {
            scale = 1;
        }
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        int scaledWidth = Math.round(measuredWidth * scale);
        int scaledHeight = Math.round(measuredHeight * scale);
        int left = (measuredWidth - scaledWidth) / 2;
        int top = (measuredHeight - scaledHeight) / 2;
        int right = (measuredWidth + scaledWidth) / 2;
        int bottom = (measuredHeight + scaledHeight) / 2;
        if (drawRect == null) {
            drawRect = new Rect();
        }
        drawRect.set(left, top, right, bottom);
        return drawRect;
    }
}
