/*
 * Speech speed settings page with three radio choices, slow, medium and fast, each known by its
 * localized label text. onCreate reads the saved label from SPUtils under speed_key_name, checks
 * the matching button and reports a page event. Each later check goes through onCheckedChanged,
 * which saves the label, restarts the avatar frame animation and reports a click event when the
 * choice changed. startSpeedAnim rebuilds the frame drawable from getAnimResList, picks its frame
 * interval from the current label and starts it, and the drawable is released when its run ends.
 * Scrolling more than 10 pixels shows the title divider.
 */
package com.vivo.accessibility.hear.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.vivo.accessibility.BaseApplication;
import com.vivo.accessibility.hear.R;
import com.vivo.accessibility.hear.ui.surface.RecycleSurfaceView;
import com.vivo.accessibility.hear.ui.surface.VivoAnimationDrawable;
import com.vivo.accessibility.hear.util.FlavorUtil;
import com.vivo.accessibility.lib.util.Logit;
import com.vivo.accessibility.lib.util.RomVersionUtil;
import com.vivo.accessibility.lib.util.SPUtils;
import com.vivo.accessibility.lib.util.ScrollAniUtil;
import com.vivo.accessibility.lib.vcode.VCodeReportUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 语音播报速度
 */
public class SpeedSettingsActivity extends BaseVigourCompactActivity implements RadioGroup.OnCheckedChangeListener, View.OnScrollChangeListener, VivoAnimationDrawable.SequentialFrameAnimationListener {
    /**
     * The three labels are loaded from string resources in onCreate; the preference stores one of
     * these texts, not a button id.
     */
    public String mediumLabel;
    public String slowLabel;
    public String fastLabel;
    public String selectedSpeed;
    public RadioGroup speedRadioGroup;
    public ImageView speedImage;
    /**
     * Static, so it is shared by all instances and overwritten by each onCreate.
     */
    public static int horizontalPadding;
    /**
     * Id of the last checked button; onCheckedChanged compares against it to decide whether to
     * report.
     */
    public int checkedId;
    /**
     * One drawable is reused for every restart of the animation.
     */
    public final VivoAnimationDrawable animationDrawable = new VivoAnimationDrawable();

