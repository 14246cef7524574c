package com.vivo.accessibility.hear.activity;

import android.app.Activity;
import android.view.View;

import androidx.core.view.ViewCompat;

/**
 * 基类
 */
public abstract class BaseActivity extends Activity {
    public static final int defaultFlag;

    static {
        defaultFlag = 0;
    }

    /**
     * A null target skips the listener, so subclasses without an insets view are left untouched.
     */
    public void applyWindowInsetsPadding() {
        View target = getInsetsTargetView();
        if (target != null) {
            ViewCompat.setOnApplyWindowInsetsListener(target, new androidx.constraintlayout.core.state.b_2(8));
        }
    }

    public abstract View getInsetsTargetView();

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // This runs after super.setContentView so getInsetsTargetView can find views from the new
        // layout.
        applyWindowInsetsPadding();
    }
}
