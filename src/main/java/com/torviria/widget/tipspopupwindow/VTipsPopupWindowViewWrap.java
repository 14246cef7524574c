/*
 * Holds the views of one tips popup (text, icon, close icon, two buttons and their row) and an int
 * widthUsed, with a plain getter and setter for each and no logic of its own, so callers fill it
 * after inflating and read the views back through it.
 */
package com.torviria.widget.tipspopupwindow;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class VTipsPopupWindowViewWrap {
    public TextView textTv;
    // 图标
    public ImageView iconImage;
    // 辅助按钮
    public TextView secondaryButtonTv;
    // 主按钮
    public TextView mainButtonTv;
    // 按钮Layout
    public LinearLayout buttonLayout;
    // 关闭图标
    public ImageView closeImage;

    /**
     * Only stored and returned here; this class does not compute or check it.
     */
    public int widthUsed;

    public LinearLayout getButtonLayout() {
        return buttonLayout;
    }

    public ImageView getCloseImage() {
        return closeImage;
    }

    public ImageView getIconImage() {
        return iconImage;
    }

    public TextView getMainButtonTv() {
        return mainButtonTv;
    }

    public TextView getSecondaryButtonTv() {
        return secondaryButtonTv;
    }

    public TextView getTextTv() {
        return textTv;
    }

    public int getWidthUsed() {
        return widthUsed;
    }

    public void setButtonLayout(LinearLayout buttonLayout) {
        this.buttonLayout = buttonLayout;
    }

    public void setCloseImage(ImageView closeImage) {
        this.closeImage = closeImage;
    }

    public void setIconImage(ImageView iconImage) {
        this.iconImage = iconImage;
    }

    public void setMainButtonTv(TextView mainButtonTv) {
        this.mainButtonTv = mainButtonTv;
    }

    public void setSecondaryButtonTv(TextView secondaryButtonTv) {
        this.secondaryButtonTv = secondaryButtonTv;
    }

    public void setTextTv(TextView textTv) {
        this.textTv = textTv;
    }

    public void setWidthUsed(int widthUsed) {
        this.widthUsed = widthUsed;
    }
}