    @Override
    @SuppressLint({"NonConstantResourceId"})
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An id matching none of the three buttons falls back to the medium label.
        String speedName = mediumLabel;
        if (checkedId == R.id.speed_item_slow) {
            speedName = slowLabel;
        } else if (checkedId == R.id.speed_item_medium) {
            speedName = mediumLabel;
        } else if (checkedId == R.id.speed_item_fast) {
            speedName = fastLabel;
        }
        selectedSpeed = speedName;
        startSpeedAnim();
        // Saved on every callback, even when the id did not change.
        SPUtils.putApply("speed_key_name", selectedSpeed);
        // Reports only a real change, e.g. slow to fast, not a repeated check of the same button.
        if (checkedId != this.checkedId) {
            HashMap<String, String> map = new HashMap<>();
            map.put("page", "speech_rate");
            map.put("brand", Build.BRAND.toLowerCase());
            map.put("btn", selectedSpeed);
            VCodeReportUtil.getInstance().reportTraceEvent(2, "A678|10069", map, FlavorUtil.isFlavorVivo());
        }
        // Updated after the comparison so the next callback compares against this choice.
        this.checkedId = checkedId;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slowLabel = getString(R.string.hear_speed_slow);
        mediumLabel = getString(R.string.hear_speed_medium);
        fastLabel = getString(R.string.hear_speed_fast);
        setStatusBarColor();
        View view = View.inflate(BaseApplication.getAppContext(), R.layout.hear_activity_speed_settings, null);
        setContentLayout(view);
        // With nothing stored, the medium label text is the default; a stored text equal to none
        // of the current three labels also ends with medium checked below.
        selectedSpeed = (String) SPUtils.get("speed_key_name", getString(R.string.hear_speed_medium));
        horizontalPadding = getResources().getDimensionPixelSize(R.dimen.hear_settings_os2_padding_horizontal);
        setCenterTitle(getString(R.string.hear_settings_speed_setting));
        speedRadioGroup = findViewById(R.id.speed_radio_group);
        RadioButton speedItemSlow = speedRadioGroup.findViewById(R.id.speed_item_slow);
        RadioButton speedItemMedium = speedRadioGroup.findViewById(R.id.speed_item_medium);
        RadioButton speedItemFast = speedRadioGroup.findViewById(R.id.speed_item_fast);
        // Only when RomVersionUtil.isRom13 is true do the group and the hint get the horizontal
        // padding on both sides.
        if (RomVersionUtil.isRom13()) {
            speedRadioGroup.setPadding(horizontalPadding, 0, horizontalPadding, 0);
            View speedHint = findViewById(R.id.speed_hint);
            speedHint.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        }
        ScrollView scrollView = findViewById(R.id.speed_scroll);
        ScrollAniUtil.setScrollSpringEffect(scrollView, true);
        ScrollAniUtil.setScrollEdgeEffect(scrollView, false);
        // The listener is attached before check() below, so the initial check also goes through
        // onCheckedChanged.
        speedRadioGroup.setOnCheckedChangeListener(this);
        scrollView.setOnScrollChangeListener(this);
        RecycleSurfaceView speedSurface = findViewById(R.id.speed_surface);
        // speedImage must be set before startSpeedAnim or check(), since both end by putting the
        // drawable on it.
        speedImage = findViewById(R.id.speed_show_image);
        startSpeedAnim();
        // Picks the button from the saved label, with medium as fallback; this.checkedId is set
        // before check(), so the callback it may fire sees an equal id and sends no change report.
        checkedId = speedItemMedium.getId();
        if (slowLabel.equals(selectedSpeed)) {
            checkedId = speedItemSlow.getId();
        } else if (fastLabel.equals(selectedSpeed)) {
            checkedId = speedItemFast.getId();
        }
        speedRadioGroup.check(checkedId);
        // Page-open event carrying the label shown at start.
        HashMap<String, String> map = new HashMap<>();
        map.put("page", "speed_rate");
        map.put("btn", selectedSpeed);
        VCodeReportUtil.getInstance().reportTraceEvent(2, "A678|10047", map, FlavorUtil.isFlavorVivo());
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // The divider shows once scrolled more than 10 px, e.g. scrollY 11 shows it and 10 hides
        // it.
        boolean showDivider = scrollY > 10;
        if (titleView != null)
            titleView.showDivider(showDivider);
    }

    @Override
    public void onSequentialFrameAnimationEnd() {
        Logit.d("SpeedSettingsActivity", "onSequentialFrameAnimationEnd");
        // Frees the drawable once its run ends; startSpeedAnim sets the frames again before the
        // next start.
        if (animationDrawable != null)
            animationDrawable.release();
    }

    @Override
    public void onSequentialFrameAnimationStart() {
        Logit.d("SpeedSettingsActivity", "onSequentialFrameAnimationStart");
    }

    /**
     * Rebuilds the frame list and settings on every call, then attaches the drawable to speedImage
     * and starts it, so speedImage must already be bound.
     */
    public void startSpeedAnim() {
        List<Integer> resList = getAnimResList();
        animationDrawable.setFrameList(this, resList);
        animationDrawable.setRepeatCount(0);
        animationDrawable.setThreadCount(4, 1);
        // This activity receives the start and end callbacks, and the end callback releases the
        // drawable.
        animationDrawable.setSequentialFrameAnimationListener(this);
        int interval;
        // Chooses the invalidate interval: 40 for slowLabel, 33 for fastLabel, 50 for anything
        // else; the == tests match when selectedSpeed is the same String object, as
        // onCheckedChanged assigns it.
        if (selectedSpeed == slowLabel) {
            interval = 40;
        } else if (selectedSpeed == fastLabel) {
            interval = 33;
        } else {
            interval = 50;
        }
        animationDrawable.setInvalidateInterval(interval);
        speedImage.setImageDrawable(animationDrawable);
        animationDrawable.start();
    }

    public List<Integer> getAnimResList() {
        // Returns a new ArrayList on each call with 104 frame drawable ids in playback order, so a
        // caller may change it without affecting later calls.
        List<Integer> iconList = new ArrayList<>(Arrays.asList(R.drawable.avatar_speed_001,
                R.drawable.avatar_speed_002,
                R.drawable.avatar_speed_003,
                R.drawable.avatar_speed_004,
                R.drawable.avatar_speed_005,
                R.drawable.avatar_speed_006,
                R.drawable.avatar_speed_007,
                R.drawable.avatar_speed_008,
                R.drawable.avatar_speed_009,
                R.drawable.avatar_speed_010,
                R.drawable.avatar_speed_011,
                R.drawable.avatar_speed_012,
                R.drawable.avatar_speed_013,
                R.drawable.avatar_speed_014,
                R.drawable.avatar_speed_015,
                R.drawable.avatar_speed_016,
                R.drawable.avatar_speed_017,
                R.drawable.avatar_speed_018,
                R.drawable.avatar_speed_019,
                R.drawable.avatar_speed_020,
                R.drawable.avatar_speed_021,
                R.drawable.avatar_speed_022,
                R.drawable.avatar_speed_023,
                R.drawable.avatar_speed_024,
                R.drawable.avatar_speed_025,
                R.drawable.avatar_speed_026,
                R.drawable.avatar_speed_027,
                R.drawable.avatar_speed_028,
                R.drawable.avatar_speed_029,
                R.drawable.avatar_speed_030,
                R.drawable.avatar_speed_031,
                R.drawable.avatar_speed_032,
                R.drawable.avatar_speed_033,
                R.drawable.avatar_speed_034,
                R.drawable.avatar_speed_035,
                R.drawable.avatar_speed_036,
                R.drawable.avatar_speed_037,
                R.drawable.avatar_speed_038,
                R.drawable.avatar_speed_039,
                R.drawable.avatar_speed_040,
                R.drawable.avatar_speed_041,
                R.drawable.avatar_speed_042,
                R.drawable.avatar_speed_043,
                R.drawable.avatar_speed_044,
                R.drawable.avatar_speed_045,
                R.drawable.avatar_speed_046,
                R.drawable.avatar_speed_047,
                R.drawable.avatar_speed_048,
                R.drawable.avatar_speed_049,
                R.drawable.avatar_speed_050,
                R.drawable.avatar_speed_051,
                R.drawable.avatar_speed_052,
                R.drawable.avatar_speed_053,
                R.drawable.avatar_speed_054,
                R.drawable.avatar_speed_055,
                R.drawable.avatar_speed_056,
                R.drawable.avatar_speed_057,
                R.drawable.avatar_speed_058,
                R.drawable.avatar_speed_059,
                R.drawable.avatar_speed_060,
                R.drawable.avatar_speed_061,
                R.drawable.avatar_speed_062,
                R.drawable.avatar_speed_063,
                R.drawable.avatar_speed_064,
                R.drawable.avatar_speed_065,
                R.drawable.avatar_speed_066,
                R.drawable.avatar_speed_067,
                R.drawable.avatar_speed_068,
                R.drawable.avatar_speed_069,
                R.drawable.avatar_speed_070,
                R.drawable.avatar_speed_071,
                R.drawable.avatar_speed_072,
                R.drawable.avatar_speed_073,
                R.drawable.avatar_speed_074,
                R.drawable.avatar_speed_075,
                R.drawable.avatar_speed_076,
                R.drawable.avatar_speed_077,
                R.drawable.avatar_speed_078,
                R.drawable.avatar_speed_079,
                R.drawable.avatar_speed_080,
                R.drawable.avatar_speed_081,
                R.drawable.avatar_speed_082,
                R.drawable.avatar_speed_083,
                R.drawable.avatar_speed_084,
                R.drawable.avatar_speed_085,
                R.drawable.avatar_speed_086,
                R.drawable.avatar_speed_087,
                R.drawable.avatar_speed_088,
                R.drawable.avatar_speed_089,
                R.drawable.avatar_speed_090,
                R.drawable.avatar_speed_091,
                R.drawable.avatar_speed_092,
                R.drawable.avatar_speed_093,
                R.drawable.avatar_speed_095,
                R.drawable.avatar_speed_096,
                R.drawable.avatar_speed_097,
                R.drawable.avatar_speed_098,
                R.drawable.avatar_speed_099,
                R.drawable.avatar_speed_100,
                R.drawable.avatar_speed_101,
                R.drawable.avatar_speed_102,
                R.drawable.avatar_speed_103,
                R.drawable.avatar_speed_104,
                R.drawable.avatar_speed_105));
        return iconList;
    }
}
