/*
 * Sets subtitle text so that the newest words stay visible. One line uses TextView's own start
 * ellipsis. Several lines are trimmed here one leading character at a time until the text fits
 * maxLines behind a leading ellipsis.
 */
package com.vivo.accessibility.hear.ui;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 字幕：超过 maxLines 时总是在开头省略，留下最新识别出的文字
 */
public class EllipsizedTextView extends AppCompatTextView {

    public EllipsizedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextForceEllipsized(CharSequence text) {
        setEllipsize(TextUtils.TruncateAt.START);
        // The multi-line case is trimmed by hand below, not left to the ellipsize setting.
        if (getMaxLines() == 1) {
            setSingleLine(true);
        } else {
            text = trimStartToMaxLines(text);
        }
        setText(text);
    }

    private CharSequence trimStartToMaxLines(CharSequence text) {
        int maxLines = getMaxLines();
        // wrap_content: the view's own width is the previous text's, so the parent's room is used.
        View parent = getParent() instanceof View ? (View) getParent() : null;
        int width = parent == null ? 0 : parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight()
                - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // No change when there is no text, no line limit (MAX_VALUE is TextView's unlimited value)
        // or no laid-out parent width yet.
        if (text == null || maxLines < 1 || maxLines == Integer.MAX_VALUE || width <= 0) {
            return text;
        }
        CharSequence result = text;
        int start = 0;
        // Each pass builds a StaticLayout with the view's paint and spacing. Example: maxLines 2
        // and text needing 3 lines drops characters until "…" plus the tail fits in 2 lines.
        while (start < text.length() && new StaticLayout(result, getPaint(), width,
                Layout.Alignment.ALIGN_NORMAL, getLineSpacingMultiplier(), getLineSpacingExtra(),
                getIncludeFontPadding()).getLineCount() > maxLines) {
            start++;
            result = TextUtils.concat("\u2026", text.subSequence(start, text.length()));
        }
        return result;
    }
}
