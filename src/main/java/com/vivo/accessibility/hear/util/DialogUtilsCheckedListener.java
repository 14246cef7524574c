/*
 * Attached by setNewPrivacyDialog after it resets the box, so each later toggle updates what
 * isIsDialogChecked returns.
 */
package com.vivo.accessibility.hear.util;

import android.widget.CompoundButton;

// Stores the checkbox state in DialogUtils.dialogChecked.
public class DialogUtilsCheckedListener implements CompoundButton.OnCheckedChangeListener {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        DialogUtils.dialogChecked = isChecked;
    }
}
