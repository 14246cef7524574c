package com.vivo.accessibility.hear.ui.text;

import android.view.View;

/**
 * Events of a bubble's text under {@link SelectTextHelper}: taps, long presses, the selected text
 * and taps on marked ranges.
 */
public interface OnSelectListener {
    void onTextSelected(CharSequence content);

    void onTextSelectedStart(int start, int end);

    void onTextSelectedEnd(int start, int end);

    void onLongClick(View v);

    void onResetClick();

    void onClickMark(int start, int end);

    void onClick(View v);
}
