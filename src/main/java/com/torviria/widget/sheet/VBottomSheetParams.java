/*
 * Plain holder for bottom sheet settings, read and written directly through public fields; unlike
 * the dialog variant, its buttons take View.OnClickListener and it adds a footer view, but it has
 * no split or transparency fields.
 */
package com.torviria.widget.sheet;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

public class VBottomSheetParams {
    public CharSequence mDescription;
    public View mFooterView;
    public Drawable mIcon;
    public Drawable mMainButtonIcon;
    public View.OnClickListener mMainButtonListener;
    public Drawable mSecondaryButtonIcon;
    public View.OnClickListener mSecondaryButtonListener;
    public View mSubTitleLayout;
    public CharSequence mTitle;
    public int mIconId = 0;
    public int mMainButtonIconId = 0;
    public int mSecondaryButtonIconId = 0;
    public View mTitleLayout = null;
    public int titleLayoutGravity = 0;
    public ViewGroup.LayoutParams mContentViewParams = null;
    public View mContentView = null;
}
