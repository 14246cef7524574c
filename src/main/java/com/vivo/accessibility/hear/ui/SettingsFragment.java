/*
 * Hosts the settings page: it inflates the preference layout, sends taps on its rows to the
 * speaker, guide, feedback and privacy activities, and keeps two rows in step with shared
 * preferences. The speaker row's summary and the improve switch are read through SPUtils when the
 * view is built or resumed. They are refreshed from onSharedPreferenceChanged once the fragment
 * registers itself in onCreateView. The switch's own listener writes its state back to the same
 * key, and opening the page or changing the speaker sends a trace event.
 */
package com.vivo.accessibility.hear.ui;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.util.StringUtil;

import com.vivo.accessibility.hear.R;
import com.vivo.accessibility.hear.activity.AvatarGuideActivity;
import com.vivo.accessibility.hear.activity.FeedbackActivity;
import com.vivo.accessibility.hear.activity.PrivacyActivity;
import com.vivo.accessibility.hear.activity.SpeakerSettingsActivity;
import com.vivo.accessibility.hear.util.FlavorUtil;
import com.vivo.accessibility.lib.util.Logit;
import com.vivo.accessibility.lib.util.SPUtils;
import com.vivo.accessibility.lib.vcode.VCodeReportUtil;
import com.vivo.accessibility.reslib.view.BbkMoveBoolButton;
import com.vivo.accessibility.reslib.view.PreferenceView;

import java.util.HashMap;

public class SettingsFragment extends Fragment implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = "SettingsFragment";

    public PreferenceView speakerRole;
    public PreferenceView improveCheck;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置页
        HashMap<String, String> pageMap = StringUtil.singletonMap("page", "set");
        VCodeReportUtil.getInstance().reportTraceEvent(2, "A678|10047", pageMap, FlavorUtil.isFlavorVivo());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hear_preference_settings_main, container, false);
        speakerRole = view.findViewById(R.id.speaker_role);
        speakerRole.setOnClickListener(this);
        View viewIntroduce = view.findViewById(R.id.product_introduce);
        viewIntroduce.setOnClickListener(this);
        improveCheck = view.findViewById(R.id.improve_check);
        improveCheck.setOnCheckedChangeListener(new ImproveCheckListener(this));
        view.findViewById(R.id.help_feedback).setOnClickListener(this);
        view.findViewById(R.id.user_protocol).setOnClickListener(this);
        view.findViewById(R.id.privacy_notice).setOnClickListener(this);
        // The initial summary is not reported; only speaker changes arriving through the
        // preference listener send a report.
        updateSpeakerSummary(false);
        // Registered after speakerRole and improveCheck are assigned, so callbacks that arrive
        // later find both views set.
        SPUtils.registerChangeListener("com.vivo.accessibility_preferences", this);
        return view;
    }

    public final void updateSpeakerSummary(boolean needReport) {
        // Falls back to yige when the key is unset.
        String speaker = (String) SPUtils.get("speaker_key_name", "yige");
        // yige_child and yunye map to their own aliases; any other value, including the default,
        // shows the yige alias.
        speakerRole.setSummary(
                speaker.equals("yige_child")
                        ? getString(R.string.hear_speaker_alias_xiaomeng)
                        : speaker.equals("yunye")
                        ? getString(R.string.hear_speaker_alias_yunye)
                        : getString(R.string.hear_speaker_alias_yige)
        );
        if (needReport) {
            HashMap<String, String> valueMap = new HashMap<>();
            // Report codes follow the same mapping: xm, yy, and yg for anything else.
            String value =
                    speaker.equals("yige_child")
                            ? "xm"
                            : speaker.equals("yunye")
                            ? "yy"
                            : "yg";
            valueMap.put("role", value);
            VCodeReportUtil.getInstance().reportTraceEvent(2, "A678|10046", valueMap, FlavorUtil.isFlavorVivo());
        }
    }

    @Override
    public void onClick(View v) {
        // Ids not listed below are ignored.
        int id = v.getId();
        if (id == R.id.speaker_role) {
            startActivity(new Intent(getContext(), SpeakerSettingsActivity.class));
        } else if (id == R.id.product_introduce) {
            Intent intent = new Intent(getContext(), AvatarGuideActivity.class);
            // The type extra tells AvatarGuideActivity that it was opened from settings.
            intent.putExtra("type", "settings");
            startActivity(intent);
        } else if (id == R.id.help_feedback) {
            startActivity(new Intent(getContext(), FeedbackActivity.class));
        } else if (id == R.id.user_protocol) {
            // PrivacyActivity serves both documents, and the page extra selects user_service here
            // or privacy_policy below.
            Intent privacy = new Intent(getContext(), PrivacyActivity.class);
            privacy.putExtra("page", "user_service");
            startActivity(privacy);
        } else if (id == R.id.privacy_notice) {
            Intent notice = new Intent(getContext(), PrivacyActivity.class);
            notice.putExtra("page", "privacy_policy");
            startActivity(notice);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void setIntent(Intent intent) {

    }

    public void setScrollListener(View.OnScrollChangeListener listener) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the switch on resume so a change made while the page was hidden shows up;
        // skipped if the view was never created.
        if (improveCheck != null) {
            Boolean isCheck = (Boolean) SPUtils.get("sp_improve_check", false);
            Logit.d(TAG, "onResume ischeck: "+isCheck);
            improveCheck.setChecked(isCheck);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // isAdded guards the getString calls in updateSpeakerSummary, which need the fragment
        // attached to an activity.
        if (isAdded()) {
            // 监听speaker的偏好设置更新
            if (speakerRole != null && TextUtils.equals(key, "speaker_key_name")) {
                // Passes true so that a speaker change is reported.
                updateSpeakerSummary(true);
            }
            // 监听sp_improve_check的偏好设置更新
            else if (improveCheck != null && TextUtils.equals(key, "sp_improve_check")) {
                // The value is read back, shown on the switch so a change made elsewhere appears,
                // and written to the same key again with putApply.
                Boolean isCheck = (Boolean) SPUtils.get("sp_improve_check", false);
                Logit.d(TAG, "onSharedPreferenceChanged ischeck: "+isCheck);
                improveCheck.setChecked(isCheck);
                SPUtils.putApply("sp_improve_check", isCheck);
            }
        }
    }

    /**
     * Persists each toggle of the improve switch to sp_improve_check; the write is skipped while
     * the fragment has no improveCheck view.
     */
    public static class ImproveCheckListener implements BbkMoveBoolButton.OnCheckedChangeListener {
        public final SettingsFragment fragment;

        public ImproveCheckListener(SettingsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onCheckedChanged(BbkMoveBoolButton button, boolean isChecked) {
            if (this.fragment.improveCheck != null) {
                SPUtils.putApply("sp_improve_check", isChecked);
            }

        }
    }
}
