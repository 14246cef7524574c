/*
 * Entry page of the learning section, with a translate card that opens TranslateActivity, a
 * vocabulary card that opens VocabularyCategoryActivity, and a national sign language view. launch
 * starts the page, records a tracking event and sends a close-RTC request as a local broadcast.
 * onCreate binds the views and wires the clicks, then, after layout, shows a guide popup below the
 * translate description when the stored sp_learn_guide flag (default true) is set. Back handling
 * follows backPressFinishes: when it is true the page closes, and when it is false resetLayout
 * restores the default layout.
 */
package com.vivo.accessibility.hear.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torviria.widget.tipspopupwindow.VTipsPopupWindow;
import com.vivo.accessibility.BaseApplication;
import com.vivo.accessibility.hear.R;
import com.vivo.accessibility.hear.util.Constant;
import com.vivo.accessibility.hear.util.tracker.VocabularyTracker;
import com.vivo.accessibility.lib.util.DensityUtils;
import com.vivo.accessibility.lib.util.FontsUtil;
import com.vivo.accessibility.lib.util.SPUtils;

/**
 * 学习手语首页
 */
public class LearnMainActivity extends BaseVigourCompactActivity implements View.OnClickListener {
    public static final int initialFlag;

    static {
        initialFlag = 0;
    }

    public ConstraintLayout translateLayout;
    public ConstraintLayout vocabularyLayout;
    public TextView nationalSignLanguageView;
    public TextView translateDescView;
    public TextView vocabularyDescView;
    public VTipsPopupWindow guidePopup;
    /**
     * When true, both back and the title's left button close the page; when false they call
     * resetLayout instead, which sets this back to true.
     */
    public boolean backPressFinishes = true;

    /**
     * The page is started before the broadcast; the broadcast goes through LocalBroadcastManager
     * on the application context, so only receivers registered in this process for
     * LOCAL_BROADCAST_ACTION get ACTION_CLOSE_RTC.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, LearnMainActivity.class);
        context.startActivity(intent);
        VocabularyTracker.trackLearnPageEnter();
        Intent closeRTCProcessLiveData = new Intent(Constant.LOCAL_BROADCAST_ACTION);
        closeRTCProcessLiveData.putExtra(Constant.LOCAL_BROADCAST_ACTION_WHAT, Constant.ACTION_CLOSE_RTC);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(closeRTCProcessLiveData);
    }

    /**
     * Restores the default state: the learn title, back closing the page, and both cards and the
     * national sign language view visible.
     */
    public final void resetLayout() {
        setCenterTitle(getString(R.string.hear_avatar_learn));
        backPressFinishes = true;
        translateLayout.setVisibility(View.VISIBLE);
        vocabularyLayout.setVisibility(View.VISIBLE);
        nationalSignLanguageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        if (backPressFinishes) {
            // finish() runs first, then the framework's own back handling.
            finish();
            super.onBackPressed();
        } else {
            resetLayout();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A translate click is tracked before TranslateActivity starts, while a vocabulary click
        // is tracked after VocabularyCategoryActivity.launch.
        if (id == R.id.avatar_translate_ly) {
            VocabularyTracker.trackLearnPageClick(getString(R.string.hear_app_track_page_translate));
            Intent translateIntent = new Intent(this, TranslateActivity.class);
            startActivity(translateIntent);
        } else if (id == R.id.avatar_vocabulary_ly) {
            VocabularyCategoryActivity.launch(this);
            VocabularyTracker.trackLearnPageClick(getString(R.string.hear_app_track_vocabulary));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor();
        // Inflated with no parent and handed to setContentLayout from the base class, which owns
        // attaching it.
        View view = View.inflate(BaseApplication.getAppContext(), R.layout.hear_activity_main_learn, null);
        setContentLayout(view);
        translateLayout = findViewById(R.id.avatar_translate_ly);
        vocabularyLayout = findViewById(R.id.avatar_vocabulary_ly);
        nationalSignLanguageView = findViewById(R.id.national_sign_language);
        TextView translateView = findViewById(R.id.avatar_translate);
        translateDescView = findViewById(R.id.avatar_translate_des);
        TextView vocabularyView = findViewById(R.id.avatar_vocabulary);
        vocabularyDescView = findViewById(R.id.avatar_vocabulary_des);
        translateView.setTypeface(FontsUtil.setHanYiTypeface(50, 0));
        vocabularyView.setTypeface(FontsUtil.setHanYiTypeface(50, 0));
        translateLayout.setOnClickListener(this);
        vocabularyLayout.setOnClickListener(this);
        getResources().getDimensionPixelSize(R.dimen.hear_guide_pop_width);
        // leftButton comes from the base class and may be null; its handler follows onBackPressed
        // but does not call super.onBackPressed.
        if (leftButton != null) {
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (backPressFinishes) {
                        finish();
                    } else {
                        resetLayout();
                    }
                }
            });
        }
        // Sets the initial title and visibility before the posted guide check runs.
        resetLayout();
        // Posted so it runs once the cards have been measured; before layout getMeasuredWidth
        // returns 0 and the popup would get zero width.
        vocabularyLayout.post(new Runnable() {
            @Override
            public void run() {
                // A missing preference counts as true, so the guide keeps showing until false is
                // stored under sp_learn_guide.
                Boolean isShowGuide = (Boolean) SPUtils.get("sp_learn_guide", true);
                if (isShowGuide) {
                    // Both cards ignore clicks while the guide is up.
                    translateLayout.setClickable(false);
                    vocabularyLayout.setClickable(false);
                    guidePopup = new VTipsPopupWindow(LearnMainActivity.this);
                    guidePopup.setHelpTips(getString(R.string.hear_learn_guide));
                    // 48 equals Gravity.TOP.
                    guidePopup.setArrowGravity(48);
                    // The popup is 85% of the card's width, e.g. a 600 px card gives (int) 510.0 =
                    // 510 px.
                    int width = (int) (translateLayout.getMeasuredWidth() * 0.85f);
                    guidePopup.setWidth(width);
                    int contentWidth = guidePopup.getContentSize().getWidth();
                    guidePopup.showAsDropDown(translateDescView, 0, DensityUtils.dp2px(LearnMainActivity.this, 5.0f));
                    // Integer math multiplies before dividing: a content width of 510 gives 510 *
                    // -3 = -1530, then -1530 / 10 = -153.
                    guidePopup.setArrowOffset(contentWidth * -3 / 10);
                    guidePopup.setOnDismissListener(new GuideDismissListener(LearnMainActivity.this, 0));
                }
            }
        });
    }

    @Override
    public final void onResume() {
        super.onResume();
    }
}
