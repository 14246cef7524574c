/*
 * After each layout, this view tells one listener when its text moves between one line and several
 * lines. It keeps the line count from the previous layout to spot that change, and it passes its
 * own view id so one listener can serve several views.
 */
package com.torviria.widget.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 文本在单行与多行之间变化时回调
 */
public class VCustomTextView extends TextView {
    private OnTextViewChangeListener listener;
    /**
     * Starts at -1, which counts as single-line, so a first layout with two or more lines reports
     * multi-line and a first single-line layout reports nothing.
     */
    private int lastLineCount = -1;

    public interface OnTextViewChangeListener {
        void onViewChange(int viewId, boolean isMultiLine);
    }

    public VCustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTextViewChangeListener(OnTextViewChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int lineCount = getLineCount();
        // Only a change in "more than one line" is reported: 2 to 5 lines is ignored, 1 to 2
        // reports true, and 3 to 1 reports false.
        if (listener != null && lineCount != lastLineCount && (lastLineCount > 1) != (lineCount > 1)) {
            listener.onViewChange(getId(), lineCount > 1);
        }
        // Updated even when no listener is set, so a listener added later is compared against the
        // latest layout.
        lastLineCount = lineCount;
    }
}
