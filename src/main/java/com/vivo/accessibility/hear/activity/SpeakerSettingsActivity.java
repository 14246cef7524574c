/*
 * Lets the user pick one of three voices from a radio group, stores the choice under
 * "speaker_key_name", and reports a trace event when it changes. onCreate reads the stored speaker
 * (default "yige"), registers the listener, then checks the matching button. When that check
 * changes the selection, onCheckedChanged runs, finds the speaker unchanged and only rewrites the
 * stored value. Scrolling past 10 px shows the title divider.
 */
package com.vivo.accessibility.hear.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.vivo.accessibility.BaseApplication;
import com.vivo.accessibility.hear.R;
import com.vivo.accessibility.hear.util.FlavorUtil;
import com.vivo.accessibility.lib.util.RomVersionUtil;
import com.vivo.accessibility.lib.util.SPUtils;
import com.vivo.accessibility.lib.util.ScrollAniUtil;
import com.vivo.accessibility.lib.vcode.VCodeReportUtil;

import java.util.HashMap;

public class SpeakerSettingsActivity extends BaseVigourCompactActivity
        implements RadioGroup.OnCheckedChangeListener, View.OnScrollChangeListener {

    /**
     * Read in onCreate and applied to the radio group and hint only on Rom13.
     */
    public static int horizontalPadding;
    /**
     * Last applied speaker name, compared with the new one to decide whether to report.
     */
    public String selectedSpeaker = "yige";
    public RadioGroup speakerRadioGroup;

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onCheckedChanged(RadioGroup group, int id) {
        String newSpeaker;
        String trackId;
        // Any id other than the two named buttons falls back to "yige" with track code "yg".
        if (id == R.id.speaker_item_yunye) {
            newSpeaker = "yunye";
            trackId = "yy";
        } else if (id == R.id.speaker_item_xiaomeng) {
            newSpeaker = "yige_child";
            trackId = "xm";
        } else {
            newSpeaker = "yige";
            trackId = "yg";
        }
        // Reports only on an actual change: if "yunye" is stored and the user taps xiaomeng, the
        // event carries role "xm" and "yige_child" is saved.
        if (!TextUtils.equals(selectedSpeaker, newSpeaker)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("role", trackId);
            VCodeReportUtil.getInstance().reportTraceEvent(
                    0, "A678|2|1|10",
                    params,FlavorUtil.isFlavorVivo());
        }
        selectedSpeaker = newSpeaker;
        SPUtils.putApply("speaker_key_name", selectedSpeaker);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor();

        View view = View.inflate(BaseApplication.getAppContext(), R.layout.hear_activity_speaker_settings, null);
        fragmentContainer.addView(view);
        // An unrecognized stored value selects the yige button below; the listener then sees
        // "yige" differ from that value, reports "yg" and stores "yige".
        selectedSpeaker = (String) SPUtils.get("speaker_key_name", "yige");
        horizontalPadding = getResources().getDimensionPixelSize(R.dimen.hear_settings_os2_padding_horizontal);
        setCenterTitle(getString(R.string.avatar_name));
        speakerRadioGroup = findViewById(R.id.speaker_radio_group);
        if (RomVersionUtil.isRom13()) {
            speakerRadioGroup.setPadding(horizontalPadding, 0, horizontalPadding, 0);
            View hintView = findViewById(R.id.speaker_hint);
            hintView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        }
        ScrollView scroll = findViewById(R.id.speaker_scroll);
        ScrollAniUtil.setScrollSpringEffect(scroll, true);
        ScrollAniUtil.setScrollEdgeEffect(scroll, false);
        // Registered before check() so that the initial selection goes through the same mapping
        // and save path.
        speakerRadioGroup.setOnCheckedChangeListener(this);
        scroll.setOnScrollChangeListener(this);
        int id;
        switch (selectedSpeaker) {
            case "yunye":
                id = R.id.speaker_item_yunye;
                break;
            case "yige_child":
                id = R.id.speaker_item_xiaomeng;
                break;
            default:
                id = R.id.speaker_item_yige;
                break;
        }
        speakerRadioGroup.check(id);
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        final boolean isBeyond = scrollY > 10;
        setDividerVisible(isBeyond);
    }
}
