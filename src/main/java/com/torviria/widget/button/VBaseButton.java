/*
 * TextView subclass whose two-argument setTextColor overloads ignore the animate flag and always
 * set the color at once through TextView.
 */
package com.torviria.widget.button;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 按钮文字；第二个参数为 false 时直接设置颜色，不经过颜色动画
 */
public class VBaseButton extends TextView {

    public VBaseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextColor(int color, boolean animate) {
        super.setTextColor(color);
    }

    public void setTextColor(ColorStateList colors, boolean animate) {
        super.setTextColor(colors);
    }
}
