/*
 * Composite button that inflates its own layout and exposes the inner ImageView so callers can set
 * an icon on it. Each constructor stores the context before calling initView, because initView
 * inflates with it. After that, background setters go to the icon, and accessibility services are
 * told the view is a Button.
 */
package com.torviria.widget.sheet;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VViewUtils;

public class VHotspotButton extends RelativeLayout {
    public ImageView buttonIcon;
    public final Context context;

    public final void initView() {
        // Inflating with this view as root attaches the layout to it and returns this view, so the
        // click animation listener below is set on the whole button, not only the icon.
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.torviria_sheet_hotspot_button_rom14_0, this);
        this.buttonIcon = (ImageView) inflate.findViewById(R.id.button_icon);
        VViewUtils.setClickAnimByTouchListener(inflate);
        VReflectionUtils.setNightMode(this.buttonIcon, 0);
    }

    public ImageView getButtonIcon() {
        return this.buttonIcon;
    }

    /**
     * Reports the Button class name so accessibility services announce it as a button even though
     * it is a RelativeLayout.
     */
    @Override // android.view.View
    public void onInitializeAccessibilityNodeInfo(@NonNull AccessibilityNodeInfo accessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(accessibilityNodeInfo);
        accessibilityNodeInfo.setClassName(Button.class.getName());
    }

    /**
     * Once the icon exists, background setters are forwarded to it; a background applied by the
     * super constructor before initView runs stays on the container.
     */
    @Override // android.view.View
    public void setBackground(Drawable drawable) {
        if (this.buttonIcon == null) {
            super.setBackground(drawable);
            return;
        }
        this.buttonIcon.setBackground(drawable);
    }

    @Override // android.view.View
    public void setBackgroundDrawable(Drawable drawable) {
        if (this.buttonIcon == null) {
            super.setBackgroundDrawable(drawable);
            return;
        }
        this.buttonIcon.setBackgroundDrawable(drawable);
    }

    /**
     * Unlike the two setters above, this one has no container branch and goes straight to the
     * icon.
     */
    @Override // android.view.View
    public void setBackgroundResource(int i) {
        this.buttonIcon.setBackgroundResource(i);
    }

    public VHotspotButton(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public VHotspotButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        initView();
    }

    public VHotspotButton(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.context = context;
        initView();
    }

    public VHotspotButton(Context context, AttributeSet attributeSet, int i, int i2) {
        super(context, attributeSet, i, i2);
        this.context = context;
        initView();
    }
}
