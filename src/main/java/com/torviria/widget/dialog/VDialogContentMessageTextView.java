/*
 * A VCustomTextView for dialog message text that adds only the constructor used when inflating
 * from XML.
 */
package com.torviria.widget.dialog;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 对话框内容区的消息文本
 */
public class VDialogContentMessageTextView extends VCustomTextView {

    public VDialogContentMessageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
