/*
 * Holds the settings of a bottom sheet dialog in public mutable fields with no logic of its own:
 * content view and its layout params, title, description, icon, two buttons with icons and
 * VBottomSheetInterface listeners, plus split and title-layout values.
 */
package com.torviria.widget.sheet;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

public class VBottomSheetDialogParams {
    public View mContentView;
    public ViewGroup.LayoutParams mContentViewParams;
    public CharSequence mDescription;
    public Drawable mIcon;
    public Drawable mMainButtonIcon;
    public VBottomSheetInterface mMainButtonListener;
    public Drawable mSecondaryButtonIcon;
    public VBottomSheetInterface mSecondaryButtonListener;
    public CharSequence mTitle;
    public int mIconId = 0;
    public int mMainButtonIconId = 0;
    public int mSecondaryButtonIconId = 0;
    public boolean mTransparent = false;
    /**
     * Unless a caller assigns them, readers see splitGravity 1 and splitWidth -1.
     */
    public int splitGravity = 1;
    public int splitWidth = -1;
    public View mTitleLayout = null;
    public View mSubTitleLayout = null;
    public int titleLayoutGravity = 0;
}
