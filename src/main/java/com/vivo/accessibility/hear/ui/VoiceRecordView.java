/*
 * A FrameLayout that shows a record-state icon over a SurfaceAnimView and reports taps to a
 * listener. onFinishInflate finds both children and builds a surface callback that resumes the
 * surface animation when a surface is created while recordState is 3. onVisibilityChanged attaches
 * that callback only while the view is visible. onTouchEvent reports a touch that ends within
 * touch slop of its down point. When setRecordState enters or leaves state 3, it fades and shrinks
 * the icon out, swaps its drawable, fades it back in, and then pauses or resumes the surface
 * animation. setVisibility and onVisibilityChanged dereference surfaceView, so they rely on
 * onFinishInflate having found it.
 */
package com.vivo.accessibility.hear.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vivo.accessibility.hear.R;
import com.vivo.accessibility.hear.ui.surface.SurfaceAnimView;
import com.vivo.accessibility.lib.util.Logit;

public class VoiceRecordView extends FrameLayout {

    /**
     * Receives tap notifications from onTouchEvent; while it is null, taps are not reported.
     */
    public OnRecordViewListener listener;
    public ImageView stateImage;
    public SurfaceAnimView surfaceView;
    // 3 is the listening state, in which the surface animation runs
    public int recordState = 1;
    /**
     * Platform touch-slop distance in pixels, scaled for the display; a release that moves further
     * than this on either axis is treated as a drag, not a tap.
     */
    public long touchSlop;
    /**
     * Position of the last ACTION_DOWN, kept so that ACTION_UP can measure how far the finger
     * moved.
     */
    public float downX;
    public float downY;
    /**
     * Built in onFinishInflate; onVisibilityChanged passes it to surfaceView only while this view
     * is visible.
     */
    public SurfaceHolder.Callback surfaceCallback = null;

    public interface OnRecordViewListener{
        /**
         * Called once per tap; onTouchEvent discards the returned value.
         */
        boolean onStateChanged();
    }

    public VoiceRecordView(Context context) {
        this(context, null);
    }

    public VoiceRecordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceRecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Clickable makes super.onTouchEvent consume ACTION_DOWN, which lets the later ACTION_UP
        // reach onTouchEvent; focusable in touch mode lets the view take focus from touch as well.
        setFocusable(true);
        setClickable(true);
        setFocusableInTouchMode(true);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // While visible, the callback is attached so that a newly created surface can resume the
        // animation; otherwise it is detached and surface events are ignored.
        if(visibility == VISIBLE){
            surfaceView.setCallBack(surfaceCallback);
        }else{
            surfaceView.setCallBack(null);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        stateImage = findViewById(R.id.record_state_img);
        surfaceView = findViewById(R.id.record_surface_view);
        surfaceCallback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                // The animation is resumed only in state 3, for example when the surface is
                // recreated while listening.
                if(recordState == 3){
                    surfaceView.resumeAnimation();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

            }
        };
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            downX = event.getX();
            downY = event.getY();
        }else if(event.getAction() == MotionEvent.ACTION_UP){
            float moveX = event.getX();
            float moveY = event.getY();
            // Example: with a slop of 24, a release 30 px right of the down point is a drag and
            // nothing is reported; a release 10 px right and 5 px down is a tap.
            boolean intercept = Math.abs(downX - moveX) > touchSlop || Math.abs(downY - moveY) > touchSlop;
            if(!intercept && listener != null){
                listener.onStateChanged();
            }
        }
        // Always delegates to super so that the standard click handling and performClick still
        // run.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setRecordState(int state){
        Logit.d("VoiceRecordView", "setRecordState: state=" + state + ", last=" + recordState);
        // Calling it again with the current state does nothing, so a running transition is not
        // restarted.
        if(state != recordState){
            boolean isStartAnim = false;
            if(recordState != 3 && state == 3){
                isStartAnim = true;
            }
            boolean isStopAnim = false;
            // Leaving state 3 for any other state stops the animation; a move between two states
            // other than 3 runs no transition at all.
            if (recordState == 3){
                isStopAnim = true;
            }
            // The state is stored before the animators run, so a surfaceCreated callback during
            // the transition already sees the new value.
            recordState = state;
            if(isStopAnim || isStartAnim){
                ValueAnimator animator1 = ObjectAnimator.ofFloat(1f, 0f);
                animator1.setDuration(100);
                animator1.addUpdateListener(animation -> {
                    float alpha = (Float) animation.getAnimatedValue();
                    stateImage.setAlpha(alpha);
                    // Scale follows alpha linearly, from 1 at alpha 1 down to 0.3 at alpha 0; for
                    // example, alpha 0.5 gives 0.65.
                    float scale = 0.7f * alpha + 0.3f;
                    stateImage.setScaleX(scale);
                    stateImage.setScaleY(scale);
                });
                // Captured for the listener below; true means the icon ends on the idle drawable
                // and the surface animation pauses.
                final boolean finalIsStopAnim = isStopAnim;
                ValueAnimator animator2 = ObjectAnimator.ofFloat(0f, 1f);
                animator2.setDuration(100);
                animator2.addUpdateListener(animation -> {
                    float alpha = (Float) animation.getAnimatedValue();
                    stateImage.setAlpha(alpha);
                    float scale = 0.7f * alpha + 0.3f;
                    stateImage.setScaleX(scale);
                    stateImage.setScaleY(scale);
                });
                animator2.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // The drawable is swapped at the start of the fade-in, when animator1 has
                        // left the icon fully transparent.
                        stateImage.setImageResource(finalIsStopAnim ? R.drawable.hear_ic_record_state_idle : R.drawable.hear_ic_record_state_listen);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if(finalIsStopAnim){
                            surfaceView.pauseAnimation();
                        }else{
                            surfaceView.resumeAnimation();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        if(finalIsStopAnim){
                            surfaceView.pauseAnimation();
                        }else{
                            surfaceView.resumeAnimation();
                        }
                    }
                });
                AnimatorSet set = new AnimatorSet();
                // The fade-out runs for 100 ms and then the fade-in for 100 ms, about 200 ms in
                // all.
                set.playSequentially(animator1, animator2);
                set.start();
            }
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // The surface view's visibility is mirrored directly, in addition to what it inherits from
        // this parent.
        surfaceView.setVisibility(visibility);
    }

    public void setRecordViewListener(OnRecordViewListener listener){
        this.listener = listener;
    }
}
