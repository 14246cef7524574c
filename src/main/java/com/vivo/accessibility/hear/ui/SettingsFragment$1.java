package com.vivo.accessibility.hear.ui;

import com.vivo.accessibility.lib.util.SPUtils;
import com.vivo.accessibility.reslib.view.BbkMoveBoolButton;

/**
 * Saves the improvement switch whenever its checked state changes.
 */
public class SettingsFragment$1 implements BbkMoveBoolButton.OnCheckedChangeListener {
    public final SettingsFragment fragment;

    public SettingsFragment$1(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(BbkMoveBoolButton button, boolean isChecked) {
        // Nothing is saved unless the fragment's switch field is set. That field is set in
        // onCreateView.
        if (this.fragment.improveCheck != null) {
            SPUtils.putApply("sp_improve_check", isChecked);
        }

    }
}
