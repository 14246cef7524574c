package com.vivo.accessibility.hear.activity;

import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

/**
 * Color span for the second range. It disables underline so it matches the link span it overlays.
 */
public class AvatarPrivacyActivity$3 extends ForegroundColorSpan {
    public AvatarPrivacyActivity$3(AvatarPrivacyActivity avatarPrivacyActivity, int i) {
        super(i);
    }

    @Override // android.text.style.ForegroundColorSpan, android.text.style.CharacterStyle
    public void updateDrawState(TextPaint textPaint) {
        super.updateDrawState(textPaint);
        textPaint.setUnderlineText(false);
    }
}
