/*
 * Robolectric tests drive the settings screen and the screens it opens through real activity
 * lifecycles, then check what was started, stored or shown. Most tests build an activity with
 * setup(), which runs create, start and resume, and then idle the main looper so that posted UI
 * work has finished before the assertions run. Row clicks are checked through the next started
 * Intent taken from the activity's shadow. Stored choices are read back through the same SPUtils
 * keys the screens write, so one test can change a value on one screen and see it on another.
 */
package com.vivo.accessibility.hear.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vivo.accessibility.hear.R;
import com.vivo.accessibility.hear.ui.SettingsFragment;
import com.vivo.accessibility.lib.util.SPUtils;
import com.vivo.upgradelibrary.UpgrageModleHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The settings page and the screens it leads to. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Builds and resumes a fresh settings activity, then drains the main looper so that values set
     * after creation, such as the title, summaries and upgrade row, are in place before a test
     * reads them.
     */
    private static AccessibilitySettingsActivity settings() {
        AccessibilitySettingsActivity activity = Robolectric.buildActivity(AccessibilitySettingsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Clicks one row and reduces the Intent it started to "class type page", with "null" for each
     * missing extra. The click must start an activity synchronously, because
     * getNextStartedActivity returns null when none was started and the getComponent call then
     * fails.
     */
    private static String nextStarted(AccessibilitySettingsActivity activity, int row) {
        activity.findViewById(row).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent().getShortClassName() + " " + intent.getStringExtra("type") + " " + intent.getStringExtra("page");
    }

    @Test
    public void settingsPageRowsLeadWhereTheCodeSays() {
        AccessibilitySettingsActivity activity = settings();
        assertEquals(activity.getString(R.string.hear_settings), activity.titleView.getCenterView().getText().toString());
        String p = "com.vivo.accessibility.hear.activity.";
        // Each nextStarted call removes one Intent from the shadow's queue, so each assertion sees
        // only the activity that its own click started.
        assertEquals(p + "SpeakerSettingsActivity null null", nextStarted(activity, R.id.speaker_role));
        assertEquals(p + "AvatarGuideActivity settings null", nextStarted(activity, R.id.product_introduce));
        assertEquals(p + "FeedbackActivity null null", nextStarted(activity, R.id.help_feedback));
        assertEquals(p + "PrivacyActivity null user_service", nextStarted(activity, R.id.user_protocol));
        assertEquals(p + "PrivacyActivity null privacy_policy", nextStarted(activity, R.id.privacy_notice));
    }

    @Test
    public void improvePlanSwitchAndStoredValueFollowEachOther() {
        AccessibilitySettingsActivity activity = settings();
        SettingsFragment fragment = (SettingsFragment) activity.currentFragment;
        // Clicking the switch row stores true under "sp_improve_check". The reverse direction
        // writes false straight into the store, and the looper is idled so the change can reach
        // the fragment's switch.
        activity.findViewById(R.id.improve_check).performClick();
        assertEquals(true, SPUtils.get("sp_improve_check", false));
        SPUtils.putApply("sp_improve_check", false);
        ShadowLooper.idleMainLooper();
        assertEquals(false, fragment.improveCheck.switchButton.isChecked());
    }

    @Test
    public void updateRowReportsTheStoreVersion() {
        TextView version = settings().findViewById(R.id.upgrade_version_name);
        // The first activity is built with no newest-version properties set, so the marker beside
        // the version name stays GONE.
        assertEquals(View.GONE, ((View) version.getParent()).findViewById(R.id.upgrade_new).getVisibility());
        // A newest code of 99999 is high enough to count as newer, so a second, freshly built
        // activity shows "发现新版本 9.9.9" and a visible marker.
        System.setProperty(UpgrageModleHelper.NEWEST_VERSION_CODE, "99999");
        System.setProperty(UpgrageModleHelper.NEWEST_VERSION_NAME, "9.9.9");
        try {
            AccessibilitySettingsActivity activity = settings();
            version = activity.findViewById(R.id.upgrade_version_name);
            assertEquals("发现新版本 9.9.9", version.getText().toString());
            assertEquals(View.VISIBLE, ((View) version.getParent()).findViewById(R.id.upgrade_new).getVisibility());
            // With no app store installed, tapping the row opens nothing and the page stays.
            shadowOf(activity.getApplication()).checkActivities(true);
            activity.findViewById(R.id.app_upgrade).performClick();
            assertFalse(activity.isFinishing());
        } finally {
            // System properties are process-wide, so they are cleared in finally, even when an
            // assertion fails, so that later tests see no newer version.
            System.clearProperty(UpgrageModleHelper.NEWEST_VERSION_CODE);
            System.clearProperty(UpgrageModleHelper.NEWEST_VERSION_NAME);
        }
    }

    @Test
    public void speakerChoiceIsStoredAndShownOnTheSettingsPage() {
        AccessibilitySettingsActivity page = settings();
        // Both activities share one SPUtils store. Checking the yunye button stores "yunye" under
        // "speaker_key_name", whose default is "yige", and after the looper idles the settings
        // page that is already open shows the yunye alias as its speaker summary.
        SpeakerSettingsActivity activity = Robolectric.buildActivity(SpeakerSettingsActivity.class).setup().get();
        ((RadioGroup) activity.findViewById(R.id.speaker_radio_group)).check(R.id.speaker_item_yunye);
        ShadowLooper.idleMainLooper();
        assertEquals("yunye", SPUtils.get("speaker_key_name", "yige"));
        TextView summary = ((SettingsFragment) page.currentFragment).speakerRole.summaryView;
        assertEquals(page.getString(R.string.hear_speaker_alias_yunye), summary.getText().toString());
    }

    @Test
    public void speedChoiceIsStoredAsItsLabel() {
        SpeedSettingsActivity activity = Robolectric.buildActivity(SpeedSettingsActivity.class).setup().get();
        // Medium is preselected. Picking fast stores the localized label text under
        // "speed_key_name", not a view id.
        assertEquals(R.id.speed_item_medium, activity.speedRadioGroup.getCheckedRadioButtonId());
        activity.speedRadioGroup.check(R.id.speed_item_fast);
        assertEquals(activity.getString(R.string.hear_speed_fast), SPUtils.get("speed_key_name", ""));
        assertEquals(104, activity.animationDrawable.frameIdList.size());
    }

    @Test
    public void fontSizeIsStoredOnlyWhenDone() {
        FontSizeSettingsActivity activity = Robolectric.buildActivity(FontSizeSettingsActivity.class).setup().get();
        SeekBar seekBar = activity.findViewById(R.id.seek_bar);
        // The bar starts at 10 and rounds 37 to 40, which the activity maps to font size 32.
        // "hear_font_size" keeps its old value of 20 until the right button is clicked; that click
        // saves 32 and finishes the screen.
        assertEquals(10, seekBar.getProgress());
        seekBar.setProgress(37);
        assertEquals(40, seekBar.getProgress());
        assertEquals(32, activity.getFontSize());
        assertEquals(20, SPUtils.get("hear_font_size", 20));
        activity.rightButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(32, SPUtils.get("hear_font_size", 20));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void helpPageLoadsInItsWebView() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // The feedback screen loads a help page whose URL carries the query "appCode=avatar".
        assertTrue(shadowOf(activity.webView).getLastLoadedUrl().contains("faqstatic/index.html?appCode=avatar"));
    }
}
