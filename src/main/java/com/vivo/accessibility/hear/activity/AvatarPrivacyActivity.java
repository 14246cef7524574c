/*
 * Shows the avatar privacy consent screen: an edge-to-edge window, an introduction text with two
 * tappable ranges, an opt-in checkbox, and agree and refuse buttons. The link spans open
 * PrivacyActivity on the user-service or privacy-policy page. Either button records in SPUtils
 * that the screen was shown, and agree also stores consent and the checkbox state. Both buttons
 * then replace this screen with AvatarGuideActivity in first-guide mode.
 */
package com.vivo.accessibility.hear.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.vivo.accessibility.hear.R;
import com.vivo.accessibility.lib.util.FontsUtil;
import com.vivo.accessibility.lib.util.Logit;
import com.vivo.accessibility.lib.util.SPUtils;
import com.vivo.vivowidget.AnimRoundRectButton;

public class AvatarPrivacyActivity extends AppCompatActivity implements View.OnClickListener {
    public AnimRoundRectButton agreeButton;
    public CheckBox experienceCheckBox;
    public TextView privacyIntroText;
    public AnimRoundRectButton refuseButton;
    public TextView checkboxTitle;
    public final int PERMISSION_TEXT_HIGHLIGHT_START_INDEX = 62;
    public final int PERMISSION_TEXT_HIGHLIGHT_END_INDEX = 71;

    @Override // androidx.fragment.app.FragmentActivity, androidx.activity.ComponentActivity, androidx.core.app.ComponentActivity, android.app.Activity
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_avatar_privacy);
        Window window = getWindow();
        window.getDecorView().setSystemUiVisibility(1280);
        window.addFlags(Integer.MIN_VALUE);
        // A status bar colour of 0 is fully transparent, so the layout shows through behind it.
        window.setStatusBarColor(0);
        View decorView = getWindow().getDecorView();
        int systemUiVisibility = decorView.getSystemUiVisibility();
        // Bit 8192 is added only when it is missing, and every other visibility bit set just above
        // is kept.
        if ((systemUiVisibility & 8192) != 8192) {
            decorView.setSystemUiVisibility(systemUiVisibility | 8192);
        }
        this.privacyIntroText = (TextView) findViewById(R.id.privacy_permission_introduction_text);
        String string = getResources().getString(R.string.hear_avatar_user_privacy_policy_activity_content);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(string);
        // The spans use fixed character offsets, 52 to 61 and 62 to 71, into the localized string.
        // The resource text must therefore place its link words at exactly those positions and be
        // at least 71 characters long, or setSpan throws an IndexOutOfBoundsException. Both ranges
        // end up blue and without underline.
        spannableStringBuilder.setSpan(new UserServiceLinkSpan(this), 52, 61, 33);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.hear_btn_blue_color)), 52, 61, 33);
        spannableStringBuilder.setSpan(new PrivacyPolicyLinkSpan(this), 62, 71, 33);
        spannableStringBuilder.setSpan(new LinkColorSpan(this, ContextCompat.getColor(this, R.color.hear_btn_blue_color)), 62, 71, 33);
        this.privacyIntroText.setText(spannableStringBuilder);
        // LinkMovementMethod lets the ClickableSpans receive taps; the transparent highlight
        // colour keeps a tapped range from being tinted.
        this.privacyIntroText.setMovementMethod(LinkMovementMethod.getInstance());
        this.privacyIntroText.setHighlightColor(getColor(android.R.color.transparent));
        CheckBox checkBox = (CheckBox) findViewById(R.id.user_experience_program_checkbox);
        this.experienceCheckBox = checkBox;
        // The experience program is opt-in: the box starts unchecked every time the screen is
        // created.
        checkBox.setChecked(false);
        this.experienceCheckBox.setButtonDrawable(R.drawable.hear_vigour_btn_check_light);
        this.checkboxTitle = (TextView) findViewById(R.id.checkbox_title);
        this.agreeButton = (AnimRoundRectButton) findViewById(R.id.user_privacy_agree_btn);
        this.agreeButton.setOnClickListener(this);
        this.refuseButton = (AnimRoundRectButton) findViewById(R.id.user_privacy_refuse_btn);
        this.refuseButton.setBgLineColor(getColor(R.color.hear_negative_button_privacy_permission_color));
        this.refuseButton.setOnClickListener(this);
        this.privacyIntroText.setTypeface(FontsUtil.setHanYiTypeface(70, 0));
        this.refuseButton.setTypeface(FontsUtil.setHanYiTypeface(80, 0));
        this.agreeButton.setTypeface(FontsUtil.setHanYiTypeface(80, 0));
        this.checkboxTitle.setTypeface(FontsUtil.setHanYiTypeface(60, 0));
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        int id = view.getId();
        Boolean shown = true;
        // This is stored before the branch, so the screen counts as shown whichever of the two
        // buttons was pressed.
        SPUtils.putApply("sp_avatar_privacy_activity_shown", shown);
        if (id == R.id.user_privacy_agree_btn) {
            Logit.d("Rookieek-AvatarPrivacyActivity", "on privacy agree btn click");
            // Agree stores consent plus the current checkbox state; refuse writes neither key,
            // leaving any earlier values as they were.
            SPUtils.putApply("sp_privacy_dia", shown);
            SPUtils.putApply("sp_improve_check", Boolean.valueOf(this.experienceCheckBox.isChecked()));
        } else if (id == R.id.user_privacy_refuse_btn) {
            Logit.d("Rookieek-AvatarPrivacyActivity", "on privacy disagree btn click");
        }
        // Both choices go on to the guide. finish() removes this screen from the back stack, and
        // overridePendingTransition(0, 0) suppresses the switch animation.
        Intent intent = new Intent(this, AvatarGuideActivity.class);
        intent.putExtra("type", "first_guide");
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Opens PrivacyActivity on the user-service page when its range is tapped. It draws without
     * underline, while the ForegroundColorSpan on the same range supplies the blue colour.
     */
    public static class UserServiceLinkSpan extends ClickableSpan {
        public final AvatarPrivacyActivity activity;

        public UserServiceLinkSpan(AvatarPrivacyActivity avatarPrivacyActivity) {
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

    /**
     * Works like UserServiceLinkSpan but opens the privacy-policy page.
     */
    public static class PrivacyPolicyLinkSpan extends ClickableSpan {
        public final AvatarPrivacyActivity activity;

        public PrivacyPolicyLinkSpan(AvatarPrivacyActivity avatarPrivacyActivity) {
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

    /**
     * A foreground colour that also turns underline off; it lies on the privacy-policy range
     * together with PrivacyPolicyLinkSpan.
     */
    public static class LinkColorSpan extends ForegroundColorSpan {
        public LinkColorSpan(AvatarPrivacyActivity avatarPrivacyActivity, int i) {
            super(i);
        }

        @Override // android.text.style.ForegroundColorSpan, android.text.style.CharacterStyle
        public void updateDrawState(TextPaint textPaint) {
            super.updateDrawState(textPaint);
            textPaint.setUnderlineText(false);
        }
    }
}
