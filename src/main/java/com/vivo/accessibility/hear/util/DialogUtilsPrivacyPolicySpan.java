/*
 * Wraps an optional caller span: taps reach it before PrivacyActivity opens on the
 * "privacy_policy" page, and it may restyle the link after the underline is cleared.
 * setNewPrivacyDialog places it over the privacy policy range of its text.
 */
package com.vivo.accessibility.hear.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.vivo.accessibility.hear.activity.PrivacyActivity;

// Link span that opens PrivacyActivity on the privacy policy page.
public class DialogUtilsPrivacyPolicySpan extends ClickableSpan {
    /**
     * May be null, in which case only the activity launch and underline removal happen.
     */
    public final ClickableSpan span;
    public final Context context;

    public DialogUtilsPrivacyPolicySpan(ClickableSpan clickableSpan, Context context) {
        this.span = clickableSpan;
        this.context = context;
    }

    @Override
    public void onClick(@NonNull View widget) {
        if (this.span != null) {
            this.span.onClick(widget);
        }
        // No FLAG_ACTIVITY_NEW_TASK is added, so context is expected to be an Activity.
        Intent intent = new Intent(this.context, PrivacyActivity.class);
        intent.putExtra("page", "privacy_policy");
        this.context.startActivity(intent);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        super.updateDrawState(ds);
        // Cleared before the wrapped span runs, so it can still turn the underline back on.
        ds.setUnderlineText(false);
        if (this.span != null) {
            this.span.updateDrawState(ds);
        }
    }
}
