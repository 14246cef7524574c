package com.vivo.accessibility.hear.activity;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * Link span for the second range. It opens the privacy policy page and shows link color without an
 * underline.
 */
public class AvatarPrivacyActivity$2 extends ClickableSpan {
    public final AvatarPrivacyActivity activity;

    public AvatarPrivacyActivity$2(AvatarPrivacyActivity avatarPrivacyActivity) {
        this.activity = avatarPrivacyActivity;
    }

    @Override // android.text.style.ClickableSpan
    public void onClick(@NonNull View view) {
        Intent intent = new Intent(this.activity, PrivacyActivity.class);
        intent.putExtra("page", "privacy_policy");
        this.activity.startActivity(intent);
    }

    @Override // android.text.style.ClickableSpan, android.text.style.CharacterStyle
    public void updateDrawState(@NonNull TextPaint textPaint) {
        super.updateDrawState(textPaint);
        textPaint.setUnderlineText(false);
    }
}
