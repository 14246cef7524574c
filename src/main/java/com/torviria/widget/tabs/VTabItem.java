/*
 * Contract for a tab entry that exposes its text and icon views; the select animation defaults to
 * a no-op for implementers.
 */
package com.torviria.widget.tabs;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

public interface VTabItem {
    void setText(CharSequence charSequence);
    void setIcon(Drawable drawable);
    TextView getTextView();
    ImageView getIconView();
    default void enableSelectAni(boolean z) {}
}
