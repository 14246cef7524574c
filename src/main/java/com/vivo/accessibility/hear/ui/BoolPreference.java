/*
 * A preference row that binds a custom toggle switch, a summary and a title from its layout. It
 * keeps the checked state, summary and title in fields so that each new bind restores them.
 * Toggling the switch reports the new value to the listener stored by
 * setOnPreferenceChangeListener and then stores that value. setChecked, setSummary and setTitle
 * update the bound views when they exist and otherwise wait for onBindView. On JoviOS the bound
 * switch and title get rebuilt RelativeLayout parameters and a fixed title size.
 */
package com.vivo.accessibility.hear.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.BbkMoveBoolButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.accessibility.hear.R;
import com.vivo.accessibility.lib.util.RomVersionUtil;

public class BoolPreference extends Preference {
    public BbkMoveBoolButton switchButton;
    public OnPreferenceChangeListener changeListener;
    public boolean checked;
    public TextView summaryView;
    public String summaryText;
    public TextView titleView;
    public String titleText;
    public Context context;

    public boolean isChecked() {
        return this.checked;
    }

    @TargetApi(21)
    public BoolPreference(Context context, AttributeSet attributeSet, int i, int i2) {
        super(context, attributeSet, i, i2);
        this.context = context;
    }

    public BoolPreference(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.context = context;
    }

    @SuppressLint("RestrictedApi")
    public BoolPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
    }

    public BoolPreference(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Returning false asks the preference list not to reuse a recycled row view for this
     * preference.
     */
    @Override
    public boolean isRecycleEnabled() {
        return false;
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);

        this.switchButton = view.findViewById(R.id.bool_button);
        summaryView = view.findViewById(R.id.bool_summary);
        if(summaryView != null && summaryText != null) {
            summaryView.setText(summaryText);
        }
        if(this.switchButton != null) {
            // Pushes the stored state into the newly found button before the listener is attached,
            // so restoring it does not report a change.
            setChecked(this.checked);
            switchButton.setOnBBKCheckedChangeListener(new BbkMoveBoolButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(BbkMoveBoolButton boolButton, boolean newState) {
                    // The listener's return value is not checked; the new state is stored either
                    // way.
                    changeListener.onPreferenceChange(BoolPreference.this, Boolean.valueOf(newState));
                    setChecked(newState);
                }
            });
            switchButton.setEnabled(isEnabled());
        }

        titleView = view.findViewById(R.id.title);
        if(titleView != null) {
            // A non-empty title from setTitle wins; otherwise the title held by the superclass is
            // shown.
            titleView.setText(TextUtils.isEmpty(titleText) ? getTitle() : titleText);
            if(isEnabled()) {
                titleView.setAlpha(1f);
            }else {
                titleView.setAlpha(0.5f);
            }
            titleView.setEnabled(isEnabled());
        }

        if(!RomVersionUtil.isJoviOS()) {
            return;
        }

        if(this.switchButton == null || this.titleView == null) {
            return;
        }

        // Switch and title get the same edge margin, taken from a separate dimension on ROM 13.
        int padding = (int) (context.getResources().getDimension(RomVersionUtil.isRom13() ?
                R.dimen.hear_setting_margin_start_end_os2 : R.dimen.hear_setting_margin_start_end));

        RelativeLayout.LayoutParams boolParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        boolParams.setMarginEnd(padding);
        // -1 is RelativeLayout.TRUE: the switch is pinned to the end edge and centred vertically,
        // and the title is laid out at the start side of it.
        boolParams.addRule(RelativeLayout.ALIGN_PARENT_END, -1);
        boolParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        this.switchButton.setLayoutParams(boolParams);

        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.START_OF, this.switchButton.getId());
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_START, -1);
        titleParams.setMarginStart(padding);
        this.titleView.setLayoutParams(titleParams);
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    }

    public void setChecked(boolean isChecked) {
        this.checked = isChecked;
        if(this.switchButton != null) {
            this.switchButton.setChecked(this.checked);
        }
    }

    @Override
    public void setOnPreferenceChangeListener(OnPreferenceChangeListener preferenceChangeListener) {
        // Kept here instead of being passed to super, so the switch callback in onBindView is what
        // calls it.
        this.changeListener = preferenceChangeListener;
    }

    @Override
    public void setSummary(CharSequence summary) {
        // Kept as a String so that onBindView can reapply it after the row is rebound.
        this.summaryText = summary.toString();
        if(this.summaryView != null) {
            this.summaryView.setText(this.summaryText);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        this.titleText = title.toString();
        if(this.titleView != null) {
            this.titleView.setText(this.titleText);
        }
    }
}
