package com.vivo.accessibility.hear.activity;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * Link span for the first range. It opens the user service page and shows link color without an
 * underline.
 */
public class AvatarPrivacyActivity$1 extends ClickableSpan {
    public final AvatarPrivacyActivity activity;

    public AvatarPrivacyActivity$1(AvatarPrivacyActivity avatarPrivacyActivity) {
        this.activity = avatarPrivacyActivity;
    }

    @Override // android.text.style.ClickableSpan
    public void onClick(@NonNull View view) {
        Intent intent = new Intent(this.activity, PrivacyActivity.class);
        intent.putExtra("page", "user_service");
        this.activity.startActivity(intent);
    }

    @Override // android.text.style.ClickableSpan, android.text.style.CharacterStyle
    public void updateDrawState(@NonNull TextPaint textPaint) {
        super.updateDrawState(textPaint);
        textPaint.setUnderlineText(false);
    }
}
