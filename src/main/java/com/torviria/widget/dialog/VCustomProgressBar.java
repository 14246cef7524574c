/*
 * Builds a VProgressBar in the chosen style and forwards the repeat and colour calls to it,
 * skipping them when no bar was built.
 */
package com.torviria.widget.dialog;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import com.torviria.widget.components.progress.VProgressBar;

class VCustomProgressBar extends CustomProgressBar {

    /**
     * This initializer runs after the base constructor has already called createView. It reassigns
     * progressBar from mView, the same object createView returned, and for an unknown style both
     * stay null.
     */
    public VProgressBar progressBar = (VProgressBar) mView;

    public VCustomProgressBar(Context context, int style) {
        super(context, style);
    }

    @Override
    public final View createView(Context context, int style) {
        switch (style) {
            case Loading_Style:
                progressBar = new VProgressBar(context);
                break;
            case Horizontal_Style:
                TypedValue value = new TypedValue();
                // The base constructor set mContext before calling createView, so it equals
                // context here.
                mContext.getTheme().resolveAttribute(android.R.attr.progressBarStyleHorizontal, value, true);
                // A theme without a horizontal progress style gives resourceId 0, so no bar is
                // built and the view is null.
                if (value.resourceId != 0) {
                    progressBar = new VProgressBar(context, null, 0, value.resourceId);
                    // The horizontal bar starts empty.
                    progressBar.setProgress(0);
                }
                break;
            default:
                break;
        }
        return progressBar;
    }

    @Override
    public void openRepeat(Context context, int mImgPointRes) {
        if (progressBar != null) {
            progressBar.openRepeat(context, mImgPointRes);
        }
    }

    @Override
    public void closeRepeat() {
        if (progressBar != null) {
            progressBar.closeRepeat();
        }
    }

    @Override
    public void enableFollowSystemColor(boolean enable) {
        if (progressBar != null) {
            progressBar.enableFollowSystemColor(enable);
        }
    }

    @Override
    public void setLoaingColor(int loadingColor, int pointColor) {
        if (progressBar != null) {
            progressBar.setLoaingColor(loadingColor, pointColor);
        }
    }

    @Override
    public void setProgressDrawableAlternative() {
        if (progressBar != null) {
            progressBar.setProgressDrawableAlternative();
        }
    }
}
