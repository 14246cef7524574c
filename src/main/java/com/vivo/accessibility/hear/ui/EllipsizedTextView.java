package com.vivo.accessibility.hear.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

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
        if (getMaxLines() == 1) {
            setSingleLine(true);
        }
        setText(text);
    }
}
