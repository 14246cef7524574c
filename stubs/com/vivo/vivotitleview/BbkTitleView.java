/*
 * Stand-in for the device maker's title-bar widget (com.vivo.vivotitleview.BbkTitleView), absent
 * here: a plain bar with a centred title, a left and a right button (hidden until shown) and a
 * bottom divider.
 */
package com.vivo.vivotitleview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BbkTitleView extends RelativeLayout {

    private final Button mLeftButton;
    private final Button mRightButton;
    private final TextView mCenterView;
    private final View mDivider;

    public BbkTitleView(Context context) {
        this(context, null);
    }

    public BbkTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int height = dp(56);
        setMinimumHeight(height);
        mLeftButton = button(context, ALIGN_PARENT_START, height);
        mRightButton = button(context, ALIGN_PARENT_END, height);
        mCenterView = new TextView(context);
        mCenterView.setGravity(Gravity.CENTER);
        mCenterView.setSingleLine(true);
        mCenterView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        LayoutParams center = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        center.addRule(CENTER_IN_PARENT);
        addView(mCenterView, center);
        mDivider = new View(context);
        mDivider.setBackgroundColor(Color.LTGRAY);
        LayoutParams divider = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        divider.addRule(ALIGN_PARENT_BOTTOM);
        addView(mDivider, divider);
    }

    private Button button(Context context, int rule, int height) {
        Button button = new Button(context);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setAllCaps(false);
        button.setVisibility(GONE);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        params.addRule(rule);
        params.addRule(CENTER_VERTICAL);
        addView(button, params);
        return button;
    }

    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public TextView getCenterView() {
        return mCenterView;
    }

    public Button getLeftButton() {
        return mLeftButton;
    }

    public Button getRightButton() {
        return mRightButton;
    }

    public void setCenterText(CharSequence text) {
        mCenterView.setText(text);
    }

    public void setLeftButtonIcon(int resId) {
        mLeftButton.setCompoundDrawablesRelativeWithIntrinsicBounds(resId, 0, 0, 0);
    }

    public void setRightButtonIcon(int resId) {
        mRightButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, resId, 0);
    }

    public void setLeftButtonText(String text) {
        mLeftButton.setText(text);
    }

    public void setRightButtonText(String text) {
        mRightButton.setText(text);
    }

    public void setLeftButtonClickListener(View.OnClickListener listener) {
        mLeftButton.setOnClickListener(listener);
    }

    public void setRightButtonEnable(boolean enabled) {
        mRightButton.setEnabled(enabled);
    }

    public void showLeftButton() {
        mLeftButton.setVisibility(VISIBLE);
    }

    public void showRightButton() {
        mRightButton.setVisibility(VISIBLE);
    }

    public void showDivider(boolean show) {
        mDivider.setVisibility(show ? VISIBLE : GONE);
    }
}
