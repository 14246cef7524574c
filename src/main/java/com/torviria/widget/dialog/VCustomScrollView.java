/*
 * Adds nothing to ScrollView except a constructor that takes only a Context, so this view is built
 * in code and is not inflated from XML attributes.
 */
package com.torviria.widget.dialog;

import android.content.Context;
import android.widget.ScrollView;

/**
 * 对话框中可滚动的区域
 */
public class VCustomScrollView extends ScrollView {

    public VCustomScrollView(Context context) {
        super(context);
    }
}
