/*
 * Sets up text selection handling for a TextView from a builder. The constructor copies the
 * options, paints a background span over each valid marked range, and installs touch, click and
 * long-click listeners. The touch listener records the character offset of each press, and the
 * click listener passes that offset to findMark to choose between onClickMark and onClick.
 * selectAll and reset add and remove one selection span and report to the listener. The listener
 * can be set after construction because each callback checks it for null when the event arrives.
 */
package com.vivo.accessibility.hear.ui.text;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Text selection in a chat bubble. A tap goes to the listener's onClick (or onClickMark when it
 * lands on a marked range), a long press (when enabled) to onLongClick; selectAll() highlights the
 * whole text in the selected colour and reports it, reset() clears the highlight.
 */
public class SelectTextHelper {
    public final TextView textView;
    public final int cursorHandleColor;
    public final int selectedColor;
    public final boolean scrollShow;
    public final boolean longClick;
    public final boolean tts;
    /**
     * Each entry is a pair of character offsets: start inclusive, end exclusive.
     */
    public final int[][] markList;
    public OnSelectListener selectListener;
    /**
     * Holds the span that selectAll added, so the next selectAll or reset can remove it; null
     * while nothing is selected.
     */
    public BackgroundColorSpan selectionSpan;
    /**
     * Holds the offset of the last ACTION_DOWN, or -1 if the view had no layout. The click
     * listener reads it because a click event carries no position.
     */
    public int touchOffset = -1;

    public SelectTextHelper(SelectBuilder builder) {
        textView = builder.textView;
        cursorHandleColor = builder.cursorHandleColor;
        selectedColor = builder.selectedColor;
        scrollShow = builder.scrollShow;
        longClick = builder.longClick;
        tts = builder.tts;
        markList = builder.markList;
        // Zero, the builder default, keeps the TextView's own text size.
        if (builder.fontSize > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.fontSize);
        }
        if (markList != null && markList.length > 0) {
            SpannableString text = new SpannableString(textView.getText());
            for (int[] mark : markList) {
                // A mark is painted only if it is a non-empty range inside the text. For example,
                // with a text length of 10, {2,5} is painted, but {5,5} and {8,12} are skipped.
                if (mark != null && mark.length >= 2 && mark[0] >= 0 && mark[1] <= text.length() && mark[0] < mark[1]) {
                    // The mask keeps the RGB of the cursor handle colour and caps its alpha. For
                    // example, 0xFF3366FF becomes 0x553366FF.
                    text.setSpan(new BackgroundColorSpan(cursorHandleColor & 0x55FFFFFF), mark[0], mark[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            textView.setText(text, TextView.BufferType.SPANNABLE);
        }
        textView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchOffset = textView.getLayout() == null ? -1
                        : textView.getOffsetForPosition(event.getX(), event.getY());
            }
            // Returning false leaves the event to the TextView, so click and long click still
            // fire.
            return false;
        });
        textView.setOnClickListener(v -> {
            if (selectListener == null) {
                return;
            }
            // Uses the offset stored by the preceding ACTION_DOWN; an offset of -1 matches no
            // mark.
            int[] mark = findMark(touchOffset);
            if (mark != null) {
                selectListener.onClickMark(mark[0], mark[1]);
            } else {
                selectListener.onClick(v);
            }
        });
        if (longClick) {
            textView.setOnLongClickListener(v -> {
                if (selectListener != null) {
                    selectListener.onLongClick(v);
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            });
        } else {
            textView.setOnLongClickListener(null);
            // Also clears long-clickable, so the view ignores long presses altogether.
            textView.setLongClickable(false);
        }
    }

    /**
     * Returns the first mark that contains the offset, so overlapping marks resolve to the
     * earliest one in markList. With marks {0,4} and {2,6}, offset 3 gives {0,4}, and offset 4
     * gives {2,6} because ends are exclusive.
     */
    public int[] findMark(int offset) {
        if (markList == null || offset < 0) {
            return null;
        }
        for (int[] mark : markList) {
            if (mark != null && mark.length >= 2 && offset >= mark[0] && offset < mark[1]) {
                return mark;
            }
        }
        return null;
    }

    public void setSelectListener(OnSelectListener listener) {
        selectListener = listener;
    }

    public void selectAll() {
        CharSequence text = textView.getText();
        if (text == null || text.length() == 0) {
            return;
        }
        // Text that is not already a Spannable is wrapped in a copy, which is set back on the view
        // below.
        Spannable spannable = text instanceof Spannable ? (Spannable) text : new SpannableString(text);
        // Removing the previous span first keeps at most one selection span on the text.
        if (selectionSpan != null) {
            spannable.removeSpan(selectionSpan);
        }
        selectionSpan = new BackgroundColorSpan(selectedColor);
        spannable.setSpan(selectionSpan, 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // If the text was already a Spannable, the span was applied in place and no setText is
        // needed.
        if (spannable != text) {
            textView.setText(spannable, TextView.BufferType.SPANNABLE);
        }
        if (selectListener != null) {
            // The listener receives the plain string and the full range 0 to length.
            selectListener.onTextSelected(spannable.toString());
            selectListener.onTextSelectedStart(0, spannable.length());
        }
    }

    /**
     * Reports onResetClick even when nothing was selected.
     */
    public void reset() {
        if (selectionSpan != null) {
            CharSequence text = textView.getText();
            if (text instanceof Spannable) {
                ((Spannable) text).removeSpan(selectionSpan);
            }
            selectionSpan = null;
            // Removing a span in place does not go through setText, so the view is redrawn
            // explicitly.
            textView.invalidate();
        }
        if (selectListener != null) {
            selectListener.onResetClick();
        }
    }

    /**
     * By default, scrollShow and longClick are true, the colours and fontSize are 0, and markList
     * is null.
     */
    public static class SelectBuilder {
        public final TextView textView;
        public int cursorHandleColor;
        public int selectedColor;
        public boolean scrollShow = true;
        public boolean longClick = true;
        public boolean tts;
        public int[][] markList;
        public int fontSize;

        public SelectBuilder(TextView textView) {
            this.textView = textView;
        }

        public SelectBuilder setCursorHandleColor(int color) {
            cursorHandleColor = color;
            return this;
        }

        public SelectBuilder setSelectedColor(int color) {
            selectedColor = color;
            return this;
        }

        public SelectBuilder setScrollShow(boolean show) {
            scrollShow = show;
            return this;
        }

        public SelectBuilder setLongClick(boolean longClick) {
            this.longClick = longClick;
            return this;
        }

        public SelectBuilder setTTS(boolean tts) {
            this.tts = tts;
            return this;
        }

        public SelectBuilder setMarkList(int[][] markList) {
            this.markList = markList;
            return this;
        }

        public SelectBuilder setFontSize(int fontSize) {
            this.fontSize = fontSize;
            return this;
        }

        public SelectTextHelper build() {
            return new SelectTextHelper(this);
        }
    }
}
