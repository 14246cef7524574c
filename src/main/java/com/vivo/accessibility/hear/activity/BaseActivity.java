/*
 * Base activity that pads a view chosen by the subclass by the system bar insets each time a
 * layout resource is set. setContentView(int) inflates the layout first and then asks
 * getInsetsTargetView for the view, which gets an insets listener that copies the bar sizes into
 * its padding.
 */
package com.vivo.accessibility.hear.activity;

import android.app.Activity;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * 基类
 */
public abstract class BaseActivity extends Activity {
    public static final int defaultFlag;

    static {
        defaultFlag = 0;
    }

    /**
     * Does nothing when the subclass returns null; otherwise any padding already on the target is
     * replaced by the inset values.
     */
    public void applyWindowInsetsPadding() {
        View target = getInsetsTargetView();
        if (target != null) {
            // Pads the target by the system bars, so its content stays clear of them.
            ViewCompat.setOnApplyWindowInsetsListener(target, (v, insets) -> {
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                // The insets are returned unconsumed, so child views still receive them.
                return insets;
            });
        }
    }

    /**
     * Subclasses return the view to pad, or null to skip padding.
     */
    public abstract View getInsetsTargetView();

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Runs after super.setContentView so the views of the new layout exist;
        // setContentView(View) is not overridden and applies no insets.
        applyWindowInsetsPadding();
    }
}
