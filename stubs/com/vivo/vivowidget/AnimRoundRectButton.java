/*
 * Stand-in for the device maker's widget com.vivo.vivowidget.AnimRoundRectButton, absent here: a
 * plain button on a rounded rectangle outlined in the colour set by setBgLineColor, that shrinks a
 * little while pressed.
 */
package com.vivo.vivowidget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

public class AnimRoundRectButton extends Button {

    private final GradientDrawable mBackground = new GradientDrawable();

    public AnimRoundRectButton(Context context) {
        this(context, null);
    }

    public AnimRoundRectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mBackground.setCornerRadius(24 * density);
        mBackground.setColor(Color.TRANSPARENT);
        mBackground.setStroke(Math.round(density), getCurrentTextColor());
        setBackground(mBackground);
        setAllCaps(false);
    }

    public void setBgLineColor(int color) {
        mBackground.setStroke(Math.round(getResources().getDisplayMetrics().density), color);
        invalidate();
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        animate().scaleX(pressed ? 0.95f : 1f).scaleY(pressed ? 0.95f : 1f).setDuration(150).start();
    }
}
