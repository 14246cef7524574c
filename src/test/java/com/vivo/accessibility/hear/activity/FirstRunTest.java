/*
 * Walks the first-run screens: the consent screen's agree and refuse paths and the preferences
 * each writes, the product guide opened from first run or from settings, the legal pages reached
 * from links in the consent text, and the video guide. consentAndGuide is shared by the consent
 * tests and returns the intent the consent screen started. Preferences are read after idling the
 * main looper so posted writes have run.
 */
package com.vivo.accessibility.hear.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebResourceRequest;
import android.widget.TextView;

import com.vivo.accessibility.hear.R;
import com.vivo.accessibility.lib.util.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

import java.util.Collections;
import java.util.Map;

/** First run: consent screen, product guide, legal pages, video guide. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    /**
     * Ticks the improvement checkbox, then agrees or refuses; either way the screen must finish
     * and start the next one, whose intent is returned.
     */
    private static Intent consentAndGuide(boolean agree) {
        AvatarPrivacyActivity privacy = Robolectric.buildActivity(AvatarPrivacyActivity.class).setup().get();
        privacy.experienceCheckBox.performClick();
        privacy.findViewById(agree ? R.id.user_privacy_agree_btn : R.id.user_privacy_refuse_btn).performClick();
        assertTrue(privacy.isFinishing());
        return shadowOf(privacy).getNextStartedActivity();
    }

    @Test
    public void agreeRecordsConsentThenGuideLeadsToConversation() {
        Intent guide = consentAndGuide(true);
        ShadowLooper.idleMainLooper();
        // Agreeing stores consent and, with the box ticked, the improvement choice; the guide
        // opens with type first_guide.
        assertEquals(true, SPUtils.get("sp_privacy_dia", false));
        assertEquals(true, SPUtils.get("sp_improve_check", false));
        assertEquals(AvatarGuideActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals("first_guide", guide.getStringExtra("type"));

        AvatarGuideActivity activity = Robolectric.buildActivity(AvatarGuideActivity.class, guide).setup().get();
        activity.findViewById(R.id.avatar_guide_btn).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.vivo.accessibility.hear.activity.AvatarActivity", next.getComponent().getClassName());
        // The extra is the string "true", not a boolean.
        assertEquals("true", next.getStringExtra("hide_slogan"));
        assertEquals(true, SPUtils.get("sp_avatar_first_guide_shown", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void disagreeStillRecordsTheScreenAsShownAndLeadsOn() {
        Intent guide = consentAndGuide(false);
        ShadowLooper.idleMainLooper();
        // Refusing still marks the consent screen as shown and stores consent false; the
        // improvement key stays absent though the box was ticked.
        assertEquals(true, SPUtils.get("sp_avatar_privacy_activity_shown", false));
        assertEquals(false, SPUtils.get("sp_privacy_dia", false));
        assertFalse(SPUtils.contains("sp_improve_check"));
        assertEquals("first_guide", guide.getStringExtra("type"));
    }

    @Test
    public void guideFromSettingsOnlyFinishes() {
        // From settings the guide button only finishes: nothing starts and the first-guide flag is
        // not written.
        Intent intent = new Intent().putExtra("type", "settings");
        AvatarGuideActivity activity = Robolectric.buildActivity(AvatarGuideActivity.class, intent).setup().get();
        activity.findViewById(R.id.avatar_guide_btn).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertFalse(SPUtils.contains("sp_avatar_first_guide_shown"));
    }

    @Test
    public void consentLinksOpenTheirLegalPages() {
        AvatarPrivacyActivity privacy = Robolectric.buildActivity(AvatarPrivacyActivity.class).setup().get();
        TextView text = privacy.findViewById(R.id.privacy_permission_introduction_text);
        Spanned spanned = (Spanned) text.getText();
        String[] pages = {"user_service", "privacy_policy"};
        String[] urls = {"avatar_user_service_zh_cn.html", "avatar_privacy_policy_zh_cn.html"};
        // Each link span starts at these offsets and runs 9 characters; exactly one span lies in
        // each range.
        int[] starts = {52, 62};
        for (int i = 0; i < 2; i++) {
            ClickableSpan[] spans = spanned.getSpans(starts[i], starts[i] + 9, ClickableSpan.class);
            assertEquals(1, spans.length);
            assertEquals(starts[i] + 9, spanned.getSpanEnd(spans[0]));
            spans[0].onClick(text);
            // The click starts PrivacyActivity with a page extra, which loads the matching asset
            // file.
            Intent page = shadowOf(privacy).getNextStartedActivity();
            assertEquals(pages[i], page.getStringExtra("page"));
            PrivacyActivity legal = Robolectric.buildActivity(PrivacyActivity.class, page).setup().get();
            assertEquals("file:///android_asset/" + urls[i], shadowOf(legal.webView).getLastLoadedUrl());
            // A link in the page, with no app installed to open it, leaves the page as it is.
            shadowOf(legal.getApplication()).checkActivities(true);
            // The request is a gesture-driven GET for an https link in the main frame.
            assertTrue(shadowOf(legal.webView).getWebViewClient().shouldOverrideUrlLoading(legal.webView, new WebResourceRequest() {
                public Uri getUrl() { return Uri.parse("https://example.org/terms"); }
                public boolean isForMainFrame() { return true; }
                public boolean isRedirect() { return false; }
                public boolean hasGesture() { return true; }
                public String getMethod() { return "GET"; }
                public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
            }));
            assertFalse(legal.isFinishing());
        }
    }

    @Test
    public void videoGuidePlaysAndExits() {
        Intent intent = new Intent().putExtra("type", "half");
        ActivityController<AvatarVideoGuideActivity> controller = Robolectric.buildActivity(AvatarVideoGuideActivity.class, intent).setup();
        AvatarVideoGuideActivity activity = controller.get();
        ShadowVideoView video = shadowOf(activity.videoView);
        // The video URI ends with the raw test resource's id.
        assertTrue(video.getVideoURIString().endsWith("/" + R.raw.test));
        // The video is started on open and the play button shows as selected.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertTrue(activity.playButton.isSelected());
        activity.findViewById(R.id.avatar_video_guide_exit_btn).performClick();
        assertTrue(activity.isFinishing());
    }
}
