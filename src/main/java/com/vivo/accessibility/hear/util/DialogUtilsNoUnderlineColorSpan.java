/*
 * Used by setNewPrivacyDialog over its privacy policy link range, so that text gets the link color
 * with no underline.
 */
package com.vivo.accessibility.hear.util;

import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

// Colors the text without underlining it.
public class DialogUtilsNoUnderlineColorSpan extends ForegroundColorSpan {
    public DialogUtilsNoUnderlineColorSpan(int color) {
        super(color);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
