/*
 * An ImageView for popup list icons that is inflated from XML. setImageTintListTorviRia passes the
 * tint straight to setImageTintList with no other work.
 */
package com.torviria.widget.popup;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 弹出列表项中的图标
 */
public class VListPopupWindowImageView extends ImageView {

    public VListPopupWindowImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageTintListTorviRia(ColorStateList tint) {
        setImageTintList(tint);
    }
}
