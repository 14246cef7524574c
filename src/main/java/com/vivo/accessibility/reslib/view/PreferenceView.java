/*
 * Builds a settings row in four steps: it reads its attributes, inflates the chosen layout into
 * itself, then finds the title, summary, switch and arrow by id. A layout given through
 * android:layout may lack any of these views, so every use of them is null-checked. setSummary,
 * setChecked and setOnCheckedChangeListener forward to the matching child and do nothing when it
 * is absent.
 */
package com.vivo.accessibility.reslib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.accessibility.lib.R;

/**
 * A settings row: title, optional summary, and at its end an arrow or, with android:checkable, a
 * switch that a tap on the row toggles. android:layout replaces the row's content with another
 * layout (the rows that show more than a title and summary).
 */
public class PreferenceView extends LinearLayout {

    public TextView titleView;
    public TextView summaryView;
    public BbkMoveBoolButton switchButton;

    public PreferenceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreferenceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // R.styleable.PreferenceView supplies the attribute set being read. defStyleAttr lets a
        // theme provide defaults for these attributes.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PreferenceView, defStyleAttr, 0);
        int layout = a.getResourceId(R.styleable.PreferenceView_android_layout, R.layout.reslib_preference_view);
        CharSequence title = a.getText(R.styleable.PreferenceView_android_title);
        CharSequence summary = a.getText(R.styleable.PreferenceView_android_summary);
        boolean checkable = a.getBoolean(R.styleable.PreferenceView_android_checkable, false);
        // The TypedArray is recycled once all four values have been read. It must not be used
        // after this call.
        a.recycle();
        // attachToRoot is true, so the inflated views become direct children of this horizontal
        // LinearLayout.
        LayoutInflater.from(context).inflate(layout, this, true);
        titleView = findViewById(R.id.title);
        summaryView = findViewById(R.id.bool_summary);
        switchButton = findViewById(R.id.bool_button);
        View arrow = findViewById(R.id.arrow);
        if (titleView != null) {
            titleView.setText(title);
        }
        // With no summary attribute, setSummary is not called and the summary view keeps the
        // visibility it was inflated with.
        if (summary != null) {
            setSummary(summary);
        }
        // The switch and the arrow exclude each other: a checkable row shows the switch and hides
        // the arrow, and any other row shows the reverse.
        if (switchButton != null) {
            switchButton.setVisibility(checkable ? VISIBLE : GONE);
        }
        if (arrow != null) {
            arrow.setVisibility(checkable ? GONE : VISIBLE);
        }
        if (checkable && switchButton != null) {
            // Only checkable rows react to a tap. The tap toggles the switch, which in turn fires
            // the switch's checked-change listener.
            setOnClickListener(v -> switchButton.toggle());
        }
    }

    public void setSummary(CharSequence summary) {
        if (summaryView != null) {
            summaryView.setText(summary);
            // A null or empty summary hides the view, so the row shows only its title.
            summaryView.setVisibility(TextUtils.isEmpty(summary) ? GONE : VISIBLE);
        }
    }

    public void setChecked(boolean checked) {
        if (switchButton != null) {
            switchButton.setChecked(checked);
        }
    }

    public void setOnCheckedChangeListener(BbkMoveBoolButton.OnCheckedChangeListener listener) {
        if (switchButton != null) {
            switchButton.setOnCheckedChangeListener(listener);
        }
    }
}
