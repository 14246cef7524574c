/*
 * LinearLayout button that hands its styling, background drawing, text, icon and press animation
 * to a ButtonHelper. The constructors give the helper the view and then the style attributes.
 * onTouchEvent keeps isDown in step with presses and starts the helper's animations, and onDraw
 * passes isDown on so the background matches the press state. setEnabled forwards the new state to
 * the helper as well.
 */
package com.torviria.widget.button;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 按钮：圆角填充/描边背景、标题（vbutton_title）与可选图标（vbutton_icon）、按压动效。
 * 样式与绘制由 {@link ButtonHelper} 完成。
 */
public class VButton extends LinearLayout {
    /**
     * Holds all styling state; every drawing and animation call on this view goes through it.
     */
    public final ButtonHelper buttonHelper = new ButtonHelper();
    /**
     * Set on press and cleared on release or cancel; onDraw passes it to the helper.
     */
    public boolean isDown = false;

    public VButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VButton(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.VButton);
    }

    public VButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // The helper receives the view before it reads the attributes that style it.
        buttonHelper.initButtonView(this);
        buttonHelper.initButtonAttr(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The helper paints first, so the content drawn by super sits on top of the background.
        buttonHelper.onDrawHelper(canvas, getWidth(), getHeight(), isDown);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or non-clickable button skips the press animation, but the event still
        // reaches super.
        if (isEnabled() && isClickable()) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    isDown = true;
                    buttonHelper.animateDown();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The guard pairs each release animation with an earlier press, so a stray UP
                    // or CANCEL does not replay it.
                    if (isDown) {
                        isDown = false;
                        buttonHelper.animateUp();
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        buttonHelper.setEnabled(enabled);
    }

    public void setText(CharSequence text) {
        buttonHelper.setText(text);
    }

    public void setIcon(Drawable drawable) {
        buttonHelper.setIcon(drawable);
    }
}
