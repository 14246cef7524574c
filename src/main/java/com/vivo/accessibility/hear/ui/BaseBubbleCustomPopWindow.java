/*
 * Wraps a PopupWindow whose size is fixed when it is built. Any width or height not set to a
 * positive value makes the content measure itself unconstrained, and the measured size is used.
 * The cached width and height mirror the window's size, so callers can compute an offset before
 * showing it. The window has a transparent background.
 */
package com.vivo.accessibility.hear.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A PopupWindow made by {@link PopupWindowBuilder} around a content view: the bubble menus and
 * guide layers. Without an explicit size the popup takes the measured size of its content, so
 * getWidth()/getHeight() can place it before it shows.
 */
public class BaseBubbleCustomPopWindow {
    public final PopupWindow popupWindow;
    public int width;
    public int height;

    public BaseBubbleCustomPopWindow(PopupWindowBuilder builder) {
        View view = builder.view;
        // WRAP_CONTENT and MATCH_PARENT are negative and 0 is not positive, so all three make the
        // content measure itself.
        if (builder.width <= 0 || builder.height <= 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        }
        // Example: with the default builder and content measuring 300x120 px, the popup is
        // 300x120. With size(400, 0), width is 400 and height is the measured 120.
        width = builder.width > 0 ? builder.width : view.getMeasuredWidth();
        height = builder.height > 0 ? builder.height : view.getMeasuredHeight();
        popupWindow = new PopupWindow(view, width, height);
        popupWindow.setFocusable(builder.focusable);
        popupWindow.setOutsideTouchable(builder.outsideTouchable);
        // A transparent drawable gives the window a background without painting over the content's
        // own.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dissmiss() {
        popupWindow.dismiss();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Updates the cached value and the window together, so getWidth keeps matching the real size.
     */
    public void setWidth(int width) {
        this.width = width;
        popupWindow.setWidth(width);
    }

    public void setHeight(int height) {
        this.height = height;
        popupWindow.setHeight(height);
    }

    public void showAsDropDown(View anchor) {
        popupWindow.showAsDropDown(anchor);
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
    }

    public static class PopupWindowBuilder {
        public final Context context;
        public View view;
        /**
         * The defaults make the content measure itself, and the popup takes focus and accepts
         * outside touches.
         */
        public int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        public int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        public boolean focusable = true;
        public boolean outsideTouchable = true;

        public PopupWindowBuilder(Context context) {
            this.context = context;
        }

        public PopupWindowBuilder setView(View view) {
            this.view = view;
            return this;
        }

        public PopupWindowBuilder size(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public PopupWindowBuilder setFocusable(boolean focusable) {
            this.focusable = focusable;
            return this;
        }

        public PopupWindowBuilder setOutsideTouchable(boolean touchable) {
            this.outsideTouchable = touchable;
            return this;
        }

        public BaseBubbleCustomPopWindow create() {
            return new BaseBubbleCustomPopWindow(this);
        }
    }
}
