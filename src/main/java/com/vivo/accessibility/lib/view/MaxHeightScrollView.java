/*
 * Caps a ScrollView's height at a dimension resource read at construction, while content shorter
 * than the cap still sizes the view.
 */
package com.vivo.accessibility.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.vivo.accessibility.lib.R;
import com.vivo.accessibility.lib.util.Logit;

public class MaxHeightScrollView extends ScrollView {
    public int maxHeight;

    public MaxHeightScrollView(Context context) {
        this(context, null);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maxHeight = getResources().getDimensionPixelSize(R.dimen.common_default_scroll_view_max_height);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            // The parent's height spec is discarded and replaced by AT_MOST maxHeight, so the
            // parent's own limit is not applied. With a maxHeight of 600 px, 400 px of content
            // measures at 400, while taller content stops at 600 and scrolls.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        } catch (Exception e) {
            Logit.e("MaxHeightScrollView", "error is", e);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
