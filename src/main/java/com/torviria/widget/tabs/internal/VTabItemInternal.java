/*
 * A View whose constructor reads text, icon and layout attributes from XML into final fields. It
 * draws nothing of its own.
 */
package com.torviria.widget.tabs.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * 在 xml 中声明 tab 的占位控件，只携带文字、图标与自定义布局
 */
public class VTabItemInternal extends View {
    public final CharSequence text;
    public final Drawable icon;
    public final int customLayout;

    public VTabItemInternal(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each getter's index is the attribute's position in this array (icon 0, layout 1, text
        // 2), not the order in which the fields are read.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.icon, android.R.attr.layout, android.R.attr.text});
        text = a.getText(2);
        icon = a.getDrawable(0);
        // 0 when no layout attribute is given.
        customLayout = a.getResourceId(1, 0);
        // Called after every read, because the TypedArray must not be used after recycle.
        a.recycle();
    }
}
