/*
 * Base for a progress view built once in the constructor by the overridable createView. The base
 * returns a plain ProgressBar, ignores style, and its styling methods do nothing.
 * createProgressBar always returns VCustomProgressBar.
 */
package com.torviria.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

class CustomProgressBar {

    /**
     * Style codes passed to createView. VCustomProgressBar maps Loading_Style to a default
     * VProgressBar and Horizontal_Style to one using the theme's horizontal progress style.
     */
    public static final int Loading_Style = 0x0;
    public static final int Horizontal_Style = 0x1;

    public Context mContext;
    public View mView;

    public static CustomProgressBar createProgressBar(Context context, int style) {
        return new VCustomProgressBar(context, style);
    }

    public CustomProgressBar(Context context, int style) {
        mContext = context;
        // mContext is assigned first because createView runs here and subclasses read it.
        mView = createView(mContext, style);
    }

    public View createView(Context context, int style) {
        return new ProgressBar(context);
    }

    public void openRepeat(Context context, int mImgPointRes) {

    }

    public void closeRepeat() {

    }

    public void enableFollowSystemColor(boolean enable) {
    }

    public void setLoaingColor(int loadingColor, int pointColor) {

    }

    public void setProgressDrawableAlternative() {
    }

    public View getView() {
        return mView;
    }
}
